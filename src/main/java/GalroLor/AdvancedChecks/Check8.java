/*
 * Gives 15 points when a name contains any keyword from a fixed list as a case-insensitive
 * substring. Keywords are checked in order and the check stops at the first hit.
 */
package GalroLor.AdvancedChecks;

import lombok.experimental.UtilityClass;

@UtilityClass
public class Check8 {

    /**
     * A keyword can match anywhere in the name, so "xXAutoFarm" hits "auto" and "Alton" hits
     * "alt".
     */
    private static final String[] BOT_KEYWORDS = {"bot", "alt", "afk", "farm", "grind", "macro", "auto", "mob"};

    public static int scoreBotKeyword(String name) {
        if (name == null) return 0;
        int len = name.length();
        if (len < 3) return 0;

        for (int k = 0; k < BOT_KEYWORDS.length; k++) {
            String keyword = BOT_KEYWORDS[k];
            if (containsIgnoreCase(name, keyword)) {
                return 15;
            }
        }
        return 0;
    }

    // Keywords are expected to be lowercase; only the target is folded
    private static boolean containsIgnoreCase(String target, String keyword) {
        int tLen = target.length();
        int kLen = keyword.length();

        if (kLen > tLen) return false;

        // Every start offset is tried in turn, and folding adds 32 only to A to Z, so all other
        // characters are compared unchanged.
        for (int i = 0; i <= tLen - kLen; i++) {
            boolean match = true;
            for (int j = 0; j < kLen; j++) {
                char tChar = target.charAt(i + j);
                char kChar = keyword.charAt(j);

                if (tChar >= 'A' && tChar <= 'Z') {
                    tChar += 32;
                }

                if (tChar != kChar) {
                    match = false;
                    break;
                }
            }
            if (match) return true;
        }
        return false;
    }
}
