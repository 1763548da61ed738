package app

typealias SystemUtil = dralalio.launcher.util.LauncherUtil
