package escape;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import harness.Emulator;
import org.junit.Test;

/** The rules the levels rest on: tile collision flags, the snapshot, the unlock on level end. */
public class RulesTest {
    @Test
    public void tileFlagsSnapshotAndUnlock() {
        Emulator emu = Play.toMenu(Emulator.start(Play.JAR), -2);
        Play.level(emu, 2);

        // Each tile code gives its collision bits, and tileFlags reads the tile under a pixel.
        byte[] map = (byte[]) Play.get(emu, "mapData");
        int[] bits = (int[]) Play.get(emu, "heightMap");
        int width = (Integer) Play.get(emu, "mapWidth");
        for (int i = 0; i < map.length; i++) {
            int code = map[i];
            int flags = bits[i];
            assertEquals("solid top of code " + code, code == 1 || code == 2 || code == 3 || (code >= 11 && code <= 14) || code == 72, (flags & 1) != 0);
            assertEquals("ladder of code " + code, code == 42, (flags & 16) != 0);
            assertEquals("walls of code " + code, code == 1 || code == 6 || code == 7 || code == 3 || code == 4 || code == 9, (flags & 6) != 0);
            assertEquals("exit lock of code " + code, code == 55, (flags & 512) != 0);
        }
        int cell = map.length - width - 2;
        assertEquals(bits[cell], emu.callStatic("GameData", "tileFlags", (cell % width) * 24 + 23, (cell / width) * 24 + 1));

        // The snapshot taken at the end of the load brings every group back.
        int[] snapshot = ((int[]) Play.get(emu, "packedData")).clone();
        Play.toLoading(emu);
        ((int[]) Play.get(emu, "dogX"))[0] += 30;
        ((int[]) Play.get(emu, "gemX"))[0] += 30;
        ((int[]) Play.get(emu, "collisionTable"))[0] += 30;
        emu.setStatic("GameData", "playerX", 5);
        emu.callStatic("GameData", "restoreState");
        emu.callStatic("GameData", "packAll");
        assertArrayEquals(snapshot, (int[]) Play.get(emu, "packedData"));

        // Finishing a level below the highest unlocked one unlocks nothing new.
        emu.setStatic("GameData", "unlockedLevel", 5);
        emu.setStatic("GameScreen", "scene", 1);
        LevelEndTest.leaveThroughExit(emu);
        assertEquals(5, Play.get(emu, "unlockedLevel"));
        emu.stop();
    }
}
