/*
 * Runs the game's MIDlet. It shows a splash canvas with a vertical color gradient and a centered
 * logo, and hands startup work to a background thread. That thread opens the settings store, loads
 * or seeds the settings, keeps the splash up for at least 3.5 seconds, then frees the logo and
 * opens the main menu. Player settings are kept as public fields, which loadSettings and
 * saveSettings copy from and to the store. For sound, playSound keeps the highest requested index,
 * and each playSoundStep call tries to start it on a cached shared Player.
 */
package galdetra;

import com.hellomoto.fullscreen.FullCn;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.BitmapFont;
import unnamed.CachedImage;
import unnamed.ChoiceListener;
import unnamed.GameScreen;
import unnamed.LabelItem;
import unnamed.Language;
import unnamed.LogCollector;
import unnamed.MainMenuScreen;
import unnamed.MathUtil;
import unnamed.MenuForm;
import unnamed.SettingsStore;

public class GaldetraMidlet extends MIDlet {
    private static BitmapFont bigFont = new BitmapFont("/fonts/big.gff");
    private static CachedImage menuBackground = new CachedImage("/objects/menu_bg.gof");

    public static final int COLOR_INDEX_BLACK = 0;
    public static final int COLOR_INDEX_GRAY = 1;
    public static final int COLOR_INDEX_WHITE = 2;

    /**
     * These soft-key codes are mutable statics, not constants, so other code can reassign them at
     * runtime.
     */
    public static int KEY_LEFT_SOFT_KEY = -6;
    public static int KEY_RIGHT_SOFT_KEY = -7;
    public static int KEY_BACK = -11;

    private SettingsStore store = null;
    public boolean soundEnabled = false;
    /**
     * The value -1 means "pick from the device locale"; selectLanguage replaces it with a real
     * index.
     */
    public int language = -1;
    public int deadmatchFragLimit = 10;
    public int galdetraFragLimit = 3;
    public int lastGameType = 0;
    public String lastMapName = "";
    public int aiDifficulty = 1;

    private CachedImage logo = new CachedImage("/objects/logo.gof");
    private long startTime = 0;
    private boolean started = false;
    public int gameType = 0;

    private LogCollector logCollector = new LogCollector(this);

    public static final int SOUND_NO_AMMO = 0;
    public static final int SOUND_SHOT = 1;
    public static final int SOUND_EXPLODE_SMALL = 2;
    public static final int SOUND_ROCKET_SHOT = 3;
    public static final int SOUND_EXPLODE_BIG = 4;

    /**
     * Entries are ordered by the SOUND_ constants, and a higher index means a higher playback
     * priority in playSound and playSoundStep.
     */
    private static final String[] soundPaths = {
            "/snds/no_ammo.wav",
            "/snds/shot.wav",
            "/snds/small_explode.wav",
            "/snds/shot2.wav",
            "/snds/explode.wav",
    };

    private static Player[] soundPlayers = new Player[soundPaths.length];
    public static final String SOUND_CONTENT_TYPE = "audio/x-wav";

    /**
     * currentSound is the index of the last player that started, or -1 if none has. pendingSound
     * is the highest index requested since the last step, or -1.
     */
    private int currentSound = -1;
    private int pendingSound = -1;

    /**
     * This acts only when lang is -1; any other value leaves language as it is. For locale
     * "de-DE", it first looks for an exact "de_DE" in the language list, then for the first entry
     * starting with "de", and falls back to index 0.
     */
    private void selectLanguage(int lang) {
        if (lang == -1) {
            // Auto-select
            final String locale;

            // A null locale, or one shorter than two characters, skips matching and goes straight
            // to index 0.
            if ((locale = System.getProperty("microedition.locale")) != null && locale.length() >= 2) {
                final String realLanguage = locale.substring(0, 2).toLowerCase();
                final String heuristicLanguage = realLanguage + "_" + realLanguage.toUpperCase();

                final String[] languages = Language.listLanguages(true);
                for (int i = 0; i < languages.length; i++) {
                    if (heuristicLanguage.equals(languages[i])) {
                        lang = i;
                        break;
                    }
                }

                if (lang == -1) {
                    for (int i = 0; i < languages.length; i++) {
                        if (languages[i].startsWith(realLanguage)) {
                            lang = i;
                            break;
                        }
                    }
                }
            }

            if (lang == -1) {
                lang = 0;
            }

            this.language = lang;
        }
    }

