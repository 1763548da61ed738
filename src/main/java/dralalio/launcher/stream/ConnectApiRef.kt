/*
 * Wraps a StreamModel as a no-argument function whose every invocation calls its connect method.
 */
package dralalio.launcher.stream

/**
 * Reference to [StreamModel.connectAPI].
 */
internal class ConnectApiRef(private val model: StreamModel) : () -> Unit {

    override fun invoke() {
        model.connect()
    }
}
