/*
 * Price view with two buttons: bindPrices makes both visible, sets each price text and sends
 * clicks to the listener's primary or secondary handler.
 */
package app.purchase

import androidx.core.view.isVisible

internal open class DualButtonView(screen: ScreenContext) : ProductPriceView(screen) {

    /**
     * Read from detailsVisible once at construction, so hintVisible does not follow later changes.
     */
    private val primaryEnabled = detailsVisible

    private val secondaryEnabled = true

    override val hintVisible get() = primaryEnabled

    override fun isPremium() = secondaryEnabled

    override fun bindPrices(title: CharSequence, primaryPrice: CharSequence, secondaryPrice: CharSequence) {
        primaryView.also {
            it.isVisible = true
            it.text = primaryPrice
            it.setOnClickListener {
                listener.onPrimaryClick()
            }
        }
        secondaryView.also {
            it.isVisible = true
            it.text = secondaryPrice
            it.setOnClickListener {
                listener.onSecondaryClick()
            }
        }
    }
}
