/*
 * Counts digits from 0, 1, 3, 4, 5 and 7 that sit between two letters, so the first and last
 * characters never count; H4ck3r1ng has 4, 3 and 1 placed that way, scoring 20.
 */
package GalroLor.AdvancedChecks;

import lombok.experimental.UtilityClass;

@UtilityClass
public class Check6 {

    // Digits standing for letters between two letters: "H4ck3r" has 2
    public static int scoreLeetPattern(String name) {
        if (name == null) return 0;
        int count = 0;
        for (int i = 1; i < name.length() - 1; i++) {
            if ("013457".indexOf(name.charAt(i)) >= 0
                    && Character.isLetter(name.charAt(i - 1))
                    && Character.isLetter(name.charAt(i + 1))) count++;
        }
        if (count >= 3) return 20;
        if (count == 2) return 10;
        return 0;
    }
}
