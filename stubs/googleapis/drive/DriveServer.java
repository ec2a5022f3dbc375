/*
 * Stand-in for the Google Drive v3 REST API (www.googleapis.com), which cannot be reached here: a
 * small working server on 127.0.0.1 (the JDK's com.sun.net.httpserver) that keeps files and
 * folders in memory and answers only the calls DriveStorage makes: files.list (the q strings it
 * builds), files.create (metadata only, or with media as a resumable upload from
 * MediaHttpUploader), files.get with alt=media, files.update, files.copy, files.delete and
 * about.get. Every answer is computed from what it holds; each request must carry the bearer
 * token it was given. The app reaches it through the DRIVE_ROOT_URL setting.
 */
package googleapis.drive;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Every request goes through handle, which holds the server's lock while it checks the bearer
 * token, takes the method from X-HTTP-Method-Override when that header is present, and routes by
 * path. A resumable upload keeps its metadata in uploads and its bytes in received until its last
 * chunk adds the file to items.
 */
public class DriveServer {
    public static final String FOLDER = "application/vnd.google-apps.folder";
    private static final Pattern CLAUSE = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)' in parents"
            + "|trashed\\s*=\\s*(true|false)|name contains '((?:[^'\\\\]|\\\\.)*)'");

    /** A file or folder as Drive keeps it. */
    public static class Item {
        public String id, name, mimeType;
        public List<String> parents = new ArrayList<>();
        public byte[] content;
        public long modifiedTime = System.currentTimeMillis();
        public boolean trashed;
    }

    private final String token;
    private final long limit;
    private final Map<String, Item> items = new LinkedHashMap<>();
    private final Map<String, Item> uploads = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> received = new HashMap<>();
    private int nextId = 1;
    private HttpServer server;

    /** A Drive of the given capacity whose requests must carry this access token. */
    public DriveServer(String token, long limit) {
        this.token = token;
        this.limit = limit;
    }

    /** Starts listening on a free port of 127.0.0.1; returns the root URL to give the client. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** What the Drive holds now. */
    public synchronized List<Item> items() {
        return new ArrayList<>(items.values());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            if (!("Bearer " + token).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                error(ex, 401, "Request had invalid authentication credentials.");
                return;
            }
            String method = ex.getRequestHeaders().containsKey("X-HTTP-Method-Override")
                    ? ex.getRequestHeaders().getFirst("X-HTTP-Method-Override") : ex.getRequestMethod();
            // files.get with alt=media comes under /download/ (the client's media download path)
            String path = ex.getRequestURI().getPath().replaceFirst("^/download/", "/");
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            byte[] body = body(ex);
            if (path.equals("/drive/v3/about") && method.equals("GET")) {
                long usage = 0;
                for (Item item : items.values()) usage += item.content == null ? 0 : item.content.length;
                JsonObject quota = new JsonObject();
                quota.addProperty("limit", String.valueOf(limit));
                quota.addProperty("usage", String.valueOf(usage));
                JsonObject about = new JsonObject();
                about.add("storageQuota", quota);
                json(ex, 200, about);
            } else if (path.equals("/drive/v3/files") && method.equals("GET")) {
                // Unlike Drive, there is no paging: every match comes back in one answer, with no
                // nextPageToken.
                list(ex, query.get("q"));
            } else if (path.equals("/drive/v3/files") && method.equals("POST")) {
                json(ex, 200, describe(add(meta(body), new Item(), null)));
            } else if (path.equals("/upload/drive/v3/files") && query.containsKey("upload_id")) {
                upload(ex, query.get("upload_id"), body);
            } else if (path.equals("/upload/drive/v3/files") && "resumable".equals(query.get("uploadType"))) {
                String uploadId = String.valueOf(nextId++);
                Item item = new Item();
                apply(item, meta(body));
                uploads.put(uploadId, item);
                received.put(uploadId, new ByteArrayOutputStream());
                ex.getResponseHeaders().set("Location", "http://127.0.0.1:" + server.getAddress().getPort()
                        + "/upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
                ex.sendResponseHeaders(200, -1);
            } else if (path.startsWith("/drive/v3/files/")) {
                String[] parts = path.substring("/drive/v3/files/".length()).split("/");
                Item item = items.get(parts[0]);
                if (item == null) {
                    error(ex, 404, "File not found: " + parts[0] + ".");
                } else if (parts.length == 2 && parts[1].equals("copy") && method.equals("POST")) {
                    // A folder is copied here as a new empty folder, while Drive refuses to copy
                    // folders.
                    Item copy = new Item();
                    copy.name = item.name;
                    copy.mimeType = item.mimeType;
                    copy.parents.addAll(item.parents);
                    json(ex, 200, describe(add(meta(body), copy, item.content)));
                } else if (method.equals("GET") && "media".equals(query.get("alt")) && item.content == null) {
                    error(ex, 403, "Only files with binary content can be downloaded.");
                } else if (method.equals("GET") && "media".equals(query.get("alt"))) {
                    ex.sendResponseHeaders(200, item.content.length == 0 ? -1 : item.content.length);
                    ex.getResponseBody().write(item.content);
                } else if (method.equals("GET")) {
                    json(ex, 200, describe(item));
                } else if (method.equals("PATCH")) {
                    // Parents sent in the body replace the item's parents here. Drive v3
                    // files.update does not take parents in the body: it moves a file only through
                    // the addParents and removeParents query parameters, which this stub ignores.
                    apply(item, meta(body));
                    json(ex, 200, describe(item));
                } else if (method.equals("DELETE")) {
                    delete(item);
                    ex.sendResponseHeaders(204, -1);
                } else {
                    error(ex, 405, "Method not allowed");
                }
            } else {
                error(ex, 404, "Not found: " + method + " " + path);
            }
        } catch (NoSuchElementException e) {
            error(ex, 404, e.getMessage());
        } catch (RuntimeException e) {
            error(ex, 400, "Bad request: " + e.getMessage());
        } finally {
            ex.close();
        }
    }

    /** One chunk of a resumable upload; the last one creates the file. */
    private void upload(HttpExchange ex, String uploadId, byte[] chunk) throws IOException {
        ByteArrayOutputStream bytes = received.get(uploadId);
        if (bytes == null) {
            error(ex, 404, "No such upload");
            return;
        }
        bytes.write(chunk);
        // "bytes 0-99/250", "bytes 0-99/*" or, for an empty file, "bytes */0"
        String range = ex.getRequestHeaders().getFirst("Content-Range");
        String total = range.substring(range.indexOf('/') + 1);
        if (total.equals("*") || Long.parseLong(total) > bytes.size()) {
            ex.getResponseHeaders().set("Range", "bytes=0-" + (bytes.size() - 1));
            ex.sendResponseHeaders(308, -1);
            return;
        }
        received.remove(uploadId);
        json(ex, 200, describe(add(new JsonObject(), uploads.remove(uploadId), bytes.toByteArray())));
    }

    private void list(HttpExchange ex, String q) throws IOException {
        Matcher m = CLAUSE.matcher(q == null ? "" : q);
        List<String[]> clauses = new ArrayList<>();
        StringBuilder rest = new StringBuilder();
        int end = 0;
        while (m.find()) {
            rest.append(q, end, m.start());
            end = m.end();
            clauses.add(new String[]{unescape(m.group(1)), m.group(2), unescape(m.group(3))});
        }
        rest.append(q == null ? "" : q.substring(end));
        // Only the three clause forms in CLAUSE, joined by "and" and parentheses, are understood.
        // Any other q text, such as "or", "not" or a mimeType test, gets 400 here, though Drive
        // accepts it.
        if (!rest.toString().replaceAll("and|[()\\s]", "").isEmpty()) {
            error(ex, 400, "Invalid Value: q");
            return;
        }
        JsonArray files = new JsonArray();
        for (Item item : items.values()) {
            boolean match = true;
            for (String[] c : clauses) {
                if (c[0] != null) match &= item.parents.contains(c[0]);
                if (c[1] != null) match &= item.trashed == Boolean.parseBoolean(c[1]);
                if (c[2] != null) match &= item.name.toLowerCase().contains(c[2].toLowerCase());
            }
            if (match) files.add(describe(item));
        }
        JsonObject list = new JsonObject();
        list.add("files", files);
        json(ex, 200, list);
    }

    private static String unescape(String s) {
        return s == null ? null : s.replaceAll("\\\\(.)", "$1");
    }

    /** Stores a new item with the given metadata (parents: the root, or folders it holds) and content. */
    private Item add(JsonObject meta, Item item, byte[] content) {
        // The capacity given to the constructor is only reported by about.get. Nothing here
        // refuses content past it, unlike Drive, which refuses uploads once the storage quota is
        // used up.
        apply(item, meta);
        item.id = "f" + nextId++;
        if (item.parents.isEmpty()) item.parents.add("root");
        for (String parent : item.parents) {
            Item folder = items.get(parent);
            if (!parent.equals("root") && (folder == null || !FOLDER.equals(folder.mimeType))) {
                throw new NoSuchElementException("File not found: " + parent + ".");
            }
        }
        if (item.mimeType == null) item.mimeType = "application/octet-stream";
        item.content = FOLDER.equals(item.mimeType) ? null : content == null ? new byte[0] : content.clone();
        items.put(item.id, item);
        return item;
    }

    private static void apply(Item item, JsonObject meta) {
        if (meta.has("name")) item.name = meta.get("name").getAsString();
        if (meta.has("mimeType")) item.mimeType = meta.get("mimeType").getAsString();
        if (meta.has("trashed")) item.trashed = meta.get("trashed").getAsBoolean();
        if (meta.has("modifiedTime")) item.modifiedTime = OffsetDateTime.parse(meta.get("modifiedTime").getAsString()).toInstant().toEpochMilli();
        if (meta.has("parents")) {
            item.parents.clear();
            for (JsonElement parent : meta.getAsJsonArray("parents")) item.parents.add(parent.getAsString());
        }
    }

    /** Deletes the item and, for a folder, everything below it. */
    private void delete(Item item) {
        items.remove(item.id);
        for (Item child : new ArrayList<>(items.values())) {
            if (child.parents.contains(item.id)) delete(child);
        }
    }

    /**
     * Every field is sent whatever the request's fields parameter asks. Drive v3 sends only the
     * fields asked for, or a short default set.
     */
    private JsonObject describe(Item item) {
        JsonObject file = new JsonObject();
        file.addProperty("kind", "drive#file");
        file.addProperty("id", item.id);
        file.addProperty("name", item.name);
        file.addProperty("mimeType", item.mimeType);
        JsonArray parents = new JsonArray();
        item.parents.forEach(parents::add);
        file.add("parents", parents);
        file.addProperty("trashed", item.trashed);
        file.addProperty("modifiedTime", Instant.ofEpochMilli(item.modifiedTime).toString());
        if (item.content != null) {
            file.addProperty("size", String.valueOf(item.content.length));
            try {
                byte[] md5 = MessageDigest.getInstance("MD5").digest(item.content);
                file.addProperty("md5Checksum", String.format("%032x", new BigInteger(1, md5)));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return file;
    }

    private static JsonObject meta(byte[] body) {
        return body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
        return in.readAllBytes();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void error(HttpExchange ex, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        json(ex, code, body);
    }

    private static void json(HttpExchange ex, int code, JsonObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
