// Stand-in for the chart servers that the app downloads from (the GFS model charts and the satellite
// pictures), which this machine cannot reach. It serves the files of a folder on 127.0.0.1: the app's
// JVM is pointed at it by the http.proxyHost and http.proxyPort system properties, so each request
// carries the whole URL, and http://HOST/PATH answers the file FOLDER/HOST/PATH, or 404 where there is none.
// Start: java stubs/charts/chartserver/ChartServer.java FOLDER PORT
package chartserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ChartServer {

    public static HttpServer start(Path folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            Path file = folder.resolve(uri.getHost() + uri.getPath());
            if (Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(200, Files.size(file));
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file, out);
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
        HttpServer server = start(Paths.get(args[0]), Integer.parseInt(args[1]));
        System.out.println("Serving " + args[0] + " on " + server.getAddress());
    }
}
