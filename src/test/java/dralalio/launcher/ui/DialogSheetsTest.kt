package dralalio.launcher.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import dralalio.launcher.R
import dralalio.launcher.dialog.BaseDialog
import dralalio.launcher.dialog.ChoiceContentHolder
import dralalio.launcher.dialog.DialogContentView
import dralalio.launcher.dialog.DialogManager
import dralalio.launcher.dialog.MultiChoiceDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DialogSheetsTest {
    @Test
    fun confirmAndMultiChoiceDialogsOpenAsBottomSheetsAndReturnTheChoice() {
        val activity = HomeUi.openHome()
        val host = activity.appComponent()

        var confirmed: String? = null
        DialogManager.show(activity) {
            title = "Remove Mail?"
            setButtons("Remove", null, null) { _, _ -> confirmed = "remove" }
            setPositiveButton("Keep") { _, _ -> confirmed = "keep" }
        }
        HomeUi.advance(1000)
        val confirm = activity.getDialog() as DialogContentView
        assertTrue(isExpandedSheet(confirm))
        assertTrue(HomeUi.texts(confirm.rootView).contains("Remove Mail?"))
        confirm.rootView.findViewById<View>(R.id.moveAll).performClick()
        assertTrue(HomeUi.advanceUntil(5) { activity.getDialog() == null })
        assertEquals("remove", confirmed)

        var chosen: Collection<String>? = null
        host.dialogManager.show(MultiChoiceDialog<String>(host) {
            title = "Sort apps"
            addRadioButton("name", text = "By name")
            addRadioButton("usage", text = "By usage")
            setCompletion { chosen = it }
        })
        HomeUi.advance(1000)
        val choice = activity.getDialog() as ChoiceContentHolder<*>
        assertTrue(isExpandedSheet(choice))
        val rows = choice.rootView.findViewById<RecyclerView>(R.id.list)
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(HomeUi.advanceUntil(5) { chosen != null })
        assertEquals(listOf("usage"), chosen?.toList())
        assertNull(activity.getDialog())
    }

    private fun isExpandedSheet(dialog: BaseDialog<*>): Boolean =
        BottomSheetBehavior.from<View>(dialog.sheet).state == BottomSheetBehavior.STATE_EXPANDED
}
