package dralalio.launcher.widget

/** The placed widgets (table Widget); WidgetDaoImpl is its Room implementation. */
interface WidgetDao {
    fun getAll(): Array<Widget>
    fun findIdByTimeStamp(timeStamp: Long): Int?
    fun findIdsByPackageAndUser(packageName: String, user: Long): IntArray
    fun updateAlignment(id: Int, alignment: Int)
    fun insert(widget: Widget)
    fun updateSize(id: Int, w: Int, h: Int)
    fun update(widget: Widget)
    fun deleteAll()
    fun deleteById(id: Int)
    fun updateFlags(id: Int, flags: Int)
}
