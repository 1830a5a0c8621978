/*
 * Plays whole matches against the AI in the emulator. Each test boots the MIDlet to its main menu
 * and uses startGame to walk the create-game screen into a running match. It then presses keys, or
 * writes fields and calls methods by their names as strings, and polls with waitFor until the
 * game's own state shows the outcome. startGame returns only once the match runs and both guns
 * have loaded, so a test can fire at once. The tests depend on the field names they look up and on
 * the types they cast them to. After each test, stop() shuts down whatever emulator that test left
 * in emu.
 */
package galdetra;

import static galdetra.MenuTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import harness.Emulator;
import org.junit.After;
import org.junit.Test;

/** A single game against the AI, from the Create game screen to the match end. */
public class GameTest {
    /**
     * Codes the emulator gets for the digit 1, star, 0 and pound keys; the soft and arrow keys
     * come from MenuTest's statics.
     */
    static final int KEY_1 = 49, KEY_STAR = 42, KEY_0 = 48, KEY_POUND = 35;
    /**
     * Set by each test as soon as the emulator starts, so stop() can shut it down even when an
     * assertion fails midway.
     */
    Emulator emu;

    @After
    public void stop() {
        // Null only when the test failed before startToMenu returned.
        if (emu != null) emu.stop();
    }

    /** From the main menu's Single game through Create game (type 0 Deadmatch, 1 Galdetra) to a running match. */
    static Object startGame(Emulator emu, int type) {
        // With no map the create screen's current map selection is kept.
        return startGame(emu, type, null);
    }

    static Object startGame(Emulator emu, int type, String map) {
        // Presses the first main-menu button, which opens the create game screen waited for next.
        pick(emu, 0);
        emu.waitFor("the create game screen", 5000, () -> shows(emu, "unnamed.CreateGameScreen"));
        Object create = emu.current();
        // One RIGHT on the focused type picker switches it to Galdetra; any other type presses
        // nothing and keeps the picker as it is.
        if (type == 1) menuKey(emu, RIGHT);
        if (map != null) {
            // DOWN moves the focus from the type picker to the map picker.
            menuKey(emu, DOWN);
            // Steps right at most five times until the wanted map is selected; the bound ends the
            // loop when the name never shows, and the assertEquals below then reports the wrong
            // map.
            for (int i = 0; i < 5 && !map.equals(Emulator.call(create, "getSelectedMapName")); i++) menuKey(emu, RIGHT);
            assertEquals(map, Emulator.call(create, "getSelectedMapName"));
        }
        // The left soft key starts the game with the chosen type and map.
        menuKey(emu, LEFT_SOFT);
        emu.waitFor("the game screen", 10000, () -> shows(emu, "unnamed.GameScreen"));
        Object game = emu.current();
        // The GameScreen is shown before its match runs, so tests wait on running rather than on
        // the screen alone.
        emu.waitFor("the match to run", 10000, () -> Boolean.TRUE.equals(Emulator.get(game, "running")));
        Object me = player(game, 0);
        // the guns load: Chopper.update fires once its timers pass the delays times the zoom
        emu.waitFor("the guns to load", 5000, () -> {
            // Zoom is read again on each poll; with bombDelay 10 and zoom 1.5 the bomb timer must
            // pass 15 before the bomb gun counts as loaded.
            double zoom = (Double) emu.callStatic("unnamed.GeometryUtil", "getZoom");
            return (Integer) Emulator.get(me, "bombTimer") > (Integer) Emulator.get(me, "bombDelay") * zoom
                    && (Integer) Emulator.get(me, "rocketTimer") > (Integer) Emulator.get(me, "rocketDelay") * zoom;
        });
        // The GameScreen object, from which the tests reach players, scoreBoard and map.
        return game;
    }

    static Object player(Object game, int i) {
        // Index 0 is the local player; in these tests index 1 is the AI.
        return ((Object[]) Emulator.get(game, "players"))[i];
    }

    static double num(Object target, String method) {
        // Widens whatever Number the getter returns to a double, so int and double coordinates
        // compare the same way.
        return ((Number) Emulator.call(target, method)).doubleValue();
    }

    static boolean anyActive(Object chopper, String field) {
        // True as soon as one projectile in the named array reports isActive; an empty array gives
        // false.
        for (Object o : (Object[]) Emulator.get(chopper, field))
            if ((Boolean) Emulator.call(o, "isActive")) return true;
        return false;
    }

