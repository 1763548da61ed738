// Stand-in for the weather server (GET <base URL>/api/weather?lat=&long=&lang=, "Authorization: Bearer <token>", a reply
// shaped like Dark Sky's: currently, hourly.data, daily.data; °C, times in Unix seconds), which is not here. It runs on
// this machine (tests start it; the launcher's setting WeatherProvider.KEY_SERVER_URL points at it) and computes the
// forecast of the asked place from its own clock: a yearly and a daily temperature curve by latitude and local solar
// time, rain chances and clouds that drift with place and time, icons from those. Without a token it answers 401;
// failNext(n) makes it answer the next n requests with 503, as a server that is down for a while.
package dralalio.launcher.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class WeatherServer implements AutoCloseable {
    private final HttpServer server;
    private final AtomicInteger failures = new AtomicInteger();
    private final AtomicInteger requests = new AtomicInteger();

    private WeatherServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on a free port of this machine's loopback address. */
    public static WeatherServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        WeatherServer stand = new WeatherServer(http);
        http.createContext("/api/weather", stand::answer);
        http.start();
        return stand;
    }

    /** The base URL to set as the launcher's weather server. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The next [count] requests get 503. */
    public void failNext(int count) {
        failures.set(count);
    }

    /** The number of weather requests received so far. */
    public int requests() {
        return requests.get();
    }

    private void answer(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        int status = 200;
        String body;
        if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= 7) {
            status = 401;
            body = "{\"error\":\"unauthorized\"}";
        } else if (failures.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
            status = 503;
            body = "{\"error\":\"unavailable\"}";
        } else {
            try {
                body = forecast(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("long")), System.currentTimeMillis() / 1000);
            } catch (RuntimeException e) {
                status = 400;
                body = "{\"error\":\"lat and long are needed\"}";
            }
        }
        byte[] reply = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** The forecast at [lat], [lon] from [now] (Unix seconds): this hour on for 48 hours, today on for 8 days. */
    static String forecast(double lat, double lon, long now) {
        StringBuilder json = new StringBuilder("{\"latitude\":").append(lat).append(",\"longitude\":").append(lon);
        json.append(",\"currently\":").append(hour(lat, lon, now));
        json.append(",\"hourly\":{\"summary\":\"Next 48 hours\",\"data\":[");
        long firstHour = now / 3600 * 3600;
        for (int i = 0; i <= 48; i++) {
            json.append(i == 0 ? "" : ",").append(hour(lat, lon, firstHour + i * 3600L));
        }
        json.append("]},\"daily\":{\"summary\":\"Next 8 days\",\"data\":[");
        long offset = Math.round(lon / 15) * 3600;
        long midnight = Math.floorDiv(now + offset, 86400) * 86400 - offset;
        for (int d = 0; d < 8; d++) {
            long start = midnight + d * 86400L;
            double high = -1e9, low = 1e9, rain = 0;
            for (int h = 0; h < 24; h++) {
                double t = temperature(lat, lon, start + h * 3600L);
                high = Math.max(high, t);
                low = Math.min(low, t);
                rain = Math.max(rain, rain(lat, lon, start + h * 3600L));
            }
            json.append(d == 0 ? "" : ",").append(String.format(Locale.ROOT,
                "{\"time\":%d,\"summary\":\"%s\",\"icon\":\"%s\",\"precipProbability\":%.2f,\"temperatureHigh\":%.2f,\"temperatureLow\":%.2f}",
                start, rain >= 0.6 ? "Rain during the day" : "Dry", icon(lat, lon, start + 12 * 3600L), rain, high, low));
        }
        return json.append("]}}").toString();
    }

    private static String hour(double lat, double lon, long time) {
        return String.format(Locale.ROOT, "{\"time\":%d,\"icon\":\"%s\",\"temperature\":%.2f,\"precipProbability\":%.2f}",
            time, icon(lat, lon, time), temperature(lat, lon, time), rain(lat, lon, time));
    }

    /** °C: colder away from the equator, summer in July up north and in January down south, warmest at 15:00 solar time. */
    static double temperature(double lat, double lon, long time) {
        double day = (time / 86400.0) % 365.25;
        double season = 0.25 * Math.abs(lat) * Math.cos(2 * Math.PI * (day - 196) / 365.25) * Math.signum(lat);
        double daily = 5 * Math.cos(2 * Math.PI * (solarHour(lon, time) - 15) / 24);
        return 27 - 0.45 * Math.abs(lat) + season + daily;
    }

    static double rain(double lat, double lon, long time) {
        return Math.round(50 + 50 * Math.sin(lat * 0.7 + lon * 0.3 + time / 21600.0)) / 100.0;
    }

    private static double clouds(double lat, double lon, long time) {
        return 0.5 + 0.5 * Math.sin(lat * 0.2 - lon * 0.5 + time / 32400.0);
    }

    private static double solarHour(double lon, long time) {
        return ((time / 3600.0 + lon / 15) % 24 + 24) % 24;
    }

    static String icon(double lat, double lon, long time) {
        double t = temperature(lat, lon, time);
        boolean day = solarHour(lon, time) >= 6 && solarHour(lon, time) < 18;
        if (rain(lat, lon, time) >= 0.6) return t < 0 ? "snow" : t < 2 ? "sleet" : "rain";
        double c = clouds(lat, lon, time);
        if (c >= 0.8) return "cloudy";
        if (c >= 0.4) return day ? "partly-cloudy-day" : "partly-cloudy-night";
        return day ? "clear-day" : "clear-night";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
