package app.purchase

/** The columns of an App row that the home list needs (DatabaseAccess.getAllColumns), named as AppShortcut reads them. */
class AppSummary(
    val loaded: Int,
    val packageName: String,
    val className: String,
    val user: Long,
    val flags: Int,
    val description: Int,
    val title: String,
    val sortName: String,
    val category: Int,
    val extras: Int,
    val lastUpdated: Long
) {
    /** The same columns of a full App row (see AppDaoImpl: id in `category`, package in `className`, ...). */
    constructor(row: AppInfo) : this(
        row.category, row.className, row.description, row.timestamp, row.launches, row.position,
        row.subtitle, row.title, row.flags, row.score, row.sortKey
    )
}
