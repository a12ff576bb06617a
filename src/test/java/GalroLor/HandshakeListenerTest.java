/*
 * Exercises the handshake listener over sockets on the shared server, covering status-ping limits
 * per subnet, refused handshakes and the login rate, and tests SubnetUtils and StatusCheck
 * directly.
 */
package GalroLor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import GalroLor.NetworkUtils.StatusCheck;
import GalroLor.NetworkUtils.SubnetUtils;

import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class HandshakeListenerTest extends StandIn {

    @Test
    void holdsStatusPingsToThreeInTwoSecondsPerSubnet() throws Exception {
        for (int i = 0; i < 3; i++) assertTrue(ping("127.0.0.2", server));
        assertFalse(ping("127.0.0.3", server));
        assertTrue(ping("127.0.1.2", server));
        for (int i = 0; i < 5; i++) assertTrue(ping("127.0.0.1", server));
    }

    @Test
    void refusesAWrongPortOrATruncatedHandshake() throws Exception {
        try (Socket socket = connect("127.0.0.1", server)) {
            // A handshake naming the server's port plus one is closed, and so is one cut off after
            // the host field.
            send(socket, 0, 763, "localhost", (short) (server.getPort() + 1), 1);
            assertEquals(-1, receive(socket));
        }
        try (Socket socket = connect("127.0.0.1", server)) {
            send(socket, 0, 763, "localhost");
            assertEquals(-1, receive(socket));
        }
    }

    @Test
    void allowsOneLoginASecondPerSubnet() throws Exception {
        try (Socket first = handshake("127.0.3.1", server, 2)) {
            Thread.sleep(200);
            try (Socket second = handshake("127.0.3.2", server, 2)) {
                assertEquals(-1, receive(second));
            }
            first.setSoTimeout(300);
            assertThrows(SocketTimeoutException.class, () -> receive(first));
        }
    }

    @Test
    void groupsAddressesBySubnet() {
        assertEquals("203.0.113.0/24", SubnetUtils.extractSubnet("203.0.113.7"));
        assertEquals("2001:db8:0:1::/64", SubnetUtils.extractSubnet("2001:db8:0:1:0:0:0:7"));
        assertEquals("unknown", SubnetUtils.extractSubnet("unknown"));
    }

    @Test
    void allowsStatusPingsAgainOnceTheWindowHasPassed() {
        Map<String, Deque<Long>> requests = new HashMap<>();
        Map<String, Object> locks = new HashMap<>();
        // With a 2000 ms window and a limit of 3, pings at 0, 1 and 2 fill it; at 1999 all three
        // are still inside, so the ping is refused; at 2001 the pings at 0 and 1 age out, so one
        // more fits.
        for (long now = 0; now < 3; now++) assertFalse(StatusCheck.check("s", now, requests, locks, new HashMap<>(), 2000, 3));
        assertTrue(StatusCheck.check("s", 1999, requests, locks, new HashMap<>(), 2000, 3));
        assertFalse(StatusCheck.check("s", 2001, requests, locks, new HashMap<>(), 2000, 3));
    }
}
