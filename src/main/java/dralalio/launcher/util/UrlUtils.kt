package dralalio.launcher.util

typealias UrlUtils = UrlUtil
