/*
 * Keeps the host and port given to init and checks handshake fields against them: validate needs a
 * non-null intention, a positive protocol version and the expected port.
 */
package GalroLor.NetworkUtils;

import com.github.retrooper.packetevents.wrapper.handshaking.client.WrapperHandshakingClientHandshake;

import java.util.logging.Logger;

import lombok.experimental.UtilityClass;

@UtilityClass
public class HPV {

    private static String expectedHost;
    private static int expectedPort;

    public static void init(String host, int port, Logger logger) {
        expectedHost = host;
        expectedPort = port;
        logger.info("[HPV] expecting handshakes for " + expectedHost + ":" + expectedPort);
    }

    public static boolean validate(int protocolVersion, int serverPort,
                                   WrapperHandshakingClientHandshake.ConnectionIntention intention) {
        if (intention == null) return false;
        if (protocolVersion <= 0) return false;
        // Before init runs, expectedPort is 0, so only a handshake naming port 0 would pass.
        return serverPort == expectedPort;
    }
}
