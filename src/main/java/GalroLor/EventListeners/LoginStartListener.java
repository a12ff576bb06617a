/*
 * Holds each login start back until it has been verified, then replays it to the connection at a
 * throttled rate. onPacketReceive cancels the incoming packet, keeps a clone of the event and
 * hands verifyLogin to the executor. A login that passes goes into a bounded queue. processQueue
 * runs every second, marks each connection verified and re-injects a rebuilt login start, which
 * comes back through onPacketReceive and passes the verified check untouched. Rejected, expired or
 * overflowing logins are closed through safelyClose, which also releases the clone.
 */
package GalroLor.EventListeners;

import GalroLor.AdvancedChecks.CheckCaller;
import GalroLor.NetworkUtils.CRC;
import GalroLor.NetworkUtils.FastPass;
import GalroLor.NetworkUtils.LSV;
import GalroLor.NetworkUtils.MojangAPI;
import GalroLor.NetworkUtils.SubnetUtils;

import com.github.retrooper.packetevents.event.PacketListenerAbstract;
import com.github.retrooper.packetevents.event.PacketListenerPriority;
import com.github.retrooper.packetevents.event.PacketReceiveEvent;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.protocol.player.User;
import com.github.retrooper.packetevents.wrapper.login.client.WrapperLoginClientLoginStart;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

public class LoginStartListener extends PacketListenerAbstract {
    private final Logger logger;
    private final ScheduledExecutorService scheduledExecutor;
    private final ExecutorService executor;
    /**
     * At 5 per second a full queue of 25 takes about 5 s to drain, equal to QUEUE_TTL, so the last
     * entries are near expiry when reached.
     */
    private final LinkedBlockingQueue<QueuedLogin> loginQueue = new LinkedBlockingQueue<>(MAX_QUEUE_SIZE);
    private static final int MAX_QUEUE_SIZE = 25;
    private static final int LOGINS_PER_SECOND = 5;
    /**
     * Holds a connection id only while processQueue is re-injecting its packet.
     */
    private final Set<String> processingConnections = ConcurrentHashMap.newKeySet();
    /**
     * Connection id to the time processQueue let it through; an entry counts for VERIFIED_TTL (2
     * s) so the re-injected packet, arriving right after, passes without a second verification.
     */
    private final ConcurrentHashMap<String, Long> verifiedConnections = new ConcurrentHashMap<>();
    private static final long VERIFIED_TTL = 2000;
    private static final long QUEUE_TTL = 5000;
    /**
     * Connections whose verification has started but whose login has not yet been queued or
     * closed.
     */
    private final Set<String> pendingVerifications = ConcurrentHashMap.newKeySet();
    /**
     * Static, so the name history, recent-login window and API budget below are shared by every
     * instance of the listener.
     */
    private static final ConcurrentHashMap<String, Long> recentNames = new ConcurrentHashMap<>();
    private static final Object recentLoginLock = new Object();
    private static final List<String> recentNameList = new ArrayList<>();
    private static final List<Long> recentTimestamps = new ArrayList<>();
    private static final long NAME_TTL = 60000;
    /**
     * Counts Mojang lookups granted in the window that starts at apiWindowStart; canUseMojangAPI
     * resets both.
     */
    private static final AtomicInteger apiCalls = new AtomicInteger(0);
    private static volatile long apiWindowStart = System.currentTimeMillis();
    private static final int API_LIMIT = 100;
    private static final long WINDOW_MS = 60000;

    /**
     * Everything needed to replay one verified login after a delay; queuedTime lets processQueue
     * discard entries older than QUEUE_TTL.
     */
    private static class QueuedLogin {
        final String playerName;
        final UUID packetUUID;
        final InetSocketAddress address;
        final PacketReceiveEvent clonedEvent;
        final long queuedTime;
        final String connectionId;

        QueuedLogin(String playerName, UUID packetUUID, InetSocketAddress address, PacketReceiveEvent clonedEvent) {
            this.playerName = playerName;
            this.packetUUID = packetUUID;
            this.address = address;
            this.clonedEvent = clonedEvent;
            this.queuedTime = System.currentTimeMillis();
            // Same ip:port format as getConnectionId, so it matches the keys in
            // pendingVerifications and verifiedConnections.
            this.connectionId = address != null ? address.getAddress().getHostAddress() + ":" + address.getPort() : null;
        }
    }

