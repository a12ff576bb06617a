// Stand-in for PacketEvents' User: one client connection of the stand-in server.
package com.github.retrooper.packetevents.protocol.player;

import com.github.retrooper.packetevents.event.PacketReceiveEvent;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;
import com.github.retrooper.packetevents.wrapper.login.client.WrapperLoginClientLoginStart;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.function.Consumer;

public class User {

    private final Socket socket;
    private final Consumer<PacketReceiveEvent> server;
    private volatile ClientVersion clientVersion;

    public User(Socket socket, Consumer<PacketReceiveEvent> server) {
        this.socket = socket;
        this.server = server;
    }

    public InetSocketAddress getAddress() {
        return (InetSocketAddress) socket.getRemoteSocketAddress();
    }

    public ClientVersion getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(ClientVersion clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void closeConnection() {
        try {
            socket.close();
        } catch (IOException ignored) {}
    }

    // Hands the packet to the server as if this client had sent it; it passes the listeners again.
    public void receivePacket(WrapperLoginClientLoginStart packet) {
        byte[] data = PacketWrapper.encode(packet.getUsername(), packet.getPlayerUUID().orElse(null));
        // The event goes straight to the server callback on the calling thread, unlike
        // PacketEvents, which fires it through the connection's Netty pipeline.
        server.accept(new PacketReceiveEvent(PacketType.Login.Client.LOGIN_START, this, data));
    }
}
