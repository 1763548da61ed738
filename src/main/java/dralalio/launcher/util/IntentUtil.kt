package dralalio.launcher.util

typealias IntentUtil = UrlUtil
