// Stand-in for the online services the app talks to (photo posting, sign-in graph, reports).
package standin;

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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Small HTTP service on 127.0.0.1 that answers the app's requests and keeps what it receives
 * in a folder (twitter-N, facebook-N, report-N; N counts from 1 per kind).
 */
public final class StandInService {
    /** Body of the answer to a wrong account. */
    static final String WRONG_ACCOUNT = "Could not authenticate you: wrong username or password.";
    private static final String TEXT = "text/plain; charset=UTF-8";

    /** One part of a multipart/form-data body; filename is null for a text part. */
    record Part(String name, String filename, byte[] data) {
        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final File dir;
    private final String twitterUser;
    private final String twitterPassword;
    private final String facebookName;
    private final Map<String, Integer> counters = new HashMap<>();

    private StandInService(int port, File dir, String twitterUser, String twitterPassword, String facebookName)
            throws IOException {
        this.dir = dir;
        this.twitterUser = twitterUser;
        this.twitterPassword = twitterPassword;
        this.facebookName = facebookName;
        Files.createDirectories(dir.toPath());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /**
     * Start the service
     *
     * @param port Port on 127.0.0.1
     * @param dir Folder that receives the uploads (created if missing)
     * @param twitterUser The only account accepted for photo posting
     * @param twitterPassword Its password
     * @param facebookName Name given by /graph/me
     * @return Running service
     * @throws IOException Port in use or folder not writable
     */
    public static StandInService start(int port, File dir, String twitterUser, String twitterPassword,
            String facebookName) throws IOException {
        StandInService service = new StandInService(port, dir, twitterUser, twitterPassword, facebookName);
        service.server.start();
        return service;
    }

    /** Stop the service at once. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Route a request; a malformed body gets 400. */
    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (method.equals("POST") && path.equals("/twitter/upload")) {
                twitterUpload(exchange, multipart(type, body));
            } else if (method.equals("POST") && path.equals("/report")) {
                report(exchange, urlEncoded(new String(body, StandardCharsets.UTF_8)));
            } else if (method.equals("GET") && path.equals("/graph/me")) {
                send(exchange, 200, "application/json", "{\"id\":\"1\",\"name\":\"" + json(facebookName) + "\"}");
            } else if (method.equals("POST") && path.equals("/graph/me/photos")) {
                facebookPhoto(exchange, multipart(type, body));
            } else {
                send(exchange, 404, TEXT, "Not found");
            }
        } catch (IllegalArgumentException bad) {
            send(exchange, 400, TEXT, bad.getMessage());
        } finally {
            exchange.close();
        }
    }

    private void twitterUpload(HttpExchange exchange, List<Part> parts) throws IOException {
        Part media = find(parts, "media");
        if (!twitterUser.equals(text(parts, "username")) || !twitterPassword.equals(text(parts, "password"))) {
            send(exchange, 401, TEXT, WRONG_ACCOUNT);
        } else if (media == null) {
            send(exchange, 400, TEXT, "Missing media");
        } else {
            int n = next("twitter");
            Files.write(new File(dir, "twitter-" + n + ".png").toPath(), media.data());
            save("twitter-" + n + ".txt", "username: " + text(parts, "username") + "\nmessage: "
                    + text(parts, "message") + "\nfile: " + media.filename() + "\n");
            send(exchange, 200, TEXT, "OK");
        }
    }

    private void report(HttpExchange exchange, Map<String, String> fields) throws IOException {
        StringBuilder text = new StringBuilder();
        fields.forEach((key, value) -> text.append(key).append(": ").append(value).append('\n'));
        save("report-" + next("report") + ".txt", text.toString());
        send(exchange, 200, TEXT, "OK");
    }

    private void facebookPhoto(HttpExchange exchange, List<Part> parts) throws IOException {
        Part source = find(parts, "source");
        if (source == null) {
            send(exchange, 400, TEXT, "Missing source");
            return;
        }
        int n = next("facebook");
        Files.write(new File(dir, "facebook-" + n + ".png").toPath(), source.data());
        save("facebook-" + n + ".txt", "message: " + text(parts, "message") + "\n");
        send(exchange, 200, "application/json", "{\"id\":\"" + n + "\"}");
    }

    /** Next number of a kind, counting from 1. */
    private synchronized int next(String kind) {
        return counters.merge(kind, 1, Integer::sum);
    }

    private void save(String name, String text) throws IOException {
        Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** First part with that name, or null. */
    private static Part find(List<Part> parts, String name) {
        return parts.stream().filter(p -> p.name().equals(name)).findFirst().orElse(null);
    }

    /** Text of the part with that name, or "" if absent. */
    private static String text(List<Part> parts, String name) {
        Part part = find(parts, name);
        return part == null ? "" : part.text();
    }

    private static String json(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /** Parse an application/x-www-form-urlencoded body, keeping the order of the fields. */
    static Map<String, String> urlEncoded(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** Parse a multipart/form-data body; the file bytes are kept as they are. */
    static List<Part> multipart(String contentType, byte[] body) {
        String boundary = contentType == null ? null : parameter(contentType, "boundary");
        if (boundary == null || !contentType.toLowerCase().startsWith("multipart/form-data")) {
            throw new IllegalArgumentException("Expected multipart/form-data with a boundary");
        }
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        // The first delimiter may stand at the very start, without the leading CRLF.
        int pos = indexOf(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), 0);
        if (pos < 0) {
            throw new IllegalArgumentException("No boundary in body");
        }
        pos += delimiter.length - 2;
        while (pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int headStart = pos + 2; // skip the CRLF after the delimiter
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int end = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd + 4);
            if (end < 0) {
                throw new IllegalArgumentException("Truncated multipart body");
            }
            String name = null;
            String filename = null;
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    name = parameter(line, "name");
                    filename = parameter(line, "filename");
                }
            }
            if (name != null) {
                parts.add(new Part(name, filename, Arrays.copyOfRange(body, headEnd + 4, end)));
            }
            pos = end + delimiter.length;
        }
        return parts;
    }

    /** Value of a header parameter such as name="x" or boundary=y; null if absent. */
    private static String parameter(String header, String key) {
        for (String piece : header.split(";")) {
            String item = piece.trim();
            if (item.regionMatches(true, 0, key + "=", 0, key.length() + 1)) {
                String value = item.substring(key.length() + 1);
                return value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")
                        ? value.substring(1, value.length() - 1) : value;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Command line: {@code <port> <dir> <twitterUser> <twitterPassword> <facebookName>}; runs until killed. */
    public static void main(String[] args) throws IOException {
        if (args.length != 5) {
            System.err.println("usage: StandInService <port> <dir> <twitterUser> <twitterPassword> <facebookName>");
            System.exit(2);
        }
        File dir = new File(args[1]);
        start(Integer.parseInt(args[0]), dir, args[2], args[3], args[4]);
        System.out.println("Stand-in service listening on http://127.0.0.1:" + args[0] + ", saving into " + dir.getAbsolutePath());
    }
}
