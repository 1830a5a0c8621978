/*
 * Kills the hero by setting playerState 10 with a zero stateTimer. After game over it moves him
 * 100 pixels, then checks that a key restarts him at the x he had when the level loaded.
 */
package escape;

import static org.junit.Assert.assertEquals;

import harness.Emulator;
import org.junit.Test;

/** Death shows "GAME OVER", then a key restarts the level from its snapshot. */
public class DeathTest {
    @Test
    public void deathShowsGameOverAndAKeyRestartsTheLevel() {
        Emulator emu = Play.toMenu(Emulator.start(Play.JAR), -2);
        Play.level(emu, 1);
        int x = (Integer) Play.get(emu, "playerX");
        emu.setStatic("GameData", "playerState", 10);
        emu.setStatic("GameData", "stateTimer", 0);
        emu.waitFor("game over", 3000, () -> Play.scene(emu) == 8);
        // Moving the hero after death shows that the restart takes x from the snapshot, not from
        // where he ended up.
        emu.setStatic("GameData", "playerX", x + 100);
        Play.tap(emu, -5, () -> Play.scene(emu) != 8);
        emu.waitFor("restarted", 3000, () -> Play.scene(emu) == 1);
        assertEquals(x, Play.get(emu, "playerX"));
        emu.stop();
    }
}
