package common

import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.Drawable

/**
 * An adaptive icon rebuilt from the layers of an app's [AdaptiveIconDrawable], so that the icon renderer knows it draws
 * a full adaptive icon (which gets the launcher's shadow) rather than a legacy one.
 */
class AdaptiveWrapperDrawable(background: Drawable?, foreground: Drawable?) : AdaptiveIconDrawable(background, foreground)
