package escape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.Emulator;
import org.junit.Test;

/** The items slide left and right; continue and select level once a level is unlocked. */
public class MenuTest {
    @Test
    public void itemsSlideAndUnlockedLevelsAddContinue() {
        Emulator emu = Play.toMenu(Emulator.start(Play.JAR), 0);
        Play.tap(emu, -4, () -> (Integer) emu.getStatic("GameAssets", "scrollOffset") != 0);
        emu.waitFor("slide ends on the next item", 3000, () -> (Integer) emu.getStatic("GameAssets", "scrollOffset") == 0);
        assertEquals(1, emu.getStatic("GameAssets", "menuIndex"));
        Play.tap(emu, -3, () -> (Integer) emu.getStatic("GameAssets", "scrollOffset") != 0);
        emu.waitFor("back on the first item", 3000, () -> (Integer) emu.getStatic("GameAssets", "menuIndex") == 0);

        // What the level end leaves behind: a higher unlocked level, then the menu loads again.
        emu.setStatic("GameData", "unlockedLevel", 3);
        Play.toLoading(emu); // the menu's loader ends by setting scene 3
        emu.callStatic("GameAssets", "startLoading");
        emu.waitFor("menu page with continue", 20000, () -> Play.scene(emu) == 3 && (Integer) emu.getStatic("GameAssets", "menuPage") == 1);
        String[] page = ((String[][]) emu.getStatic("GameAssets", "labelTable"))[1];
        assertEquals("ch\u01a1i ti\u1ebfp", page[0]);
        assertEquals("ch\u1ecdn m\u00e0n", page[1]);
        assertTrue(((String[]) emu.getStatic("GameAssets", "levelNames")).length == 2);
        emu.stop();
    }
}
