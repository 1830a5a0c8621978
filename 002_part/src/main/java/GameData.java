/*
 * Declares the program's shared state as static fields on one final class, with no methods or
 * constructor of its own. Other code reads and writes these fields directly, so every caller works
 * on one global copy. The fields cover counters, map and camera values, object tables, effect
 * slots, settings and loaded images. Only levelLabels gets a value here. The others start at Java
 * defaults (0, false or null) until outside code fills them, so an array or image must be assigned
 * before it is read.
 */
import javax.microedition.lcdui.Image;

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
    private static int[][][] extraData;
    /**
     * Because the field is static final, it is assigned exactly once during class initialization
     * and can never be pointed at another array. Its elements stay writable.
     */
    public static final int[] baseOffsets;
    /**
     * The final rule covers only the outer reference. Inner rows can still be replaced or changed
     * by any code that reaches them.
     */
    public static final int[][] pairTable;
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
    public static int frameCounter;
    public static int rowOffset;
    public static int menuState;
    /**
     * Static booleans start false, so these flags read as off until set.
     */
    public static boolean active;
    public static int levelIndex;
    public static boolean paused;
    public static int tileSize2;
    public static int cameraX2;
    public static int lifeCount;
    public static int ammoCount;
    public static int coinCount;
    public static int goalX;
    public static int goalY;
    public static int angle;
    public static int energy;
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
    public static long seedValue;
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
    public static int offsetY;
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
    public static int animTimerA;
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
    public static int[] bulletYTable;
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
    public static int[] boneXs;
    public static int[] boneYs;
    public static int[] boneZs;
    public static int[] boneUs;
    public static int[] boneVs;
    public static int[] groundStartX;
    public static int[] groundStartY;
    public static int[] groundX;
    public static int[] groundY;
    public static int[] groundModeA;
    public static int[] groundModeB;
    public static int[] groundStep;
    public static int[] groundFrames;
    public static int[] groundSpeed;
    public static int[] groundLen;
    public static int[] groundLenB;
    public static int[] bombX;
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
    public static int[] coinX;
    public static int[] coinY;
    public static int[] coinValue;
    public static int[] coinFrame;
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
    public static int[] blockTable;
    public static int[] motionGs;
    public static int[] crateTable;
    public static int[] barrelTable;
    public static int[] motionJs;
    public static int[] motionKs;
    public static int[] hintTable;
    public static int effectIndex;
    public static int continueCount;
    public static int bonusCount;
    public static int comboCount;
    public static int multiplierValue;
    /**
     * These four are private, so only code inside GameData can reach them. Unlike the public
     * fields, other classes cannot read or change them.
     */
    private static int ambientLevel;
    private static int ambientTimer;
    private static int ambientPhase;
    private static int ambientSeed;
    public static int volumeLevel;
    public static int brightnessLevel;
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
    public static int cameraX;
    public static int cameraY;
    public static int cameraZoom;
    public static int shakeAmount;
    public static int flashAlpha;
    public static int fadeAlpha;
    public static int paramC;
    public static int activeSlots;
    public static int dialogLine;
    public static int dialogChar;
    public static int dialogSpeed;
    public static int choiceIndex;
    public static int choiceCount;
    public static int halfHeight;
    public static int inputRepeat;
    public static int holdTime;
    public static int dragX;
    public static int dragY;
    public static int paramO;
    /**
     * Starts false like the other static booleans.
     */
    public static boolean isLooping;
    public static int[] effectX;
    public static int[] effectY;
    public static int currentNode;
    public static int[] effectTimer;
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
    static int[] fxXA;
    static int[] fxYA;
    static int[] fxXB;
    static int[] fxYB;
    /**
     * A newly allocated String[] holds null in every slot, so entries need assigning before their
     * characters or length are used.
     */
    static String[] textLines;
    static boolean[] slotActive;
    static boolean[] slotDone;
    static int[] packedData;
    /**
     * Plain int, so it starts at 0 until assigned.
     */
    public static int imageCount;
    /**
     * Image arrays and single Image fields start null. In MIDP, passing a null Image to
     * Graphics.drawImage throws NullPointerException, so images must be loaded before any draw
     * uses them.
     */
    private static Image[] hudImagesA;
    public static Image[] hudImagesB;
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
    public static Image[] npcImagesB;
    public static Image[] itemImages;
    public static Image[] groundImages;
    private static Image[] effectImagesA;
    private static Image[] effectImagesB;
    /**
     * Single Image references rather than arrays. Each holds one image or null.
     */
    private static Image backgroundImage;
    public static Image logoImage;
    private static Image[] bulletImagesA;
    private static Image[] blockImages;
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

}
