/*
 * Holds one level's shared state in static fields and fills it per stage number. Each loader first
 * resets its counter or flag. Then, only for the stages it handles, it loads images by numbered
 * resource path and writes hard-coded positions built as multiples of tileSize2 plus a pixel
 * offset, so tileSize2 must be set before any loader runs. A stage a loader does not handle keeps
 * the arrays from the previous call, so only the reset counts and flags show whether the current
 * stage has that data. Path objects are stored as waypoints and then expanded into per-segment
 * point lists.
 */
import javax.microedition.lcdui.Image;

public final class GameData
{

    public static boolean[] activeFlags;
    public static int[] hudSlots;
    public static int[] colOffsets;
    public static int[] tileIds;
    public static int[] indexC;
    public static int[] indexD;
    public static int scrollX;
    public static int scrollY;
    /**
     * Pixel size of one map cell as used by every loader here. All hard-coded positions are
     * whole-cell multiples of it, so a zero value would reduce them to their bare pixel offsets.
     */
    public static int tileSize2;
    public static int lifeCount;
    public static int enemyCount;
    public static int itemCount;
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
    public static int[] boneXs;
    public static int[] boneYs;
    public static int[] boneZs;
    public static int[] boneUs;
    public static int[] boneVs;
    /**
     * Number of path objects for the current stage. setupStage resets it to 0 and sets it to 1 for
     * stages 5 to 8. It bounds the expansion loop, so only entries below it get mapLayersA and
     * mapLayersB filled.
     */
    public static int bossPhaseA;
    public static int[] blobXs;
    public static int[] blobYs;
    public static int[] blobZs;
    /**
     * Waypoint x values per path object. blobRowsB holds the matching y values at the same
     * indices, so each pair of inner arrays is built with the same length.
     */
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
     * Expanded path points indexed [object][segment][step], with x values here and y values in
     * mapLayersB. Segment k starts at waypoint k and stops short of waypoint k+1.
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
    public static int[] effectX;
    public static int[] effectY;
    public static int currentNode;
    public static int[] effectTimer;
    /**
     * 5x5 link matrix filled by loadEffects. A 1 at [a][b] links node a to node b, every link is
     * written in both directions, and the diagonal stays 0.
     */
    public static int[][] adjacency;
    public static boolean bossDefeated;
    public static int[] enemyCounts;
    public static int[] enemyLimits;
    public static int hazardIndex;
    /**
     * Entry k holds the two indices (k+2) mod 5 and (k+3) mod 5, as set by loadHazards.
     */
    public static int[][] edgePairs;
    public static boolean[] cellLit;
    public static boolean gameOver;
    private static Image[] hudImagesA;
    public static Image[] hudImagesB;
    public static Image[] hudImagesC;
    public static Image[] npcImagesB;
    public static Image[] itemImages;
    private static Image[] blockImages;
    private static Image[] enemyImages;
    public static Image[] effectImages;
    public static Image[] chestImages;

    /**
     * Resets bossPhaseA to 0, then handles stages 5 to 8 in four branches. Each branch loads five
     * enemy frames, allocates one-slot state arrays, writes the stage's waypoints and expands
     * every segment into evenly spaced points. The branches differ only in their waypoints and in
     * blobZs, blobKs and blobLs. Any other stage ends with bossPhaseA at 0 and the earlier arrays
     * untouched.
     */
    static final void setupStage(int i)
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
        effectTimer = new int[5];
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
        blockImages = new Image[3];
        int i = 0;
        // As with the enemy frames, one try around the whole loop means the first failed image
        // ends loading early.
        try {
            while (i < 3) {
                blockImages[i] = Image.createImage(new StringBuffer("/i/bl").append(i).append(".png").toString());
                i++;
            }
        } catch (Exception e) {
        }
        boneXs = new int[20];
        boneYs = new int[20];
        boneZs = new int[20];
        boneUs = new int[20];
        boneVs = new int[20];
    }

    /**
     * Loads 72 tile images into hudImagesB from files numbered 1 to 72, so slot i holds the file
     * numbered i + 1. Both arrays are allocated before any load can fail, so after a normal return
     * neither is null. hudImagesC is left empty here, and hudImagesB is filled only up to the
     * first failed image.
     */
    static final void loadTiles()
    {
        try {
            hudImagesB = new Image[72];
            hudImagesC = new Image[72];
            for (int i = 0; i < 72; i++) {
                hudImagesB[i] = Image.createImage(new StringBuffer("/t/b").append(i + 1).append(".png").toString());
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
     * Resets enemyCount and loads four images into npcImagesB for every stage. Then, for stages 1,
     * 3, 6, 7, 8 and 9 only, it writes one entry (two for stage 8) into six parallel arrays. Other
     * stages keep enemyCount at 0 while the previous arrays stay allocated.
     */
    static final void loadPlatforms(int i)
    {
        enemyCount = 0;
        npcImagesB = new Image[4];
        int i3 = 0;
        try {
            while (i3 < 4) {
                npcImagesB[i3] = Image.createImage(new StringBuffer("/i/l").append(i3).append(".png").toString());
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

}
