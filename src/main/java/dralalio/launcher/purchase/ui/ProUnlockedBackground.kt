package dralalio.launcher.purchase.ui

import android.widget.TextView
import app.purchase.PurchaseModel
import app.purchase.PurchaseUiHelper
import app.purchase.ScreenContext
import common.PurchaseScreenState
import dralalio.launcher.R
import kotlinx.coroutines.coroutineScope

/** The Pro screen once Pro is unlocked: a thank-you and the plan bought (PlanLabelUpdater). */
internal class ProUnlockedBackground(
    screen: ScreenContext,
    private val purchaseManager: PurchaseUiHelper
) : PurchaseBackground(screen, R.layout.background_pro_unlocked) {

    private val planLabel: TextView = view.findViewById(R.id.pro_plan)

    fun getPurchaseModel(): PurchaseModel = purchaseManager.billing

    override suspend fun onShowContent() {
        coroutineScope { PlanLabelUpdater(planLabel, this@ProUnlockedBackground, PurchaseScreenState.UNLOCKED).invoke(this) }
    }
}
