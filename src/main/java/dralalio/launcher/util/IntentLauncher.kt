package dralalio.launcher.util

typealias IntentLauncher = UrlUtil
