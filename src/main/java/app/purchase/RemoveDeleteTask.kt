package app.purchase

/** REMOVE_DELETE: the rows of the packages are deleted for good. */
typealias RemoveDeleteTask = DeleteShortcutsTask
