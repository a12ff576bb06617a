// Stand-in for PacketEvents' builder for Bukkit servers.
package io.github.retrooper.packetevents.factory.spigot;

import com.github.retrooper.packetevents.PacketEventsAPI;

import org.bukkit.plugin.java.JavaPlugin;

public final class SpigotPacketEventsBuilder {

    private SpigotPacketEventsBuilder() {
    }

    public static PacketEventsAPI build(JavaPlugin plugin) {
        // Ignores the plug-in, unlike PacketEvents' builder.
        return new PacketEventsAPI();
    }
}
