package egcodes.com.speedtest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/*
 * Stand-in for the speed test module's server (its real servers are on the internet): answers
 * /ping, sends the bytes that /download?bytes=N asks for, and counts an /upload body.
 * Run it for the app with: java -cp target/classes egcodes.com.speedtest.SpeedTestServer 8080
 */
public class SpeedTestServer {

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/ping", exchange -> reply(exchange, "pong".getBytes()));
        server.createContext("/download", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            reply(exchange, new byte[Integer.parseInt(query.substring(query.indexOf('=') + 1))]);
        });
        server.createContext("/upload", exchange -> {
            long received = exchange.getRequestBody().transferTo(OutputStream.nullOutputStream());
            reply(exchange, String.valueOf(received).getBytes());
        });
        server.start();
        return server;
    }

    private static void reply(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }
}
