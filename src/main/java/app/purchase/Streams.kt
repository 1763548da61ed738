package app.purchase

import java.io.File
import java.io.InputStream
import java.net.Socket
import okio.Sink
import okio.Source
import okio.sink
import okio.source

/** Okio sources and sinks of JVM streams, files and sockets ([IoKt]). */
object Streams {
    /** Whether [e] is Android's "getsockname failed" error of a socket already closed (okio reads it so). */
    @JvmStatic
    fun isGetsocknameError(e: AssertionError): Boolean = e.cause != null && e.message?.contains("getsockname failed") == true

    @JvmStatic
    fun source(input: InputStream): Source = input.source()

    @JvmStatic
    fun source(file: File): Source = file.source()

    @JvmStatic
    fun source(socket: Socket): Source = socket.source()

    @JvmStatic
    fun sink(socket: Socket): Sink = socket.sink()
}
