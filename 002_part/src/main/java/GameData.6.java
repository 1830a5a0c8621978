/*
 * Holds one level's object layout and artwork in static fields, and reads that level's tile map.
 * Each load method takes a level or pipe index and first resets its own count to zero. Only for
 * the indices it lists does it reallocate its parallel arrays and fill them with pixel positions,
 * each built as a tile count times tileSize2 plus an offset, so tileSize2 has to be assigned
 * before any of them runs. loadMapData reads one byte per tile from a resource into mapData and
 * derives a bitmask per tile into heightMap. Every image and stream load swallows its exceptions,
 * so a missing resource leaves null or zero entries rather than failing the caller.
 */
import java.io.InputStream;
import javax.microedition.lcdui.Image;

public final class GameData {
    public static int[] bulletTable;
    public static int[] auxTable;
    public static int bulletCount;
    public static int dyingFrameIdx;
    public static int auxValue;
    public static int auxCounter;
    public static int auxIndex;
    public static boolean auxFlag;
    /**
     * Pixel size of one map tile. Every layout coordinate below is some tile count times this plus
     * a small offset, so if it is still 0 when a load method runs, every position collapses to its
     * bare offset.
     */
    public static int tileSize2;
    /**
     * One entry per tile, in the order the bytes appear in the level resource, mapWidth *
     * mapHeight long. Values above 127 are stored as negative bytes.
     */
    public static byte[] mapData;
    /**
     * Bitmask per tile built in loadMapData, at the same index as the byte in mapData it was
     * derived from.
     */
    private static int[] heightMap;
    /**
     * Set by loadMapData from a fixed table for indices 0 to 9. Any other index keeps the size
     * from the previous call.
     */
    public static int mapWidth;
    public static int mapHeight;
    /**
     * Number of valid entries in fanXs, fanYs and fanZs. It is zero for levels without any, while
     * the arrays keep what an earlier level stored, so only this count tells which entries belong
     * to the current level.
     */
    public static int spriteCount;
    /**
     * Number of valid entries in the door arrays and bulletXTable. Like spriteCount, it is reset
     * to zero for indices that build no layout, while the arrays themselves are left as they were.
     */
    public static int doorCount;
    public static int coinCount2;
    /**
     * Set by loadTrapLayout to the number of entries in the trap tables, and used directly as
     * their allocation length for pipe index 6.
     */
    public static int offsetY;
    public static int bombCount;
    /**
     * Parallel arrays indexed by entry: pixel x, pixel y and a value that loadGroundLayout always
     * sets to 2.
     */
    public static int[] fanXs;
    public static int[] fanYs;
    public static int[] fanZs;
    public static int[] coinXs;
    public static int[] coinYs;
    public static int[] coinTypes;
    /**
     * Parallel per-door arrays, all reallocated to doorCount entries together with bulletXTable,
     * so any value not assigned in a layout starts at 0.
     */
    public static int[] doorX;
    public static int[] doorY;
    public static int[] doorOpen;
    public static int[] doorTile;
    public static int[] doorState;
    /**
     * Although it belongs to the bullet group of fields, loadEnemyLayout sizes it to doorCount and
     * uses it as one more per-door value. Most layouts leave it 0 and a few store small numbers
     * for single doors.
     */
    public static int[] bulletXTable;
    public static int[] bulletYTable;
    /**
     * Trap tables, all allocated by loadTrapLayout with offsetY entries and indexed by trap entry.
     */
    public static int[] bulletDirTable;
    public static int[] bulletTypeTable;
    /**
     * Jagged tables: row i belongs to trap entry i. Within one entry, rows A, B and C always have
     * the same length, which is 1, 2 or 3 depending on the layout.
     */
    public static int[][] patchRowsA;
    public static int[][] patchRowsB;
    public static int[][] patchRowsC;
    public static int[] tileFlagTable;
    public static int[] tileIdTable;
    public static int[] tileTypeTable;
    /**
     * Parallel per-entry arrays filled by loadNpcLayout. bombY and bombTimer receive pixel
     * positions, while bombX and bombRadius receive only 0 or 1.
     */
    public static int[] bombX;
    public static int[] bombY;
    public static int[] bombTimer;
    public static int[] bombRadius;
    public static int effectIndex;
    public static int continueCount;
    public static int bonusCount;
    /**
     * Filled by loadGroundLayout with nine images. A slot stays null if its image, or any image
     * before it, failed to load.
     */
    public static Image[] groundImages;
    private static Image[] effectImagesA;
    private static Image[] effectImagesB;
    private static Image backgroundImage;
    public static Image logoImage;
    private static Image[] bulletImagesA;
    private static Image[] explosionImages;

