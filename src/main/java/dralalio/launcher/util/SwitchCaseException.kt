/*
 * Unchecked exception for an unmatched branch; enum and Int constructors chain into the String
 * one, so messages show ordinals.
 */
package dralalio.launcher.util

class SwitchCaseException : RuntimeException {
    override val message get() = "switch default type error: case $value"

    private val value: String?

    constructor(enum: Enum<*>?) : this(enum?.ordinal)

    constructor(int: Int?) : this(int?.toString())

    constructor(value: String?) : super() {
        this.value = value
    }
}
