/*
 * Holds one custom icon's fields, plus nested holders for raw icon bytes and an upload record.
 */
package dralalio.launcher.icon

import app.purchase.ItemInfoId

data class CustomIconEntity(
    val infoId: ItemInfoId?,
    val flags: Int,
    val iconIPPN: String?,
    val iconResourceName: String?,
    val launcherIPPN: String?,
    val suggestionIndex: Int,
    val version: Int,
) {
    class IconBlob(
        val bytes: ByteArray,
        val size: Int
    )

    data class Uploadable(val itemId: Int, val iconIPPN: String, val iconResourceName: String?, val launcherIPPN: String)


    /**
     * Body properties are excluded from equals, hashCode, toString and copy.
     */
    var installState: Int = 0
    var data: ByteArray? = null

}
