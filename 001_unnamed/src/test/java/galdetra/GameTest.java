package galdetra;

import static galdetra.MenuTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import harness.Emulator;
import org.junit.After;
import org.junit.Test;

/** Issue 4: a single game against the AI, from the Create game screen to the match end. */
public class GameTest {
    static final int KEY_1 = 49, KEY_STAR = 42, KEY_0 = 48, KEY_POUND = 35;
    Emulator emu;

    @After
    public void stop() {
        if (emu != null) emu.stop();
    }

    /** From the main menu's Single game through Create game (type 0 Deadmatch, 1 Galdetra) to a running match. */
    static Object startGame(Emulator emu, int type) {
        pick(emu, 0);
        emu.waitFor("the create game screen", 5000, () -> shows(emu, "unnamed.CreateGameScreen"));
        Emulator.sleep(500);
        if (type == 1) { emu.key(RIGHT); Emulator.sleep(300); }
        emu.key(LEFT_SOFT);
        emu.waitFor("the game screen", 10000, () -> shows(emu, "unnamed.GameScreen"));
        Object game = emu.current();
        emu.waitFor("the match to run", 10000, () -> Boolean.TRUE.equals(Emulator.get(game, "running")));
        Emulator.sleep(500); // the guns load
        return game;
    }

    static Object player(Object game, int i) {
        return ((Object[]) Emulator.get(game, "players"))[i];
    }

    static double num(Object target, String method) {
        return ((Number) Emulator.call(target, method)).doubleValue();
    }

    static boolean anyActive(Object chopper, String field) {
        for (Object o : (Object[]) Emulator.get(chopper, field))
            if ((Boolean) Emulator.call(o, "isActive")) return true;
        return false;
    }

    @Test
    public void deadmatchAgainstTheAi() throws Exception {
        emu = startToMenu(null);
        Emulator.set(emu.midlet(), "deadmatchFragLimit", 1);
        Object game = startGame(emu, 0);
        Object me = player(game, 0), ai = player(game, 1);
        double aiX = num(ai, "getX"), aiY = num(ai, "getY");

        emu.press(FIRE);
        emu.waitFor("a cannon shot", 2000, () -> anyActive(me, "rockets"));
        emu.release(FIRE);
        emu.press(KEY_STAR);
        emu.waitFor("a homing rocket", 2000, () -> anyActive(me, "baskets"));
        emu.release(KEY_STAR);
        emu.press(UP);
        emu.waitFor("the chopper to climb", 2000, () -> num(me, "getDy") < 0);
        emu.release(UP);
        emu.press(KEY_1);
        emu.waitFor("the chopper to fly up and left", 2000, () -> num(me, "getDx") < 0 && num(me, "getDy") < 0);
        emu.release(KEY_1);

        emu.waitFor("the AI to move", 5000, () -> num(ai, "getX") != aiX || num(ai, "getY") != aiY);
        emu.screenshot(new File("target/deadmatch.png"));

        Emulator.call(ai, "damage", 2000, 0); // a kill by player 0 reaches the limit of 1
        emu.waitFor("the winner shown", 2000, () -> Boolean.FALSE.equals(Emulator.get(game, "running")));
        assertEquals(2, Emulator.get(game, "menuState"));
        assertEquals(0, Emulator.get(game, "winner"));
        emu.screenshot(new File("target/winner.png"));
        emu.key(LEFT_SOFT); // Restart
        emu.waitFor("the match restarted", 10000, () -> Boolean.TRUE.equals(Emulator.get(game, "running")));
        assertEquals(0, ((int[]) Emulator.get(Emulator.get(game, "scoreBoard"), "counts"))[0]);
    }
}
