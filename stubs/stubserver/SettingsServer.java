// Stand-in for the app's settings server and for the servers that hand out M3U playlists, logos and media:
// none can be reached from here. It listens on 127.0.0.1, answers GET <any base>/settings.php with the content of
// the settings file it is given (the reply {"status", "message", "result": {...}} read anew on each request), and
// serves the files of the folder it is given; anything else is 404.
// Start: java stubs/stubserver/SettingsServer.java <settings.json> <folder> [port]
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class SettingsServer {
    private final HttpServer server;
    private final Path settings;
    private final Path folder;

    public SettingsServer(Path settings, Path folder, int port) throws IOException {
        this.settings = settings;
        this.folder = folder.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** The server's address, ending with a slash: http://127.0.0.1:PORT/ */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Path file = path.endsWith("/settings.php") ? settings : folder.resolve(path.substring(1)).normalize();
        if (!"GET".equals(exchange.getRequestMethod()) || !(file == settings || file.startsWith(folder))
                || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file);
        String type = file == settings ? "application/json" : URLConnection.guessContentTypeFromName(file.toString());
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: SettingsServer <settings.json> <folder> [port]");
            System.exit(2);
        }
        SettingsServer server = new SettingsServer(Paths.get(args[0]), Paths.get(args[1]),
                args.length > 2 ? Integer.parseInt(args[2]) : 8080);
        System.out.println("serving on " + server.url());
    }
}
