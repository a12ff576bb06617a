// Stand-in for PacketEvents' PacketType: the two client packets the plug-in screens.
package com.github.retrooper.packetevents.protocol.packettype;

public final class PacketType {

    private PacketType() {
    }

    public static final class Handshaking {
        public enum Client { HANDSHAKE }
    }

    public static final class Login {
        public enum Client { LOGIN_START }
    }
}
