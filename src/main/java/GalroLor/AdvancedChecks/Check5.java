/*
 * Scores 15 for a name of exactly 16 characters made of four or more letters, an optional
 * underscore and digits to the end, as in Abcdefghij_12345.
 */
package GalroLor.AdvancedChecks;

import java.util.regex.Pattern;

import lombok.experimental.UtilityClass;

@UtilityClass
public class Check5 {

    private static final Pattern WORD_NUMBER = Pattern.compile("[A-Za-z]{4,}_?[0-9]+");

    // A generated word+number cut at the 16-character name limit
    public static int scoreWordNumberTruncationPattern(String name) {
        if (name == null) return 0;
        if (name.length() != 16) return 0;
        return WORD_NUMBER.matcher(name).matches() ? 15 : 0;
    }
}
