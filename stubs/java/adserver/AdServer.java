// Stand-in for FreeWheel's ad servers (not reachable here): an HTTP server on 127.0.0.1 over a
// folder of files. GET /s answers a fresh CTS syncing token; any other GET answers the file at
// that path (query ignored), or 404. Each request's path and query are kept in order.
package adserver;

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
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AdServer {
    private final HttpServer server;
    private final List<String> requests = new ArrayList<String>();

    public AdServer(final File root) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String query = exchange.getRequestURI().getRawQuery();
                synchronized (requests) {
                    requests.add(query == null ? path : path + "?" + query);
                }
                File file = new File(root, path);
                int status = 200;
                byte[] body;
                if (path.equals("/s")) {
                    body = ("{\"sid\":\"" + UUID.randomUUID() + "\"}").getBytes(StandardCharsets.UTF_8);
                } else if (file.isFile()) {
                    body = Files.readAllBytes(file.toPath());
                } else {
                    status = 404;
                    body = ("No file " + path).getBytes(StandardCharsets.UTF_8);
                }
                exchange.sendResponseHeaders(status, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Path and query of each request so far, in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
