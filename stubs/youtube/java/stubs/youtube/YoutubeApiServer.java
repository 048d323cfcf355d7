// Stand-in for the YouTube Data API v3, used by the tests and the launcher so that no
// request leaves the machine. It serves /youtube/v3/videos, /youtube/v3/search and
// placeholder thumbnails from 127.0.0.1, and does the real filtering (q, topicId,
// relatedToVideoId, id), ordering and paging (maxResults/pageToken) on its shipped
// data file /stubs/youtube/videos.json.
package stubs.youtube;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.*;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class YoutubeApiServer {
    private static final String PREFIX = "/youtube/v3/";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Comparator<JsonObject> MOST_VIEWED = (a, b) ->
            Long.compare(b.get("viewCount").getAsLong(), a.get("viewCount").getAsLong());
    private static final Comparator<JsonObject> NEWEST = (a, b) ->
            str(b, "publishedAt").compareTo(str(a, "publishedAt"));

    private final HttpServer server;
    private final ExecutorService executor;
    private final List<JsonObject> videos;
    private final byte[] thumb;

    private YoutubeApiServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
        this.videos = loadVideos();
        this.thumb = readResource("/stubs/youtube/thumb.png");
    }

    /** Binds 127.0.0.1 on a free port and starts serving. */
    public static YoutubeApiServer start() {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            ExecutorService ex = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "youtube-stub");
                t.setDaemon(true);
                return t;
            });
            final YoutubeApiServer s = new YoutubeApiServer(http, ex);
            http.setExecutor(ex);
            http.createContext("/", s::handle);
            // HttpServer's dispatcher thread inherits daemon status from the thread calling
            // start(), so start it on a daemon pool thread: it must never keep the JVM alive.
            ex.submit(http::start).get();
            return s;
        } catch (IOException | InterruptedException | ExecutionException e) {
            throw new IllegalStateException("cannot start YouTube stub server", e);
        }
    }

    /** E.g. "http://127.0.0.1:54321/youtube/v3/" (with trailing slash). */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * The key and part parameters are never read here, so no request is refused for a missing key
     * and every video item carries snippet, statistics and contentDetails, whereas the real API
     * requires part and returns only the parts it names.
     */
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            if (path.startsWith(PREFIX + "thumb/") && thumb != null) {
                send(ex, 200, "image/png", thumb);
            } else if (path.equals(PREFIX + "videos")) {
                sendJson(ex, 200, page(videosMatching(q), q, true));
            } else if (path.equals(PREFIX + "search")) {
                sendJson(ex, 200, page(searchMatching(q), q, false));
            } else {
                sendJson(ex, 404, error(404, "Not found: " + path));
            }
        } catch (RuntimeException e) {
            sendJson(ex, 400, error(400, String.valueOf(e.getMessage())));
        }
    }

    private List<JsonObject> videosMatching(Map<String, String> q) {
        List<JsonObject> out = new ArrayList<>();
        if (q.containsKey("id")) {
            for (String id : q.get("id").split(",")) {
                JsonObject v = byId(id.trim());
                if (v != null) out.add(v);
            }
        } else if ("mostPopular".equals(q.get("chart"))) {
            out.addAll(videos);
            Collections.sort(out, MOST_VIEWED);
        } else {
            throw new IllegalArgumentException("No filter selected");
        }
        return out;
    }

    private List<JsonObject> searchMatching(Map<String, String> q) {
        String text = q.containsKey("q") ? q.get("q").toLowerCase(Locale.ROOT) : null;
        String topic = q.get("topicId");
        JsonObject related = q.containsKey("relatedToVideoId") ? byId(q.get("relatedToVideoId")) : null;
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : videos) {
            // This is a plain case-insensitive substring test on title and description; the real q
            // parameter also treats | and - as operators, which are matched literally here.
            if (text != null && !(str(v, "title").toLowerCase(Locale.ROOT).contains(text)
                    || str(v, "description").toLowerCase(Locale.ROOT).contains(text))) continue;
            if (topic != null && !v.getAsJsonArray("topicIds").contains(new JsonPrimitive(topic))) continue;
            if (q.containsKey("relatedToVideoId")) {
                // Related videos here are those sharing at least one topic id with the given
                // video, in file order, rather than YouTube's own relatedness ranking.
                if (related == null || related == v || !sharesTopic(related, v)) continue;
            }
            out.add(v);
        }
        // Any other order value, including the default relevance, leaves the data file order
        // unchanged.
        if ("date".equals(q.get("order"))) Collections.sort(out, NEWEST);
        if ("viewCount".equals(q.get("order"))) Collections.sort(out, MOST_VIEWED);
        return out;
    }

    private JsonObject page(List<JsonObject> all, Map<String, String> q, boolean videoList) {
        int max = q.containsKey("maxResults") ? Integer.parseInt(q.get("maxResults")) : 5;
        max = Math.max(0, Math.min(50, max));
        String token = q.get("pageToken");
        // Page tokens here are p plus a result offset, for example p5, while the real API's tokens
        // are opaque; a token not starting with p restarts at offset 0.
        int start = token != null && token.startsWith("p") ? Integer.parseInt(token.substring(1)) : 0;
        start = Math.max(0, Math.min(all.size(), start));
        int end = Math.min(all.size(), start + max);
        JsonObject r = new JsonObject();
        r.addProperty("kind", videoList ? "youtube#videoListResponse" : "youtube#searchListResponse");
        if (end < all.size()) r.addProperty("nextPageToken", "p" + end);
        if (start > 0) r.addProperty("prevPageToken", "p" + Math.max(0, start - max));
        JsonObject info = new JsonObject();
        info.addProperty("totalResults", all.size());
        info.addProperty("resultsPerPage", max);
        r.add("pageInfo", info);
        JsonArray items = new JsonArray();
        for (JsonObject v : all.subList(start, end)) items.add(videoList ? videoItem(v) : searchItem(v));
        r.add("items", items);
        return r;
    }

    private JsonObject videoItem(JsonObject v) {
        JsonObject item = new JsonObject();
        item.addProperty("kind", "youtube#video");
        item.addProperty("id", str(v, "id"));
        item.add("snippet", snippet(v));
        JsonObject stats = new JsonObject();
        stats.addProperty("viewCount", str(v, "viewCount"));
        stats.addProperty("likeCount", str(v, "likeCount"));
        stats.addProperty("dislikeCount", "0");
        item.add("statistics", stats);
        JsonObject details = new JsonObject();
        details.addProperty("duration", str(v, "duration"));
        item.add("contentDetails", details);
        return item;
    }

    private JsonObject searchItem(JsonObject v) {
        JsonObject item = new JsonObject();
        item.addProperty("kind", "youtube#searchResult");
        JsonObject id = new JsonObject();
        id.addProperty("kind", "youtube#video");
        id.addProperty("videoId", str(v, "id"));
        item.add("id", id);
        item.add("snippet", snippet(v));
        return item;
    }

    private JsonObject snippet(JsonObject v) {
        JsonObject s = new JsonObject();
        for (String k : new String[] {"publishedAt", "channelId", "channelTitle", "title", "description"}) {
            s.addProperty(k, str(v, k));
        }
        JsonObject thumbs = new JsonObject();
        // All five thumbnail sizes share one URL, and handle serves the same PNG for every thumb
        // path, unlike YouTube, whose thumbnail URLs point to a separate image for each video and
        // size.
        String url = baseUrl() + "thumb/" + str(v, "id") + ".png";
        thumbs.add("default", thumbnail(url, 120, 90));
        thumbs.add("medium", thumbnail(url, 320, 180));
        thumbs.add("high", thumbnail(url, 480, 360));
        thumbs.add("standard", thumbnail(url, 640, 480));
        thumbs.add("maxres", thumbnail(url, 1280, 720));
        s.add("thumbnails", thumbs);
        return s;
    }

    private static JsonObject thumbnail(String url, int w, int h) {
        JsonObject t = new JsonObject();
        t.addProperty("url", url);
        t.addProperty("width", w);
        t.addProperty("height", h);
        return t;
    }

    private JsonObject byId(String id) {
        for (JsonObject v : videos) if (str(v, "id").equals(id)) return v;
        return null;
    }

    private static boolean sharesTopic(JsonObject a, JsonObject b) {
        for (JsonElement t : a.getAsJsonArray("topicIds")) if (b.getAsJsonArray("topicIds").contains(t)) return true;
        return false;
    }

    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    private static JsonObject error(int code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        JsonObject r = new JsonObject();
        r.add("error", e);
        return r;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return q;
    }

    private static void sendJson(HttpExchange ex, int status, JsonObject body) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", new Gson().toJson(body).getBytes(UTF8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static List<JsonObject> loadVideos() {
        byte[] data = readResource("/stubs/youtube/videos.json");
        if (data == null) throw new IllegalStateException("missing resource /stubs/youtube/videos.json");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : new JsonParser().parse(new String(data, UTF8)).getAsJsonArray()) out.add(e.getAsJsonObject());
        return out;
    }

    private static byte[] readResource(String name) {
        InputStream in = YoutubeApiServer.class.getResourceAsStream(name);
        ClassLoader ctx = Thread.currentThread().getContextClassLoader();
        if (in == null && ctx != null) in = ctx.getResourceAsStream(name.substring(1));
        if (in == null) return null;
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
            in.close();
            return buf.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
