/*
 * Test base that starts MojangStandIn once per JVM and points MojangAPI at it through the
 * galrolor.mojang-api property, then starts a StandInServer that loads the plug-in from
 * target/classes; static helpers open sockets from a chosen local address and send handshake,
 * status and login packets.
 */
package GalroLor;

import com.github.retrooper.packetevents.wrapper.PacketWrapper;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

import standin.MojangStandIn;
import standin.StandInServer;

/**
 * Starts the plug-in on the stand-in server, beside the Mojang stand-in, and plays its clients;
 * a test class that extends it shares one server.
 */
abstract class StandIn {

    /**
     * These two names and UUIDs are the only profiles written for MojangStandIn to serve.
     */
    static final UUID STEVE = UUID.fromString("069a79f4-44e9-4726-a5be-fca90e38aaf5");
    static final UUID ALEX = UUID.fromString("ec561538-f3fd-461d-aff5-086b22154bce");
    private static HttpServer mojang;
    @TempDir
    static Path plugins;
    static StandInServer server;

    @BeforeAll
    static void startServer() throws Exception {
        server = start(plugins);
    }

    @AfterAll
    static void stopServer() throws Exception {
        server.stop();
    }

    static StandInServer start(Path pluginsFolder) throws Exception {
        // The profile server and the property are set up only once, and every server started later
        // in the same JVM shares them.
        if (mojang == null) {
            Path profiles = Files.writeString(Files.createTempFile("profiles", ".txt"), "Steve " + STEVE + "\nAlex " + ALEX + "\n");
            mojang = MojangStandIn.start(0, profiles);
            System.setProperty("galrolor.mojang-api", "http://127.0.0.1:" + mojang.getAddress().getPort() + "/users/profiles/minecraft/");
        }
        StandInServer started = new StandInServer("", 0, pluginsFolder.toFile());
        started.start(new File("target/classes"));
        return started;
    }

    static Socket connect(String localIp, StandInServer server) throws IOException {
        Socket socket = new Socket();
        // Binding to a chosen loopback address lets a test appear as a client from a given subnet.
        socket.bind(new InetSocketAddress(localIp, 0));
        socket.connect(new InetSocketAddress("127.0.0.1", server.getPort()));
        // An 8-second read timeout keeps a test from hanging when the server neither answers nor
        // closes.
        socket.setSoTimeout(8000);
        return socket;
    }

    static Socket handshake(String localIp, StandInServer server, int intention) throws IOException {
        Socket socket = connect(localIp, server);
        // Handshake fields after packet id 0 are protocol version 763, host localhost, the
        // server's own port and the intention, 1 for status or 2 for login.
        send(socket, 0, 763, "localhost", (short) server.getPort(), intention);
        return socket;
    }

    static void send(Socket socket, Object... fields) throws IOException {
        socket.getOutputStream().write(PacketWrapper.encode(PacketWrapper.encode(fields)));
    }

    /** The id of the server's next packet, or -1 once it has closed the connection. */
    static int receive(Socket socket) throws IOException {
        try {
            byte[] packet = PacketWrapper.readBytes(new DataInputStream(socket.getInputStream()));
            return PacketWrapper.readVarInt(new DataInputStream(new ByteArrayInputStream(packet)));
        } catch (EOFException | SocketException e) {
            return -1;
        }
    }

    static boolean ping(String localIp, StandInServer server) throws IOException {
        try (Socket socket = handshake(localIp, server, 1)) {
            // A status request (id 0) must be answered by a packet with id 0, then a ping (id 1)
            // carrying 42 must get a reply with id 1.
            send(socket, 0);
            if (receive(socket) != 0) return false;
            send(socket, 1, 42L);
            return receive(socket) == 1;
        }
    }

    /** 2 (Login Success) when the login went through, -1 when the connection was closed. */
    static int login(String localIp, StandInServer server, String name, UUID uuid) throws IOException {
        try (Socket socket = handshake(localIp, server, 2)) {
            // Login Start carries the name and the UUID, which may be null here.
            send(socket, 0, name, uuid);
            return receive(socket);
        }
    }
}
