// Stand-in for PacketEvents' handshake wrapper: decodes the packet's bytes; a truncated one throws.
package com.github.retrooper.packetevents.wrapper.handshaking.client;

import com.github.retrooper.packetevents.event.PacketReceiveEvent;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;

import java.io.DataInputStream;
import java.io.IOException;

public class WrapperHandshakingClientHandshake extends PacketWrapper {

    public enum ConnectionIntention { STATUS, LOGIN, TRANSFER }

    private final int protocolVersion;
    private final int serverPort;
    private final ConnectionIntention intention;

    public WrapperHandshakingClientHandshake(PacketReceiveEvent event) throws IOException {
        DataInputStream in = input(event);
        protocolVersion = readVarInt(in);
        readString(in); // the server address the client dialled
        serverPort = in.readUnsignedShort();
        int id = readVarInt(in);
        // 1 STATUS, 2 LOGIN, 3 TRANSFER; any other value leaves the intention unset.
        intention = id >= 1 && id <= 3 ? ConnectionIntention.values()[id - 1] : null;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public int getServerPort() {
        return serverPort;
    }

    public ConnectionIntention getIntention() {
        return intention;
    }
}
