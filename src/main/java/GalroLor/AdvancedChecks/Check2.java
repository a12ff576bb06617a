/*
 * Measures how alike a batch of names is. scoreCapitalizationPatternSwarm turns each name into a
 * key of ASCII character classes plus length, finds how many names share the most common key, and
 * maps that share to 0 to 70 points. capitalizationPattern separately builds a readable class
 * string using Unicode-aware character tests.
 */
package GalroLor.AdvancedChecks;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.experimental.UtilityClass;

@UtilityClass
public class Check2 {

    public static String capitalizationPattern(String name) {
        StringBuilder sb = new StringBuilder();
        // For example "Ab1_" becomes "UlDX".
        for (char c : name.toCharArray()) {
            if (Character.isUpperCase(c)) sb.append('U');
            else if (Character.isLowerCase(c)) sb.append('l');
            else if (Character.isDigit(c)) sb.append('D');
            else sb.append('X');
        }
        return sb.toString();
    }

    public static int scoreCapitalizationPatternSwarm(List<String> names) {
        if (names == null) return 0;
        int size = names.size();
        // Fewer than 10 entries scores 0, and null entries are skipped but still counted in size,
        // which lowers the percentage.
        if (size < 10) return 0;
        Map<Long, Integer> freq = new HashMap<>(size);
        int maxCount = 0;
        for (int i = 0; i < size; i++) {
            String n = names.get(i);
            if (n == null) continue;
            // Two bits per character class, name length in the upper 32 bits
            long pattern = 0L;
            int len = n.length();
            for (int j = 0; j < len; j++) {
                char c = n.charAt(j);
                long type = (c >= 'A' && c <= 'Z') ? 0 : (c >= 'a' && c <= 'z') ? 1 : (c >= '0' && c <= '9') ? 2 : 3;
                pattern |= (type << (j << 1));
            }
            pattern |= ((long) len) << 32;
            int count = freq.getOrDefault(pattern, 0) + 1;
            freq.put(pattern, count);
            if (count > maxCount) maxCount = count;
        }
        // This is the floored percentage of the largest group: 7 of 12 gives 58, which falls in
        // the 50 band for 45 points.
        int pct = (maxCount * 100) / size;
        if (pct >= 95) return 70;
        if (pct >= 90) return 65;
        if (pct >= 80) return 60;
        if (pct >= 70) return 55;
        if (pct >= 60) return 50;
        if (pct >= 50) return 45;
        if (pct >= 40) return 40;
        if (pct >= 30) return 35;
        if (pct >= 20) return 30;
        if (pct >= 10) return 25;
        return 0;
    }
}
