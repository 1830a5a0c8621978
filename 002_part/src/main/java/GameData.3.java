/*
 * Loads sprite images from resources and fills static per-stage tables with the positions and
 * starting state of hazards, rings, keys, flags, boxes and ground pieces. Each init method takes a
 * stage number, resets its count, loads its images with any failure ignored, and then, for a stage
 * it knows, allocates arrays sized by that count and writes positions as multiples of tileSize2
 * plus a small fixed offset. All state is static and shared, so tileSize2 must be set before any
 * init call, and each call replaces the previous stage's arrays. A stage with no matching case
 * gets a zero count but keeps the previous stage's arrays, so readers must loop by the count, not
 * by array length.
 */
import javax.microedition.lcdui.Image;

// Stage setup: loads the sprite images and fills the per-stage position and state
// tables for hazards, rings, keys, flags, boxes and ground pieces.

public final class GameData {

	// --- Level data ---

	public static int[] baseOffsets;
	public static int[][] pairTable;
	public static int cursorX, cursorY;

	public static boolean[] flagsA;
	public static boolean[] activeFlags;
	public static int[] tileIds;

	// tileSize2 is the tile size that all stage positions are scaled by
	public static int oy, tileSize2;

	// Entity counts
	public static int boxCount;
	/**
	 * Each count is set to 0 at the start of its init method and then to the length of the arrays
	 * that method allocates, which makes it the only valid loop bound for those arrays.
	 */
	public static int ringCount;
	public static int boneCount;
	public static int hazardCount;

	// Flag coordinates
	public static int checkpointA, checkpointB;
	/**
	 * initFlags sets both to 0 on every call, even for a stage with no flag case.
	 */
	public static int flagPhase, flagTimer;

	// Hazard tables
	public static int[] animTable;
	/**
	 * setupStage fills animTable and animFrameTable with tileSize2-scaled values for each hazard,
	 * and animDelayTable and animLoopTable with small constants (2 and 20 in stage 0, 3 and 16
	 * elsewhere); all four have hazardCount entries.
	 */
	public static int[] animFrameTable;
	public static int[] animDelayTable;
	public static int[] animLoopTable;
	/**
	 * Allocated only by the two-hazard stages 3 and 4; for other stages it keeps the previous
	 * stage's array, or null if neither of those stages has run.
	 */
	public static int[] animIndexTable;
	// Key position and state
	public static int animSpeedA, animSpeedB;
	/**
	 * initKeyPositions sets these to 0, 0 and 1 on every call, whatever the stage, while
	 * animSpeedA and animSpeedB above receive the stage's tileSize2-scaled values.
	 */
	public static int animTimerA, animTimerB, animTimerC;

	// Ring state tables
	public static int[] collisionTable;
	/**
	 * initRings allocates all eleven ring arrays with ringCount entries; collisionTable and
	 * cornerYs receive the tileSize2-scaled positions, and cornerZs starts as a copy of
	 * collisionTable.
	 */
	public static int[] cornerYs, cornerZs, cornerUs, cornerVs;
	public static int[] cornerWs, cornerAs, cornerBs, cornerCs, cornerDs, cornerEs;

	// Box and ground piece position and state
	public static int[] boxX, boxY, boxStateA, boxStateB;
	/**
	 * All eleven ground arrays have boneCount entries; groundStartX and groundStartY hold the same
	 * values as groundX and groundY when initGround finishes.
	 */
	public static int[] groundStartX, groundStartY, groundX, groundY;
	public static int[] groundModeA, groundModeB, groundStep, groundFrames, groundSpeed;
	public static int[] groundLen, groundLenB;

	// Item slot positions and state
	static int[] fxXA, fxYA, fxXB, fxYB;
	/**
	 * Both slot flags start false for each of the two slots when initItemImages runs.
	 */
	static boolean[] slotActive;
	static boolean[] slotDone;

