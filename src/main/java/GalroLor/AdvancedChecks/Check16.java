/*
 * Scores one name by its Shannon entropy over ASCII characters, giving 0, 10, 15 or 25 points and
 * only to names of at least 10 characters.
 */
package GalroLor.AdvancedChecks;

import lombok.experimental.UtilityClass;

@UtilityClass
public class Check16 {

    private static final double LN2 = Math.log(2);

    // Scores names by their Shannon entropy (bits per character, ASCII only)
    public static int scoreEntropy(String name) {
        if (name == null) return 0;
        int len = name.length();
        if (len < 8) return 0;
        int[] freq = new int[128];
        for (int i = 0; i < len; i++) {
            char c = name.charAt(i);
            // Non-ASCII characters still count in len but not in freq, so they can only lower the
            // entropy.
            if (c < 128) freq[c]++;
        }
        double entropy = 0.0;
        for (int i = 0; i < 128; i++) {
            if (freq[i] == 0) continue;
            double p = (double) freq[i] / len;
            entropy -= p * (Math.log(p) / LN2);
        }
        // Entropy cannot exceed log2 of the length, so above 3.5 needs at least 12 characters and
        // above 3.8 at least 14.
        if (len >= 10 && entropy > 3.8) return 25;
        if (len >= 12 && entropy > 3.6) return 15;
        if (len >= 10 && entropy > 3.5) return 10;
        return 0;
    }
}
