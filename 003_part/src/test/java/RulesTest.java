/*
 * Checks game rules against direct field writes: a record is only replaced by a better result,
 * health refills over time, calcRank and rankIndex map their inputs, and wrapText inserts line
 * breaks. Most tests boot into play first, but the rank test only starts the emulator and drives
 * GameScreen's statics directly without waiting for the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.Emulator;
import org.junit.After;
import org.junit.Test;

/** Rules: the best record is kept, health refills, the result's rank; text wrapping. */
public class RulesTest {
    Emulator emu;

    @After
    public void stop() {
        if (emu != null) emu.stop();
    }

    @Test
    public void aLowerResultKeepsTheBestRecord() {
        emu = Game.toMenu(null);
        MissionTest.newGameToPlay(emu);
        ((int[][]) Game.get(emu, "records"))[0][0] = 999999;
        MissionTest.cheat(emu, MissionTest.KEY_POUND, MissionTest.KEY_1, MissionTest.KEY_8, MissionTest.KEY_POUND);
        Game.waitState(emu, 5, 5000);
        assertEquals(999999, ((int[][]) Game.get(emu, "records"))[0][0]);
    }

    @Test
    public void theLeaderHealsToFullAfterAQuietSpell() {
        emu = Game.toMenu(null);
        MissionTest.newGameToPlay(emu);
        Object hero = emu.getStatic("Unit", "hero");
        int full = (Integer) Emulator.get(hero, "maxHealth");
        Emulator.set(hero, "health", full / 2);
        emu.waitFor("health back to " + full, 20000, () -> {
            if ((Boolean) Game.get(emu, "dialogActive")) Game.tap(emu, Game.SELECT);
            return (Integer) Emulator.get(hero, "health") == full;
        });
    }

    @Test
    public void rankFollowsRetriesAndBonuses() {
        emu = Game.start(null);
        // Each case is completionCount, bonusB, the rank calcRank must give, and the index
        // rankIndex must give for that rank; with 0 and 4 the rank is 5 and its index 2.
        int[][] cases = {{0, 4, 5, 2}, {4, 0, 3, 1}, {20, 0, 1, 0}};
        for (int[] c : cases) {
            emu.setStatic("GameScreen", "completionCount", c[0]);
            emu.setStatic("GameScreen", "bonusB", c[1]);
            assertEquals(c[2], emu.callStatic("GameScreen", "calcRank"));
            emu.setStatic("GameScreen", "rankValue", c[2]);
            assertEquals(c[3], emu.callStatic("GameScreen", "rankIndex"));
        }
    }

    @Test
    public void textBreaksAfterASpaceAndAWordWiderThanTheLineStaysWhole() {
        emu = Game.toMenu(null);
        Object renderer = Game.get(emu, "textRenderer");
        String text = "AB CD EF GH IJ KL MN OP QR ST UV WX YZ AB CD EF GH IJ KL MN OP QR ST UV WX YZ";
        String wrapped = (String) Emulator.call(renderer, "wrapText", text, 100);
        assertEquals(text, wrapped.replace("\n", ""));
        // Removing every newline gives the text back, so wrapping only adds breaks; each break
        // follows a space, and at least one is made.
        assertTrue(wrapped, wrapped.indexOf(" \n") > 0 && wrapped.replace(" \n", "").indexOf('\n') < 0);
        String word = "ABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZ";
        assertEquals(word, Emulator.call(renderer, "wrapText", word, 100));
    }
}
