/*
 * Replacement for the app maker's app-list server, which can't be had here: it answers the app
 * lists held in stubs/server/applists.json, serves their icons from stubs/server/icons, and
 * records the app tokens posted to it.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppServer {
    private static final File DIR = new File("stubs/server");

    /** The app_id and device_token of each token that was posted, in order. */
    public final List<String[]> tokens = Collections.synchronizedList(new ArrayList<String[]>());
    private final HttpServer server;
    private final JSONObject lists;

    private AppServer(int port) throws IOException, JSONException {
        lists = new JSONObject(new String(Files.readAllBytes(new File(DIR, "applists.json").toPath()), "UTF-8"));
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (JSONException e) {
                    send(exchange, 500, "text/plain", e.toString().getBytes("UTF-8"));
                }
            }
        });
        server.start();
    }

    public static AppServer start(int port) throws IOException, JSONException {
        return new AppServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = readForm(exchange);
            boolean complete = form.containsKey("app_id") && form.containsKey("device_token");
            if (complete) {
                tokens.add(new String[]{form.get("app_id"), form.get("device_token")});
            }
            sendJson(exchange, new JSONObject().put("status", complete));
        } else if (path.startsWith("/icons/")) {
            File icon = new File(DIR, path.substring(1));
            if (icon.isFile()) {
                send(exchange, 200, "image/png", Files.readAllBytes(icon.toPath()));
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes("UTF-8"));
            }
        } else {
            JSONObject list = lists.optJSONObject(path);
            if (list == null) {
                sendJson(exchange, new JSONObject().put("status", false));
                return;
            }
            // The list names its icons by path; the reply gives each one's full address here.
            JSONObject reply = new JSONObject(list.toString()).put("status", true);
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            for (int i = 0; i < reply.getJSONArray("data").length(); i++) {
                JSONObject app = reply.getJSONArray("data").getJSONObject(i);
                app.put("app_icon", base + app.getString("app_icon"));
            }
            sendJson(exchange, reply);
        }
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange), "UTF-8");
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, JSONObject json) throws IOException {
        send(exchange, 200, "application/json", json.toString().getBytes("UTF-8"));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
