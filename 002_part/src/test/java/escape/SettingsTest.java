/*
 * Runs the suite twice on one record store directory, emptied first. The first run turns sound off
 * and flips 3D, which is the GameData field paused. The second run must read sound off, the
 * flipped 3D and English.
 */
package escape;

import static org.junit.Assert.assertEquals;

import java.io.File;

import harness.Emulator;
import org.junit.Test;

/** Sound and 3D switched from the menu are saved and come back after a restart. */
public class SettingsTest {
    @Test
    public void soundAndThreeDSurviveARestart() {
        File rms = new File("target/rms-settings");
        // Emptying the directory first makes the first run a fresh start.
        deleteAll(rms);
        Emulator emu = Play.toMenu(Emulator.start(Play.JAR, rms), -2);
        boolean threeD = (Boolean) Play.get(emu, "paused");
        Play.choose(emu, "sound: on");
        emu.waitFor("sound off", 3000, () -> "sound: off".equals(Play.item(emu)));
        Play.choose(emu, threeD ? "3D: on" : "3D: off");
        emu.waitFor("3D switched", 3000, () -> (Boolean) Play.get(emu, "paused") != threeD);
        emu.stop();

        // languageKey 0 accepts the language already selected, which after the first run's saved
        // choice must be English (1).
        Emulator again = Play.toMenu(Emulator.start(Play.JAR, rms), 0);
        assertEquals(false, again.getStatic("GameScreen", "soundOn"));
        assertEquals(!threeD, again.getStatic("GameData", "paused"));
        assertEquals(1, again.getStatic("Midlet", "language"));
        again.stop();
    }

    /**
     * Children are deleted before their directory, which must be empty to delete. A missing path
     * lists as null and is skipped.
     */
    private static void deleteAll(File f) {
        File[] inside = f.listFiles();
        for (int i = 0; inside != null && i < inside.length; i++) {
            deleteAll(inside[i]);
        }
        f.delete();
    }
}
