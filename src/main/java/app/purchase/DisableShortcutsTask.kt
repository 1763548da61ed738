package app.purchase

import dralalio.launcher.core.AppContext

/** A package was disabled: its apps are marked disabled, flag 0x200. */
class DisableShortcutsTask(appContext: AppContext, packages: List<CacheKey>) : AppStateTask(appContext, packages, 0x200)
