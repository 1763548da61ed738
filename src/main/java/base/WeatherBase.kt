package base

/** The names the weather provider imports the launcher's shared helpers and prompt cards by. */
typealias ErrorReporter = app.purchase.ErrorReporter
typealias FeatureFlags = dralalio.launcher.util.FeatureFlags
typealias ResourceUtils = app.purchase.ResourceUtils
typealias ActionItem = app.purchase.ActionItem2

/** Parse failures of cached data: reported as bugs. */
object CrashLogger {
    fun log(e: Throwable) = app.purchase.ErrorReporter.report(e)
}

/** A provider of a home prompt card ([app.purchase.PurchaseObserver]) under the names the weather provider implements. */
interface PromptProvider : app.purchase.PurchaseObserver {
    fun shouldShowPrompt(action: app.purchase.PromptType): Boolean
    fun onStateChanged(actionCode: app.purchase.PromptType, callback: app.purchase.ActionItem2.SignatureKey): app.purchase.ActionItem2

    override fun shouldShow(type: app.purchase.PromptType): Boolean = shouldShowPrompt(type)
    override fun createItem(type: app.purchase.PromptType, key: app.purchase.ActionItem2.SignatureKey) = onStateChanged(type, key)
}

/** The minute tick of the home UI ([app.purchase.ScrollActions]) under the names the weather provider implements. */
interface TimeTicker {
    interface Listener : app.purchase.ScrollActions.ScrollActionCallback {
        fun onTimeTick(time: Long)
        fun onTimeChanged() {}

        override fun onTick(time: Long) = onTimeTick(time)
    }
}

/** The activity and permission results handed on by [common.ActivityHandler] (host `lifecycleHelper`). */
interface ActivityResultDispatcher {
    interface Listener : common.ActivityHandler.Listener
}
