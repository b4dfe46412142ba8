package schoolserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the school's server: answers MobileVersion/Account/TakeTokenWithRoletypes on 127.0.0.1
 * (Email in the query, Password in the form body) from the users in stubs/users.tsv
 * (email, password, person id, blocked, roles as JSON).
 * Start it by itself with: java stubs/schoolserver/SchoolServer.java PORT
 */
public class SchoolServer {
    public static final String USERS = "stubs/users.tsv";

    public static HttpServer start(int port) throws IOException {
        final List<String> users = Files.readAllLines(Paths.get(USERS), StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/MobileVersion/Account/TakeTokenWithRoletypes", exchange -> {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            Map<String, String> form = parseQuery(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reply(exchange, takeToken(users, query.get("Email"), form.get("Password")));
        });
        server.start();
        return server;
    }

    // {"TakeToken":"<token>_<person id>","roles":[...]} for a known user, -2 when blocked, else -1
    static String takeToken(List<String> users, String email, String password) {
        for (String line : users) {
            String[] user = line.split("\t");
            if (line.startsWith("#") || user.length < 5 || !user[0].equals(email) || !user[1].equals(password)) {
                continue;
            }
            if (Boolean.parseBoolean(user[3])) {
                return "-2";
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            return "{\"TakeToken\":\"" + token + "_" + user[2] + "\",\"roles\":" + user[4] + "}";
        }
        return "-1";
    }

    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        start(port);
        System.out.println("School server stand-in on http://127.0.0.1:" + port + "/");
    }
}
