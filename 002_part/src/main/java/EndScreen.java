/*
 * Loads the images for the end screen and clears pending input. The title image depends on the
 * language and on whether the final level was reached. The background is shrunk for the smallest
 * size tier.
 */
import javax.microedition.lcdui.Image;

public final class EndScreen {

	/* global constants */
	public static final String[] congratulationLabels = { "Chúc mừng!", "Congratulation!" }; // end screen labels
	public static final String[] youHaveLabels = { "Bạn đã", "You have" };
	public static final String[] completedLabels = { "hoàn thành trò chơi!", "completed the game!" };
	public static final String[] minutesLabels = { " phút ", " min " };
	public static final String[] secondsLabels = { " giây", " sec" };
	public static Image titleImage; // end message image
	public static Image endBackgroundImage; // end screen background
	public static Image arrowImage; // arrow image
	static int frameCount, displayFlag = 1;
	public static boolean finalLevel;

/**************************************************************************************************/
    // load end screen graphics
    public static void loadImages() {
    	// This is true only when lifeCount is exactly 9. It selects eg.png instead of em.png.
    	finalLevel = GameData.lifeCount == 9;
    	GameScreen.clearKeyPresses();
    	GameScreen.clearKeys();
		try {
			if (finalLevel)
				titleImage = Image.createImage("/u/" + Midlet.language + "/eg.png");
			else
				titleImage = Image.createImage("/u/" + Midlet.language + "/em.png");
			endBackgroundImage = Image.createImage("/u/h9.png");
			arrowImage = Image.createImage("/u/arr1.png");
		}
		catch (Exception e) {}
		// The background is scaled only for tier 2. Other tiers draw it at its loaded size.
		if (GameScreen.sizeTier == 2)
			endBackgroundImage = GameAssets.scaleImage(endBackgroundImage, 120);
    }
}
