package GalroLor.NetworkUtils;

import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedDeque;

import lombok.experimental.UtilityClass;

@UtilityClass
public class StatusCheck {

    /**
     * True (cancel) when the subnet already has burstLimit pings within windowMs. lastSeen is left
     * to the listener, which refreshes it only for allowed handshakes.
     */
    public static boolean check(String subnet, long now, Map<String, Deque<Long>> statusRequests,
                                Map<String, Object> locks, Map<String, Long> lastSeen,
                                long windowMs, int burstLimit) {
        synchronized (locks.computeIfAbsent(subnet, k -> new Object())) {
            // Concurrent, as the listener's cleanup prunes it without the lock.
            Deque<Long> times = statusRequests.computeIfAbsent(subnet, k -> new ConcurrentLinkedDeque<>());
            while (!times.isEmpty() && now - times.peekFirst() >= windowMs) times.pollFirst();
            if (times.size() >= burstLimit) return true;
            times.addLast(now);
            return false;
        }
    }
}
