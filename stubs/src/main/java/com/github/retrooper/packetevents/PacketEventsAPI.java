// Stand-in for PacketEvents' API: load builds the event manager, init starts the flow of packet
// events, terminate ends it.
package com.github.retrooper.packetevents;

import com.github.retrooper.packetevents.event.EventManager;

public class PacketEventsAPI {

    private EventManager eventManager;
    private volatile boolean initialized;

    public void load() {
        eventManager = new EventManager();
    }

    public void init() {
        initialized = true;
    }

    public void terminate() {
        initialized = false;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public EventManager getEventManager() {
        return eventManager;
    }
}
