/*
 * Declares the program's shared state as static fields on one final class, with no methods or
 * constructor of its own. Other code reads and writes these fields directly, so every caller works
 * on one global copy. The fields cover counters, map and camera values, object tables, effect
 * slots, settings and loaded images. Only levelLabels gets a value here. The others start at Java
 * defaults (0, false or null) until outside code fills them, so an array or image must be assigned
 * before it is read.
 */
import javax.microedition.lcdui.Image;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;

public final class GameData {

    /**
     * The array has two entries, so any index into it must be 0 or 1, or reading it throws
     * ArrayIndexOutOfBoundsException. The final modifier fixes only the reference, and any caller
     * can still overwrite an element.
     */
    public static final String[] levelLabels = new String[]{"M\u00e0n", "Lvl"};
    /**
     * Java arrays of arrays can be jagged, so each inner row may have its own length. Code walking
     * this table should check each row's length rather than assume a rectangle.
     */
    private static int[][][] poseTable = new int[71][5][3];
    /**
     * Because the field is static final, it is assigned exactly once during class initialization
     * and can never be pointed at another array. Its elements stay writable.
     */
    public static final int[] baseOffsets = new int[10];
    /**
     * The final rule covers only the outer reference. Inner rows can still be replaced or changed
     * by any code that reaches them.
     */
    public static final int[][] swingTable = {{-8, -6, -4, -2, 0, 2, 4, 6, 8}, {-12, -10, -8, -6, -4, -2, 0, 2, 4, 6, 8, 10, 12}, {-16, -14, -12, -10, -8, -6, -4, -2, 0, 2, 4, 6, 8, 10, 12, 14, 16}};
    /**
     * Every static int here starts at 0 before any code assigns it. A 0 read before setup is a
     * real value to any caller, not an "unset" marker.
     */
    public static int cursorX;
    public static int cursorY;
    /**
     * These boolean arrays are null until allocated. Once allocated, every element starts false.
     */
    public static boolean[] flagsA;
    public static boolean[] activeFlags;
    public static int[] hudSlots;
    public static int[] colOffsets;
    public static int[] tileIds;
    public static int[] indexC;
    public static int[] indexD;
    public static int scrollX;
    public static int scrollY;
    public static int frameCount;
    public static int oy;
    public static int vanishY;
    public static int rowOffset;
    public static int menuState;
    /**
     * Static booleans start false, so these flags read as off until set.
     */
    public static boolean hudDirty;
    public static int vanishX;
    public static boolean paused;
    public static int tileSize2 = 24;
    public static int scaledTileSize = 28;
    public static int lifeCount;
    public static int ammoCount;
    public static int coinCount;
    public static int goalX;
    public static int goalY;
    public static int angle;
    public static int gaugeValue;
    public static int moveCount;
    public static int cursorIndex;
    public static int markIndex;
    public static int countA;
    public static int countB;
    public static int countC;
    /**
     * A long gives 64 bits, so arithmetic on this value wraps only past 2^63 - 1. The int fields
     * wrap past 2^31 - 1.
     */
    public static long elapsedTime;
    /**
     * Java bytes are signed (-128 to 127). A stored 200 reads back as -56 unless it is masked with
     * & 0xFF, so code treating entries as unsigned must mask.
     */
    public static byte[] mapData;
    private static int[] heightMap;
    public static int mapWidth;
    public static int mapHeight;
    public static int enemyCount;
    public static int itemCount;
    public static int rValue;
    public static int doorCount;
    public static int coinCount2;
    public static int trapCount;
    public static int bombCount;
    public static int boxCount;
    public static int ringCount;
    public static int boneCount;
    public static int hazardCount;
    /**
     * These int arrays are null until outside code allocates them. Their length sets how many
     * entries fit, and writing past it throws ArrayIndexOutOfBoundsException.
     */
    public static int[] enemyX;
    public static int[] enemyY;
    public static int[] atkTable;
    public static int[] defTable;
    public static int[] enemyFrame;
    public static int[] costTable;
    public static int[] itemX;
    public static int[] itemY;
    public static int[] expTable;
    public static int[] itemFrame;
    public static int[] itemMinX;
    public static int[] itemMaxX;
    public static int[] itemState;
    public static int checkpointA;
    public static int checkpointB;
    public static int flagPhase;
    public static int flagTimer;
    public static int[] animTable;
    public static int[] animFrameTable;
    public static int[] animDelayTable;
    public static int[] animLoopTable;
    public static int[] animIndexTable;
    public static int animSpeedA;
    public static int animSpeedB;
    public static int keyState;
    public static int animTimerB;
    public static int animTimerC;
    public static int animCountA;
    public static int animCountB;
    public static int[] fanXs;
    public static int[] fanYs;
    public static int[] fanZs;
    public static int[] coinXs;
    public static int[] coinYs;
    public static int[] coinTypes;
    public static int[] doorX;
    public static int[] doorY;
    public static int[] doorOpen;
    public static int[] doorTile;
    public static int[] doorState;
    public static int[] bulletXTable;
    public static int[] barrierY;
    public static int[] bulletDirTable;
    public static int[] bulletTypeTable;
    /**
     * Each of these two-level tables is an array of row references. A row can be null or differ in
     * length from its neighbours, so check each row before indexing it.
     */
    public static int[][] patchRowsA;
    public static int[][] patchRowsB;
    public static int[][] patchRowsC;
    public static int[] tileFlagTable;
    public static int[] tileIdTable;
    public static int[] tileTypeTable;
    public static int[] collisionTable;
    public static int[] cornerYs;
    public static int[] cornerZs;
    public static int[] cornerUs;
    public static int[] cornerVs;
    public static int[] cornerWs;
    public static int[] cornerAs;
    public static int[] cornerBs;
    public static int[] cornerCs;
    public static int[] cornerDs;
    public static int[] cornerEs;
    public static int[] boxX;
    public static int[] boxY;
    public static int[] boxStateA;
    public static int[] boxStateB;
    public static int[] bulletStates;
    public static int[] bulletXs;
    public static int[] bulletYs;
    public static int[] bulletDxs;
    public static int[] bulletDys;
    public static int[] groundStartX;
    public static int[] groundStartY;
    public static int[] groundX;
    public static int[] groundY;
    public static int[] grenadeState;
    public static int[] groundModeB;
    public static int[] groundStep;
    public static int[] groundFrames;
    public static int[] groundSpeed;
    public static int[] groundLen;
    public static int[] groundLenB;
    public static int[] turretTimer;
    public static int[] bombY;
    public static int[] bombTimer;
    public static int[] bombRadius;
    public static int bossPhaseA;
    public static int bossPhaseB;
    public static int bossPhaseC;
    public static int[] blobXs;
    public static int[] blobYs;
    public static int[] blobZs;
    public static int[][] blobRowsA;
    public static int[][] blobRowsB;
    public static int[] achievementTable;
    public static int[] blobBs;
    public static int[] blobCs;
    public static int[] blobDs;
    public static int[] blobEs;
    public static int[] blobFs;
    public static int[] blobGs;
    /**
     * These three-level tables follow the same jagged rules at every level. Each of the two inner
     * levels may be null or vary in length.
     */
    public static int[][][] mapLayersA;
    public static int[][][] mapLayersB;
    public static int[] blobHs;
    public static int[] blobIs;
    public static int[] blobJs;
    public static int[] blobKs;
    public static int[] blobLs;
    public static int[] blobMs;
    public static int[] blobNs;
    public static int[] blobOs;
    public static int[] blobPs;
    public static int[] blobQs;
    public static int[] blobRs;
    public static int[] dogX;
    public static int[] dogY;
    public static int[] coinValue;
    public static int[] dogTimer;
    public static int[] coinState;
    public static int[] coinTimer;
    public static int[] beamX;
    public static int[] beamY;
    public static int[] beamLength;
    public static int[] beamAngle;
    public static int[] beamState;
    public static int[] beamTimer;
    public static int[] gemX;
    public static int[] gemY;
    public static int[] gemValue;
    public static int[] gateTable;
    public static int[] gemState;
    public static int[] ladderTable;
    public static int[] motionAs;
    public static int[] motionBs;
    public static int[] lavaTable;
    public static int[] iceTable;
    public static int[] motionEs;
    public static int[] motionSteps;
    public static int[] motionGs;
    public static int[] crateTable;
    public static int[] barrelTable;
    public static int[] motionJs;
    public static int[] motionKs;
    public static int[] hintTable;
    public static int effectIndex;
    public static int continueCount;
    public static int bonusCount;
    public static int viewX;
    public static int viewY;
    /**
     * These four are private, so only code inside GameData can reach them. Unlike the public
     * fields, other classes cannot read or change them.
     */
    private static int ambientLevel;
    private static int ambientTimer;
    private static int ambientPhase;
    private static int ambientSeed;
    public static int cameraX;
    public static int cameraY;
    public static int vibrationFlag;
    public static int languageIndex;
    /**
     * With no access modifier, these fields are package-private: visible to classes in the same
     * package, hidden from classes in other packages.
     */
    static int gridCols;
    static int gridRows;
    static int tileSize;
    static int viewWidth;
    static int viewHeight;
    static int mapWidth2;
    static int mapHeight2;
    static int chunkSize;
    static int chunkCount;
    static int loadProgress;
    static int loadTotal;
    /**
     * The camera and screen-effect ints share the same global copy. Any change made in one place
     * is seen by every reader on its next access.
     */
    public static int tileStartX;
    public static int tileStartY;
    public static int cameraZoom;
    public static int shakeAmount;
    public static int playerX;
    public static int playerY;
    public static int paramC;
    public static int activeSlots;
    public static int playerState;
    public static int stateTimer;
    public static int reachWidth;
    public static int playerHeight;
    public static int bodyHalfWidth;
    public static int halfHeight;
    public static int footHalfWidth;
    public static int holdTime;
    public static int facing;
    public static int dragY;
    public static int paramO;
    /**
     * Starts false like the other static booleans.
     */
    public static boolean hasKey;
    public static int[] effectX;
    public static int[] effectY;
    public static int currentNode;
    public static int[] effectFrames;
    /**
     * Each row of this int[][] is reached by indexing the outer array first. A null row throws
     * NullPointerException when its elements are read.
     */
    public static int[][] adjacency;
    public static boolean bossDefeated;
    public static int[] enemyCounts;
    public static int[] enemyLimits;
    public static int hazardIndex;
    public static int[][] edgePairs;
    public static boolean[] cellLit;
    public static boolean gameOver;
    static int loopIndex;
    static int fxCountB;
    static int fxCountC;
    static int fxCountD;
    static int fxCountE;
    static int fxCountF;
    static int fxCountG;
    static int[] actorX;
    static int[] fxYA;
    static int[] fxXB;
    static int[] fxYB;
    /**
     * A newly allocated String[] holds null in every slot, so entries need assigning before their
     * characters or length are used.
     */
    static String[] textLines;
    static boolean[] actorVisible;
    static boolean[] slotDone;
    static int[] packedData;
    /**
     * Plain int, so it starts at 0 until assigned.
     */
    public static int unlockedLevel;
    /**
     * Image arrays and single Image fields start null. In MIDP, passing a null Image to
     * Graphics.drawImage throws NullPointerException, so images must be loaded before any draw
     * uses them.
     */
    private static Image[] hudImagesA;
    public static Image[] tileImages;
    public static Image[] hudImagesC;
    private static Image[] hudIconsA;
    private static Image[] hudIconsB;
    private static Image[] playerBodyFrames;
    private static Image[] playerHeadFrames;
    private static Image[] playerLegFrames;
    private static Image[] playerLegHalfFrames;
    private static Image[] enemyImagesA;
    private static Image[] enemyImagesB;
    private static Image[] enemyImagesC;
    private static Image[] npcImagesA;
    public static Image[] cartImages;
    public static Image[] itemImages;
    public static Image[] groundImages;
    private static Image[] markerImages;
    private static Image[] effectImagesB;
    /**
     * Single Image references rather than arrays. Each holds one image or null.
     */
    private static Image backgroundImage;
    public static Image logoImage;
    private static Image[] bulletImagesA;
    private static Image[] shotImages;
    private static Image[] enemyImages;
    private static Image[] frames;
    private static Image[] blockFrames;
    private static Image[] menuImagesB;
    public static Image boxImage;
    public static Image[] iconImagesA;
    public static Image[] iconImagesB;
    public static Image[] flagImages;
    private static Image[] bossImages;
    private static Image cursorImage;
    public static Image[] cloudImages;
    public static Image frameImage;
    public static Image buttonImage;
    private static Image[] explosionImages;
    public static Image[] effectImages;
    public static Image[] chestImages;
    private static Image[] itemImages2;
    /**
     * These package-private counters start at 0 like the rest. Code in the package that relies on
     * them must set them first.
     */
    static int soundCount;
    static int musicCount;
    static int effectCount;
    static int saveSlotCount;
    static int dataVersion;


    /*
     * Holds the static state of a level (tile map, view position, hero pose and per-entity arrays) and
     * paints the map scene onto a MIDP Graphics. startLoading prepares the screen and hands level
     * building to a background StageLoader thread, while resetLoaders and releaseIntro drop images
     * and arrays between levels. Each tick, updateScroll eases the view toward its target and
     * recomputes the first visible tile, and updateScenery steps hazard frames. The paint methods
     * draw entities at world positions, cull them against cameraX/cameraY with scrollX/scrollY as the view
     * size, and share the static loopIndex as their loop counter.
     */

    public static int halfWidth;

    public static int anchorY;

    public static int mapState;

    public static int[] sparkX;

    public static int[] sparkY;

    public static int[] sparkState;

    public static int[] sparkFrame;

    public static int[] sparkTimer;

    public static int[] sparkSpeed;

    public static int[] switchX;

    public static int[] switchY;

    public static int[] switchState;

    public static int[][] switchTargetsX;

    public static int[][] switchTargetsY;

    public static int[][] switchLinks;

    public static int[] switchTarget;

    public static int[] beamSpeed;

    public static int[] beamDir;

    public static int[] beamRange;

    public static int[] beamTargetX;

    public static int[] beamTargetY;

    public static int[] groundTimer;

    public static int[] groundModeA;

    public static int[][] blobPathX;

    public static int[][] blobPathY;

    public static int[] blobTargets;

    public static int[] blobRouteIndex;

    public static int[] blobRouteStep;

    public static int[] blobPathLength;

    public static int[] blobPathPos;

    public static int[][][] blobWaypointsX;

    public static int[][][] blobWaypointsY;

    public static int[] blobHomeX;

    public static int[] blobHomeY;

    public static int[] blobSpeeds;

    public static int[] blobDirs;

    public static int[] blobTimers;

    public static int[] blobStates;

    public static int[] blobRouteTimer;

    public static int[] blobRouteDir;

    public static int[] blobRouteX;

    public static int[] blobRouteY;

    public static int[] coinFrame;

    public static int[] coinSpeed;

    public static int[] coinDir;

    public static int[] coinStartX;

    public static int[] coinStartY;

    public static int[] coinStep;

    public static int[] coinRange;

    public static int[] gemFrame;

    public static int[] gemSpeed;

    public static int[] gemDir;

    public static int[] gemRange;

    public static int[] gemStep;

    public static int[] gemJump;

    public static int[] gemTimer;

    public static int[] gemStartX;

    public static int[] gemStartY;

    public static int[] gemBaseTimer;

    public static int[] gemBaseState;

    static int tileEndX;

    static int tileEndY;

    static int tileValue;

    public static int playerFrame;

    public static int[] eventX;

    public static int[] eventY;

    public static int[] eventType;

    static int sceneMode;

    static int textY;

    static int textLine;

    static int textChar;

    static int introFade;


    private static Image[] stageFrames;

    public static Image hudImage;


    public static Image[] hudIcons;

    public static Image[] dropImages;


    public static Image dropShadowImage;

    /**
     * 0 means stopped; once set non-zero, updateScroll increments it every tick until it exceeds
     * 500.
     */
    static int hintPending;


    /**
     * The loader runs on its own thread, so level data is not ready when this returns; the screen
     * is prepared and the view reset first, before the thread can touch them.
     */
    public static final void loadLevel(int level) {
        GameScreen.clearKeyPresses();
        GameScreen.clearKeys();
        new Thread(new StageLoader(level)).start();
    }


    /**
     * Releases everything a level loaded so it can be garbage collected before the next load. Most
     * arrays become null, but the marker and cursor arrays keep their slots with emptied elements,
     * and the blob route arrays are replaced with one-element arrays (slot 0 with five-entry
     * paths), so code that indexes slot 0 still finds storage.
     */
    public static final void resetLoaders() {
        dropImages = null;
        cursorImage = null;
        dropShadowImage = null;
        releaseSprites();
        for (int i = 0; i < 2; i++) {
            markerImages[i] = null;
        }
        for (int i2 = 0; i2 < 7; i2++) {
            explosionImages[i2] = null;
        }
        shotImages = null;
        bulletStates = null;
        bulletXs = null;
        bulletYs = null;
        bulletDxs = null;
        bulletDys = null;
        hudImagesC = null;
        tileImages = null;
        releaseMap();
        enemyImages = null;
        sparkX = null;
        sparkY = null;
        sparkState = null;
        sparkFrame = null;
        sparkTimer = null;
        sparkSpeed = null;
        itemImages = null;
        itemX = null;
        itemY = null;
        itemMinX = null;
        itemMaxX = null;
        itemState = null;
        itemFrame = null;
        groundImages = null;
        fanXs = null;
        fanYs = null;
        fanZs = null;
        effectImagesB = null;
        doorX = null;
        doorY = null;
        doorOpen = null;
        doorTile = null;
        doorState = null;
        backgroundImage = null;
        coinXs = null;
        coinYs = null;
        coinTypes = null;
        bulletImagesA = null;
        bombRadius = null;
        turretTimer = null;
        bombY = null;
        bombTimer = null;
        logoImage = null;
        switchY = null;
        switchX = null;
        switchState = null;
        switchTarget = null;
        switchLinks = null;
        switchTargetsX = null;
        switchTargetsY = null;
        enemyImages = null;
        blobXs = null;
        blobYs = null;
        blobZs = null;
        blobSpeeds = null;
        blobDirs = null;
        achievementTable = null;
        blobNs = null;
        blobTimers = null;
        blobStates = null;
        blobTargets = null;
        // Route state is reallocated rather than nulled, leaving exactly one blob's worth of
        // storage.
        blobRouteIndex = new int[1];
        blobRouteStep = new int[1];
        blobRouteX = new int[1];
        blobRouteY = new int[1];
        blobRouteDir = new int[1];
        blobRouteTimer = new int[1];
        blobEs = new int[1];
        blobPathX = new int[1][];
        blobPathY = new int[1][];
        blobWaypointsX = new int[1][][];
        blobWaypointsY = new int[1][][];
        blobPathLength = new int[1];
        blobPathPos = new int[1];
        blobHomeX = new int[1];
        blobHomeY = new int[1];
        blobPathX[0] = new int[5];
        blobPathY[0] = new int[5];
        frames = null;
        dogX = null;
        dogY = null;
        coinTimer = null;
        coinValue = null;
        coinFrame = null;
        coinState = null;
        coinSpeed = null;
        coinDir = null;
        coinRange = null;
        coinStartX = null;
        coinStartY = null;
        coinStep = null;
        stageFrames = null;
        blockFrames = null;
        gemX = null;
        gemY = null;
        gemTimer = null;
        gemValue = null;
        gemFrame = null;
        gemState = null;
        gemSpeed = null;
        gemDir = null;
        gemStartX = null;
        gemStartY = null;
        gemRange = null;
        gemStep = null;
        barrelTable = null;
        iceTable = null;
        gemJump = null;
        gemBaseTimer = null;
        gemBaseState = null;
        motionSteps = null;
        hudImage = null;
        hudIcons = null;
        releaseStage();
        iconImagesA = null;
        cursorImage = null;
        groundStartX = null;
        groundStartY = null;
        groundY = null;
        groundLen = null;
        grenadeState = null;
        groundModeB = null;
        groundModeA = null;
        groundStep = null;
        groundFrames = null;
        groundSpeed = null;
        groundTimer = null;
        groundImages = null;
        // Marks the map as released alongside the arrays cleared here.
        mapState = 1;
        beamX = null;
        beamY = null;
        beamLength = null;
        beamAngle = null;
        beamState = null;
        beamTimer = null;
        beamTargetX = null;
        beamSpeed = null;
        beamDir = null;
        beamRange = null;
        beamTargetY = null;
        iconImagesB = null;
        eventX = null;
        eventY = null;
        eventType = null;
        packedData = null;
        flagsA = null;
        hudSlots = null;
        colOffsets = null;
        activeFlags = null;
        tileIds = null;
        indexC = null;
    }


    /**
     * A lighter release than resetLoaders: sprites, tile images, stage and map data plus the
     * pillar and mark state go, while the per-entity arrays stay.
     */
    public static final void releaseIntro() {
        releaseSprites();
        tileImages = null;
        hudImagesA = null;
        releaseStage();
        releaseMap();
        itemImages2 = null;
        fxXB = null;
        fxYB = null;
        actorVisible = null;
        slotDone = null;
        actorX = null;
        fxYA = null;
        packedData = null;
    }


