// Stand-in for the promotion web service, which can't be had here: a small server on the JDK's
// HttpServer. Run it with: java stubs/java/promotion/PromotionServer.java PORT stubs/promotion
// and point the app at it with the proxy settings http.proxyHost=127.0.0.1 http.proxyPort=PORT.
package promotion;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A request that carries a name parameter, in its query or form body, gets the JSON array of
 * promotions that the folder's promotions.properties holds under that name, or [] for none. Any
 * other GET gets the file of that name from the folder.
 */
public class PromotionServer {
    private static final Pattern NAME = Pattern.compile("(?:^|&)name=([^&]*)");

    /**
     * Starts serving folder on the loopback port; port 0 takes a free one.
     */
    public static HttpServer start(int port, Path folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, folder);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, Path folder) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher name = NAME.matcher(query == null ? body : query + "&" + body);
        if (name.find()) {
            String key = URLDecoder.decode(name.group(1), "UTF-8");
            Properties promotions = new Properties();
            try (Reader reader = Files.newBufferedReader(folder.resolve("promotions.properties"))) {
                promotions.load(reader);
            }
            send(exchange, 200, "application/json", promotions.getProperty(key, "[]").getBytes(StandardCharsets.UTF_8));
            return;
        }
        String path = exchange.getRequestURI().getPath();
        Path file = folder.resolve(path.substring(path.lastIndexOf('/') + 1));
        if ("GET".equals(exchange.getRequestMethod()) && Files.isRegularFile(file)) {
            send(exchange, 200, "application/octet-stream", Files.readAllBytes(file));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("promotion stand-in on 127.0.0.1:" + args[0] + ", serving " + args[1]);
    }
}
