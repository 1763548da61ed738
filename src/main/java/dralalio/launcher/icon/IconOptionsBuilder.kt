/*
 * Sets up a multi-choice dialog that picks an icon pack, either for all apps when picker.targetApp
 * is null or for that one app, and routes the chosen entry back into the picker. Each item becomes
 * a choice. The completion handler reduces the selection to one entry. It then calls either
 * showPreviewDotsDialog or onIconSelected.
 */
package dralalio.launcher.icon

import dralalio.launcher.R
import dralalio.launcher.dialog.MultiChoiceDialog

internal class IconOptionsBuilder(private val picker: PickerTask) :
    (MultiChoiceDialog<IconPackInfo>.Builder) -> Unit {

    override fun invoke(k: MultiChoiceDialog<IconPackInfo>.Builder) {
        k.setTitle(if (picker.targetApp == null) R.string.icon_pack_picker_title else R.string.icon_picker_app_title)
        for (d in picker.items) {
            // The "~more~" entry shows no indicator, and an entry starts checked only when no
            // target app is set and it matches picker.currentPackageName.
            k.addSelection(
                if (d.packageName != "~more~") MultiChoiceDialog.ChoiceType.RADIO_BUTTON else MultiChoiceDialog.ChoiceType.NO_INDICATOR,
                d,
                text = d.label ?: "",
                iconLoader = picker.ApplyPackSuspend(d, k),
                checked = picker.targetApp == null && d.packageName == picker.currentPackageName
            )
        }
        k.onSelectionComplete { collection ->
            // A "~more~" entry wins; otherwise exactly one pack has to be selected
            val d: IconPackInfo = collection.firstOrNull { it.packageName == "~more~" }
                ?: if (picker.targetApp != null && collection.isEmpty()) {
                    return@onSelectionComplete
                } else {
                    require(collection.size == 1)
                    collection.single()
                }
            // Selecting "~none~" while "~none~" is already current does nothing.
            if (d.packageName != "~none~" || picker.currentPackageName != "~none~") {
                // For example, a premium user choosing a pro-only pack with no target app and
                // current pack "foo" still gets the preview dialog.
                if (d.isProOnly &&
                    (picker.currentPackageName != "~dots~")
                    && (!picker.activity.purchaseModel.getPurchaseState()
                        .isPremium() || picker.targetApp == null)
                ) {
                    picker.showPreviewDotsDialog(d, picker.targetApp)
                } else {
                    picker.onIconSelected(d, picker.targetApp)
                }
            }
        }
    }
}
