package GalroLor.AdvancedChecks;

import lombok.experimental.UtilityClass;

@UtilityClass
public class Check4 {

    // A word followed by a shorter prefix of itself, ignoring case: "PlayerPlay", "SteveSte"
    public static int scoreWordRepeatTruncatedPattern(String name) {
        if (name == null) return 0;
        int len = name.length();
        for (int word = 3; word <= len - 2; word++) {
            int prefix = len - word;
            if (prefix < word && name.regionMatches(true, word, name, 0, prefix)) return 15;
        }
        return 0;
    }
}
