/*
 * Starts the plug-in on StandInServer and checks that it writes config.yml, answers a bare
 * galrolor with the usage line, answers a status ping, and leaves fastpass.txt behind after
 * stopping.
 */
package GalroLor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

class MainTest {

    @Test
    void startsOnTheServerAndSavesFastPassOnStop(@TempDir Path plugins) throws Exception {
        StandInServer server = StandIn.start(plugins);
        assertTrue(Files.exists(plugins.resolve("Security/config.yml")));

        List<String> replies = new ArrayList<>();
        server.dispatch("galrolor", replies::add);
        assertEquals(List.of("Usage: /galrolor <add|remove> <name>"), replies);
        assertTrue(StandIn.ping("127.0.0.1", server));

        server.stop();
        assertTrue(Files.exists(plugins.resolve("Security/fastpass.txt")));
    }
}
