// Stand-in for the public weather service that Weather queries (a server): it answers
// /v3/weather/now.json on 127.0.0.1 from its own small table of locations ("latitude:longitude"),
// and an unknown location with an error status and no "results", as the service reports errors.
package weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class WeatherServer {
    /** location -> { name, text, code, temperature } */
    private static final Map<String, String[]> TABLE = new HashMap<>();

    static {
        TABLE.put("39.90:116.40", new String[]{"Beijing", "Sunny", "0", "3"});
        TABLE.put("31.23:121.47", new String[]{"Shanghai", "Cloudy", "4", "9"});
        TABLE.put("22.54:114.06", new String[]{"Shenzhen", "Light rain", "13", "18"});
    }

    private final HttpServer server;

    private WeatherServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v3/weather/now.json", this::answer);
        server.start();
    }

    /** Starts the server and sets the "weather.url" setting to it. */
    public static WeatherServer start() throws IOException {
        WeatherServer weatherServer = new WeatherServer();
        System.setProperty("weather.url", "http://127.0.0.1:" + weatherServer.server.getAddress().getPort() + "/v3/weather/now.json");
        return weatherServer;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("weather.url");
    }

    private void answer(HttpExchange exchange) throws IOException {
        String location = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("location=")) {
                location = URLDecoder.decode(pair.substring("location=".length()), "UTF-8");
            }
        }
        String[] entry = location == null ? null : TABLE.get(location);
        int status = entry == null ? 404 : 200;
        String body = entry == null
                ? "{\"status\":\"The location can not be found.\",\"status_code\":\"AP010010\"}"
                : "{\"results\":[{\"location\":{\"name\":\"" + entry[0] + "\"},\"now\":{\"text\":\"" + entry[1]
                + "\",\"code\":\"" + entry[2] + "\",\"temperature\":\"" + entry[3] + "\"}}]}";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
