/*
 * Checks the main menu's items through the emulator: each test boots to the menu with Game.toMenu,
 * picks an item by its index and waits for the state that item leads to, and most return with the
 * right soft key to state 13, the main menu. A setting is shown to persist by stopping the
 * emulator and booting again on the same record store directory. The more-games test wraps the
 * emulator host in a proxy to see the page it asks the platform to open, and the music test reads
 * the MIDI sequencer directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.midi.Sequencer;

import harness.Emulator;
import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/** Boot, main menu, options, help, about, more games, exit and the phone's pause. */
public class MenuTest {
    Emulator emu;

    @After
    public void stop() {
        if (emu != null) emu.stop();
    }

    @Test
    public void bootsToTheMainMenu() {
        emu = Game.toMenu(null);
        assertEquals(88, ((String[]) Game.get(emu, "texts")).length);
        assertTrue("the font is loaded", Game.get(emu, "textRenderer") != null);
    }

    @Test
    public void optionsSaveTheVibrationChoice() throws Exception {
        File rms = Files.createTempDirectory("rms003").toFile();
        emu = Game.toMenu(rms);
        // Item 4 opens the options screen, state 14; two Downs move to the third entry, whose
        // Select turns vibration off.
        Game.pick(emu, 4);
        Game.waitState(emu, 14, 3000);
        Game.tap(emu, Game.DOWN);
        Game.tap(emu, Game.DOWN);
        Game.tap(emu, Game.SELECT);
        emu.waitFor("vibration off", 3000, () -> !(Boolean) Game.get(emu, "vibrateEnabled"));
        Game.tap(emu, Game.RIGHT_SOFT);
        Game.waitState(emu, 13, 3000);
        emu.stop();

        // A second boot on the same directory reads vibrateEnabled back from the store, so false
        // here shows it was saved.
        emu = Game.toMenu(rms);
        assertFalse("the store keeps vibration off", (Boolean) Game.get(emu, "vibrateEnabled"));
    }

    @Test
    public void helpTurnsPagesAndGoesBack() {
        emu = Game.toMenu(null);
        Game.pick(emu, 5);
        Game.waitState(emu, 20, 3000);
        Game.tap(emu, Game.DOWN);
        emu.waitFor("the next page", 3000, () -> (Integer) emu.getStatic("SpriteSheet", "blockIndex") == 1);
        Game.tap(emu, Game.RIGHT_SOFT);
        Game.waitState(emu, 13, 3000);
    }

    @Test
    public void aboutShowsTheSuiteVersion() {
        emu = Game.toMenu(null);
        Game.pick(emu, 6);
        Game.waitState(emu, 19, 3000);
        String credits = (String) Game.get(emu, "creditsText");
        assertTrue(credits, credits.contains("1.0.0") && !credits.contains("%VVVVVV"));
    }

    @Test
    public void moreGamesListsTheAppPropertiesAndOpensTheChosenPage() {
        emu = Game.toMenu(null);
        List<String> opened = new CopyOnWriteArrayList<>();
        MicroEmulator host = MIDletBridge.getMicroEmulator();
        // The proxy records every platformRequest argument and forwards every call to the real
        // host, so the request is still handled; the list is a CopyOnWriteArrayList because the
        // proxy writes it while waitFor polls it.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class<?>[] {MicroEmulator.class}, (proxy, method, args) -> {
                    if (method.getName().equals("platformRequest")) opened.add((String) args[0]);
                    return method.invoke(host, args);
                }));
        assertTrue("the item is enabled", (Boolean) Game.get(emu, "hasMenu"));
        Game.pick(emu, 3);
        Game.waitState(emu, 16, 3000);
        emu.waitFor("the list", 5000, () -> (Integer) Game.get(emu, "menuPhase") == 1);
        assertTrue((Integer) Game.get(emu, "itemCount") > 0);
        Game.tap(emu, Game.SELECT);
        emu.waitFor("the page request", 3000, () -> !opened.isEmpty());
        // Exactly one request is expected, and it must be the URL-GANG application property.
        assertEquals(Collections.singletonList(emu.midlet().getAppProperty("URL-GANG")), opened);
        Game.tap(emu, Game.RIGHT_SOFT);
        Game.waitState(emu, 13, 5000);
    }

    @Test
    public void theMusicPlaysAgainAfterItsTrackEnds() {
        emu = Game.toMenu(null);
        // Waiting for the menu track to stop first means any later playing can only come from the
        // sound switch starting it again.
        emu.waitFor("the end of the menu track", 5000, () -> Game.get(emu, "midiPlayer") != null && !musicPlays());
        Game.pick(emu, 4);
        Game.waitState(emu, 14, 3000);
        // The first options entry toggles sound, which the game keeps in helpOn.
        Game.tap(emu, Game.SELECT);
        emu.waitFor("sound off", 3000, () -> !(Boolean) Game.get(emu, "helpOn"));
        Game.tap(emu, Game.SELECT);
        emu.waitFor("the music with sound on", 3000, this::musicPlays);
        Game.tap(emu, Game.SELECT);
        emu.waitFor("the sound switch to stop it", 3000, () -> !musicPlays());
    }

    /** Whether the MIDI player's sequencer is running now. */
    private boolean musicPlays() {
        Object player = Game.get(emu, "midiPlayer");
        return player != null && ((Sequencer) Emulator.get(player, "sequencer")).isRunning();
    }

    @Test
    public void exitConfirmedEndsTheMidlet() {
        emu = Game.toMenu(null);
        Game.pick(emu, 7);
        Game.waitState(emu, 23, 3000);
        Class<?> midlet = emu.loadClass("GloftGRAW");
        Game.ready(emu);
        // Select is pressed instead of tapped, since tap waits for two more frames and a MIDlet
        // that has ended may run none.
        emu.press(Game.SELECT);
        emu.waitFor("the MIDlet to end", 5000, () -> {
            try {
                return midlet.getField("instance").get(null) == null;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }
}
