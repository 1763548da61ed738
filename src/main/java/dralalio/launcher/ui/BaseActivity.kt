/*
 * Base for the launcher's activities: it fetches the shared component at creation, acts as the
 * dialog host by holding one presenter and a lazily fetched input method manager, and routes back
 * presses, activity results and permission results to the component's back handler and lifecycle
 * helper. Activities other than HomeActivity close themselves at creation while the boot state
 * read from preferences is 0. The back, result and permission callbacks are final, so subclasses
 * change back handling only through interceptBack.
 */
package dralalio.launcher.ui

import android.app.ActivityOptions
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import dralalio.launcher.R
import dralalio.launcher.core.BootManager
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.dialog.DialogHost
import dralalio.launcher.dialog.DialogPresenter
import dralalio.launcher.dialog.SelectionViewHolder
import dralalio.launcher.util.LazyUtil

abstract class BaseActivity : ScopedActivity(), DialogHost {
    private var appComponent: LauncherHost? = null
    private var dialog: DialogPresenter<out SelectionViewHolder>? = null
    /**
     * Looked up on first use, then reused for every later call.
     */
    private val inputMethodManager: Lazy<InputMethodManager> = LazyUtil.lazy { getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager }

    override fun getHostActivity(): BaseActivity {
        return this
    }

    override fun getInputMethodManager(): InputMethodManager {
        return inputMethodManager.value
    }

    override fun getDialog(): DialogPresenter<out SelectionViewHolder>? {
        return dialog
    }

    override fun setDialog(k: DialogPresenter<out SelectionViewHolder>?) {
        dialog = k
    }

    /**
     * Relaunches this same activity class in a fresh task with a fade, clearing the old task, then
     * finishes the current instance.
     */
    fun restartActivity() {
        val opts = ActivityOptions.makeCustomAnimation(
                this, R.anim.settings_fade_in, R.anim.settings_fade_out)
                .toBundle()
        startActivity(
                Intent(this, this.javaClass).addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK), opts)
        finish()
    }

    open fun setAppComponent(ln: LauncherHost?) {
        this.appComponent = ln
    }

    /**
     * Throws when no component has been set, so callers must not reach it before onCreate has
     * stored one.
     */
    override fun getAppComponent(): LauncherHost {
        return appComponent
                ?: throw NullPointerException()
    }

    fun appComponent(): LauncherHost = getAppComponent()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Stored before super.onCreate so any code reached during the superclass's creation can
        // already call getAppComponent without it throwing.
        setAppComponent(LauncherApplication.getOrCreateComponent(this))

        super.onCreate(savedInstanceState)

        // Returns before the back handler and lifecycle helper are attached, so a finished
        // activity registers nothing with them.
        if (this !is HomeActivity && BootManager.getBootState(getAppComponent().preferences) == 0) {
            finish()
            return
        }

        getAppComponent().backHandler.attach(this)
        getAppComponent().lifecycleHelper.register(this)
    }

    override fun onResume() {
        super.onResume()
        // Attached again on every resume, not only at creation, so the handler is bound to this
        // activity whenever it returns to the foreground.
        getAppComponent().backHandler.attach(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        getDialog()?.onUnbind()
        // Reads the nullable field rather than getAppComponent, so teardown does not throw when no
        // component was set.
        appComponent?.backHandler?.detach(this)
    }

    open fun interceptBack(): Boolean {
        return false
    }

    /**
     * Order matters: the component's back handler gets the first chance, then the subclass hook,
     * and the default back action runs only if both decline.
     */
    final override fun onBackPressed() {
        if (getAppComponent().backHandler.handleBackPressed()) {
            return
        }
        if (interceptBack()) {
            return
        }

        super.onBackPressed()
    }

    final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        getAppComponent().lifecycleHelper.handleActivityResult(this, requestCode, resultCode, data)
    }

    final override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // An empty permissions array, as delivered for an interrupted request, is ignored.
        if (permissions.isEmpty()) {
            return
        }
        if (permissions.size != grantResults.size) {
            throw IllegalArgumentException("permissions size (${permissions.size} != grantResults size (${grantResults.size}")
        }

        // Each name is paired with the grant at the same index; for example, [A, B] with [GRANTED,
        // DENIED] gives two callbacks, true for A and false for B.
        permissions.forEachIndexed { index, permission ->
            getAppComponent().lifecycleHelper.onPermissionResult(this, requestCode, permission, grantResults[index] == PackageManager.PERMISSION_GRANTED)
        }
    }
}
