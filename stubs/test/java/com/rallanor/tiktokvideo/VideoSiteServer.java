package com.rallanor.tiktokvideo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the video site, for the tests only: an HTTP server on loopback that serves what it
 * is given. Each added video gets a page at /@author/video/id whose __NEXT_DATA__ script holds the
 * video data the app reads, with cover and video URLs pointing back at this server; anything not
 * added answers 404. It listens on HTTP's own port, 80, because the app takes only links that
 * contain ".tiktok.com/"; the test JVM's hosts file points the site's names at loopback.
 */
public class VideoSiteServer {
    private final HttpServer server;
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();

    public VideoSiteServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Serves body at path, as the given content type. */
    public void put(String path, String type, byte[] body) {
        bodies.put(path, body);
        types.put(path, type);
    }

    /** Adds a video and returns the link of its page, on the given host name. */
    public String addVideo(String host, String author, String text, byte[] cover, byte[] video)
            throws JSONException {
        String id = String.valueOf(bodies.size() + 1);
        String base = "http://" + host;
        put("/covers/" + id + ".png", "image/png", cover);
        put("/videos/" + id + ".mp4", "video/mp4", video);
        JSONObject itemInfos = new JSONObject()
                .put("text", text)
                .put("covers", new JSONArray().put(base + "/covers/" + id + ".png"))
                .put("video", new JSONObject().put("urls", new JSONArray().put(base + "/videos/" + id + ".mp4")));
        JSONObject videoData = new JSONObject()
                .put("authorInfos", new JSONObject().put("uniqueId", author))
                .put("itemInfos", itemInfos);
        JSONObject data = new JSONObject().put("props", new JSONObject().put("pageProps",
                new JSONObject().put("videoData", videoData)));
        String page = "/@" + author + "/video/" + id;
        put(page, "text/html; charset=utf-8", ("<html><head><script id=\"__NEXT_DATA__\" type=\"application/json\">"
                + data + "</script></head><body></body></html>").getBytes(StandardCharsets.UTF_8));
        return base + page;
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] body = bodies.get(exchange.getRequestURI().getPath());
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", types.get(exchange.getRequestURI().getPath()));
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
