package dralalio.launcher.icon

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.purchase.ItemInfo
import app.purchase.awaitAnimationEnd
import dralalio.launcher.R
import dralalio.launcher.dialog.ConfirmDialog
import dralalio.launcher.dialog.DialogContentView
import dralalio.launcher.dialog.MultiChoiceDialog
import dralalio.launcher.util.ActivityOptionsHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PickerTask {
    inner class IconOptionsBuilder{

        private inner class ApplyPackSuspend(
                private val iconPackInfo: IconPackInfo,
                private val builder: MultiChoiceDialog.Builder
        ) : suspend () -> Any? {
            override suspend fun invoke(): Any? = this@PickerTask.applyPack(iconPackInfo)
        }

    }

    private inner class PreviewDialogBuilder(
            private val dotsIconProvider: DotsIconProvider,
            private val iconPackInfo: IconPackInfo,
            private val item: ItemInfo) : (ConfirmDialog.Builder) -> Unit {
        override fun invoke(builder: ConfirmDialog.Builder) {
            builder.setCheckboxTextRes(R.string.task_select_don_ask_again)
            builder.setCheckedByDefault()
            builder.setTheme(R.layout.dialog_preview_dots, ::startPreview)
            builder.setNeutralText(R.string.title_cancel)
            if (activity.loadIconAsyncInto().onPrepareOpen().supplyPosition()) {
                builder.setPositiveAction(R.string.apply, onClick = { _: DialogContentView, _: View ->
                    onIconSelectedFor(iconPackInfo, item)
                })
            } else {
                builder.setCheckboxIcon(activity.loadIconAsyncInto())
            }
            builder.setDismissAction(PreviewDotsConfirmAction(this))
        }

        private fun startPreview(dialog: DialogContentView, view: View) {
            val iconFrame = view.findViewById<View>(R.id.icon_frame).apply { alpha = 0f }
            val label = view.findViewById<TextView>(R.id.label)
            val icon = view.findViewById<ImageView>(R.id.image)
            dialog.launch {
                val dots = withContext(Dispatchers.IO, ItemInfoListLoader(this))
                if (dots.isEmpty()) return@launch
                var index = 0
                delay(600L)
                // Cycle through the items: show one, hold it, then animate it out before the next
                while (true) {
                    ActivityOptionsHelper.fadeIn(iconFrame, 300L)
                    dots[(index++) % dots.size].also {
                        label.text = it.label
                        icon.setImageDrawable(dotsIconProvider.getItemDrawable(it))
                    }
                    delay(1200L)
                    val anim = ActivityOptionsHelper.pulseAnim(iconFrame)
                    awaitAnimationEnd(anim)
                    delay(600L)
                }
            }
        }
    }

}
