/*
 * Stand-in for the registration server that RegistrationIntentService posts its push token to,
 * which can't be reached from here. It serves POST /gcm/register.php on this machine's loopback:
 * the form field gcm_registration is printed, appended as a line to the token file and answered
 * with 200; a missing or empty field gets 400.
 *
 * Run: java stubs/example/registration/RegistrationServer.java PORT TOKEN_FILE
 */
package example.registration;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class RegistrationServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("registration server on http://127.0.0.1:" + server.getAddress().getPort()
                + "/gcm/register.php");
    }

    /** Starts the server on the given loopback port (0 picks a free one). */
    public static HttpServer start(int port, Path tokenFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/gcm/register.php", exchange -> register(exchange, tokenFile));
        server.start();
        return server;
    }

    private static void register(HttpExchange exchange, Path tokenFile) throws IOException {
        String token = formField(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
                "gcm_registration");
        if (token == null || token.isEmpty()) {
            answer(exchange, 400, "gcm_registration is missing");
            return;
        }
        synchronized (RegistrationServer.class) {
            System.out.println("registered " + token);
            Files.write(tokenFile, (token + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        answer(exchange, 200, "ok");
    }

    private static String formField(String body, String name) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
