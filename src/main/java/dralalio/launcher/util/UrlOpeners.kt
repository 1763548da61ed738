package dralalio.launcher.util

/** The names under which the Pro screen's files open links: [UrlUtil]. */
typealias IntentUtils = UrlUtil
typealias UrlUtils = UrlUtil
typealias WebUtils = UrlUtil
