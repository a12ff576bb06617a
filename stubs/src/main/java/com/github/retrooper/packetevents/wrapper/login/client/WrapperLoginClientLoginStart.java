// Stand-in for PacketEvents' login start wrapper: a name, then a UUID when 16 more bytes follow.
package com.github.retrooper.packetevents.wrapper.login.client;

import com.github.retrooper.packetevents.event.PacketReceiveEvent;
import com.github.retrooper.packetevents.protocol.player.ClientVersion;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Optional;
import java.util.UUID;

public class WrapperLoginClientLoginStart extends PacketWrapper {

    private final String username;
    private final UUID playerUUID;

    public WrapperLoginClientLoginStart(PacketReceiveEvent event) throws IOException {
        DataInputStream in = input(event);
        username = readString(in);
        playerUUID = in.available() >= 16 ? new UUID(in.readLong(), in.readLong()) : null;
    }

    // The signature data of older clients is not carried by this stand-in.
    public WrapperLoginClientLoginStart(ClientVersion clientVersion, String username, Object signatureData, UUID playerUUID) {
        this.username = username;
        this.playerUUID = playerUUID;
    }

    public String getUsername() {
        return username;
    }

    public Optional<UUID> getPlayerUUID() {
        return Optional.ofNullable(playerUUID);
    }
}
