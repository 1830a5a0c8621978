/*
 * Holds the object tables for the current level and stage as public static parallel int arrays,
 * plus the images that go with them. loadLevelData fills one group of arrays, counted by
 * bossPhaseB, and loadStageData fills a second group, counted by bossPhaseC. Each loader first
 * loads its PNG frames, then sets its count to zero and, for a known number, sets the count,
 * allocates every array in its group at that length and writes one entry per object. Every
 * position is computed from tileSize2 when the loader runs, so tileSize2 must be set before either
 * call. A later change to tileSize2 does not move positions already loaded.
 */
import javax.microedition.lcdui.Image;

/*
 * Per-level and per-stage object tables. Positions are given in multiples of
 * tileSize2 plus a pixel offset.
 */
public final class GameData {

    public static int[] tileIds;
    public static int[] tileFlags;
    public static int[] tileOffsets;
    /**
     * Grid multiplier for every position written below, as in 8 * tileSize2 + 10. When it is zero,
     * each position becomes just its pixel offset (10 in that example), so it must be set before
     * the loaders are called.
     */
    public static int tileSize2;
    /**
     * Number of valid entries in the per-level arrays after loadLevelData. It is zero for any
     * level without a table, so readers should loop up to this count rather than to an array's
     * length.
     */
    public static int bossPhaseB;
    /**
     * Number of valid entries in the per-stage arrays after loadStageData. It is zero for a stage
     * outside 1 to 9, in which case the stage arrays still hold the previous stage's contents.
     */
    public static int bossPhaseC;
    /**
     * hudSlots and colOffsets form the first per-level pair, indexed from 0 to bossPhaseB - 1.
     * hudSlots takes a column-based value and colOffsets a row-based value plus 24.
     */
    public static int[] hudSlots;
    public static int[] colOffsets;
    /**
     * Per-level arrays that are always allocated together with hudSlots. coinValue starts at 1 and
     * coinState at 0. coinTimer repeats hudSlots, and coinFrame is left at zero by the loader.
     */
    public static int[] coinValue;
    public static int[] coinFrame;
    public static int[] coinState;
    public static int[] coinTimer;
    /**
     * Per-level beam arrays. beamX is a column-based position. beamY starts at 1 and beamLength at
     * -1. beamState starts as a copy of colOffsets, and beamAngle and beamTimer are left at zero.
     */
    public static int[] beamX;
    public static int[] beamY;
    public static int[] beamLength;
    public static int[] beamAngle;
    public static int[] beamState;
    public static int[] beamTimer;
    /**
     * Per-stage arrays, indexed from 0 to bossPhaseC - 1. gemX and gemY give an object's
     * column-based and row-based position, gemValue is always set to 1, and gemState is set to 1
     * or 3.
     */
    public static int[] gemX;
    public static int[] gemY;
    public static int[] gemValue;
    /**
     * Allocated with the stage group but never given a value by loadStageData, so each entry
     * starts at zero. motionGs, motionBs and motionKs are handled the same way.
     */
    public static int[] gateTable;
    public static int[] gemState;
    /**
     * Column-based position set per stage entry. In some entries it equals gemX, for example stage
     * 6 entry 0, and in others it lies a few columns to the left.
     */
    public static int[] ladderTable;
    /**
     * Column-based position, usually at or a few columns right of gemX, with a pixel offset of 18
     * in most entries.
     */
    public static int[] motionAs;
    public static int[] lavaTable;
    public static int[] crateTable;
    public static int[] motionJs;
    public static int[] motionEs;
    public static int[] motionGs;
    public static int[] motionBs;
    public static int[] barrelTable;
    public static int[] iceTable;
    public static int[] hintTable;
    public static int[] motionSteps;
    public static int[] motionKs;
    /**
     * Level image frames, replaced only when loadLevelData gets a level that has a table. For any
     * other level the previous array stays in place.
     */
    private static Image[] frames;
    /**
     * Stage image frames. Both arrays are newly allocated on every loadStageData call, whatever
     * the stage number.
     */
    private static Image[] stageFrames;
    private static Image[] blockFrames;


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
            hudSlots = new int[1];
            colOffsets = new int[bossPhaseB];
            beamState = new int[bossPhaseB];
            coinValue = new int[bossPhaseB];
            coinFrame = new int[bossPhaseB];
            coinState = new int[bossPhaseB];
            coinTimer = new int[bossPhaseB];
            beamX = new int[bossPhaseB];
            beamTimer = new int[bossPhaseB];
            beamY = new int[bossPhaseB];
            beamLength = new int[bossPhaseB];
            beamAngle = new int[bossPhaseB];
            // With tileSize2 = 16, this gives 8 * 16 + 10 = 138, and coinTimer[0] below receives
            // the same 138.
            hudSlots[0] = 8 * tileSize2 + 10;
            // With tileSize2 = 16, this gives 7 * 16 + 24 = 136.
            colOffsets[0] = 7 * tileSize2 + 24;
            // beamState starts from the same value as colOffsets, so the two are equal right after
            // loading.
            beamState[0] = colOffsets[0];
            coinTimer[0] = 8 * tileSize2 + 10;
            // With tileSize2 = 16, this gives 12 * 16 + 10 = 202, which is four columns past
            // hudSlots[0] (138).
            beamX[0] = 12 * tileSize2 + 10;
            // These four starting values are the same for every entry of every level: beamLength
            // -1, beamY 1, coinState 0 and coinValue 1.
            beamLength[0] = -1;
            beamY[0] = 1;
            coinState[0] = 0;
            coinValue[0] = 1;
        }
        // Same layout as level 2 with one entry; only the column of hudSlots, coinTimer and beamX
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
            hudSlots = new int[1];
            colOffsets = new int[bossPhaseB];
            beamState = new int[bossPhaseB];
            coinValue = new int[bossPhaseB];
            coinFrame = new int[bossPhaseB];
            coinState = new int[bossPhaseB];
            coinTimer = new int[bossPhaseB];
            beamX = new int[bossPhaseB];
            beamTimer = new int[bossPhaseB];
            beamY = new int[bossPhaseB];
            beamLength = new int[bossPhaseB];
            beamAngle = new int[bossPhaseB];
            hudSlots[0] = 9 * tileSize2;
            colOffsets[0] = 7 * tileSize2 + 24;
            beamState[0] = colOffsets[0];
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
            hudSlots = new int[1];
            colOffsets = new int[bossPhaseB];
            beamState = new int[bossPhaseB];
            coinValue = new int[bossPhaseB];
            coinFrame = new int[bossPhaseB];
            coinState = new int[bossPhaseB];
            coinTimer = new int[bossPhaseB];
            beamX = new int[bossPhaseB];
            beamTimer = new int[bossPhaseB];
            beamY = new int[bossPhaseB];
            beamLength = new int[bossPhaseB];
            beamAngle = new int[bossPhaseB];
            hudSlots[0] = 36 * tileSize2;
            colOffsets[0] = 7 * tileSize2 + 24;
            beamState[0] = colOffsets[0];
            coinTimer[0] = 36 * tileSize2;
            beamX[0] = 40 * tileSize2 + 10;
            beamLength[0] = -1;
            beamY[0] = 1;
            coinState[0] = 0;
            coinValue[0] = 1;
        }
        // One entry with the row term at 5 instead of 7, giving colOffsets[0] = 5 * tileSize2 +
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
            hudSlots = new int[1];
            colOffsets = new int[bossPhaseB];
            beamState = new int[bossPhaseB];
            coinValue = new int[bossPhaseB];
            coinFrame = new int[bossPhaseB];
            coinState = new int[bossPhaseB];
            coinTimer = new int[bossPhaseB];
            beamX = new int[bossPhaseB];
            beamTimer = new int[bossPhaseB];
            beamY = new int[bossPhaseB];
            beamLength = new int[bossPhaseB];
            beamAngle = new int[bossPhaseB];
            hudSlots[0] = 20 * tileSize2;
            colOffsets[0] = 5 * tileSize2 + 24;
            beamState[0] = colOffsets[0];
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
            hudSlots = new int[4];
            colOffsets = new int[bossPhaseB];
            beamState = new int[bossPhaseB];
            coinValue = new int[bossPhaseB];
            coinFrame = new int[bossPhaseB];
            coinState = new int[bossPhaseB];
            coinTimer = new int[bossPhaseB];
            beamX = new int[bossPhaseB];
            beamTimer = new int[bossPhaseB];
            beamY = new int[bossPhaseB];
            beamLength = new int[bossPhaseB];
            beamAngle = new int[bossPhaseB];
            hudSlots[0] = 26 * tileSize2;
            colOffsets[0] = 8 * tileSize2 + 24;
            beamState[0] = colOffsets[0];
            coinTimer[0] = 26 * tileSize2;
            beamX[0] = 31 * tileSize2 + 10;
            beamLength[0] = -1;
            beamY[0] = 1;
            coinState[0] = 0;
            coinValue[0] = 1;
            // Second entry. Its beamX, at column 30, has no pixel offset and lies left of entry
            // 0's beamX at column 31.
            hudSlots[1] = 28 * tileSize2;
            colOffsets[1] = 8 * tileSize2 + 24;
            beamState[1] = colOffsets[1];
            coinTimer[1] = 28 * tileSize2;
            beamX[1] = 30 * tileSize2;
            beamLength[1] = -1;
            beamY[1] = 1;
            coinState[1] = 0;
            coinValue[1] = 1;
            // Entries 2 and 3 are not in column order: entry 3 at column 68 lies left of entry 2
            // at column 71. Code that reads these arrays cannot assume they are sorted.
            hudSlots[2] = 71 * tileSize2 + 20;
            colOffsets[2] = 12 * tileSize2 + 24;
            beamState[2] = colOffsets[2];
            coinTimer[2] = 71 * tileSize2 + 20;
            beamX[2] = 72 * tileSize2;
            beamLength[2] = -1;
            beamY[2] = 1;
            coinState[2] = 0;
            coinValue[2] = 1;
            hudSlots[3] = 68 * tileSize2 + 20;
            colOffsets[3] = 9 * tileSize2 + 24;
            beamState[3] = colOffsets[3];
            coinTimer[3] = 68 * tileSize2 + 20;
            beamX[3] = 70 * tileSize2 + 10;
            beamLength[3] = -1;
            beamY[3] = 1;
            coinState[3] = 0;
            coinValue[3] = 1;
        }
        // Two entries. Entry 1 uses an offset of 12 in hudSlots, coinTimer and beamX instead of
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
            hudSlots = new int[2];
            colOffsets = new int[bossPhaseB];
            beamState = new int[bossPhaseB];
            coinValue = new int[bossPhaseB];
            coinFrame = new int[bossPhaseB];
            coinState = new int[bossPhaseB];
            coinTimer = new int[bossPhaseB];
            beamX = new int[bossPhaseB];
            beamTimer = new int[bossPhaseB];
            beamY = new int[bossPhaseB];
            beamLength = new int[bossPhaseB];
            beamAngle = new int[bossPhaseB];
            hudSlots[0] = 27 * tileSize2 + 10;
            colOffsets[0] = 18 * tileSize2 + 24;
            beamState[0] = colOffsets[0];
            coinTimer[0] = 27 * tileSize2 + 10;
            beamX[0] = 29 * tileSize2 + 10;
            beamLength[0] = -1;
            beamY[0] = 1;
            coinState[0] = 0;
            coinValue[0] = 1;
            hudSlots[1] = 34 * tileSize2 + 12;
            colOffsets[1] = 17 * tileSize2 + 24;
            beamState[1] = colOffsets[1];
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
}