	// Image arrays
	public static Image boxImage;
	public static Image[] iconImagesA, iconImagesB, flagImages;
	/**
	 * Filled by setupStage and cleared by releaseStage.
	 */
	private static Image[] bossImages;
	/**
	 * Loaded from /i/gr.png only by initGround for stages 7, 8 and 9.
	 */
	private static Image cursorImage;
	public static Image[] cloudImages;
	public static Image frameImage, buttonImage;
	private static Image[] itemImages2;

	// --- Item images 2 ---

	static final void initItemImages() {
		// The loop sits inside one try, so a failed load stops it and leaves the remaining entries
		// null; the slot setup below is outside the try and still runs.
		itemImages2 = new Image[3];
		try {
			for (int i = 0; i < 3; i++) {
				itemImages2[i] = Image.createImage(
					new StringBuffer("/i/it").append(i).append(".png").toString());
			}
		} catch (Exception e) {}
		fxXA = new int[2]; fxYA = new int[2];
		// Worked example with tileSize2 = 16: slot 0 is at (16*16+12, 16*9) = (268, 144) and slot
		// 1 at (19*16+12, 144) = (316, 144).
		fxXA[0] = tileSize2 * 16 + 12; fxYA[0] = tileSize2 * 9;
		fxXA[1] = tileSize2 * 19 + 12; fxYA[1] = tileSize2 * 9;
		slotActive = new boolean[2];
		fxXB = new int[2]; fxYB = new int[2];
		slotActive[0] = false; slotActive[1] = false;
		slotDone = new boolean[2]; slotDone[0] = slotDone[1] = false;
		// The B positions share the X values of the A positions but use row 1 instead of row 9;
		// with tileSize2 = 16 the Y is 16.
		fxXB[0] = tileSize2 * 16 + 12; fxYB[0] = tileSize2 * 1;
		fxXB[1] = tileSize2 * 19 + 12; fxYB[1] = tileSize2 * 1;
	}

