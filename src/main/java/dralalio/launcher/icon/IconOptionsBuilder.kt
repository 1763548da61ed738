package dralalio.launcher.icon

import dralalio.launcher.dialog.MultiChoiceDialog

internal class IconOptionsBuilder(private val picker: PickerTask) :
    (MultiChoiceDialog<IconPackInfo>.Builder) -> Unit {

    override fun invoke(k: MultiChoiceDialog<IconPackInfo>.Builder) {
        k.setTitle(if (picker.targetApp == null) 2131821022 else 2131820604)
        for (d in picker.items) {
            k.addItem(
                if (d.label != "~more~") MultiChoiceDialog.ChoiceType.RADIO_BUTTON else MultiChoiceDialog.ChoiceType.NO_INDICATOR,
                d,
                text = d.packageName,
                onClick = ApplyPackSuspend(d, this, k),
                checked = picker.targetApp == null && d.label == picker.currentPackageName
            )
        }
        k.setSelectionListener { collection ->
            // A "~more~" entry wins; otherwise exactly one pack has to be selected
            val d: IconPackInfo = collection.firstOrNull { it.label == "~more~" }
                ?: if (picker.targetApp != null && collection.isEmpty()) {
                    return@setSelectionListener
                } else {
                    require(collection.size == 1)
                    collection.single()
                }
            if (d.label != "~none~" || picker.currentPackageName != "~none~") {
                if (d.isProOnly &&
                    (picker.currentPackageName != "~dots~")
                    && (!picker.activity.purchases().proState()
                        .isUnlocked() || picker.targetApp == null)
                ) {
                    picker.showPreviewDotsDialogFor(d, picker.targetApp)
                } else {
                    picker.onIconSelectedFor(d, picker.targetApp)
                }
            }
        }
    }
}