    public void startApp() throws MIDletStateChangeException {
        // startApp can be called again after a pause, and this guard stops a second splash screen
        // and a second startup thread.
        if (started) {
            return;
        }
        started = true;

        // The logo image is requested before the canvas is shown, ahead of the first paint.
        logo.getImage();

        startTime = System.currentTimeMillis();

        FullCn canvas = new FullCn() {
            public final void paint(Graphics g) {
                // The gradient starts at RGB (74,121,183) and adds 34, 77 and 41 across the full
                // height, ending near (108,198,224). On a 200-pixel-high screen, red rises by 0.17
                // per line.
                double blue = 183;
                double blueStep = 41.0 / this.getHeight();
                double green = 121;
                double greenStep = 77.0 / this.getHeight();
                double red = 74;
                double redStep = 34.0 / this.getHeight();

                int y = 0;

                while (y < this.getHeight()) {
                    g.setColor(MathUtil.round(red) << 16 | MathUtil.round(green) << 8 | MathUtil.round(blue));
                    g.drawLine(0, y, this.getWidth(), y);
                    blue += blueStep;
                    green += greenStep;
                    red += redStep;
                    y++;
                }

                // The startup thread sets logo to null, so the field is read once to avoid it
                // changing between the check and the draw.
                final CachedImage currentLogo = logo;
                if (currentLogo != null) {
                    g.drawImage(currentLogo.getImage(), this.getWidth() / 2, this.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
                }
            }
        };

        canvas.setFullScreenMode(true);

        Display.getDisplay(this).setCurrent(canvas);

        (new Thread() {
            public final void run() {
                // The store is assigned only here, on the startup thread, and loadSettings,
                // saveSettings and destroyApp all use it.
                store = new SettingsStore("galdetra_store", getLogCollector());

                // A newly created store is filled with the current field defaults, using the
                // locale-picked language, so loadSettings finds every key.
                if (store.created) {
                    selectLanguage(language);
                    saveSettings();
                    store.markSaved();
                }

                // If a stored value is missing or has the wrong type, the cast or unboxing throws.
                // The defaults, possibly partly overwritten by then, are then written back.
                try {
                    loadSettings();
                } catch (Exception e) {
                    selectLanguage(language);
                    saveSettings();
                }

                // The splash stays until 3500 ms after startTime, checking every 200 ms. If
                // loading took longer than that, there is no wait at all.
                while (System.currentTimeMillis() - startTime < 3500) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                    }
                }

                try {
                    // Releasing the logo and setting it to null lets the paint method's null check
                    // skip drawing it.
                    logo.release();
                    logo = null;

                    showMenu();
                } catch (Exception e) {
                    getLogCollector().log("Error starting application", e);
                }
            }
        }).start();
    }

    /**
     * Each cast must match the wrapper type written in saveSettings. For example, "lang" is a Byte
     * and "aidif" is an Integer.
     */
    public final void loadSettings() {
        soundEnabled = ((Boolean) store.getSetting("sound")).booleanValue();
        language = ((Byte) store.getSetting("lang")).byteValue();
        deadmatchFragLimit = ((Integer) store.getSetting("fraglimit.deadmatch")).intValue();
        galdetraFragLimit = ((Integer) store.getSetting("fraglimit.galdetra")).intValue();
        lastGameType = ((Integer) store.getSetting("lastselected.gametype")).intValue();
        lastMapName = (String) store.getSetting("lastselected.mapname");
        aiDifficulty = ((Integer) store.getSetting("aidif")).intValue();
    }

    public final void saveSettings() {
        store.putSetting("sound", new Boolean(soundEnabled));
        // The language index is narrowed to a byte for storage.
        store.putSetting("lang", new Byte((byte) language));
        store.putSetting("fraglimit.deadmatch", new Integer(deadmatchFragLimit));
        store.putSetting("fraglimit.galdetra", new Integer(galdetraFragLimit));
        store.putSetting("lastselected.gametype", new Integer(lastGameType));
        store.putSetting("lastselected.mapname", lastMapName);
        store.putSetting("aidif", new Integer(aiDifficulty));
        store.saveSettings(false);
    }

    public void pauseApp() {
    }

    /**
     * Settings are saved and the store is closed before the MIDlet reports that it has been
     * destroyed.
     */
    public void destroyApp(boolean unconditional) {
        saveSettings();
        store.closeStore();
        notifyDestroyed();
    }

    /**
     * If parent is null, the screen currently on display is used. A MenuForm being replaced is
     * released before the new screen is set.
     */
    public void show(Displayable screen, Displayable parent) {
        if (parent == null) {
            parent = Display.getDisplay(this).getCurrent();
        }

        if (parent != null) {
            if (parent instanceof MenuForm) {
                ((MenuForm) parent).release();
            }
        }
        
        Display.getDisplay(this).setCurrent(screen);
    }

    public static BitmapFont getBigFont() {
        return bigFont;
    }

    public CachedImage getBackground() {
        return menuBackground;
    }

    public void clearBackground() {
        menuBackground.release();
    }

    public void showErrorMessage(String message) {
        Displayable current = Display.getDisplay(this).getCurrent();

        // The error form appears only when no GameScreen is current, so errors raised during play
        // show nothing. Its single Exit action calls destroyApp.
        if (current == null || !(current instanceof GameScreen)) {
            MenuForm errorForm = new MenuForm(this, null, "Error", null, "Exit", null, getBackground(), new ChoiceListener() {
                public final int handle(int code, Object returnData, Object systemData) {
                    destroyApp(true);
                    return 0;
                }
            });

            errorForm.addItem(new LabelItem(message, null));
            errorForm.setFont(getBigFont(), false);
            errorForm.init();
            show(errorForm, null);
        }
    }

    public void showMenu() {
        new MainMenuScreen(this, gameType);
    }

    public LogCollector getLogCollector() {
        return logCollector;
    }

    /**
     * Any game type other than 0 uses the galdetra limit.
     */
    public int getFragLimitForGameType(int gameType) {
        // For example, game type 2 returns galdetraFragLimit, just like type 1.
        if (gameType == 0) {
            return deadmatchFragLimit;
        } else
            return galdetraFragLimit;
    }

    /**
     * Creates the player for soundIndex and caches it in soundPlayers, again once it is closed (a
     * host may close a player at its end of media); returns null, without caching, when the
     * resource is missing or the player cannot be created, so a later call will try again.
     */
    private static Player loadSound(int soundIndex) {
        Player player;

        // The cached player is reused unless its slot is empty or the player has reached the
        // CLOSED state.
        if ((player = soundPlayers[soundIndex]) == null || player.getState() == Player.CLOSED) {
            final String path;
            InputStream stream = null;

            try {
                // The resource is looked up through String's class with an absolute path starting
                // with "/".
                if ((stream = (path = soundPaths[soundIndex]).getClass().getResourceAsStream(path)) == null) {
                    throw new IOException("Can't read sound from file: " + path);
                }

                // The slot is filled only when createPlayer succeeds. On success the player keeps
                // the stream, so the stream is closed only on failure.
                player = soundPlayers[soundIndex] = Manager.createPlayer(stream, SOUND_CONTENT_TYPE);
            } catch (Exception e) {
                LogCollector.logError("Can't create player, sound index is " + soundIndex, e);
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ignored) {
                    }
                }
                return null;
            }
        }

        return player;
    }

    /**
     * If the current sound is still playing and the pending one has equal or higher priority, that
     * sound is stopped and the method returns, keeping the request for the next step. A
     * lower-priority request is dropped instead. For example, with SHOT (1) playing and
     * ROCKET_SHOT (3) pending, one step stops SHOT and the next step starts sound 3.
     */
    public void playSoundStep() {
        if (soundEnabled) {
            if (pendingSound != -1) {
                final Player player = loadSound(pendingSound);
                if (player != null) {
                    try {
                        Player currentPlayer;

                        if (currentSound != -1) {
                            // soundPlayers[currentSound] is read directly, and
                            // setSoundEnabled(false) resets currentSound whenever it empties the
                            // slots.
                            if ((currentPlayer = soundPlayers[currentSound]).getState() == Player.STARTED) {
                                if (currentSound <= pendingSound) {
                                    currentPlayer.stop();
                                    return;
                                } else {
                                    pendingSound = -1;
                                    return;
                                }
                            }

                            try {
                                // A player that was used before is rewound to the start. Errors
                                // are ignored, so an unsupported rewind still lets start be
                                // attempted.
                                if (player.getMediaTime() > 0) {
                                    player.setMediaTime(0);
                                }
                            } catch (Exception e) {
                            }

                            player.start();
                        } else {
                            player.start();
                        }

                        // This is reached only if start did not throw, so currentSound always
                        // points to a player that started.
                        currentSound = pendingSound;
                    } catch (Exception e) {
                    }
                }

                // The request is cleared after one attempt, even when loadSound returned null.
                pendingSound = -1;
            }
        } else {
            // While sound is disabled, requests are thrown away instead of building up.
            pendingSound = -1;
        }
    }

    public void playSound(int index) {
        // Only the highest index survives a step. For example, calling playSound with 1, then 4,
        // then 2 leaves pendingSound at 4.
        if (index > pendingSound) {
            pendingSound = index;
        }
    }

    public int getStepSound() {
        // Returns the sound waiting for the next step, or -1 if there is none.
        return pendingSound;
    }

    public final void setSoundEnabled(boolean newSoundEnabled) {
        soundEnabled = newSoundEnabled;

        // Disabling sound closes and empties every slot, so loadSound creates new players when
        // sound is turned back on. Resetting currentSound keeps playSoundStep from reading an
        // emptied slot.
        if (!soundEnabled) {
            // close and drop all sound players
            for (int i = 0; i < soundPlayers.length; i++) {
                Player player;
                if ((player = soundPlayers[i]) != null) {
                    player.close();
                    soundPlayers[i] = null;
                }
            }
            currentSound = -1;
        }
    }
}