    @Test
    public void deadmatchAgainstTheAi() throws Exception {
        emu = startToMenu(null);
        // A frag limit of 1, set before the match starts, lets the single kill at the end decide
        // it.
        Emulator.set(emu.midlet(), "deadmatchFragLimit", 1);
        Object game = startGame(emu, 0);
        Object me = player(game, 0), ai = player(game, 1);
        // Starting position, kept to detect that the AI has moved.
        double aiX = num(ai, "getX"), aiY = num(ai, "getY");

        // Each key is held only until its effect shows, then released, so the next key is not read
        // together with it; FIRE shows as an active entry in rockets.
        emu.press(FIRE);
        emu.waitFor("a cannon shot", 2000, () -> anyActive(me, "rockets"));
        emu.release(FIRE);
        // Star fires the homing rocket, which shows in the baskets array.
        emu.press(KEY_STAR);
        emu.waitFor("a homing rocket", 2000, () -> anyActive(me, "baskets"));
        emu.release(KEY_STAR);
        emu.press(UP);
        // A negative dy means the chopper moves up the screen.
        emu.waitFor("the chopper to climb", 2000, () -> num(me, "getDy") < 0);
        emu.release(UP);
        // Key 1 steers diagonally: both velocity components turn negative, up and left.
        emu.press(KEY_1);
        emu.waitFor("the chopper to fly up and left", 2000, () -> num(me, "getDx") < 0 && num(me, "getDy") < 0);
        emu.release(KEY_1);

        // Any change of x or y counts as movement.
        emu.waitFor("the AI to move", 5000, () -> num(ai, "getX") != aiX || num(ai, "getY") != aiY);
        // A long timeout, since the AI picks its own moment to shoot.
        emu.waitFor("the AI to fire", 30000, () -> anyActive(ai, "rockets"));
        emu.screenshot(new File("target/deadmatch.png"));

        Emulator.call(ai, "damage", 2000, 0); // a kill by player 0 reaches the limit of 1
        emu.waitFor("the winner shown", 2000, () -> Boolean.FALSE.equals(Emulator.get(game, "running")));
        // menuState 2 is the end of the match, with the winner shown and Restart on the left soft
        // key.
        assertEquals(2, Emulator.get(game, "menuState"));
        assertEquals(0, Emulator.get(game, "winner"));
        emu.screenshot(new File("target/winner.png"));
        emu.key(LEFT_SOFT); // Restart
        emu.waitFor("the match restarted", 10000, () -> Boolean.TRUE.equals(Emulator.get(game, "running")));
        // The restart clears the score: player 0's count, which the kill had raised to 1, is 0
        // again.
        assertEquals(0, ((int[]) Emulator.get(Emulator.get(game, "scoreBoard"), "counts"))[0]);
    }
    @Test
    public void galdetraBombIsCaughtCarriedAndDropped() throws Exception {
        emu = startToMenu(null);
        Object game = startGame(emu, 1);
        // assertEquals compares boxed values, so gameSpeed must hold the float 1.0 exactly.
        assertEquals("the scale of the Galdetra list's map", 1.0f, Emulator.get(game, "gameSpeed"));
        // In a Galdetra match the scoreBoard field holds the Bomb itself, which also keeps the
        // basket counts.
        Object bomb = Emulator.get(game, "scoreBoard");
        assertEquals("unnamed.Bomb", bomb.getClass().getName());
        // The frame index falls as the bomb loses height, so a smaller index shows it is falling.
        int altitude = (Integer) Emulator.call(bomb, "getFrameIndex");
        emu.waitFor("the bomb to fall", 3000, () -> (Integer) Emulator.call(bomb, "getFrameIndex") < altitude);

        // pos is the bomb's live position; setting it moves the bomb at once.
        Object me = player(game, 0), ai = player(game, 1), pos = Emulator.get(bomb, "position");
        emu.waitFor("the bomb caught", 5000, () -> {
            // the AI goes for the bomb too; where it got there first it lets go, as at its basket
            if (Emulator.get(bomb, "caughtBy") == ai) Emulator.set(ai, "urgent", 1);
            // hold the bomb under the chopper's middle, its top hit point (6 px above its centre)
            // in the chopper's lower half, where it hooks on: at a quarter of the height that
            // point sits on the middle line and bounces off a chopper standing still
            Emulator.call(pos, "setX", num(me, "getX"));
            // For a chopper 32 px high, 32 * 3 / 8 = 12 in integer math, so the bomb's centre sits
            // 12 px below the chopper's and its top point 6 px below, inside the lower half.
            Emulator.call(pos, "setY", num(me, "getY") + (Integer) Emulator.call(me, "getHeight") * 3 / 8);
            // Lets the game loop run between placements, so it can test the catch.
            Emulator.sleep(30);
            return Emulator.get(bomb, "caughtBy") == me;
        });
        // Gives the carried bomb time to follow the chopper.
        Emulator.sleep(300);
        // Within 40 px of the chopper after 300 ms shows the bomb moves with it rather than
        // staying where it was placed.
        assertTrue("carried", Math.abs(num(pos, "getX") - num(me, "getX")) < 40);
        // Key 0 lets go of the carried bomb.
        emu.key(KEY_0);
        emu.waitFor("the bomb dropped with 0", 2000, () -> Emulator.get(bomb, "caughtBy") == null);
    }

