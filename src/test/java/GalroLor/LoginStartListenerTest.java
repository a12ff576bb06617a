/*
 * Plays logins against the shared server, where MojangStandIn knows Steve and Alex, and checks
 * which logins get Login Success (2) or are closed (-1), and what FastPass holds afterwards.
 */
package GalroLor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import GalroLor.NetworkUtils.FastPass;

import java.util.UUID;

import org.junit.jupiter.api.Test;

// Logins come from 127.0.0.1, which the handshake limits skip; its subnet is 127.0.0.0/24.
class LoginStartListenerTest extends StandIn {

    @Test
    void holdsVerifiesAndReinjectsALogin() throws Exception {
        // A login carrying Steve's known UUID goes through and stores the login's subnet under the
        // name.
        assertEquals(2, login("127.0.0.1", server, "Steve", STEVE));
        assertEquals("127.0.0.0/24", FastPass.getVerified().get("Steve"));
    }

    @Test
    void closesWhatFailsVerification() throws Exception {
        assertEquals(-1, login("127.0.0.1", server, "a!", null));
        assertEquals(-1, login("127.0.0.1", server, "Nobody", UUID.randomUUID()));
    }

    @Test
    void letsAFastPassNameThroughFromItsSubnet() throws Exception {
        FastPass.verify("Ghost", "127.0.0.0/24");
        // A FastPass name coming from its stored subnet passes even with a UUID that MojangStandIn
        // does not know.
        assertEquals(2, login("127.0.0.1", server, "Ghost", UUID.randomUUID()));
    }

    @Test
    void verifiesAPendingNameAgainstItsMojangUUID() throws Exception {
        server.dispatch("galrolor add Alex", message -> {});
        assertEquals(-1, login("127.0.0.1", server, "Alex", UUID.randomUUID()));
        assertEquals("PENDING_VERIFICATION", FastPass.getVerified().get("Alex"));
        assertEquals(2, login("127.0.0.1", server, "Alex", ALEX));
        assertEquals("127.0.0.0/24", FastPass.getVerified().get("Alex"));
    }
}
