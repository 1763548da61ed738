/*
 * Immutable value pairing an optional image with a background-blending flag.
 */
package app.purchase

data class FabState(val image: ImageSource?, val blendInWithBackground: Boolean)
