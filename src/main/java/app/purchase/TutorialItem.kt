package app.purchase

/** A prompt that shows now: its [type] and the [provider] that builds its card ([PurchaseObserver.createItem]). */
data class TutorialItem(val provider: PurchaseObserver, val type: PromptType)