    public LoginStartListener(Logger logger, ScheduledExecutorService scheduledExecutor, ExecutorService executor) {
        super(PacketListenerPriority.LOW);
        this.logger = logger;
        this.scheduledExecutor = scheduledExecutor;
        this.executor = executor;

        // The queue is drained every second, verified entries are swept every 5 s and the
        // repeat-name map every 10 s, all on the shared scheduler.
        scheduledExecutor.scheduleAtFixedRate(this::processQueue, 1, 1, TimeUnit.SECONDS);
        scheduledExecutor.scheduleAtFixedRate(this::cleanupVerifiedConnections, 5, 5, TimeUnit.SECONDS);
        scheduledExecutor.scheduleAtFixedRate(this::cleanupOldNames, 10, 10, TimeUnit.SECONDS);
    }

    @Override
    public void onPacketReceive(PacketReceiveEvent event) {
        if (event.getPacketType() != PacketType.Login.Client.LOGIN_START) return;

        // A malformed packet has its subnet cancellation counted, then is dropped and closed; no
        // connection id exists yet, so none is cleared.
        WrapperLoginClientLoginStart loginStart;
        try {
            loginStart = new WrapperLoginClientLoginStart(event);
        } catch (Exception ex) {
            recordSubnetCancellation(event);
            event.setCancelled(true);
            safelyClose(event, null);
            return;
        }

        InetSocketAddress address = event.getUser().getAddress();
        String connectionId = getConnectionId(address);

        // A connection marked verified within the last 2 s is carrying the packet re-injected by
        // processQueue, and returning without cancelling lets it through. A connection already in
        // pendingVerifications also returns here, so a second login start is not verified twice.
        if (connectionId != null) {
            if (isConnectionVerified(connectionId) || pendingVerifications.contains(connectionId)) {
                return;
            }
        }

        // The clone keeps the packet's user and data usable after this handler returns; every path
        // below ends by releasing it with cleanUp, via safelyClose or processQueue.
        PacketReceiveEvent clonedEvent;
        try {
            clonedEvent = event.clone();
        } catch (Exception ex) {
            event.setCancelled(true);
            safelyClose(event, connectionId);
            return;
        }
        // Cancelling the original means the server sees this login only if processQueue later
        // re-injects it.
        event.setCancelled(true);

        if (connectionId != null) {
            pendingVerifications.add(connectionId);
        }

        String playerName = loginStart.getUsername();
        UUID packetUUID = loginStart.getPlayerUUID().orElse(null);

        // Verification runs on the executor so MojangAPI lookups do not hold up packet handling.
        executor.execute(() -> {
            try {
                boolean passed = verifyLogin(playerName, packetUUID, address);
                if (passed) {
                    QueuedLogin queued = new QueuedLogin(playerName, packetUUID, address, clonedEvent);
                    // The connection leaves pendingVerifications only once it is queued; a full
                    // queue (25 entries) closes it instead of waiting.
                    if (loginQueue.offer(queued)) {
                        if (connectionId != null) {
                            pendingVerifications.remove(connectionId);
                        }
                    } else {
                        safelyClose(clonedEvent, connectionId);
                    }
                } else {
                    safelyClose(clonedEvent, connectionId);
                }
            } catch (Exception ex) {
                safelyClose(clonedEvent, connectionId);
                ex.printStackTrace();
            }
        });
    }

    /**
     * Each step swallows its own exception so the later ones still run, and the event is released
     * last, after its user has been used.
     */
    private void safelyClose(PacketReceiveEvent event, String connectionId) {
        try {
            event.getUser().closeConnection();
        } catch (Exception ignored) {}

        if (connectionId != null) {
            pendingVerifications.remove(connectionId);
        }

        try {
            event.cleanUp();
        } catch (Exception ignored) {}
    }