	static final void setupStage(int stage) {
		// Reset first so that a stage reaching the default case reports no hazards even though the
		// tables from the previous stage stay allocated.
		hazardCount = 0;
		bossImages = new Image[2];
		try {
			for (int i = 0; i < 2; i++) {
				bossImages[i] = Image.createImage(
					new StringBuffer("/i/hg").append(i).append(".png").toString());
			}
		} catch (Exception e) {}
		// Stages 3 and 4 have two hazards and also allocate animIndexTable; every other listed
		// stage has one.
		switch(stage) {
			case 0:
				hazardCount = 1;
				// The literal array size matches hazardCount set just above, so all four tables
				// have the same length.
				animTable = new int[1]; animFrameTable = new int[hazardCount];
				animDelayTable = new int[hazardCount]; animLoopTable = new int[hazardCount];
				// Worked example with tileSize2 = 16: animTable[0] = 9*16 = 144 and
				// animFrameTable[0] = 6*16+10 = 106.
				animTable[0] = tileSize2*9; animFrameTable[0] = tileSize2*6+10;
				animDelayTable[0] = 2; animLoopTable[0] = 20;
				break;
			case 1:
				hazardCount = 1;
				animTable = new int[1]; animFrameTable = new int[hazardCount];
				animDelayTable = new int[hazardCount]; animLoopTable = new int[hazardCount];
				animTable[0] = tileSize2*3; animFrameTable[0] = tileSize2*12+10;
				animDelayTable[0] = 3; animLoopTable[0] = 16;
				break;
			case 2:
				hazardCount = 1;
				animTable = new int[1]; animFrameTable = new int[hazardCount];
				animDelayTable = new int[hazardCount]; animLoopTable = new int[hazardCount];
				animTable[0] = tileSize2*5; animFrameTable[0] = tileSize2*9+10;
				animDelayTable[0] = 3; animLoopTable[0] = 16;
				break;
			case 3:
				hazardCount = 2;
				animTable = new int[2]; animFrameTable = new int[hazardCount];
				animDelayTable = new int[hazardCount]; animLoopTable = new int[hazardCount];
				// Only entry 1 is written below; entry 0 keeps the 0 that new int[] gives it.
				animIndexTable = new int[hazardCount];
				animTable[0] = tileSize2*6; animFrameTable[0] = tileSize2*12+10;
				animDelayTable[0] = 3; animLoopTable[0] = 16;
				animTable[1] = tileSize2*2; animFrameTable[1] = tileSize2*19+10;
				animDelayTable[1] = 3; animLoopTable[1] = 16; animIndexTable[1] = 0;
				break;
			case 4:
				hazardCount = 2;
				animTable = new int[2]; animFrameTable = new int[hazardCount];
				animDelayTable = new int[hazardCount]; animLoopTable = new int[hazardCount];
				animIndexTable = new int[hazardCount];
				animTable[0] = tileSize2*3; animFrameTable[0] = tileSize2*12+10;
				animDelayTable[0] = 3; animLoopTable[0] = 16;
				animTable[1] = tileSize2*16; animFrameTable[1] = tileSize2*5+10;
				animDelayTable[1] = 3; animLoopTable[1] = 16; animIndexTable[1] = 0;
				break;
			case 5:
				hazardCount = 1;
				animTable = new int[1]; animFrameTable = new int[hazardCount];
				animDelayTable = new int[hazardCount]; animLoopTable = new int[hazardCount];
				animTable[0] = tileSize2*23; animFrameTable[0] = tileSize2*18+10;
				animDelayTable[0] = 3; animLoopTable[0] = 16;
				break;
			case 6:
				hazardCount = 1;
				animTable = new int[1]; animFrameTable = new int[hazardCount];
				animDelayTable = new int[hazardCount]; animLoopTable = new int[hazardCount];
				animTable[0] = tileSize2*4; animFrameTable[0] = tileSize2*7+10;
				animDelayTable[0] = 3; animLoopTable[0] = 16;
				break;
			case 7:
				hazardCount = 1;
				animTable = new int[1]; animFrameTable = new int[hazardCount];
				animDelayTable = new int[hazardCount]; animLoopTable = new int[hazardCount];
				animTable[0] = tileSize2*27; animFrameTable[0] = tileSize2*11+10;
				animDelayTable[0] = 3; animLoopTable[0] = 16;
				break;
			case 8:
				hazardCount = 1;
				animTable = new int[1]; animFrameTable = new int[hazardCount];
				animDelayTable = new int[hazardCount]; animLoopTable = new int[hazardCount];
				animTable[0] = tileSize2*9; animFrameTable[0] = tileSize2*4+10;
				animDelayTable[0] = 3; animLoopTable[0] = 16;
				break;
			default:
				break;
		}
	}

	/**
	 * Drops the boss images and the four hazard tables but leaves hazardCount and animIndexTable
	 * as they are, so setupStage must run again before the hazard tables are read.
	 */
	private static final void releaseStage() {
		bossImages = null;
		animTable = null;
		animFrameTable = null;
		animDelayTable = null;
		animLoopTable = null;
	}

	// --- Cloud images ---

	static final void loadCloudImages() {
		// The array is created inside the try before any load, so it exists even if the first
		// image fails; a failure leaves every later image, including frameImage and buttonImage,
		// null.
		try {
			cloudImages = new Image[4];
			cloudImages[0] = Image.createImage("/u/c0.png");
			cloudImages[1] = Image.createImage("/u/c1.png");
			cloudImages[2] = Image.createImage("/u/c2.png");
			cloudImages[3] = Image.createImage("/u/c3.png");
			frameImage = Image.createImage("/u/gr.png");
			buttonImage = Image.createImage("/u/k.png");
		} catch (Exception e) {}
	}

	// --- Ground/platform ---

