/*
 * Gives 15 points when a name ends in a run of lowercase a to z letters that matches the same
 * number of characters at its start, as in "Mark2mark".
 */
package GalroLor.AdvancedChecks;

import lombok.experimental.UtilityClass;

@UtilityClass
public class Check3 {

    // Flags names whose trailing lowercase run repeats the start of the name
    public static int scoreLowercaseRepeatPattern(String name) {
        if (name == null) return 0;
        int len = name.length();

        if (len < 6) return 0;

        int i = len - 1;
        while (i >= 0) {
            char c = name.charAt(i);
            if (c < 'a' || c > 'z') {
                break;
            }
            i--;
        }

        // A name with no trailing lowercase run, or one that is all lowercase, scores 0.
        if (i == len - 1 || i == -1) {
            return 0;
        }

        int suffixStart = i + 1;
        int suffixLen = len - suffixStart;

        for (int j = 0; j < suffixLen; j++) {
            char startChar = name.charAt(j);
            char suffixChar = name.charAt(suffixStart + j);

            if (startChar != suffixChar) {
                // Only an uppercase start character may differ, and only by its lowercase form: in
                // "Mark2mark" 'M' matches 'm' and the rest are equal, so it scores 15.
                if (startChar >= 'A' && startChar <= 'Z') {
                    if (startChar + 32 != suffixChar) {
                        return 0;
                    }
                } else {
                    return 0;
                }
            }
        }
        return 15;
    }
}
