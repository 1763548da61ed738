/*
 * A dialog init action that launches a coroutine on the dialog, waits 600 ms, then loads the
 * changelog Lottie animation into the content view and plays it.
 */
package app.purchase

import android.view.View
import dralalio.launcher.R
import dralalio.launcher.dialog.DialogContentView
import com.airbnb.lottie.LottieAnimationView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object ChangelogAnimationLauncher : (DialogContentView, View) -> Unit {
    override fun invoke(dialog: DialogContentView, contentView: View) {
        dialog.launch {
            // This suspends without blocking, so the view lookup and playback run only after the
            // pause.
            delay(600)
            val lottieView = contentView.findViewById<LottieAnimationView>(R.id.deploymentStatusAnimation)
            lottieView.setAnimation(R.raw.changelog)
            lottieView.playAnimation()
        }
    }
}
