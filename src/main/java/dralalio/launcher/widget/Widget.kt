package dralalio.launcher.widget

/** A widget placed by the launcher, as stored in the Widget table. */
class Widget(
    val id: Int,
    val packageName: String,
    val className: String,
    val user: Long,
    val timeStamp: Long,
    val widgetId: Int,
    val label: String,
    val normalizedLabel: String,
    val width: Int,
    val height: Int,
    val alignment: Int,
    val flags: Int
)
