package app.purchase

import kotlin.math.pow

/**
 * Exponential decay: something [halfLife] units old weighs half as much as something new.
 * The unit is the caller's (months for the usage ranking).
 */
class DecayCalculator(private val halfLife: Double = DEFAULT_HALF_LIFE) {

    /** The weight, in 0..1, of something [age] units old (an age below 0 counts as new). */
    fun factor(age: Double): Double = 0.5.pow(age.coerceAtLeast(0.0) / halfLife)

    private companion object {
        /** Half a month: a launch two weeks old counts half. */
        const val DEFAULT_HALF_LIFE = 0.5
    }
}
