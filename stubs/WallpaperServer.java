/*
 * STAND-IN for the app's wallpaper server, which cannot be had here. A small HTTP server on
 * 127.0.0.1 that builds its answers from a folder of image files:
 *   POST /wallpapers/all_images   form field last_image_index (-2 = first page, otherwise the
 *                                 highest wall_id wanted) -> one page of names as JSON
 *   GET  /images/thumbnails/NAME  and  GET /images/full/NAME  -> the image file NAME
 * Each file's wall_id is its place in the folder sorted by name, from 1. Pages hold the highest ids
 * first; newLastIndex is the lowest id of the page, or 0 when no lower id is left.
 *
 * Start: java stubs/WallpaperServer.java [port] [folder]   (defaults 8089 and stubs/images, the
 * values in src/main/res/values/strings.xml). The tests start it in-process.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class WallpaperServer {
    public static final int DEFAULT_PORT = 8089;
    public static final int PAGE_SIZE = 12;

    /** What was asked, one line a request ("POST /path body" or "GET /path"), oldest first. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;
    private final File folder;
    private final String[] names;

    public WallpaperServer(int port, File folder) throws IOException {
        this.folder = folder;
        names = folder.list((dir, name) -> new File(dir, name).isFile());
        Arrays.sort(names);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/wallpapers/all_images", this::page);
        server.createContext("/images/thumbnails/", this::image);
        server.createContext("/images/full/", this::image);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void page(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + body);
        int lastImageIndex;
        try {
            lastImageIndex = Integer.parseInt(formField(body, "last_image_index"));
        } catch (NumberFormatException e) {
            send(exchange, 200, "application/json",
                    "{\"status\":{\"status\":\"0\",\"message\":\"last_image_index is not a number\"}}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int highest = lastImageIndex == -2 ? names.length : Math.min(lastImageIndex, names.length);
        int lowest = Math.max(1, highest - PAGE_SIZE + 1);
        StringBuilder images = new StringBuilder();
        for (int id = highest; id >= lowest; id--) {
            images.append(images.length() == 0 ? "" : ",")
                    .append("{\"wall_id\":\"").append(id).append("\",\"wallpaper_name\":\"").append(names[id - 1]).append("\"}");
        }
        int newLastIndex = highest >= 1 && lowest > 1 ? lowest : 0;
        String json = "{\"status\":{\"status\":\"1\",\"message\":\"ok\"},\"images\":{\"newLastIndex\":" + newLastIndex
                + ",\"totalRecords\":" + names.length + ",\"imageArray\":[" + images + "]}}";
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private void image(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + path);
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (!Arrays.asList(names).contains(name)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "image/png", Files.readAllBytes(new File(folder, name).toPath()));
    }

    /** The decoded value of the field in an application/x-www-form-urlencoded body, or null. */
    private static String formField(String body, String field) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(field)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File folder = new File(args.length > 1 ? args[1] : "stubs/images");
        new WallpaperServer(port, folder);
        System.out.println("Wallpaper server on http://127.0.0.1:" + port + "/ with " + folder);
    }
}