    @Test
    public void theBombScoresInTheBasketUpToTheLimit() throws Exception {
        emu = startToMenu(null);
        // A limit of 1 ends the match on the first basket score.
        Emulator.set(emu.midlet(), "galdetraFragLimit", 1);
        Object game = startGame(emu, 1);
        Object bomb = Emulator.get(game, "scoreBoard"), pos = Emulator.get(bomb, "position");
        // Row 1 of basketSegments is the red basket; its first two points bound the opening.
        Object[] red = ((Object[][]) Emulator.get(bomb, "basketSegments"))[1];
        int edge = ((int[]) Emulator.get(bomb, "basketEdge"))[1];
        // The middle of the opening: offsets 100 and 140 give 120.0.
        double mid = ((Short) Emulator.get(red[0], "offsetX") + (Short) Emulator.get(red[1], "offsetX")) / 2.0;
        emu.waitFor("a score in the red basket", 5000, () -> {
            Emulator.call(pos, "setX", mid);
            // One pixel above the basket edge and falling at 2 per step, so the next update
            // crosses the edge.
            Emulator.call(pos, "setY", edge - 1.0);
            Emulator.call(pos, "setDy", 2.0);
            Emulator.sleep(30);
            // counts[1] is the red basket's score; the placement repeats until it reaches 1.
            return ((int[]) Emulator.get(bomb, "counts"))[1] == 1;
        });
        emu.waitFor("the match end", 2000, () -> Boolean.FALSE.equals(Emulator.get(game, "running")));
        // The match goes to player 1, the same index as the red basket that scored.
        assertEquals(1, Emulator.get(game, "winner"));
    }

    /** While the Pause / Exit buttons are hidden (menuState 0), a soft key only brings them back. */
    static void soft(Emulator emu, int key, String what, java.util.function.BooleanSupplier cond) {
        // In menuState 0 the first press only reveals the buttons and the second acts; otherwise
        // one press acts.
        if ((Integer) Emulator.get(emu.current(), "menuState") == 0) emu.key(key);
        emu.key(key);
        emu.waitFor(what, 2000, cond);
    }

    @Test
    public void inGameMenusCameraAndFps() throws Exception {
        emu = startToMenu(null);
        Object game = startGame(emu, 0);
        // menuState 3 is the pause menu.
        soft(emu, LEFT_SOFT, "paused", () -> (Integer) Emulator.get(game, "menuState") == 3);
        // A paused game reports transitioning until it resumes.
        assertEquals(true, Emulator.get(game, "transitioning"));
        emu.screenshot(new File("target/paused.png"));
        emu.key(LEFT_SOFT); // Resume
        emu.waitFor("resumed", 2000, () -> Boolean.FALSE.equals(Emulator.get(game, "transitioning")));
        // menuState 1 is the exit question.
        soft(emu, RIGHT_SOFT, "the exit question", () -> (Integer) Emulator.get(game, "menuState") == 1);
        emu.screenshot(new File("target/exitconfirm.png"));
        emu.key(RIGHT_SOFT); // No
        emu.waitFor("back in the game", 2000, () -> (Integer) Emulator.get(game, "menuState") != 1);

        // Pound moves the view to another player; currentPlayer must be 1 afterwards.
        emu.key(KEY_POUND);
        assertEquals(1, Emulator.get(game, "currentPlayer"));
        // Star held while 0 is tapped turns the FPS display on; 0 alone would drop a bomb.
        emu.press(KEY_STAR);
        emu.key(KEY_0);
        emu.release(KEY_STAR);
        assertEquals(true, Emulator.get(game, "showFps"));

        soft(emu, RIGHT_SOFT, "the exit question", () -> (Integer) Emulator.get(game, "menuState") == 1);
        // Yes on the exit question leaves the game for the main menu.
        emu.key(LEFT_SOFT); // Yes
        emu.waitFor("the main menu", 5000, () -> shows(emu, "unnamed.MainMenuScreen"));
    }

    /** The Java Sound clip of a sound's player: MicroEmulator's player answers getState with 0 always. */
    static javax.sound.sampled.Clip clip(Emulator emu, int sound) {
        // soundPlayers is indexed by sound number; the clip's isRunning shows playback where
        // getState cannot.
        Object player = ((Object[]) emu.getStatic("galdetra.GaldetraMidlet", "soundPlayers"))[sound];
        return (javax.sound.sampled.Clip) Emulator.get(player, "clip");
    }

