/*
 * Selects exit. The tap ends once GameScreen.running is false, and the MIDlet's alive flag must
 * then be false as well, since destroyApp clears both.
 */
package escape;

import static org.junit.Assert.assertEquals;

import harness.Emulator;
import org.junit.Test;

/** Exit from the main menu ends the MIDlet. */
public class ExitTest {
    @Test
    public void exitEndsTheMidlet() {
        Emulator emu = Play.toMenu(Emulator.start(Play.JAR), -2);
        Play.moveTo(emu, "exit");
        Play.tap(emu, -5, () -> !(Boolean) emu.getStatic("GameScreen", "running"));
        assertEquals(false, Emulator.get(emu.midlet(), "alive"));
    }
}
