/*
 * Looks a name up on the Mojang profile endpoint, or on a base URL set in the galrolor.mojang-api
 * property, and turns the 32-hex id in the reply into a UUID; one shared HttpClient sends each
 * request and waits for the answer.
 */
package GalroLor.NetworkUtils;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.experimental.UtilityClass;

@UtilityClass
public class MojangAPI {

    private static final String DEFAULT_BASE = "https://api.mojang.com/users/profiles/minecraft/";
    private static final Duration TIMEOUT = Duration.ofSeconds(3);
    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(TIMEOUT).build();
    private static final Pattern ID = Pattern.compile("\"id\"\\s*:\\s*\"([0-9a-fA-F]{32})\"");

    // Null for an unknown name, any other answer than 200, a timeout or an error.
    public static UUID fetchUUID(String name) {
        String base = System.getProperty("galrolor.mojang-api", DEFAULT_BASE);
        try {
            // The name is appended to the base URL unchanged; text that URI.create rejects throws,
            // and the catch turns that into null.
            HttpRequest request = HttpRequest.newBuilder(URI.create(base + name)).timeout(TIMEOUT).build();
            HttpResponse<String> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() != 200) return null;
            Matcher id = ID.matcher(response.body());
            if (!id.find()) return null;
            String hex = id.group(1);
            // The id has no dashes: its first 16 hex digits become the most significant 64 bits
            // and the last 16 the least; parseUnsignedLong accepts values above Long.MAX_VALUE.
            return new UUID(Long.parseUnsignedLong(hex.substring(0, 16), 16), Long.parseUnsignedLong(hex.substring(16), 16));
        } catch (Exception e) {
            return null;
        }
    }
}
