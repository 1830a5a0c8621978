/*
 * Holds a level's whole mutable state in static fields, mostly parallel arrays with one slot per
 * object, each group bounded by its own count field. packAll walks those groups in a fixed
 * sequence and writes them one after another into packedData, so anything that reads packedData
 * back must use the same order and the same counts. The count fields, frameCount, lifeCount and
 * heightMap are not written by packAll. The remaining helpers fill a four-cornered shape as two
 * triangles and read a flat row-major height map.
 */
import javax.microedition.lcdui.Graphics;

public final class GameData {

    public static int[]  baseOffsets;

    public static int[][] pairTable;

    public static int[] tileIds;
    public static int frameCount;
    /**
     * lifeCount and frameCount are the only scalars on this line that packAll does not write; the
     * other seven appear at the very end of packedData.
     */
    public static int lifeCount; public static int ammoCount; public static int coinCount; public static int goalX; public static int goalY; public static int angle; public static int energy; public static int moveCount; public static int cursorIndex;
    /**
     * Row-major grid mapWidth cells wide, so cell (x, y) lives at index y * mapWidth + x.
     */
    private static int[] heightMap;
    /**
     * These counts bound the packAll loops, and the pairing is not always by name: offsetY bounds
     * the patch rows, ringCount bounds collisionTable and the corner arrays, boneCount bounds the
     * ground arrays, and hazardCount bounds the anim tables.
     */
    public static int mapWidth; public static int enemyCount; public static int itemCount; public static int fanCount; public static int doorCount; public static int coinCount2; public static int offsetY; public static int bombCount; public static int boxCount; public static int ringCount; public static int boneCount; public static int hazardCount;
    /**
     * Per-enemy parallel arrays, each needing at least enemyCount slots; packAll stores six ints
     * per enemy.
     */
    public static int[] enemyX; public static int[] enemyY; public static int[] atkTable; public static int[] defTable; public static int[] enemyFrame; public static int[] costTable;
    public static int[] itemX; public static int[] itemY; public static int[] expTable; public static int[] itemFrame; public static int[] itemMinX; public static int[] itemMaxX;
    public static int checkpointA; public static int checkpointB; public static int flagPhase; public static int flagTimer;
    public static int[] animTable; public static int[] animFrameTable; public static int[] animDelayTable; public static int[] animLoopTable;
    public static int animSpeedA; public static int animSpeedB; public static int animTimerA; public static int animTimerB; public static int animTimerC; public static int animCountA; public static int animCountB;
    public static int[] fanXs; public static int[] fanYs; public static int[] fanZs;
    public static int[] coinXs; public static int[] coinYs; public static int[] coinTypes;
    public static int[] doorX; public static int[] doorY; public static int[] doorOpen; public static int[] doorTile; public static int[] doorState;
    /**
     * Jagged rows kept in step: for each row below offsetY, the length of patchRowsA's row sets
     * how many columns are read, so the matching rows of B and C must be at least that long.
     */
    public static int[][] patchRowsA; public static int[][] patchRowsB; public static int[][] patchRowsC;
    public static int[] collisionTable; public static int[] cornerYs; public static int[] cornerZs; public static int[] cornerUs; public static int[] cornerVs; public static int[] cornerWs; public static int[] cornerAs; public static int[] cornerBs; public static int[] cornerCs; public static int[] cornerDs; public static int[] cornerEs;
    public static int[] boxX; public static int[] boxY; public static int[] boxStateA; public static int[] boxStateB;
    /**
     * packAll always reads exactly 20 entries from each of these arrays, whatever the counts, so
     * each must hold at least 20.
     */
    public static int[] boneXs; public static int[] boneYs; public static int[] boneZs; public static int[] boneUs; public static int[] boneVs;
    public static int[] groundStartX; public static int[] groundStartY; public static int[] groundX; public static int[] groundY; public static int[] groundModeA; public static int[] groundModeB; public static int[] groundStep; public static int[] groundFrames; public static int[] groundSpeed; public static int[] groundLen; public static int[] groundLenB;
    public static int[] bombX; public static int[] bombY; public static int[] bombTimer; public static int[] bombRadius;
    /**
     * Counts for the blob group, the coin/beam group and the gem group packed near the end of
     * packAll.
     */
    public static int bossPhaseA; public static int bossPhaseB; public static int bossPhaseC;
    /**
     * blobRowsA and blobRowsB are indexed [row][blob], not [blob][row], and blobRowsB needs at
     * least as many rows as blobRowsA because blobRowsA's length drives the loop.
     */
    public static int[] blobXs; public static int[] blobYs; public static int[] blobZs; public static int[][] blobRowsA; public static int[][] blobRowsB; public static int[] achievementTable; public static int[] blobBs; public static int[] blobCs; public static int[] blobDs; public static int[] blobEs; public static int[] blobFs; public static int[] blobGs; public static int[] blobHs; public static int[] blobIs; public static int[] blobJs; public static int[] blobKs; public static int[] blobLs; public static int[] blobMs; public static int[] blobNs; public static int[] blobOs; public static int[] blobPs; public static int[] blobQs; public static int[] blobRs;
    public static int[] coinX; public static int[] coinY; public static int[] coinValue; public static int[] coinFrame; public static int[] coinState; public static int[] coinTimer; public static int[] beamX; public static int[] beamY; public static int[] beamLength; public static int[] beamAngle; public static int[] beamState; public static int[] beamTimer;
    public static int[] gemX; public static int[] gemY; public static int[] gemValue; public static int[] gateTable; public static int[] gemState; public static int[] ladderTable; public static int[] motionAs; public static int[] motionBs; public static int[] lavaTable; public static int[] iceTable; public static int[] motionEs; public static int[] blockTable; public static int[] motionGs; public static int[] crateTable; public static int[] barrelTable; public static int[] motionJs; public static int[] motionKs; public static int[] hintTable;
    public static int effectIndex; public static int continueCount; public static int bonusCount; public static int flashAlpha; public static int fadeAlpha; public static int paramC; public static int activeSlots;
    public static int dialogLine; public static int dialogChar; public static int dialogSpeed; public static int choiceIndex; public static int choiceCount;
    /**
     * loopIndex is a static field rather than a local, so after packAll it is left equal to
     * bossPhaseC, the bound of the last loop.
     */
    public static int halfHeight; public static int inputRepeat; public static int holdTime; public static int dragX; public static int dragY; public static int paramO; public static boolean isLooping; static int loopIndex;
    /**
     * Flat output buffer that packAll overwrites from index 0 and never grows, so it must already
     * be large enough. Its size must be at least 6*enemyCount + 6*itemCount + 4*hazardCount +
     * 3*fanCount + 3*coinCount2 + 5*doorCount + 3*(total patch columns) + 11*ringCount +
     * 4*boxCount + 100 + 11*boneCount + 4*bombCount + (21 + 2*blobRowsA.length)*bossPhaseA +
     * 12*bossPhaseB + 18*bossPhaseC + 38.
     */
    static int[] packedData;

