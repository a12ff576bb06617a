/*
 * Screens each incoming handshake packet, cancelling ones that fail protocol checks or arrive too
 * fast from one subnet. processHandshake parses the packet and asks HPV to validate the version,
 * port and intention. It then skips the remaining checks for loopback addresses, throttles STATUS
 * pings through StatusCheck, and throttles LOGIN and TRANSFER handshakes through a per-subnet
 * cooldown. Each cancellation is reported to CRC, tagged "invalid" for malformed or rejected
 * packets and with the subnet for rate-limit denials. The maps are touched both by handshake
 * handling and by a cleanup task the constructor schedules every 30 seconds, which is why they are
 * concurrent maps.
 */
package GalroLor.EventListeners;

import GalroLor.NetworkUtils.CRC;
import GalroLor.NetworkUtils.HPV;
import GalroLor.NetworkUtils.StatusCheck;
import GalroLor.NetworkUtils.SubnetUtils;

import com.github.retrooper.packetevents.event.PacketListenerAbstract;
import com.github.retrooper.packetevents.event.PacketListenerPriority;
import com.github.retrooper.packetevents.event.PacketReceiveEvent;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.wrapper.handshaking.client.WrapperHandshakingClientHandshake;

import java.net.InetSocketAddress;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

public class HandshakeListener extends PacketListenerAbstract {

    /**
     * Keyed by subnet; each value is the time until which further LOGIN or TRANSFER handshakes are
     * refused, not the time of the last attempt.
     */
    private final Map<String, Long> loginCooldowns = new ConcurrentHashMap<>();
    /**
     * Per-subnet STATUS timestamps and lock objects, handed to StatusCheck together with lastSeen.
     */
    private final Map<String, Deque<Long>> statusRequests = new ConcurrentHashMap<>();
    /**
     * Subnet to the time its last handshake was let through; loopback connections are stored under
     * the key "localhost".
     */
    private final Map<String, Long> lastSeen = new ConcurrentHashMap<>();
    private final Map<String, Object> locks = new ConcurrentHashMap<>();

    private static final long LOGIN_COOLDOWN_MS = 1000;
    private static final long STATUS_WINDOW_SHORT_MS = 2000;
    private static final int STATUS_BURST_LIMIT = 3;
    private static final long IDLE_TTL_MS = 60000;
    private static final long CLEANUP_INTERVAL_S = 30;

    private final Logger logger;

    public HandshakeListener(ExecutorService taskExecutor, ScheduledExecutorService scheduledExecutor, Logger logger) {
        super(PacketListenerPriority.LOW);
        this.logger = logger;

        // The first run comes 30 s after construction, then every 30 s on the scheduler's thread,
        // concurrently with packet handling.
        scheduledExecutor.scheduleAtFixedRate(this::cleanupMaps, CLEANUP_INTERVAL_S, CLEANUP_INTERVAL_S, TimeUnit.SECONDS);
    }

    @Override
    public void onPacketReceive(PacketReceiveEvent event) {
        if (event.getPacketType() == PacketType.Handshaking.Client.HANDSHAKE) {
            processHandshake(event);
        }
    }

