// Stand-in for the Mojang profile API: GET /users/profiles/minecraft/<name> answered from a file of
// "name uuid" lines, on 127.0.0.1. Start: java -cp <stubs jar> standin.MojangStandIn <port> <file>
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public final class MojangStandIn {

    private static final String PATH = "/users/profiles/minecraft/";

    private MojangStandIn() {
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Profiles at http://127.0.0.1:" + server.getAddress().getPort() + PATH);
    }

    public static HttpServer start(int port, Path profiles) throws IOException {
        Map<String, String[]> byName = new HashMap<>();
        for (String line : Files.readAllLines(profiles)) {
            String[] profile = line.trim().split("\\s+");
            if (profile.length == 2) byName.put(profile[0].toLowerCase(), profile);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, exchange -> {
            String[] profile = byName.get(exchange.getRequestURI().getPath().substring(PATH.length()).toLowerCase());
            if (profile == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = ("{\"id\":\"" + profile[1].replace("-", "") + "\",\"name\":\"" + profile[0] + "\"}")
                        .getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        return server;
    }
}
