/*
 * Drives the real MIDlet's menus in the emulator and provides the helpers GameTest imports: key
 * codes, shows, startToMenu, awaitMenu, menuKey and pick. Each menu key goes through awaitMenu
 * first, because the form ignores keys while it animates, scrolls or has a soft key pending; an
 * earlier tap would be lost. Tests that restart pass the same temporary record store directory to
 * both starts, so the second run reads what the first one saved.
 */
package galdetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import harness.Emulator;
import org.junit.After;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.util.MIDletSystemProperties;
import org.junit.Test;

/** Start, options, help, exit and the error screen, through the real MIDlet. */
public class MenuTest {
    /**
     * Codes of the soft, fire and arrow keys, shared with GameTest.
     */
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    Emulator emu;

    @After
    public void stop() {
        if (emu != null) emu.stop();
    }

    public static boolean shows(Emulator emu, String cls) {
        Object c = emu.current();
        // Compares the exact runtime class name, so a subclass does not match; false while nothing
        // is shown.
        return c != null && c.getClass().getName().equals(cls);
    }

    public static Emulator startToMenu(File rms) {
        // A null directory starts the emulator with its default store; a given directory keeps the
        // record stores between starts.
        Emulator emu = rms == null ? Emulator.start("target/001_unnamed.jar") : Emulator.start("target/001_unnamed.jar", rms);
        // The long timeout covers the splash screen.
        emu.waitFor("the main menu after the splash", 20000, () -> shows(emu, "unnamed.MainMenuScreen"));
        return emu;
    }

    /**
     * Waits until the menu form on screen takes a key, as MenuForm.KEYPRESSED checks: shown, its
     * animation running, no scroll under way and no soft key or Back waiting for that thread.
     */
    public static void awaitMenu(Emulator emu) {
        emu.waitFor("the menu form to take a key", 5000, () -> {
            Object form = emu.current();
            // The form class is looked up through the emulator by name, so the check matches the
            // type the running MIDlet uses.
            return emu.loadClass("unnamed.MenuForm").isInstance(form) && ((javax.microedition.lcdui.Displayable) form).isShown()
                    && (Boolean) Emulator.get(form, "active") && !(Boolean) Emulator.get(form, "scrolling")
                    && !(Boolean) Emulator.get(form, "leftPressed") && !(Boolean) Emulator.get(form, "rightPressed")
                    && !(Boolean) Emulator.get(form, "backPending");
        });
    }

    /** A key tapped on the menu form once it takes one. */
    public static void menuKey(Emulator emu, int code) {
        awaitMenu(emu);
        // A single tap, pressed and released.
        emu.key(code);
    }

    /** Moves the menu focus to the given button and presses it. */
    public static void pick(Emulator emu, int index) {
        // Counts DOWN presses from the first button: pick(emu, 2) presses DOWN twice, then FIRE on
        // the third button, Options.
        for (int i = 0; i < index; i++) menuKey(emu, DOWN);
        menuKey(emu, FIRE);
    }

    @Test
    public void startShowsTheMainMenuWithFiveButtons() throws Exception {
        emu = startToMenu(null);
        // The items Vector holds the main menu's buttons.
        assertEquals(5, ((java.util.Vector<?>) Emulator.get(emu.current(), "items")).size());
        emu.screenshot(new File("target/menu.png"));
    }

    @Test
    public void aResumeAfterAPauseKeepsTheMenu() throws Exception {
        emu = startToMenu(null);
        // The platform calls startApp again on a resume; the splash dropped its logo long before.
        MIDletAccess access = MIDletBridge.getMIDletAccess(emu.midlet());
        access.pauseApp();
        access.startApp();
        // After a resume the main menu must still be shown, not the splash again.
        assertTrue(shows(emu, "unnamed.MainMenuScreen"));
    }

    @Test
    public void optionsAreSavedAndBackAfterARestart() throws Exception {
        File rms = Files.createTempDirectory("rms").toFile();
        emu = startToMenu(rms);
        Object midlet = emu.midlet();
        // A fresh store starts with the sound off.
        assertEquals(false, Emulator.get(midlet, "soundEnabled"));
        pick(emu, 2);
        emu.waitFor("the options screen", 5000, () -> shows(emu, "unnamed.OptionsScreen"));
        menuKey(emu, DOWN);                       // to the sound picker
        menuKey(emu, LEFT);                       // Off -> On
        menuKey(emu, DOWN);                       // to the difficulty picker
        menuKey(emu, RIGHT);                      // Medium -> Hard
        menuKey(emu, DOWN);                       // to the deadmatch frag limit
        emu.screenshot(new File("target/options.png"));
        Object field = Emulator.get(emu.current(), "deadmatchField");
        // FIRE on the frag limit field opens a numeric TextBox.
        menuKey(emu, FIRE);
        emu.waitFor("the numeric text box", 5000, () -> emu.current() instanceof javax.microedition.lcdui.TextBox);
        Object box = emu.current();
        ((javax.microedition.lcdui.TextBox) box).setString("5");
        // its OK command, as the phone's soft button hands it over
        Emulator.call(Emulator.get(box, "listener"), "commandAction", Emulator.get(field, "okCommand"), box);
        emu.waitFor("the options screen again", 5000, () -> shows(emu, "unnamed.OptionsScreen"));
        // The left soft key is OK, which keeps the changed options.
        menuKey(emu, LEFT_SOFT);
        emu.waitFor("the menu after OK", 5000, () -> shows(emu, "unnamed.MainMenuScreen"));
        assertEquals(true, Emulator.get(midlet, "soundEnabled"));
        // Difficulty 2 is Hard, one step right of Medium.
        assertEquals(2, Emulator.get(midlet, "aiDifficulty"));
        assertEquals(5, Emulator.get(midlet, "deadmatchFragLimit"));
        menuKey(emu, FIRE);                       // Options again (still focused); Cancel leaves the values
        emu.waitFor("the options screen", 5000, () -> shows(emu, "unnamed.OptionsScreen"));
        menuKey(emu, DOWN);
        menuKey(emu, LEFT);                       // On -> Off
        menuKey(emu, RIGHT_SOFT);
        emu.waitFor("the menu after Cancel", 5000, () -> shows(emu, "unnamed.MainMenuScreen"));
        // Cancel discarded the switch to Off, so the sound stays on.
        assertEquals(true, Emulator.get(midlet, "soundEnabled"));
        // A restart on the same store must bring all three values back.
        emu.stop();
        emu = startToMenu(rms);
        assertEquals(true, Emulator.get(emu.midlet(), "soundEnabled"));
        assertEquals(2, Emulator.get(emu.midlet(), "aiDifficulty"));
        assertEquals(5, Emulator.get(emu.midlet(), "deadmatchFragLimit"));
    }

