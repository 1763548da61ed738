package app.purchase

import android.graphics.drawable.Drawable

/** The image a button shows (the home page's FAB icon, [FabState]). */
class ImageSource(val drawable: Drawable?)
