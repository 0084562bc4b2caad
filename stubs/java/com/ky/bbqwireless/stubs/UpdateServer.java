package com.ky.bbqwireless.stubs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's update server, which cannot be had here. It listens on 127.0.0.1 and is
 * reached through the JVM's http.proxyHost / http.proxyPort, so the app keeps its own address.
 * A POST with the form fields appid and app_type is answered with the releases of the data file
 * for them ({"error_code":0,"data":[{"version":..,"update_log":..,"is_update":..,"upurl":..}]}),
 * or a non-zero error_code when none match; a GET serves the release file that a upurl names.
 */
public class UpdateServer {

    /** One release of the data file; the file named by upurl lies beside it. */
    public static class Release {
        public String appid;
        public String app_type;
        public int version;
        public String update_log;
        public int is_update;
        public String upurl;
    }

    public final List<Release> releases;
    private final HttpServer server;

    public UpdateServer(String dataFile) throws IOException {
        releases = new Gson().fromJson(new InputStreamReader(resource(dataFile), StandardCharsets.UTF_8),
                new TypeToken<List<Release>>() {}.getType());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Sends the JVM's plain HTTP traffic here. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        int status = 200;
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = form(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8));
            List<Release> data = new ArrayList<>();
            for (Release release : releases)
                if (release.appid.equals(form.get("appid")) && release.app_type.equals(form.get("app_type")))
                    data.add(release);
            Map<String, Object> answer = new HashMap<>();
            answer.put("error_code", data.isEmpty() ? 1 : 0);
            answer.put("data", data);
            body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        } else {
            String path = URI.create(exchange.getRequestURI().toString()).getPath();
            InputStream file = resource(path.substring(path.lastIndexOf('/') + 1));
            body = file == null ? new byte[0] : read(file);
            if (file == null) status = 404;
        }
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static InputStream resource(String name) {
        return UpdateServer.class.getClassLoader().getResourceAsStream("update-server/" + name);
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }
}
