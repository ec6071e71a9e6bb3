// Stand-in for the servers that the app reaches and that can't be had here: Reddit's listing JSON,
// the version file and the images. Listing pages are computed from a posts file; any other path is
// served as a file from a folder. The app reaches it through the JVM's proxy setting.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each start() opens its own server on a free loopback port; port() tells the caller where to
 * point the proxy, and stop() ends it.
 */
public class StandInServer {
    private final HttpServer server;
    /**
     * Maps each listing path to its posts in file order; a post's index in the list is the number
     * in its t3_ name and in the after token.
     */
    private final Map<String, List<String[]>> listings = new HashMap<String, List<String[]>>();
    private final File files;

    /**
     * posts: one post a line, tab-separated: listing path (as /r/name/top), title, url, thumbnail,
     * ups, downs, comment count; lines starting with # are skipped. files: the folder whose files
     * answer every other path.
     */
    private StandInServer(File posts, File files) throws IOException {
        this.files = files;
        // A line needs all seven fields, because page() reads columns 2 to 6 when it serves the
        // post.
        for (String line : Files.readAllLines(posts.toPath(), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // The -1 limit keeps trailing empty fields, so a line that ends in a tab still has its
            // last column, as an empty string.
            String[] post = line.split("\t", -1);
            List<String[]> listing = listings.get(post[0]);
            if (listing == null) {
                listing = new ArrayList<String[]>();
                listings.put(post[0], listing);
            }
            listing.add(post);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        // No executor is set, so requests are handled one at a time on the server's own thread.
        server.start();
    }

    public static StandInServer start(File posts, File files) throws IOException {
        return new StandInServer(posts, files);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        // A delay of 0 closes at once, without waiting for open exchanges.
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        byte[] body = null;
        // Listing requests put /.json after the listing path: /r/x/top/.json looks up /r/x/top,
        // and a path not in the posts file gets 404.
        if (path.endsWith("/.json")) {
            List<String[]> listing = listings.get(path.substring(0, path.length() - "/.json".length()));
            if (listing != null) {
                body = page(listing, query(uri.getRawQuery())).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
        } else {
            // Every other path is read beneath the files folder; a missing file or a directory
            // gets 404, and file answers carry no Content-Type.
            File file = new File(files, path);
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            }
        }
        if (body == null) {
            // Length -1 sends the headers with no body.
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** The `limit` posts after the one that `after` names (t3_<index>); no `after` past the last. */
    private static String page(List<String[]> listing, Map<String, String> query) {
        // Without limit a page holds 25 posts; after=t3_4 starts at index 5.
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 25;
        String after = query.get("after");
        int start = after == null ? 0 : Integer.parseInt(after.substring("t3_".length())) + 1;
        // With 30 posts and no after, the page holds t3_0 to t3_24, end is 25 and after is t3_24;
        // the next page gives t3_25 to t3_29 and no after. A start past the end yields no
        // children.
        int end = Math.min(listing.size(), start + limit);
        List<Object> children = new ArrayList<Object>();
        for (int i = start; i < end; i++) {
            String[] post = listing.get(i);
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            // The host of the post's URL becomes its domain; the ups, downs and comment columns
            // must be integers or parsing throws.
            data.put("domain", URI.create(post[2]).getHost());
            data.put("thumbnail", post[3]);
            data.put("url", post[2]);
            data.put("title", post[1]);
            data.put("ups", Integer.parseInt(post[4]));
            data.put("downs", Integer.parseInt(post[5]));
            data.put("num_comments", Integer.parseInt(post[6]));
            data.put("name", "t3_" + i);
            Map<String, Object> child = new LinkedHashMap<String, Object>();
            child.put("kind", "t3");
            child.put("data", data);
            children.add(child);
        }
        // LinkedHashMaps keep the field order in the JSON that Gson writes.
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("children", children);
        data.put("after", end < listing.size() ? "t3_" + (end - 1) : null);
        Map<String, Object> response = new LinkedHashMap<String, Object>();
        response.put("kind", "Listing");
        response.put("data", data);
        return new Gson().toJson(response);
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                // The raw query is split on & before decoding, so an encoded & inside a value
                // stays in the value; a repeated key keeps its last value.
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }
}
