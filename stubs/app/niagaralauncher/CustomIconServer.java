package app.niagaralauncher;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the launcher's statistics server (https://niagaralauncher.app), which can't be reached here: its
 * endpoint {@code POST /api/custom-icons} takes the JSON list of custom-icon choices that
 * {@code dralalio.launcher.icon.CustomIconUploadWorker} sends, keeps each body it is sent and answers 200 with an
 * empty JSON object. It runs on this machine on a free port; point the worker's base-URL setting
 * ({@code CustomIconUploadWorker.KEY_SERVER_URL}) at {@link #getBaseUrl()}.
 */
public final class CustomIconServer implements AutoCloseable {
    private final HttpServer server;
    private final List<String> received = new ArrayList<>();

    private CustomIconServer(HttpServer server) {
        this.server = server;
        server.createContext("/api/custom-icons", this::handle);
        server.start();
    }

    /** Starts a server on a free port of the loopback address. */
    public static CustomIconServer start() throws IOException {
        return new CustomIconServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0));
    }

    /** The base URL the worker's setting takes, e.g. {@code http://127.0.0.1:40123}. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The bodies posted so far, oldest first. */
    public synchronized List<String> getReceived() {
        return new ArrayList<>(received);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        byte[] answer;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            answer = new byte[0];
        } else {
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            synchronized (this) {
                received.add(body);
            }
            status = 200;
            answer = "{}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