    @Test
    public void soundsPlayWhenOn() throws Exception {
        emu = startToMenu(null);
        // Sound is switched on first, so loadSound returns a player for each of sounds 0 to 4.
        Emulator.call(emu.midlet(), "setSoundEnabled", true);
        for (int i = 0; i < 5; i++)
            assertTrue("sound " + i, emu.callStatic("galdetra.GaldetraMidlet", "loadSound", i) != null);
        startGame(emu, 0);
        // a shot heard before has ended: the host closes a player at its end of media
        emu.waitFor("no shot sounding", 5000, () -> !clip(emu, 1).isRunning());
        emu.press(FIRE);
        // Sound 1 is the shot: currentSound must name it and its clip must be playing.
        emu.waitFor("the shot sound", 2000, () -> (Integer) Emulator.get(emu.midlet(), "currentSound") == 1 && clip(emu, 1).isRunning());
        emu.release(FIRE);
    }
    @Test
    public void createGameRemembersTheChoiceAndCancelGoesBack() throws Exception {
        emu = startToMenu(null);
        pick(emu, 0);
        emu.waitFor("the create game screen", 5000, () -> shows(emu, "unnamed.CreateGameScreen"));
        Object create = emu.current();
        // The map picker must hold a preview image for its first map.
        assertTrue("a map with its preview", ((Object[]) Emulator.get(Emulator.get(create, "mapChoice"), "images"))[0] != null);
        menuKey(emu, RIGHT); // Galdetra
        // The MIDlet stores the type as soon as the picker changes, before any game starts.
        emu.waitFor("the type remembered", 2000, () -> (Integer) Emulator.get(emu.midlet(), "lastGameType") == 1);
        assertEquals(Emulator.call(create, "getSelectedMapName"), Emulator.get(emu.midlet(), "lastMapName"));
        menuKey(emu, RIGHT_SOFT); // Cancel
        emu.waitFor("the main menu", 5000, () -> shows(emu, "unnamed.MainMenuScreen"));
        // The focus is still on the first button, so FIRE reopens the create screen.
        menuKey(emu, FIRE);
        emu.waitFor("the create game screen again", 5000, () -> shows(emu, "unnamed.CreateGameScreen"));
        // The reopened type picker starts on index 1, the remembered Galdetra.
        assertEquals(1, Emulator.get(Emulator.get(emu.current(), "gameTypeChoice"), "selectedIndex"));
    }
    @Test
    public void fuelRunsDownAndRefillsAndThePressCrushes() throws Exception {
        emu = startToMenu(null);
        // The test uses the cave map's first h anchor and its press overlay.
        Object game = startGame(emu, 0, "cave");
        Object me = player(game, 0), ai = player(game, 1), map = Emulator.get(game, "map");
        emu.press(UP);
        // Any fuel under 10000.0 shows that flying burned some.
        emu.waitFor("fuel used while flying", 2000, () -> (Double) Emulator.get(me, "fuel") < 10000.0);
        emu.release(UP);
        Object refuel = ((Object[]) Emulator.get(map, "hAnchors"))[0];
        // Half of that value, so a refill shows as a rise.
        Emulator.set(me, "fuel", 5000.0);
        emu.waitFor("fuel refilled at the h anchor", 5000, () -> {
            // Each poll puts the chopper back on the anchor, since the game moves it between
            // polls.
            Emulator.call(me, "setX", (double) (Short) Emulator.get(refuel, "offsetX"));
            Emulator.call(me, "setY", (double) (Short) Emulator.get(refuel, "offsetY"));
            Emulator.sleep(20);
            return (Double) Emulator.get(me, "fuel") > 5000.0;
        });

        Object press = Emulator.get(map, "overlay"), button = Emulator.get(press, "buttonPoint");
        double top = num(press, "getY");
        emu.waitFor("the press started by its button", 3000, () -> {
            Emulator.call(me, "setX", (double) (Short) Emulator.get(button, "offsetX"));
            Emulator.call(me, "setY", (double) (Short) Emulator.get(button, "offsetY"));
            Emulator.sleep(20);
            // The static pressTimer rises above -1 once the button has started the press.
            return (Float) emu.getStatic("unnamed.PressPlate", "pressTimer") > -1;
        });
        emu.waitFor("the AI crushed under the press", 20000, () -> {
            // Any AI state other than 0 counts as crushed.
            if ((Integer) Emulator.get(ai, "state") != 0) return true;
            // keep the AI just under the plate as it comes down
            Emulator.call(ai, "setX", num(press, "getX"));
            // Half the plate height below its y: for a height of 40 the AI sits 20 px lower.
            Emulator.call(ai, "setY", num(press, "getY") + (Integer) Emulator.get(press, "height") / 2.0);
            Emulator.sleep(20);
            return false;
        });
        // A larger y means the plate moved down from where it started.
        assertTrue("the press came down", num(press, "getY") > top);
    }
}
