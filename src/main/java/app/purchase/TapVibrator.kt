package app.purchase

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings

/**
 * The short haptic tap the fast scrollbar gives on a double tap, following the system's
 * "touch feedback" setting. Needs the VIBRATE permission.
 */
class TapVibrator(private val context: Context) {

    private val vibrator: Vibrator? = context.getSystemService(Vibrator::class.java)

    /** The device can vibrate and the user keeps touch feedback on. */
    fun isVibrationEnabled(): Boolean =
        vibrator?.hasVibrator() == true &&
            Settings.System.getInt(context.contentResolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) != 0

    fun performTap() {
        val vibrator = vibrator ?: return
        val effect = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK)
        } else {
            VibrationEffect.createOneShot(TAP_DURATION_MS, VibrationEffect.DEFAULT_AMPLITUDE)
        }
        vibrator.vibrate(effect)
    }

    private companion object {
        const val TAP_DURATION_MS = 10L
    }
}
