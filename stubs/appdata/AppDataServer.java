/*
 * Stand-in for the app-data (admin settings) server, on 127.0.0.1 port 80 (stubs/hosts points
 * app.vendor.example here). GET /v2/?Package=NAME answers the settings saved for NAME in
 * stubs/appdata/www/apps.json (404 when there are none); any other path is a file of that folder.
 */
package appdata;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class AppDataServer {
    static final Path WWW = Paths.get("stubs/appdata/www");

    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", AppDataServer::handle);
        server.start();
        return server;
    }

    static void handle(HttpExchange exchange) throws IOException {
        byte[] body = null;
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            if (path.equals("/v2/") && query != null && query.startsWith("Package=")) {
                JSONObject apps = new JSONObject(new String(Files.readAllBytes(WWW.resolve("apps.json")), StandardCharsets.UTF_8));
                JSONObject settings = apps.optJSONObject(query.substring("Package=".length()));
                body = settings == null ? null : settings.toString().getBytes(StandardCharsets.UTF_8);
            } else {
                Path file = WWW.resolve(path.substring(1)).normalize();
                body = file.startsWith(WWW) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
