/*
 * Opens the exit by setting flagPhase, puts the hero on it and holds 5 until the level end scene 6
 * shows. Level 1's end must store 2 in the level record and then load level 2. Level 9's end sets
 * finalLevel and goes back to the main menu.
 */
package escape;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.Emulator;
import org.junit.Test;

/** Through the open exit the time shows, the next level unlocks and loads; after 9 the menu. */
public class LevelEndTest {
    /**
     * flagPhase is set to 1 and the game itself must move it to 2. The hero then goes to
     * checkpointA, checkpointB + 38.
     */
    static void leaveThroughExit(Emulator emu) {
        emu.setStatic("GameData", "flagPhase", 1);
        emu.waitFor("exit open", 3000, () -> (Integer) Play.get(emu, "flagPhase") == 2);
        emu.setStatic("GameData", "playerX", Play.get(emu, "checkpointA"));
        emu.setStatic("GameData", "playerY", (Integer) Play.get(emu, "checkpointB") + 38);
        emu.setStatic("GameData", "playerState", 1);
        // 53 is the key code of '5'. It is held rather than tapped until the level end shows, then
        // released.
        emu.press(53);
        emu.waitFor("level end", 5000, () -> Play.scene(emu) == 6);
        emu.release(53);
    }

    @Test
    public void exitUnlocksAndLoadsTheNextLevelAndLevelNineEndsTheGame() {
        Emulator emu = Play.toMenu(Emulator.start(Play.JAR), -2);
        Play.level(emu, 1);
        leaveThroughExit(emu);
        assertArrayEquals(new byte[]{2}, (byte[]) emu.callStatic("Midlet", "loadRecord", "level"));
        assertTrue((Long) Play.get(emu, "elapsedTime") >= 0);
        Play.tap(emu, -5, () -> Play.scene(emu) != 6);
        emu.waitFor("level 2 playing", 20000, () -> Play.scene(emu) == 1 && (Integer) Play.get(emu, "lifeCount") == 2);

        // The loading scene halts level 2 before level 9 is loaded directly.
        Play.toLoading(emu);
        Play.level(emu, 9);
        leaveThroughExit(emu);
        assertEquals(true, emu.getStatic("EndScreen", "finalLevel"));
        Play.tap(emu, -5, () -> Play.scene(emu) != 6);
        emu.waitFor("main menu", 20000, () -> Play.scene(emu) == 3);
        emu.stop();
    }
}
