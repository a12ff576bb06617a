// Stand-in for PacketEvents' listener priorities, lowest called first.
package com.github.retrooper.packetevents.event;

public enum PacketListenerPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