    public static final void paintMap(Graphics graphics) {
        // The clip is one row taller than the screen so the clear and the framing lines can reach
        // the bottom edge.
        graphics.setClip(0, 0, GameScreen.width, GameScreen.height + 1);
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameScreen.width, GameScreen.height);
        graphics.setColor(997931);
        // These two lines frame the viewport band just outside its clip; with vanishY 120 and
        // introFade 50 they fall at y 49 and 151 while the band clip spans y 51 to 149.
        graphics.drawLine(0, vanishY - 21 - introFade, scrollX, vanishY - 21 - introFade);
        graphics.drawLine(0, vanishY - 19 + introFade, scrollX, vanishY - 19 + introFade);
        if (textLines != null) {
            loopIndex = 0;
            while (loopIndex < textLine) {
                // Fully revealed lines are stacked 16 pixels apart from textY.
                Midlet.drawText(graphics, textLines[loopIndex], GameScreen.centerX, textY + (loopIndex << 4), 2);
                loopIndex++;
            }
            // the line being typed out shows only its first characters
            if (textLine < textLines.length) {
                Midlet.drawText(graphics, textLines[textLine].substring(0, textChar), GameScreen.centerX, textY + (loopIndex << 4), 2);
            }
        }
        // Everything below is clipped to the band between the framing lines, scrollX pixels wide
        // and 2 * introFade - 1 tall.
        graphics.setClip(0, vanishY - 19 - introFade, scrollX, (introFade << 1) - 1);
        // Shifts world coordinates so the view's top-left lands at screen y vanishY - 71;
        // e.g. cameraY 40 and vanishY 120 put world y 40 at screen y 49.
        graphics.translate(-cameraX, -cameraY + (vanishY - 71));
        // Exclusive end column and row of the visible tile loop.
        tileEndX = tileStartX + cameraZoom;
        tileEndY = tileStartY + shakeAmount;
        if (sceneMode == 1) {
            // starfield of single pixels
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameScreen.width, 100);
            graphics.setColor(14544639);
            // Each point's x grows from the previous x and the row, wrapping once it passes
            // scrollX; tracing from x 17: (17, 0), then 17 + 8 + 8 + 3 = 36 at row 2, then 36 + 18
            // + 16 + 3 = 73 at row 4, giving 50 points over rows 0 to 98.
            int i = 17;
            loopIndex = 0;
            while (loopIndex < 100) {
                if (i > scrollX) {
                    i = (i % scrollX) - 1;
                }
                graphics.drawLine(i, loopIndex, i, loopIndex);
                loopIndex += 2;
                i += (i >> 1) + (loopIndex << 2) + 3;
            }
        } else {
            if (sceneMode == 2) {
                // Drawn before the tiles, so the tile layer paints over these hazards.
                paintFlyerShadows(graphics);
            }
            Graphics graphics2 = graphics;
            // Scene mode 0 uses the alternate tile set; every other non-starfield mode uses the
            // regular one.
            Image[] imageArr = sceneMode == 0 ? hudImagesA : tileImages;
            for (int i2 = tileStartX; i2 < tileEndX; i2++) {
                for (int i3 = tileStartY; i3 < tileEndY; i3++) {
                    // Map bytes are 1-based, so 1 selects image 0; with mapWidth 20, column 3
                    // of row 2 reads mapData[43].
                    tileValue = mapData[(i3 * mapWidth) + i2] - 1;
                    graphics2.drawImage(imageArr[tileValue], i2 * tileSize2, i3 * tileSize2, 0);
                }
            }
        }
        loopIndex = 0;
        while (loopIndex < 2) {
            if (actorVisible[loopIndex]) {
                // The pillar colour alternates every two ticks: introTimer % 4 of 2 or 3 gives the
                // first colour, 0 or 1 the second.
                if (introTimer % 4 > 1) {
                    graphics.setColor(16742400);
                } else {
                    graphics.setColor(16759296);
                }
                // A 40 by 195 pixel column centred horizontally on actorX, hanging down from
                // fxYA.
                graphics.fillRect(actorX[loopIndex] - 20, fxYA[loopIndex], 40, 195);
            }
            loopIndex++;
        }
        Graphics graphics3 = graphics;
        if (facing == 1) {
            // Facing right, each part is anchored top-left with its offset added to playerX.
            graphics3.drawImage(hudIconsA[poseTable[playerFrame][0][0]], playerX + poseTable[playerFrame][0][1], playerY - poseTable[playerFrame][0][2], 0);
            graphics3.drawImage(playerLegFrames[poseTable[playerFrame][1][0]], playerX + poseTable[playerFrame][1][1], playerY - poseTable[playerFrame][1][2], 0);
            graphics3.drawImage(playerBodyFrames[poseTable[playerFrame][2][0]], playerX + poseTable[playerFrame][2][1], playerY - poseTable[playerFrame][2][2], 0);
            graphics3.drawImage(playerHeadFrames[poseTable[playerFrame][3][0]], playerX + poseTable[playerFrame][3][1], playerY - poseTable[playerFrame][3][2], 0);
            graphics3.drawImage(hudIconsB[poseTable[playerFrame][4][0]], playerX + poseTable[playerFrame][4][1], playerY - poseTable[playerFrame][4][2], 0);
        } else {
            Graphics graphics4 = graphics;
            // Facing left, the pre-flipped images use anchor 24 (TOP | RIGHT) and the offsets are
            // subtracted, mirroring the layout about playerX.
            graphics4.drawImage(playerLegHalfFrames[poseTable[playerFrame][0][0]], playerX - poseTable[playerFrame][0][1], playerY - poseTable[playerFrame][0][2], 24);
            graphics4.drawImage(npcImagesA[poseTable[playerFrame][1][0]], playerX - poseTable[playerFrame][1][1], playerY - poseTable[playerFrame][1][2], 24);
            graphics4.drawImage(enemyImagesB[poseTable[playerFrame][2][0]], playerX - poseTable[playerFrame][2][1], playerY - poseTable[playerFrame][2][2], 24);
            graphics4.drawImage(enemyImagesC[poseTable[playerFrame][3][0]], playerX - poseTable[playerFrame][3][1], playerY - poseTable[playerFrame][3][2], 24);
            graphics4.drawImage(enemyImagesA[poseTable[playerFrame][4][0]], playerX - poseTable[playerFrame][4][1], playerY - poseTable[playerFrame][4][2], 24);
        }
        loopIndex = 0;
        while (loopIndex < 2) {
            if (fxXB[loopIndex] != 0) {
                // Anchor 33 (BOTTOM | HCENTER) stands the mark on its point.
                graphics.drawImage(itemImages2[loopIndex], fxXB[loopIndex], fxYB[loopIndex], 33);
            }
            loopIndex++;
        }
        // The pillar mark only appears while the view is near the top of the map, cameraY below 120.
        if (cameraY < 120 && slotDone[0]) {
            graphics.drawImage(itemImages2[2], actorX[0], fxYA[0], 3);
        }
        // Undoes the translation so later painting starts from the screen origin again.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
    }


    /**
     * Moves the view a quarter of the remaining distance each call, carrying the fraction in 1/16
     * units so slow approaches still arrive. From cameraX 0 toward 40: 160 >> 4 adds 10, remainder
     * 0; next, 30 << 2 = 120 adds 7 and keeps 8. Arithmetic shift and & 15 keep the same split for
     * negative steps. Tile origins are recomputed only while the view moves.
     */
    static final void updateScroll() {
        // ease the view toward its target in 1/16 steps, keeping the remainder
        if (cameraX != viewX || cameraY != viewY) {
            ambientLevel = (viewX - cameraX) << 2;
            ambientTimer = (viewY - cameraY) << 2;
            ambientPhase += ambientLevel;
            cameraX += ambientPhase >> 4;
            ambientPhase &= 15;
            ambientSeed += ambientTimer;
            cameraY += ambientSeed >> 4;
            ambientSeed &= 15;
            // Clamping happens after the step, so an overshoot never shows outside the map.
            if (cameraX < 0) {
                cameraX = 0;
            }
            if (cameraX > vibrationFlag) {
                cameraX = vibrationFlag;
            }
            if (cameraY < 0) {
                cameraY = 0;
            }
            if (cameraY > languageIndex) {
                cameraY = languageIndex;
            }
            tileStartX = cameraX / tileSize2;
            tileStartY = cameraY / tileSize2;
        }
        // Counting only runs while hintPending is non-zero; it fires after 500 further calls and
        // stops by returning to 0.
        if (hintPending != 0 && ++hintPending > 500) {
            hintPending = 0;
            hudDirty = true;
        }
    }


    /**
     * Steps every hazard's opening (state 1) or closing (state 3) by 2 per call. Opening from 0
     * sets Midlet.nextSound to 4 on reaching 10 (the 5th call) and settles at 28 in state 2 after
     * 14 calls; closing from 28 sets gameState at 20 (4 calls) and settles at 0 in state 0. The
     * equality checks fire only if frames stay on even values from those start points.
     */
    static final void updateScenery() {
        loopIndex = 0;
        while (loopIndex < hazardCount) {
            if (animDelayTable[loopIndex] == 1) {
                animLoopTable[loopIndex] += 2;
                if (animLoopTable[loopIndex] == 10) {
                    Midlet.nextSound = 4;
                }
                if (animLoopTable[loopIndex] == 28) {
                    animDelayTable[loopIndex] = 2;
                }
            } else if (animDelayTable[loopIndex] == 3) {
                animLoopTable[loopIndex] -= 2;
                if (animLoopTable[loopIndex] == 20) {
                    Midlet.nextSound = 4;
                }
                if (animLoopTable[loopIndex] == 0) {
                    animDelayTable[loopIndex] = 0;
                }
            }
            loopIndex++;
        }
    }


    public static final void drawGround(Graphics graphics) {
        int i = 0;
        // vertical parallax offset relative to the screen line
        if (paused) {
            // Paused parallax shift: the sprite's screen distance from vanishY scaled by
            // (scaledTileSize - tileSize2) / (2 * tileSize2); for playerY - cameraY = 150, vanishY 120,
            // scaledTileSize 48 and tileSize2 16 it is 30 * 32 / 32 = 30. Integer division truncates
            // toward zero.
            i = ((playerY - cameraY) - vanishY) * (scaledTileSize - tileSize2) / (2 * tileSize2);
        }
        if (facing == 1) {
            graphics.drawImage(hudIconsA[poseTable[playerFrame][0][0]], playerX + poseTable[playerFrame][0][1], (playerY - poseTable[playerFrame][0][2]) + i, 0);
            graphics.drawImage(playerLegFrames[poseTable[playerFrame][1][0]], playerX + poseTable[playerFrame][1][1], (playerY - poseTable[playerFrame][1][2]) + i, 0);
            graphics.drawImage(playerBodyFrames[poseTable[playerFrame][2][0]], playerX + poseTable[playerFrame][2][1], (playerY - poseTable[playerFrame][2][2]) + i, 0);
            graphics.drawImage(playerHeadFrames[poseTable[playerFrame][3][0]], playerX + poseTable[playerFrame][3][1], (playerY - poseTable[playerFrame][3][2]) + i, 0);
            graphics.drawImage(hudIconsB[poseTable[playerFrame][4][0]], playerX + poseTable[playerFrame][4][1], (playerY - poseTable[playerFrame][4][2]) + i, 0);
            return;
        }
        graphics.drawImage(playerLegHalfFrames[poseTable[playerFrame][0][0]], playerX - poseTable[playerFrame][0][1], (playerY - poseTable[playerFrame][0][2]) + i, 24);
        graphics.drawImage(npcImagesA[poseTable[playerFrame][1][0]], playerX - poseTable[playerFrame][1][1], (playerY - poseTable[playerFrame][1][2]) + i, 24);
        graphics.drawImage(enemyImagesB[poseTable[playerFrame][2][0]], playerX - poseTable[playerFrame][2][1], (playerY - poseTable[playerFrame][2][2]) + i, 24);
        graphics.drawImage(enemyImagesC[poseTable[playerFrame][3][0]], playerX - poseTable[playerFrame][3][1], (playerY - poseTable[playerFrame][3][2]) + i, 24);
        graphics.drawImage(enemyImagesA[poseTable[playerFrame][4][0]], playerX - poseTable[playerFrame][4][1], (playerY - poseTable[playerFrame][4][2]) + i, 24);
    }


    /**
     * Draws each visible door with the frame chosen by doorOpen, 12 pixels above its base point
     * and shifted by the paused parallax.
     */
    static final void drawActors(Graphics graphics) {
        loopIndex = 0;
        while (loopIndex < doorCount) {
            // Visible when x lies within the view width and the base y lies from cameraY to 10
            // pixels past the view height.
            if (doorX[loopIndex] <= cameraX + scrollX && cameraX <= doorX[loopIndex] && cameraY <= doorY[loopIndex] && doorY[loopIndex] - 10 <= cameraY + scrollY) {
                int i = 0;
                if (paused) {
                    i = ((doorY[loopIndex] - cameraY) - vanishY) * (scaledTileSize - tileSize2) / (2 * tileSize2);
                }
                graphics.drawImage(effectImagesB[doorOpen[loopIndex]], doorX[loopIndex], (doorY[loopIndex] - 12) + i, 0);
            }
            loopIndex++;
        }
    }


    /**
     * Draws each visible pickup box and, depending on its type code, one of two marker overlays.
     */
    static final void drawItems(Graphics graphics) {
        loopIndex = 0;
        while (loopIndex < coinCount2) {
            // Type 81 is never drawn.
            if (coinXs[loopIndex] <= cameraX + scrollX && cameraX <= coinXs[loopIndex] && cameraY <= coinYs[loopIndex] && coinYs[loopIndex] - 10 <= cameraY + scrollY && coinTypes[loopIndex] != 81) {
                int i = 0;
                if (paused) {
                    i = ((coinYs[loopIndex] - cameraY) - vanishY) * (scaledTileSize - tileSize2) / (2 * tileSize2);
                }
                graphics.drawImage(backgroundImage, coinXs[loopIndex] - 9, (coinYs[loopIndex] - 19) + i, 0);
                // Type 80 gets marker 1 here; its tens digit 8 is even, so the check below adds
                // nothing.
                if (coinTypes[loopIndex] == 80) {
                    graphics.drawImage(markerImages[1], coinXs[loopIndex] - 3, (coinYs[loopIndex] - 17) + i, 0);
                }
                // An odd tens digit adds a marker: below 40 uses marker 0, else marker 1; e.g. 15
                // and 35 get marker 0, 55 gets marker 1, 25 gets none.
                if ((coinTypes[loopIndex] / 10) % 2 != 0) {
                    if (coinTypes[loopIndex] < 40) {
                        graphics.drawImage(markerImages[0], coinXs[loopIndex] - 3, (coinYs[loopIndex] - 17) + i, 0);
                    } else {
                        graphics.drawImage(markerImages[1], coinXs[loopIndex] - 3, (coinYs[loopIndex] - 17) + i, 0);
                    }
                }
            }
            loopIndex++;
        }
    }


    /**
     * Draws visible bombs with bombY as x and bombTimer as the vertical position, a base image, a
     * body frame picked by bombRadius, and a marker once turretTimer passes 4.
     */
    static final void drawSlots(Graphics graphics) {
        loopIndex = 0;
        while (loopIndex < bombCount) {
            if (bombY[loopIndex] <= cameraX + scrollX && cameraX <= bombY[loopIndex] + 10 && cameraY <= bombTimer[loopIndex] + 15 && bombTimer[loopIndex] <= cameraY + scrollY) {
                int i = 0;
                int i2 = 0;
                // Above 10, even turretTimer values nudge the body and marker right by a pixel, so the
                // bomb shakes every other tick.
                if (turretTimer[loopIndex] > 10 && turretTimer[loopIndex] % 2 == 0) {
                    i2 = 1;
                }
                if (paused) {
                    i = ((bombTimer[loopIndex] - cameraY) - vanishY) * (scaledTileSize - tileSize2) / (2 * tileSize2);
                }
                graphics.drawImage(bulletImagesA[2], bombY[loopIndex], bombTimer[loopIndex] + i, 0);
                graphics.drawImage(bulletImagesA[bombRadius[loopIndex]], (bombY[loopIndex] - 9) + i2, (bombTimer[loopIndex] - 10) + i, 0);
                if (turretTimer[loopIndex] > 4) {
                    graphics.drawImage(markerImages[0], (bombY[loopIndex] + 4) + i2, (bombTimer[loopIndex] - 4) + i, 0);
                }
            }
            loopIndex++;
        }
    }


    /**
     * Walks all 20 shot slots: negative states draw a small image centred on the shot, states of 2
     * and up draw a line along (bulletDxs, bulletDys), state 2 adds one image and states 1001 to 1003
     * another.
     */
    static final void drawBullets(Graphics graphics) {
        loopIndex = 0;
        while (loopIndex < 20) {
            if (bulletStates[loopIndex] < 0) {
                graphics.drawImage(shotImages[2], bulletXs[loopIndex] - 2, bulletYs[loopIndex] - 2, 0);
            }
            if (bulletStates[loopIndex] >= 2) {
                if (bulletStates[loopIndex] % 2 == 0) {
                    graphics.setColor(16753152);
                } else {
                    graphics.setColor(16711680);
                }
                if (bulletStates[loopIndex] != 0) {
                    graphics.drawLine(bulletXs[loopIndex], bulletYs[loopIndex], bulletXs[loopIndex] + bulletDxs[loopIndex], bulletYs[loopIndex] + bulletDys[loopIndex]);
                }
                if (bulletStates[loopIndex] == 2) {
                    graphics.drawImage(shotImages[0], bulletXs[loopIndex] - 5, bulletYs[loopIndex] - 5, 0);
                }
                if (bulletStates[loopIndex] > 1000 && bulletStates[loopIndex] < 1004) {
                    graphics.drawImage(shotImages[1], bulletXs[loopIndex] - 5, bulletYs[loopIndex] - 5, 0);
                }
            }
            loopIndex++;
        }
    }


    /**
     * Blocks are drawn with no parallax, their top-left 49 pixels above itemY and 12 left of
     * itemX.
     */
    static final void drawFlags(Graphics graphics) {
        loopIndex = 0;
        while (loopIndex < itemCount) {
            if (itemX[loopIndex] <= cameraX + scrollX && cameraX <= itemX[loopIndex] && cameraY <= itemY[loopIndex] && itemY[loopIndex] - 48 <= cameraY + scrollY) {
                graphics.drawImage(itemImages[0], itemX[loopIndex] - 12, itemY[loopIndex] - 49, 0);
            }
            loopIndex++;
        }
    }


    /**
     * Draws each visible ghost with a shadow from the spark frames 24 pixels below it, shifted
     * left by 4 pixels per blobNs step, and its body frame picked by achievementTable.
     */
    static final void drawWalls(Graphics graphics) {
        loopIndex = 0;
        while (loopIndex < bossPhaseA) {
            if (blobXs[loopIndex] <= cameraX + scrollX && cameraX <= blobXs[loopIndex] + 10 && cameraY <= blobYs[loopIndex] && blobYs[loopIndex] - 20 <= cameraY + scrollY) {
                int i = 0;
                if (paused) {
                    i = ((blobYs[loopIndex] - cameraY) - vanishY) * (scaledTileSize - tileSize2) / (tileSize2 << 1);
                }
                graphics.drawImage(enemyImages[blobEs[loopIndex]], (blobXs[loopIndex] - 4) - (blobNs[loopIndex] << 2), blobYs[loopIndex] + 24 + i, 0);
                graphics.drawImage(enemyImages[achievementTable[loopIndex]], blobXs[loopIndex] - 14, blobYs[loopIndex] + i, 0);
            }
            loopIndex++;
        }
    }


    /**
     * Gears are anchored bottom-centre (33) on their point; a coinValue of 10 hides a gear.
     */
    static final void drawCorners(Graphics graphics) {
        loopIndex = 0;
        while (loopIndex < bossPhaseB) {
            if (dogX[loopIndex] <= cameraX + scrollX && cameraX <= dogX[loopIndex] && cameraY <= dogY[loopIndex] && dogY[loopIndex] - 20 <= cameraY + scrollY && coinValue[loopIndex] != 10) {
                int i = 0;
                if (paused) {
                    i = ((dogY[loopIndex] - cameraY) - vanishY) * (scaledTileSize - tileSize2) / (tileSize2 << 1);
                }
                graphics.drawImage(frames[coinState[loopIndex]], dogX[loopIndex], dogY[loopIndex] + i, 33);
            }
            loopIndex++;
        }
    }


    /**
     * Each slime is a body lifted barrelTable pixels above gemY plus a base shifted iceTable
     * pixels sideways, both bottom-centred; a gemValue of 10 hides it.
     */
    static final void drawHud(Graphics graphics) {
        loopIndex = 0;
        while (loopIndex < bossPhaseC) {
            if (gemX[loopIndex] <= cameraX + scrollX && cameraX <= gemX[loopIndex] && cameraY <= gemY[loopIndex] && gemY[loopIndex] - 30 <= cameraY + scrollY && gemValue[loopIndex] != 10) {
                int i = 0;
                if (paused) {
                    // Unlike the other painters, the paused shift here adds one extra pixel.
                    i = ((gemY[loopIndex] - cameraY) - vanishY) * (scaledTileSize - tileSize2) / (tileSize2 << 1) + 1;
                }
                graphics.drawImage(stageFrames[gemState[loopIndex]], gemX[loopIndex], (gemY[loopIndex] - barrelTable[loopIndex]) + i, 33);
                graphics.drawImage(blockFrames[motionSteps[loopIndex]], gemX[loopIndex] + iceTable[loopIndex], gemY[loopIndex] + i, 33);
            }
            loopIndex++;
        }
    }


    /**
     * grenadeState acts as a per-slot state: 0 draws the flyer lifted by groundModeB, adding an effect
     * when that is 1; 4 and 5 draw the drop with parallax; 6 draws a flickering effect; other
     * states draw nothing.
     */
    static final void drawRings(Graphics graphics) {
        loopIndex = 0;
        while (loopIndex < boneCount) {
            if (grenadeState[loopIndex] == 0) {
                if (cameraX <= groundStartX[loopIndex] && cameraX + scrollX >= groundStartX[loopIndex] && cameraY <= groundStartY[loopIndex] && cameraY + scrollY >= groundStartY[loopIndex] && grenadeState[loopIndex] == 0) {
                    graphics.drawImage(cursorImage, groundStartX[loopIndex], groundStartY[loopIndex] - groundModeB[loopIndex], 17);
                    if (groundModeB[loopIndex] == 1) {
                        graphics.drawImage(iconImagesA[1], groundStartX[loopIndex], groundStartY[loopIndex] - groundModeB[loopIndex], 17);
                    }
                }
            } else if (grenadeState[loopIndex] == 4 || grenadeState[loopIndex] == 5) {
                int i = 0;
                if (paused) {
                    i = ((groundStartY[loopIndex] - cameraY) - vanishY) * (scaledTileSize - tileSize2) / (tileSize2 << 1);
                }
                graphics.drawImage(cursorImage, groundStartX[loopIndex], groundStartY[loopIndex] - groundModeB[loopIndex] + i, 17);
            } else if (grenadeState[loopIndex] == 6) {
                // The effect shows only when groundModeB % 3 is 2 and jitters by remainders; for 5
                // it is offset -2 in x and 9 in y.
                if (groundModeB[loopIndex] % 3 > 1) {
                    graphics.drawImage(iconImagesA[1], (groundStartX[loopIndex] + (groundModeB[loopIndex] % 5)) - (groundModeB[loopIndex] % 3), (groundStartY[loopIndex] + 5 + (groundModeB[loopIndex] % 6)) - (groundModeB[loopIndex] % 4), 17);
                }
            }
            loopIndex++;
        }
    }


    /**
     * Draws each visible hazard as a black gap that widens with animLoopTable, with one piece
     * rising above and one falling below; at frame 28 the gap spans y - 9 for 74 pixels, the top
     * piece sits at y - 28 and the bottom at y + 47.
     */
    static final void paintFlyerShadows(Graphics graphics) {
        loopIndex = 0;
        while (loopIndex < hazardCount) {
            if (cameraX <= animTable[loopIndex] + 16 && cameraX + scrollX >= animTable[loopIndex] - 16 && cameraY <= animFrameTable[loopIndex] + 38 && cameraY + scrollY >= animFrameTable[loopIndex]) {
                graphics.setColor(0);
                graphics.fillRect(animTable[loopIndex] - 16, (animFrameTable[loopIndex] + 19) - animLoopTable[loopIndex], 32, (animLoopTable[loopIndex] << 1) + 18);
                graphics.drawImage(bossImages[0], animTable[loopIndex], animFrameTable[loopIndex] - animLoopTable[loopIndex], 17);
                graphics.drawImage(bossImages[1], animTable[loopIndex], animFrameTable[loopIndex] + 19 + animLoopTable[loopIndex], 17);
            }
            loopIndex++;
        }
    }


    /**
     * Cursor frames 0 to 6 are drawn centred (anchor 3) at effectIndex, continueCount; a
     * bonusCount of 7 or more hides it.
     */
    static final void drawPlatforms(Graphics graphics) {
        if (bonusCount < 7) {
            graphics.drawImage(explosionImages[bonusCount], effectIndex, continueCount, 3);
        }
    }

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

    // Stage setup: loads the sprite images and fills the per-stage position and state
    // tables for hazards, rings, keys, flags, boxes and ground pieces.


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
		actorX = new int[2]; fxYA = new int[2];
		// Worked example with tileSize2 = 16: slot 0 is at (16*16+12, 16*9) = (268, 144) and slot
		// 1 at (19*16+12, 144) = (316, 144).
		actorX[0] = tileSize2 * 16 + 12; fxYA[0] = tileSize2 * 9;
		actorX[1] = tileSize2 * 19 + 12; fxYA[1] = tileSize2 * 9;
		actorVisible = new boolean[2];
		fxXB = new int[2]; fxYB = new int[2];
		actorVisible[0] = false; actorVisible[1] = false;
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
			grenadeState = new int[boneCount]; groundModeB = new int[boneCount];
			groundStep = new int[boneCount]; groundFrames = new int[boneCount];
			groundSpeed = new int[boneCount]; groundStartX = new int[boneCount];
			groundStartY = new int[boneCount];
			// The chained assignment stores one value in both the start and the current position;
			// with tileSize2 = 16 this piece starts at (36*16+12, 4*16+2) = (588, 66).
			groundStartX[0] = groundX[0] = tileSize2*36+12;
			groundStartY[0] = groundY[0] = tileSize2*4+2;
			grenadeState[0] = 0; groundModeB[0] = 0;
			groundStep[0] = 1;
		}
		if (stage == 8) {
			boneCount = 2;
			try { cursorImage = Image.createImage("/i/gr.png"); } catch (Exception e) {}
			groundX = new int[boneCount]; groundY = new int[boneCount];
			groundLen = new int[boneCount]; groundLenB = new int[boneCount];
			grenadeState = new int[boneCount]; groundModeB = new int[boneCount];
			groundStep = new int[boneCount]; groundFrames = new int[boneCount];
			groundSpeed = new int[boneCount]; groundStartX = new int[boneCount];
			groundStartY = new int[boneCount];
			groundStartX[0] = groundX[0] = tileSize2*18+12;
			groundStartY[0] = groundY[0] = tileSize2*10+2;
			grenadeState[0] = 0; groundModeB[0] = 0;
			groundStep[0] = 1;
			groundStartX[1] = groundX[1] = tileSize2*5+12;
			// The second piece of stage 8 is far lower, at row 29; with tileSize2 = 16 its Y is
			// 29*16+2 = 466.
			groundStartY[1] = groundY[1] = tileSize2*29+2;
			grenadeState[1] = 0; groundModeB[1] = 0;
			groundStep[1] = 1;
		}
		if (stage == 9) {
			boneCount = 1;
			try { cursorImage = Image.createImage("/i/gr.png"); } catch (Exception e) {}
			groundX = new int[boneCount]; groundY = new int[boneCount];
			groundLen = new int[boneCount]; groundLenB = new int[boneCount];
			grenadeState = new int[boneCount]; groundModeB = new int[boneCount];
			groundStep = new int[boneCount]; groundFrames = new int[boneCount];
			groundSpeed = new int[boneCount]; groundStartX = new int[boneCount];
			groundStartY = new int[boneCount];
			groundStartX[0] = groundX[0] = tileSize2*37+12;
			groundStartY[0] = groundY[0] = tileSize2*9+2;
			grenadeState[0] = 0; groundModeB[0] = 0;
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
			cornerDs[2] = 2; cornerVs[2] = cornerEs[2];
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
		keyState = 0; animTimerB = 0; animTimerC = 1;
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

    /*
     * Holds the object tables for the current level and stage as public static parallel int arrays,
     * plus the images that go with them. loadLevelData fills one group of arrays, counted by
     * bossPhaseB, and loadStageData fills a second group, counted by bossPhaseC. Each loader first
     * loads its PNG frames, then sets its count to zero and, for a known number, sets the count,
     * allocates every array in its group at that length and writes one entry per object. Every
     * position is computed from tileSize2 when the loader runs, so tileSize2 must be set before either
     * call. A later change to tileSize2 does not move positions already loaded.
     */

    /*
     * Per-level and per-stage object tables. Positions are given in multiples of
     * tileSize2 plus a pixel offset.
     */

    public static int[] tileFlags;

    public static int[] tileOffsets;



    /**
     * Loads the level frames and rebuilds the per-level arrays for levels 2, 3, 4, 5, 6 and 9. Any
     * other value leaves only bossPhaseB reset to zero and does not touch the arrays or frames.
     * Each branch repeats the same pattern and differs only in the count and the positions.
     */
    static final void loadLevelData(int lvl) {
        // Reset first so that a level with no matching branch reports zero entries instead of the
        // previous level's count.
        bossPhaseB = 0;
        // Loop index for the image loads. At most one branch runs per call, so it always starts
        // from zero.
        int fr = 0;
        if (lvl == 2) {
            frames = new Image[12];
            try {
                // Loads /e/d0.png through /e/d11.png. Any exception ends the loop silently, so the
                // failing slot and every later slot stay null while the table setup below still
                // runs.
                while (fr < 12) {
                    frames[fr] = Image.createImage(new StringBuffer("/e/d").append(fr).append(".png").toString());
                    fr++;
                }
            } catch (Exception exception) {
            }
            // The entry count sets the length of all twelve per-level arrays allocated next.
            bossPhaseB = 1;
            // Sized with a literal instead of bossPhaseB. The two values match in every branch, so
            // all arrays share one length.
            dogX = new int[1];
            dogY = new int[bossPhaseB];
            beamState = new int[bossPhaseB];
            coinValue = new int[bossPhaseB];
            dogTimer = new int[bossPhaseB];
            coinState = new int[bossPhaseB];
            coinTimer = new int[bossPhaseB];
            beamX = new int[bossPhaseB];
            beamTimer = new int[bossPhaseB];
            beamY = new int[bossPhaseB];
            beamLength = new int[bossPhaseB];
            beamAngle = new int[bossPhaseB];
            // With tileSize2 = 16, this gives 8 * 16 + 10 = 138, and coinTimer[0] below receives
            // the same 138.
            dogX[0] = 8 * tileSize2 + 10;
            // With tileSize2 = 16, this gives 7 * 16 + 24 = 136.
            dogY[0] = 7 * tileSize2 + 24;
            // beamState starts from the same value as dogY, so the two are equal right after
            // loading.
            beamState[0] = dogY[0];
            coinTimer[0] = 8 * tileSize2 + 10;
            // With tileSize2 = 16, this gives 12 * 16 + 10 = 202, which is four columns past
            // dogX[0] (138).
            beamX[0] = 12 * tileSize2 + 10;
            // These four starting values are the same for every entry of every level: beamLength
            // -1, beamY 1, coinState 0 and coinValue 1.
            beamLength[0] = -1;
            beamY[0] = 1;
            coinState[0] = 0;
            coinValue[0] = 1;
        }
        // Same layout as level 2 with one entry; only the column of dogX, coinTimer and beamX
        // changes (9, 9 and 13).
        if (lvl == 3) {
            frames = new Image[12];
            try {
                while (fr < 12) {
                    frames[fr] = Image.createImage(new StringBuffer("/e/d").append(fr).append(".png").toString());
                    fr++;
                }
            } catch (Exception exception) {
            }
            bossPhaseB = 1;
            dogX = new int[1];
            dogY = new int[bossPhaseB];
            beamState = new int[bossPhaseB];
            coinValue = new int[bossPhaseB];
            dogTimer = new int[bossPhaseB];
            coinState = new int[bossPhaseB];
            coinTimer = new int[bossPhaseB];
            beamX = new int[bossPhaseB];
            beamTimer = new int[bossPhaseB];
            beamY = new int[bossPhaseB];
            beamLength = new int[bossPhaseB];
            beamAngle = new int[bossPhaseB];
            dogX[0] = 9 * tileSize2;
            dogY[0] = 7 * tileSize2 + 24;
            beamState[0] = dogY[0];
            coinTimer[0] = 9 * tileSize2;
            beamX[0] = 13 * tileSize2 + 10;
            beamLength[0] = -1;
            beamY[0] = 1;
            coinState[0] = 0;
            coinValue[0] = 1;
        }
        // One entry placed further right, at column 36, with beamX at column 40.
        if (lvl == 4) {
            frames = new Image[12];
            try {
                while (fr < 12) {
                    frames[fr] = Image.createImage(new StringBuffer("/e/d").append(fr).append(".png").toString());
                    fr++;
                }
            } catch (Exception exception) {
            }
            bossPhaseB = 1;
            dogX = new int[1];
            dogY = new int[bossPhaseB];
            beamState = new int[bossPhaseB];
            coinValue = new int[bossPhaseB];
            dogTimer = new int[bossPhaseB];
            coinState = new int[bossPhaseB];
            coinTimer = new int[bossPhaseB];
            beamX = new int[bossPhaseB];
            beamTimer = new int[bossPhaseB];
            beamY = new int[bossPhaseB];
            beamLength = new int[bossPhaseB];
            beamAngle = new int[bossPhaseB];
            dogX[0] = 36 * tileSize2;
            dogY[0] = 7 * tileSize2 + 24;
            beamState[0] = dogY[0];
            coinTimer[0] = 36 * tileSize2;
            beamX[0] = 40 * tileSize2 + 10;
            beamLength[0] = -1;
            beamY[0] = 1;
            coinState[0] = 0;
            coinValue[0] = 1;
        }
        // One entry with the row term at 5 instead of 7, giving dogY[0] = 5 * tileSize2 +
        // 24.
        if (lvl == 5) {
            frames = new Image[12];
            try {
                while (fr < 12) {
                    frames[fr] = Image.createImage(new StringBuffer("/e/d").append(fr).append(".png").toString());
                    fr++;
                }
            } catch (Exception exception) {
            }
            bossPhaseB = 1;
            dogX = new int[1];
            dogY = new int[bossPhaseB];
            beamState = new int[bossPhaseB];
            coinValue = new int[bossPhaseB];
            dogTimer = new int[bossPhaseB];
            coinState = new int[bossPhaseB];
            coinTimer = new int[bossPhaseB];
            beamX = new int[bossPhaseB];
            beamTimer = new int[bossPhaseB];
            beamY = new int[bossPhaseB];
            beamLength = new int[bossPhaseB];
            beamAngle = new int[bossPhaseB];
            dogX[0] = 20 * tileSize2;
            dogY[0] = 5 * tileSize2 + 24;
            beamState[0] = dogY[0];
            coinTimer[0] = 20 * tileSize2;
            beamX[0] = 22 * tileSize2 + 10;
            beamLength[0] = -1;
            beamY[0] = 1;
            coinState[0] = 0;
            coinValue[0] = 1;
        }
        // Four entries. Every array is allocated at length 4 before any index from 0 to 3 is
        // written, so the writes below stay in range.
        if (lvl == 6) {
            frames = new Image[12];
            try {
                while (fr < 12) {
                    frames[fr] = Image.createImage(new StringBuffer("/e/d").append(fr).append(".png").toString());
                    fr++;
                }
            } catch (Exception exception) {
            }
            bossPhaseB = 4;
            dogX = new int[4];
            dogY = new int[bossPhaseB];
            beamState = new int[bossPhaseB];
            coinValue = new int[bossPhaseB];
            dogTimer = new int[bossPhaseB];
            coinState = new int[bossPhaseB];
            coinTimer = new int[bossPhaseB];
            beamX = new int[bossPhaseB];
            beamTimer = new int[bossPhaseB];
            beamY = new int[bossPhaseB];
            beamLength = new int[bossPhaseB];
            beamAngle = new int[bossPhaseB];
            dogX[0] = 26 * tileSize2;
            dogY[0] = 8 * tileSize2 + 24;
            beamState[0] = dogY[0];
            coinTimer[0] = 26 * tileSize2;
            beamX[0] = 31 * tileSize2 + 10;
            beamLength[0] = -1;
            beamY[0] = 1;
            coinState[0] = 0;
            coinValue[0] = 1;
            // Second entry. Its beamX, at column 30, has no pixel offset and lies left of entry
            // 0's beamX at column 31.
            dogX[1] = 28 * tileSize2;
            dogY[1] = 8 * tileSize2 + 24;
            beamState[1] = dogY[1];
            coinTimer[1] = 28 * tileSize2;
            beamX[1] = 30 * tileSize2;
            beamLength[1] = -1;
            beamY[1] = 1;
            coinState[1] = 0;
            coinValue[1] = 1;
            // Entries 2 and 3 are not in column order: entry 3 at column 68 lies left of entry 2
            // at column 71. Code that reads these arrays cannot assume they are sorted.
            dogX[2] = 71 * tileSize2 + 20;
            dogY[2] = 12 * tileSize2 + 24;
            beamState[2] = dogY[2];
            coinTimer[2] = 71 * tileSize2 + 20;
            beamX[2] = 72 * tileSize2;
            beamLength[2] = -1;
            beamY[2] = 1;
            coinState[2] = 0;
            coinValue[2] = 1;
            dogX[3] = 68 * tileSize2 + 20;
            dogY[3] = 9 * tileSize2 + 24;
            beamState[3] = dogY[3];
            coinTimer[3] = 68 * tileSize2 + 20;
            beamX[3] = 70 * tileSize2 + 10;
            beamLength[3] = -1;
            beamY[3] = 1;
            coinState[3] = 0;
            coinValue[3] = 1;
        }
        // Two entries. Entry 1 uses an offset of 12 in dogX, coinTimer and beamX instead of
        // 10.
        if (lvl == 9) {
            frames = new Image[12];
            try {
                while (fr < 12) {
                    frames[fr] = Image.createImage(new StringBuffer("/e/d").append(fr).append(".png").toString());
                    fr++;
                }
            } catch (Exception exception) {
            }
            bossPhaseB = 2;
            dogX = new int[2];
            dogY = new int[bossPhaseB];
            beamState = new int[bossPhaseB];
            coinValue = new int[bossPhaseB];
            dogTimer = new int[bossPhaseB];
            coinState = new int[bossPhaseB];
            coinTimer = new int[bossPhaseB];
            beamX = new int[bossPhaseB];
            beamTimer = new int[bossPhaseB];
            beamY = new int[bossPhaseB];
            beamLength = new int[bossPhaseB];
            beamAngle = new int[bossPhaseB];
            dogX[0] = 27 * tileSize2 + 10;
            dogY[0] = 18 * tileSize2 + 24;
            beamState[0] = dogY[0];
            coinTimer[0] = 27 * tileSize2 + 10;
            beamX[0] = 29 * tileSize2 + 10;
            beamLength[0] = -1;
            beamY[0] = 1;
            coinState[0] = 0;
            coinValue[0] = 1;
            dogX[1] = 34 * tileSize2 + 12;
            dogY[1] = 17 * tileSize2 + 24;
            beamState[1] = dogY[1];
            coinTimer[1] = 34 * tileSize2 + 12;
            beamX[1] = 37 * tileSize2 + 12;
            beamLength[1] = -1;
            beamY[1] = 1;
            coinState[1] = 0;
            coinValue[1] = 1;
        }
    }


    /**
     * Loads the stage frames and rebuilds the per-stage arrays for stages 1 to 9. The images are
     * reloaded for every stage number, but the arrays are rebuilt only for a known stage.
     */
    static final void loadStageData(int stg) {
        // Reset first so that an unknown stage reports zero entries.
        bossPhaseC = 0;
        // Allocated before the loads, so any slot whose load fails stays null.
        stageFrames = new Image[5];
        blockFrames = new Image[10];
        int fr = 0;
        // Both load loops share one try. If an image in the first loop fails, the second loop is
        // skipped, and all ten blockFrames stay null along with the remaining stageFrames.
        try {
            while (fr < 5) {
                // Loads /e/sb0.png through /e/sb4.png.
                stageFrames[fr] = Image.createImage(new StringBuffer("/e/sb").append(fr).append(".png").toString());
                fr++;
            }
            // The index must be reset here because the first loop leaves it at 5.
            fr = 0;
            while (fr < 10) {
                // Loads /e/sl0.png through /e/sl9.png.
                blockFrames[fr] = Image.createImage(new StringBuffer("/e/sl").append(fr).append(".png").toString());
                fr++;
            }
        } catch (Exception exception) {
        }
        // One entry. All eighteen stage arrays are allocated at this count before any writes, so
        // every index used below is in range.
        if (stg == 1) {
            bossPhaseC = 1;
            gemX = new int[1];
            gemY = new int[bossPhaseC];
            motionEs = new int[bossPhaseC];
            gemValue = new int[bossPhaseC];
            gateTable = new int[bossPhaseC];
            gemState = new int[bossPhaseC];
            ladderTable = new int[bossPhaseC];
            motionAs = new int[bossPhaseC];
            motionGs = new int[bossPhaseC];
            motionBs = new int[bossPhaseC];
            lavaTable = new int[bossPhaseC];
            crateTable = new int[bossPhaseC];
            barrelTable = new int[bossPhaseC];
            iceTable = new int[bossPhaseC];
            motionJs = new int[bossPhaseC];
            hintTable = new int[bossPhaseC];
            motionKs = new int[bossPhaseC];
            motionSteps = new int[bossPhaseC];
            // With tileSize2 = 16, gemX[0] = 25 * 16 + 10 = 410 and gemY[0] = 11 * 16 + 24 = 200.
            gemX[0] = 25 * tileSize2 + 10;
            gemY[0] = 11 * tileSize2 + 24;
            // motionEs starts as a copy of gemY, so the two are equal right after loading.
            motionEs[0] = gemY[0];
            ladderTable[0] = 24 * tileSize2 + 10;
            motionAs[0] = 25 * tileSize2 + 18;
            // This entry uses the first of two value sets: crateTable 1, gemState 1, iceTable -4
            // and motionSteps 0. Every entry here keeps these four values together.
            crateTable[0] = 1;
            lavaTable[0] = 1;
            gemState[0] = 1;
            gemValue[0] = 1;
            // Set the same in every entry of every stage: barrelTable 8, motionJs 50, lavaTable 1
            // and gemValue 1.
            barrelTable[0] = 8;
            iceTable[0] = -4;
            // hintTable is 1 or 24 depending on the entry; no other values occur.
            hintTable[0] = 1;
            motionJs[0] = 50;
            motionSteps[0] = 0;
        }
        // Two entries. Entry 0 uses the first value set and entry 1 the second.
        if (stg == 2) {
            bossPhaseC = 2;
            gemX = new int[2];
            gemY = new int[bossPhaseC];
            motionEs = new int[bossPhaseC];
            gemValue = new int[bossPhaseC];
            gateTable = new int[bossPhaseC];
            gemState = new int[bossPhaseC];
            ladderTable = new int[bossPhaseC];
            motionAs = new int[bossPhaseC];
            motionGs = new int[bossPhaseC];
            motionBs = new int[bossPhaseC];
            lavaTable = new int[bossPhaseC];
            crateTable = new int[bossPhaseC];
            barrelTable = new int[bossPhaseC];
            iceTable = new int[bossPhaseC];
            motionJs = new int[bossPhaseC];
            hintTable = new int[bossPhaseC];
            motionKs = new int[bossPhaseC];
            motionSteps = new int[bossPhaseC];
            gemX[0] = 18 * tileSize2 + 10;
            gemY[0] = 10 * tileSize2 + 24;
            motionEs[0] = gemY[0];
            ladderTable[0] = 14 * tileSize2 + 10;
            motionAs[0] = 18 * tileSize2;
            crateTable[0] = 1;
            lavaTable[0] = 1;
            gemState[0] = 1;
            gemValue[0] = 1;
            barrelTable[0] = 8;
            iceTable[0] = -4;
            hintTable[0] = 24;
            motionJs[0] = 50;
            motionSteps[0] = 0;
            gemX[1] = 13 * tileSize2 + 15;
            gemY[1] = 5 * tileSize2 + 24;
            motionEs[1] = gemY[1];
            ladderTable[1] = 13 * tileSize2 + 15;
            motionAs[1] = 16 * tileSize2 + 18;
            // The second value set: crateTable -1, gemState 3, iceTable 4 and motionSteps 5.
            // Across all stages these four values always appear together, opposite the first set.
            crateTable[1] = -1;
            lavaTable[1] = 1;
            gemState[1] = 3;
            gemValue[1] = 1;
            barrelTable[1] = 8;
            iceTable[1] = 4;
            hintTable[1] = 1;
            motionJs[1] = 50;
            motionSteps[1] = 5;
        }
        // One entry of the first value set. Its ladderTable is five columns left of gemX (10
        // against 15).
        if (stg == 3) {
            bossPhaseC = 1;
            gemX = new int[1];
            gemY = new int[bossPhaseC];
            motionEs = new int[bossPhaseC];
            gemValue = new int[bossPhaseC];
            gateTable = new int[bossPhaseC];
            gemState = new int[bossPhaseC];
            ladderTable = new int[bossPhaseC];
            motionAs = new int[bossPhaseC];
            motionGs = new int[bossPhaseC];
            motionBs = new int[bossPhaseC];
            lavaTable = new int[bossPhaseC];
            crateTable = new int[bossPhaseC];
            barrelTable = new int[bossPhaseC];
            iceTable = new int[bossPhaseC];
            motionJs = new int[bossPhaseC];
            hintTable = new int[bossPhaseC];
            motionKs = new int[bossPhaseC];
            motionSteps = new int[bossPhaseC];
            gemX[0] = 15 * tileSize2 + 10;
            gemY[0] = 19 * tileSize2 + 24;
            motionEs[0] = gemY[0];
            ladderTable[0] = 10 * tileSize2 + 20;
            motionAs[0] = 15 * tileSize2 + 18;
            crateTable[0] = 1;
            lavaTable[0] = 1;
            gemState[0] = 1;
            gemValue[0] = 1;
            barrelTable[0] = 8;
            iceTable[0] = -4;
            hintTable[0] = 24;
            motionJs[0] = 50;
            motionSteps[0] = 0;
        }
        // Three entries. Entries 0 and 1 use the first value set, and entry 2 uses the second with
        // the same column-13 layout as stage 2's entry 1.
        if (stg == 4) {
            bossPhaseC = 3;
            gemX = new int[3];
            gemY = new int[bossPhaseC];
            motionEs = new int[bossPhaseC];
            gemValue = new int[bossPhaseC];
            gateTable = new int[bossPhaseC];
            gemState = new int[bossPhaseC];
            ladderTable = new int[bossPhaseC];
            motionAs = new int[bossPhaseC];
            motionGs = new int[bossPhaseC];
            motionBs = new int[bossPhaseC];
            lavaTable = new int[bossPhaseC];
            crateTable = new int[bossPhaseC];
            barrelTable = new int[bossPhaseC];
            iceTable = new int[bossPhaseC];
            motionJs = new int[bossPhaseC];
            hintTable = new int[bossPhaseC];
            motionKs = new int[bossPhaseC];
            motionSteps = new int[bossPhaseC];
            gemX[0] = 38 * tileSize2 + 10;
            gemY[0] = 3 * tileSize2 + 24;
            motionEs[0] = gemY[0];
            ladderTable[0] = 38 * tileSize2 + 20;
            motionAs[0] = 40 * tileSize2 + 18;
            crateTable[0] = 1;
            lavaTable[0] = 1;
            gemState[0] = 1;
            gemValue[0] = 1;
            barrelTable[0] = 8;
            iceTable[0] = -4;
            hintTable[0] = 24;
            motionJs[0] = 50;
            motionSteps[0] = 0;
            gemX[1] = 27 * tileSize2 + 10;
            gemY[1] = 9 * tileSize2 + 24;
            motionEs[1] = gemY[1];
            ladderTable[1] = 24 * tileSize2 + 20;
            motionAs[1] = 27 * tileSize2 + 18;
            crateTable[1] = 1;
            lavaTable[1] = 1;
            gemState[1] = 1;
            gemValue[1] = 1;
            barrelTable[1] = 8;
            iceTable[1] = -4;
            hintTable[1] = 24;
            motionJs[1] = 50;
            motionSteps[1] = 0;
            gemX[2] = 13 * tileSize2 + 15;
            gemY[2] = 6 * tileSize2 + 24;
            motionEs[2] = gemY[2];
            ladderTable[2] = 13 * tileSize2 + 15;
            motionAs[2] = 16 * tileSize2 + 18;
            crateTable[2] = -1;
            lavaTable[2] = 1;
            gemState[2] = 3;
            gemValue[2] = 1;
            barrelTable[2] = 8;
            iceTable[2] = 4;
            hintTable[2] = 1;
            motionJs[2] = 50;
            motionSteps[2] = 5;
        }
        // Two entries. Here entry 0 uses the second value set and entry 1 the first, so a set's
        // position in the array is not fixed.
        if (stg == 5) {
            bossPhaseC = 2;
            gemX = new int[2];
            gemY = new int[bossPhaseC];
            motionEs = new int[bossPhaseC];
            gemValue = new int[bossPhaseC];
            gateTable = new int[bossPhaseC];
            gemState = new int[bossPhaseC];
            ladderTable = new int[bossPhaseC];
            motionAs = new int[bossPhaseC];
            motionGs = new int[bossPhaseC];
            motionBs = new int[bossPhaseC];
            lavaTable = new int[bossPhaseC];
            crateTable = new int[bossPhaseC];
            barrelTable = new int[bossPhaseC];
            iceTable = new int[bossPhaseC];
            motionJs = new int[bossPhaseC];
            hintTable = new int[bossPhaseC];
            motionKs = new int[bossPhaseC];
            motionSteps = new int[bossPhaseC];
            gemX[0] = 18 * tileSize2 + 10;
            gemY[0] = 5 * tileSize2 + 24;
            motionEs[0] = gemY[0];
            ladderTable[0] = 18 * tileSize2 + 20;
            motionAs[0] = 22 * tileSize2 + 18;
            crateTable[0] = -1;
            lavaTable[0] = 1;
            gemState[0] = 3;
            gemValue[0] = 1;
            barrelTable[0] = 8;
            iceTable[0] = 4;
            hintTable[0] = 1;
            motionJs[0] = 50;
            motionSteps[0] = 5;
            gemX[1] = 4 * tileSize2 + 10;
            gemY[1] = 9 * tileSize2 + 24;
            motionEs[1] = gemY[1];
            ladderTable[1] = 3 * tileSize2 + 20;
            motionAs[1] = 4 * tileSize2 + 18;
            crateTable[1] = 1;
            lavaTable[1] = 1;
            gemState[1] = 1;
            gemValue[1] = 1;
            barrelTable[1] = 8;
            iceTable[1] = -4;
            hintTable[1] = 1;
            motionJs[1] = 50;
            motionSteps[1] = 0;
        }
        // Five entries. Entries 0, 1 and 4 use the second value set and entries 2 and 3 the first.
        // Entry 4 lies far right at column 76.
        if (stg == 6) {
            bossPhaseC = 5;
            gemX = new int[5];
            gemY = new int[bossPhaseC];
            motionEs = new int[bossPhaseC];
            gemValue = new int[bossPhaseC];
            gateTable = new int[bossPhaseC];
            gemState = new int[bossPhaseC];
            ladderTable = new int[bossPhaseC];
            motionAs = new int[bossPhaseC];
            motionGs = new int[bossPhaseC];
            motionBs = new int[bossPhaseC];
            lavaTable = new int[bossPhaseC];
            crateTable = new int[bossPhaseC];
            barrelTable = new int[bossPhaseC];
            iceTable = new int[bossPhaseC];
            motionJs = new int[bossPhaseC];
            hintTable = new int[bossPhaseC];
            motionKs = new int[bossPhaseC];
            motionSteps = new int[bossPhaseC];

            // With tileSize2 = 16, gemX[0] = 21 * 16 + 15 = 351, and ladderTable[0] matches it
            // exactly.
            gemX[0] = 21 * tileSize2 + 15;
            gemY[0] = 8 * tileSize2 + 24;
            motionEs[0] = gemY[0];
            ladderTable[0] = 21 * tileSize2 + 15;
            motionAs[0] = 23 * tileSize2 + 18;
            crateTable[0] = -1;
            lavaTable[0] = 1;
            gemState[0] = 3;
            gemValue[0] = 1;
            barrelTable[0] = 8;
            iceTable[0] = 4;
            hintTable[0] = 1;
            motionJs[0] = 50;
            motionSteps[0] = 5;

            gemX[1] = 24 * tileSize2 + 15;
            gemY[1] = 6 * tileSize2 + 24;
            motionEs[1] = gemY[1];
            ladderTable[1] = 24 * tileSize2 + 15;
            motionAs[1] = 29 * tileSize2 + 18;
            crateTable[1] = -1;
            lavaTable[1] = 1;
            gemState[1] = 3;
            gemValue[1] = 1;
            barrelTable[1] = 8;
            iceTable[1] = 4;
            hintTable[1] = 24;
            motionJs[1] = 50;
            motionSteps[1] = 5;

            gemX[2] = 34 * tileSize2 + 20;
            gemY[2] = 6 * tileSize2 + 24;
            motionEs[2] = gemY[2];
            ladderTable[2] = 34 * tileSize2 + 20;
            motionAs[2] = 35 * tileSize2 + 18;
            crateTable[2] = 1;
            lavaTable[2] = 1;
            gemState[2] = 1;
            gemValue[2] = 1;
            barrelTable[2] = 8;
            iceTable[2] = -4;
            hintTable[2] = 1;
            motionJs[2] = 50;
            motionSteps[2] = 0;

            gemX[3] = 41 * tileSize2 + 10;
            gemY[3] = 4 * tileSize2 + 24;
            motionEs[3] = gemY[3];
            ladderTable[3] = 41 * tileSize2 + 10;
            motionAs[3] = 44 * tileSize2 + 18;
            crateTable[3] = 1;
            lavaTable[3] = 1;
            gemState[3] = 1;
            gemValue[3] = 1;
            barrelTable[3] = 8;
            iceTable[3] = -4;
            hintTable[3] = 24;
            motionJs[3] = 50;
            motionSteps[3] = 0;

            gemX[4] = 76 * tileSize2 + 15;
            gemY[4] = 3 * tileSize2 + 24;
            motionEs[4] = gemY[4];
            ladderTable[4] = 76 * tileSize2 + 15;
            motionAs[4] = 77 * tileSize2 + 18;
            crateTable[4] = -1;
            lavaTable[4] = 1;
            gemState[4] = 3;
            gemValue[4] = 1;
            barrelTable[4] = 8;
            iceTable[4] = 4;
            hintTable[4] = 1;
            motionJs[4] = 50;
            motionSteps[4] = 5;
        }

        // Two entries, both using the first value set. Entry 1 uses an offset of 18 in gemX and
        // motionAs.
        if (stg == 7) {
            bossPhaseC = 2;
            gemX = new int[2];
            gemY = new int[bossPhaseC];
            motionEs = new int[bossPhaseC];
            gemValue = new int[bossPhaseC];
            gateTable = new int[bossPhaseC];
            gemState = new int[bossPhaseC];
            ladderTable = new int[bossPhaseC];
            motionAs = new int[bossPhaseC];
            motionGs = new int[bossPhaseC];
            motionBs = new int[bossPhaseC];
            lavaTable = new int[bossPhaseC];
            crateTable = new int[bossPhaseC];
            barrelTable = new int[bossPhaseC];
            iceTable = new int[bossPhaseC];
            motionJs = new int[bossPhaseC];
            hintTable = new int[bossPhaseC];
            motionKs = new int[bossPhaseC];
            motionSteps = new int[bossPhaseC];
            gemX[0] = 29 * tileSize2 + 10;
            gemY[0] = 4 * tileSize2 + 24;
            motionEs[0] = gemY[0];
            ladderTable[0] = 28 * tileSize2 + 10;
            motionAs[0] = 29 * tileSize2 + 18;
            crateTable[0] = 1;
            lavaTable[0] = 1;
            gemState[0] = 1;
            gemValue[0] = 1;
            barrelTable[0] = 8;
            iceTable[0] = -4;
            hintTable[0] = 1;
            motionJs[0] = 50;
            motionSteps[1] = 0;
            gemX[1] = 34 * tileSize2 + 18;
            gemY[1] = 9 * tileSize2 + 24;
            motionEs[1] = gemY[1];
            ladderTable[1] = 33 * tileSize2;
            motionAs[1] = 34 * tileSize2 + 18;
            crateTable[1] = 1;
            lavaTable[1] = 1;
            gemState[1] = 1;
            gemValue[1] = 1;
            barrelTable[1] = 8;
            iceTable[1] = -4;
            hintTable[1] = 24;
            motionJs[1] = 50;
            motionSteps[1] = 0;
        }
        // Three entries. Entry 0 uses the second value set, with gemX and ladderTable at exact
        // columns, and entries 1 and 2 use the first.
        if (stg == 8) {
            bossPhaseC = 3;
            gemX = new int[3];
            gemY = new int[bossPhaseC];
            motionEs = new int[bossPhaseC];
            gemValue = new int[bossPhaseC];
            gateTable = new int[bossPhaseC];
            gemState = new int[bossPhaseC];
            ladderTable = new int[bossPhaseC];
            motionAs = new int[bossPhaseC];
            motionGs = new int[bossPhaseC];
            motionBs = new int[bossPhaseC];
            lavaTable = new int[bossPhaseC];
            crateTable = new int[bossPhaseC];
            barrelTable = new int[bossPhaseC];
            iceTable = new int[bossPhaseC];
            motionJs = new int[bossPhaseC];
            hintTable = new int[bossPhaseC];
            motionKs = new int[bossPhaseC];
            motionSteps = new int[bossPhaseC];
            gemX[0] = 6 * tileSize2;
            gemY[0] = 13 * tileSize2 + 24;
            motionEs[0] = gemY[0];
            ladderTable[0] = 6 * tileSize2;
            motionAs[0] = 7 * tileSize2 + 18;
            crateTable[0] = -1;
            lavaTable[0] = 1;
            gemState[0] = 3;
            gemValue[0] = 1;
            barrelTable[0] = 8;
            iceTable[0] = 4;
            hintTable[0] = 1;
            motionJs[0] = 50;
            motionSteps[0] = 5;
            gemX[1] = 13 * tileSize2 + 10;
            // Row term 32 is the largest row in the shown tables, so vertical positions can reach
            // well past the columns used for x.
            gemY[1] = 32 * tileSize2 + 24;
            motionEs[1] = gemY[1];
            ladderTable[1] = 12 * tileSize2 + 20;
            motionAs[1] = 13 * tileSize2 + 18;
            crateTable[1] = 1;
            lavaTable[1] = 1;
            gemState[1] = 1;
            gemValue[1] = 1;
            barrelTable[1] = 8;
            iceTable[1] = -4;
            hintTable[1] = 1;
            motionJs[1] = 50;
            motionSteps[1] = 0;
            gemX[2] = 8 * tileSize2 + 20;
            gemY[2] = 25 * tileSize2 + 24;
            motionEs[2] = gemY[2];
            ladderTable[2] = 8 * tileSize2 + 20;
            motionAs[2] = 9 * tileSize2 + 18;
            crateTable[2] = 1;
            lavaTable[2] = 1;
            gemState[2] = 1;
            gemValue[2] = 1;
            barrelTable[2] = 8;
            iceTable[2] = -4;
            hintTable[2] = 1;
            motionJs[2] = 50;
            motionSteps[2] = 0;
        }
        // Three entries, all using the first value set. In entry 1, motionAs matches gemX at 27 *
        // tileSize2 with no pixel offset.
        if (stg == 9) {
            bossPhaseC = 3;
            gemX = new int[3];
            gemY = new int[bossPhaseC];
            motionEs = new int[bossPhaseC];
            gemValue = new int[bossPhaseC];
            gateTable = new int[bossPhaseC];
            gemState = new int[bossPhaseC];
            ladderTable = new int[bossPhaseC];
            motionAs = new int[bossPhaseC];
            motionGs = new int[bossPhaseC];
            motionBs = new int[bossPhaseC];
            lavaTable = new int[bossPhaseC];
            crateTable = new int[bossPhaseC];
            barrelTable = new int[bossPhaseC];
            iceTable = new int[bossPhaseC];
            motionJs = new int[bossPhaseC];
            hintTable = new int[bossPhaseC];
            motionKs = new int[bossPhaseC];
            motionSteps = new int[bossPhaseC];
            gemX[0] = 26 * tileSize2 + 22;
            gemY[0] = 5 * tileSize2 + 24;
            motionEs[0] = gemY[0];
            ladderTable[0] = 25 * tileSize2;
            motionAs[0] = 26 * tileSize2 + 22;
            crateTable[0] = 1;
            lavaTable[0] = 1;
            gemState[0] = 1;
            gemValue[0] = 1;
            barrelTable[0] = 8;
            iceTable[0] = -4;
            hintTable[0] = 1;
            motionJs[0] = 50;
            motionSteps[0] = 0;
            gemX[1] = 27 * tileSize2;
            gemY[1] = 11 * tileSize2 + 24;
            motionEs[1] = gemY[1];
            ladderTable[1] = 26 * tileSize2 + 10;
            motionAs[1] = 27 * tileSize2;
            crateTable[1] = 1;
            lavaTable[1] = 1;
            gemState[1] = 1;
            gemValue[1] = 1;
            barrelTable[1] = 8;
            iceTable[1] = -4;
            hintTable[1] = 1;
            motionJs[1] = 50;
            motionSteps[1] = 0;
            gemX[2] = 34 * tileSize2 + 12;
            gemY[2] = 13 * tileSize2 + 24;
            motionEs[2] = gemY[2];
            // In entry 2, ladderTable equals gemX, while motionAs keeps the common offset of 18 in
            // the same column.
            ladderTable[2] = 34 * tileSize2 + 12;
            motionAs[2] = 34 * tileSize2 + 18;
            crateTable[2] = 1;
            lavaTable[2] = 1;
            gemState[2] = 1;
            gemValue[2] = 1;
            barrelTable[2] = 8;
            iceTable[2] = -4;
            hintTable[2] = 1;
            motionJs[2] = 50;
            motionSteps[2] = 0;
        }
    }

    /*
     * Holds one level's shared state in static fields and fills it per stage number. Each loader first
     * resets its counter or flag. Then, only for the stages it handles, it loads images by numbered
     * resource path and writes hard-coded positions built as multiples of tileSize2 plus a pixel
     * offset, so tileSize2 must be set before any loader runs. A stage a loader does not handle keeps
     * the arrays from the previous call, so only the reset counts and flags show whether the current
     * stage has that data. Path objects are stored as waypoints and then expanded into per-segment
     * point lists.
     */


    /**
     * Resets bossPhaseA to 0, then handles stages 5 to 8 in four branches. Each branch loads five
     * enemy frames, allocates one-slot state arrays, writes the stage's waypoints and expands
     * every segment into evenly spaced points. The branches differ only in their waypoints and in
     * blobZs, blobKs and blobLs. Any other stage ends with bossPhaseA at 0 and the earlier arrays
     * untouched.
     */
    static final void loadFlagData(int i)
    {
        bossPhaseA = 0;
        if (i == 5) {
            enemyImages = new Image[5];
            int i3 = 0;
            // The try wraps the whole loop, so the first frame that fails to load ends loading and
            // leaves that slot and every later slot null. The stage setup below still runs.
            try {
                for (; i3 < 5; i3++) {
                    enemyImages[i3] = Image.createImage(new StringBuffer("/e/g").append(i3).append(".png").toString());
                }
            } catch (Exception e) {
            }
            bossPhaseA = 1;
            blobXs = new int[1];
            blobYs = new int[1];
            blobZs = new int[1];
            blobKs = new int[1];
            blobLs = new int[1];
            achievementTable = new int[1];
            // blobJs, blobQs, blobRs, blobPs, blobOs, blobHs and blobIs are only allocated, not
            // assigned, so their single slot starts at 0.
            blobJs = new int[1];
            blobMs = new int[1];
            blobNs = new int[1];
            blobBs = new int[1];
            blobCs = new int[1];
            blobDs = new int[1];
            blobQs = new int[1];
            blobRs = new int[1];
            blobPs = new int[1];
            blobOs = new int[1];
            blobEs = new int[1];
            blobRowsA = new int[1][];
            blobRowsB = new int[1][];
            mapLayersA = new int[1][][];
            mapLayersB = new int[1][][];
            blobFs = new int[1];
            blobGs = new int[1];
            blobHs = new int[1];
            blobIs = new int[1];
            blobRowsA[0] = new int[4];
            blobRowsB[0] = new int[4];
            // Four waypoints give three segments. Each x sits 12 pixels into its cell and each y
            // on a cell edge, at cells (21,8), (18,8), (17,9) and (17,10).
            blobRowsA[0][0] = (21 * tileSize2) + 12;
            blobRowsB[0][0] = 8 * tileSize2;
            blobRowsA[0][1] = (18 * tileSize2) + 12;
            blobRowsB[0][1] = 8 * tileSize2;
            blobRowsA[0][2] = (17 * tileSize2) + 12;
            blobRowsB[0][2] = 9 * tileSize2;
            blobRowsA[0][3] = (17 * tileSize2) + 12;
            blobRowsB[0][3] = 10 * tileSize2;
            // The object starts at waypoint 1, not waypoint 0.
            blobXs[0] = blobRowsA[0][1];
            blobYs[0] = blobRowsB[0][1];
            blobZs[0] = 1;
            blobKs[0] = 0;
            blobLs[0] = 1;
            blobMs[0] = 20;
            blobNs[0] = -1;
            achievementTable[0] = 0;
            blobBs[0] = 0;
            blobCs[0] = 24;
            blobDs[0] = 1;
            blobEs[0] = 1;
            blobFs[0] = 0;
            blobGs[0] = 0;
            // For each segment, the point count n is the Manhattan length in pixels shifted right
            // by 2. Points are therefore about 4 pixels apart on a straight run and closer on a
            // diagonal. Example with tileSize2 = 24: the first segment has dx = 3 cells = 72
            // pixels and dy = 0, so n = 72 >> 2 = 18.
            for (int i4 = 0; i4 < bossPhaseA; i4++) {
                mapLayersA[i4] = new int[blobRowsA[i4].length - 1][];
                mapLayersB[i4] = new int[blobRowsB[i4].length - 1][];
                for (int i5 = 0; i5 < blobRowsA[i4].length - 1; i5++) {
                    // A zero-length segment gives n = 0, which means an empty point array and no
                    // division in the loop below.
                    int abs = (abs(blobRowsA[i4][i5 + 1] - blobRowsA[i4][i5]) + abs(blobRowsB[i4][i5 + 1] - blobRowsB[i4][i5])) >> 2;
                    mapLayersA[i4][i5] = new int[abs];
                    mapLayersB[i4][i5] = new int[abs];
                    for (int i6 = 0; i6 < abs; i6++) {
                        // Point k is start - (start - end) * k / n, using integer division that
                        // truncates toward zero. So k = 0 is exactly the start waypoint, and k = n
                        // - 1 stops one step short of the end, which becomes the first point of
                        // the next segment. With start 516, end 444 and n = 18, point 9 is 516 -
                        // 72 * 9 / 18 = 480.
                        mapLayersA[i4][i5][i6] = blobRowsA[i4][i5] - (((blobRowsA[i4][i5] - blobRowsA[i4][i5 + 1]) * i6) / abs);
                        mapLayersB[i4][i5][i6] = blobRowsB[i4][i5] - (((blobRowsB[i4][i5] - blobRowsB[i4][i5 + 1]) * i6) / abs);
                    }
                }
            }
        }
        // Same build as stage 5, with a single straight segment along one row from cell (59,1) to
        // cell (62,1). With tileSize2 = 24 it expands to 72 >> 2 = 18 points.
        if (i == 6) {
            enemyImages = new Image[5];
            int i7 = 0;
            try {
                for (; i7 < 5; i7++) {
                    enemyImages[i7] = Image.createImage(new StringBuffer("/e/g").append(i7).append(".png").toString());
                }
            } catch (Exception e2) {
            }
            bossPhaseA = 1;
            blobXs = new int[1];
            blobYs = new int[1];
            blobZs = new int[1];
            blobKs = new int[1];
            blobLs = new int[1];
            achievementTable = new int[1];
            blobJs = new int[1];
            blobMs = new int[1];
            blobNs = new int[1];
            blobBs = new int[1];
            blobCs = new int[1];
            blobDs = new int[1];
            blobQs = new int[1];
            blobRs = new int[1];
            blobPs = new int[1];
            blobOs = new int[1];
            blobEs = new int[1];
            blobRowsA = new int[1][];
            blobRowsB = new int[1][];
            mapLayersA = new int[1][][];
            mapLayersB = new int[1][][];
            blobFs = new int[1];
            blobGs = new int[1];
            blobHs = new int[1];
            blobIs = new int[1];
            blobRowsA[0] = new int[2];
            blobRowsB[0] = new int[2];
            blobRowsA[0][0] = (59 * tileSize2) + 12;
            blobRowsB[0][0] = 1 * tileSize2;
            blobRowsA[0][1] = (62 * tileSize2) + 12;
            blobRowsB[0][1] = 1 * tileSize2;
            blobXs[0] = blobRowsA[0][1];
            blobYs[0] = blobRowsB[0][1];
            blobZs[0] = 1;
            blobKs[0] = 0;
            blobLs[0] = 1;
            blobMs[0] = 20;
            blobNs[0] = -1;
            achievementTable[0] = 0;
            blobBs[0] = 0;
            blobCs[0] = 24;
            blobDs[0] = 1;
            blobEs[0] = 1;
            blobFs[0] = 0;
            blobGs[0] = 0;
            for (int i8 = 0; i8 < bossPhaseA; i8++) {
                mapLayersA[i8] = new int[blobRowsA[i8].length - 1][];
                mapLayersB[i8] = new int[blobRowsB[i8].length - 1][];
                for (int i9 = 0; i9 < blobRowsA[i8].length - 1; i9++) {
                    int abs2 = (abs(blobRowsA[i8][i9 + 1] - blobRowsA[i8][i9]) + abs(blobRowsB[i8][i9 + 1] - blobRowsB[i8][i9])) >> 2;
                    mapLayersA[i8][i9] = new int[abs2];
                    mapLayersB[i8][i9] = new int[abs2];
                    for (int i10 = 0; i10 < abs2; i10++) {
                        mapLayersA[i8][i9][i10] = blobRowsA[i8][i9] - (((blobRowsA[i8][i9] - blobRowsA[i8][i9 + 1]) * i10) / abs2);
                        mapLayersB[i8][i9][i10] = blobRowsB[i8][i9] - (((blobRowsB[i8][i9] - blobRowsB[i8][i9 + 1]) * i10) / abs2);
                    }
                }
            }
        }
        // Two segments, from cell (4,17) via (6,15) to (10,15). Here blobKs is 1 and blobLs is 2,
        // while stages 5, 6 and 8 use 0 and 1.
        if (i == 7) {
            enemyImages = new Image[5];
            int i11 = 0;
            try {
                for (; i11 < 5; i11++) {
                    enemyImages[i11] = Image.createImage(new StringBuffer("/e/g").append(i11).append(".png").toString());
                }
            } catch (Exception e3) {
            }
            bossPhaseA = 1;
            blobXs = new int[1];
            blobYs = new int[1];
            blobZs = new int[1];
            blobKs = new int[1];
            blobLs = new int[1];
            achievementTable = new int[1];
            blobJs = new int[1];
            blobMs = new int[1];
            blobNs = new int[1];
            blobBs = new int[1];
            blobCs = new int[1];
            blobDs = new int[1];
            blobQs = new int[1];
            blobRs = new int[1];
            blobPs = new int[1];
            blobOs = new int[1];
            blobEs = new int[1];
            blobRowsA = new int[1][];
            blobRowsB = new int[1][];
            mapLayersA = new int[1][][];
            mapLayersB = new int[1][][];
            blobFs = new int[1];
            blobGs = new int[1];
            blobHs = new int[1];
            blobIs = new int[1];
            blobRowsA[0] = new int[3];
            blobRowsB[0] = new int[3];
            blobRowsA[0][0] = (4 * tileSize2) + 12;
            blobRowsB[0][0] = 17 * tileSize2;
            blobRowsA[0][1] = (6 * tileSize2) + 12;
            blobRowsB[0][1] = 15 * tileSize2;
            blobRowsA[0][2] = (10 * tileSize2) + 12;
            blobRowsB[0][2] = 15 * tileSize2;
            blobXs[0] = blobRowsA[0][1];
            blobYs[0] = blobRowsB[0][1];
            blobZs[0] = 1;
            blobKs[0] = 1;
            blobLs[0] = 2;
            blobMs[0] = 20;
            blobNs[0] = -1;
            achievementTable[0] = 0;
            blobBs[0] = 0;
            blobCs[0] = 24;
            blobDs[0] = 1;
            blobEs[0] = 1;
            blobFs[0] = 0;
            blobGs[0] = 0;
            for (int i12 = 0; i12 < bossPhaseA; i12++) {
                mapLayersA[i12] = new int[blobRowsA[i12].length - 1][];
                mapLayersB[i12] = new int[blobRowsB[i12].length - 1][];
                for (int i13 = 0; i13 < blobRowsA[i12].length - 1; i13++) {
                    // The first segment here is diagonal: 2 cells on each axis, so with tileSize2
                    // = 24 it gives (48 + 48) >> 2 = 24 points.
                    int abs3 = (abs(blobRowsA[i12][i13 + 1] - blobRowsA[i12][i13]) + abs(blobRowsB[i12][i13 + 1] - blobRowsB[i12][i13])) >> 2;
                    mapLayersA[i12][i13] = new int[abs3];
                    mapLayersB[i12][i13] = new int[abs3];
                    for (int i14 = 0; i14 < abs3; i14++) {
                        mapLayersA[i12][i13][i14] = blobRowsA[i12][i13] - (((blobRowsA[i12][i13] - blobRowsA[i12][i13 + 1]) * i14) / abs3);
                        mapLayersB[i12][i13][i14] = blobRowsB[i12][i13] - (((blobRowsB[i12][i13] - blobRowsB[i12][i13 + 1]) * i14) / abs3);
                    }
                }
            }
        }
        // Stages 5 to 7 also leave here after their own branch, and every stage outside 5 to 8
        // leaves with bossPhaseA still 0.
        if (i != 8) {
            return;
        }
        enemyImages = new Image[5];
        int i15 = 0;
        try {
            for (; i15 < 5; i15++) {
                enemyImages[i15] = Image.createImage(new StringBuffer("/e/g").append(i15).append(".png").toString());
            }
        } catch (Exception e4) {
        }
        bossPhaseA = 1;
        blobXs = new int[1];
        blobYs = new int[1];
        blobZs = new int[1];
        blobKs = new int[1];
        blobLs = new int[1];
        achievementTable = new int[1];
        blobJs = new int[1];
        blobMs = new int[1];
        blobNs = new int[1];
        blobBs = new int[1];
        blobCs = new int[1];
        blobDs = new int[1];
        blobQs = new int[1];
        blobRs = new int[1];
        blobPs = new int[1];
        blobOs = new int[1];
        blobEs = new int[1];
        blobRowsA = new int[1][];
        blobRowsB = new int[1][];
        mapLayersA = new int[1][][];
        mapLayersB = new int[1][][];
        blobFs = new int[1];
        blobGs = new int[1];
        blobHs = new int[1];
        blobIs = new int[1];
        blobRowsA[0] = new int[3];
        blobRowsB[0] = new int[3];
        // Two segments, from cell (9,16) via (11,18) to (12,19). blobZs is 0 here, while stages 5
        // to 7 set it to 1.
        blobRowsA[0][0] = (9 * tileSize2) + 12;
        blobRowsB[0][0] = 16 * tileSize2;
        blobRowsA[0][1] = (11 * tileSize2) + 12;
        blobRowsB[0][1] = 18 * tileSize2;
        blobRowsA[0][2] = (12 * tileSize2) + 12;
        blobRowsB[0][2] = 19 * tileSize2;
        blobXs[0] = blobRowsA[0][1];
        blobYs[0] = blobRowsB[0][1];
        blobZs[0] = 0;
        blobKs[0] = 0;
        blobLs[0] = 1;
        blobMs[0] = 20;
        blobNs[0] = -1;
        achievementTable[0] = 0;
        blobBs[0] = 0;
        blobCs[0] = 24;
        blobDs[0] = 1;
        blobEs[0] = 1;
        blobFs[0] = 0;
        blobGs[0] = 0;
        for (int i16 = 0; i16 < bossPhaseA; i16++) {
            mapLayersA[i16] = new int[blobRowsA[i16].length - 1][];
            mapLayersB[i16] = new int[blobRowsB[i16].length - 1][];
            for (int i17 = 0; i17 < blobRowsA[i16].length - 1; i17++) {
                int abs4 = (abs(blobRowsA[i16][i17 + 1] - blobRowsA[i16][i17]) + abs(blobRowsB[i16][i17 + 1] - blobRowsB[i16][i17])) >> 2;
                mapLayersA[i16][i17] = new int[abs4];
                mapLayersB[i16][i17] = new int[abs4];
                for (int i18 = 0; i18 < abs4; i18++) {
                    mapLayersA[i16][i17][i18] = blobRowsA[i16][i17] - (((blobRowsA[i16][i17] - blobRowsA[i16][i17 + 1]) * i18) / abs4);
                    mapLayersB[i16][i17][i18] = blobRowsB[i16][i17] - (((blobRowsB[i16][i17] - blobRowsB[i16][i17 + 1]) * i18) / abs4);
                }
            }
        }
    }


    /**
     * Clears bossDefeated on every call. Only for stage 7 does it set the flag, load three images
     * into effectImages and build a five-node graph: positions in effectX and effectY, links in
     * adjacency, and currentNode starting at 0. For other stages the earlier effect arrays stay as
     * they were, so the flag is what tells whether they apply.
     */
    static final void loadEffects(int i)
    {
        bossDefeated = false;
        if (i != 7) {
            return;
        }
        bossDefeated = true;
        effectImages = new Image[3];
        // Here the try sits inside the loop, so a failed image leaves only its own slot null and
        // the remaining images still load.
        for (int i3 = 0; i3 < 3; i3++) {
            try {
                effectImages[i3] = Image.createImage(new StringBuffer("/i/ev").append(i3).append(".png").toString());
            } catch (Exception e) {
            }
        }
        effectX = new int[5];
        effectY = new int[5];
        // One timer per node. It starts at 0 because it is only allocated here.
        effectFrames = new int[5];
        // The links set below are 0-1, 0-2, 0-4, 1-2, 1-4, 2-3, 2-4 and 3-4, each written in both
        // directions. Node 3 has no link to node 0 or node 1.
        int[][] iArr = {new int[5], new int[5], new int[5], new int[5], new int[5]};
        iArr[0][1] = 1;
        iArr[0][2] = 1;
        iArr[0][4] = 1;
        iArr[1][0] = 1;
        iArr[1][2] = 1;
        iArr[1][4] = 1;
        iArr[2][0] = 1;
        iArr[2][1] = 1;
        iArr[2][3] = 1;
        iArr[2][4] = 1;
        iArr[3][2] = 1;
        iArr[3][4] = 1;
        iArr[4][0] = 1;
        iArr[4][1] = 1;
        iArr[4][2] = 1;
        iArr[4][3] = 1;
        adjacency = iArr;
        currentNode = 0;
        // Node positions, each 12 pixels into its cell on both axes, at cells (9,10), (15,10),
        // (15,7), (12,5) and (9,7) in node order.
        effectX[0] = (9 * tileSize2) + 12;
        effectY[0] = (10 * tileSize2) + 12;
        effectX[1] = (15 * tileSize2) + 12;
        effectY[1] = (10 * tileSize2) + 12;
        effectX[2] = (15 * tileSize2) + 12;
        effectY[2] = (7 * tileSize2) + 12;
        effectX[3] = (12 * tileSize2) + 12;
        effectY[3] = (5 * tileSize2) + 12;
        effectX[4] = (9 * tileSize2) + 12;
        effectY[4] = (7 * tileSize2) + 12;
    }


    /**
     * Same pattern for stage 8. gameOver is cleared on every call and set only for stage 8. That
     * stage also loads the same three /i/ev images into chestImages and fills five value pairs,
     * the edgePairs table and the cellLit flags.
     */
    static final void loadHazards(int i)
    {
        gameOver = false;
        if (i != 8) {
            return;
        }
        gameOver = true;
        chestImages = new Image[3];
        for (int i3 = 0; i3 < 3; i3++) {
            try {
                chestImages[i3] = Image.createImage(new StringBuffer("/i/ev").append(i3).append(".png").toString());
            } catch (Exception e) {
            }
        }
        enemyCounts = new int[5];
        enemyLimits = new int[5];
        hazardIndex = 0;
        // Entry k lists the two indices that are not next to k in a cycle of five. For example,
        // entry 4 gives 6 mod 5 = 1 and 7 mod 5 = 2, and no entry ever lists itself.
        int[][] iArr = new int[5][];
        iArr[0] = new int[]{2, 3};
        iArr[1] = new int[]{3, 4};
        iArr[2] = new int[]{4, 0};
        iArr[3] = new int[]{0, 1};
        iArr[4] = new int[]{1, 2};
        edgePairs = iArr;
        // zArr and cellLit are the same array, so setting zArr[2] after the assignment still marks
        // index 2 in cellLit. All other entries start false.
        boolean[] zArr = new boolean[5];
        cellLit = zArr;
        zArr[2] = true;
        // Index k gets one value in enemyCounts and one in enemyLimits, each a whole number of
        // cells plus an offset of 4, 8, 12 or 16 pixels. At every index the enemyLimits value is
        // the larger of the two; for index 0 that is 34 cells against 10, both plus 16.
        enemyCounts[0] = (10 * tileSize2) + 16;
        enemyLimits[0] = (34 * tileSize2) + 16;
        enemyCounts[1] = (8 * tileSize2) + 8;
        enemyLimits[1] = (34 * tileSize2) + 16;
        enemyCounts[2] = (7 * tileSize2) + 12;
        enemyLimits[2] = (32 * tileSize2) + 12;
        enemyCounts[3] = (9 * tileSize2) + 12;
        enemyLimits[3] = (31 * tileSize2) + 4;
        enemyCounts[4] = (11 * tileSize2) + 12;
        enemyLimits[4] = (32 * tileSize2) + 12;
    }


    /**
     * Loads the three block images and reallocates the five bone arrays with a fixed capacity of
     * 20. Reallocating on each call clears any earlier entries back to 0.
     */
    static final void loadBlocks()
    {
        shotImages = new Image[3];
        int i = 0;
        // As with the enemy frames, one try around the whole loop means the first failed image
        // ends loading early.
        try {
            while (i < 3) {
                shotImages[i] = Image.createImage(new StringBuffer("/i/bl").append(i).append(".png").toString());
                i++;
            }
        } catch (Exception e) {
        }
        bulletStates = new int[20];
        bulletXs = new int[20];
        bulletYs = new int[20];
        bulletDxs = new int[20];
        bulletDys = new int[20];
    }


    /**
     * Loads 72 tile images into tileImages from files numbered 1 to 72, so slot i holds the file
     * numbered i + 1. Both arrays are allocated before any load can fail, so after a normal return
     * neither is null. hudImagesC is left empty here, and tileImages is filled only up to the
     * first failed image.
     */
    static final void loadTiles()
    {
        try {
            tileImages = new Image[72];
            hudImagesC = new Image[72];
            for (int i = 0; i < 72; i++) {
                tileImages[i] = Image.createImage(new StringBuffer("/t/b").append(i + 1).append(".png").toString());
            }
        } catch (Exception e) {
        }
    }


    /**
     * Cuts the vertical strip /t/i.png into 24-by-24 frames, one per full 24-pixel band. Integer
     * division drops a partial band: a 250-pixel-high strip gives 250 / 24 = 10 frames and ignores
     * its last 10 rows. The final argument 0 copies each region without any transform. If the
     * strip itself fails to load, hudImagesA keeps its earlier value.
     */
    static final void loadTileSheet()
    {
        try {
            Image createImage = Image.createImage("/t/i.png");
            int height = createImage.getHeight() / 24;
            hudImagesA = new Image[height];
            for (int i = 0; i < height; i++) {
                hudImagesA[i] = Image.createImage(createImage, 0, i * 24, 24, 24, 0);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Resets enemyCount and loads four images into cartImages for every stage. Then, for stages 1,
     * 3, 6, 7, 8 and 9 only, it writes one entry (two for stage 8) into six parallel arrays. Other
     * stages keep enemyCount at 0 while the previous arrays stay allocated.
     */
    static final void loadPlatforms(int i)
    {
        enemyCount = 0;
        cartImages = new Image[4];
        int i3 = 0;
        try {
            while (i3 < 4) {
                cartImages[i3] = Image.createImage(new StringBuffer("/i/l").append(i3).append(".png").toString());
                i3++;
            }
        } catch (Exception e) {
        }
        // In every branch below atkTable is 1, defTable is 0, and enemyFrame <= enemyY < costTable
        // holds in whole cells. For this stage the values are 6, 8 and 13 cells.
        if (i == 1) {
            enemyCount = 1;
            // enemyX is sized with the literal 1 and the others with enemyCount. Both are 1 here,
            // so all six arrays have the same length.
            enemyX = new int[1];
            enemyY = new int[enemyCount];
            atkTable = new int[enemyCount];
            defTable = new int[enemyCount];
            enemyFrame = new int[enemyCount];
            costTable = new int[enemyCount];
            enemyX[0] = 26 * tileSize2;
            enemyY[0] = 8 * tileSize2;
            atkTable[0] = 1;
            defTable[0] = 0;
            enemyFrame[0] = 6 * tileSize2;
            costTable[0] = 13 * tileSize2;
        }
        if (i == 3) {
            enemyCount = 1;
            enemyX = new int[1];
            enemyY = new int[enemyCount];
            atkTable = new int[enemyCount];
            defTable = new int[enemyCount];
            enemyFrame = new int[enemyCount];
            costTable = new int[enemyCount];
            enemyX[0] = 17 * tileSize2;
            enemyY[0] = 10 * tileSize2;
            atkTable[0] = 1;
            defTable[0] = 0;
            enemyFrame[0] = 6 * tileSize2;
            costTable[0] = 15 * tileSize2;
        }
        if (i == 6) {
            enemyCount = 1;
            enemyX = new int[1];
            enemyY = new int[enemyCount];
            atkTable = new int[enemyCount];
            defTable = new int[enemyCount];
            enemyFrame = new int[enemyCount];
            costTable = new int[enemyCount];
            enemyX[0] = 56 * tileSize2;
            enemyY[0] = 5 * tileSize2;
            atkTable[0] = 1;
            defTable[0] = 0;
            enemyFrame[0] = 5 * tileSize2;
            costTable[0] = 10 * tileSize2;
        }
        if (i == 7) {
            enemyCount = 1;
            enemyX = new int[1];
            enemyY = new int[enemyCount];
            atkTable = new int[enemyCount];
            defTable = new int[enemyCount];
            enemyFrame = new int[enemyCount];
            costTable = new int[enemyCount];
            enemyX[0] = 36 * tileSize2;
            enemyY[0] = 6 * tileSize2;
            atkTable[0] = 1;
            defTable[0] = 0;
            enemyFrame[0] = 6 * tileSize2;
            costTable[0] = 20 * tileSize2;
        }
        // Two entries, both in column 3. The first has enemyY and enemyFrame at 3 cells and
        // costTable at 12; the second has 15, 15 and 21. In both, enemyFrame equals the starting
        // enemyY, as in stages 6, 7 and 9.
        if (i == 8) {
            enemyCount = 2;
            enemyX = new int[2];
            enemyY = new int[enemyCount];
            atkTable = new int[enemyCount];
            defTable = new int[enemyCount];
            enemyFrame = new int[enemyCount];
            costTable = new int[enemyCount];
            enemyX[0] = 3 * tileSize2;
            enemyY[0] = 3 * tileSize2;
            atkTable[0] = 1;
            defTable[0] = 0;
            enemyFrame[0] = 3 * tileSize2;
            costTable[0] = 12 * tileSize2;
            enemyX[1] = 3 * tileSize2;
            enemyY[1] = 15 * tileSize2;
            atkTable[1] = 1;
            defTable[1] = 0;
            enemyFrame[1] = 15 * tileSize2;
            costTable[1] = 21 * tileSize2;
        }
        if (i == 9) {
            enemyCount = 1;
            enemyX = new int[1];
            enemyY = new int[enemyCount];
            atkTable = new int[enemyCount];
            defTable = new int[enemyCount];
            enemyFrame = new int[enemyCount];
            costTable = new int[enemyCount];
            enemyX[0] = 27 * tileSize2;
            enemyY[0] = 13 * tileSize2;
            atkTable[0] = 1;
            defTable[0] = 0;
            enemyFrame[0] = 13 * tileSize2;
            costTable[0] = 16 * tileSize2;
        }
    }


    /**
     * Resets itemCount on every call. Only for stages 6 and 7 does it load the two item images and
     * write one entry whose itemX starts between itemMinX and itemMaxX. expTable starts at -3,
     * itemFrame is set to 0, and itemState stays 0 because it is only allocated.
     */
    static final void loadItems(int i)
    {
        itemCount = 0;
        if (i == 6) {
            itemImages = new Image[2];
            int i3 = 0;
            try {
                while (i3 < 2) {
                    itemImages[i3] = Image.createImage(new StringBuffer("/i/t").append(i3).append(".png").toString());
                    i3++;
                }
            } catch (Exception e) {
            }
            itemX = new int[1];
            itemY = new int[1];
            expTable = new int[1];
            itemFrame = new int[1];
            itemMinX = new int[1];
            itemMaxX = new int[1];
            itemState = new int[1];
            itemCount = 1;
            // Starts at cell 11, inside the bounds set below of 9 to 19 cells, all three with the
            // same 12-pixel offset.
            itemX[0] = 11 * tileSize2 + 12;
            itemY[0] = 9 * tileSize2;
            expTable[0] = -3;
            itemFrame[0] = 0;
            itemMinX[0] = 9 * tileSize2 + 12;
            itemMaxX[0] = 19 * tileSize2 + 12;
        }
        if (i == 7) {
            itemImages = new Image[2];
            int i4 = 0;
            try {
                while (i4 < 2) {
                    itemImages[i4] = Image.createImage(new StringBuffer("/i/t").append(i4).append(".png").toString());
                    i4++;
                }
            } catch (Exception e2) {
            }
            itemX = new int[1];
            itemY = new int[1];
            expTable = new int[1];
            itemFrame = new int[1];
            itemMinX = new int[1];
            itemMaxX = new int[1];
            itemState = new int[1];
            itemCount = 1;
            // Starts at cell 30, inside the bounds set below of 27 to 33 cells, each with the same
            // 12-pixel offset.
            itemX[0] = 30 * tileSize2 + 12;
            itemY[0] = 19 * tileSize2;
            expTable[0] = -3;
            itemFrame[0] = 0;
            itemMinX[0] = 27 * tileSize2 + 12;
            itemMaxX[0] = (33 * tileSize2) + 12;
        }
    }

    /*
     * Holds one level's object layout and artwork in static fields, and reads that level's tile map.
     * Each load method takes a level or pipe index and first resets its own count to zero. Only for
     * the indices it lists does it reallocate its parallel arrays and fill them with pixel positions,
     * each built as a tile count times tileSize2 plus an offset, so tileSize2 has to be assigned
     * before any of them runs. loadMapData reads one byte per tile from a resource into mapData and
     * derives a bitmask per tile into heightMap. Every image and stream load swallows its exceptions,
     * so a missing resource leaves null or zero entries rather than failing the caller.
     */

    public static int[] bulletTable;

    public static int[] auxTable;

    public static int bulletCount;

    public static int dyingFrameIdx;

    public static int auxValue;

    public static int auxCounter;

    public static int auxIndex;

    public static boolean auxFlag;

    /**
     * Number of lasers in fanXs, fanYs and fanZs (x, y and state: 0 off, 1 and 2 the blink of an
     * active beam). It is zero for levels without any, while the arrays keep what an earlier level
     * stored, so only this count tells which entries belong to the current level.
     */
    public static int spriteCount;


    /**
     * Resets spriteCount, then for levels 2, 4, 5, 6, 8 and 9 loads the nine /i/gN.png images and
     * places that level's lasers, all active. For any other level, groundImages and the laser
     * arrays keep whatever an earlier call left in them.
     */
    static final void loadGroundLayout(int levelIdx) {
        spriteCount = 0;
        if (levelIdx == 2) {
            groundImages = new Image[9];
            try {
                // A single try wraps the whole loop, so the first image that throws ends the loop
                // and leaves that slot and every later one null.
                for (int imgIdx = 0; imgIdx < 9; imgIdx++) {
                    groundImages[imgIdx] = Image.createImage(new StringBuffer().append("/i/g").append(imgIdx).append(".png").toString());
                }
            } catch (Exception e) {
            }
            fanXs = new int[1];
            fanYs = new int[1];
            fanZs = new int[1];
            spriteCount = 1;
            // With tileSize2 at 16, for example, this gives x = 26 * 16 - 5 = 411 and y = 11 * 16
            // = 176. The negative offset puts the entry five pixels left of its tile column.
            fanXs[0] = 26 * tileSize2 - 5;
            fanYs[0] = 11 * tileSize2;
            fanZs[0] = 2;
        }
        if (levelIdx == 4) {
            groundImages = new Image[9];
            try {
                for (int imgIdx2 = 0; imgIdx2 < 9; imgIdx2++) {
                    groundImages[imgIdx2] = Image.createImage(new StringBuffer().append("/i/g").append(imgIdx2).append(".png").toString());
                }
            } catch (Exception e2) {
            }
            fanXs = new int[1];
            fanYs = new int[1];
            fanZs = new int[1];
            spriteCount = 1;
            fanXs[0] = 20 * tileSize2 - 5;
            fanYs[0] = 10 * tileSize2;
            fanZs[0] = 2;
        }
        if (levelIdx == 5) {
            groundImages = new Image[9];
            try {
                for (int imgIdx3 = 0; imgIdx3 < 9; imgIdx3++) {
                    groundImages[imgIdx3] = Image.createImage(new StringBuffer().append("/i/g").append(imgIdx3).append(".png").toString());
                }
            } catch (Exception e3) {
            }
            fanXs = new int[1];
            fanYs = new int[1];
            fanZs = new int[1];
            spriteCount = 1;
            fanXs[0] = 21 * tileSize2 + 5;
            fanYs[0] = 18 * tileSize2;
            fanZs[0] = 2;
        }
        if (levelIdx == 6) {
            groundImages = new Image[9];
            try {
                for (int imgIdx4 = 0; imgIdx4 < 9; imgIdx4++) {
                    groundImages[imgIdx4] = Image.createImage(new StringBuffer().append("/i/g").append(imgIdx4).append(".png").toString());
                }
            } catch (Exception e4) {
            }
            fanXs = new int[1];
            fanYs = new int[1];
            fanZs = new int[1];
            spriteCount = 1;
            fanXs[0] = 55 * tileSize2 + 20;
            fanYs[0] = 8 * tileSize2;
            fanZs[0] = 2;
        }
        if (levelIdx == 8) {
            groundImages = new Image[9];
            try {
                for (int imgIdx5 = 0; imgIdx5 < 9; imgIdx5++) {
                    groundImages[imgIdx5] = Image.createImage(new StringBuffer().append("/i/g").append(imgIdx5).append(".png").toString());
                }
            } catch (Exception e5) {
            }
            fanXs = new int[1];
            fanYs = new int[1];
            fanZs = new int[1];
            spriteCount = 1;
            fanXs[0] = (4 * tileSize2) + 4;
            fanYs[0] = 34 * tileSize2;
            fanZs[0] = 2;
        }
        if (levelIdx == 9) {
            groundImages = new Image[9];
            try {
                for (int imgIdx6 = 0; imgIdx6 < 9; imgIdx6++) {
                    groundImages[imgIdx6] = Image.createImage(new StringBuffer().append("/i/g").append(imgIdx6).append(".png").toString());
                }
            } catch (Exception e6) {
            }
            // Level 9 places five entries. Entries 1 to 4 sit on consecutive tile columns 17 to 20
            // of the same row, each four pixels into its tile.
            fanXs = new int[5];
            fanYs = new int[5];
            fanZs = new int[5];
            spriteCount = 5;
            fanXs[0] = (26 * tileSize2) + 4;
            fanYs[0] = 10 * tileSize2;
            fanZs[0] = 2;
            fanXs[1] = (17 * tileSize2) + 4;
            fanYs[1] = 6 * tileSize2;
            fanZs[1] = 2;
            fanXs[2] = (18 * tileSize2) + 4;
            fanYs[2] = 6 * tileSize2;
            fanZs[2] = 2;
            fanXs[3] = (19 * tileSize2) + 4;
            fanYs[3] = 6 * tileSize2;
            fanZs[3] = 2;
            fanXs[4] = (20 * tileSize2) + 4;
            fanYs[4] = 6 * tileSize2;
            fanZs[4] = 2;
        }
    }


    /**
     * Always reloads the three /i/swgN.png images into effectImagesB, even for pipe indices that
     * have no layout here, then rebuilds the door tables for the indices it lists.
     */
    static final void loadEnemyLayout(int pipeIdx) {
        doorCount = 0;
        effectImagesB = new Image[3];
        try {
            for (int imgIdx = 0; imgIdx < 3; imgIdx++) {
                effectImagesB[imgIdx] = Image.createImage(new StringBuffer().append("/i/swg").append(imgIdx).append(".png").toString());
            }
        } catch (Exception e) {
        }
        // Each listed index allocates fresh arrays sized by doorCount, so doorOpen, doorState and
        // bulletXTable start at 0 and only the values written below change them. Door y positions
        // are always a tile row times tileSize2 plus 24.
        if (pipeIdx == 1) {
            doorCount = 1;
            doorX = new int[1];
            doorY = new int[doorCount];
            doorOpen = new int[doorCount];
            doorTile = new int[doorCount];
            doorState = new int[doorCount];
            bulletXTable = new int[doorCount];
            // With tileSize2 at 16, for example, this door lands at x = 25 * 16 + 14 = 414 and y =
            // 11 * 16 + 24 = 200.
            doorX[0] = (25 * tileSize2) + 14;
            doorY[0] = (11 * tileSize2) + 24;
            doorOpen[0] = 0;
            doorTile[0] = 1;
            doorState[0] = 0;
        }
        if (pipeIdx == 2) {
            doorCount = 1;
            doorX = new int[1];
            doorY = new int[doorCount];
            doorOpen = new int[doorCount];
            doorTile = new int[doorCount];
            doorState = new int[doorCount];
            bulletXTable = new int[doorCount];
            doorX[0] = (23 * tileSize2) + 14;
            doorY[0] = (12 * tileSize2) + 24;
            doorOpen[0] = 0;
            doorTile[0] = 0;
            doorState[0] = 0;
        }
        if (pipeIdx == 3) {
            doorCount = 2;
            doorX = new int[2];
            doorY = new int[doorCount];
            doorOpen = new int[doorCount];
            doorTile = new int[doorCount];
            doorState = new int[doorCount];
            bulletXTable = new int[doorCount];
            doorX[0] = (15 * tileSize2) + 14;
            doorY[0] = (13 * tileSize2) + 24;
            doorOpen[0] = 0;
            doorTile[0] = 1;
            doorState[0] = 0;
            doorX[1] = (3 * tileSize2) + 8;
            doorY[1] = (20 * tileSize2) + 24;
            doorOpen[1] = 0;
            doorTile[1] = 2;
            doorState[1] = 0;
            // Only the second door gets a nonzero bulletXTable value here. The first keeps the 0
            // it got from allocation.
            bulletXTable[1] = 1;
        }
        if (pipeIdx == 4) {
            doorCount = 2;
            doorX = new int[2];
            doorY = new int[doorCount];
            doorOpen = new int[doorCount];
            doorTile = new int[doorCount];
            doorState = new int[doorCount];
            bulletXTable = new int[doorCount];
            doorX[0] = (15 * tileSize2) + 8;
            doorY[0] = (10 * tileSize2) + 24;
            doorOpen[0] = 0;
            doorTile[0] = 0;
            doorState[0] = 0;
            doorX[1] = 14 * tileSize2;
            doorY[1] = (6 * tileSize2) + 24;
            doorOpen[1] = 0;
            doorTile[1] = 2;
            doorState[1] = 0;
            bulletXTable[1] = 1;
        }
        if (pipeIdx == 5) {
            doorCount = 1;
            doorX = new int[1];
            doorY = new int[doorCount];
            doorOpen = new int[doorCount];
            doorTile = new int[doorCount];
            doorState = new int[doorCount];
            bulletXTable = new int[doorCount];
            doorX[0] = (21 * tileSize2) + 8;
            doorY[0] = (15 * tileSize2) + 24;
            doorOpen[0] = 0;
            doorTile[0] = 0;
            doorState[0] = 0;
        }
        if (pipeIdx == 6) {
            doorCount = 2;
            doorX = new int[2];
            doorY = new int[doorCount];
            doorOpen = new int[doorCount];
            doorTile = new int[doorCount];
            doorState = new int[doorCount];
            bulletXTable = new int[doorCount];
            doorX[0] = (7 * tileSize2) + 8;
            doorY[0] = (8 * tileSize2) + 24;
            doorOpen[0] = 0;
            doorTile[0] = 3;
            doorState[0] = 0;
            doorX[1] = (54 * tileSize2) + 8;
            doorY[1] = (9 * tileSize2) + 24;
            doorOpen[1] = 0;
            doorTile[1] = 1;
            doorState[1] = 0;
        }
        // Pipe index 7 builds eight doors. Six of them share doorTile 4 and the same +10 x offset,
        // and their doorState values count up from 0.
        if (pipeIdx == 7) {
            doorCount = 8;
            doorX = new int[8];
            doorY = new int[doorCount];
            doorOpen = new int[doorCount];
            doorTile = new int[doorCount];
            doorState = new int[doorCount];
            bulletXTable = new int[doorCount];
            doorX[0] = (8 * tileSize2) + 10;
            doorY[0] = (10 * tileSize2) + 24;
            doorOpen[0] = 0;
            doorTile[0] = 4;
            doorState[1] = 0;
            doorX[1] = (16 * tileSize2) + 10;
            doorY[1] = (9 * tileSize2) + 24;
            doorOpen[1] = 0;
            doorTile[1] = 4;
            doorState[1] = 1;
            doorX[2] = (16 * tileSize2) + 10;
            doorY[2] = (6 * tileSize2) + 24;
            doorOpen[2] = 0;
            doorTile[2] = 4;
            doorState[2] = 2;
            doorX[3] = (12 * tileSize2) + 10;
            doorY[3] = (2 * tileSize2) + 24;
            doorOpen[3] = 0;
            doorTile[3] = 4;
            doorState[3] = 3;
            doorX[4] = (8 * tileSize2) + 10;
            doorY[4] = (7 * tileSize2) + 24;
            doorOpen[4] = 0;
            doorTile[4] = 4;
            doorState[4] = 4;
            doorX[5] = (12 * tileSize2) + 10;
            doorY[5] = (12 * tileSize2) + 24;
            doorOpen[5] = 0;
            doorTile[5] = 5;
            doorX[6] = (35 * tileSize2) + 10;
            doorY[6] = (7 * tileSize2) + 24;
            doorOpen[6] = 0;
            doorTile[6] = 1;
            doorState[6] = 0;
            doorX[7] = 35 * tileSize2;
            doorY[7] = (14 * tileSize2) + 24;
            doorOpen[7] = 0;
            doorTile[7] = 3;
            doorState[7] = 0;
        }
        // Pipe index 8 builds seven doors. Five of them use doorTile 6 with a +16 x offset, and
        // their doorState values run 0 to 4.
        if (pipeIdx == 8) {
            doorCount = 7;
            doorX = new int[7];
            doorY = new int[doorCount];
            doorOpen = new int[doorCount];
            doorTile = new int[doorCount];
            doorState = new int[doorCount];
            bulletXTable = new int[doorCount];
            doorX[0] = (2 * tileSize2) + 8;
            doorY[0] = (5 * tileSize2) + 24;
            doorOpen[0] = 0;
            doorTile[0] = 1;
            doorState[0] = 0;
            doorX[1] = (5 * tileSize2) + 8;
            doorY[1] = (13 * tileSize2) + 24;
            doorOpen[1] = 0;
            doorTile[1] = 1;
            doorState[1] = 1;
            doorX[2] = (10 * tileSize2) + 16;
            doorY[2] = (35 * tileSize2) + 24;
            doorOpen[2] = 0;
            doorTile[2] = 6;
            doorState[2] = 0;
            doorX[3] = (7 * tileSize2) + 16;
            doorY[3] = (35 * tileSize2) + 24;
            doorOpen[3] = 0;
            doorTile[3] = 6;
            doorState[3] = 1;
            doorX[4] = (6 * tileSize2) + 16;
            doorY[4] = (33 * tileSize2) + 24;
            doorOpen[4] = 0;
            doorTile[4] = 6;
            doorState[4] = 2;
            doorX[5] = (8 * tileSize2) + 16;
            doorY[5] = (29 * tileSize2) + 24;
            doorOpen[5] = 0;
            doorTile[5] = 6;
            doorState[5] = 3;
            doorX[6] = (12 * tileSize2) + 16;
            doorY[6] = (32 * tileSize2) + 24;
            doorOpen[6] = 0;
            doorTile[6] = 6;
            doorState[6] = 4;
        }
        // Pipe index 9 builds seven doors, all on tile row 11. Five of them sit on consecutive
        // columns 16 to 20, and from index 2 onward each also gets a nonzero bulletXTable value.
        if (pipeIdx == 9) {
            doorCount = 7;
            doorX = new int[7];
            doorY = new int[doorCount];
            doorOpen = new int[doorCount];
            doorTile = new int[doorCount];
            doorState = new int[doorCount];
            bulletXTable = new int[doorCount];
            doorX[0] = (29 * tileSize2) + 8;
            doorY[0] = (11 * tileSize2) + 24;
            doorOpen[0] = 0;
            doorTile[0] = 0;
            doorState[0] = 0;
            doorX[1] = (24 * tileSize2) + 8;
            doorY[1] = (11 * tileSize2) + 24;
            doorOpen[1] = 0;
            doorTile[1] = 1;
            doorState[1] = 0;
            doorX[2] = (16 * tileSize2) + 8;
            doorY[2] = (11 * tileSize2) + 24;
            doorOpen[2] = 0;
            doorTile[2] = 0;
            doorState[2] = 2;
            bulletXTable[2] = 2;
            doorX[3] = (17 * tileSize2) + 8;
            doorY[3] = (11 * tileSize2) + 24;
            doorOpen[3] = 0;
            doorTile[3] = 7;
            doorState[3] = 2;
            bulletXTable[3] = 3;
            doorX[4] = (18 * tileSize2) + 8;
            doorY[4] = (11 * tileSize2) + 24;
            doorOpen[4] = 0;
            doorTile[4] = 7;
            doorState[4] = 3;
            bulletXTable[4] = 4;
            doorX[5] = (19 * tileSize2) + 8;
            doorY[5] = (11 * tileSize2) + 24;
            doorOpen[5] = 0;
            doorTile[5] = 7;
            doorState[5] = 1;
            bulletXTable[5] = 4;
            doorX[6] = (20 * tileSize2) + 8;
            doorY[6] = (11 * tileSize2) + 24;
            doorOpen[6] = 0;
            doorTile[6] = 7;
            doorState[6] = 2;
            bulletXTable[6] = 1;
        }
    }


    /**
     * Resets coinCount2, then for levels 6 to 9 loads /i/b0.png as backgroundImage and places that
     * level's coins. Every coin placed here has type 0.
     */
    static final void loadCoinLayout(int levelIdx) {
        coinCount2 = 0;
        if (levelIdx == 6) {
            try {
                backgroundImage = Image.createImage("/i/b0.png");
            } catch (Exception e) {
            }
            coinXs = new int[1];
            coinYs = new int[1];
            coinTypes = new int[1];
            coinCount2 = 1;
            // With tileSize2 at 16, for example, this places the coin at x = 55 * 16 + 16 = 896
            // and y = 4 * 16 + 24 = 88.
            coinXs[0] = (55 * tileSize2) + 16;
            coinYs[0] = (4 * tileSize2) + 24;
            coinTypes[0] = 0;
        }
        if (levelIdx == 7) {
            try {
                backgroundImage = Image.createImage("/i/b0.png");
            } catch (Exception e2) {
            }
            coinXs = new int[1];
            coinYs = new int[1];
            coinTypes = new int[1];
            coinCount2 = 1;
            coinXs[0] = (7 * tileSize2) + 10;
            coinYs[0] = (18 * tileSize2) + 24;
            coinTypes[0] = 0;
        }
        if (levelIdx == 8) {
            try {
                backgroundImage = Image.createImage("/i/b0.png");
            } catch (Exception e3) {
            }
            coinXs = new int[1];
            coinYs = new int[1];
            coinTypes = new int[1];
            coinCount2 = 1;
            coinXs[0] = (6 * tileSize2) + 10;
            coinYs[0] = (13 * tileSize2) + 24;
            coinTypes[0] = 0;
        }
        if (levelIdx == 9) {
            try {
                backgroundImage = Image.createImage("/i/b0.png");
            } catch (Exception e4) {
            }
            // Level 9 is the only one here with two coins, so all three coin arrays are sized 2 to
            // match coinCount2.
            coinXs = new int[2];
            coinYs = new int[2];
            coinTypes = new int[2];
            coinCount2 = 2;
            coinXs[0] = (23 * tileSize2) + 10;
            coinYs[0] = (7 * tileSize2) + 24;
            coinTypes[0] = 0;
            coinXs[1] = (15 * tileSize2) + 10;
            coinYs[1] = (11 * tileSize2) + 24;
            coinTypes[1] = 0;
        }
    }


    /**
     * Loads /i/ll0.png and /i/ll1.png into markerImages. It resets no counters and depends on no
     * level index, and a failed first image leaves both slots null.
     */
    static final void loadLifeImages() {
        markerImages = new Image[2];
        try {
            for (int imgIdx = 0; imgIdx < 2; imgIdx++) {
                markerImages[imgIdx] = Image.createImage(new StringBuffer().append("/i/ll").append(imgIdx).append(".png").toString());
            }
        } catch (Exception e) {
        }
    }


    /**
     * Resets trapCount, then for pipe indices 5, 6 and 9 loads /i/st.png into logoImage and fills
     * the trap tables. Other indices leave the tables from an earlier call in place, with trapCount
     * at 0.
     */
    static final void loadTrapLayout(int pipeIdx) {
        trapCount = 0;
        if (pipeIdx == 5) {
            try {
                logoImage = Image.createImage("/i/st.png");
            } catch (Exception e) {
            }
            trapCount = 1;
            bulletTypeTable = new int[1];
            bulletDirTable = new int[1];
            barrierY = new int[1];
            tileIdTable = new int[1];
            tileTypeTable = new int[1];
            tileFlagTable = new int[1];
            patchRowsC = new int[1][];
            patchRowsA = new int[1][];
            patchRowsB = new int[1][];
            // barrierY, bulletDirTable and bulletTypeTable receive pixel positions built from
            // tileSize2. tileIdTable and tileTypeTable receive raw numbers that are not scaled by
            // tileSize2.
            barrierY[0] = (21 * tileSize2) + 23;
            tileIdTable[0] = 49;
            tileTypeTable[0] = 55;
            bulletDirTable[0] = 15 * tileSize2;
            bulletTypeTable[0] = (18 * tileSize2) + 12;
            tileFlagTable[0] = 0;
            // This entry gets two rows of length 2. Row A holds pixel positions and row B holds
            // signed values, here 1 and -1.
            patchRowsA[0] = new int[2];
            patchRowsA[0][0] = 16 * tileSize2;
            patchRowsA[0][1] = (17 * tileSize2) + 2;
            patchRowsB[0] = new int[2];
            patchRowsB[0][0] = 1;
            patchRowsB[0][1] = -1;
            patchRowsC[0] = new int[2];
            patchRowsC[0][0] = 0;
            patchRowsC[0][1] = 0;
        }
        if (pipeIdx == 6) {
            try {
                logoImage = Image.createImage("/i/st.png");
            } catch (Exception e2) {
            }
            // trapCount is set first because it also serves as the length of every trap array
            // allocated for this index.
            trapCount = 3;
            bulletTypeTable = new int[3];
            bulletDirTable = new int[trapCount];
            barrierY = new int[trapCount];
            tileIdTable = new int[trapCount];
            tileTypeTable = new int[trapCount];
            tileFlagTable = new int[trapCount];
            patchRowsC = new int[trapCount][];
            patchRowsA = new int[trapCount][];
            patchRowsB = new int[trapCount][];
            barrierY[0] = (4 * tileSize2) + 23;
            tileIdTable[0] = 45;
            tileTypeTable[0] = 51;
            bulletDirTable[0] = 26 * tileSize2;
            bulletTypeTable[0] = (29 * tileSize2) + 12;
            tileFlagTable[0] = 0;
            // Entry 0 gets rows of length 3, with row B values 1, -1 and -2. Entries 1 and 2 below
            // get rows of length 1.
            patchRowsA[0] = new int[3];
            patchRowsA[0][0] = (26 * tileSize2) + 2;
            patchRowsA[0][1] = 27 * tileSize2;
            patchRowsA[0][2] = (28 * tileSize2) + 2;
            patchRowsB[0] = new int[3];
            patchRowsB[0][0] = 1;
            patchRowsB[0][1] = -1;
            patchRowsB[0][2] = -2;
            patchRowsC[0] = new int[3];
            patchRowsC[0][0] = 0;
            patchRowsC[0][1] = 0;
            patchRowsC[0][2] = 0;
            barrierY[1] = (5 * tileSize2) + 23;
            tileIdTable[1] = 45;
            tileTypeTable[1] = 51;
            // Entries 1 and 2 share the same bulletTypeTable value, 71 * tileSize2 + 20, but differ
            // in their other fields, including tileFlagTable, which is 2 for entry 1 and 1 for
            // entry 2.
            bulletDirTable[1] = (70 * tileSize2) + 4;
            bulletTypeTable[1] = (71 * tileSize2) + 20;
            tileFlagTable[1] = 2;
            patchRowsA[1] = new int[1];
            patchRowsA[1][0] = (71 * tileSize2) + 2;
            patchRowsB[1] = new int[1];
            patchRowsB[1][0] = 1;
            patchRowsC[1] = new int[1];
            patchRowsC[1][0] = 0;
            barrierY[2] = (7 * tileSize2) + 23;
            tileIdTable[2] = 45;
            tileTypeTable[2] = 51;
            bulletDirTable[2] = (69 * tileSize2) + 10;
            bulletTypeTable[2] = (71 * tileSize2) + 20;
            tileFlagTable[2] = 1;
            patchRowsA[2] = new int[1];
            patchRowsA[2][0] = 71 * tileSize2;
            patchRowsB[2] = new int[1];
            patchRowsB[2][0] = 1;
            patchRowsC[2] = new int[1];
            patchRowsC[2][0] = 0;
        }
        if (pipeIdx == 9) {
            try {
                logoImage = Image.createImage("/i/st.png");
            } catch (Exception e3) {
            }
            trapCount = 1;
            bulletTypeTable = new int[1];
            bulletDirTable = new int[1];
            barrierY = new int[1];
            tileIdTable = new int[1];
            tileTypeTable = new int[1];
            tileFlagTable = new int[1];
            patchRowsC = new int[1][];
            patchRowsA = new int[1][];
            patchRowsB = new int[1][];
            barrierY[0] = (17 * tileSize2) + 23;
            tileIdTable[0] = 49;
            tileTypeTable[0] = 55;
            bulletDirTable[0] = 20 * tileSize2;
            bulletTypeTable[0] = (25 * tileSize2) + 12;
            tileFlagTable[0] = 0;
            patchRowsA[0] = new int[2];
            patchRowsA[0][0] = 22 * tileSize2;
            patchRowsA[0][1] = (23 * tileSize2) + 2;
            patchRowsB[0] = new int[2];
            // This layout has the same shape as pipe index 5, but row B holds 4 and -4 instead of
            // 1 and -1.
            patchRowsB[0][0] = 4;
            patchRowsB[0][1] = -4;
            patchRowsC[0] = new int[2];
            patchRowsC[0][0] = 0;
            patchRowsC[0][1] = 0;
        }
    }


    /**
     * Resets bombCount, then for levels 5, 6 and 9 loads the three /i/mgN.png images into
     * bulletImagesA and fills the per-entry arrays. Other levels keep the earlier arrays, with the
     * count at 0.
     */
    static final void loadNpcLayout(int levelIdx) {
        bombCount = 0;
        if (levelIdx == 5) {
            bulletImagesA = new Image[3];
            try {
                for (int imgIdx = 0; imgIdx < 3; imgIdx++) {
                    bulletImagesA[imgIdx] = Image.createImage(new StringBuffer().append("/i/mg").append(imgIdx).append(".png").toString());
                }
            } catch (Exception e) {
            }
            bombCount = 1;
            bombRadius = new int[1];
            turretTimer = new int[1];
            bombY = new int[1];
            bombTimer = new int[1];
            // bombY and bombTimer get pixel positions, here (14 * tileSize2) - 4 and (21 *
            // tileSize2) + 10, while turretTimer and bombRadius get the small value 1.
            bombY[0] = (14 * tileSize2) - 4;
            bombTimer[0] = (21 * tileSize2) + 10;
            turretTimer[0] = 1;
            bombRadius[0] = 1;
        }
        if (levelIdx == 6) {
            bulletImagesA = new Image[3];
            try {
                for (int imgIdx2 = 0; imgIdx2 < 3; imgIdx2++) {
                    bulletImagesA[imgIdx2] = Image.createImage(new StringBuffer().append("/i/mg").append(imgIdx2).append(".png").toString());
                }
            } catch (Exception e2) {
            }
            // The three entries for level 6 all have turretTimer 1. Only the middle one has bombRadius
            // 0.
            bombCount = 3;
            bombRadius = new int[bombCount];
            turretTimer = new int[bombCount];
            bombY = new int[bombCount];
            bombTimer = new int[bombCount];
            bombY[0] = (24 * tileSize2) - 4;
            bombTimer[0] = (4 * tileSize2) + 10;
            turretTimer[0] = 1;
            bombRadius[0] = 1;
            bombY[1] = (75 * tileSize2) + 10;
            bombTimer[1] = (7 * tileSize2) + 10;
            turretTimer[1] = 1;
            bombRadius[1] = 0;
            bombY[2] = (69 * tileSize2) + 4;
            bombTimer[2] = (5 * tileSize2) + 10;
            turretTimer[2] = 1;
            bombRadius[2] = 1;
        }
        if (levelIdx == 9) {
            bulletImagesA = new Image[3];
            try {
                for (int imgIdx3 = 0; imgIdx3 < 3; imgIdx3++) {
                    bulletImagesA[imgIdx3] = Image.createImage(new StringBuffer().append("/i/mg").append(imgIdx3).append(".png").toString());
                }
            } catch (Exception e3) {
            }
            bombCount = 1;
            bombRadius = new int[1];
            turretTimer = new int[1];
            bombY = new int[1];
            bombTimer = new int[1];
            bombY[0] = (19 * tileSize2) - 4;
            bombTimer[0] = (17 * tileSize2) + 10;
            turretTimer[0] = 1;
            bombRadius[0] = 1;
        }
    }


    /**
     * Resets effectIndex and continueCount to 0, sets bonusCount to 7, which matches the number of
     * frames loaded, and loads /i/ex0.png to /i/ex6.png into explosionImages.
     */
    static final void loadExplosionImages() {
        effectIndex = 0;
        continueCount = 0;
        bonusCount = 7;
        explosionImages = new Image[7];
        try {
            for (int imgIdx = 0; imgIdx < 7; imgIdx++) {
                explosionImages[imgIdx] = Image.createImage(new StringBuffer().append("/i/ex").append(imgIdx).append(".png").toString());
            }
        } catch (Exception e) {
        }
    }


    /**
     * Sets the map size from a fixed per-level table, reads mapWidth * mapHeight bytes from the
     * level's resource, and turns each byte into a bitmask in heightMap. Any exception ends the
     * read, and the tiles not yet read keep the 0 they got from allocation.
     */
    static final void loadMapData(int levelIdx) {
        InputStream is = null;
        try {
            // The path is /m/m followed by the index, with no extension. getResourceAsStream
            // returns null when the resource is absent, so the first read then throws, the
            // exception is caught below, and both arrays stay all zero.
            is = "".getClass().getResourceAsStream(new StringBuffer().append("/m/m").append(levelIdx).toString());
            // The table covers indices 0 to 9 only. For any other index, mapWidth and mapHeight
            // keep their previous values, and the arrays are sized from those.
            switch (levelIdx) {
                case 0:
                    mapWidth = 40;
                    mapHeight = 20;
                    break;
                case 1:
                    mapWidth = 31;
                    mapHeight = 17;
                    break;
                case 2:
                    mapWidth = 32;
                    mapHeight = 16;
                    break;
                case 3:
                    mapWidth = 21;
                    mapHeight = 24;
                    break;
                case 4:
                    mapWidth = 45;
                    mapHeight = 18;
                    break;
                case 5:
                    mapWidth = 29;
                    mapHeight = 25;
                    break;
                case 6:
                    mapWidth = 80;
                    mapHeight = 15;
                    break;
                case 7:
                    mapWidth = 40;
                    mapHeight = 23;
                    break;
                case 8:
                    mapWidth = 20;
                    mapHeight = 40;
                    break;
                case 9:
                    mapWidth = 40;
                    mapHeight = 22;
                    break;
            }
            // Both arrays are reallocated on every call, so nothing from the previous map
            // survives.
            mapData = new byte[mapWidth * mapHeight];
            heightMap = new int[mapWidth * mapHeight];
            // Each tile byte is read and turned into a set of property bits
            for (int tileIdx = 0; tileIdx < mapWidth * mapHeight; tileIdx++) {
                int mapFlag = 0;
                // read() returns 0 to 255, or -1 at end of stream. The cast to byte turns 128 to
                // 255 into negative values and keeps -1 as -1, so those bytes match none of the
                // tests below and end up with mask 0.
                mapData[tileIdx] = (byte) is.read();
                // Each of the following tests ORs one bit into the mask. A single tile code can
                // set several bits.
                if (mapData[tileIdx] == 1 || mapData[tileIdx] == 2 || mapData[tileIdx] == 3 || mapData[tileIdx] == 11 || mapData[tileIdx] == 12 || mapData[tileIdx] == 13 || mapData[tileIdx] == 14 || mapData[tileIdx] == 72) {
                    mapFlag = 1;
                }
                if (mapData[tileIdx] == 1 || mapData[tileIdx] == 6 || mapData[tileIdx] == 7) {
                    mapFlag |= 2;
                }
                if (mapData[tileIdx] == 3 || mapData[tileIdx] == 4 || mapData[tileIdx] == 9) {
                    mapFlag |= 4;
                }
                if (mapData[tileIdx] == 7 || mapData[tileIdx] == 8 || mapData[tileIdx] == 9) {
                    mapFlag |= 8;
                }
                if (mapData[tileIdx] == 11 || mapData[tileIdx] == 12 || mapData[tileIdx] == 13 || mapData[tileIdx] == 14) {
                    // Codes 11 to 14 also carry bit 1 from the first test. For example, code 11
                    // collects 1 | 256 | 64 = 321.
                    mapFlag |= 256;
                }
                if (mapData[tileIdx] == 11) {
                    mapFlag |= 64;
                }
                if (mapData[tileIdx] == 14) {
                    mapFlag |= 128;
                }
                // The range 15 to 24 is inclusive at both ends.
                if (mapData[tileIdx] >= 15 && mapData[tileIdx] <= 24) {
                    mapFlag |= 32;
                }
                if (mapData[tileIdx] == 55) {
                    mapFlag |= 512;
                }
                if (mapData[tileIdx] == 42) {
                    mapFlag |= 16;
                }
                // Code 55 collects 512 here and again from the test above. For example, 55 ends
                // with 512 | 1024 | 8192 = 9728.
                if (mapData[tileIdx] == 54 || mapData[tileIdx] == 55 || mapData[tileIdx] == 56 || (mapData[tileIdx] >= 60 && mapData[tileIdx] <= 64)) {
                    mapFlag |= 1024;
                }
                if (mapData[tileIdx] == 62) {
                    mapFlag |= 2048;
                }
                if (mapData[tileIdx] == 41) {
                    mapFlag |= 4096;
                }
                if (mapData[tileIdx] == 72) {
                    mapFlag |= 16384;
                }
                // Bit 8192 covers code 10 and every code from 15 upward, so it overlaps most of
                // the higher bits. For example, code 72 ends with 1 | 8192 | 16384 = 24577.
                if (mapData[tileIdx] == 10 || mapData[tileIdx] >= 15) {
                    mapFlag |= 8192;
                }
                // The mask is written at the same index as its source byte, so mapData and
                // heightMap stay aligned tile for tile.
                heightMap[tileIdx] = mapFlag;
            }
        } catch (Exception e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e2) {
                }
            }
        }
    }

    /*
     * Holds the game's shared state as static fields and fills it: loadMap reads a level's tile bytes
     * from a resource, loadTiles2 and loadSprites load PNG frames into image arrays, and restoreState
     * rebuilds every counted table and scalar from the flat packedData array. Small helpers switch
     * Midlet.nextSound (fireBullet, spawnExplosion, restoreState) or run two five-node puzzles: initGrid
     * and stepPath trace each edge of a fixed graph once, while toggleCells flips pairs of lit cells.
     * Several methods share the static loopIndex as their loop counter, so they are meant to run one
     * at a time. The count fields must be set before restoreState, since they decide how many values
     * it consumes.
     */

	public static int  or;


	 
	
	 /**
	  * Loads map num from the resource named /m/mi followed by the number, one byte per tile. The
	  * size comes from the switch, not from the stream, so the resource must hold at least
	  * mapWidth * mapHeight bytes, 40 * 20 = 800 for map 0. Any exception, including a missing
	  * resource (getResourceAsStream then returns null), is swallowed and leaves mapData as far as
	  * it was filled.
	  */
	 static final void loadMap(int num)
	 {
	 	InputStream tiles = null;
	 	try{
	 		tiles = "".getClass().getResourceAsStream(new StringBuffer("/m/mi").append(num).toString());
	 		
	 		switch (num) {
			case 0:
				mapWidth = 40;
				mapHeight = 20;
				
				break;
			case 1:
				mapWidth = 20;
				mapHeight = 10;
				break;
			default:
				break;
			}
	 		
			
	 		// Allocated fresh on each call, so tiles not reached before an exception stay 0
	 		// instead of keeping bytes from the previous map.
	 		mapData = new byte[mapWidth * mapHeight];
	 		// Read the map one byte per tile
	 		for (int i = 0; i < mapWidth * mapHeight; i++) {
				loadTotal = 0;
				// read returns 0 to 255, or -1 once the stream ends, and -1 is stored for every
				// remaining tile; the cast keeps the low eight bits, so 200 is stored as -56 and
				// needs masking with 0xFF to read back as 200.
				mapData[i] = (byte) tiles.read();
			}
	 	}
	 	catch(Exception e){
	 		
	 	}
	 	finally{
	 		if (tiles != null) { try { tiles.close(); } catch (Exception e2) {} }
	 	}
	 }

	 
	 /**
	  * Drops the map arrays so their memory can be reclaimed; loadMap must run again before
	  * mapData is read.
	  */
	 private static final void releaseMap() {
			mapData = null;
			heightMap = null;
		}

	 
	 /**
	  * Loads the 19 images /t/f0.png to /t/f18.png and spreads them over hudImagesC slots 0 to 23,
	  * some slots sharing one image: slots 11 and 12 both get image 11, slots 14 to 17 image 13,
	  * slots 18 and 19 image 14, so from slot 12 on slot n does not hold image n. All images load
	  * before any slot is assigned, so one failed load leaves hudImagesC untouched.
	  */
	 static final void loadTiles2() {

		 Image tem[]  =  new Image[19];
		    	try{



					for (int i = 0; i < 19; i++) {
			        	tem[i] = Image.createImage(new StringBuffer("/t/f").append(i).append(".png").toString());


					}
					hudImagesC[0] = tem[0];
					hudImagesC[1] = tem[1];
					hudImagesC[2] = tem[2];
					hudImagesC[3] = tem[3];
					hudImagesC[4] = tem[4];
					hudImagesC[5] = tem[5];
					hudImagesC[6] = tem[6];


					hudImagesC[7] = tem[7];

	    			hudImagesC[8] = tem[8];
	    			hudImagesC[9] = tem[9];
	    			hudImagesC[10] = tem[10];
	    			hudImagesC[11] = tem[11];
	    			hudImagesC[12] = tem[11];
	    			hudImagesC[13] = tem[12];
	    			hudImagesC[14] = tem[13];
	    			hudImagesC[15] = tem[13];
	    			hudImagesC[16] = tem[13];
	    			hudImagesC[17] = tem[13];
	    			hudImagesC[18] = tem[14];
	    			hudImagesC[19] = tem[14];
	    			hudImagesC[20] = tem[15];
	    			hudImagesC[21] = tem[16];
	    			hudImagesC[22] = tem[17];
	    			hudImagesC[23] = tem[18];

		    	} catch (Exception e) {
		    	}

		    }

	 
	 
	 

	     
	   	/**
	   	 * Loads the character frame sets from /c/, then resets the dialog and input values and
	   	 * picks playerX and playerY for level nos. The player body, head and leg arrays load
	   	 * first because enemyImagesB, enemyImagesC and npcImagesA borrow some of their frames
	   	 * instead of reading files. The catch covers only the images: a failure stops at that
	   	 * frame, leaves the later arrays as they were, and the numeric setup below still runs.
	   	 */
	   	static final void loadSprites(int nos)
	       {
	    		 try {  	  
	    			 playerBodyFrames = new Image[7];  
	    			 for (int i = 0; i < 7; i++) {  
	                      
	    				 playerBodyFrames[i] =Image.createImage(new StringBuffer("/c/ab").append(i).append(".png").toString());
	    				 
	    			 }
	    			 
	    			 playerHeadFrames = new Image[10];  
	    			 for (int i = 0; i < 10; i++) {  
	                     
	    				 playerHeadFrames[i] =Image.createImage(new StringBuffer("/c/ah").append(i).append(".png").toString());
	    				 
	    			 }
	    			 
	    			 playerLegFrames = new Image[19];  
	    			 for (int i = 0; i < 19; i++) {  
	                    
	    				 playerLegFrames[i] =Image.createImage(new StringBuffer("/c/al").append(i).append(".png").toString());
	    				 
	    			 }
	    			 
	    			 hudIconsA = new Image[5];  
	    			 for (int i = 0; i < 5; i++) {  
	                     
	    				 hudIconsA[i] =Image.createImage(new StringBuffer("/c/alh").append(i).append(".png").toString());
	    				 
	    			 }
	    			 
	    			 hudIconsB = new Image[12];  
	    			 for (int i = 0; i < 12; i++) {  
	                     
	    				 hudIconsB[i] =Image.createImage(new StringBuffer("/c/arh").append(i).append(".png").toString());
	    				
	    			 }
	    			 
	    			 enemyImagesB = new Image[7];  
	    			 for (int i = 0; i < 7; i++) {  
	                     // Slots 1 and 3 take body frames 3 and 1 crosswise, slots 4 and 5 reuse
	                     // the body frame of the same index, and only slots 0, 2 and 6 load /c/bb
	                     // files.
	                     if(i==1){
	                    	 enemyImagesB[1] =playerBodyFrames[3];
	                     }	                    	 
	                     else if(i==3){
	                    	 enemyImagesB[3] =playerBodyFrames[1];
	                     }	 
	                     else if(i ==4 || i ==5){
	                    	 enemyImagesB[i] =playerBodyFrames[i];
	                     }	 
	                     else {
	                    	 enemyImagesB[i] =Image.createImage(new StringBuffer("/c/bb").append(i).append(".png").toString());
	                     }	            	
	    			 }
	    			 
	    			 enemyImagesC = new Image[10];  
	    			 for (int i = 0; i < 10; i++) {  
	                     // Head frames 2 to 5 and 9 are shared, so only /c/bh0, 1, 6, 7 and 8 are
	                     // read.
	                     if(i==2 || i==3||i==4||i==5||i==9){
	                    	 enemyImagesC[i] =playerHeadFrames[i];
	                     }	                    	 
	                     else {
	                    	 enemyImagesC[i] =Image.createImage(new StringBuffer("/c/bh").append(i).append(".png").toString());
	                     }	            	
	    			 }
	    			 
	    			 npcImagesA = new Image[19];  
	    			 for (int i = 0; i < 19; i++) {  
	                     // Leg frames 6, 11, 12 and 17 are shared; the other 15 come from /c/bl
	                     // files.
	                     if(i==6 || i==11||i==12||i==17){
	                    	 npcImagesA[i] =playerLegFrames[i];
	                     }	 
	                     else {
	                    	 npcImagesA[i] =Image.createImage(new StringBuffer("/c/bl").append(i).append(".png").toString());
	                     }	 	            	
	    			 }
	    			 
	    			 playerLegHalfFrames = new Image[5];  
	    			 for (int i = 0; i < 5; i++) {  
	                     
	    				 playerLegHalfFrames[i] =Image.createImage(new StringBuffer("/c/blh").append(i).append(".png").toString());
	    				 
	    			 }
	    			 
	    			 enemyImagesA = new Image[12];  
	    			 for (int i = 0; i < 12; i++) {  
	                    
	    				 enemyImagesA[i] =Image.createImage(new StringBuffer("/c/brh").append(i).append(".png").toString());
	    			 }
	    		 }
	    		 catch (Exception e) {}
			 // The derived values follow from two bases: reachWidth 20 gives bodyHalfWidth 10 and
			 // footHalfWidth 5, and playerHeight 32 gives halfHeight 16 and holdTime 8.
			 reachWidth = 20;
			 playerHeight = 32;
			 bodyHalfWidth = reachWidth / 2;
			 halfHeight = playerHeight / 2;
			 footHalfWidth=reachWidth /4;
			 holdTime=playerHeight /4;
			 
			 
			 // Defaults before the per-level choice; facing stays 1 unless nos is 5.
			 facing=1;
			 playerState=9;
			 paramC= 1;
			 activeSlots= 1;
			 stateTimer=0;
			 paramO=0;
			 dragY=0;
			 
			 // For nos 1 to 9 both values are multiples of tileSize2; with tileSize2 = 16, nos 2
			 // gives playerX 80 and playerY 160. Any other nos keeps the values held before
			 // the call.
			 if(nos==1){
				 playerX = 3*GameData.tileSize2;			
				 playerY =13*GameData.tileSize2;
			 }
			
			 if(nos==2){
				 playerX =5*GameData.tileSize2;		
				 playerY =   10*GameData.tileSize2;
			 }
			
			 if(nos==3){
				 playerX =6*GameData.tileSize2;			
				 playerY =   13*GameData.tileSize2;
			 }
			
			 if(nos==4){
				 playerX =3*GameData.tileSize2;			
				 playerY =   13*GameData.tileSize2;
			 }
			
			 if(nos==5){
				 playerX =23*GameData.tileSize2;			
				 playerY =   19*GameData.tileSize2;
				 // Level 5 is the only one that turns facing to -1.
				 facing=-1;
			 }
			
			 if(nos==6){
				 playerX =4*GameData.tileSize2;			
				 playerY = 8*GameData.tileSize2;
			 }
			
			 if(nos==7){
				 playerX =  27*GameData.tileSize2;		
				 playerY = 12* GameData.tileSize2;
			 }
			
			 if(nos==8){
				 playerX =  9*GameData.tileSize2;			
				 playerY = 5* GameData.tileSize2;
			 }
			 if(nos==9){
				 playerX =  2*GameData.tileSize2;			
				 playerY = 2* GameData.tileSize2;
			 }

			 
		       
	       }

	       /**
	        * Drops the frame arrays set by loadSprites, including those that share frames, so the
	        * images can be reclaimed; hudImagesC from loadTiles2 is not touched.
	        */
	       private static final void releaseSprites() {
	   		hudIconsA = null;
	   		playerBodyFrames = null;
	   		playerHeadFrames = null;
	   		hudIconsB = null;
	   		playerLegFrames = null;
	   		playerLegHalfFrames = null;
	   		enemyImagesB = null;
	   		enemyImagesC = null;
	   		enemyImagesA = null;
	   		npcImagesA = null;

	   }

	 /**
	  * Stores an entry in the first free slot of the 20-slot queue kept in bulletStates to bulletDys. The
	  * scan reads bulletStates[slot] before testing the bound and stops at slot 19 at the latest, so
	  * with every slot busy the entry overwrites slot 19.
	  */
	 static final void fireBullet(int x, int y, int dx, int dy)
	       {
			int slot = 0;
			while (bulletStates[slot] != 0 && slot < 19 )
		    slot++;
			// Landing on slot 0, 5, 10 or 15 also switches Midlet.nextSound to 2; with slots 0 to
			// 4 busy, slot 5 is taken and triggers it, while slot 6 would not.
			if(slot%5==0)
			Midlet.nextSound = 2;

			// 1 marks the slot busy so the next scan skips it; the slot counts as free again only
			// after something writes 0 here, as restoreState can.
			bulletStates[slot] = 1;
			bulletXs[slot] = x;
			bulletYs[slot] = y;
			bulletDxs[slot] = dx;
			bulletDys[slot] = dy;
	 }

	 
	 
	 /**
	  * Switches Midlet.nextSound to 3 and stores the two arguments; they share the fields' names,
	  * hence the GameData prefix, and bonusCount restarts at 0.
	  */
	 static final void spawnExplosion(int effectIndex, int continueCount){
			Midlet.nextSound=3;
			GameData.effectIndex = effectIndex;
			GameData.continueCount = continueCount;
			GameData.bonusCount= 0;
		}


	 	/**
	 	 * Moves the path puzzle along an open edge. tappedIdx must be 0 to 4 and adjacency must
	 	 * already hold the 5 x 5 grid from initGrid. That grid has 8 edges, so a full solve takes
	 	 * 8 accepted taps; as only nodes 0 and 1 have an odd number of edges, a trace starting at
	 	 * node 0 can only finish at node 1. Tapping the current node does nothing, because the
	 	 * diagonal is 0.
	 	 */
	 	static final void stepPath(int tappedIdx) {
		    // Once solved, flagPhase stays at 1 or more and every further tap is ignored until
		    // something lowers it.
		    if (flagPhase >= 1) return;

		    // If the edge from the current node to the tapped one is open we
		    // mark it (in both directions) as used, then move the current
		    // node to the tapped index. Otherwise we ignore the click.
		    if (adjacency[currentNode][tappedIdx] == 1) {
		        adjacency[currentNode][tappedIdx] = 2;
		        adjacency[tappedIdx][currentNode] = 2;
		        currentNode = tappedIdx;

		        // Check whether there are any open (1) edges left.
		        // If none remain, the puzzle is complete.
		        for (loopIndex = 0; loopIndex < 5; loopIndex++) {
		            for (int k = 0; k < 5; k++) {
		                if (adjacency[loopIndex][k] == 1) return;
		            }
		        }
		        // initGrid does not clear this, so starting the puzzle again needs flagPhase reset
		        // separately.
		        flagPhase = 1;
		    }
		}

	 
	 
	 /**
	  * Flips the two cells joined by edge edgeIndex and reports the outcome through fanZs[0]. If
	  * both ends of a pair name the same cell it flips twice and ends unchanged. Example: with
	  * cells 0 to 2 lit and 3 and 4 dark, an edge joining 3 and 4 lights all five and fanZs[0]
	  * becomes 0; using it again darkens both and sets it back to 1.
	  */
	 static final void toggleCells(int edgeIndex ){
		    // Flip the lit state of both cells this edge touches
		    cellLit[edgePairs[edgeIndex][0]] = !cellLit[edgePairs[edgeIndex][0]];
		    cellLit[edgePairs[edgeIndex][1]] = !cellLit[edgePairs[edgeIndex][1]];

		    // If every cell is lit the puzzle is solved: clear fanZs[0], else set it.
		    boolean allLit = true;
		    for (loopIndex = 0; loopIndex < 5; loopIndex++) {
		        if (!cellLit[loopIndex]) { allLit = false; }
		    }
		    
		    if (allLit) {  fanZs[0] = 0; }
		    else {fanZs[0] = 1; } 
		}

	 
	 /**
	  * Builds a fresh copy of the fixed graph on every call, because the array initializer runs
	  * anew each time, so edges marked 2 by an earlier trace are gone. The matrix must stay
	  * symmetric, since stepPath marks both directions but tests only
	  * adjacency[currentNode][tappedIdx].
	  */
	 static final  void initGrid() {
		    // 1 = connection exists, 0 = no connection
		    int[][] grid = {
		        //  0  1  2  3  4
		        {  0, 1, 1, 0, 1 },  // 0
		        {  1, 0, 1, 0, 1 },  // 1
		        {  1, 1, 0, 1, 1 },  // 2
		        {  0, 0, 1, 0, 1 },  // 3
		        {  1, 1, 1, 1, 0 },  // 4
		    };

		    int[][] temp  = grid ;
		    adjacency= temp;

		    currentNode = 0;
		}

	 
	 
	 
	/**
	 * Switches Midlet.nextSound to 5 and rebuilds state from packedData with a single cursor p.
	 * Every group is read in a fixed order, field by field per entry, so the writer must use
	 * exactly the same order and counts; one value too many or too few shifts everything after it.
	 */
	public static final void restoreState()
	       {
	    		Midlet.nextSound =5;
	    		 int p = 0;
	             
	             // Six values per enemy, six per item and four per hazard; 3 enemies and 2 items
	             // consume the first 30 values.
	             for (loopIndex = 0; loopIndex < enemyCount; loopIndex++) {
	                 enemyX[loopIndex] = packedData[p++]; enemyY[loopIndex] = packedData[p++];
	                 atkTable[loopIndex] = packedData[p++];
	                 defTable[loopIndex] = packedData[p++];
	                 enemyFrame[loopIndex] = packedData[p++]; costTable[loopIndex] = packedData[p++];
	             }
	             for (loopIndex = 0; loopIndex < itemCount; loopIndex++) {
	                 itemX[loopIndex] = packedData[p++]; itemY[loopIndex] = packedData[p++];
	                 expTable[loopIndex] = packedData[p++];itemFrame[loopIndex] = packedData[p++];
	                 itemMinX[loopIndex] = packedData[p++];itemMaxX[loopIndex] = packedData[p++];
	             }
	             for (loopIndex = 0; loopIndex < hazardCount; loopIndex++) {
	                 animTable[loopIndex] = packedData[p++]; animFrameTable[loopIndex] = packedData[p++];
	                 animDelayTable[loopIndex] = packedData[p++]; animLoopTable[loopIndex] = packedData[p++];
	             }
	             for (loopIndex = 0; loopIndex < spriteCount; loopIndex++) {
	                 fanXs[loopIndex] = packedData[p++]; fanYs[loopIndex] = packedData[p++]; fanZs[loopIndex] = packedData[p++];
	             }
	             for (loopIndex = 0; loopIndex < coinCount2; loopIndex++) {
	                 coinXs[loopIndex] = packedData[p++]; coinYs[loopIndex] = packedData[p++]; coinTypes[loopIndex] = packedData[p++];
	             }
	             for (loopIndex = 0; loopIndex < doorCount; loopIndex++) {
	                 doorX[loopIndex] = packedData[p++]; doorY[loopIndex] = packedData[p++];
	                 doorOpen[loopIndex] = packedData[p++];
	                 doorTile[loopIndex] = packedData[p++];
	                 doorState[loopIndex] = packedData[p++];
	             }
	             // Patch values are interleaved A, B, C per cell, three values each, and each
	             // row's own length sets how many cells it has.
	             for (loopIndex = 0; loopIndex < trapCount; loopIndex++) {
	                 for (int k = 0; k < patchRowsA[loopIndex].length; k++) {
	                     patchRowsA[loopIndex][k] = packedData[p++];
	                     patchRowsB[loopIndex][k] = packedData[p++];
	                     patchRowsC[loopIndex][k] = packedData[p++];
	                 }
	             }
	             // Eleven values per ring, starting with collisionTable.
	             for (loopIndex = 0; loopIndex < ringCount; loopIndex++) {
	                 collisionTable[loopIndex] = packedData[p++]; cornerYs[loopIndex] = packedData[p++];
	                 cornerZs[loopIndex] = packedData[p++];
	                 cornerUs[loopIndex] = packedData[p++];
	                 cornerVs[loopIndex] = packedData[p++];
	                 cornerWs[loopIndex] = packedData[p++];
	                 cornerAs[loopIndex] = packedData[p++];
	                 cornerBs[loopIndex] = packedData[p++];
	                 cornerCs[loopIndex] = packedData[p++];
	                 cornerDs[loopIndex] = packedData[p++];
	                 cornerEs[loopIndex] = packedData[p++];
	             }
	             for (loopIndex = 0; loopIndex < boxCount; loopIndex++) {
	                 boxX[loopIndex] = packedData[p++]; boxY[loopIndex] = packedData[p++];
	                 boxStateA[loopIndex] = packedData[p++];
	                 boxStateB[loopIndex] = packedData[p++];
	             }
	             // The queue is always read in full, 20 slots of five values, 100 values whatever
	             // the counts, so busy and free slots come back as saved.
	             for (loopIndex = 0; loopIndex < 20; loopIndex++) {
	                 bulletStates [loopIndex] = packedData[p++];  bulletXs [loopIndex] = packedData[p++];
	                 bulletYs [loopIndex] = packedData[p++];
	                 bulletDxs[loopIndex] = packedData[p++];
	                 bulletDys [loopIndex] = packedData[p++];
	             }
	             // Eleven values per entry, counted by boneCount rather than by the queue size.
	             for (loopIndex = 0; loopIndex < boneCount; loopIndex++) {
	                 groundStartX[loopIndex] = packedData[p++]; groundStartY[loopIndex] = packedData[p++];
	                 groundX[loopIndex] = packedData[p++]; groundY[loopIndex] = packedData[p++];
	                 grenadeState[loopIndex] = packedData[p++];
	                 groundModeB[loopIndex] = packedData[p++];
	                 groundStep[loopIndex] = packedData[p++];
	                 groundFrames[loopIndex] = packedData[p++];
	                 groundSpeed[loopIndex] = packedData[p++];
	                 groundLen[loopIndex] = packedData[p++];
	                 groundLenB[loopIndex] = packedData[p++];
	             }
	             for (loopIndex = 0; loopIndex < bombCount; loopIndex++) {
	                 turretTimer[loopIndex] = packedData[p++]; bombY[loopIndex] = packedData[p++];
	                 bombTimer[loopIndex] = packedData[p++];
	                 bombRadius[loopIndex] = packedData[p++];
	             }

	             // Each blob takes 3 values, then a pair per row of blobRowsA, then 18 more; with
	             // 2 rows that is 3 + 4 + 18 = 25 values per blob.
	             for (loopIndex = 0; loopIndex < bossPhaseA; loopIndex++) {
	                 blobXs[loopIndex] = packedData[p++];  blobYs[loopIndex] = packedData[p++];
	                 blobZs[loopIndex] = packedData[p++];
	                 for (int k = 0; k < blobRowsA.length; k++) {
	                     blobRowsA[k][loopIndex] = packedData[p++];
	                     blobRowsB[k][loopIndex] = packedData[p++];
	                 }
	                 achievementTable[loopIndex] = packedData[p++];
	                 blobBs[loopIndex] = packedData[p++];
	                 blobCs[loopIndex] = packedData[p++];  blobDs[loopIndex] = packedData[p++];
	                 blobEs[loopIndex] = packedData[p++];  blobFs[loopIndex] = packedData[p++];
	                 blobGs[loopIndex] = packedData[p++];  blobHs[loopIndex] = packedData[p++];
	                 blobIs[loopIndex] = packedData[p++];  blobJs[loopIndex] = packedData[p++];
	                 blobKs[loopIndex] = packedData[p++];  blobLs[loopIndex] = packedData[p++];
	                 blobMs[loopIndex] = packedData[p++];
	                 blobNs[loopIndex] = packedData[p++];  blobOs[loopIndex] = packedData[p++];
	                 blobPs[loopIndex] = packedData[p++];  blobQs[loopIndex] = packedData[p++];
	                 blobRs[loopIndex] = packedData[p++];
	             }
	             // Twelve values per entry, the coin fields first and the beam fields after.
	             for (loopIndex = 0; loopIndex < bossPhaseB; loopIndex++) {
	                 dogX [loopIndex] = packedData[p++];  dogY  [loopIndex] = packedData[p++];
	                 coinValue [loopIndex] = packedData[p++];
	                 dogTimer [loopIndex] = packedData[p++];
	                 coinState [loopIndex] = packedData[p++];  coinTimer[loopIndex] = packedData[p++];
	                 beamX [loopIndex] = packedData[p++];  beamY  [loopIndex] = packedData[p++];
	                 beamLength[loopIndex] = packedData[p++];  beamAngle[loopIndex] = packedData[p++];
	                 beamState [loopIndex] = packedData[p++];  beamTimer[loopIndex] = packedData[p++];
	             }
	             // Eighteen values per gem entry.
	             for (loopIndex = 0; loopIndex < bossPhaseC; loopIndex++) {
	                 gemX [loopIndex] = packedData[p++];  gemY  [loopIndex] = packedData[p++];
	                 gemValue[loopIndex] = packedData[p++];
	                 gateTable [loopIndex] = packedData[p++];  gemState [loopIndex] = packedData[p++];
	                 ladderTable[loopIndex] = packedData[p++];  motionAs  [loopIndex] = packedData[p++];
	                 motionBs [loopIndex] = packedData[p++];  lavaTable[loopIndex] = packedData[p++];
	                 iceTable [loopIndex] = packedData[p++];  motionEs [loopIndex] = packedData[p++];
	                 motionSteps [loopIndex] = packedData[p++];  motionGs [loopIndex] = packedData[p++];
	                 crateTable[loopIndex] = packedData[p++];
	                 barrelTable[loopIndex] = packedData[p++];  motionJs [loopIndex] = packedData[p++];
	                 motionKs [loopIndex] = packedData[p++];  hintTable [loopIndex] = packedData[p++];
	             }
	             // 38 scalars close the snapshot, the last one read without advancing p. Restored
	             // values such as playerX and reachWidth replace the ones loadSprites set, so
	             // calling loadSprites afterwards would overwrite them again.
	             checkpointA = packedData[p++];
	             checkpointB  = packedData[p++];
	             flagPhase = packedData[p++];
	             flagTimer = packedData[p++];
	             animSpeedA = packedData[p++];
	             animSpeedB = packedData[p++];
	             keyState = packedData[p++];
	             animTimerB = packedData[p++];
	             animTimerC = packedData[p++];
	             animCountA = packedData[p++];
	             animCountB = packedData[p++];
	             effectIndex = packedData[p++];
	             continueCount = packedData[p++];
	             bonusCount = packedData[p++];
	             playerX = packedData[p++];
	             playerY  = packedData[p++];
	             paramC = packedData[p++];
	             activeSlots = packedData[p++];
	             playerState = packedData[p++];
	             stateTimer = packedData[p++];
	             reachWidth = packedData[p++];
	             playerHeight = packedData[p++];
	             bodyHalfWidth = packedData[p++];
	             halfHeight = packedData[p++];
	             footHalfWidth= packedData[p++];
	             holdTime= packedData[p++];
	             facing= packedData[p++];
	             dragY = packedData[p++];
	             paramO = packedData[p++];
	             // Only a stored 1 yields true; 0 and any other number give false.
	             hasKey = packedData[p++] == 1;
	             ammoCount = packedData[p++];
	             coinCount = packedData[p++];
	             goalX = packedData[p++];
	         	 goalY = packedData[p++];
	         	 angle = packedData[p++];
	         	 gaugeValue = packedData[p++];
	         	 moveCount = packedData[p++];
	         	 cursorIndex = packedData[p];
	   }

    /*
     * Holds a level's whole mutable state in static fields, mostly parallel arrays with one slot per
     * object, each group bounded by its own count field. packAll walks those groups in a fixed
     * sequence and writes them one after another into packedData, so anything that reads packedData
     * back must use the same order and the same counts. The count fields, frameCount, lifeCount and
     * heightMap are not written by packAll. The remaining helpers fill a four-cornered shape as two
     * triangles and read a flat row-major height map.
     */


    // Flattens the whole level state into packedData, in a fixed order.
    static final void packAll() {
        // Running write position; each group starts where the previous one ended. For example,
        // with enemyCount 2, the enemies fill indices 0 to 11 and the first item starts at 12.
        int idx = 0;
        for (loopIndex = 0; loopIndex < enemyCount; loopIndex++) { packedData[idx++] = enemyX[loopIndex]; packedData[idx++] = enemyY[loopIndex]; packedData[idx++] = atkTable[loopIndex]; packedData[idx++] = defTable[loopIndex]; packedData[idx++] = enemyFrame[loopIndex]; packedData[idx++] = costTable[loopIndex]; }
        for (loopIndex = 0; loopIndex < itemCount; loopIndex++) { packedData[idx++] = itemX[loopIndex]; packedData[idx++] = itemY[loopIndex]; packedData[idx++] = expTable[loopIndex]; packedData[idx++] = itemFrame[loopIndex]; packedData[idx++] = itemMinX[loopIndex]; packedData[idx++] = itemMaxX[loopIndex]; }
        for (loopIndex = 0; loopIndex < hazardCount; loopIndex++) { packedData[idx++] = animTable[loopIndex]; packedData[idx++] = animFrameTable[loopIndex]; packedData[idx++] = animDelayTable[loopIndex]; packedData[idx++] = animLoopTable[loopIndex]; }
        for (loopIndex = 0; loopIndex < spriteCount; loopIndex++) { packedData[idx++] = fanXs[loopIndex]; packedData[idx++] = fanYs[loopIndex]; packedData[idx++] = fanZs[loopIndex]; }
        for (loopIndex = 0; loopIndex < coinCount2; loopIndex++) { packedData[idx++] = coinXs[loopIndex]; packedData[idx++] = coinYs[loopIndex]; packedData[idx++] = coinTypes[loopIndex]; }
        for (loopIndex = 0; loopIndex < doorCount; loopIndex++) { packedData[idx++] = doorX[loopIndex]; packedData[idx++] = doorY[loopIndex]; packedData[idx++] = doorOpen[loopIndex]; packedData[idx++] = doorTile[loopIndex]; packedData[idx++] = doorState[loopIndex]; }
        // Columns are interleaved, three ints per column (A, B, C), rather than one whole row
        // after another. So a row of 4 columns takes 12 slots.
        for (loopIndex = 0; loopIndex < trapCount; loopIndex++) { for (int j = 0; j < patchRowsA[loopIndex].length; j++) { packedData[idx++] = patchRowsA[loopIndex][j]; packedData[idx++] = patchRowsB[loopIndex][j]; packedData[idx++] = patchRowsC[loopIndex][j]; } }
        // Eleven ints per entry in this group.
        for (loopIndex = 0; loopIndex < ringCount; loopIndex++) { packedData[idx++] = collisionTable[loopIndex]; packedData[idx++] = cornerYs[loopIndex]; packedData[idx++] = cornerZs[loopIndex]; packedData[idx++] = cornerUs[loopIndex]; packedData[idx++] = cornerVs[loopIndex]; packedData[idx++] = cornerWs[loopIndex]; packedData[idx++] = cornerAs[loopIndex]; packedData[idx++] = cornerBs[loopIndex]; packedData[idx++] = cornerCs[loopIndex]; packedData[idx++] = cornerDs[loopIndex]; packedData[idx++] = cornerEs[loopIndex]; }
        for (loopIndex = 0; loopIndex < boxCount; loopIndex++) { packedData[idx++] = boxX[loopIndex]; packedData[idx++] = boxY[loopIndex]; packedData[idx++] = boxStateA[loopIndex]; packedData[idx++] = boxStateB[loopIndex]; }
        // This group has a fixed size of 20 entries times 5 ints, 100 values, even when fewer
        // bones are active.
        for (loopIndex = 0; loopIndex < 20; loopIndex++) { packedData[idx++] = bulletStates[loopIndex]; packedData[idx++] = bulletXs[loopIndex]; packedData[idx++] = bulletYs[loopIndex]; packedData[idx++] = bulletDxs[loopIndex]; packedData[idx++] = bulletDys[loopIndex]; }
        // Bounded by boneCount, not by any ground-named count; eleven ints per entry.
        for (loopIndex = 0; loopIndex < boneCount; loopIndex++) { packedData[idx++] = groundStartX[loopIndex]; packedData[idx++] = groundStartY[loopIndex]; packedData[idx++] = groundX[loopIndex]; packedData[idx++] = groundY[loopIndex]; packedData[idx++] = grenadeState[loopIndex]; packedData[idx++] = groundModeB[loopIndex]; packedData[idx++] = groundStep[loopIndex]; packedData[idx++] = groundFrames[loopIndex]; packedData[idx++] = groundSpeed[loopIndex]; packedData[idx++] = groundLen[loopIndex]; packedData[idx++] = groundLenB[loopIndex]; }
        for (loopIndex = 0; loopIndex < bombCount; loopIndex++) { packedData[idx++] = turretTimer[loopIndex]; packedData[idx++] = bombY[loopIndex]; packedData[idx++] = bombTimer[loopIndex]; packedData[idx++] = bombRadius[loopIndex]; }
        // Each blob writes 3 position values, then one pair per row of blobRowsA, then 18 more.
        // With 4 rows that is 3 + 8 + 18 = 29 ints per blob.
        for (loopIndex = 0; loopIndex < bossPhaseA; loopIndex++) { packedData[idx++] = blobXs[loopIndex]; packedData[idx++] = blobYs[loopIndex]; packedData[idx++] = blobZs[loopIndex]; for (int j = 0; j < blobRowsA.length; j++) { packedData[idx++] = blobRowsA[j][loopIndex]; packedData[idx++] = blobRowsB[j][loopIndex]; } packedData[idx++] = achievementTable[loopIndex]; packedData[idx++] = blobBs[loopIndex]; packedData[idx++] = blobCs[loopIndex]; packedData[idx++] = blobDs[loopIndex]; packedData[idx++] = blobEs[loopIndex]; packedData[idx++] = blobFs[loopIndex]; packedData[idx++] = blobGs[loopIndex]; packedData[idx++] = blobHs[loopIndex]; packedData[idx++] = blobIs[loopIndex]; packedData[idx++] = blobJs[loopIndex]; packedData[idx++] = blobKs[loopIndex]; packedData[idx++] = blobLs[loopIndex]; packedData[idx++] = blobMs[loopIndex]; packedData[idx++] = blobNs[loopIndex]; packedData[idx++] = blobOs[loopIndex]; packedData[idx++] = blobPs[loopIndex]; packedData[idx++] = blobQs[loopIndex]; packedData[idx++] = blobRs[loopIndex]; }
        // Twelve ints per entry: six coin fields followed by six beam fields, all at the same
        // index.
        for (loopIndex = 0; loopIndex < bossPhaseB; loopIndex++) { packedData[idx++] = dogX[loopIndex]; packedData[idx++] = dogY[loopIndex]; packedData[idx++] = coinValue[loopIndex]; packedData[idx++] = dogTimer[loopIndex]; packedData[idx++] = coinState[loopIndex]; packedData[idx++] = coinTimer[loopIndex]; packedData[idx++] = beamX[loopIndex]; packedData[idx++] = beamY[loopIndex]; packedData[idx++] = beamLength[loopIndex]; packedData[idx++] = beamAngle[loopIndex]; packedData[idx++] = beamState[loopIndex]; packedData[idx++] = beamTimer[loopIndex]; }
        // Eighteen ints per entry, all read at the same index across the gem and motion arrays.
        for (loopIndex = 0; loopIndex < bossPhaseC; loopIndex++) { packedData[idx++] = gemX[loopIndex]; packedData[idx++] = gemY[loopIndex]; packedData[idx++] = gemValue[loopIndex]; packedData[idx++] = gateTable[loopIndex]; packedData[idx++] = gemState[loopIndex]; packedData[idx++] = ladderTable[loopIndex]; packedData[idx++] = motionAs[loopIndex]; packedData[idx++] = motionBs[loopIndex]; packedData[idx++] = lavaTable[loopIndex]; packedData[idx++] = iceTable[loopIndex]; packedData[idx++] = motionEs[loopIndex]; packedData[idx++] = motionSteps[loopIndex]; packedData[idx++] = motionGs[loopIndex]; packedData[idx++] = crateTable[loopIndex]; packedData[idx++] = barrelTable[loopIndex]; packedData[idx++] = motionJs[loopIndex]; packedData[idx++] = motionKs[loopIndex]; packedData[idx++] = hintTable[loopIndex]; }
        // The fixed scalar tail begins here and takes 38 ints in total, across this line and the
        // five that follow.
        packedData[idx++] = checkpointA; packedData[idx++] = checkpointB; packedData[idx++] = flagPhase; packedData[idx++] = flagTimer;
        packedData[idx++] = animSpeedA; packedData[idx++] = animSpeedB; packedData[idx++] = keyState; packedData[idx++] = animTimerB; packedData[idx++] = animTimerC; packedData[idx++] = animCountA; packedData[idx++] = animCountB;
        packedData[idx++] = effectIndex; packedData[idx++] = continueCount; packedData[idx++] = bonusCount; packedData[idx++] = playerX; packedData[idx++] = playerY; packedData[idx++] = paramC; packedData[idx++] = activeSlots;
        packedData[idx++] = playerState; packedData[idx++] = stateTimer; packedData[idx++] = reachWidth; packedData[idx++] = playerHeight; packedData[idx++] = bodyHalfWidth;
        // The boolean is stored as 1 for true and 0 for false, so a reader should treat any
        // nonzero value as true.
        packedData[idx++] = halfHeight; packedData[idx++] = footHalfWidth; packedData[idx++] = holdTime; packedData[idx++] = facing; packedData[idx++] = dragY; packedData[idx++] = paramO; packedData[idx++] = hasKey ? 1 : 0;
        // The last write does not advance idx, so idx ends on the final index used and the number
        // of ints written is idx + 1.
        packedData[idx++] = ammoCount; packedData[idx++] = coinCount; packedData[idx++] = goalX; packedData[idx++] = goalY; packedData[idx++] = angle; packedData[idx++] = gaugeValue; packedData[idx++] = moveCount; packedData[idx] = cursorIndex;
    }


    /**
     * Splits the shape along the diagonal from corner 1 to corner 3 and fills (1,2,3) and then
     * (1,3,4). The corners must go in order around the outline and form a convex shape for the two
     * halves to cover it. For a rectangle (0,0),(10,0),(10,5),(0,5), the halves meet on the line
     * from (0,0) to (10,5). The color is set on g and stays set after the call.
     */
    static final void drawQuad(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, int color, javax.microedition.lcdui.Graphics g) {
        g.setColor(color);
        g.fillTriangle(x1,y1,x2,y2,x3,y3);
        g.fillTriangle(x1,y1,x3,y3,x4,y4);
    }


    /**
     * Zero and positive values take the first branch unchanged; negatives are negated, so -7 gives
     * 7.
     */
    static final int abs(int v) { return v > 0 ? v : -v; }

    /**
     * Takes cell coordinates, not pixels, with no bounds check. An x at or beyond mapWidth spills
     * into the next row: with mapWidth 10, (12, 0) reads index 12, which is cell (2, 1). An index
     * outside the array throws ArrayIndexOutOfBoundsException.
     */
    static final int heightAt(int x, int y) { return heightMap[y * mapWidth + x]; }

    // Looks up the cell containing pixel (x, y); cells are 24 pixels wide.
    static final int tileFlags(int x, int y) { return heightMap[(y / 24) * mapWidth + (x / 24)]; }

    // Player and game-loop state the logic keeps outside the snapshot, and the scratch values of
    // the 3D projection.
    static int speedX, speedY, stateParam, gaugeMax, gaugeColor, dragDeltaX, dragDeltaY, screenPlayerX, screenPlayerY;
    static int currentLift = -1, currentPlatform = -1, currentBox = -1, heldRope = -1, heldGrenade = -1, targetSoldier = -1;
    static int activeLever, activeBomb, activeTeleport = -1, introTimer, hudY, mapOffsetX, mapOffsetY;
    static int screenX, screenY, offsetX, offsetY, scaledX, scaledY, projectedX, projectedY;

    // A checkpoint: the level as it stands now is what a restart after death brings back.
    static final void collectPickup() {
        packAll();
    }
}
