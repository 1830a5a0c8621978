/*
 * Runs the Bluetooth multiplayer menu. It loads the Bluetooth connector by reflection and shows an
 * error dialog if that fails. It then moves between state 1, a create-or-join menu; state 3, a
 * search that lists the games it finds; and state 4, waiting for a player to join. handle takes
 * events from its own buttons, from the connector and from the create-game screen. Creating a game
 * binds a server on a background thread and starts a host GameScreen, while picking a found game
 * connects and starts a client GameScreen. addresses and items2 are parallel vectors that share
 * each index.
 */
package unnamed;

import galdetra.GaldetraMidlet;

import java.util.Vector;

public final class NetworkGameMenu extends MenuForm implements ChoiceListener {

    private ActionButton createItem;
    private ActionButton joinItem;
    private int state;
    private GameConnector connector;
    private Vector addresses;
    private Vector items2;
    private CreateGameScreen createScreen;
    private GaldetraMidlet midlet2;
    private String backLabel;    
    private String errorLabel;
    private String cancelLabel;
    private String titleText2;
    private String jsrErrorText;
    private String searchingText;
    private String waitingText;
    private String createLabel;
    private String joinLabel;
    private String foundLabel;

    public NetworkGameMenu(MainMenuScreen parentForm, CachedImage image) {
        super(parentForm.midlet, parentForm, "Network game", null, null, null, image, null);
        createItem = new ActionButton("Create game", "Create bluetooth game and wait for incoming connections", this);
        joinItem = new ActionButton("Join game", "Join to existing bluetooth game", this);
        state = 0;
        addresses = new Vector();
        items2 = new Vector();
        createScreen = null;
        listener = this;
        midlet2 = parentForm.midlet4;
        Language translations = new Language("network.", midlet2.language, 
        		midlet2.getLogCollector());
        
		backLabel = translations.translate(".back", "Back");
		cancelLabel = translations.translate(".cancel", "Cancel");
		errorLabel = translations.translate(".error", "Error");
        jsrErrorText = translations.translate("network.jsr82error", "Could not initialise Bluetooth device. Probably this phone do not support Bluetooth access from Java (JSR-82). For additional information please contact phone manufacturer.");
        searchingText = translations.translate("network.searching", "Searching...");
        waitingText = translations.translate("network.waiting", "Waiting for incoming connections...");
        foundLabel = translations.translate("network.found", "Found:");
        titleText2 = translations.translate("network.title", "Network game");
        createLabel = translations.translate("network.create", "Create game");
        joinLabel = translations.translate("network.join", "Join game");
        
        createItem = new ActionButton(createLabel,translations.translate("network.createticker","Create bluetooth game and wait for incoming connections"), this);
		joinItem = new ActionButton(joinLabel, translations.translate("network.jointicker","Join to existing bluetooth game"), this);
        try {
            // Loading the connector by name means a missing Bluetooth API, or a failure in
            // initialize, is caught as a Throwable and becomes the error dialog below.
            Class connectorClass = Class.forName("zaltevia.network.bluetooth.BluetoothGameConnector");
            connector = (GameConnector) connectorClass.newInstance();
            connector.initialize(midlet2.getLogCollector());
            dispatchCommand(1);
            showForm();
        }catch(Throwable error) {
            // showDialog blocks until the dialog is closed.
            DialogScreen.showDialog(midlet2, parentForm,
                    jsrErrorText +  " (Error " + error.getClass() + " with message " + 
                    "\"" + error.getMessage() + "\")", errorLabel, backLabel, null, image);
        }        
    }

    public final int handle(int event, Object source, Object data) {
        int result = 0;       
        if(source == joinItem) { 
        	startSearch();
        } else if(source == createItem) { 
        	showCreateGame();
        } else if(source == this) { 
        	// Event 2 from the form itself cancels while searching or waiting; otherwise it closes
        	// the connector and returns to the parent form.
        	if(event == 2) {         	
        		if(state == 3 || state == 4)
        			stopOrRestart();                
        		else
        			back();
        	} else if(event != 1 && event == 3)
        		handle(1, source, data); 
        } else if(source == connector && connector != null && state == 3) {
        	switch(event) {
        	case 2: {
        		String[] found = (String[]) data;
        		addGame(found[0], found[1]);        		
        	}break;        	
        	case 3: {
        		setTitleAndImage(foundLabel + " " + addresses.size(), null, true);
        	}break; 
        	}
        } else if(source != null && source == createScreen) {
            if(event == 1) { 
                Thread serverThread;
                (serverThread = new Thread() {
                    public final void run() {
                        String url = "btl2cap://localhost:540F43ACBFE6410187C13C22ABB2DEEF;ReceiveMTU=" + DataBuffer.defaultHeight + ";TransmitMTU=" + 
                        DataBuffer.defaultWidth;
                        try	{
                        	connector.bind(url);
                            // state is checked after bind returns, so a cancel during the wait
                            // starts no game.
                            if(state != 1) {
                                new GameScreen(midlet2, createScreen.getSelectedMapName(), 
                                true, connector, 
                                createScreen.getSelectedGameType(), 
                                midlet2.getFragLimitForGameType(createScreen.getSelectedGameType()),
                                createScreen.getSelectedMapScale());
                            }
                        }catch(Exception e) {
                            // Cancel (state 1) closes the connector, which ends the wait with an error.
                            if(state != 1)
                                midlet2.getLogCollector().log("Can't create server", e);
                        }
                    }
                }).start();
                // While the server thread waits, the form switches to the waiting state.
                dispatchCommand(4);
                showForm();
            } else {
                showForm();
            }
        } else {
            // Any other source is a found-game button, and its index in items2 gives its address
            // at the same index in addresses.
            for(int index = 0; index < items2.size(); index++) {
                ActionButton item;
                if((item = (ActionButton)items2.elementAt(index)) == source) {
                	connectTo((String)addresses.elementAt(index));
                    break;
                }
            }
        }
        
        return result;
    }   

