// Stand-in for PacketEvents' EventManager: calls the registered listeners in priority order.
package com.github.retrooper.packetevents.event;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventManager {

    private final List<PacketListenerAbstract> listeners = new CopyOnWriteArrayList<>();

    public void registerListener(PacketListenerAbstract listener) {
        listeners.add(listener);
        listeners.sort(Comparator.comparing(PacketListenerAbstract::getPriority));
    }

    public void callEvent(PacketReceiveEvent event) {
        // A throwing listener ends this loop; PacketEvents catches and logs each.
        for (PacketListenerAbstract listener : listeners) {
            listener.onPacketReceive(event);
        }
    }
}
