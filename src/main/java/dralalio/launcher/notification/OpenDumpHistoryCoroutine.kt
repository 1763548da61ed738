/*
 * Builds a text dump of stored notification records and shows it in the launcher's dialog. Each
 * record becomes a relative time, a label, a dash and its message, separated by blank lines. Label
 * lookups run on the IO dispatcher one record at a time. The dialog opens only after the loop
 * ends, with an empty message when there are no records.
 */
package dralalio.launcher.notification

import app.purchase.CollectionUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class OpenDumpHistoryCoroutine(
    private val factory: NotificationDialogFactory
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val launcher = factory.owner
        val db = NotificationHistory(launcher)
        val records = db.getRecords()
        val builder = StringBuilder()
        for (record in records) {
            // Look up a display label for the record, falling back to its key
            val label = withContext(Dispatchers.IO) {
                val cd = CollectionUtils.firstOrNull(db.queryByKey(
                    record.key,
                    record.id
                ))
                // When no entry comes back or its subtitle is null, the record key is used as the
                // label.
                cd?.subtitle ?: record.key
            }
            builder.append(RelativeTimeFormatter(factory.context, record.timestamp, false).text)
            builder.append(" ")
            builder.append(label)
            builder.append(" - ")
            builder.append(record.message)
            // The double newline leaves a blank line between consecutive records in the dialog
            // text.
            builder.append("\n\n")
        }
        launcher.dialogManager.show { k ->
            k.title = "Notification history"
            k.setMessage(builder.toString())
        }
    }
}
