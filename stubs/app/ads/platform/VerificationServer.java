package app.ads.platform;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

/**
 * Plain stand-in for the ad platform's app-key verification server, on loopback. It takes the
 * form body package=...&key=... and answers JSON: code 200 when the key is the one registered for
 * the package, else code 1001 with a message.
 */
public final class VerificationServer {
    /** Starts serving on 127.0.0.1:port; each pair is "package=key". */
    public static HttpServer start(int port, String... pairs) throws Exception {
        final Set<String> accepted = new HashSet<>();
        for (String pair : pairs) {
            String[] parts = pair.split("=", 2);
            accepted.add("package=" + URLEncoder.encode(parts[0], "UTF-8") + "&key=" + URLEncoder.encode(parts[1], "UTF-8"));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            byte[] answer = (accepted.contains(form)
                    ? "{\"code\":200,\"msg\":\"ok\",\"data\":null}"
                    : "{\"code\":1001,\"msg\":\"app key not registered for this package\",\"data\":null}").getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        return server;
    }
}
