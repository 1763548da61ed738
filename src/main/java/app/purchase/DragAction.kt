package app.purchase

/** What a view holder asks the drag helper to do. */
enum class DragAction {
    START_DRAG
}
