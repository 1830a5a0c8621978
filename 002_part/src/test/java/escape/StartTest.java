/*
 * Checks that the first scene is the splash (5), then chooses with -2 and expects language 1,
 * English. It then checks that the lang record holds 1, that a 3D record exists, and that the
 * first menu page has new game, instruction and exit at indexes 0, 1 and 4.
 */
package escape;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import harness.Emulator;
import org.junit.Test;

/** Splash, settings read, language choice saved, loading, main menu. */
public class StartTest {
    @Test
    public void firstRunChoosesEnglishAndReachesTheMainMenu() {
        Emulator emu = Emulator.start(Play.JAR);
        assertEquals("the splash comes first", 5, Play.scene(emu));
        Play.toMenu(emu, -2);
        assertEquals(1, emu.getStatic("Midlet", "language"));
        assertArrayEquals(new byte[]{1}, (byte[]) emu.callStatic("Midlet", "loadRecord", "lang"));
        assertNotNull("the benchmark stores its 3D choice", emu.callStatic("Midlet", "loadRecord", "3D"));
        String[][] labels = (String[][]) emu.getStatic("GameAssets", "labelTable");
        assertEquals(0, emu.getStatic("GameAssets", "menuPage"));
        assertEquals("new game", labels[0][0]);
        assertEquals("instruction", labels[0][1]);
        assertEquals("exit", labels[0][4]);
        emu.stop();
    }
}
