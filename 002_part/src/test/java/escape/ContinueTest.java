/*
 * Sets unlockedLevel to 3 and reloads the menu so its second page appears. It then checks that
 * continue starts level 3, and that the level list moved one entry right starts level 2. Each
 * level is recognised by lifeCount equalling its number.
 */
package escape;

import static org.junit.Assert.assertEquals;

import harness.Emulator;
import org.junit.Test;

/** Continue loads the highest unlocked level, select level loads a chosen one. */
public class ContinueTest {
    @Test
    public void continueAndSelectLevel() {
        Emulator emu = Play.toMenu(Emulator.start(Play.JAR), -2);
        emu.setStatic("GameData", "unlockedLevel", 3);
        Play.toLoading(emu); // the menu's loader ends by setting scene 3
        // Loading is started only once the scene is the loading one, so no menu frame runs on the
        // old page.
        emu.callStatic("GameAssets", "startLoading");
        emu.waitFor("menu with continue", 20000, () -> Play.scene(emu) == 3 && (Integer) emu.getStatic("GameAssets", "menuPage") == 1);
        Play.choose(emu, "continue");
        emu.waitFor("level 3 playing", 20000, () -> Play.scene(emu) == 1);
        assertEquals(3, Play.get(emu, "lifeCount"));

        Play.toLoading(emu);
        // The loaders are reset before the menu loads a second time in this run.
        emu.callStatic("GameData", "resetLoaders");
        emu.callStatic("GameAssets", "startLoading");
        emu.waitFor("menu again", 20000, () -> Play.scene(emu) == 3);
        Play.choose(emu, "select lv");
        emu.waitFor("level list", 3000, () -> (Integer) emu.getStatic("GameAssets", "levelSelect") == 1);
        // Right (-4) starts a slide. The tap counts once scrollOffset leaves 0, and the wait below
        // needs it back at 0 on index 1.
        Play.tap(emu, -4, () -> (Integer) emu.getStatic("GameAssets", "scrollOffset") != 0);
        emu.waitFor("second entry", 3000, () -> (Integer) emu.getStatic("GameAssets", "levelIndex") == 1
                && (Integer) emu.getStatic("GameAssets", "scrollOffset") == 0);
        Play.tap(emu, -5, () -> Play.scene(emu) != 3);
        // The second entry is level 2, so lifeCount must become 2.
        emu.waitFor("level 2 playing", 20000, () -> Play.scene(emu) == 1 && (Integer) Play.get(emu, "lifeCount") == 2);
        emu.stop();
    }
}