	static final void initGround(int stage) {
		// Only stages 7, 8 and 9 have ground pieces; any other stage gets a zero count and keeps
		// the previous arrays.
		boneCount = 0;
		if (stage == 7) {
			boneCount = 1;
			try { cursorImage = Image.createImage("/i/gr.png"); } catch (Exception e) {}
			// groundLen, groundLenB, groundFrames and groundSpeed are not written below, so they
			// start at 0 from allocation.
			groundX = new int[boneCount]; groundY = new int[boneCount];
			groundLen = new int[boneCount]; groundLenB = new int[boneCount];
			groundModeA = new int[boneCount]; groundModeB = new int[boneCount];
			groundStep = new int[boneCount]; groundFrames = new int[boneCount];
			groundSpeed = new int[boneCount]; groundStartX = new int[boneCount];
			groundStartY = new int[boneCount];
			// The chained assignment stores one value in both the start and the current position;
			// with tileSize2 = 16 this piece starts at (36*16+12, 4*16+2) = (588, 66).
			groundStartX[0] = groundX[0] = tileSize2*36+12;
			groundStartY[0] = groundY[0] = tileSize2*4+2;
			groundModeA[0] = 0; groundModeB[0] = 0;
			groundStep[0] = 1;
		}
		if (stage == 8) {
			boneCount = 2;
			try { cursorImage = Image.createImage("/i/gr.png"); } catch (Exception e) {}
			groundX = new int[boneCount]; groundY = new int[boneCount];
			groundLen = new int[boneCount]; groundLenB = new int[boneCount];
			groundModeA = new int[boneCount]; groundModeB = new int[boneCount];
			groundStep = new int[boneCount]; groundFrames = new int[boneCount];
			groundSpeed = new int[boneCount]; groundStartX = new int[boneCount];
			groundStartY = new int[boneCount];
			groundStartX[0] = groundX[0] = tileSize2*18+12;
			groundStartY[0] = groundY[0] = tileSize2*10+2;
			groundModeA[0] = 0; groundModeB[0] = 0;
			groundStep[0] = 1;
			groundStartX[1] = groundX[1] = tileSize2*5+12;
			// The second piece of stage 8 is far lower, at row 29; with tileSize2 = 16 its Y is
			// 29*16+2 = 466.
			groundStartY[1] = groundY[1] = tileSize2*29+2;
			groundModeA[1] = 0; groundModeB[1] = 0;
			groundStep[1] = 1;
		}
		if (stage == 9) {
			boneCount = 1;
			try { cursorImage = Image.createImage("/i/gr.png"); } catch (Exception e) {}
			groundX = new int[boneCount]; groundY = new int[boneCount];
			groundLen = new int[boneCount]; groundLenB = new int[boneCount];
			groundModeA = new int[boneCount]; groundModeB = new int[boneCount];
			groundStep = new int[boneCount]; groundFrames = new int[boneCount];
			groundSpeed = new int[boneCount]; groundStartX = new int[boneCount];
			groundStartY = new int[boneCount];
			groundStartX[0] = groundX[0] = tileSize2*37+12;
			groundStartY[0] = groundY[0] = tileSize2*9+2;
			groundModeA[0] = 0; groundModeB[0] = 0;
			groundStep[0] = 1;
		}
	}

	// --- Rings ---

