/*
 * Stand-in for the licence and catalog server, which is outside this code. Plain Java on the JDK's
 * com.sun.net.httpserver, bound to 127.0.0.1 only. It serves the catalog and the admin broadcast
 * from a data file read on each request, and it refuses every licence validation: it never hands
 * out a key or a download link.
 *
 * Alone:      java stubs/standin/LicenseServer.java 8089   (serves stubs/catalog.json)
 * From tests: LicenseServer.start(0, dataFile), then server.getAddress().getPort() and stop(0).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class LicenseServer {

    public static final String REFUSAL =
            "Kode lisensi tidak valid atau tidak terdaftar untuk perangkat ini.";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path dataFile = Path.of(args.length > 1 ? args[1] : "stubs/catalog.json");
        HttpServer server = start(port, dataFile);
        System.out.println("LicenseServer stand-in on http://127.0.0.1:"
                + server.getAddress().getPort() + " serving " + dataFile.toAbsolutePath());
    }

    /** Starts the stand-in on 127.0.0.1:port (0 = any free port). */
    public static HttpServer start(int port, Path dataFile) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        // GET /api/catalog: the data file as it is now ({"catalog": [...], "broadcast": {...}}).
        server.createContext("/api/catalog", ex -> {
            String body;
            int status = 200;
            try {
                body = Files.readString(dataFile, StandardCharsets.UTF_8);
            } catch (IOException e) {
                status = 500;
                body = "{\"message\":\"Data katalog tidak dapat dibaca\"}";
            }
            send(ex, status, body);
        });
        // POST /api/license/validate: always refused with an error status, code and message.
        server.createContext("/api/license/validate", ex -> send(ex, 403,
                "{\"success\":false,\"errorCode\":403,\"message\":\"" + REFUSAL + "\"}"));
        server.start();
        return server;
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        ex.getRequestBody().readAllBytes();
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
