package com.zenvivex.tubophone;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.zenvivex.tubophone.api.ApiManager;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;

/**
 * Sits between the app and the YouTube stand-in: each answer passes through the test's rewrite,
 * given the request's query and the answer; a null rewrite answers 500.
 */
class RewritingApi implements AutoCloseable {

    final AtomicInteger requests = new AtomicInteger();
    private final HttpServer server;
    private final String target;

    RewritingApi(BiFunction<String, JsonObject, JsonObject> rewrite) throws Exception {
        target = System.getProperty(ApiManager.ENDPOINT_PROPERTY);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            String query = exchange.getRequestURI().getRawQuery();
            String path = exchange.getRequestURI().getPath().substring("/youtube/v3/".length());
            HttpURLConnection connection = (HttpURLConnection) new URL(target + path + "?" + query).openConnection();
            JsonObject answer = rewrite.apply(query, new JsonParser().parse(
                    new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject());
            byte[] body = (answer == null ? "{}" : answer.toString()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(answer == null ? 500 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        useEndpoint("http://127.0.0.1:" + server.getAddress().getPort() + "/youtube/v3/");
    }

    /** Points a new ApiManager at the endpoint, as a new start of the app would. */
    private static void useEndpoint(String endpoint) throws Exception {
        System.setProperty(ApiManager.ENDPOINT_PROPERTY, endpoint);
        Field instance = ApiManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Override
    public void close() throws Exception {
        server.stop(0);
        useEndpoint(target);
    }

    /** Raises the reported total above what the pages reach, as the real API may. */
    static JsonObject inflatedTotal(String query, JsonObject answer) {
        JsonObject info = answer.getAsJsonObject("pageInfo");
        info.addProperty("totalResults", info.get("totalResults").getAsInt() + 100);
        return answer;
    }
}
