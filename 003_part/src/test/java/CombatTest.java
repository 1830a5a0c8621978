/*
 * Plays combat through the emulator: play() boots to the menu, starts a new game, clears the
 * opening dialogs and hands back the leader, whose fields and the game's statics the tests then
 * poll by reflection. The tests cover aiming with * and the aimed shots kept in extraStats[2], the
 * enemy soldier in object slot 3 wounding the leader, and the camera following him off mission 1's
 * ladder.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.Emulator;
import org.junit.After;
import org.junit.Test;

/** One press of * aims, an enemy soldier hurts the squad, mission 1's ladder is climbed and the camera follows. */
public class CombatTest {
    static final int KEY_STAR = 42;
    Emulator emu;

    @After
    public void stop() {
        if (emu != null) emu.stop();
    }

    Object play() {
        emu = Game.toMenu(null);
        MissionTest.newGameToPlay(emu);
        Game.skipDialogs(emu);
        return emu.getStatic("Unit", "hero");
    }

    boolean aiming() {
        return (Boolean) emu.getStatic("Unit", "aiming");
    }

    @Test
    public void thePickupGivesTwoAimedShotsAndStarAimsAndFiresOne() {
        Object hero = play();
        int[] shots = (int[]) Emulator.get(hero, "extraStats");
        assertEquals("no aimed shot at the start", 0, shots[2]);
        Game.walk(emu, Game.RIGHT, "the pickup", () -> shots[2] > 0);
        assertEquals(2, shots[2]);
        // A press of * while he still walks is dropped with the walk, so he stands first.
        emu.waitFor("the leader stands", 3000, () -> (Integer) Emulator.get(hero, "actionState") == 128);
        emu.press(KEY_STAR);
        emu.waitFor("aiming", 3000, this::aiming);
        int frame = (Integer) Game.get(emu, "frameCount");
        // The assertion runs on every poll, so a single frame with aiming off while * is still
        // held fails the test instead of only delaying it.
        emu.waitFor("five frames with * held", 3000, () -> {
            assertTrue("aiming stays on while * is held", aiming());
            return (Integer) Game.get(emu, "frameCount") > frame + 5;
        });
        emu.release(KEY_STAR);
        Game.tap(emu, KEY_STAR);
        emu.waitFor("one more press of * ends aiming", 3000, () -> !aiming());
        Game.tap(emu, KEY_STAR);
        emu.waitFor("aiming again", 3000, this::aiming);
        Game.tap(emu, Game.SELECT);
        emu.waitFor("the aimed shot spends one", 3000, () -> shots[2] == 1);
        assertTrue("aiming ends with the shot", !aiming());
    }

    @Test
    public void anEnemySoldierWalksUpToTheLeaderAndShootsHim() {
        Object hero = play();
        // The position array is read live, so soldier[0] follows the soldier as he moves while x
        // keeps his start; walking right brings the squad within his reach, and a smaller x means
        // he is coming left toward it.
        int[] soldier = (int[]) Emulator.get(((Object[]) emu.getStatic("GameObject", "objects"))[3], "position");
        int x = soldier[0];
        Game.walk(emu, Game.RIGHT, "the soldier walks toward the squad", () -> soldier[0] < x);
        emu.waitFor("his shots hurt the leader", 10000, () -> (Integer) Emulator.get(hero, "health") < 100);
    }

    @Test
    public void theLeaderClimbsTheStagesLadderAndTheCameraFollowsHimOffIt() {
        Object hero = play();
        int[] p = (int[]) Emulator.get(hero, "position");
        // Mission 1's ladder is the tile under the top wall, straight above the leader's start.
        Game.walk(emu, Game.UP, "on the ladder", () -> (Integer) Emulator.get(hero, "actionState") == 135);
        Game.walk(emu, Game.RIGHT, "off the ladder and past the first screen", () -> (p[0] >> 8) > 330);
        int x = (Integer) Game.get(emu, "cameraX");
        // Positions are in 1/256 pixel, so p[0] >> 8 is the pixel column; with the leader at 335
        // the camera must be past 15 for him to be on the 320-wide screen.
        assertTrue("the camera at " + x + " follows the leader at " + (p[0] >> 8), (p[0] >> 8) < x + 320);
    }
}
