/*
 * Hosts a purchase screen whose content follows plan states that PurchaseUiHelper reports through
 * UiListener callbacks. Each new state replaces the PurchaseSheet, and the background screen is
 * rebuilt only when the derived LockState changes. States are dropped until 800 ms after the first
 * onStart. Changes run in coroutines serialized by a mutex, and waitToClose joins the latest one.
 * onCreate must build the helper before onStart starts it, and onStop unregisters it.
 */
package dralalio.launcher.purchase.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import app.purchase.DualButtonView
import app.PlanSheet1
import app.PlanSheet3
import app.PlanSheet4
import app.PlanSheet5
import app.PlanSheet7
import app.PlanSheet8
import app.PlanSheet9
import app.PlanSheet10
import app.purchase.PurchaseSheet
import app.purchase.PurchaseUiHelper
import app.purchase.PurchaseUiHelper.PlanViewState
import app.purchase.PurchaseUiHelper.UiListener
import app.purchase.ScreenContext
import app.purchase.ThemingManager
import dralalio.launcher.R
import dralalio.launcher.dialog.SheetMode
import dralalio.launcher.ui.ImmersiveLauncherActivity
import dralalio.launcher.util.BaseBottomSheetDialog
import dralalio.launcher.util.DecorViewProvider
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.SwitchCaseException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class PurchaseProActivity : ImmersiveLauncherActivity(), UiListener, ScreenContext {

    /**
     * Holds only the most recent state-change coroutine, because each change overwrites it.
     */
    private var launchJob: Job? = null
    /**
     * Becomes true once, after the startup delay, and never goes back to false.
     */
    private var ready = false

    override val container: ViewGroup by BaseBottomSheetDialog(DecorViewProvider(this), R.id.sheet_container)

    /**
     * Starts as NONE, so the first accepted state always counts as a change.
     */
    private var purchaseState: PlanViewState = PlanViewState.NONE
    private var lockState: LockState = LockState.NONE

    /**
     * Stays null until a lock state is applied.
     */
    private var screen: PurchaseBackground? = null

    @Suppress("LateinitUsage")
    override lateinit var purchaseManager: PurchaseUiHelper

    private var stateHandler: PurchaseSheet? = null

    override val dialogType = SheetMode.PRO
    override val rootView: ViewGroup
        get() = containerView()
    override fun getExtraUiFlags(): Int = extraUiFlagsValue
    private val extraUiFlagsValue: Int
        get() {
            // Sets the light navigation bar flag only when the feature flag is on and the app is
            // not in night mode.
            val proBackground = if (FeatureFlags.proBackground && !ThemingManager.isNightMode(this)) View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR else 0
            return proBackground or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        }

    private val mutex = Mutex()

    /**
     * STATE_6 and STATE_11 have no sheet and give null, while NONE or any unlisted state throws
     * SwitchCaseException.
     */
    private fun createHandler(cb: PlanViewState): PurchaseSheet? {
        return when (cb) {
            PlanViewState.STATE_1 -> PlanSheet1(this)
            PlanViewState.STATE_2 -> DualButtonView(this)
            PlanViewState.STATE_3 -> PlanSheet3(this)
            PlanViewState.STATE_4 -> PlanSheet4(this)
            PlanViewState.STATE_5 -> PlanSheet5(this)
            PlanViewState.STATE_6 -> null
            PlanViewState.STATE_7 -> PlanSheet7(this)
            PlanViewState.STATE_8 -> PlanSheet8(this)
            PlanViewState.STATE_11 -> null
            PlanViewState.STATE_9 -> PlanSheet9(this)
            PlanViewState.STATE_10 -> PlanSheet10(this)
            else -> throw SwitchCaseException(cb.toString())
        }
    }

    /**
     * Only STATE_6 counts as unlocked; for example, going from STATE_1 to STATE_3 stays LOCKED, so
     * the background is kept and only the sheet is swapped.
     */
    private fun computeLockState(cb: PlanViewState): LockState {
        return when (cb) {
            PlanViewState.STATE_6 -> LockState.UNLOCKED
            else -> LockState.LOCKED
        }
    }

    override suspend fun waitToClose() {
        launchJob?.join()  // Wait for a pending state change to finish
    }

    override fun onStart() {
        super.onStart()
        // Later onStart calls skip this, because ready stays true; once ready is set, updateUi is
        // called.
        if (!ready) launch {
            delay(800)
            ready = true
            purchaseManager.updateUi()
        }
        // Pairs with onReset in onStop for whichever background currently exists.
        screen?.onDispose()
        purchaseManager.start()
    }

    override fun onStop() {
        super.onStop()
        screen?.onReset()
        purchaseManager.unregister()
    }

    override fun onPercentChanged(i: Int) {
        screen?.onStateChanged(i)
    }

    override fun onPurchaseStateChanged(state: PlanViewState) {
        // States that arrive during the startup delay are dropped, not queued.
        if (!ready) return
        launchJob = launch {
            // Stops two overlapping changes from interleaving teardown and creation of sheets and
            // backgrounds.
            mutex.withLock {
                if (purchaseState != state) {
                    purchaseState = state
                    // Waits for the old sheet's exit animation before anything new is built.
                    stateHandler?.destroyAndWaitForAnimation()
                    val newLockState = computeLockState(state)
                    if (lockState != newLockState) {
                        lockState = newLockState
                        // Resets and destroys the old background before it is replaced.
                        screen?.onReset()
                        screen?.destroy()
                        screen = when (lockState) {
                            LockState.NONE -> null
                            LockState.LOCKED -> {
                                if (purchaseManager.shouldShowNewProLockedBackground())
                                    ProLockedBackground(this@PurchaseProActivity)
                                else
                                    ProLockedBackground2(this@PurchaseProActivity)
                            }
                            LockState.UNLOCKED -> ProUnlockedBackground(
                                this@PurchaseProActivity,
                                purchaseManager
                            )
                        }
                        // Calls onDispose after creation so a new background matches the call made
                        // in onStart.
                        screen?.createSuspend()
                        screen?.onDispose()
                    }
                    stateHandler = createHandler(state)
                }
            }
            // Runs outside the lock and also runs when the state was unchanged, which calls
            // onSheetReady again on the existing sheet.
            stateHandler?.onSheetReady()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the theme before setContentView so the layout inflates with it.
        setTheme(appComponent().themingManager.barThemeResId)
        setContentView(R.layout.activity_launcher)
        // Initializes the lateinit helper here, which onStart and onStop rely on.
        purchaseManager = PurchaseUiHelper(appComponent(), this, this)
    }

    private fun containerView() = container

    enum class LockState {
        NONE,
        UNLOCKED,
        LOCKED
    }

    companion object {

        fun createIntent(context: Context) = Intent(context, PurchaseProActivity::class.java)
    }
}
