// Stand-in for the purchase check server (POST <base URL>/api/login, body LoginRequest, reply LoginResponse with a
// signed token), which is not here. It runs on this machine (tests start it; the launcher's setting
// PurchaseModel.KEY_SERVER_URL points at it) and refuses every purchase: HTTP 401 with {"signInToken":null,
// "err":"unauthorized"}. It records the request bodies it got.
package dralalio.launcher.backend;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class PurchaseServer implements AutoCloseable {
    private final HttpServer server;
    private final List<String> requests = new ArrayList<>();

    private PurchaseServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on a free port of this machine's loopback address. */
    public static PurchaseServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        PurchaseServer stand = new PurchaseServer(http);
        http.createContext("/api/login", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                synchronized (stand.requests) {
                    stand.requests.add(body);
                }
            }
            byte[] reply = "{\"signInToken\":null,\"err\":\"unauthorized\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(401, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        http.start();
        return stand;
    }

    /** The base URL to set as the launcher's purchase server. */
    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    /** The login request bodies received so far. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
