/*
 * Plays missions by input alone and checks that they reach the results, state 5. Mission 1 is
 * played in up to 60 rounds of holding Right for 300 ms and tapping Select four times to fire,
 * noting whether enemies 3 and 4 are both down while play still runs; mission 3 is entered by
 * continueToPlay and left to its vehicle, with only dialogs closed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.Emulator;
import org.junit.After;
import org.junit.Test;

/** Mission 1 played to its results by the keys: the leader walks right and fires, the enemies fall, the exit opens; mission 3 by its vehicle. */
public class PlayTest {
    Emulator emu;

    @After
    public void stop() {
        if (emu != null) emu.stop();
    }

    /**
     * An empty slot counts as 0 health, so a removed enemy reads as fallen.
     */
    static int health(Emulator emu, int id) {
        Object[] objs = (Object[]) emu.getStatic("GameObject", "objects");
        return objs[id] == null ? 0 : (Integer) Emulator.get(objs[id], "health");
    }

    @Test
    public void missionOneIsPlayedToItsResults() {
        emu = Game.toMenu(null);
        MissionTest.newGameToPlay(emu);
        boolean enemiesFell = false;
        for (int i = 0; i < 60 && Game.state(emu) == 3; i++) {
            emu.press(Game.RIGHT);
            Emulator.sleep(300);
            emu.release(Game.RIGHT);
            for (int k = 0; k < 4; k++) {
                Game.tap(emu, Game.SELECT);
            }
            enemiesFell |= Game.state(emu) == 3 && health(emu, 3) == 0 && health(emu, 4) == 0;
        }
        assertEquals("the results", 5, Game.state(emu));
        assertTrue("both enemies fell before the exit", enemiesFell);
    }

    @Test
    public void missionThreeDrivesTheRiderUpTheTrackToItsResults() {
        emu = Game.toMenu(null);
        MissionTest.continueToPlay(emu, 2);
        Object hero = emu.getStatic("Unit", "hero");
        Object vehicle = Emulator.get(hero, "mountRef");
        int y = ((int[]) Emulator.get(hero, "position"))[1];
        for (int i = 0; i < 100 && Game.state(emu) == 3; i++) {
            if ((Boolean) Game.get(emu, "dialogActive")) Game.tap(emu, Game.SELECT);
            Emulator.sleep(200);
        }
        assertEquals("the results", 5, Game.state(emu));
        assertTrue("still riding", (Boolean) Emulator.get(hero, "mountMode"));
        assertTrue("the vehicle is whole", (Integer) Emulator.get(vehicle, "health") > 0);
        // Positions are in 1/256 pixel, so the rider must end more than 100 pixels higher than he
        // started.
        assertTrue("the rider went up with it", ((int[]) Emulator.get(hero, "position"))[1] < y - 100 * 256);
    }
}
