/*
 * Dialog action that opens the system file picker for any openable file, launched from the owner's
 * activity with request code 5404 so the result can be matched later.
 */
package dralalio.launcher.text

import android.content.Intent
import android.view.View
import dralalio.launcher.dialog.DialogContentView
import dralalio.launcher.ui.BaseActivity
import java.lang.ref.WeakReference

internal class OpenFileAction(
    val parent: CustomFontDialogBuilder
) : (DialogContentView, View) -> Unit {
    /**
     * If the weakly held activity has already been collected, get() yields null and no picker is
     * started.
     */
    override fun invoke(dialog: DialogContentView, view: View) {
        // Let the user pick any openable file as the font source
        parent.owner.getActivityHolder().withActivity { reference: WeakReference<BaseActivity> ->
            reference.get()?.startActivityForResult(
                Intent("android.intent.action.GET_CONTENT")
                    .addCategory("android.intent.category.OPENABLE").setType("*/*"), 5404);
        };
    }
}
