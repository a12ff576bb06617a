/*
 * Tests the name checks twice over: end to end through CheckCaller.evaluate with a fixed address
 * and subnet, and one by one at the edges where each score changes, using lists of recent names
 * and login times that the test builds itself.
 */
package GalroLor.AdvancedChecks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class CheckCallerTest {

    /**
     * randomUUID gives a version 4 UUID, which Check15.scoreUUIDVersion scores 0.
     */
    private static final String V4 = UUID.randomUUID().toString();
    private static final List<String> VARIED = List.of("Notch", "jeb_", "Dinnerbone", "Grumm", "Marc_Watson",
            "Alex", "SteveTheBuilder", "Kat", "lilypad22", "Ocelot");

    private static int evaluate(String name, List<String> names, List<Long> times) {
        return CheckCaller.evaluate(name, V4, "203.0.113.7", "203.0.113.0/24", new HashMap<>(), names, times);
    }

    @Test
    void scoresOrdinarySyntheticAndSwarmNames() {
        long now = System.currentTimeMillis();
        List<Long> spread = new ArrayList<>();
        // The logins are one minute apart, so at most one falls within Check10's ten seconds and
        // timing scores 0.
        for (int i = 0; i < VARIED.size(); i++) spread.add(now - i * 60000L);
        int notch = evaluate("Notch", VARIED, spread);
        assertTrue(notch < 50);
        assertTrue(evaluate("xkcdqwrtzp", VARIED, spread) > notch);

        List<String> swarm = new ArrayList<>();
        List<Long> burst = new ArrayList<>();
        // Builds 21 names, Bot_1234 to Bot_1254, logged 100 ms apart; all have length 8, so Check1
        // scores 40, 21 recent logins give Check10 25, and many neighbours within two edits give
        // Check17 35.
        for (int i = 1234; i <= 1254; i++) {
            swarm.add("Bot_" + i);
            burst.add(now - (1254 - i) * 100L);
        }
        assertTrue(evaluate("Bot_1254", swarm, burst) >= 100);
    }

    @Test
    void tiersChangeAtTheirEdges() {
        // Nine names of length 4 and one of length 10 make 90%, which scores 40; swapping in a
        // length-5 name leaves 80%, which scores 30.
        List<String> lengths = new ArrayList<>(Collections.nCopies(9, "Alex"));
        lengths.add("Dinnerbone");
        assertEquals(40, Check1.scoreLengthPattern(lengths));
        lengths.set(0, "Grumm");
        assertEquals(30, Check1.scoreLengthPattern(lengths));

        long now = 100000;
        // Eight timestamps exactly 10000 ms old still count and reach the 8 needed for 10; moving
        // one to 10001 ms leaves 7, which scores 0.
        List<Long> times = new ArrayList<>(Collections.nCopies(8, now - 10000));
        assertEquals(10, Check10.scoreSuspiciousTiming(times, now));
        times.set(0, now - 10001);
        assertEquals(0, Check10.scoreSuspiciousTiming(times, now));

        // Against Steve, the names Steve1, Stove and Steev (two substitutions) are close and
        // Alexander is not: 3 neighbours score 15, and replacing Steev leaves 2, which scores 0.
        List<String> near = new ArrayList<>(List.of("Steve", "Steve1", "Stove", "Steev", "Alexander"));
        assertEquals(15, Check17.scoreEditDistanceClustering("Steve", near));
        near.set(3, "Herobrine");
        assertEquals(0, Check17.scoreEditDistanceClustering("Steve", near));
    }

    @Test
    void scoresNamePatterns() {
        assertEquals(15, Check4.scoreWordRepeatTruncatedPattern("PlayerPlay"));
        assertEquals(0, Check4.scoreWordRepeatTruncatedPattern("PlayerPlayer"));
        assertEquals(15, Check5.scoreWordNumberTruncationPattern("Abcdefghij_12345"));
        assertEquals(0, Check5.scoreWordNumberTruncationPattern("Abcdefghij_1234"));
        assertEquals(10, Check6.scoreLeetPattern("H4ck3r"));
        assertEquals(20, Check6.scoreLeetPattern("H4ck3r1ng"));
        assertEquals(10, Check7.scoreHumanNameNumberPattern("Emily2004"));
        assertEquals(0, Check7.scoreHumanNameNumberPattern("Xkcdq2004"));
        assertEquals(20, Check9.scoreRepeatedWordPairPattern("lucky_Lucky"));
        assertEquals(0, Check9.scoreRepeatedWordPairPattern("lucky__lucky"));
        assertEquals(30, Check18.scoreDegeneratePattern("xXxXxX"));
        assertEquals(15, Check18.scoreDegeneratePattern("abbbbc"));
        assertEquals(20, Check11.scoreSyntheticWord("Qwrtzp_1"));
    }

    @Test
    void judgesHumanLikeWordsAndUUIDVersions() {
        // Two letters pass whatever they are; xkcd has no vowel, and abrrrrt has the
        // five-consonant run b, r, r, r, r.
        assertTrue(Check13.isHumanLike("Xy"));
        assertTrue(Check13.isHumanLike("Bob"));
        assertFalse(Check13.isHumanLike("xkcd"));
        assertFalse(Check13.isHumanLike("abrrrrt"));

        assertEquals(0, Check15.scoreUUIDVersion(V4));
        // nameUUIDFromBytes builds a version 3 UUID and scores 15; the fixed string below has
        // version digit 1 and so falls in the 25 tier.
        assertEquals(15, Check15.scoreUUIDVersion(UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8)).toString()));
        assertEquals(25, Check15.scoreUUIDVersion("6ba7b810-9dad-11d1-80b4-00c04fd430c8"));
        assertEquals(0, Check15.scoreUUIDVersion("not-a-uuid"));
    }
}
