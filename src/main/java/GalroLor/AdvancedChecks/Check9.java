/*
 * Scores 20 when the whole name is one run of three or more letters or digits written twice,
 * ignoring case, with at most one underscore between the copies.
 */
package GalroLor.AdvancedChecks;

import java.util.regex.Pattern;

import lombok.experimental.UtilityClass;

@UtilityClass
public class Check9 {

    private static final Pattern WORD_PAIR = Pattern.compile("([A-Za-z0-9]{3,})_?\\1", Pattern.CASE_INSENSITIVE);

    // One word written twice: "BobBob", "lucky_lucky"
    public static int scoreRepeatedWordPairPattern(String name) {
        if (name == null) return 0;
        return WORD_PAIR.matcher(name).matches() ? 20 : 0;
    }
}
