/*
 * Holds the shared menu strings, images and counters used by the loading and menu screens.
 * startLoading hands work to an AssetLoader thread, which fills labelTable, levelNames and the
 * images here. releaseImages drops those images, and restartGame releases them before starting a
 * StageInitializer thread under the loading scene. scaleImage shrinks an image with
 * nearest-neighbour sampling.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameAssets {

	/* global constants */
	public static final String[] newGameLabels = { "chơi mới", "new game" };
	public static final String[] continueLabels = { "chơi tiếp", "continue" };
	public static final String[] selectLevelLabels = { "chọn màn", "select lv" };
	public static final String[] instructionLabels = { "chỉ dẫn", "instruction" };
	public static final String[] soundOnLabels = { "âm: bật", "sound: on" };
	public static final String[] soundOffLabels = { "âm: tắt", "sound: off" };
	public static final String[] threeDOnLabels = { "3D: bật", "3D: on" };
	public static final String[] threeDOffLabels = { "3D: tắt", "3D: off" };
	public static final String[] exitLabels = { "thoát", "exit" };
	/**
	 * Row 0 has five slots and row 1 has six. AssetLoader fills them with language labels.
	 */
	public static String[][] labelTable = { { "", "", "", "","" },{ "", "", "", "","","" } };
	public static String[] levelNames; // stage labels for level selection
	public static int levelTotal;
	public static int menuPage = 0; // 1 if more than one stage is available
	public static Image titleImage; // title image
	public static Image[] arrowImages; // arrow images
	public static Image mapBackgroundImage; // background image
	static int loadStep;

	static int arrowStep = 1;
	static int arrowOffset, scrollStep, scrollOffset, menuIndex, levelIndex, levelSelect;
	static int pressCount, tickCount;
	public static int moveCount, hoverCount;

	/**
	 * Computed once when the class loads, from the height at that moment. For example, height 320
	 * gives 1920 / 7 = 274.
	 */
	static int textY = (GameScreen.height * 6) / 7;

/**************************************************************************************************/
	public static void startLoading() {
		GameScreen.clearKeyPresses();
		GameScreen.clearKeys();
		// The caller returns at once. AssetLoader sets scene 3 when it finishes.
		new Thread(new AssetLoader()).start();
	}

	public static void releaseImages() {
		titleImage = null;
		arrowImages = null;
		mapBackgroundImage = null;
		// The references are cleared first so the collector can reclaim the image memory.
		System.gc();
	}
	static void restartGame() {
		Messages.progress = 0;
		Messages.frame = 0;
		// Scene 4 is set before the worker thread starts, so the loading view shows while the
		// stage is prepared.
		GameScreen.scene = 4;
		releaseImages();
		Messages.currentText = Messages.loadingLabels[Midlet.language] + "..";
		GameScreen.clearKeyPresses();
		GameScreen.clearKeys();
		new Thread(new StageInitializer()).start();
	}

	// scales an image down to at most maxSize pixels wide, keeping its aspect ratio
	public static Image scaleImage(Image image, int maxSize)
		{	int m = image.getWidth(), n = image.getHeight();
		// k never exceeds the source width, so images are never enlarged. For example, 240x320
		// with maxSize 120 gives k 120 and p 120 * 320 / 240 = 160.
		int k = m < maxSize ? m : maxSize, p = k * n / m;
		Image image2 = Image.createImage(k, p);
		Graphics g = image2.getGraphics();
		
		for (int i = 0; i < p; i++) {
			for (int j = 0; j < k; j++) {
				// Each target pixel (j, i) takes the source pixel (x, y). The 1x1 clip plus the
				// offset draw place exactly that source pixel at (j, i).
				int x = j * m / k, y = i * n / p;
				g.setClip(j, i, 1, 1);
				g.drawImage(image, j - x, i - y, 0);
			}
		}			
		// Returns an immutable copy of the mutable drawing buffer.
		return Image.createImage(image2);
	}
}