    /**
     * Resets spriteCount, then for levels 2, 4, 5, 6, 8 and 9 loads the nine /i/gN.png images and
     * places that level's fan entries. For any other level, groundImages and the fan arrays keep
     * whatever an earlier call left in them.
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
     * Loads /i/ll0.png and /i/ll1.png into effectImagesA. It resets no counters and depends on no
     * level index, and a failed first image leaves both slots null.
     */
    static final void loadLifeImages() {
        effectImagesA = new Image[2];
        try {
            for (int imgIdx = 0; imgIdx < 2; imgIdx++) {
                effectImagesA[imgIdx] = Image.createImage(new StringBuffer().append("/i/ll").append(imgIdx).append(".png").toString());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Resets offsetY, then for pipe indices 5, 6 and 9 loads /i/st.png into logoImage and fills
     * the trap tables. Other indices leave the tables from an earlier call in place, with offsetY
     * at 0.
     */
    static final void loadTrapLayout(int pipeIdx) {
        offsetY = 0;
        if (pipeIdx == 5) {
            try {
                logoImage = Image.createImage("/i/st.png");
            } catch (Exception e) {
            }
            offsetY = 1;
            bulletDirTable = new int[1];
            bulletYTable = new int[1];
            bulletTypeTable = new int[1];
            tileIdTable = new int[1];
            tileTypeTable = new int[1];
            tileFlagTable = new int[1];
            patchRowsC = new int[1][];
            patchRowsA = new int[1][];
            patchRowsB = new int[1][];
            // bulletTypeTable, bulletYTable and bulletDirTable receive pixel positions built from
            // tileSize2. tileIdTable and tileTypeTable receive raw numbers that are not scaled by
            // tileSize2.
            bulletTypeTable[0] = (21 * tileSize2) + 23;
            tileIdTable[0] = 49;
            tileTypeTable[0] = 55;
            bulletYTable[0] = 15 * tileSize2;
            bulletDirTable[0] = (18 * tileSize2) + 12;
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
            // offsetY is set first because it also serves as the length of every trap array
            // allocated for this index.
            offsetY = 3;
            bulletDirTable = new int[3];
            bulletYTable = new int[offsetY];
            bulletTypeTable = new int[offsetY];
            tileIdTable = new int[offsetY];
            tileTypeTable = new int[offsetY];
            tileFlagTable = new int[offsetY];
            patchRowsC = new int[offsetY][];
            patchRowsA = new int[offsetY][];
            patchRowsB = new int[offsetY][];
            bulletTypeTable[0] = (4 * tileSize2) + 23;
            tileIdTable[0] = 45;
            tileTypeTable[0] = 51;
            bulletYTable[0] = 26 * tileSize2;
            bulletDirTable[0] = (29 * tileSize2) + 12;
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
            bulletTypeTable[1] = (5 * tileSize2) + 23;
            tileIdTable[1] = 45;
            tileTypeTable[1] = 51;
            // Entries 1 and 2 share the same bulletDirTable value, 71 * tileSize2 + 20, but differ
            // in their other fields, including tileFlagTable, which is 2 for entry 1 and 1 for
            // entry 2.
            bulletYTable[1] = (70 * tileSize2) + 4;
            bulletDirTable[1] = (71 * tileSize2) + 20;
            tileFlagTable[1] = 2;
            patchRowsA[1] = new int[1];
            patchRowsA[1][0] = (71 * tileSize2) + 2;
            patchRowsB[1] = new int[1];
            patchRowsB[1][0] = 1;
            patchRowsC[1] = new int[1];
            patchRowsC[1][0] = 0;
            bulletTypeTable[2] = (7 * tileSize2) + 23;
            tileIdTable[2] = 45;
            tileTypeTable[2] = 51;
            bulletYTable[2] = (69 * tileSize2) + 10;
            bulletDirTable[2] = (71 * tileSize2) + 20;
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
            offsetY = 1;
            bulletDirTable = new int[1];
            bulletYTable = new int[1];
            bulletTypeTable = new int[1];
            tileIdTable = new int[1];
            tileTypeTable = new int[1];
            tileFlagTable = new int[1];
            patchRowsC = new int[1][];
            patchRowsA = new int[1][];
            patchRowsB = new int[1][];
            bulletTypeTable[0] = (17 * tileSize2) + 23;
            tileIdTable[0] = 49;
            tileTypeTable[0] = 55;
            bulletYTable[0] = 20 * tileSize2;
            bulletDirTable[0] = (25 * tileSize2) + 12;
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
            bombX = new int[1];
            bombY = new int[1];
            bombTimer = new int[1];
            // bombY and bombTimer get pixel positions, here (14 * tileSize2) - 4 and (21 *
            // tileSize2) + 10, while bombX and bombRadius get the small value 1.
            bombY[0] = (14 * tileSize2) - 4;
            bombTimer[0] = (21 * tileSize2) + 10;
            bombX[0] = 1;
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
            // The three entries for level 6 all have bombX 1. Only the middle one has bombRadius
            // 0.
            bombCount = 3;
            bombRadius = new int[bombCount];
            bombX = new int[bombCount];
            bombY = new int[bombCount];
            bombTimer = new int[bombCount];
            bombY[0] = (24 * tileSize2) - 4;
            bombTimer[0] = (4 * tileSize2) + 10;
            bombX[0] = 1;
            bombRadius[0] = 1;
            bombY[1] = (75 * tileSize2) + 10;
            bombTimer[1] = (7 * tileSize2) + 10;
            bombX[1] = 1;
            bombRadius[1] = 0;
            bombY[2] = (69 * tileSize2) + 4;
            bombTimer[2] = (5 * tileSize2) + 10;
            bombX[2] = 1;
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
            bombX = new int[1];
            bombY = new int[1];
            bombTimer = new int[1];
            bombY[0] = (19 * tileSize2) - 4;
            bombTimer[0] = (17 * tileSize2) + 10;
            bombX[0] = 1;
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
        try {
            // The path is /m/m followed by the index, with no extension. getResourceAsStream
            // returns null when the resource is absent, so the first read then throws, the
            // exception is caught below, and both arrays stay all zero.
            InputStream is = "".getClass().getResourceAsStream(new StringBuffer().append("/m/m").append(levelIdx).toString());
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
        }
    }

}