    private String getConnectionId(InetSocketAddress address) {
        if (address == null) return null;
        return address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    /**
     * Expired entries are removed here as well as by the 5 s sweep, so a connection counts as
     * verified for at most 2000 ms after marking.
     */
    private boolean isConnectionVerified(String connectionId) {
        Long verifiedTime = verifiedConnections.get(connectionId);
        if (verifiedTime == null) return false;
        if (System.currentTimeMillis() - verifiedTime > VERIFIED_TTL) {
            verifiedConnections.remove(connectionId);
            return false;
        }
        return true;
    }

    private void markConnectionVerified(String connectionId) {
        verifiedConnections.put(connectionId, System.currentTimeMillis());
    }

    private void cleanupVerifiedConnections() {
        long now = System.currentTimeMillis();
        verifiedConnections.entrySet().removeIf(entry -> (now - entry.getValue()) > VERIFIED_TTL);
    }

    /**
     * Takes at most LOGINS_PER_SECOND entries per run, so with one run per second the replay rate
     * is capped at 5 logins per second however long the queue is.
     */
    private void processQueue() {
        List<QueuedLogin> batch = new ArrayList<>(LOGINS_PER_SECOND);
        loginQueue.drainTo(batch, LOGINS_PER_SECOND);
        long now = System.currentTimeMillis();

        for (QueuedLogin queued : batch) {
            // Entries without an address are dropped from the batch at this point.
            if (queued.address == null) continue;

            // Example: an entry queued at 1000 and reached at 6001 is 5001 ms old, over QUEUE_TTL,
            // so its connection is closed.
            if (now - queued.queuedTime > QUEUE_TTL) {
                safelyClose(queued.clonedEvent, queued.connectionId);
                continue;
            }

            String connectionId = queued.connectionId;
            if (connectionId != null) {
                processingConnections.add(connectionId);
            }

            try {
                if (connectionId != null) {
                    // Must come before receivePacket, because the re-injected packet runs through
                    // onPacketReceive, which lets it pass only if the connection is already marked
                    // verified.
                    markConnectionVerified(connectionId);
                }

                User user = queued.clonedEvent.getUser();
                // Rebuilt from the stored name and UUID for the user's client version, with no
                // signature data.
                WrapperLoginClientLoginStart reInjectPacket = new WrapperLoginClientLoginStart(
                        user.getClientVersion(),
                        queued.playerName,
                        null,
                        queued.packetUUID
                );

                user.receivePacket(reInjectPacket);

            } catch (Exception ex) {
                try {
                    queued.clonedEvent.getUser().closeConnection();
                } catch (Exception ignored) {}
                ex.printStackTrace();
            } finally {
                if (connectionId != null) {
                    processingConnections.remove(connectionId);
                }
                // The clone is released whether or not re-injection succeeded.
                try {
                    queued.clonedEvent.cleanUp();
                } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Returns true to let the login through. A FastPass record matching this subnet accepts at
     * once, and the PENDING_VERIFICATION marker requires a Mojang UUID match. Otherwise LSV must
     * pass, a repeated base name forces a Mojang check, and the CheckCaller score decides the
     * outcome. A score of 100 or more is rejected; 50 or more, or a forced check, needs a Mojang
     * match and records a FastPass entry; anything else is accepted. Every rejection except a
     * failed UUID match on the PENDING_VERIFICATION path is counted against the subnet through
     * CRC.
     */
    private boolean verifyLogin(String playerName, UUID packetUUID, InetSocketAddress address) {
        String ip = address != null && address.getAddress() != null
                ? address.getAddress().getHostAddress()
                : (address != null ? address.getHostString() : "unknown");
        String subnet = SubnetUtils.extractSubnet(ip);

        String storedSubnet = FastPass.getVerified().get(playerName);
        // FastPass binds a name to the subnet it was verified from; the same name from another
        // subnet goes through the full checks.
        if (storedSubnet != null && storedSubnet.equals(subnet)) return true;

        if ("PENDING_VERIFICATION".equals(storedSubnet)) {
            if (!canUseMojangAPI()) {
                CRC.recordCancellation(subnet);
                return false;
            }

            UUID mojangUUID = MojangAPI.fetchUUID(playerName);
            // A packet without a UUID always fails here, since no fetched UUID equals null.
            if (mojangUUID == null || !mojangUUID.equals(packetUUID)) return false;

            FastPass.verify(playerName, subnet);
            try {
                // The login is accepted even if persisting the FastPass record throws.
                FastPass.save();
            } catch (Exception ignored) {}
            return true;
        }

        boolean valid = LSV.validate(playerName, packetUUID != null ? packetUUID.toString() : null);
        if (!valid) {
            CRC.recordCancellation(subnet);
            return false;
        }

        // isLikelyBot also records the base name, so calling it affects later logins.
        boolean suspicious = isLikelyBot(playerName);
        if (suspicious) {
            if (!canUseMojangAPI()) {
                CRC.recordCancellation(subnet);
                return false;
            }

            UUID realUUID = MojangAPI.fetchUUID(playerName);
            if (realUUID == null || packetUUID == null || !packetUUID.equals(realUUID)) {
                CRC.recordCancellation(subnet);
                return false;
            }
        }

        long now = System.currentTimeMillis();
        List<String> nameSnapshot;
        List<Long> timeSnapshot;

        // Names and times are appended and trimmed to the last 60 under one lock so the two lists
        // stay index-aligned; copies are taken so CheckCaller reads them outside the lock.
        synchronized (recentLoginLock) {
            recentNameList.add(playerName);
            recentTimestamps.add(now);

            if (recentNameList.size() > 60) {
                recentNameList.remove(0);
                recentTimestamps.remove(0);
            }

            nameSnapshot = new ArrayList<>(recentNameList);
            timeSnapshot = new ArrayList<>(recentTimestamps);
        }

        int score = CheckCaller.evaluate(playerName, packetUUID != null ? packetUUID.toString() : null, ip, subnet, recentNames, nameSnapshot, timeSnapshot);

        if (score >= 100) {
            CRC.recordCancellation(subnet);
            return false;
        }

        // Example: a score of 30 with 10 grants used so far forces a Mojang check, while a score
        // of 30 with 40 used skips it and accepts. Scores from 50 to 99 always need the check.
        boolean forceFastPass = shouldForceFastPassVerification(score);
        if (score >= 50 || forceFastPass) {
            if (!canUseMojangAPI()) {
                CRC.recordCancellation(subnet);
                return false;
            }

            UUID realUUID = MojangAPI.fetchUUID(playerName);
            if (realUUID == null || packetUUID == null || !packetUUID.equals(realUUID)) {
                CRC.recordCancellation(subnet);
                return false;
            }

            FastPass.verify(playerName, subnet);
            try {
                FastPass.save();
            } catch (Exception ignored) {}
        }

        return true;
    }

    private void recordSubnetCancellation(PacketReceiveEvent event) {
        InetSocketAddress address = event.getUser().getAddress();
        if (address != null && address.getAddress() != null) {
            String ip = address.getAddress().getHostAddress();
            String subnet = SubnetUtils.extractSubnet(ip);
            CRC.recordCancellation(subnet);
        }
    }

    /**
     * Flags a name ending in digits whose base, the name with its trailing digits stripped, is
     * still in recentNames, e.g. "Name" then "Name7", or "Name1" then "Name2". Entries are swept
     * once older than 60 s, checked every 10 s. The base is stored on every call, with or without
     * digits.
     */
    private boolean isLikelyBot(String name) {
        String base = extractBaseName(name);
        boolean hasDigits = name.matches(".*\\d+$");
        boolean result = hasDigits && recentNames.containsKey(base);
        recentNames.put(base, System.currentTimeMillis());
        return result;
    }

    /**
     * Example: "Builder042" gives "Builder"; a name without trailing digits is returned unchanged.
     */
    private String extractBaseName(String name) {
        if (name == null || name.isEmpty()) return name;
        int i = name.length() - 1;
        while (i >= 0 && Character.isDigit(name.charAt(i))) i--;
        return i < name.length() - 1 ? name.substring(0, i + 1) : name;
    }

    private void cleanupOldNames() {
        long now = System.currentTimeMillis();
        recentNames.entrySet().removeIf(e -> now - e.getValue() > NAME_TTL);
    }

    /**
     * Fixed 60 s window allowing 100 grants: the 100th call in a window succeeds and the 101st
     * fails until the window is over 60 s old, when the count restarts at zero. Synchronized so
     * the reset and the check-then-increment happen together.
     */
    private static synchronized boolean canUseMojangAPI() {
        long now = System.currentTimeMillis();
        if (now - apiWindowStart > WINDOW_MS) {
            apiWindowStart = now;
            apiCalls.set(0);
        }
        if (apiCalls.get() >= API_LIMIT) return false;
        apiCalls.incrementAndGet();
        return true;
    }

    /**
     * Reads the counter without rolling the window, so it sees the previous window's count until
     * canUseMojangAPI next resets it.
     */
    private boolean shouldForceFastPassVerification(int score) {
        return apiCalls.get() < 25 && score < 50;
    }
}