    /**
     * The state is stored before the items are rebuilt, and values other than 1, 3 and 4 are only
     * stored.
     */
    public final void dispatchCommand(int newState) {
        state = newState;
        switch(newState){
            case 1: { 
                selectItem(-1);
                clearItems();
                setTitleAndImage(titleText2, null, false);
                addItem(createItem);
                addItem(joinItem);
                selectItem(0);
                setLeftLabel(null);
                setRightLabel(cancelLabel);
                init();
            }
            break;

            // The list starts empty here and addGame fills it as the connector reports games.
            case 3: { 
                selectItem(-1);
                clearItems();
                setTitleAndImage(searchingText, null, false);
                setLeftLabel(null);
                setRightLabel(cancelLabel);
                setHint((TextBuffer) null, false);				
                layoutItems();
            }
            break;

            case 4: { 
                selectItem(-1);
                clearItems();
                setTitleAndImage(null, null, false);                
                addItem(new LabelItem(waitingText, null));
                setLeftLabel(null);
                setRightLabel(cancelLabel);
                selectItem(0);               
                init();
            }break;
        }
    }

    public final void onDispose() {
    	addresses.removeAllElements();
    	items2.removeAllElements();
        createScreen = null;
    }

    private void showCreateGame() {
        createScreen = new CreateGameScreen(midlet2, this, this);
    }

    /**
     * The state switches to 3 before the search starts, because handle accepts connector events
     * only in state 3. On failure the menu returns with the join item selected and the error in
     * the title.
     */
    private void startSearch() {
        try {
            dispatchCommand(3);
            addresses.removeAllElements();
            items2.removeAllElements();
            connector.startSearch("540F43ACBFE6410187C13C22ABB2DEEF", this);
        }catch(Exception e) {
            midlet2.getLogCollector().log("Can't start search", e);
            dispatchCommand(1);
            selectItem(1);
            setTitleAndImage(errorLabel + ": " + e.getMessage(), null, true);
        }
    }

    /**
     * A failed connection is only logged, and the menu stays as it was.
     */
    private void connectTo(String address) {
        try {
            connector.connect(address);
            new GameScreen(midlet2, null, false, connector, 0, 0, 1.0F);
        }catch(Exception e) {
            midlet2.getLogCollector().log("Can't connect to server. Address: " + address, e);
        }
    }

    private void back() {
        if(connector != null)
            connector.close();
        super.parentForm.showForm();
    }

    /**
     * While searching, this stops the search and selects join. While waiting, it returns to state
     * 1 before closing the connector, so the server thread's failing bind is not logged.
     */
    private void stopOrRestart() {
        if(state == 3) {
            connector.stopSearch();
            dispatchCommand(1);
            selectItem(1);
        } else {
            dispatchCommand(1);
            connector.close();
        }
    }

    /**
     * The first game found becomes selected, and the address and button are appended together to
     * keep the parallel vectors aligned.
     */
    private void addGame(String address, String label) {
    	ActionButton item = new ActionButton(label, this);
        addItem(item);               
        if(items2.size() == 0)
            selectItem(0);
        addresses.addElement(address);
        items2.addElement(item);
        layoutItems();
    }

	public static GameConnector getConnector(NetworkGameMenu menu) {
		return menu.connector;
	}

	public static int getState(NetworkGameMenu menu) {
		return menu.state;
	}

	public static GaldetraMidlet getMidlet(NetworkGameMenu menu) {
		return menu.midlet2;
	}

	public static CreateGameScreen getCreateScreen(NetworkGameMenu menu) {
		return menu.createScreen;
	}
}
