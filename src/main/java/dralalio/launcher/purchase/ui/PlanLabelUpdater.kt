/*
 * Shows the monthly or yearly plan text on a label, based on the owner's active purchase period,
 * and runs as a suspend function of a coroutine scope.
 */
package dralalio.launcher.purchase.ui

import dralalio.launcher.R
import android.widget.TextView
import androidx.annotation.StringRes
import app.purchase.BillingPeriod
import common.PurchaseScreenState
import kotlinx.coroutines.CoroutineScope

internal class PlanLabelUpdater(
  private val label: TextView,
  private val owner: ProUnlockedBackground,
  private val screenState: PurchaseScreenState,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    @StringRes val stringId =
      when (owner.getPurchaseModel().getActivePurchasePeriod()) {
        BillingPeriod.MONTHLY -> R.string.pro_plan_monthly
        BillingPeriod.YEARLY -> R.string.pro_plan_yearly
        else -> 0
      }

    // Zero stands for any other period, and in that case the label keeps its current text.
    if (stringId != 0) {
      label.setText(stringId)
    }
  }
}
