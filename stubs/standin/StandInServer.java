// Stand-in for the HTTP hosts that the programs call (content and config API, branding, search, weather,
// radio directory, account service, flags, web pages): a small file server on localhost. It serves the
// files of one data folder and answers nothing of its own.
//   request path /a/b?q=1  ->  <folder>/a/b@q=1 if that file exists, else <folder>/a/b,
//   else <folder>/a/b/index.json or index.html; 404 otherwise. Every request is printed.
//   A file's answer carries an ETag made from its bytes, and the headers of a file beside it named
//   <file>.headers (one "Name: value" a line), e.g. a Set-Cookie.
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
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;

public final class StandInServer implements AutoCloseable {
    private final HttpServer server;
    private final File folder;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public StandInServer(File folder, int port) throws IOException {
        this.folder = folder.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Method and path (with query) of each request served so far. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    File resolve(String path, String query) throws IOException {
        String rel = URLDecoder.decode(path, StandardCharsets.UTF_8).replaceAll("^/+", "");
        List<File> tries = new ArrayList<>();
        if (query != null) tries.add(new File(folder, rel + "@" + query.replace('/', '_')));
        tries.add(new File(folder, rel));
        tries.add(new File(folder, rel + "/index.json"));
        tries.add(new File(folder, rel + "/index.html"));
        for (File f : tries) {
            File c = f.getCanonicalFile();
            if (c.isFile() && c.getPath().startsWith(folder.getPath())) return c;
        }
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath(), query = ex.getRequestURI().getRawQuery();
        requests.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
        ex.getRequestBody().readAllBytes();
        File f = resolve(path, query);
        byte[] body = f == null ? "not found".getBytes(StandardCharsets.UTF_8) : Files.readAllBytes(f.toPath());
        System.out.println("stand-in server: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> "
                + (f == null ? "404" : folder.toPath().relativize(f.toPath()).toString()));
        ex.getResponseHeaders().add("Content-Type", f == null ? "text/plain" : contentType(f.getName()));
        if (f != null) {
            ex.getResponseHeaders().add("ETag", etag(body));
            File headers = new File(f.getPath() + ".headers");
            for (String line : headers.isFile() ? Files.readAllLines(headers.toPath()) : List.<String>of()) {
                int colon = line.indexOf(':');
                if (colon > 0) ex.getResponseHeaders().add(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
        ex.sendResponseHeaders(f == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static String etag(byte[] body) {
        try {
            return "\"" + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(body), 0, 8) + "\"";
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String contentType(String name) {
        String n = name.contains("@") ? name.substring(0, name.indexOf('@')) : name;
        if (n.endsWith(".json")) return "application/json";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        if (n.endsWith(".js")) return "application/javascript";
        if (n.endsWith(".xml")) return "application/xml";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg")) return "image/jpeg";
        if (n.endsWith(".m3u8")) return "application/vnd.apple.mpegurl";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        return "application/json";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** java standin.StandInServer FOLDER PORT: serve a folder until stopped. */
    public static void main(String[] args) throws IOException {
        StandInServer s = new StandInServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("stand-in server on http://localhost:" + s.getPort() + " serving " + s.folder);
    }
}
