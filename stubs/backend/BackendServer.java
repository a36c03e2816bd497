/*
 * Answers HTTP requests on the loopback address from files in a data folder: per-package config
 * JSON, a playlists file, a song catalogue filtered by text and limit, MP3s by numeric id, and
 * cover images. Each analytics call is appended to actions under a lock. Unknown paths and missing
 * files answer 404, and any exception answers 400.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the app's backend (app-backend.example and music-host.example), which can't be had
 * here. It answers the app's requests from a data folder and listens on the loopback only; the app
 * reaches it through a proxy setting pointed at this machine. Run: BackendServer [port] [data dir].
 */
public class BackendServer {
    final File data;
    HttpServer server;
    /** Each RegisterAction.php call, as "package action". */
    public final List<String> actions = new ArrayList<>();

    public BackendServer(File data) {
        this.data = data;
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        try {
            switch (path) {
                case "/musicApp/musicAppConfigUniv3.php":
                    File config = new File(data, "config/" + q.get("p") + ".json");
                    send(ex, 200, config.isFile() ? Files.readAllBytes(config.toPath()) : "5".getBytes());
                    break;
                case "/UAnalytics/RegisterAction.php":
                    synchronized (actions) {
                        actions.add(q.get("p") + " " + q.get("a"));
                    }
                    send(ex, 200, "1".getBytes());
                    break;
                case "/musicApp/playlists.php":
                    send(ex, 200, Files.readAllBytes(new File(data, "playlists.json").toPath()));
                    break;
                case "/musicApp/songs.php":
                    send(ex, 200, songs(q.getOrDefault("q", ""), Integer.parseInt(q.getOrDefault("limit", "20"))).getBytes(StandardCharsets.UTF_8));
                    break;
                case "/musicApp/song.php":
                    sendFile(ex, new File(data, "audio/" + Integer.parseInt(q.get("id")) + ".mp3"));
                    break;
                default:
                    sendFile(ex, path.startsWith("/covers/") ? new File(data, path.substring(1)) : null);
            }
        } catch (Exception e) {
            send(ex, 400, String.valueOf(e).getBytes());
        }
    }

    /** The catalogue songs whose title, artist or genre holds q, at most limit of them. */
    String songs(String q, int limit) throws Exception {
        JSONArray all = new JSONArray(new String(Files.readAllBytes(new File(data, "songs.json").toPath()), StandardCharsets.UTF_8));
        JSONArray found = new JSONArray();
        String key = q.toLowerCase(Locale.ROOT);
        for (int i = 0; i < all.length() && found.length() < limit; i++) {
            JSONObject s = all.getJSONObject(i);
            String text = (s.getString("title") + "\n" + s.getString("artist") + "\n" + s.getString("genre")).toLowerCase(Locale.ROOT);
            if (text.contains(key))
                found.put(s);
        }
        return found.toString();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return q;
    }

    static void sendFile(HttpExchange ex, File f) throws IOException {
        if (f != null && f.isFile())
            send(ex, 200, Files.readAllBytes(f.toPath()));
        else
            send(ex, 404, "not found".getBytes());
    }

    static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = new BackendServer(new File(args.length > 1 ? args[1] : "stubs/backend/data")).start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in on 127.0.0.1:" + port);
    }
}
