package escape;

import static org.junit.Assert.assertTrue;

import java.io.File;

import harness.Emulator;
import org.junit.Test;

/** Issue 7, job 2: each of the nine levels loads, the hero walks, the flat and the 3D view draw. */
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
            emu.setStatic("GameScreen", "scene", 4);
            Emulator.sleep(100);
            emu.callStatic("GameData", "resetLoaders");
        }
        emu.stop();
    }
}
