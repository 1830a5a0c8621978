/*
 * Walks missions through their states: main menu 13, difficulty 18, briefing 1, loading 2, play 3,
 * pause 9, game over 4, results 5 and ending 24, with 23 as the confirmation shown before a New
 * game over saved progress, a quit or a restart. newGameToPlay and continueToPlay are the way into
 * play for the other test classes too. Saved progress is set up by writing lastChannelA (and
 * lastIndex) before a menu pick, and missions are ended at once by the # 1 8 # key sequence or by
 * calling startMenuA and startMenuB.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import harness.Emulator;
import org.junit.After;
import org.junit.Test;

/** A mission from New game through the briefing and loading to play, pause and its end. */
public class MissionTest {
    static final int KEY_1 = 49, KEY_8 = 56, KEY_POUND = 35;
    Emulator emu;

    @After
    public void stop() {
        if (emu != null) emu.stop();
    }

    /** New game, the first difficulty, the briefing read to its end, Select, loading, play. */
    static void newGameToPlay(Emulator emu) {
        Game.pick(emu, 1);
        Game.waitState(emu, 18, 3000);
        Game.tap(emu, Game.SELECT);
        Game.waitState(emu, 1, 3000);
        // Select is only tapped once introState reaches 2, with the briefing text shown; the
        // loading after it can take up to 30 seconds.
        emu.waitFor("the briefing text", 30000, () -> (Integer) Game.get(emu, "introState") == 2);
        Game.tap(emu, Game.SELECT);
        Game.waitState(emu, 2, 3000);
        Game.waitState(emu, 3, 30000);
    }

    /**
     * Taps the keys one at a time in order; tap waits for each to be taken, so no two merge into
     * one press.
     */
    static void cheat(Emulator emu, int... keys) {
        for (int k : keys) {
            Game.tap(emu, k);
        }
    }

    @Test
    public void newGameBriefingLoadingAndTheLeaderWalks() {
        emu = Game.toMenu(null);
        newGameToPlay(emu);
        assertEquals(0, Game.get(emu, "stage"));
        assertTrue("the player's unit", emu.getStatic("Unit", "hero") != null);
        assertTrue("the map", Game.get(emu, "activeMask") != null);
        Game.skipDialogs(emu);
        Object hero = emu.getStatic("Unit", "hero");
        int x = ((int[]) Emulator.get(hero, "position"))[0];
        Game.walk(emu, Game.RIGHT, "the leader to walk right", () -> ((int[]) Emulator.get(hero, "position"))[0] > x);
    }

    @Test
    public void newGameAsksFirstAndMissionSelectListsTheMissionsReached() {
        emu = Game.toMenu(null);
        // Setting both fields to 2 gives the game saved progress, so New game asks first (state
        // 23, dismissed with the right soft key) and Mission select lists three missions.
        emu.setStatic("GameScreen", "lastIndex", 2);
        emu.setStatic("GameScreen", "lastChannelA", 2);
        Game.pick(emu, 1);
        Game.waitState(emu, 23, 3000);
        Game.tap(emu, Game.RIGHT_SOFT);
        Game.waitState(emu, 13, 3000);
        Game.pick(emu, 2);
        Game.waitState(emu, 7, 3000);
        // Four Downs from the first of three missions wrap 0, 1, 2, 0, 1 and stop on the second.
        for (int i = 0; i < 4; i++) {
            Game.tap(emu, Game.DOWN);
        }
        assertEquals("three missions, wrapped round to the second", 1, Game.get(emu, "subState"));
        Game.tap(emu, Game.SELECT);
        Game.waitState(emu, 18, 3000);
        Game.tap(emu, Game.SELECT);
        Game.waitState(emu, 1, 3000);
        assertEquals(1, Game.get(emu, "currentScore"));
    }

    @Test
    public void theBriefingPagesDownAndUp() {
        emu = Game.toMenu(null);
        Game.pick(emu, 1);
        Game.waitState(emu, 18, 3000);
        Game.tap(emu, Game.SELECT);
        emu.waitFor("the briefing text", 30000, () -> Game.state(emu) == 1 && (Integer) Game.get(emu, "introState") == 2);
        assertEquals(2, emu.getStatic("SpriteSheet", "lineBlockCount"));
        Game.tap(emu, Game.DOWN);
        emu.waitFor("the second page", 3000, () -> (Integer) emu.getStatic("SpriteSheet", "blockIndex") == 1);
        Game.tap(emu, Game.DOWN);
        // tap keeps the key down for two frames, so this second Down has been handled when
        // blockIndex is read, and it stays on the last of the two pages.
        assertEquals("no page past the last", 1, emu.getStatic("SpriteSheet", "blockIndex"));
        Game.tap(emu, Game.UP);
        emu.waitFor("the first page", 3000, () -> (Integer) emu.getStatic("SpriteSheet", "blockIndex") == 0);
        assertEquals(1, Game.state(emu));
    }