	static final void initRings(int stage) {
		// The ring images are loaded on every call, even for stages that have no rings.
		ringCount = 0;
		iconImagesB = new Image[3];
		try {
			for (int i = 0; i < 3; i++) {
				iconImagesB[i] = Image.createImage(
					new StringBuffer("/i/r").append(i).append(".png").toString());
			}
		} catch (Exception e) {}
		if (stage == 2) {
			ringCount = 1;
			collisionTable = new int[1]; cornerYs = new int[ringCount];
			cornerWs = new int[ringCount]; cornerZs = new int[ringCount];
			cornerUs = new int[ringCount]; cornerVs = new int[ringCount];
			cornerDs = new int[ringCount]; cornerAs = new int[ringCount];
			cornerBs = new int[ringCount]; cornerCs = new int[ringCount];
			cornerEs = new int[ringCount];
			// Worked example with tileSize2 = 16: the ring sits at (21*16+12, 2*16+6) = (348, 38).
			collisionTable[0] = tileSize2*21+12; cornerYs[0] = tileSize2*2+6;
			cornerWs[0] = 96; cornerZs[0] = collisionTable[0];
			cornerUs[0] = cornerYs[0]+cornerVs[0]; cornerEs[0] = 96;
			cornerDs[0] = 2; cornerVs[0] = cornerEs[0];
			// Across all stages cornerAs starts at 0 and cornerDs at 2, cornerCs is 1 or -1, and
			// cornerBs is 1 except for the middle ring of stages 7 and 8.
			cornerAs[0] = 0; cornerBs[0] = 1; cornerCs[0] = 1;
		}
		if (stage == 3) {
			ringCount = 1;
			collisionTable = new int[1]; cornerYs = new int[ringCount];
			cornerWs = new int[ringCount]; cornerZs = new int[ringCount];
			cornerUs = new int[ringCount]; cornerVs = new int[ringCount];
			cornerDs = new int[ringCount]; cornerAs = new int[ringCount];
			cornerBs = new int[ringCount]; cornerCs = new int[ringCount];
			cornerEs = new int[ringCount];
			collisionTable[0] = tileSize2*12; cornerYs[0] = tileSize2*11;
			cornerWs[0] = 96; cornerZs[0] = collisionTable[0];
			cornerUs[0] = cornerYs[0]+cornerVs[0]; cornerEs[0] = 96;
			cornerDs[0] = 2; cornerVs[0] = cornerEs[0];
			cornerAs[0] = 0; cornerBs[0] = 1; cornerCs[0] = 1;
		}
		if (stage == 4) {
			ringCount = 1;
			collisionTable = new int[1]; cornerYs = new int[ringCount];
			cornerWs = new int[ringCount]; cornerZs = new int[ringCount];
			cornerUs = new int[ringCount]; cornerVs = new int[ringCount];
			cornerDs = new int[ringCount]; cornerAs = new int[ringCount];
			cornerBs = new int[ringCount]; cornerCs = new int[ringCount];
			cornerEs = new int[ringCount];
			collisionTable[0] = tileSize2*32; cornerYs[0] = tileSize2*6;
			cornerWs[0] = 96; cornerZs[0] = collisionTable[0];
			cornerUs[0] = cornerYs[0]+cornerVs[0]; cornerEs[0] = 96;
			cornerDs[0] = 2; cornerVs[0] = cornerEs[0];
			cornerAs[0] = 0; cornerBs[0] = 1; cornerCs[0] = 1;
		}
		if (stage == 5) {
			// Stage 5 has three rings whose cornerWs widths are 116, 96 and 116, with the third
			// ring's cornerCs set to -1.
			ringCount = 3;
			collisionTable = new int[3]; cornerYs = new int[ringCount];
			cornerWs = new int[ringCount]; cornerZs = new int[ringCount];
			cornerUs = new int[ringCount]; cornerVs = new int[ringCount];
			cornerDs = new int[ringCount]; cornerAs = new int[ringCount];
			cornerBs = new int[ringCount]; cornerCs = new int[ringCount];
			cornerEs = new int[ringCount];
			collisionTable[0] = tileSize2*13+10; cornerYs[0] = tileSize2*10;
			cornerWs[0] = 116; cornerZs[0] = collisionTable[0];
			cornerUs[0] = cornerYs[0]+cornerVs[0]; cornerEs[0] = 116;
			cornerDs[0] = 2; cornerVs[0] = cornerEs[0];
			cornerAs[0] = 0; cornerBs[0] = 1; cornerCs[0] = 1;
			collisionTable[1] = tileSize2*14+10; cornerYs[1] = tileSize2*3;
			cornerWs[1] = 96; cornerZs[1] = collisionTable[1];
			cornerUs[1] = cornerYs[1]+cornerVs[1]; cornerEs[1] = 96;
			cornerDs[1] = 2; cornerVs[1] = cornerEs[1];
			cornerAs[1] = 0; cornerBs[1] = 1; cornerCs[1] = 1;
			collisionTable[2] = tileSize2*12; cornerYs[2] = tileSize2*2;
			cornerWs[2] = 116; cornerZs[2] = collisionTable[2];
			cornerUs[2] = cornerYs[2]+cornerVs[2]; cornerEs[2] = 116;
			cornerDs[2] = 2; cornerVs[2] = cornerEs[1];
			cornerAs[2] = 0; cornerBs[2] = 1; cornerCs[2] = -1;
		}
		if (stage == 7) {
			ringCount = 3;
			collisionTable = new int[3]; cornerYs = new int[ringCount];
			cornerWs = new int[ringCount]; cornerZs = new int[ringCount];
			cornerUs = new int[ringCount]; cornerVs = new int[ringCount];
			cornerDs = new int[ringCount]; cornerAs = new int[ringCount];
			cornerBs = new int[ringCount]; cornerCs = new int[ringCount];
			cornerEs = new int[ringCount];
			collisionTable[0] = tileSize2*22+10; cornerYs[0] = tileSize2*16;
			cornerWs[0] = 116; cornerZs[0] = collisionTable[0];
			cornerUs[0] = cornerYs[0]+cornerVs[0]; cornerEs[0] = 116;
			cornerDs[0] = 2; cornerVs[0] = cornerEs[0];
			cornerAs[0] = 0; cornerBs[0] = 1; cornerCs[0] = 1;
			collisionTable[1] = tileSize2*19+10; cornerYs[1] = tileSize2*16;
			cornerWs[1] = 116; cornerZs[1] = collisionTable[1];
			cornerUs[1] = cornerYs[1]+cornerVs[1]; cornerEs[1] = 116;
			cornerDs[1] = 2; cornerVs[1] = cornerEs[1];
			// The middle ring of stage 7 is the only one with cornerBs set to 7, and it pairs with
			// cornerCs of -1.
			cornerAs[1] = 0; cornerBs[1] = 7; cornerCs[1] = -1;
			collisionTable[2] = tileSize2*16+10; cornerYs[2] = tileSize2*16;
			cornerWs[2] = 116; cornerZs[2] = collisionTable[2];
			cornerUs[2] = cornerYs[2]+cornerVs[2]; cornerEs[2] = 116;
			cornerDs[2] = 2; cornerVs[2] = cornerEs[1];
			cornerAs[2] = 0; cornerBs[2] = 1; cornerCs[2] = 1;
		}
		if (stage == 8) {
			ringCount = 3;
			collisionTable = new int[3]; cornerYs = new int[ringCount];
			cornerWs = new int[ringCount]; cornerZs = new int[ringCount];
			cornerUs = new int[ringCount]; cornerVs = new int[ringCount];
			cornerDs = new int[ringCount]; cornerAs = new int[ringCount];
			cornerBs = new int[ringCount]; cornerCs = new int[ringCount];
			cornerEs = new int[ringCount];
			collisionTable[0] = tileSize2*15; cornerYs[0] = tileSize2*4;
			cornerWs[0] = 116; cornerZs[0] = collisionTable[0];
			// This ring is the only one where cornerEs (104) differs from cornerWs (116).
			cornerUs[0] = cornerYs[0]+cornerVs[0]; cornerEs[0] = 104;
			cornerDs[0] = 2; cornerVs[0] = cornerEs[0];
			cornerAs[0] = 0; cornerBs[0] = 1; cornerCs[0] = 1;
			collisionTable[1] = tileSize2*14+10; cornerYs[1] = tileSize2*9;
			cornerWs[1] = 116; cornerZs[1] = collisionTable[1];
			cornerUs[1] = cornerYs[1]+cornerVs[1]; cornerEs[1] = 116;
			cornerDs[1] = 2; cornerVs[1] = cornerEs[1];
			cornerAs[1] = 0; cornerBs[1] = 3; cornerCs[1] = -1;
			collisionTable[2] = tileSize2*14+10; cornerYs[2] = tileSize2*18;
			cornerWs[2] = 116; cornerZs[2] = collisionTable[2];
			cornerUs[2] = cornerYs[2]+cornerVs[2]; cornerEs[2] = 116;
			cornerDs[2] = 2; cornerVs[2] = cornerEs[1];
			cornerAs[2] = 0; cornerBs[2] = 1; cornerCs[2] = 1;
		}
		if (stage == 9) {
			ringCount = 2;
			collisionTable = new int[2]; cornerYs = new int[ringCount];
			cornerWs = new int[ringCount]; cornerZs = new int[ringCount];
			cornerUs = new int[ringCount]; cornerVs = new int[ringCount];
			cornerDs = new int[ringCount]; cornerAs = new int[ringCount];
			cornerBs = new int[ringCount]; cornerCs = new int[ringCount];
			cornerEs = new int[ringCount];
			collisionTable[0] = tileSize2*29; cornerYs[0] = tileSize2*2;
			cornerWs[0] = 116; cornerZs[0] = collisionTable[0];
			cornerUs[0] = cornerYs[0]+cornerVs[0]; cornerEs[0] = 116;
			cornerDs[0] = 2; cornerVs[0] = cornerEs[0];
			cornerAs[0] = 0; cornerBs[0] = 1; cornerCs[0] = 1;
			collisionTable[1] = tileSize2*36+10; cornerYs[1] = tileSize2*3;
			cornerWs[1] = 96; cornerZs[1] = collisionTable[1];
			cornerUs[1] = cornerYs[1]+cornerVs[1]; cornerEs[1] = 96;
			cornerDs[1] = 2; cornerVs[1] = cornerEs[1];
			cornerAs[1] = 0; cornerBs[1] = 1; cornerCs[1] = 1;
		}
	}

