package dralalio.launcher.purchase.ui

/** The older Pro-locked background, under the name the Pro screen gives it. */
internal typealias ProLockedBackground2 = ProLockedBackgroundOld