    private void processHandshake(PacketReceiveEvent event) {
        WrapperHandshakingClientHandshake handshake;

        // A packet that cannot be decoded is cancelled and counted before any address is looked
        // up.
        try {
            handshake = new WrapperHandshakingClientHandshake(event);
        } catch (Exception ex) {
            logger.warning("[HS] Bad packet: " + ex.getMessage());
            event.setCancelled(true);
            CRC.recordCancellation("invalid");
            return;
        }

        int protocolVersion = handshake.getProtocolVersion();
        int serverPort = handshake.getServerPort();
        WrapperHandshakingClientHandshake.ConnectionIntention intention = handshake.getIntention();

        logger.fine("[HS] proto=" + protocolVersion + " port=" + serverPort + " intent=" + intention);

        if (!HPV.validate(protocolVersion, serverPort, intention)) {
            logger.warning("[HS] HPV rejected: proto=" + protocolVersion + " intent=" + intention);
            event.setCancelled(true);
            CRC.recordCancellation("invalid");
            return;
        }

        InetSocketAddress address = event.getUser().getAddress();
        // Uses the numeric address when it is resolved, the host string for an unresolved address,
        // and "unknown" when the user has no address.
        String ip = address != null && address.getAddress() != null
                ? address.getAddress().getHostAddress()
                : (address != null ? address.getHostString() : "unknown");
        long now = System.currentTimeMillis();

        // Loopback connections bypass both rate limits and never reach the subnet lookup.
        if (isLocalhost(ip)) {
            logger.fine("[HS] localhost — skipped");
            lastSeen.put("localhost", now);
            return;
        }

        String subnet = SubnetUtils.extractSubnet(ip);
        logger.fine("[HS] ip=" + ip + " subnet=" + subnet);

        // Any intention other than STATUS, LOGIN or TRANSFER passes without a rate check and only
        // updates lastSeen.
        if (intention == WrapperHandshakingClientHandshake.ConnectionIntention.STATUS) {
            // StatusCheck gets the shared maps and the limits of 3 requests per 2000 ms; the
            // handshake is cancelled when it returns true.
            boolean cancel = StatusCheck.check(subnet, now, statusRequests, locks, lastSeen, STATUS_WINDOW_SHORT_MS, STATUS_BURST_LIMIT);
            if (cancel) {
                logger.warning("[HS] STATUS burst denied: subnet=" + subnet);
                event.setCancelled(true);
                CRC.recordCancellation(subnet);
                return;
            }
            logger.fine("[HS] STATUS allowed: subnet=" + subnet);
        } else if (intention == WrapperHandshakingClientHandshake.ConnectionIntention.LOGIN ||
                intention == WrapperHandshakingClientHandshake.ConnectionIntention.TRANSFER) {
            // Example: a LOGIN at now=10000 stores 11000. A second from the same subnet at 10500
            // is denied with 500ms left. One at 11000 is allowed and moves the expiry to 12000. A
            // denied attempt never extends the cooldown.
            // Read and written in one step, so concurrent handshakes from a subnet see each other.
            Long[] previous = new Long[1];
            loginCooldowns.compute(subnet, (k, v) -> {
                previous[0] = v;
                return v != null && now < v ? v : now + LOGIN_COOLDOWN_MS;
            });
            // Deciding from the value captured inside compute, not from a second map read, keeps
            // the decision consistent with what compute stored.
            Long until = previous[0];
            if (until != null && now < until) {
                logger.warning("[HS] " + intention + " cooldown denied: subnet=" + subnet + " (" + (until - now) + "ms left)");
                event.setCancelled(true);
                CRC.recordCancellation(subnet);
                return;
            }
            logger.fine("[HS] " + intention + " allowed: subnet=" + subnet);
        }

        // Reached only by allowed, non-loopback handshakes.
        lastSeen.put(subnet, now);
    }

    /**
     * An entry counts as idle once its stored time is more than 60 s before now.
     */
    private void cleanupMaps() {
        long cutoff = System.currentTimeMillis() - IDLE_TTL_MS;

        int beforeLogin = loginCooldowns.size();
        int beforeSeen = lastSeen.size();
        int beforeLocks = locks.size();
        int beforeStatus = statusRequests.size();

        // Cooldown values are expiry times, so a login at 10000 stores 11000 and that entry is
        // dropped by the first sweep after now passes 71000.
        loginCooldowns.entrySet().removeIf(e -> e.getValue() < cutoff);
        lastSeen.entrySet().removeIf(e -> e.getValue() < cutoff);
        // Locks are pruned before statusRequests, so a lock whose deque empties in this same pass
        // is removed only at the next run, 30 s later.
        locks.entrySet().removeIf(e -> !statusRequests.containsKey(e.getKey()));
        // Old timestamps are trimmed from each deque, and a subnet is removed only when none are
        // left.
        statusRequests.entrySet().removeIf(e -> {
            e.getValue().removeIf(t -> t < cutoff);
            return e.getValue().isEmpty();
        });

        logger.fine("[HS] cleanup: logins=" + beforeLogin + "->" + loginCooldowns.size() +
                " seen=" + beforeSeen + "->" + lastSeen.size() +
                " status=" + beforeStatus + "->" + statusRequests.size() +
                " locks=" + beforeLocks + "->" + locks.size());
    }

    private boolean isLocalhost(String ip) {
        return "127.0.0.1".equals(ip) || "::1".equals(ip) || "0:0:0:0:0:0:0:1".equals(ip);
    }
}
