package app.purchase

import okio.BufferedSink
import okio.BufferedSource
import okio.Sink
import okio.Source
import okio.buffer

/** Buffered okio sources and sinks ([IoKt]). */
object Buffering {
    @JvmStatic
    fun buffer(source: Source): BufferedSource = source.buffer()

    @JvmStatic
    fun buffer(sink: Sink): BufferedSink = sink.buffer()
}
