package app.purchase

/**
 * A home row that stands for one item; the search key on the home screen opens it.
 */
interface InfoHsiInterface {
    fun getInfo(): ScreenItem
}
