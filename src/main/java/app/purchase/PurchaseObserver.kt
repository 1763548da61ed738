package app.purchase

/**
 * A provider of home prompt cards (tips, onboarding, permission and update prompts): the prompt dispatcher asks
 * each registered observer whether it has a card for a [PromptType] and lets it build the card.
 */
interface PurchaseObserver {
    /** Whether this observer has a card to show for [type] now. */
    fun shouldShow(type: PromptType): Boolean

    /** Builds the card for [type]; called only after [shouldShow] answered true. */
    fun createItem(type: PromptType, key: ActionItem2.SignatureKey): ActionItem2

    /** The dispatcher retries a prompt that could not be shown; [retryCount] counts the tries. */
    fun onRetryTick(retryCount: Long) {}
}
