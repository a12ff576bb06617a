// Stand-in for a Minecraft server, its part and no more: loads the plug-in from its jar as a Bukkit
// server does, raises the PacketEvents events for handshakes and login starts, answers status
// pings, completes the logins that the plug-in lets through and runs console commands.
package standin;

import com.github.retrooper.packetevents.PacketEvents;
import com.github.retrooper.packetevents.event.PacketReceiveEvent;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.protocol.player.ClientVersion;
import com.github.retrooper.packetevents.protocol.player.User;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;
import com.github.retrooper.packetevents.wrapper.handshaking.client.WrapperHandshakingClientHandshake;
import com.github.retrooper.packetevents.wrapper.login.client.WrapperLoginClientLoginStart;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server {

    private final String ip;
    private final ServerSocket socket = new ServerSocket();
    private final File pluginsFolder;
    private JavaPlugin plugin;

    public StandInServer(String ip, int port, File pluginsFolder) throws IOException {
        this.ip = ip;
        this.pluginsFolder = pluginsFolder;
        socket.bind(ip.isEmpty() ? new InetSocketAddress(port) : new InetSocketAddress(ip, port));
    }

    // java -jar <this jar> <plug-in jar>; -Dserver.ip and -Dserver.port set the address and port.
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(System.getProperty("server.ip", ""),
                Integer.getInteger("server.port", 25565), new File("plugins"));
        server.start(new File(args[0]));
        System.out.println("Listening on port " + server.getPort() + "; type a command, or stop");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = console.readLine()) != null && !line.trim().equalsIgnoreCase("stop")) {
            server.dispatch(line, System.out::println);
        }
        server.stop();
        System.exit(0);
    }

    public void start(File pluginJar) throws Exception {
        ClassLoader loader = new URLClassLoader(new URL[]{pluginJar.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, pluginsFolder, description);
        plugin.onLoad();
        plugin.onEnable();
        Thread acceptor = new Thread(this::accept, "accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() throws IOException {
        plugin.onDisable();
        socket.close();
    }

    public void dispatch(String line, CommandSender sender) {
        String[] words = line.trim().split("\\s+");
        PluginCommand command = plugin.getCommand(words[0].replaceFirst("^/", ""));
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    @Override
    public String getIp() {
        return ip;
    }

    @Override
    public int getPort() {
        return socket.getLocalPort();
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread thread = new Thread(() -> serve(client));
                thread.setDaemon(true);
                thread.start();
            } catch (IOException ignored) {}
        }
    }

    // Each packet is a VarInt length, then a VarInt packet id and its fields.
    private void serve(Socket client) {
        User user = new User(client, event -> login(client, event));
        int state = 0; // 0 handshake, 1 status, 2 login
        try (client) {
            DataInputStream in = new DataInputStream(client.getInputStream());
            while (true) {
                // No size cap on the frame, unlike a vanilla server, which caps a packet at
                // 2097151 bytes.
                DataInputStream packet = new DataInputStream(new ByteArrayInputStream(PacketWrapper.readBytes(in)));
                int id = PacketWrapper.readVarInt(packet);
                byte[] body = packet.readAllBytes();
                // Any packet id is read as a handshake here, unlike a vanilla server, which knows
                // only id 0 in this state.
                if (state == 0) {
                    PacketReceiveEvent event = new PacketReceiveEvent(PacketType.Handshaking.Client.HANDSHAKE, user, body);
                    if (!raise(event)) return;
                    WrapperHandshakingClientHandshake handshake = new WrapperHandshakingClientHandshake(event);
                    user.setClientVersion(new ClientVersion(handshake.getProtocolVersion()));
                    // Any intention but STATUS, including an unknown value, leads to login; a
                    // vanilla server rejects an unknown intention and refuses transfers unless set
                    // to accept them.
                    state = handshake.getIntention() == WrapperHandshakingClientHandshake.ConnectionIntention.STATUS ? 1 : 2;
                } else if (state == 1 && id == 0) {
                    send(client, PacketWrapper.encode(0, "{\"version\":{\"name\":\"stand-in\",\"protocol\":"
                            + user.getClientVersion().protocolVersion() + "},\"players\":{\"max\":20,\"online\":0},"
                            + "\"description\":{\"text\":\"Security stand-in server\"}}"));
                } else if (state == 1 && id == 1) {
                    send(client, PacketWrapper.encode(1, ByteBuffer.wrap(body).getLong()));
                    return;
                } else if (state == 2 && id == 0) {
                    login(client, new PacketReceiveEvent(PacketType.Login.Client.LOGIN_START, user, body));
                }
            }
        } catch (IOException ignored) {
            // The client left or the plug-in closed the connection.
        }
    }

    // A login start that no listener cancelled, first or re-injected, completes the login.
    private void login(Socket client, PacketReceiveEvent event) {
        try {
            if (!raise(event)) return;
            WrapperLoginClientLoginStart start = new WrapperLoginClientLoginStart(event);
            String name = start.getUsername();
            // The UUID the client sent is kept when present; a vanilla offline-mode server derives
            // it from the name alone.
            UUID uuid = start.getPlayerUUID().orElseGet(
                    () -> UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
            // Nothing follows login success here; a real server goes on to the configuration or
            // play state.
            send(client, PacketWrapper.encode(2, uuid, name, 0));
            System.out.println(name + " logged in");
        } catch (IOException e) {
            event.getUser().closeConnection();
        }
    }

    private boolean raise(PacketReceiveEvent event) {
        if (PacketEvents.getAPI().isInitialized()) {
            PacketEvents.getAPI().getEventManager().callEvent(event);
        }
        return !event.isCancelled();
    }

    private static void send(Socket client, byte[] packet) throws IOException {
        synchronized (client) {
            client.getOutputStream().write(PacketWrapper.encode(packet));
            client.getOutputStream().flush();
        }
    }
}
