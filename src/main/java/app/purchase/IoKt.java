/*
 * Exposes okio-style helpers as static methods, each forwarding its argument unchanged to Streams
 * or Buffering: it wraps input streams, files and sockets as sources or sinks, adds buffering to a
 * source or sink, and tests whether an AssertionError is a getsockname error.
 */
package app.purchase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Sink;
import okio.Source;

public final class IoKt {
    public static final boolean isGetsocknameError(AssertionError $this$isGetsocknameError) {
        return Streams.isGetsocknameError($this$isGetsocknameError);
    }
    
    public static final BufferedSource buffer(Source $this$buffer) {
        return Buffering.buffer($this$buffer);
    }
    
    public static final Source source(InputStream $this$source) {
        return Streams.source($this$source);
    }
    
    public static final Source source(File $this$source) {
        return Streams.source($this$source);
    }
    
    /**
     * Only the two Socket overloads declare IOException, so callers of these two must handle it.
     */
    public static final Sink sink(Socket $this$sink) throws IOException {
        return Streams.sink($this$sink);
    }
    
    public static final BufferedSink buffer(Sink $this$buffer) {
        return Buffering.buffer($this$buffer);
    }
    
    public static final Source source(Socket $this$source) throws IOException {
        return Streams.source($this$source);
    }
}