    // Flattens the whole level state into packedData, in a fixed order.
    static final void packAll() {
        // Running write position; each group starts where the previous one ended. For example,
        // with enemyCount 2, the enemies fill indices 0 to 11 and the first item starts at 12.
        int idx = 0;
        for (loopIndex = 0; loopIndex < enemyCount; loopIndex++) { packedData[idx++] = enemyX[loopIndex]; packedData[idx++] = enemyY[loopIndex]; packedData[idx++] = atkTable[loopIndex]; packedData[idx++] = defTable[loopIndex]; packedData[idx++] = enemyFrame[loopIndex]; packedData[idx++] = costTable[loopIndex]; }
        for (loopIndex = 0; loopIndex < itemCount; loopIndex++) { packedData[idx++] = itemX[loopIndex]; packedData[idx++] = itemY[loopIndex]; packedData[idx++] = expTable[loopIndex]; packedData[idx++] = itemFrame[loopIndex]; packedData[idx++] = itemMinX[loopIndex]; packedData[idx++] = itemMaxX[loopIndex]; }
        for (loopIndex = 0; loopIndex < hazardCount; loopIndex++) { packedData[idx++] = animTable[loopIndex]; packedData[idx++] = animFrameTable[loopIndex]; packedData[idx++] = animDelayTable[loopIndex]; packedData[idx++] = animLoopTable[loopIndex]; }
        for (loopIndex = 0; loopIndex < fanCount; loopIndex++) { packedData[idx++] = fanXs[loopIndex]; packedData[idx++] = fanYs[loopIndex]; packedData[idx++] = fanZs[loopIndex]; }
        for (loopIndex = 0; loopIndex < coinCount2; loopIndex++) { packedData[idx++] = coinXs[loopIndex]; packedData[idx++] = coinYs[loopIndex]; packedData[idx++] = coinTypes[loopIndex]; }
        for (loopIndex = 0; loopIndex < doorCount; loopIndex++) { packedData[idx++] = doorX[loopIndex]; packedData[idx++] = doorY[loopIndex]; packedData[idx++] = doorOpen[loopIndex]; packedData[idx++] = doorTile[loopIndex]; packedData[idx++] = doorState[loopIndex]; }
        // Columns are interleaved, three ints per column (A, B, C), rather than one whole row
        // after another. So a row of 4 columns takes 12 slots.
        for (loopIndex = 0; loopIndex < offsetY; loopIndex++) { for (int j = 0; j < patchRowsA[loopIndex].length; j++) { packedData[idx++] = patchRowsA[loopIndex][j]; packedData[idx++] = patchRowsB[loopIndex][j]; packedData[idx++] = patchRowsC[loopIndex][j]; } }
        // Eleven ints per entry in this group.
        for (loopIndex = 0; loopIndex < ringCount; loopIndex++) { packedData[idx++] = collisionTable[loopIndex]; packedData[idx++] = cornerYs[loopIndex]; packedData[idx++] = cornerZs[loopIndex]; packedData[idx++] = cornerUs[loopIndex]; packedData[idx++] = cornerVs[loopIndex]; packedData[idx++] = cornerWs[loopIndex]; packedData[idx++] = cornerAs[loopIndex]; packedData[idx++] = cornerBs[loopIndex]; packedData[idx++] = cornerCs[loopIndex]; packedData[idx++] = cornerDs[loopIndex]; packedData[idx++] = cornerEs[loopIndex]; }
        for (loopIndex = 0; loopIndex < boxCount; loopIndex++) { packedData[idx++] = boxX[loopIndex]; packedData[idx++] = boxY[loopIndex]; packedData[idx++] = boxStateA[loopIndex]; packedData[idx++] = boxStateB[loopIndex]; }
        // This group has a fixed size of 20 entries times 5 ints, 100 values, even when fewer
        // bones are active.
        for (loopIndex = 0; loopIndex < 20; loopIndex++) { packedData[idx++] = boneXs[loopIndex]; packedData[idx++] = boneYs[loopIndex]; packedData[idx++] = boneZs[loopIndex]; packedData[idx++] = boneUs[loopIndex]; packedData[idx++] = boneVs[loopIndex]; }
        // Bounded by boneCount, not by any ground-named count; eleven ints per entry.
        for (loopIndex = 0; loopIndex < boneCount; loopIndex++) { packedData[idx++] = groundStartX[loopIndex]; packedData[idx++] = groundStartY[loopIndex]; packedData[idx++] = groundX[loopIndex]; packedData[idx++] = groundY[loopIndex]; packedData[idx++] = groundModeA[loopIndex]; packedData[idx++] = groundModeB[loopIndex]; packedData[idx++] = groundStep[loopIndex]; packedData[idx++] = groundFrames[loopIndex]; packedData[idx++] = groundSpeed[loopIndex]; packedData[idx++] = groundLen[loopIndex]; packedData[idx++] = groundLenB[loopIndex]; }
        for (loopIndex = 0; loopIndex < bombCount; loopIndex++) { packedData[idx++] = bombX[loopIndex]; packedData[idx++] = bombY[loopIndex]; packedData[idx++] = bombTimer[loopIndex]; packedData[idx++] = bombRadius[loopIndex]; }
        // Each blob writes 3 position values, then one pair per row of blobRowsA, then 18 more.
        // With 4 rows that is 3 + 8 + 18 = 29 ints per blob.
        for (loopIndex = 0; loopIndex < bossPhaseA; loopIndex++) { packedData[idx++] = blobXs[loopIndex]; packedData[idx++] = blobYs[loopIndex]; packedData[idx++] = blobZs[loopIndex]; for (int j = 0; j < blobRowsA.length; j++) { packedData[idx++] = blobRowsA[j][loopIndex]; packedData[idx++] = blobRowsB[j][loopIndex]; } packedData[idx++] = achievementTable[loopIndex]; packedData[idx++] = blobBs[loopIndex]; packedData[idx++] = blobCs[loopIndex]; packedData[idx++] = blobDs[loopIndex]; packedData[idx++] = blobEs[loopIndex]; packedData[idx++] = blobFs[loopIndex]; packedData[idx++] = blobGs[loopIndex]; packedData[idx++] = blobHs[loopIndex]; packedData[idx++] = blobIs[loopIndex]; packedData[idx++] = blobJs[loopIndex]; packedData[idx++] = blobKs[loopIndex]; packedData[idx++] = blobLs[loopIndex]; packedData[idx++] = blobMs[loopIndex]; packedData[idx++] = blobNs[loopIndex]; packedData[idx++] = blobOs[loopIndex]; packedData[idx++] = blobPs[loopIndex]; packedData[idx++] = blobQs[loopIndex]; packedData[idx++] = blobRs[loopIndex]; }
        // Twelve ints per entry: six coin fields followed by six beam fields, all at the same
        // index.
        for (loopIndex = 0; loopIndex < bossPhaseB; loopIndex++) { packedData[idx++] = coinX[loopIndex]; packedData[idx++] = coinY[loopIndex]; packedData[idx++] = coinValue[loopIndex]; packedData[idx++] = coinFrame[loopIndex]; packedData[idx++] = coinState[loopIndex]; packedData[idx++] = coinTimer[loopIndex]; packedData[idx++] = beamX[loopIndex]; packedData[idx++] = beamY[loopIndex]; packedData[idx++] = beamLength[loopIndex]; packedData[idx++] = beamAngle[loopIndex]; packedData[idx++] = beamState[loopIndex]; packedData[idx++] = beamTimer[loopIndex]; }
        // Eighteen ints per entry, all read at the same index across the gem and motion arrays.
        for (loopIndex = 0; loopIndex < bossPhaseC; loopIndex++) { packedData[idx++] = gemX[loopIndex]; packedData[idx++] = gemY[loopIndex]; packedData[idx++] = gemValue[loopIndex]; packedData[idx++] = gateTable[loopIndex]; packedData[idx++] = gemState[loopIndex]; packedData[idx++] = ladderTable[loopIndex]; packedData[idx++] = motionAs[loopIndex]; packedData[idx++] = motionBs[loopIndex]; packedData[idx++] = lavaTable[loopIndex]; packedData[idx++] = iceTable[loopIndex]; packedData[idx++] = motionEs[loopIndex]; packedData[idx++] = blockTable[loopIndex]; packedData[idx++] = motionGs[loopIndex]; packedData[idx++] = crateTable[loopIndex]; packedData[idx++] = barrelTable[loopIndex]; packedData[idx++] = motionJs[loopIndex]; packedData[idx++] = motionKs[loopIndex]; packedData[idx++] = hintTable[loopIndex]; }
        // The fixed scalar tail begins here and takes 38 ints in total, across this line and the
        // five that follow.
        packedData[idx++] = checkpointA; packedData[idx++] = checkpointB; packedData[idx++] = flagPhase; packedData[idx++] = flagTimer;
        packedData[idx++] = animSpeedA; packedData[idx++] = animSpeedB; packedData[idx++] = animTimerA; packedData[idx++] = animTimerB; packedData[idx++] = animTimerC; packedData[idx++] = animCountA; packedData[idx++] = animCountB;
        packedData[idx++] = effectIndex; packedData[idx++] = continueCount; packedData[idx++] = bonusCount; packedData[idx++] = flashAlpha; packedData[idx++] = fadeAlpha; packedData[idx++] = paramC; packedData[idx++] = activeSlots;
        packedData[idx++] = dialogLine; packedData[idx++] = dialogChar; packedData[idx++] = dialogSpeed; packedData[idx++] = choiceIndex; packedData[idx++] = choiceCount;
        // The boolean is stored as 1 for true and 0 for false, so a reader should treat any
        // nonzero value as true.
        packedData[idx++] = halfHeight; packedData[idx++] = inputRepeat; packedData[idx++] = holdTime; packedData[idx++] = dragX; packedData[idx++] = dragY; packedData[idx++] = paramO; packedData[idx++] = isLooping ? 1 : 0;
        // The last write does not advance idx, so idx ends on the final index used and the number
        // of ints written is idx + 1.
        packedData[idx++] = ammoCount; packedData[idx++] = coinCount; packedData[idx++] = goalX; packedData[idx++] = goalY; packedData[idx++] = angle; packedData[idx++] = energy; packedData[idx++] = moveCount; packedData[idx] = cursorIndex;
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
    static final int cellHeightAt(int x, int y) { return heightMap[(y / 24) * mapWidth + (x / 24)]; }
}
