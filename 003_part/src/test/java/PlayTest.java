import static org.junit.Assert.assertEquals;

import harness.Emulator;
import org.junit.After;
import org.junit.Test;

/** Issue 10: mission 1 played to its end through the real loop. */
public class PlayTest {
    Emulator emu;

    @After
    public void stop() {
        if (emu != null) emu.stop();
    }

    static int x(Object o) {
        return ((int[]) Emulator.get(o, "position"))[0] >> 8;
    }

    static String dump(Emulator emu) {
        Object h = emu.getStatic("Unit", "hero");
        StringBuilder b = new StringBuilder("state " + Game.state(emu) + (h == null ? "" : " hero st " + Emulator.get(h, "actionState") + " dir " + Emulator.get(h, "direction") + " target " + Emulator.get(h, "target")));
        Object[] objs = (Object[]) emu.getStatic("GameObject", "objects");
        for (int i = 0; objs != null && i < objs.length; i++) {
            Object o = objs[i];
            if (o == null) continue;
            int[] p = (int[]) Emulator.get(o, "position");
            b.append("\n ").append(i).append(" kind ").append(Emulator.get(o, "kind")).append(" at ").append(p[0] >> 8).append(',').append(p[1] >> 8)
                    .append(" hp ").append(Emulator.get(o, "health")).append(" active ").append(Emulator.get(o, "active"));
        }
        return b.toString();
    }

    @Test
    public void missionOneIsPlayedToItsResults() throws Exception {
        emu = Game.toMenu(null);
        MissionTest.newGameToPlay(emu);
        System.out.println(dump(emu));
        for (int i = 0; i < 60 && Game.state(emu) == 3; i++) {
            emu.press(Game.RIGHT);
            Emulator.sleep(300);
            emu.release(Game.RIGHT);
            for (int k = 0; k < 4; k++) {
                emu.press(Game.SELECT);
                Emulator.sleep(150);
                emu.release(Game.SELECT);
                Emulator.sleep(100);
            }
            System.out.println(dump(emu));
        }
        emu.screenshot(new java.io.File("/tmp/c3/end.png"));
        assertEquals(5, Game.state(emu));
    }
}
