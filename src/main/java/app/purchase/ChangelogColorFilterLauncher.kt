/*
 * A dialog init action that, after a 600 ms pause in a coroutine on the dialog, tints the tinted
 * changelog Lottie animation with the theme's accent colour and plays it.
 */
package app.purchase

import android.view.View
import dralalio.launcher.R
import dralalio.launcher.dialog.DialogContentView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.SimpleColorFilter
import com.airbnb.lottie.model.KeyPath
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object ChangelogColorFilterLauncher : (DialogContentView, View) -> Unit {
    override fun invoke(dialog: DialogContentView, contentView: View) {
        dialog.launch {
            delay(600)
            val lottieView = contentView.findViewById<LottieAnimationView>(R.id.deploymentStatusAnimation)
            // The accent colour is resolved through the dialog's title, and one filter is built
            // per invocation.
            val colorFilter = SimpleColorFilter(
                dialog.title.colorFromAttr(R.attr.colorAccent)
            )
            // Tint every layer of the animation
            val keyPath = KeyPath("**")
            // The callback ignores the frame info and returns the same filter instance on every
            // call.
            lottieView.addValueCallback(keyPath, LottieProperty.COLOR_FILTER) { colorFilter }
            // This uses the tinted animation resource rather than the plain changelog one.
            lottieView.setAnimation(R.raw.changelog_tinted)
            lottieView.playAnimation()
        }
    }
}
