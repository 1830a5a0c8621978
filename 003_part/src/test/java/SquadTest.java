/*
 * Exercises the squad in mission 1 after skipping the opening dialogs: killLeader brings the
 * leader to the game over menu by repeated hits, and the retry test uses it to check the
 * checkpoint restore and that object slots 0 to 4 and both allies are set up again. The M key test
 * watches the selected ally's inputMode, and the drawing test compares the screen pixel under the
 * leader before and after the camera scrolls.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import harness.Emulator;
import org.junit.After;
import org.junit.Test;

/** The leader dies to game over, the retry restores the checkpoint, the squad stays registered, sprites show when the camera scrolls. */
public class SquadTest {
    static final int KEY_M = 109;
    Emulator emu;

    @After
    public void stop() {
        if (emu != null) emu.stop();
    }

    static int[] heroPosition(Emulator emu) {
        return (int[]) Emulator.get(emu.getStatic("Unit", "hero"), "position");
    }

    /** The leader at 1 health takes an enemy's hit: the frame loop plays his death to the game over menu. */
    static void killLeader(Emulator emu) {
        Object hero = emu.getStatic("Unit", "hero");
        Emulator.set(hero, "health", 1);
        Object enemy = ((Object[]) emu.getStatic("GameObject", "objects"))[3];
        // A hit within 4 frames of another (a soldier's shot) is dropped, so it is dealt until it lands.
        emu.waitFor("the dying state", 3000, () -> {
            // The health check stops the hits once he is down, so none lands on the dying leader.
            if ((Integer) Emulator.get(hero, "health") > 0) Emulator.call(hero, "onHurt", enemy, 10);
            return (Integer) Emulator.get(hero, "actionState") == 1;
        });
        Game.waitState(emu, 4, 5000);
        emu.waitFor("the continue menu", 15000, () -> Game.get(emu, "outroTransition") == null);
    }

    @Test
    public void theLeaderKilledByAHitReachesTheGameOverMenu() {
        emu = Game.toMenu(null);
        MissionTest.newGameToPlay(emu);
        Game.skipDialogs(emu);
        killLeader(emu);
        assertEquals(4, Game.state(emu));
    }

    @Test
    public void retryPutsTheLeaderBackAtTheCheckpointWithTheLevelsObjects() {
        emu = Game.toMenu(null);
        MissionTest.newGameToPlay(emu);
        Game.skipDialogs(emu);
        Game.walk(emu, Game.RIGHT, "the checkpoint", () -> Game.get(emu, "savedCheckpoint") != null);
        // The checkpoint is cloned so the values compared after the retry are those at saving,
        // whatever the game later writes into that array.
        int[] saved = ((int[]) Game.get(emu, "savedCheckpoint")).clone();
        // 8192 is 32 pixels in 1/256 pixel units, far enough that a restore to the checkpoint
        // shows in the position.
        Game.walk(emu, Game.RIGHT, "the leader past the checkpoint", () -> heroPosition(emu)[0] > saved[0] + 8192);
        killLeader(emu);
        // Select on the continue menu retries the mission from the checkpoint.
        Game.tap(emu, Game.SELECT);
        Game.waitState(emu, 3, 10000);
        assertEquals(saved[0], heroPosition(emu)[0]);
        assertEquals(saved[1], heroPosition(emu)[1]);
        Object[] objects = (Object[]) emu.getStatic("GameObject", "objects");
        for (int id = 0; id <= 4; id++) {
            assertNotNull("the leader, his two allies and the two enemies: " + id, objects[id]);
        }
        assertEquals("both allies registered", 2, emu.getStatic("Unit", "unitCount"));
    }

    @Test
    public void mSwitchesTheSelectedAllysMode() {
        emu = Game.toMenu(null);
        MissionTest.newGameToPlay(emu);
        Game.skipDialogs(emu);
        emu.waitFor("an ally selected", 3000, () -> emu.getStatic("Unit", "selectedUnit") != null);
        Object ally = emu.getStatic("Unit", "selectedUnit");
        assertEquals(0, Emulator.get(ally, "inputMode"));
        // 109 is the key code of a lower-case m.
        Game.tap(emu, KEY_M);
        emu.waitFor("the ally's other mode", 3000, () -> (Integer) Emulator.get(ally, "inputMode") == 1);
    }

    @Test
    public void theLeaderIsDrawnWhenTheCameraHasScrolled() throws Exception {
        emu = Game.toMenu(null);
        MissionTest.newGameToPlay(emu);
        Game.skipDialogs(emu);
        int colour = leaderPixel();
        Game.walk(emu, Game.RIGHT, "the camera at 40", () -> (Integer) Game.get(emu, "cameraX") >= 40);
        // The pause gives the game time to draw a frame at the new camera position before the
        // screenshot.
        Emulator.sleep(300);
        // Hex strings make a failure show both colours readably.
        assertEquals("the leader's colour where he stands", Integer.toHexString(colour), Integer.toHexString(leaderPixel()));
    }

    /** The display's pixel at the leader's position. */
    int leaderPixel() throws Exception {
        File png = File.createTempFile("squad", ".png");
        int[] p = heroPosition(emu);
        // Screen coordinates are the leader's pixel position less the camera; a leader at 200 with
        // cameraX 40 is at column 160.
        int x = (p[0] >> 8) - (Integer) Game.get(emu, "cameraX");
        int y = (p[1] >> 8) - (Integer) Game.get(emu, "cameraY");
        emu.screenshot(png);
        BufferedImage image = ImageIO.read(png);
        png.delete();
        // The mask drops the alpha byte so only the RGB colour is compared.
        return image.getRGB(x, y) & 0xffffff;
    }
}
