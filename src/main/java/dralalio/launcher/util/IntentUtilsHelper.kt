package dralalio.launcher.util

typealias IntentUtilsHelper = UrlUtil
