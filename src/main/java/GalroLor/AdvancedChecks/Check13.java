package GalroLor.AdvancedChecks;

import lombok.experimental.UtilityClass;

@UtilityClass
public class Check13 {

    // Letters only: a vowel (y counts) and no run of 5 consonants; under 3 letters always passes
    public static boolean isHumanLike(String segment) {
        int letters = 0;
        int consonantRun = 0;
        boolean vowel = false;
        for (char c : segment.toLowerCase().toCharArray()) {
            if (c < 'a' || c > 'z') continue;
            letters++;
            if ("aeiouy".indexOf(c) >= 0) {
                vowel = true;
                consonantRun = 0;
            } else if (++consonantRun >= 5) {
                return false;
            }
        }
        if (letters < 3) return true;
        return vowel;
    }
}
