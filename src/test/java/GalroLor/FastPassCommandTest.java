/*
 * Runs the plug-in on StandInServer and sends it galrolor commands, then checks the replies, the
 * in-memory FastPass list and fastpass.txt in the Security folder; each test gets its own
 * temporary plug-ins folder.
 */
package GalroLor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import GalroLor.NetworkUtils.FastPass;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

class FastPassCommandTest {

    private static final String USAGE = "Usage: /galrolor <add|remove> <name>";

    @Test
    void addsAndRemovesNamesThatLastAcrossRestarts(@TempDir Path plugins) throws Exception {
        StandInServer server = StandIn.start(plugins);
        server.dispatch("galrolor add Steve", message -> {});
        // The file is read after stop, and a restart on the same folder must load the pending
        // entry back.
        server.stop();
        Path file = plugins.resolve("Security/fastpass.txt");
        assertEquals(List.of("Steve PENDING_VERIFICATION"), Files.readAllLines(file));

        server = StandIn.start(plugins);
        assertEquals("PENDING_VERIFICATION", FastPass.getVerified().get("Steve"));
        server.dispatch("galrolor remove Steve", message -> {});
        // remove saves immediately, so the file is already empty while the server still runs.
        assertEquals(List.of(), Files.readAllLines(file));
        server.stop();
    }

    @Test
    void answersMistakesWithoutChangingTheList(@TempDir Path plugins) throws Exception {
        StandInServer server = StandIn.start(plugins);
        List<String> replies = new ArrayList<>();
        for (String line : List.of("galrolor", "galrolor add", "galrolor drop Steve", "galrolor remove Nobody")) {
            server.dispatch(line, replies::add);
        }
        assertEquals(List.of(USAGE, USAGE, USAGE, "Nobody is not on the FastPass list"), replies);
        // None of the four lines may add a name, including the add that has no name.
        assertTrue(FastPass.getVerified().isEmpty());
        server.stop();
    }
}
