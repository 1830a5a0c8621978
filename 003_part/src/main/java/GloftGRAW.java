/*
 * Runs the app's lifecycle around one shared GameScreen, created on the first start and shown
 * again on each later start. Pausing asks GameScreen to pause and then hides the screen.
 * Destroying clears GameScreen's running flag before the app reports itself destroyed. The static
 * instance fields let other code reach the running app, and quit uses them to tear it down.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GloftGRAW extends MIDlet {

    public static GameScreen screen = null;
    public static GloftGRAW instance;
    private Display display = null;
    public static GloftGRAW appInstance;

    public GloftGRAW() {
        GloftGRAW.instance = this;
        GloftGRAW.appInstance = this;
        this.display = Display.getDisplay(this);
    }

    public final void startApp() {
        if (GloftGRAW.screen == null) {
            GloftGRAW.screen = new GameScreen();
        }

        this.display.setCurrent(GloftGRAW.screen);
        GloftGRAW.screen.showNotify();
    }

    public final void pauseApp() {
        GameScreen.requestPause();
        GloftGRAW.screen.hideNotify();
    }

    public final void destroyApp(boolean unconditional) {
        GameScreen.running = false;
        this.notifyDestroyed();
    }

    /**
     * Needs a prior constructor call, since it dereferences instance; notifyDestroyed runs twice
     * because destroyApp already calls it.
     */
    public static void quit() {
        GloftGRAW.instance.destroyApp(true);
        GloftGRAW.instance.notifyDestroyed();
        GloftGRAW.instance = null;
    }
}
