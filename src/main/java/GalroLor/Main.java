/*
 * Ties packet listeners, thread pools and FastPass storage to the server lifecycle. onLoad builds
 * and loads PacketEvents. onEnable reads config, creates two pools shared by the handshake and
 * login-start listeners, initialises HPV and CRC, loads FastPass, and registers the listeners and
 * the command before calling PacketEvents init. onDisable saves FastPass, terminates PacketEvents
 * and stops both pools.
 */
package GalroLor;

import GalroLor.Commands.FastPassCommand;
import GalroLor.EventListeners.HandshakeListener;
import GalroLor.EventListeners.LoginStartListener;
import GalroLor.NetworkUtils.CRC;
import GalroLor.NetworkUtils.FastPass;
import GalroLor.NetworkUtils.HPV;

import com.github.retrooper.packetevents.PacketEvents;

import io.github.retrooper.packetevents.factory.spigot.SpigotPacketEventsBuilder;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.java.JavaPlugin;

public final class Main extends JavaPlugin {

    /**
     * The pools are created in onEnable, so they stay null if enable never ran, and the null
     * checks in onDisable cover that case.
     */
    private ExecutorService executor;
    private ScheduledExecutorService scheduledExecutor;
    private HandshakeListener handshakeListener;
    private LoginStartListener loginStartListener;

    @Override
    public void onLoad() {
        PacketEvents.setAPI(SpigotPacketEventsBuilder.build(this));
        PacketEvents.getAPI().load();

    }

    @Override
    public void onEnable() {
        saveDefaultConfig();
        reloadConfig();

        executor = createAdaptiveThreadPool();
        scheduledExecutor = createScheduledExecutor();

        // Fall back to the server's own bind address and port when not configured
        String expectedHost = getConfig().getString("expected-host");
        // An empty bind IP falls back to loopback, and a configured "localhost" is replaced in the
        // same way.
        if (expectedHost == null || expectedHost.isEmpty() || expectedHost.equalsIgnoreCase("localhost")) {
            expectedHost = getServer().getIp().isEmpty() ? "127.0.0.1" : getServer().getIp();
        }
        // getInt gives 0 for a missing key, which falls through to the server's own port.
        int expectedPort = getConfig().getInt("expected-port");
        if (expectedPort <= 0) {
            expectedPort = getServer().getPort();
        }

        HPV.init(expectedHost, expectedPort,getLogger());

        this.handshakeListener = new HandshakeListener(executor, scheduledExecutor, getLogger());
        this.loginStartListener = new LoginStartListener(getLogger(), scheduledExecutor, executor);

        CRC.init(getLogger());

        File dataFolder = getDataFolder();
        if (!dataFolder.exists()) {
            dataFolder.mkdirs();
        }
        getLogger().info("Initialising FastPass system...");
        // A FastPass load failure is only logged, and enabling carries on.
        try {
            FastPass.load(dataFolder);
            getLogger().info("FastPass successfully loaded and initialised");
        } catch (IOException e) {
            getLogger().severe("FastPass failed to initialise: " + e.getMessage());
        }

        PacketEvents.getAPI().getEventManager().registerListener(this.handshakeListener);
        PacketEvents.getAPI().getEventManager().registerListener(this.loginStartListener);

        getCommand("GalroLor").setExecutor(new FastPassCommand());

        // Init runs last, so both listeners are already registered when it starts.
        PacketEvents.getAPI().init();
    }

    @Override
    public void onDisable() {

        try {
            FastPass.save();
            getLogger().info("FastPass saved successfully");
        } catch (IOException e) {
            getLogger().severe("Failed to save FastPass: " + e.getMessage());
        }

        PacketEvents.getAPI().terminate();

        if (executor != null) {
            // shutdownNow interrupts running tasks and drops queued ones without waiting for them.
            executor.shutdownNow();
        }
        if (scheduledExecutor != null) {
            scheduledExecutor.shutdownNow();
        }
    }

    private ExecutorService createAdaptiveThreadPool() {
        int cores = Runtime.getRuntime().availableProcessors();
        // With 4 cores this gives 4 core and 8 maximum threads, and with 1 core it gives 1 and 3.
        int maxThreads = Math.max(cores + 2, cores * 2);
        // Because the queue is bounded at 1000, threads above core size start only once the queue
        // is full. When the queue is full and the pool is at its maximum, the default policy
        // rejects new tasks with RejectedExecutionException, and extra threads end after 60 idle
        // seconds.
        return new ThreadPoolExecutor(
                cores,
                maxThreads,
                60L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(1000)
        );
    }

    private ScheduledExecutorService createScheduledExecutor() {
        int cores = Runtime.getRuntime().availableProcessors();
        // This keeps at least 2 scheduler threads even on a single-core host.
        int poolSize = Math.max(cores, 2);
        return Executors.newScheduledThreadPool(poolSize);
    }
}
