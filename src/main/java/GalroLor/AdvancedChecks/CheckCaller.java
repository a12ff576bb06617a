/*
 * Adds the points from many separate checks into one score. Some checks look at the recent name
 * list and timestamps, some at the single player name, and one at the UUID, and a local branch
 * handles names that end in digits. Each check returns its own points, so the order of the
 * additions does not change the total.
 */
package GalroLor.AdvancedChecks;

import java.util.List;
import java.util.Map;

import lombok.experimental.UtilityClass;

@UtilityClass
public class CheckCaller {

    public static int evaluate(String playerName, String uuid, String ip, String subnet,
                               Map<String, Long> recentNames, List<String> recentNameList,
                               List<Long> recentTimestamps) {

        // A null name scores 0 before any check runs, and evaluateWordNumberBranch depends on
        // getting a non-null name.
        if (playerName == null) return 0;
        int totalScore = 0;

        totalScore += Check1.scoreLengthPattern(recentNameList);

        totalScore += Check2.scoreCapitalizationPatternSwarm(recentNameList);

        // This check is given the current wall-clock time, so its result depends on when evaluate
        // is called.
        totalScore += Check10.scoreSuspiciousTiming(recentTimestamps, System.currentTimeMillis());

        totalScore += Check17.scoreEditDistanceClustering(playerName, recentNameList);

        totalScore += Check3.scoreLowercaseRepeatPattern(playerName);

        totalScore += Check4.scoreWordRepeatTruncatedPattern(playerName);

        totalScore += Check5.scoreWordNumberTruncationPattern(playerName);

        totalScore += Check6.scoreLeetPattern(playerName);

        totalScore += Check7.scoreHumanNameNumberPattern(playerName);

        totalScore += Check8.scoreBotKeyword(playerName);

        totalScore += Check9.scoreRepeatedWordPairPattern(playerName);

        totalScore += Check11.scoreSyntheticWord(playerName);

        totalScore += Check16.scoreEntropy(playerName);

        totalScore += Check18.scoreDegeneratePattern(playerName);

        totalScore += Check15.scoreUUIDVersion(uuid);

        totalScore += evaluateWordNumberBranch(playerName);

        return totalScore;
    }

    // Names ending in 2-4 digits whose word segments are mostly not human-like
    private static int evaluateWordNumberBranch(String playerName) {
        int len = playerName.length();
        if (len < 4) return 0;

        int digitStart = len;
        while (digitStart > 0 && playerName.charAt(digitStart - 1) >= '0' && playerName.charAt(digitStart - 1) <= '9') {
            digitStart--;
        }

        int digitCount = len - digitStart;
        // Names made only of digits (digitStart 0) score 0, and so do digit tails shorter than 2
        // or longer than 4.
        if (digitCount < 2 || digitCount > 4 || digitStart == 0) return 0;

        int segmentStart = 0;
        int totalSegments = 0;
        int syntheticSegments = 0;

        // Segments split at underscores and lowercase-to-uppercase transitions
        for (int i = 1; i <= digitStart; i++) {
            // For "BlueFox_Run42", digitStart is 11 and the splits at i=4, i=7 and i=11 give the
            // segments "Blue", "Fox" and "Run".
            if (i == digitStart ||
                    playerName.charAt(i) == '_' ||
                    ((playerName.charAt(i - 1) >= 'a' && playerName.charAt(i - 1) <= 'z') &&
                            (playerName.charAt(i) >= 'A' && playerName.charAt(i) <= 'Z'))) {

                String segment = playerName.substring(segmentStart, i);

                if (!segment.isEmpty() && !segment.equals("_")) {
                    totalSegments++;
                    if (!Check13.isHumanLike(segment)) syntheticSegments++;
                }

                // Stepping past the underscore keeps it out of the next segment, and the "_" test
                // above drops the lone underscore left by a double underscore just before the
                // digits.
                if (i < digitStart && playerName.charAt(i) == '_') i++;
                segmentStart = i;
            }
        }

        if (totalSegments == 0) return 0;
        // This uses a floored percentage: 3 of 3 non-human-like segments gives 100 and 20 points,
        // while 2 of 3 gives 66 and 0.
        return (syntheticSegments * 100 / totalSegments) >= 75 ? 20 : 0;
    }
}
