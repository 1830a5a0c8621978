/*
 * Opens help (scene 7) and taps right eleven times, expecting stage 1 to 11 in turn. It checks
 * that a twelfth tap leaves stage at 11 and that left steps back to 10. Finally 5 must return to
 * the menu, still on instruction.
 */
package escape;

import static org.junit.Assert.assertEquals;

import harness.Emulator;
import org.junit.Test;

/** 12 instruction pages turned with left/right, then back to the menu. */
public class HelpTest {
    @Test
    public void pagesTurnAndHelpReturnsToTheMenu() {
        Emulator emu = Play.toMenu(Emulator.start(Play.JAR), -2);
        Play.choose(emu, "instruction");
        emu.waitFor("help", 5000, () -> Play.scene(emu) == 7);
        for (int page = 1; page <= 11; page++) {
            // A copy of page is made because the lambda needs an effectively final value.
            int next = page;
            Play.tap(emu, -4, () -> (Integer) emu.getStatic("HelpScreen", "stage") == next);
        }
        // This check is always true since nothing should change; the assertion below does the
        // checking.
        Play.tap(emu, -4, () -> true); // past the last page nothing turns
        assertEquals(11, emu.getStatic("HelpScreen", "stage"));
        Play.tap(emu, -3, () -> (Integer) emu.getStatic("HelpScreen", "stage") == 10);
        Play.tap(emu, -5, () -> Play.scene(emu) != 7);
        emu.waitFor("back to the menu", 5000, () -> Play.scene(emu) == 3);
        assertEquals("instruction", Play.item(emu));
        emu.stop();
    }
}
