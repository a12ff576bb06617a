/*
 * Scores a burst of logins from how many timestamps fall within ten seconds of now; a list with
 * fewer than five timestamps scores 0.
 */
package GalroLor.AdvancedChecks;

import java.util.List;

import lombok.experimental.UtilityClass;

@UtilityClass
public class Check10 {

    private static final long WINDOW_MS = 10000;

    // Logins within the last 10 s
    public static int scoreSuspiciousTiming(List<Long> timestamps, long now) {
        if (timestamps == null) return 0;
        if (timestamps.size() < 5) return 0;
        int recent = 0;
        for (long t : timestamps) {
            // The test is inclusive: a timestamp exactly 10000 ms old counts, and one 10001 ms old
            // does not.
            if (now - t <= WINDOW_MS) recent++;
        }
        if (recent >= 30) return 40;
        if (recent >= 15) return 25;
        if (recent >= 8) return 10;
        return 0;
    }
}
