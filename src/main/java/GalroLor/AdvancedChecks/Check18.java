/*
 * Scores names of four or more characters that use at most two distinct characters, ignoring case,
 * with 30, or else contain four identical characters in a row, case kept, with 15.
 */
package GalroLor.AdvancedChecks;

import lombok.experimental.UtilityClass;

@UtilityClass
public class Check18 {

    // At most 2 distinct characters ("xXxXxX"), else a run of 4 identical ones
    public static int scoreDegeneratePattern(String name) {
        if (name == null) return 0;
        int len = name.length();
        if (len < 4) return 0;
        if (name.toLowerCase().chars().distinct().count() <= 2) return 30;
        int run = 1;
        for (int i = 1; i < len; i++) {
            run = name.charAt(i) == name.charAt(i - 1) ? run + 1 : 1;
            if (run >= 4) return 15;
        }
        return 0;
    }
}
