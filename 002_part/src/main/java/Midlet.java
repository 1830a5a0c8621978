import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet: creates the one GameScreen and shows it, keeps the settings in the record store,
 * plays the sound effect the game asks for in nextSound and the looping music in players[6].
 */
public final class Midlet extends MIDlet implements Runnable {
    static Midlet instance;
    /** 0 = Vietnamese, 1 = English. */
    static int language;
    /** [0..5] the effects /s/0.wav../s/5.wav, [6] the music /s/6.mid. */
    static Player[] players;
    /** Index of the effect to play next; -1 when none is waiting. */
    static int nextSound = -1;
    private static final Font font = Font.getDefaultFont();
    private static boolean alive;

    protected final void startApp() {
        if (instance == null) {
            instance = this;
            alive = true;
            new GameScreen();
            new Thread(this).start();
        }
        Display.getDisplay(this).setCurrent(GameScreen.instance);
    }

    protected final void pauseApp() {
        stopMusic();
    }

    protected final void destroyApp(boolean unconditional) {
        alive = false;
        GameScreen.running = false;
        stopMusic();
    }

    final void quit() {
        destroyApp(true);
        notifyDestroyed();
    }

    /** Plays each effect put in nextSound, when sound is on and the effects loaded. */
    public final void run() {
        while (alive) {
            int n = nextSound;
            if (n >= 0) {
                nextSound = -1;
                if (GameScreen.soundOn && !GameScreen.soundFailed && players != null && players[n] != null) {
                    try {
                        players[n].stop();
                        players[n].setMediaTime(0L);
                        players[n].start();
                    } catch (Exception e) {
                    }
                }
            }
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
            }
        }
    }

    static void playMusic() {
        if (GameScreen.soundOn && !GameScreen.loopFailed && players != null && players[6] != null) {
            try {
                players[6].start();
            } catch (Exception e) {
            }
        }
    }

    static void stopMusic() {
        if (players != null && players[6] != null) {
            try {
                players[6].stop();
            } catch (Exception e) {
            }
        }
    }

    /** In a level the music plays only where the effects could not be loaded. */
    static void resumeAfterLoad() {
        playMusic();
    }

    /** The first record of the store of that name, or null when there is none. */
    static byte[] loadRecord(String name) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            byte[] data = rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
            rs.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    static void saveRecord(String name, byte[] data) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    static void saveSoundSetting(boolean on) {
        saveRecord("Sound", new byte[]{(byte) (on ? 1 : 0)});
    }

    static void save3DSetting(boolean on) {
        saveRecord("3D", new byte[]{(byte) (on ? 1 : 0)});
    }

    /** Splits text at spaces into lines no wider than maxWidth. */
    static String[] wrapText(String text, int maxWidth) {
        Vector lines = new Vector();
        String line = "";
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf(' ', start);
            if (end < 0) {
                end = text.length();
            }
            String word = text.substring(start, end);
            String joined = line.length() == 0 ? word : line + " " + word;
            if (line.length() > 0 && font.stringWidth(joined) > maxWidth) {
                lines.addElement(line);
                line = word;
            } else {
                line = joined;
            }
            start = end + 1;
        }
        lines.addElement(line);
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** White text; mode 0 draws from x to the right, mode 2 centres the text on x. */
    static void drawText(Graphics g, String text, int x, int y, int mode) {
        g.setColor(0xFFFFFF);
        g.setFont(font);
        g.drawString(text, x, y, mode == 2 ? Graphics.TOP | Graphics.HCENTER : Graphics.TOP | Graphics.LEFT);
    }
}
