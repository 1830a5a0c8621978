/*
 * Builds the main menu with five translated buttons and reacts when they are activated. The
 * constructor registers itself as listener, fills the form through dispatchCommand and shows it.
 * handle branches on which object raised the event: it opens options, the game setup screen, the
 * network menu or a help dialog, or exits the application. When the setup screen reports back,
 * handle reads the chosen game type, map and scale and starts a game screen with that type's frag
 * limit.
 */
package unnamed;

import galdetra.GaldetraMidlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

final public class MainMenuScreen
    extends MenuForm
    implements ChoiceListener
{
    private ActionButton singleGameButton;
    private ActionButton multiplayerButton;
    private ActionButton optionsButton;
    private ActionButton helpButton;
    private ActionButton exitButton;
    private CreateGameScreen gameSetup = null;
    public GaldetraMidlet midlet4;
    private Language strings;

    public MainMenuScreen(GaldetraMidlet midlet, int menuIndex)
    {
        super(midlet, null, null, null, null, null, midlet.getBackground(), null);
        listener = this;
        this.midlet4 = midlet;
        dispatchCommand(menuIndex);
        showForm();
    }

    /**
     * A menuIndex of -1 keeps the current selection. Strings and buttons are rebuilt on every
     * call, so a changed language appears after the next dispatch. The items are cleared first, so
     * repeated calls do not add duplicates.
     */
    public final void dispatchCommand(int menuIndex)
    {
        if(menuIndex == -1) menuIndex = selectedIndex;
        strings = new Language("mainmenu.", midlet4.language, midlet4.getLogCollector());

        setTitleAndImage(null, new CachedImage("/objects/title.gof"), false);
        this.singleGameButton = new ActionButton(strings.translate("mainmenu.singlegame", "Single game"), null, this);
        this.multiplayerButton = new ActionButton(strings.translate("mainmenu.networkgame", "Multiplayer"), this);
        this.optionsButton = new ActionButton(strings.translate("mainmenu.options", "Options"), this);
        this.helpButton = new ActionButton(strings.translate("mainmenu.help", "Help"), this);
        this.exitButton = new ActionButton(strings.translate("mainmenu.exit", "Exit"), this);
        clearItems();
        addItem(singleGameButton);
        addItem(multiplayerButton);
        addItem(optionsButton);
        addItem(helpButton);
        addItem(exitButton);
        selectItem(menuIndex);
        init();
    }

    /**
     * Every branch returns 0. The setup-screen branch checks that object1 is non-null because
     * gameSetup stays null until single game is chosen, and a null event source would otherwise
     * match it.
     */
    public final int handle(int action, Object object1, Object object2)
    {
        if(object1 == optionsButton)
        {
            OptionsScreen options = new OptionsScreen(midlet4, this);
            options = null;
        }
        else if(object1 == singleGameButton)
        {
            // The menu's current selection is stored as the game type before the setup screen
            // opens.
            midlet4.gameType = selectedIndex;
            this.gameSetup = new CreateGameScreen(midlet4, this, this);
        }
        else if(object1 == multiplayerButton)
        {
            midlet4.gameType = selectedIndex;
            NetworkGameMenu netGameMenu = new NetworkGameMenu(this, backgroundImage);
            netGameMenu = null;
        }
        else if(object1 != null && object1 == gameSetup)
        {
            // Action 1 starts the game; any other action from the setup screen returns to this
            // menu.
            if(action == 1)
            {
                int gameType = gameSetup.getSelectedGameType();
                String mapName = gameSetup.getSelectedMapName();
                float mapScale = gameSetup.getSelectedMapScale();

                try
                {
                    // Load failures are reported through the log collector, which also shows them
                    // on screen, and the menu stays in place.
                    GameScreen gameScreen = new GameScreen(this.midlet4, mapName, true, null, gameType,
                        this.midlet4.getFragLimitForGameType(gameType),
                        mapScale);
                    gameScreen.loadMap(mapName, true, gameType, midlet4.getFragLimitForGameType(gameType));
                }
                catch(Exception e)
                {
                    midlet4.getLogCollector().log("Error loading map: " + mapName, e);
                }
            }
            else
            {
                showForm();
            }
        }
        else if(object1 == exitButton)
        {
            midlet4.destroyApp(true);
        }
        else if(object1 == helpButton)
        {
            // The help file name comes from the language list, indexed by the current language. If
            // that file cannot be read, the en_US file is tried, and if it also fails the dialog
            // shows one error line naming the first path.
            String lang = Language.listLanguages(true)[midlet4.language];
            String url = "/lang/help/" + lang + ".txt";
            DialogScreen dialog = null;
            TextBuffer[] text = null;
            try
            {
                text = readHelpLines(url);
            }
            catch(IOException e1)
            {
                try
                {
                    text = readHelpLines("/lang/help/en_US.txt");
                }
                catch(IOException e2)
                {
                    text = new TextBuffer[1];
                    text[0] = new TextBuffer("Error reading help file: " + url);
                }
            }

            dialog = new DialogScreen(this, text, midlet4.getBackground(), strings.translate("mainmenu.helptitle", "HELP"), strings.translate(".back", "Back"), null);
            midlet4.show(dialog, null);
        }

        return 0;
    }

    /**
     * Reads consecutive UTF strings until available reports no more bytes, giving one dialog line
     * per string. A missing resource raises IOException so the caller can fall back; close errors
     * are ignored.
     */
    private TextBuffer[] readHelpLines(String url)
        throws IOException
    {
        InputStream in = getClass().getResourceAsStream(url);
        if(in != null)
        {
            DataInputStream dis = new DataInputStream(in);
            try
            {
                Vector lines = new Vector();

                while(dis.available() > 0)
                {
                    lines.addElement(dis.readUTF());
                }

                TextBuffer[] text = new TextBuffer[lines.size()];
                for(int i = 0; i < lines.size(); i++) text[i] = new TextBuffer((String)lines.elementAt(i));
                return text;
            }
            finally
            {
                try
                {
                    dis.close();
                }
                catch(IOException e)
                {
                }
            }
        }
        else
        {
            throw new IOException("File not found: " + url);
        }
    }

    /**
     * Drops the reference to the setup screen, so later events no longer match it.
     */
    public final void onDispose()
    {
        this.gameSetup = null;
    }

    /**
     * Handles the right label by passing key code 8 to the exit button's own key handler.
     */
    public final void triggerRightLabel()
    {
        exitButton.handleKey(8);
    }
}
