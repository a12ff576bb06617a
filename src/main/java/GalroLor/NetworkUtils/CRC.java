/*
 * Counts cancellations per key in fixed 60-second windows and logs a warning when a window reaches
 * ten; init must run first, because recordCancellation uses the logger.
 */
package GalroLor.NetworkUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import lombok.experimental.UtilityClass;

@UtilityClass
public class CRC {

    private static final long WINDOW_MS = 60000;
    private static final int WARN_THRESHOLD = 10;
    // Per key: {window start, cancellations in it}
    private static final Map<String, long[]> windows = new ConcurrentHashMap<>();
    private static Logger logger;

    public static void init(Logger log) {
        logger = log;
    }

    public static void recordCancellation(String key) {
        long now = System.currentTimeMillis();
        // compute runs atomically per key in ConcurrentHashMap; a window 60000 ms old or older
        // restarts at count 1.
        long[] window = windows.compute(key, (k, w) -> w == null || now - w[0] >= WINDOW_MS
                ? new long[]{now, 1} : new long[]{w[0], w[1] + 1});
        // Testing for equality makes the warning fire once per window, on the tenth cancellation.
        if (window[1] == WARN_THRESHOLD) {
            logger.warning("[CRC] " + key + " reached " + WARN_THRESHOLD + " cancellations within 60s");
        }
    }
}
