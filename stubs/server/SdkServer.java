/*
 * Answers every path with HTTP status 200 and a JSON body of the form {"code": ..., "data": ...},
 * so the status a handler picks, such as 404 for a package with no registered channel, travels
 * only in the code field; /report sends null as its data.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Stand-in for the SDK's server, on a free loopback port. It answers the config request with the
 * entries in configs and the channel check from the channels registered per package, and records
 * the requests it gets, the reported events among them.
 */
public class SdkServer {
    public final Map<String, String> configs = new HashMap<>();
    public final Map<String, String> channels = new HashMap<>();
    public final List<Map<String, String>> configRequests = new Vector<>();
    public final List<Map<String, String>> channelChecks = new Vector<>();
    public final List<Map<String, String>> events = new Vector<>();
    public HttpServer httpServer;

    public SdkServer start() throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        httpServer.createContext("/config", exchange -> {
            configRequests.add(readForm(exchange));
            answer(exchange, 200, configs);
        });
        httpServer.createContext("/channel/check", exchange -> {
            Map<String, String> form = readForm(exchange);
            channelChecks.add(form);
            String registered = channels.get(form.get("packageName"));
            Map<String, String> data = new HashMap<>();
            if (registered == null) {
                data.put("message", "unknown package " + form.get("packageName"));
                answer(exchange, 404, data);
                return;
            }
            boolean success = registered.equals(form.get("channelInfo"));
            data.put("success", String.valueOf(success));
            data.put("message", success ? "registered" : "channel " + form.get("channelInfo") + " is not registered");
            answer(exchange, 200, data);
        });
        httpServer.createContext("/report", exchange -> {
            events.add(readForm(exchange));
            answer(exchange, 200, null);
        });
        httpServer.start();
        return this;
    }

    public String url(String path) {
        InetSocketAddress address = httpServer.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + path;
    }

    public void stop() {
        httpServer.stop(0);
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] keyValue = pair.split("=", 2);
            form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8), URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void answer(HttpExchange exchange, int code, Map<String, String> data) throws IOException {
        byte[] body = ("{\"code\":" + code + ",\"data\":" + (data == null ? null : new JSONObject(data)) + "}").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
