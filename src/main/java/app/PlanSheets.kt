package app

import android.view.View
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import app.purchase.BillingPeriod
import app.purchase.ProductPriceView
import app.purchase.PurchaseSheet
import app.purchase.ScreenContext
import dralalio.launcher.R

/** A Pro screen sheet with a message ([title], [body]) and, where [button] is set, one action. */
abstract class MessageSheet(
    private val screen: ScreenContext,
    @StringRes private val title: Int,
    @StringRes private val body: Int,
    @StringRes private val button: Int = 0
) : PurchaseSheet(screen) {
    /** What the button does. */
    protected open fun onButtonClick(view: View) {}

    override fun onSheetReady() {
        titleView.setText(title)
        bodyView.setText(body)
        buttonView.isVisible = button != 0
        if (button != 0) {
            buttonView.setText(button)
            buttonView.setOnClickListener { onButtonClick(it) }
        }
    }
}

/** The store is being asked for the products. */
class PlanSheet1(screen: ScreenContext) : MessageSheet(screen, R.string.plan_loading_title, R.string.plan_loading_body)

/** The store sells no Pro product here: purchases made elsewhere can still be restored. */
class PlanSheet3(screen: ScreenContext) :
    MessageSheet(screen, R.string.plan_unavailable_title, R.string.plan_unavailable_body, R.string.button_restore_purchases) {
    override fun onButtonClick(view: View) = presenter.restorePurchases(activity)
}

/** A purchase waits for payment or for the purchase check: the user may check again. */
class PlanSheet4(screen: ScreenContext) :
    MessageSheet(screen, R.string.plan_pending_title, R.string.plan_pending_body, R.string.button_restore_purchases) {
    override fun onButtonClick(view: View) = presenter.restorePurchases(activity)
}

/** The store can't be reached: the user may try again. */
class PlanSheet7(private val screen: ScreenContext) :
    MessageSheet(screen, R.string.plan_store_error_title, R.string.plan_store_error_body, R.string.plan_retry) {
    override fun onButtonClick(view: View) = screen.purchaseManager.start()
}

/** A stored purchase could not be confirmed by the purchase server. */
class PlanSheet8(screen: ScreenContext) :
    MessageSheet(screen, R.string.plan_unconfirmed_title, R.string.plan_unconfirmed_body, R.string.button_restore_purchases) {
    override fun onButtonClick(view: View) = presenter.restorePurchases(activity)
}

/** A promotion's prices: the offered yearly plan and lifetime. */
internal class PlanSheet5(screen: ScreenContext) : ProductPriceView(screen) {
    override fun isPremium(): Boolean = false

    override fun bindPrices(monthly: CharSequence, yearly: CharSequence, lifetime: CharSequence) {
        bindButtons(yearly to BillingPeriod.YEARLY, lifetime to BillingPeriod.LIFETIME)
    }
}

/** Only subscriptions are sold: monthly and yearly. */
internal class PlanSheet9(screen: ScreenContext) : ProductPriceView(screen) {
    override fun isPremium(): Boolean = false

    override fun bindPrices(monthly: CharSequence, yearly: CharSequence, lifetime: CharSequence) {
        bindButtons(monthly to BillingPeriod.MONTHLY, yearly to BillingPeriod.YEARLY)
    }
}

/** Only the lifetime purchase is sold. */
internal class PlanSheet10(screen: ScreenContext) : ProductPriceView(screen) {
    override fun isPremium(): Boolean = false

    override fun bindPrices(monthly: CharSequence, yearly: CharSequence, lifetime: CharSequence) {
        bindButtons(lifetime to BillingPeriod.LIFETIME, null)
    }
}
