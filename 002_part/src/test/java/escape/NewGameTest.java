/*
 * Chooses new game and waits for the intro scene 9 with more than three characters typed. Then 5
 * skips to level 1, which is recognised by lifeCount 1.
 */
package escape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import harness.Emulator;
import org.junit.Test;

/** New game types out the intro story, 5 skips it and level 1 loads. */
public class NewGameTest {
    @Test
    public void introIsTypedOutThenSkippedToLevelOne() {
        Emulator emu = Play.toMenu(Emulator.start(Play.JAR), -2);
        Play.choose(emu, "new game");
        emu.waitFor("intro", 20000, () -> Play.scene(emu) == 9);
        emu.waitFor("story text typed", 10000, () -> (Integer) Play.get(emu, "textChar") > 3);
        assertNotNull(Play.get(emu, "textLines"));
        Play.tap(emu, -5, () -> Play.scene(emu) != 9);
        emu.waitFor("level 1 playing", 20000, () -> Play.scene(emu) == 1);
        assertEquals(1, Play.get(emu, "lifeCount"));
        emu.stop();
    }
}
