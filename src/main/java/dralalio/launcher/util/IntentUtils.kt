package dralalio.launcher.util

typealias IntentUtils = UrlUtil
