package escape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import harness.Emulator;
import org.junit.Test;

/** Each of the nine levels loads, the hero walks, the flat and the 3D view draw. */
public class LevelsTest {
    @Test
    public void everyLevelLoadsPlaysAndDraws() throws Exception {
        Emulator emu = Play.toMenu(Emulator.start(Play.JAR), -2);
        for (int n = 1; n <= 9; n++) {
            Play.level(emu, n);
            int x = (Integer) Play.get(emu, "playerX");
            int key = (Integer) Play.get(emu, "facing") > 0 ? -4 : -3;
            emu.press(key);
            Emulator.sleep(600);
            emu.release(key);
            assertTrue("level " + n + ": the hero walks", x != (Integer) Play.get(emu, "playerX"));
            emu.setStatic("GameData", "paused", false);
            emu.screenshot(new File("target/level" + n + ".png"));
            emu.setStatic("GameData", "paused", true);
            emu.screenshot(new File("target/level" + n + "-3d.png"));
            Play.toLoading(emu);
            emu.callStatic("GameData", "resetLoaders");
        }
        emu.stop();
    }

    /** Level 9's lever 3 switches lasers 2 and 3 off and play goes on; an active laser kills. */
    @Test
    public void leverSwitchesLasersAndAnActiveLaserKills() {
        Emulator emu = Play.toMenu(Emulator.start(Play.JAR), -2);
        Play.level(emu, 9);
        int[] lasers = (int[]) Play.get(emu, "fanZs");
        // In front of lever 3, facing it, on the corridor floor.
        emu.setStatic("GameData", "playerX", 420 - (Integer) Play.get(emu, "bodyHalfWidth"));
        emu.setStatic("GameData", "playerY", 288);
        emu.setStatic("GameData", "facing", 1);
        emu.key(-5);
        emu.waitFor("lasers 2 and 3 off", 3000, () -> lasers[2] == 0 && lasers[3] == 0);
        int blink = lasers[4];
        emu.waitFor("the game loop goes on", 3000, () -> lasers[4] != blink);
        assertEquals(1, Play.scene(emu));

        // Level 5 starts right of its laser: walking left into it is the laser death, then game over.
        Play.level(emu, 5);
        emu.press(-3);
        emu.waitFor("hit by the laser", 5000, () -> (Integer) Play.get(emu, "playerState") == 22);
        emu.release(-3);
        emu.waitFor("game over", 5000, () -> Play.scene(emu) == 8);
        emu.stop();
    }
}
