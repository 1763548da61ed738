package dralalio.launcher.util

/** Thrown when an app, shortcut or widget can't be turned into a database entity. */
class EntityException(message: String) : Exception(message)
