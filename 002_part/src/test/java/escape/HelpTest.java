package escape;

import static org.junit.Assert.assertEquals;

import harness.Emulator;
import org.junit.Test;

/** Issue 6, job 3: 12 instruction pages turned with left/right, then back to the menu. */
public class HelpTest {
    @Test
    public void pagesTurnAndHelpReturnsToTheMenu() {
        Emulator emu = Play.toMenu(Emulator.start(Play.JAR), -2);
        Play.choose(emu, "instruction");
        emu.waitFor("help", 5000, () -> Play.scene(emu) == 7);
        for (int page = 1; page <= 12; page++) {
            emu.key(-4);
            Emulator.sleep(150);
        }
        emu.waitFor("last page", 3000, () -> (Integer) emu.getStatic("HelpScreen", "stage") == 11);
        emu.key(-3);
        emu.waitFor("page back", 3000, () -> (Integer) emu.getStatic("HelpScreen", "stage") == 10);
        emu.key(-5);
        emu.waitFor("back to the menu", 5000, () -> Play.scene(emu) == 3);
        assertEquals("instruction", Play.item(emu));
        emu.stop();
    }
}
