/*
 * Scores 10 when the whole name is an uppercase letter, three or more lowercase letters and 2 to 4
 * digits, and that word passes Check13.isHumanLike; Xkcdq2004 fails on its missing vowel.
 */
package GalroLor.AdvancedChecks;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.experimental.UtilityClass;

@UtilityClass
public class Check7 {

    private static final Pattern NAME_NUMBER = Pattern.compile("([A-Z][a-z]{3,})[0-9]{2,4}");

    // A capitalised, human-like word and 2-4 digits: "Emily2004"
    public static int scoreHumanNameNumberPattern(String name) {
        if (name == null) return 0;
        Matcher m = NAME_NUMBER.matcher(name);
        if (!m.matches()) return 0;
        return Check13.isHumanLike(m.group(1)) ? 10 : 0;
    }
}
