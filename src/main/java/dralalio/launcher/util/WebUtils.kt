package dralalio.launcher.util

typealias WebUtils = UrlUtil
