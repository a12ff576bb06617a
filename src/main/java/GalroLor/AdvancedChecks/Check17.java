/*
 * Counts how many recent names lie within two edits of the given name, ignoring case, and maps 3,
 * 5 or 8 such neighbours to 15, 25 or 35.
 */
package GalroLor.AdvancedChecks;

import java.util.List;

import lombok.experimental.UtilityClass;

@UtilityClass
public class Check17 {

    // Recent names within edit distance 1-2 of this one; the name itself is skipped
    public static int scoreEditDistanceClustering(String name, List<String> names) {
        if (name == null || names == null) return 0;
        if (names.size() < 5) return 0;
        String lower = name.toLowerCase();
        int close = 0;
        for (String n : names) {
            // Entries equal to the name apart from case are skipped, so copies of the name itself
            // never count as neighbours.
            if (n == null || n.equalsIgnoreCase(name)) continue;
            if (levenshtein(lower, n.toLowerCase()) <= 2) close++;
        }
        if (close >= 8) return 35;
        if (close >= 5) return 25;
        if (close >= 3) return 15;
        return 0;
    }

    /**
     * Computes edit distance using two rows: prev holds the distances for a's first i-1
     * characters, and the rows swap after each pass, so prev ends with the full row and its last
     * cell is the distance.
     */
    private static int levenshtein(String a, String b) {
        int[] prev = new int[b.length() + 1];
        int[] cur = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) prev[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            cur[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int substitution = prev[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1);
                cur[j] = Math.min(substitution, Math.min(prev[j], cur[j - 1]) + 1);
            }
            int[] swap = prev;
            prev = cur;
            cur = swap;
        }
        return prev[b.length()];
    }
}
