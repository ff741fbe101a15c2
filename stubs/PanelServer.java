// Stand-in for the panel server that SplashActivity asks (Utils.server, AngApplication.url2), which can't be had:
// an HTTP server on 127.0.0.1 that answers each POST with its panel settings (stubs/panel.json by default),
// each config link encrypted with the app's own EasyAES.encryptString, and prints each request body it receives.
package com.ralnodor.secure;

import com.ralnodor.secure.Utils.EasyAES;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PanelServer {

    public final List<String> received = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public PanelServer(JSONObject panel) throws Exception {
        byte[] answer = answer(panel).getBytes(StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("panel server received: " + body);
            received.add(body);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    public static JSONObject read(String file) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
    }

    private static String answer(JSONObject panel) {
        try {
            JSONObject json = new JSONObject(panel.toString());
            JSONArray config = json.optJSONArray("config");
            for (int i = 0; config != null && i < config.length(); i++) {
                JSONObject item = config.getJSONObject(i);
                item.put("link", EasyAES.encryptString(item.getString("link")));
            }
            return json.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }
}
