/*
 * Keeps the FastPass list as a concurrent map from name to subnet, read from and written to
 * fastpass.txt in the data folder. load must run before save, because it sets the file path; save
 * rewrites the whole file from the map.
 */
package GalroLor.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import lombok.experimental.UtilityClass;

@UtilityClass
public class FastPass {

    // Name -> subnet, or PENDING_VERIFICATION until the name's next Mojang-verified login.
    private static final Map<String, String> verified = new ConcurrentHashMap<>();
    private static Path file;

    // One "name subnet" line per entry; a missing file is an empty list.
    public static void load(File dataFolder) throws IOException {
        file = new File(dataFolder, "fastpass.txt").toPath();
        verified.clear();
        if (!Files.exists(file)) return;
        for (String line : Files.readAllLines(file)) {
            // Lines that do not split into exactly two whitespace-separated fields, blank lines
            // included, are skipped.
            String[] entry = line.trim().split("\\s+");
            if (entry.length == 2) verified.put(entry[0], entry[1]);
        }
    }

    /**
     * Synchronized, so concurrent saves write the file one after another.
     */
    public static synchronized void save() throws IOException {
        List<String> lines = verified.entrySet().stream()
                .map(e -> e.getKey() + " " + e.getValue())
                .collect(Collectors.toList());
        Files.write(file, lines);
    }

    /**
     * Returns the live map rather than a copy; FastPassCommand removes entries through it.
     */
    public static Map<String, String> getVerified() {
        return verified;
    }

    public static void verify(String name, String subnet) {
        verified.put(name, subnet);
    }
}
