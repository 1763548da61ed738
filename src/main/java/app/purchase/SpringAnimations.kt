package app.purchase

import android.view.View
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

/**
 * The spring animation of this view's [property]: one per view and property (kept in a view tag), so a later call
 * reaches the running animation to retarget, start or end it.
 */
fun View.createSpringAnimation(property: DynamicAnimation.ViewProperty): SpringAnimation {
    val key = springTagKey(property)
    return getTag(key) as? SpringAnimation ?: SpringAnimation(this, property).apply {
        spring = SpringForce().apply {
            dampingRatio = SpringForce.DAMPING_RATIO_NO_BOUNCY
            stiffness = SpringForce.STIFFNESS_MEDIUM
        }
        setTag(key, this)
    }
}

/** Springs towards [position] from where the property is now (the name SlideItemAnimator uses). */
fun SpringAnimation.setFinalPosition(position: Float) = animateToFinalPosition(position)

private fun springTagKey(property: DynamicAnimation.ViewProperty): Int = when (property) {
    DynamicAnimation.TRANSLATION_X -> dralalio.launcher.R.id.spring_translation_x
    DynamicAnimation.TRANSLATION_Y -> dralalio.launcher.R.id.spring_translation_y
    DynamicAnimation.ALPHA -> dralalio.launcher.R.id.spring_alpha
    else -> throw IllegalArgumentException("No spring tag for $property")
}
