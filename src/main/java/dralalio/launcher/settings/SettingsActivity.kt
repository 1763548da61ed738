/*
 * Shows a settings screen built from the view model's key screen. onCreate builds the preference
 * screen and the first presenter, then registers the activity as a view model listener. Moving to
 * another page goes through bindPresenter, which animates the current presenter out and creates a
 * new one from the page entry's holder. Back presses try the base class first, then the presenter.
 */
package dralalio.launcher.settings

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import dralalio.launcher.R
import dralalio.launcher.dialog.SheetMode
import dralalio.launcher.ui.BaseActivity
import dralalio.launcher.ui.TypefaceInflaterFactory
import app.purchase.PagePresenter
import de.Maxr1998.modernpreferences.PreferenceScreen
import app.purchase.PurchaseModel

class SettingsActivity : BaseActivity(), SettingsView, NotificationItem {

    private lateinit var presenter: PagePresenter

    override val viewModel: SettingsViewModel by viewModels()

    override lateinit var rootView: ViewGroup

    override val dialogType: SheetMode
        get() = SheetMode.SETTINGS

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and setContentView so that later layout inflation goes
        // through this factory.
        TypefaceInflaterFactory.install(this)
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme_Settings)
        setContentView(R.layout.activity_settings)

        rootView = findViewById(R.id.activity_settings_rootView)

        val decorView = window.decorView
        // ORs the layout flags into the existing visibility bits so content can lay out behind the
        // system bars.
        decorView.systemUiVisibility = decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        val keyScreen = viewModel.keyScreen
        val screen = keyScreen.createItem(PreferenceScreen.Builder(this))
        presenter = keyScreen.createPreference(this, PagePresenter.PageEntry(keyScreen, screen))
        keyScreen.onAttach()

        viewModel.addListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.animateOut()
        viewModel.removeListener(this)
    }

    override fun onStart() {
        super.onStart()
        // Purchases are rechecked each time the activity becomes visible, before the presenter
        // reloads.
        PurchaseModel.checkPurchases(getAppComponent().purchaseModel.purchaseHistory)
        presenter.reload()
    }

    override fun bindPresenter(pageEntry: PagePresenter.PageEntry) {
        presenter.animateOut()
        presenter = pageEntry.holder.createPreference(this, pageEntry)
        presenter.animateIn()
    }

    override fun interceptBack(): Boolean {
        if (super.interceptBack()) {
            return true
        }
        if (presenter.openEntry()) {
            return true
        }
        // Restarts the recorded activity only if it is a different instance from this one;
        // returning false lets the back press go ahead.
        getAppComponent().activity?.takeIf { it !== this }?.restartActivity()
        return false
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.back_in_activity, R.anim.slide_out_activity)
    }
}
