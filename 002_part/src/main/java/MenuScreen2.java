/*
 * Runs the five-item in-game menu: continue, instruction, sound, 3D and exit. loadMenu must run
 * first, because it fills the labels, computes menuTop and loads the cursor and background images
 * that drawMenu uses. updateMenu turns taps and key presses into a selection change or an action.
 * Actions switch GameScreen.scene, toggle and save the sound or 3D flag, or start the asset loader
 * for the exit path. Rows are 15 pixels apart from menuTop, and both the hit test and the drawing
 * rely on that spacing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen2 {

	/* global variables */
	private static String[] menuItems = { "", "", "", "", "" };
	private static int menuTop;
	private static int selectedIndex;
	private static Image cursorImage;
	private static Image backgroundImage;
	static int cursorOffset;
	static int defaultTick = 1;

/**************************************************************************************************/
	// load main menu
	public static void loadMenu() {
		menuItems[0] = GameAssets.continueLabels[Midlet.language]; // load menu items for active game
		menuItems[1] = GameAssets.instructionLabels[Midlet.language];
		menuItems[4] = GameAssets.exitLabels[Midlet.language];
		// This centres the list vertically and shifts it down by 10. For example, halfHeight 160
		// gives 160 - 75 / 2 + 10 = 133.
		menuTop = GameScreen.halfHeight - menuItems.length * 15 / 2 + 10;
		if (GameScreen.soundOn)
			menuItems[2] = GameAssets.soundOnLabels[Midlet.language];
		else
			menuItems[2] = GameAssets.soundOffLabels[Midlet.language];
		if (GameData.paused)
			menuItems[3] = GameAssets.threeDOnLabels[Midlet.language];
		else
			menuItems[3] = GameAssets.threeDOffLabels[Midlet.language];
		try {
			cursorImage = Image.createImage("/u/arr1.png");
			backgroundImage = Image.createImage("/u/h9.png");
		}
		catch (Exception e) {} // missing images are ignored
	}
	

/**************************************************************************************************/
	// update main menu
    public static void updateMenu() {
	if (GameScreen.pointerTapped) {
		GameScreen.clearKeys();
		GameScreen.pointerTapped = false;
		// A tap counts when it is within 30 pixels of the centre and inside a row's 14-pixel band.
		// Tapping the row that is already selected sets keyPressed[5], so the activation branch
		// below runs in this same call. Tapping any other row only moves the selection.
		if (GameScreen.pointerX > (GameScreen.centerX - 30) && GameScreen.pointerX < (GameScreen.centerX + 30))
			for (int i = 0; i < menuItems.length; i++)
				if (GameScreen.pointerY > menuTop + i * 15 && GameScreen.pointerY < menuTop + i * 15 + 14) {
					if (i == selectedIndex)
						GameScreen.keyPressed[5] = true;
					else
						selectedIndex = i;
				}
	}
	// Keys 6 or 2 move up and keys 8 or 4 move down. Both wrap around the ends of the list.
	if (GameScreen.keyPressed[6] || GameScreen.keyPressed[2]) {
		Midlet.nextSound = 0;
		if (selectedIndex != 0)
			selectedIndex--;
		else
			selectedIndex = menuItems.length - 1;
	}
	else if (GameScreen.keyPressed[8] || GameScreen.keyPressed[4]) {
		Midlet.nextSound = 0;
		if (selectedIndex != menuItems.length - 1)
			selectedIndex++;
		else
			selectedIndex = 0;
	}
	else if (GameScreen.keyPressed[5] || GameScreen.keyPressed[12] || GameScreen.keyPressed[13]) {
		if (selectedIndex == 0) {
			Midlet.nextSound = 5;		
			cursorImage = null;
			GameScreen.clearKeys();
			GameScreen.scene = 1;
			GameData.hudDirty = true;
		}
		else if (selectedIndex == 1) {
			Midlet.nextSound = 5;
			cursorImage = null;
			HelpScreen.loadStage(HelpScreen.phase);
			HelpScreen.returnScene = 1;
			HelpScreen.hideArrows = false;
			GameScreen.scene = 7;
			GameData.hudDirty = true;
		}
		else if (selectedIndex == 2) {
			// The flag is flipped and tested in one step. Music starts or stops only when
			// soundFailed is true and loopFailed is false. The new value is saved either way.
			if ((GameScreen.soundOn = !GameScreen.soundOn)) {
				menuItems[2] = GameAssets.soundOnLabels[Midlet.language];
				Midlet.nextSound = 2;
				if (GameScreen.soundFailed && !GameScreen.loopFailed)
					Midlet.playMusic();
			}
			else {
				menuItems[2] = GameAssets.soundOffLabels[Midlet.language];
				if (GameScreen.soundFailed && !GameScreen.loopFailed)
					Midlet.stopMusic();
			}
			Midlet.saveSoundSetting(GameScreen.soundOn);
		}
		else if (selectedIndex == 3) {
			Midlet.nextSound = 5;
			// GameData.paused drives the 3D label. Its new value is saved.
			if ((GameData.paused = !GameData.paused))
				menuItems[3] = GameAssets.threeDOnLabels[Midlet.language];
			else
				menuItems[3] = GameAssets.threeDOffLabels[Midlet.language];
			Midlet.save3DSetting(GameData.paused);
		}
		else if (selectedIndex == 4) {
			Midlet.nextSound = 5;
			if (GameScreen.soundFailed && !GameScreen.loopFailed)
				Midlet.stopMusic();
			cursorImage = null;
			GameData.resetLoaders();
			Messages.progress = 0;
			Messages.frame = 0;
			Messages.currentText = Messages.waitMessages[Midlet.language];
			GameScreen.scene = 4;
			GameAssets.startLoading();
		}
	}
	// Clearing the presses at the end means each press is handled by only one update.
	GameScreen.clearKeyPresses();
}

	public static void drawMenu(Graphics g) {
		// Drops any earlier translation and widens the clip so the black fill covers the whole
		// screen.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, GameScreen.width + 1, GameScreen.height + 1);
		g.setColor(0x00000000);
		g.fillRect(0, 0, GameScreen.width + 1, GameScreen.height + 1);
		// The background is centred at half of menuTop, in the space above the list.
		g.drawImage(backgroundImage, GameScreen.centerX, menuTop >> 1, Graphics.VCENTER | Graphics.HCENTER);
		for (int i = 0; i < menuItems.length; i++)
			Midlet.drawText(g, menuItems[i], GameScreen.centerX - 30, menuTop + i * 15, 0);
		// The cursor is right-aligned 35 pixels left of the centre, minus cursorOffset, on the
		// selected row and 2 pixels lower.
		g.drawImage(cursorImage, GameScreen.centerX - 35 - cursorOffset, menuTop + selectedIndex * 15 + 2, Graphics.RIGHT | Graphics.TOP);
	}
}