	// --- Key positions ---

	static final void initKeyPositions(int stage) {
		// The two key images are loaded on every call, whatever the stage.
		iconImagesA = new Image[2];
		try {
			for (int i = 0; i < 2; i++) {
				iconImagesA[i] = Image.createImage(
					new StringBuffer("/i/k").append(i).append(".png").toString());
			}
		} catch (Exception e) {}
		// Stage 0 and any unlisted stage leave animSpeedA and animSpeedB at their previous values.
		switch(stage) {
			case 1:
				animSpeedA = tileSize2*16+12; animSpeedB = tileSize2*5;
				break;
			case 2:
				animSpeedA = tileSize2*16+12; animSpeedB = tileSize2*3;
				break;
			case 3:
				animSpeedA = tileSize2*2+12; animSpeedB = tileSize2*4;
				break;
			case 4:
				animSpeedA = tileSize2*22+12; animSpeedB = tileSize2*6;
				break;
			case 5:
				animSpeedA = tileSize2*3+12; animSpeedB = tileSize2*14;
				break;
			case 6:
				// Worked example with tileSize2 = 16: stage 6 gives animSpeedA = 77*16+12 = 1244
				// and animSpeedB = 48.
				animSpeedA = tileSize2*77+12; animSpeedB = tileSize2*3;
				break;
			case 7:
				animSpeedA = tileSize2*2+12; animSpeedB = tileSize2*6;
				break;
			case 8:
				animSpeedA = tileSize2*2+12; animSpeedB = tileSize2*35;
				break;
			case 9:
				animSpeedA = tileSize2*36+12; animSpeedB = tileSize2*17;
				break;
		}
		// The timers are reset after the switch, so they start at 0, 0 and 1 even for a stage the
		// switch does not match.
		animTimerA = 0; animTimerB = 0; animTimerC = 1;
	}

