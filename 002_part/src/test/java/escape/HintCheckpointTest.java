/*
 * Places the hero on the first hint tile and waits for hintPending, then opens help with -7 and
 * checks it shows the hint's page. It then stands him on the first pickup, kills him away from it,
 * and checks that the restart puts him on the pickup with flagsA[0] still set.
 */
package escape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.Emulator;
import org.junit.Test;

/** A hint tile arms the help key, which opens help at its page and comes back; a pickup is a checkpoint. */
public class HintCheckpointTest {
    /**
     * Tiles are 24 pixels wide: x is the tile's centre and y is the bottom edge of the row. For
     * example, col 2 and row 3 give x 60 and y 96.
     */
    private static void standOn(Emulator emu, int col, int row) {
        emu.setStatic("GameData", "playerX", col * 24 + 12);
        emu.setStatic("GameData", "playerY", (row + 1) * 24);
        emu.setStatic("GameData", "playerState", 1);
    }

    @Test
    public void hintOpensHelpAndPickupIsWhereDeathRestarts() {
        Emulator emu = Play.toMenu(Emulator.start(Play.JAR), -2);
        Play.level(emu, 1);
        // The hint's page, column and row are read at index 0 of indexD, tileIds and indexC.
        int page = ((int[]) Play.get(emu, "indexD"))[0];
        standOn(emu, ((int[]) Play.get(emu, "tileIds"))[0], ((int[]) Play.get(emu, "indexC"))[0]);
        emu.waitFor("hint taken", 3000, () -> (Integer) Play.get(emu, "hintPending") != 0);
        emu.key(-7);
        emu.waitFor("help", 3000, () -> Play.scene(emu) == 7);
        assertEquals(page, emu.getStatic("HelpScreen", "stage"));
        Play.tap(emu, -5, () -> Play.scene(emu) != 7);
        emu.waitFor("back in the game", 3000, () -> Play.scene(emu) == 1);

        int col = ((int[]) Play.get(emu, "hudSlots"))[0];
        int row = ((int[]) Play.get(emu, "colOffsets"))[0];
        standOn(emu, col, row);
        emu.waitFor("pickup taken", 3000, () -> ((boolean[]) Play.get(emu, "flagsA"))[0]);
        // x 40 is away from the pickup, so the restart position checked below shows where the
        // snapshot was taken.
        emu.setStatic("GameData", "playerX", 40);
        emu.setStatic("GameData", "playerState", 10);
        emu.waitFor("game over", 3000, () -> Play.scene(emu) == 8);
        Play.tap(emu, -5, () -> Play.scene(emu) != 8);
        emu.waitFor("restarted", 3000, () -> Play.scene(emu) == 1);
        assertEquals(col * 24 + 12, Play.get(emu, "playerX"));
        assertTrue(((boolean[]) Play.get(emu, "flagsA"))[0]);
        emu.stop();
    }
}
