/*
 * Runs on a low-priority background thread to prepare the start menu. It fills both rows of
 * GameAssets.labelTable in the current language and reports progress through Messages.progress. It
 * then rewrites the sound and 3D entries from the current flags, builds the stage list for level
 * selection, and loads and scales the menu images. Only when every step succeeds does it switch
 * GameScreen.scene to 3 and start music. Any exception is swallowed, so a failed image load leaves
 * the scene unchanged.
 */
import javax.microedition.lcdui.Image;

final class AssetLoader implements Runnable {

	public final void run() {
		try {
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			// Row 0 holds five entries (new game, instruction, sound, 3D, exit). Row 1 holds six,
			// adding continue and select level at the front.
			GameAssets.labelTable[0][0] = GameAssets.newGameLabels[Midlet.language];
			GameAssets.labelTable[0][1] = GameAssets.instructionLabels[Midlet.language];
			GameAssets.labelTable[0][2] = GameAssets.soundOnLabels[Midlet.language];
			GameAssets.labelTable[0][3] = GameAssets.threeDOnLabels[Midlet.language];
			GameAssets.labelTable[0][4] = GameAssets.exitLabels[Midlet.language];
			GameAssets.labelTable[1][0] = GameAssets.continueLabels[Midlet.language];
			GameAssets.labelTable[1][1] = GameAssets.selectLevelLabels[Midlet.language];
			GameAssets.labelTable[1][2] = GameAssets.instructionLabels[Midlet.language];
			GameAssets.labelTable[1][3] = GameAssets.soundOnLabels[Midlet.language];
			GameAssets.labelTable[1][4] = GameAssets.threeDOnLabels[Midlet.language];
			GameAssets.labelTable[1][5] = GameAssets.exitLabels[Midlet.language];
			// Progress is set to 50 before the pause and to 100 once the images are loaded.
			Messages.progress = 50;
			Thread.sleep(400);
				// These branches overwrite the default "on" labels written above with the real
				// state. Rows 0 and 1 are kept in step.
				if (GameScreen.soundOn) {
					GameAssets.labelTable[0][2] = GameAssets.soundOnLabels[Midlet.language];
					GameAssets.labelTable[1][3] = GameAssets.soundOnLabels[Midlet.language];
				}
				else {
					GameAssets.labelTable[0][2] = GameAssets.soundOffLabels[Midlet.language];
					GameAssets.labelTable[1][3] = GameAssets.soundOffLabels[Midlet.language];
				}
				if (GameData.paused) {
					GameAssets.labelTable[0][3] = GameAssets.threeDOnLabels[Midlet.language];
					GameAssets.labelTable[1][4] = GameAssets.threeDOnLabels[Midlet.language];
				}
				else {
					GameAssets.labelTable[0][3] = GameAssets.threeDOffLabels[Midlet.language];
					GameAssets.labelTable[1][4] = GameAssets.threeDOffLabels[Midlet.language];
				}
				// For example, unlockedLevel 4 gives menuPage 1 and three names, the stage label
				// followed by " 1", " 2" and " 3". With unlockedLevel 1 no names are built.
				if (GameData.unlockedLevel != 1) {
					GameAssets.menuPage = 1;
					GameAssets.levelNames = new String[GameData.unlockedLevel - 1];
					for (int i = 1; i < GameData.unlockedLevel; i++)
						GameAssets.levelNames[i - 1] = Messages.stageLabels[Midlet.language] + " " + i;
				}
				else
					GameAssets.menuPage = 0;
				(GameAssets.arrowImages = new Image[2])[0] = Image.createImage("/u/arr0.png");
				GameAssets.arrowImages[1] = Image.createImage("/u/arr1.png");
				GameAssets.titleImage = Image.createImage("/u/" + Midlet.language + "/tt.png");
				GameAssets.mapBackgroundImage = Image.createImage("/u/bg.png");
				Messages.progress = 100;
				// Tier 1 limits the background to 160 pixels wide and tier 2 to 120. Any other
				// tier keeps the loaded size.
				if (GameScreen.sizeTier == 1)
					GameAssets.mapBackgroundImage = GameAssets.scaleImage(GameAssets.mapBackgroundImage, 160);
				else if (GameScreen.sizeTier == 2)
					GameAssets.mapBackgroundImage = GameAssets.scaleImage(GameAssets.mapBackgroundImage, 120);
 				// The scene changes only after all images have loaded, because an exception skips
 				// straight to the empty catch.
 				GameScreen.scene = 3;
				Midlet.playMusic();
		}
		catch (Exception e) {}
}
}
