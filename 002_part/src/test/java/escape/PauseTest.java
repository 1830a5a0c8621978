/*
 * Pauses with the left soft key (-6) into scene 2 and picks rows of the pause menu. Row 0
 * continues, row 1 opens help that returns to the game, row 2 toggles sound, and row 4 leaves for
 * the main menu.
 */
package escape;

import static org.junit.Assert.assertEquals;

import harness.Emulator;
import org.junit.Test;

/** The left soft key pauses; continue, instruction and exit to the main menu. */
public class PauseTest {
    private static void pauseAndPick(Emulator emu, int row) {
        emu.key(-6);
        emu.waitFor("paused", 3000, () -> Play.scene(emu) == 2);
        pick(emu, row);
    }

    private static void pick(Emulator emu, int row) {
        // Up (-2) is tapped until the selection reaches row, at most five times. Each tap must
        // change selectedIndex.
        for (int i = 0; i < 5 && (Integer) emu.getStatic("MenuScreen2", "selectedIndex") != row; i++) {
            int before = (Integer) emu.getStatic("MenuScreen2", "selectedIndex");
            Play.tap(emu, -2, () -> (Integer) emu.getStatic("MenuScreen2", "selectedIndex") != before);
        }
        // Row 2 toggles sound and the game stays paused, so the select tap counts as done when
        // either the scene leaves 2 or soundOn flips.
        boolean sound = (Boolean) emu.getStatic("GameScreen", "soundOn");
        Play.tap(emu, -5, () -> Play.scene(emu) != 2 || (Boolean) emu.getStatic("GameScreen", "soundOn") != sound);
    }

    @Test
    public void continueInstructionAndExit() {
        Emulator emu = Play.toMenu(Emulator.start(Play.JAR), -2);
        Play.level(emu, 1);
        pauseAndPick(emu, 0);
        emu.waitFor("continued", 3000, () -> Play.scene(emu) == 1);
        pauseAndPick(emu, 1);
        emu.waitFor("instruction", 3000, () -> Play.scene(emu) == 7);
        Play.tap(emu, -5, () -> Play.scene(emu) != 7);
        emu.waitFor("help returns to the game", 3000, () -> Play.scene(emu) == 1);
        boolean sound = (Boolean) emu.getStatic("GameScreen", "soundOn");
        pauseAndPick(emu, 2);
        assertEquals(!sound, emu.getStatic("GameScreen", "soundOn"));
        // The game is still paused after the sound toggle, so row 4 is picked without pausing
        // again.
        pick(emu, 4);
        emu.waitFor("main menu", 20000, () -> Play.scene(emu) == 3);
        emu.stop();
    }
}
