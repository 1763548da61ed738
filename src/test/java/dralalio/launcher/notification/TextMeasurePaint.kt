package dralalio.launcher.notification

import android.graphics.Paint
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowPaint

/** Robolectric's Paint can't measure text, so TextViews refuse the rows' precomputed text: here paints measure alike. */
@Implements(Paint::class)
class TextMeasurePaint : ShadowPaint() {
    companion object {
        @JvmStatic
        @Implementation
        fun nEqualsForTextMeasurement(left: Long, right: Long): Boolean = true
    }
}
