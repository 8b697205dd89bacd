// Stands in for the publisher's update server: serves the files of one folder over HTTP, such as
// the update config file (e.g. up_jdmajiang.xml, <update><version>N</version></update>) and the
// apk it announces. Run: java UpdateServer.java <port> <folder>
package lib.update.server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateServer {

    /** Serves GET /<name> from folder on 127.0.0.1:port (0 picks a free port). */
    public static HttpServer start(int port, final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("update server on http://127.0.0.1:" + server.getAddress().getPort() + "/ serving " + args[1]);
    }
}
