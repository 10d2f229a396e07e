// Stand-in for every server the code names: static JSON files (holidays, app config, ad zones) and the Drive v3 files API.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * HTTPS on 127.0.0.1:443 with the key at -Dstandin.keystore; the JVM's hosts file maps the code's
 * host names here. Files come from -Dstandin.root + "/www/" by request path (host and query
 * ignored). Drive files are kept in memory and need an "Authorization: Bearer ..." header.
 */
public final class StubServer {
    /**
     * System property holding the running server's reset hook. Robolectric loads this class once
     * per sandbox, so the JVM-wide state is kept where every copy of the class sees it.
     */
    private static final String RUNNING = "standin.server.reset";
    private static final char[] PASSWORD = "changeit".toCharArray();

    private static StubServer instance;

    private final Runnable resetHook;

    private StubServer(Runnable resetHook) {
        this.resetHook = resetHook;
    }

    /** Starts the server once per JVM; later calls return the running one. */
    public static StubServer start() {
        synchronized (System.getProperties()) {
            if (instance == null) {
                Runnable hook = (Runnable) System.getProperties().get(RUNNING);
                if (hook == null) {
                    try {
                        hook = listen();
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                    System.getProperties().put(RUNNING, hook);
                }
                instance = new StubServer(hook);
            }
            return instance;
        }
    }

    /** Deletes every Drive file. */
    public void reset() {
        resetHook.run();
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stub server listening on https://127.0.0.1:443/");
        Thread.currentThread().join();
    }

    private static Runnable listen() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("standin.ip", "127.0.0.1")), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        Drive drive = new Drive();
        server.createContext("/drive/v3/files", handler(drive::handle));
        server.createContext("/upload/drive/v3/files", handler(drive::handle));
        server.createContext("/download/drive/v3/files", handler(drive::handle));
        server.createContext("/", handler(StubServer::serveFile));
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "standin-server");
            thread.setDaemon(true);
            return thread;
        }));
        // The dispatcher thread takes its daemon flag from the thread that starts the server.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        return drive::clear;
    }

    private static HttpHandler handler(HttpHandler handler) {
        return exchange -> {
            try {
                handler.handle(exchange);
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        };
    }

    private static void serveFile(HttpExchange exchange) throws IOException {
        Path www = Paths.get(System.getProperty("standin.root"), "www").toAbsolutePath().normalize();
        Path file = www.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(www) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getFileName().toString();
        String type = name.endsWith(".json") ? "application/json" : URLConnection.guessContentTypeFromName(name);
        send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        // One request a connection: the JDK's HTTPS server can stall a kept-alive connection whose
        // next request arrives while it finishes a response without a body.
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
    }

    /** The Drive v3 files API calls the app makes: list, create, update with media, get, delete. */
    private static final class Drive {
        /**
         * Search terms are limited to name or mimeType with = or contains, joined by and. Drive's
         * other fields, such as trashed or parents, and operators such as or and not make list
         * answer 400.
         */
        private static final Pattern TERM = Pattern.compile("(\\w+)\\s*(=|contains)\\s*'((?:[^'\\\\]|\\\\.)*)'");
        private static final Set<String> DEFAULT_FIELDS = new HashSet<>(Arrays.asList("kind", "id", "name", "mimeType"));

        private final Map<String, DriveFile> files = new LinkedHashMap<>();
        /** Pending resumable uploads: upload id to the target file id (null: a new file) and its metadata. */
        private final Map<String, Object[]> uploads = new HashMap<>();
        private long lastModified;

        synchronized void clear() {
            files.clear();
            uploads.clear();
        }

        synchronized void handle(HttpExchange exchange) throws IOException {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            // This only checks that a bearer token is present. Unlike Drive, it accepts any
            // non-empty token and ties no user or scope to it, so every caller sees the same
            // files.
            if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= "Bearer ".length()) {
                error(exchange, 401, "Request is missing required authentication credential.");
                return;
            }
            String method = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (method == null) {
                method = exchange.getRequestMethod();
            }
            String path = exchange.getRequestURI().getPath();
            boolean upload = path.startsWith("/upload/");
            String id = path.replaceFirst("^(/upload|/download)?/drive/v3/files/?", "");
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            byte[] body = body(exchange);

            // A resumable session ends with one PUT that carries the whole body. The Content-Range
            // chunks and 308 resume replies that Drive uses are not handled.
            if (upload && query.containsKey("upload_id")) {
                Object[] pending = uploads.remove(query.get("upload_id"));
                if (!method.equals("PUT") || pending == null) {
                    error(exchange, 404, "Upload session not found.");
                    return;
                }
                finishUpload(exchange, (String) pending[0], (JsonObject) pending[1], body, query);
                return;
            }
            if (!id.isEmpty() && !files.containsKey(id)) {
                error(exchange, 404, "File not found: " + id + ".");
                return;
            }
            if (upload) {
                String uploadType = query.get("uploadType");
                boolean target = id.isEmpty() ? method.equals("POST") : method.equals("PATCH");
                if (!target) {
                    error(exchange, 405, "Method not allowed.");
                } else if ("resumable".equals(uploadType)) {
                    String uploadId = UUID.randomUUID().toString();
                    uploads.put(uploadId, new Object[] {id.isEmpty() ? null : id, metadata(body)});
                    String host = exchange.getRequestHeaders().getFirst("Host");
                    exchange.getResponseHeaders().set("Location", "https://" + host + path
                            + "?uploadType=resumable&upload_id=" + uploadId);
                    send(exchange, 200, null, new byte[0]);
                } else {
                    // Only resumable uploads are taken here. Drive also accepts uploadType media
                    // and multipart, which get this 400.
                    error(exchange, 400, "Unsupported uploadType: " + uploadType);
                }
            } else if (id.isEmpty() && method.equals("GET")) {
                list(exchange, query);
            } else if (id.isEmpty() && method.equals("POST")) {
                DriveFile file = save(null, metadata(body), null);
                json(exchange, 200, file.toJson(fields(query.get("fields"))));
            } else if (method.equals("GET") && "media".equals(query.get("alt"))) {
                DriveFile file = files.get(id);
                send(exchange, 200, file.mimeType, file.content);
            } else if (method.equals("GET")) {
                json(exchange, 200, files.get(id).toJson(fields(query.get("fields"))));
            } else if (method.equals("DELETE")) {
                files.remove(id);
                send(exchange, 204, null, new byte[0]);
            } else {
                // A metadata-only PATCH on a file id ends here with 405, though Drive allows it.
                // Updates go only through the resumable upload path.
                error(exchange, 405, "Method not allowed.");
            }
        }

        private void finishUpload(HttpExchange exchange, String id, JsonObject metadata, byte[] content,
                Map<String, String> query) throws IOException {
            if (id != null && !files.containsKey(id)) {
                error(exchange, 404, "File not found: " + id + ".");
                return;
            }
            DriveFile file = save(id, metadata, content);
            json(exchange, 200, file.toJson(fields(query.get("fields"))));
        }

        /** Creates (id null) or updates a file from request metadata; null content keeps the old. */
        private DriveFile save(String id, JsonObject metadata, byte[] content) {
            DriveFile file = id == null ? new DriveFile() : files.get(id);
            if (id == null) {
                file.id = UUID.randomUUID().toString().replace("-", "");
                file.name = "Untitled";
                file.mimeType = "application/octet-stream";
                file.parents = Collections.singletonList("root");
                files.put(file.id, file);
            }
            if (metadata.has("name")) {
                file.name = metadata.get("name").getAsString();
            }
            if (metadata.has("mimeType")) {
                file.mimeType = metadata.get("mimeType").getAsString();
            }
            if (id == null && metadata.has("parents")) {
                file.parents = new ArrayList<>();
                metadata.getAsJsonArray("parents").forEach(parent -> file.parents.add(parent.getAsString()));
            }
            if (content != null) {
                file.content = content;
            }
            // Strictly increasing, so "modifiedTime desc" orders files written in the same millisecond.
            lastModified = Math.max(System.currentTimeMillis(), lastModified + 1);
            file.modified = lastModified;
            return file;
        }

        private void list(HttpExchange exchange, Map<String, String> query) throws IOException {
            List<String> spaces = Arrays.asList(query.getOrDefault("spaces", "drive").split(","));
            List<DriveFile> result = new ArrayList<>();
            for (DriveFile file : files.values()) {
                boolean appData = file.parents.contains("appDataFolder");
                if (spaces.contains(appData ? "appDataFolder" : "drive")) {
                    result.add(file);
                }
            }
            String q = query.get("q");
            if (q != null && !q.trim().isEmpty()) {
                for (String term : q.trim().split("\\s+(?i:and)\\s+")) {
                    Matcher m = TERM.matcher(term.trim());
                    if (!m.matches() || !(m.group(1).equals("name") || m.group(1).equals("mimeType"))) {
                        error(exchange, 400, "Invalid Value: q");
                        return;
                    }
                    String value = m.group(3).replaceAll("\\\\(.)", "$1");
                    boolean name = m.group(1).equals("name");
                    String op = m.group(2);
                    result.removeIf(file -> {
                        String actual = name ? file.name : file.mimeType;
                        return op.equals("contains") ? !actual.contains(value) : !actual.equals(value);
                    });
                }
            }
            String orderBy = query.get("orderBy");
            if (orderBy != null) {
                Comparator<DriveFile> order = null;
                for (String key : orderBy.split(",")) {
                    String[] parts = key.trim().split("\\s+");
                    // Only modifiedTime and name are accepted as sort keys, while Drive also
                    // allows others such as createdTime or folder.
                    Comparator<DriveFile> next = parts[0].equals("modifiedTime")
                            ? Comparator.comparingLong(file -> file.modified)
                            : parts[0].equals("name") ? Comparator.comparing(file -> file.name) : null;
                    if (next == null) {
                        error(exchange, 400, "Invalid Value: orderBy");
                        return;
                    }
                    if (parts.length > 1 && parts[1].equalsIgnoreCase("desc")) {
                        next = next.reversed();
                    }
                    order = order == null ? next : order.thenComparing(next);
                }
                result.sort(order);
            }
            // "files(id,name)" selects the listed files' fields; without it they get the defaults.
            Matcher selected = Pattern.compile("files\\(([^)]*)\\)").matcher(query.getOrDefault("fields", ""));
            Set<String> fileFields = selected.find() ? fields(selected.group(1)) : DEFAULT_FIELDS;
            // There is no pagination: every match is returned in one response with no
            // nextPageToken, and pageSize is ignored.
            JsonArray array = new JsonArray();
            for (DriveFile file : result) {
                array.add(file.toJson(fileFields));
            }
            JsonObject json = new JsonObject();
            json.add("files", array);
            json(exchange, 200, json);
        }

        /** A fields selector such as "id,name"; null means every field. */
        private static Set<String> fields(String spec) {
            if (spec == null) {
                return DEFAULT_FIELDS;
            }
            Set<String> set = new HashSet<>();
            for (String field : spec.split(",")) {
                if (field.trim().equals("*")) {
                    return null;
                }
                set.add(field.trim());
            }
            return set;
        }

        private static JsonObject metadata(byte[] body) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }

        private static byte[] body(HttpExchange exchange) throws IOException {
            InputStream in = exchange.getRequestBody();
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }

        private static Map<String, String> query(String raw) {
            Map<String, String> query = new HashMap<>();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                    query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            return query;
        }

        private static void json(HttpExchange exchange, int status, JsonObject json) throws IOException {
            send(exchange, status, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        private static void error(HttpExchange exchange, int status, String message) throws IOException {
            JsonObject error = new JsonObject();
            error.addProperty("code", status);
            error.addProperty("message", message);
            JsonObject json = new JsonObject();
            json.add("error", error);
            json(exchange, status, json);
        }
    }

    private static final class DriveFile {
        String id;
        String name;
        String mimeType;
        List<String> parents;
        long modified;
        byte[] content = new byte[0];

        /** The file's JSON with only the given fields (null: all). */
        JsonObject toJson(Set<String> fields) {
            JsonObject json = new JsonObject();
            JsonArray parentArray = new JsonArray();
            parents.forEach(parentArray::add);
            Map<String, Object> all = new LinkedHashMap<>();
            all.put("kind", "drive#file");
            all.put("id", id);
            all.put("name", name);
            all.put("mimeType", mimeType);
            all.put("parents", parentArray);
            all.put("modifiedTime", Instant.ofEpochMilli(modified).toString());
            all.put("size", String.valueOf(content.length));
            all.forEach((key, value) -> {
                if (fields == null || fields.contains(key)) {
                    if (value instanceof JsonArray) {
                        json.add(key, (JsonArray) value);
                    } else {
                        json.addProperty(key, (String) value);
                    }
                }
            });
            return json;
        }
    }
}
