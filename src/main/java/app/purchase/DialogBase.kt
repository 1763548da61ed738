package app.purchase

/** Base of [SettingsDialogBase]; the first commit gives it no members, nor does any caller use one. */
open class DialogBase
