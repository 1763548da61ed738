package app.purchase

/** Tells whether a package name belongs to the app of an [AppShortcut]. */
object AppMatcher {
    fun matches(packageName: String?, app: ShortcutInfo): Boolean = packageName != null && packageName == app.packageName()
}
