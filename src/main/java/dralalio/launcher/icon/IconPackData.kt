/*
 * Loads icons and titles from another package's resources, driven by the XML that
 * IconPackPicker.getAppFilterXml returns. loadIconList walks that XML: each "category" tag starts
 * a new IconGroup, and each "item" tag whose drawable resolves becomes an IconItem added to the
 * latest group. Items reach collectors in chunks through a Flow on the IO dispatcher, followed by
 * the list of groups. loadDrawable and loadDrawableById return null instead of throwing.
 */
package dralalio.launcher.icon

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import util.ErrorReporter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import org.xmlpull.v1.XmlPullParser

open class IconPackData(
    protected val context: Context,
    val resources: Resources,
    val packageName: String,
) {

    private fun parseResourceId(resources: Resources, res: String?): Int {
        var out = 0
        if (res != null) {
            try {
                check(res.startsWith("@"))
                val resId = res.substring(1)
                try {
                    out = resId.toInt()
                } catch (e: NumberFormatException) {
                    val resArr = resId.split('/').dropLastWhile { it.isEmpty() }.toTypedArray()
                    check(resArr.size >= 2)
                    out = resources.getIdentifier(resArr[1], resArr[0], packageName)
                }
            } catch (ex: IllegalStateException) {
                // not a "@..." reference: treat the value as a plain drawable name
                out = resources.getIdentifier(res, "drawable", packageName)
            }
        }
        return out
    }

    private fun resolveStringResource(resources: Resources, res: String?): String? {
        try {
            if (null == res || !res.startsWith("@")) {
                return res
            }
            val resId = res.substring(1)
            try {
                return resources.getString(resId.toInt())
            } catch (ex: NumberFormatException) {
                val resArr = resId.split('/').dropLastWhile { it.isEmpty() }.toTypedArray()
                check(resArr.size >= 2)
                return resources.getString(resources.getIdentifier(resArr[1], resArr[0], packageName))
            } catch (ex: Resources.NotFoundException) {
                val resArr = resId.split('/').dropLastWhile { it.isEmpty() }.toTypedArray()
                check(resArr.size >= 2)
                return resources.getString(resources.getIdentifier(resArr[1], resArr[0], packageName))
            }
        } catch (ex: Exception) { }

        return res
    }

    fun loadDrawable(name: String?): Drawable? {
        // getIdentifier may throw on a null name, so the error is logged and treated as not found.
        val id = try { resources.getIdentifier(name, "drawable", packageName) } catch (ex: Exception) {
            ErrorReporter.logError(ex)
            0
        }
        return if (id != 0) loadDrawableById(id) else null
    }
    fun loadDrawableById(id: Int) : Drawable? {
        return try {
            // The drawable is loaded without a theme.
            resources.getDrawable(id, null)
        } catch (ex: Resources.NotFoundException) {
            null
        } catch (ex: Exception) {
            ErrorReporter.logError(ex)
            null
        }
    }

    /**
     * Item batches arrive one or more times, and the group list arrives once at the end.
     */
    sealed class IconListResult {
        class IconItemsResult(val icons : List<IconItem>) : IconListResult()
        class IconCategoriesResult(val categories : List<IconGroup>) : IconListResult()
    }

    fun loadIconList(): Flow<IconListResult> = flow {
        try {
            val tmpIconItems = ArrayList<IconItem>()
            val tmpIconGroups = ArrayList<IconGroup>()
            // With no XML, the flow completes without emitting anything.
            val parser = IconPackPicker.getAppFilterXml(context, resources, packageName, "drawable") ?: return@flow
            var currentIconGroup: IconGroup? = null
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG) {
                    val tag = parser.name ?: continue
                    when (tag) {
                        "category" -> {
                            val categoryTitle = parser.getAttributeValue(null, "title")
                            // The title may be null if the attribute is absent.
                            currentIconGroup = IconGroup(resolveStringResource(resources, categoryTitle))
                            tmpIconGroups.add(currentIconGroup)
                        }
                        "item" -> {
                            val drawableName = parser.getAttributeValue(null, "drawable")
                            val resId = parseResourceId(resources, drawableName)
                            if (resId != 0) {
                                val item = IconItem(this@IconPackData, resId)
                                // An item that appears before any category joins no group but is
                                // still emitted.
                                currentIconGroup?.addItem(item)
                                tmpIconItems.add(item)
                                // emit the icons collected so far in batches
                                if (tmpIconItems.size > 1000) {
                                    val itemsCopy = ArrayList(tmpIconItems)
                                    emit(IconListResult.IconItemsResult(itemsCopy))
                                    tmpIconItems.clear()
                                }
                            }
                        }
                        else -> continue
                    }
                }
            }
            // This final batch may be empty.
            emit(IconListResult.IconItemsResult(ArrayList(tmpIconItems)))
            // Groups come last and hold the same IconItem instances already emitted.
            emit(IconListResult.IconCategoriesResult(tmpIconGroups))
        } catch (e: Exception) {
            // On a parse error, batches already emitted stand, but the pending items and the
            // groups are never sent.
            ErrorReporter.logError(e)
        }
    }.flowOn(Dispatchers.IO)

}
