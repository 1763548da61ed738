package app.purchase

/** Developer switches of the update and changelog prompts (UpdateChecker), with the values of a release build. */
object DevOptions {
    /** Shows the changelog tips again from the start (the stored changelog version is set back to 429). */
    fun resetChangelog(): Boolean = false

    /** Shows the update card and dialog whatever the remote config says. */
    fun forceUpdatePrompt(): Boolean = false
}
