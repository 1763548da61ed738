/*
 * An open subclass of DialogBase that adds nothing, letting settings dialogs extend it.
 */
package app.purchase

open class SettingsDialogBase : DialogBase()
