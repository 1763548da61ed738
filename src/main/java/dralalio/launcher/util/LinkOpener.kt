package dralalio.launcher.util

typealias LinkOpener = UrlUtil
