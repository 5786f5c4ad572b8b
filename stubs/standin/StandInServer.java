// Stand-in for the Firebase Remote Config backend and the call-theme server: serves their data from stubs/standin/data on loopback.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * GET /config gives the remote-config values, GET /V1/ColorCallScreen/getGroupFlashVideo the theme
 * list, GET /files/<name> the media those name. In both JSON files "${base}" becomes this
 * server's own address. Data is read from the folder in system property "standin.data", by
 * default stubs/standin/data relative to the working directory.
 */
public class StandInServer {

    public static HttpServer start(int port) throws IOException {
        // Binds to loopback only and speaks plain HTTP, unlike the Firebase Remote Config backend,
        // which is reached over HTTPS.
        final HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        final File dataDir = new File(System.getProperty("standin.data", "stubs/standin/data"));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String base = "http://127.0.0.1:" + server.getAddress().getPort();
                File file = null;
                boolean json = true;
                if (path.equals("/config")) {
                    file = new File(dataDir, "remote_config.json");
                } else if (path.equals("/V1/ColorCallScreen/getGroupFlashVideo")) {
                    file = new File(dataDir, "themes.json");
                } else if (path.startsWith("/files/")) {
                    File filesDir = new File(dataDir, "files");
                    file = new File(filesDir, path.substring("/files/".length()));
                    json = false;
                    // only plain file names inside data/files are served
                    if (!filesDir.equals(file.getParentFile())) {
                        file = null;
                    }
                }
                try {
                    if (file == null || !file.isFile()) {
                        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    } else if (json) {
                        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                        send(exchange, 200, "application/json; charset=utf-8",
                                text.replace("${base}", base).getBytes(StandardCharsets.UTF_8));
                    } else {
                        send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
                    }
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String contentType(String name) {
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        return "application/octet-stream";
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
        System.out.println("StandInServer on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
