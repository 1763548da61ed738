package app.purchase

import dralalio.launcher.core.AppContext

/** A package was removed (it may come back, e.g. on an update): its apps are hidden, flag 0x100. */
class HideShortcutsTask(appContext: AppContext, packages: List<CacheKey>) : AppStateTask(appContext, packages, 0x100)
