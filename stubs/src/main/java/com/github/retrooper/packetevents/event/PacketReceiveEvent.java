// Stand-in for PacketEvents' PacketReceiveEvent: a packet a client sent, with its real bytes.
package com.github.retrooper.packetevents.event;

import com.github.retrooper.packetevents.protocol.player.User;

public class PacketReceiveEvent {

    private final Object packetType;
    private final User user;
    private final byte[] data;
    private volatile boolean cancelled;

    public PacketReceiveEvent(Object packetType, User user, byte[] data) {
        this.packetType = packetType;
        this.user = user;
        this.data = data;
    }

    public Object getPacketType() {
        return packetType;
    }

    public User getUser() {
        return user;
    }

    public byte[] getData() {
        return data;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public PacketReceiveEvent clone() {
        return new PacketReceiveEvent(packetType, user, data);
    }

    // The bytes are a plain array here, so there is no buffer to release.
    public void cleanUp() {
    }
}
