// Stand-in for PacketEvents' ClientVersion: the protocol version a client named in its handshake.
package com.github.retrooper.packetevents.protocol.player;

public record ClientVersion(int protocolVersion) {
}