    static String singleGameText(Emulator emu) {
        // label2 holds the Single game button's text; String.valueOf turns a null label into
        // "null" rather than throwing.
        return String.valueOf(Emulator.get(Emulator.get(emu.current(), "singleGameButton"), "label2"));
    }

    @Test
    public void aLanguageChosenInOptionsChangesTheMenuAndIsBackAfterARestart() throws Exception {
        File rms = Files.createTempDirectory("rms").toFile();
        emu = startToMenu(rms);
        assertEquals("Single game", singleGameText(emu));
        pick(emu, 2);
        emu.waitFor("the options screen", 5000, () -> shows(emu, "unnamed.OptionsScreen"));
        menuKey(emu, RIGHT);                      // the focused language picker: English -> Deutsch
        menuKey(emu, LEFT_SOFT);
        emu.waitFor("the menu in German", 5000, () -> shows(emu, "unnamed.MainMenuScreen") && "Einzelspiel".equals(singleGameText(emu)));
        emu.stop();
        emu = startToMenu(rms);
        // Language 1 is Deutsch, as the German label confirms.
        assertEquals(1, Emulator.get(emu.midlet(), "language"));
        assertEquals("Einzelspiel", singleGameText(emu));
    }

    @Test
    public void anAustrianLocalePicksGermanAtTheFirstStart() throws Exception {
        // MicroEmulator answers microedition.locale from its own properties before the JVM's locale
        MIDletSystemProperties.setProperty("microedition.locale", "de-AT");
        // The finally clears the property even when startup fails, so later tests get the default
        // locale.
        try {
            emu = startToMenu(null);
        } finally {
            MIDletSystemProperties.clearProperty("microedition.locale");
        }
        assertEquals(1, Emulator.get(emu.midlet(), "language"));
        assertEquals("Einzelspiel", singleGameText(emu));
    }

    @Test
    public void helpOpensAndBackClosesIt() throws Exception {
        emu = startToMenu(null);
        pick(emu, 3);
        emu.waitFor("the help dialog", 5000, () -> shows(emu, "unnamed.DialogScreen"));
        emu.screenshot(new File("target/help.png"));
        emu.key(LEFT_SOFT);
        emu.waitFor("the menu after Back", 5000, () -> shows(emu, "unnamed.MainMenuScreen"));
    }
    static boolean ended(Emulator emu) {
        // No MIDletAccess for the MIDlet, or an exception from the lookup, both count as ended.
        try {
            return org.microemu.MIDletBridge.getMIDletAccess(emu.midlet()) == null;
        } catch (RuntimeException e) {
            return true;
        }
    }

    @Test
    public void exitSavesTheSettingsAndEndsTheMidlet() throws Exception {
        File rms = Files.createTempDirectory("rms").toFile();
        emu = startToMenu(rms);
        // Written straight into the field, so the exit must save it to the store for the restart
        // to see 7.
        Emulator.set(emu.midlet(), "galdetraFragLimit", 7);
        // Four DOWN presses reach the fifth button, Exit.
        for (int i = 0; i < 4; i++) menuKey(emu, DOWN);
        awaitMenu(emu);
        emu.press(FIRE); // the MIDlet ends before a release could reach it
        emu.waitFor("the MIDlet to end", 5000, () -> ended(emu));
        // The same store, so the restart reads what the exit saved.
        emu = startToMenu(rms);
        assertEquals(7, Emulator.get(emu.midlet(), "galdetraFragLimit"));
    }

    @Test
    public void aMissingResourceShowsTheErrorScreenWithExitOnly() throws Exception {
        emu = startToMenu(null);
        Object log = Emulator.call(emu.midlet(), "getLogCollector");
        // language 2 has no entry in /lang/index, so its translation file cannot be found
        emu.loadClass("unnamed.Language").getConstructors()[0].newInstance("mainmenu.", 2, log);
        emu.waitFor("the error screen", 5000, () -> "Error".equals(String.valueOf(Emulator.get(emu.current(), "title"))));
        // No right label: the error screen offers only Exit on the left.
        assertEquals(null, Emulator.get(emu.current(), "rightLabel"));
        emu.screenshot(new File("target/error.png"));
        // Waits until the error form takes a key, since an early press would be lost.
        awaitMenu(emu);
        emu.press(LEFT_SOFT);
        emu.waitFor("the MIDlet to end", 5000, () -> ended(emu));
    }
}
