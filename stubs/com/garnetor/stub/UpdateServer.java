/*
 * Stand-in for the firmware update server that com.garnetor.vdp.net.TestApi asks
 * (http://update.vendor.example:8080/api/checkVersion): that server is not reachable. This one
 * listens on 127.0.0.1:8080 (the name is mapped there by the hosts file stubs/hosts, given to the
 * JVM with -Djdk.net.hosts.file) and answers each request from a catalogue file
 * (stubs/update-catalogue.properties, or the file named by -Dvdp.update.catalogue=<path>):
 * model, odm and language of the request select the newest firmware version and its url.
 * Run it alone with: java ... com.garnetor.stub.UpdateServer [port]
 */
package com.garnetor.stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class UpdateServer {

    public static final int DEFAULT_PORT = 8080;
    private static final String DEFAULT_CATALOGUE = "stubs/update-catalogue.properties";

    private final HttpServer server;

    private UpdateServer(HttpServer server) {
        this.server = server;
    }

    /**
     * Starts the server on 127.0.0.1:port; answers until stop().
     */
    public static UpdateServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/checkVersion", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
        return new UpdateServer(server);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = (args.length > 0) ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("update server on 127.0.0.1:" + port + ", catalogue " + cataloguePath());
    }

    private static String cataloguePath() {
        return System.getProperty("vdp.update.catalogue", DEFAULT_CATALOGUE);
    }

    /**
     * GET checkVersion?uid=&did=&ver=&model=&odm=&lang= -> {"ver":newest,"url":where}; both
     * empty when the catalogue has nothing for that model, odm and language.
     */
    private static void answer(HttpExchange exchange) throws IOException {
        int code;
        JsonObject body = new JsonObject();
        if (!"GET".equals(exchange.getRequestMethod())) {
            code = 405;
            body.addProperty("error", "GET only");
        } else {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String key = query.get("model") + "." + query.get("odm") + "." + query.get("lang");
            String entry = loadCatalogue().getProperty(key, "");
            int comma = entry.indexOf(',');
            code = 200;
            body.addProperty("ver", comma < 0 ? "" : entry.substring(0, comma).trim());
            body.addProperty("url", comma < 0 ? "" : entry.substring(comma + 1).trim());
        }
        byte[] out = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * Read on every request, so a changed catalogue is answered at once.
     */
    private static Properties loadCatalogue() {
        Properties props = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(new File(cataloguePath())), StandardCharsets.UTF_8)) {
            props.load(in);
        } catch (IOException e) {
            System.err.println("UpdateServer: no catalogue " + cataloguePath() + ": " + e);
        }
        return props;
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (raw == null) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
