package dralalio.launcher.notification

import android.graphics.Paint
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowPaint

/**
 * Robolectric's Paint has no native text measurement, so two paints never measure alike and a TextView refuses the
 * precomputed text of the notification rows. Here paints measure alike, as their text sizes are the same.
 */
@Implements(Paint::class)
class TextMeasurePaint : ShadowPaint() {
    companion object {
        @JvmStatic
        @Implementation
        fun nEqualsForTextMeasurement(left: Long, right: Long): Boolean = true
    }
}
