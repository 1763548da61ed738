package dralalio.launcher.util

import dralalio.launcher.core.LauncherHost
import kotlinx.coroutines.launch

/** Debug output of the secret commands, shown in a dialog from which it can be copied. */
object DiagnosticsDumper {

    fun dumpUsage(host: LauncherHost) {
        host.launch { UsageDumpCoroutine(host).invoke(this) }
    }

    fun dumpLabeled(host: LauncherHost, label: CharSequence, value: String) {
        host.dialogManager.show(MessageDialogSetup(label, value))
    }
}