	// --- Flags ---

	static final void initFlags(int stage) {
		// A failed flag image load leaves that entry and all later ones null, but the positions
		// below are still set.
		flagImages = new Image[2];
		try {
			for (int i = 0; i < 2; i++) {
				flagImages[i] = Image.createImage(
					new StringBuffer("/i/fg").append(i).append(".png").toString());
			}
		} catch (Exception e) {}
		switch(stage) {
			// Every stage uses the same offsets, +12 on checkpointA and +10 on checkpointB; with
			// tileSize2 = 16, stage 1 gives (364, 106).
			case 1: checkpointA = tileSize2*22+12; checkpointB = tileSize2*6+10; break;
			case 2: checkpointA = tileSize2*5+12; checkpointB = tileSize2*4+10; break;
			case 3: checkpointA = tileSize2*6+12; checkpointB = tileSize2*19+10; break;
			case 4: checkpointA = tileSize2*37+12; checkpointB = tileSize2*10+10; break;
			case 5: checkpointA = tileSize2*3+12; checkpointB = tileSize2*17+10; break;
			case 6: checkpointA = tileSize2*43+12; checkpointB = tileSize2*10+10; break;
			case 7: checkpointA = tileSize2*12+12; checkpointB = tileSize2*11+10; break;
			case 8: checkpointA = tileSize2*9+12; checkpointB = tileSize2*24+10; break;
			case 9: checkpointA = tileSize2*16+12; checkpointB = tileSize2*16+10; break;
		}
		flagPhase = 0; flagTimer = 0;
	}

