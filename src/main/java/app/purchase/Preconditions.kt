/*
 * Throws IllegalArgumentException naming the value when a step condition fails.
 */
package app.purchase

object Preconditions {
    @JvmStatic
    fun checkStepPositive(condition: Boolean, value: Number) {
        require(condition) { "Step must be positive, was: $value." }
    }
}
