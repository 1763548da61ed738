/*
 * Abstract base whose subclasses build a DialogPresenter from a DialogHost; by default it is
 * dismissible, not cancelable, and holds no SheetMode.
 */
package dralalio.launcher.dialog

public abstract class SelectionViewHolder {
    public var holder: SheetMode? = null

    public open fun isDismissible(): Boolean = true
    public open fun isCancelable(): Boolean = false

    public abstract fun startImageLoad(host: DialogHost): DialogPresenter<out SelectionViewHolder>

    public open fun onRecycled() {
    }
}
