package dralalio.launcher.util

import android.view.View
import app.purchase.Action
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** A view found by [id] under the view [root] gives, looked up once when first read (the Pro screen's sheet layout). */
class BaseBottomSheetDialog<V : View>(private val root: Action<View>, private val id: Int) : ReadOnlyProperty<Any?, V> {
    private var view: V? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): V =
        view ?: root().findViewById<V>(id).also { view = it }
}
