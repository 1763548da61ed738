package app.purchase

import androidx.dynamicanimation.animation.DynamicAnimation

/** The view properties that the launcher's spring animations move. */
object AnimatedProperty {
    val TRANSLATION_Y: DynamicAnimation.ViewProperty = DynamicAnimation.TRANSLATION_Y
    val TRANSLATION_X: DynamicAnimation.ViewProperty = DynamicAnimation.TRANSLATION_X
    val ALPHA: DynamicAnimation.ViewProperty = DynamicAnimation.ALPHA
    val SCALE_X: DynamicAnimation.ViewProperty = DynamicAnimation.SCALE_X
    val SCALE_Y: DynamicAnimation.ViewProperty = DynamicAnimation.SCALE_Y
    val ROTATION_X: DynamicAnimation.ViewProperty = DynamicAnimation.ROTATION_X
    val ROTATION_Y: DynamicAnimation.ViewProperty = DynamicAnimation.ROTATION_Y
}
