package GalroLor.AdvancedChecks;

import lombok.experimental.UtilityClass;

@UtilityClass
public class Check11 {

    // Names whose letters, taken together, do not read as a word
    public static int scoreSyntheticWord(String name) {
        if (name == null) return 0;
        String letters = name.replaceAll("[^A-Za-z]", "");
        if (letters.length() < 6) return 0;
        return Check13.isHumanLike(letters) ? 0 : 20;
    }
}