	// --- Box positions ---

	static final void initBoxes(int stage) {
		// boxCount is reset first and boxImage is loaded on every call; only stages 1 to 9
		// allocate box arrays.
		boxCount = 0;
		try { boxImage = Image.createImage("/i/bx.png"); } catch (Exception e) {}
		if (stage == 1) {
			boxCount = 1;
			// boxStateA and boxStateB are not written, so every box starts with both states at 0.
			boxX = new int[1]; boxY = new int[boxCount];
			boxStateA = new int[boxCount]; boxStateB = new int[boxCount];
			boxX[0] = tileSize2*24; boxY[0] = tileSize2*7;
		}
		if (stage == 2) {
			boxCount = 1;
			boxX = new int[1]; boxY = new int[boxCount];
			boxStateA = new int[boxCount]; boxStateB = new int[boxCount];
			boxX[0] = tileSize2*14; boxY[0] = tileSize2*3;
		}
		if (stage == 3) {
			boxCount = 1;
			boxX = new int[1]; boxY = new int[boxCount];
			boxStateA = new int[boxCount]; boxStateB = new int[boxCount];
			boxX[0] = tileSize2*11; boxY[0] = tileSize2*5;
		}
		if (stage == 4) {
			boxCount = 1;
			boxX = new int[1]; boxY = new int[boxCount];
			boxStateA = new int[boxCount]; boxStateB = new int[boxCount];
			boxX[0] = tileSize2*9; boxY[0] = tileSize2*11;
		}
		if (stage == 5) {
			boxCount = 2;
			boxX = new int[2]; boxY = new int[boxCount];
			boxStateA = new int[boxCount]; boxStateB = new int[boxCount];
			boxX[0] = tileSize2*22; boxY[0] = tileSize2*3;
			boxX[1] = tileSize2*7; boxY[1] = tileSize2*2;
		}
		if (stage == 6) {
			boxCount = 2;
			boxX = new int[2]; boxY = new int[boxCount];
			boxStateA = new int[boxCount]; boxStateB = new int[boxCount];
			boxX[0] = tileSize2*32; boxY[0] = tileSize2*2;
			// Stages 6 and 7 place their second box at the same spot, column 74 and row 1.
			boxX[1] = tileSize2*74; boxY[1] = tileSize2*1;
		}
		if (stage == 7) {
			boxCount = 2;
			boxX = new int[2]; boxY = new int[boxCount];
			boxStateA = new int[boxCount]; boxStateB = new int[boxCount];
			boxX[0] = tileSize2*15; boxY[0] = tileSize2*2;
			boxX[1] = tileSize2*74; boxY[1] = tileSize2*1;
		}
		if (stage == 8) {
			boxCount = 2;
			boxX = new int[2]; boxY = new int[boxCount];
			boxStateA = new int[boxCount]; boxStateB = new int[boxCount];
			// Both boxes of stage 8 sit on row 29, five columns apart; with tileSize2 = 16 they
			// are at X 240 and 160, Y 464.
			boxX[0] = tileSize2*15; boxY[0] = tileSize2*29;
			boxX[1] = tileSize2*10; boxY[1] = tileSize2*29;
		}
		if (stage == 9) {
			boxCount = 1;
			boxX = new int[1]; boxY = new int[boxCount];
			boxStateA = new int[boxCount]; boxStateB = new int[boxCount];
			boxX[0] = tileSize2*32; boxY[0] = tileSize2*5;
		}
	}

}
