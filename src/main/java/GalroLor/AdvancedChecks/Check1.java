package GalroLor.AdvancedChecks;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.experimental.UtilityClass;

@UtilityClass
public class Check1 {

    // Share of the most common name length among the recent names
    public static int scoreLengthPattern(List<String> names) {
        if (names == null) return 0;
        int size = names.size();
        if (size < 10) return 0;
        Map<Integer, Integer> freq = new HashMap<>();
        int maxCount = 0;
        for (String n : names) {
            if (n == null) continue;
            maxCount = Math.max(maxCount, freq.merge(n.length(), 1, Integer::sum));
        }
        // Null entries still count in size, as in Check2.
        int pct = (maxCount * 100) / size;
        if (pct >= 90) return 40;
        if (pct >= 70) return 30;
        if (pct >= 50) return 20;
        if (pct >= 35) return 10;
        return 0;
    }
}
