package appstore;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the app store (the cloudstore.url setting): a small HTTP server on loopback that
 * answers every path, GET or POST, with the file at that path under the folder it is given (404
 * when there is none). It never grants an app authorization: /api/ecode/authorize answers unpaid.
 * Start: java -cp target/classes appstore.AppStoreServer PORT FOLDER
 */
public class AppStoreServer {

    public static HttpServer start(int port, File folder) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            File file = new File(folder, path);
            byte[] body = null;
            if (path.equals("/api/ecode/authorize")) {
                body = "{\"status\":false,\"msg\":\"unpaid\"}".getBytes("UTF-8");
            } else if (!path.contains("..") && file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            }
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("app store stand-in on http://127.0.0.1:" + args[0] + " serving " + args[1]);
    }
}