    @Test
    public void pauseMenuResumesAndQuitsToTheMainMenu() {
        emu = Game.toMenu(null);
        newGameToPlay(emu);
        Game.tap(emu, Game.RIGHT_SOFT);
        Game.waitState(emu, 9, 3000);
        Game.tap(emu, Game.SELECT);
        Game.waitState(emu, 3, 3000);
        // pauseApp, as the phone calls it, opens the same pause menu as the right soft key.
        Emulator.call(emu.midlet(), "pauseApp");
        Game.waitState(emu, 9, 3000);
        Game.pick(emu, 4);
        Game.waitState(emu, 23, 3000);
        Game.tap(emu, Game.SELECT);
        Game.waitState(emu, 13, 5000);
    }

    @Test
    public void pauseMenuOpensOptionsAndHelpAndRestartsTheMission() {
        emu = Game.toMenu(null);
        newGameToPlay(emu);
        Object hero = emu.getStatic("Unit", "hero");
        int x = ((int[]) Emulator.get(hero, "position"))[0];
        Game.tap(emu, Game.RIGHT_SOFT);
        Game.waitState(emu, 9, 3000);
        for (int[] item : new int[][] {{1, 10}, {3, 22}}) {
            Game.pick(emu, item[0]);
            Game.waitState(emu, item[1], 3000);
            Game.tap(emu, Game.RIGHT_SOFT);
            Game.waitState(emu, 9, 3000);
        }
        ((int[]) Emulator.get(hero, "position"))[0] = x + 4096;
        Game.pick(emu, 2);
        Game.waitState(emu, 23, 3000);
        Game.tap(emu, Game.SELECT);
        Game.waitState(emu, 3, 30000);
        assertEquals(0, Game.get(emu, "stage"));
        // Unit.hero is read again instead of using the held object, so the check is on whichever
        // leader the restart leaves there.
        assertEquals("the leader is back at the start", x, ((int[]) Emulator.get(emu.getStatic("Unit", "hero"), "position"))[0]);
    }

    @Test
    public void gameOverRestartsTheMissionOrLeavesToTheMainMenu() {
        emu = Game.toMenu(null);
        newGameToPlay(emu);
        for (int item = 1; item <= 2; item++) {
            emu.callStatic("GameScreen", "startMenuA");
            Game.waitState(emu, 4, 3000);
            // outroTransition turns null once the game over screen has given way to its menu; item
            // 1 retries into play and item 2 leaves to the main menu, and the second round runs
            // from the retried mission.
            emu.waitFor("the continue menu", 15000, () -> Game.get(emu, "outroTransition") == null);
            Game.pick(emu, item);
            Game.waitState(emu, item == 1 ? 3 : 13, 30000);
        }
    }

    @Test
    public void missionCompleteSavesTheRecordAndContinueResumesTheNext() throws Exception {
        File rms = Files.createTempDirectory("rms003").toFile();
        emu = Game.toMenu(rms);
        newGameToPlay(emu);
        cheat(emu, KEY_POUND, KEY_1, KEY_8, KEY_POUND);
        Game.waitState(emu, 5, 5000);
        int[][] records = (int[][]) Game.get(emu, "records");
        // The first mission's record must have risen above -9999 by the time the results are
        // shown.
        assertTrue("a record for mission 1", records[0][0] > -9999);
        emu.waitFor("the results", 15000, () -> Game.get(emu, "outroTransition") == null);
        Game.tap(emu, Game.SELECT);
        Game.waitState(emu, 1, 5000);
        assertEquals(1, Game.get(emu, "currentScore"));
        emu.stop();

        emu = Game.toMenu(rms);
        assertEquals("continue point", 1, Game.get(emu, "lastChannelA"));
        // The value from the first run's array is compared with the one read back from the store
        // after a new boot.
        assertEquals(records[0][0], ((int[][]) Game.get(emu, "records"))[0][0]);
        Game.pick(emu, 0);
        Game.waitState(emu, 1, 3000);
        assertEquals("Continue resumes mission 2", 1, Game.get(emu, "currentScore"));
    }

    /** Continue, saved at mission {@code stage} + 1 (the menu is rebuilt after a trip to the records), to play. */
    static void continueToPlay(Emulator emu, int stage) {
        emu.setStatic("GameScreen", "lastChannelA", stage);
        Game.pick(emu, 4);
        Game.waitState(emu, 14, 3000);
        Game.tap(emu, Game.RIGHT_SOFT);
        Game.waitState(emu, 13, 3000);
        Game.pick(emu, 0);
        Game.waitState(emu, 1, 3000);
        emu.waitFor("the briefing text", 30000, () -> (Integer) Game.get(emu, "introState") == 2);
        Game.tap(emu, Game.SELECT);
        Game.waitState(emu, 3, 30000);
        assertEquals(stage, Game.get(emu, "stage"));
    }

    @Test
    public void continueAtTheLastMissionEndsInTheEnding() {
        emu = Game.toMenu(null);
        continueToPlay(emu, 7);
        emu.callStatic("GameScreen", "startMenuB");
        Game.waitState(emu, 5, 5000);
        // At the last mission, stage 7, difficultyLevel is 4 at the results, and Select then leads
        // to the ending, state 24, instead of a briefing.
        assertEquals("a fourth difficulty", 4, Game.get(emu, "difficultyLevel"));
        emu.waitFor("the results", 15000, () -> Game.get(emu, "outroTransition") == null);
        Game.tap(emu, Game.SELECT);
        Game.waitState(emu, 24, 5000);
    }
}
