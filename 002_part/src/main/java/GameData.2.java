/*
 * Holds the static state of a level (tile map, view position, hero pose and per-entity arrays) and
 * paints the map scene onto a MIDP Graphics. startLoading prepares the screen and hands level
 * building to a background LevelLoader thread, while resetLoaders and releaseCaches drop images
 * and arrays between levels. Each tick, updateScroll eases the view toward its target and
 * recomputes the first visible tile, and updateAnimations steps hazard frames. The paint methods
 * draw entities at world positions, cull them against viewX/viewY with scrollX/scrollY as the view
 * size, and share the static loopIndex as their loop counter.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameData {
    /**
     * Indexed [pose][part][field]: the five parts are drawn far, back, middle, front, near; field
     * 0 picks the image frame, 1 is the horizontal offset from heroX (mirrored when facing left),
     * and 2 is the height above heroY.
     */
    private static int[][][] poseTable;
    public static final int[] valueTable;
    public static final int[][] valueGrid;
    public static boolean[] statusFlags;
    public static boolean[] activeFlags;
    public static int[] hudSlots;
    public static int[] colOffsets;
    public static int[] tileIds;
    public static int[] tileCodes;
    public static int[] tileValues;
    /**
     * Used by the painters as the view width when culling and as the right edge of the band drawn
     * in paintMap.
     */
    public static int scrollX;
    public static int viewOffsetX;
    public static int frameCounter;
    public static int viewOffsetY;
    /**
     * Set to true by updateScroll once idleTimer has counted past 500 ticks.
     */
    public static boolean split;
    /**
     * Tile edge length in pixels; a tile at column c and row r is drawn at (c * tileSize2, r *
     * tileSize2), and view positions are divided by it to find the first visible tile.
     */
    public static int tileSize2;
    /**
     * Row-major map of 1-based tile image indices, getMapWidth tiles per row.
     */
    public static byte[] mapData;
    public static int getMapWidth;
    public static int mapState;
    public static int[] sparkX;
    public static int[] sparkY;
    public static int[] sparkState;
    public static int[] sparkFrame;
    public static int[] sparkTimer;
    public static int[] sparkSpeed;
    public static int[] itemX;
    public static int[] itemY;
    public static int[] itemMinX;
    public static int[] itemMaxX;
    public static int[] itemState;
    public static int[] itemFrame;
    public static int[] fanXs;
    public static int[] fanYs;
    public static int[] fanTypes;
    public static int[] coinXs;
    public static int[] coinYs;
    public static int[] coinTypes;
    public static int[] doorX;
    public static int[] doorY;
    public static int[] doorOpen;
    public static int[] doorTile;
    public static int[] doorState;
    public static int[] switchX;
    public static int[] switchY;
    public static int[] switchState;
    public static int[][] switchTargetsX;
    public static int[][] switchTargetsY;
    public static int[][] switchLinks;
    public static int[] switchTarget;
    public static int[] beamX;
    public static int[] beamY;
    public static int[] beamAngle;
    public static int[] beamState;
    public static int[] beamTimer;
    public static int[] beamLength;
    public static int[] beamSpeed;
    public static int[] beamDir;
    public static int[] beamRange;
    public static int[] beamTargetX;
    public static int[] beamTargetY;
    public static int[] shotState;
    public static int[] shotX;
    public static int[] shotY;
    public static int[] shotDx;
    public static int[] shotDy;
    public static int[] groundSpeed;
    public static int[] groundTimer;
    public static int[] groundStartX;
    public static int[] groundStartY;
    public static int[] groundX;
    public static int[] groundModeB;
    public static int[] groundModeA;
    public static int[] groundStep;
    public static int[] groundFrames;
    public static int[] groundY;
    public static int[] groundLen;
    public static int[] bombY;
    public static int[] bombX;
    public static int[] bombTimer;
    public static int[] bombRadius;
    public static int[] blobXs;
    public static int[] blobYs;
    public static int[] blobZs;
    public static int[][] blobPathX;
    public static int[][] blobPathY;
    public static int[] achievementTable;
    public static int[] blobTargets;
    public static int[] blobRouteIndex;
    public static int[] blobRouteStep;
    public static int[] blobShadowFrames;
    public static int[] blobPathLength;
    public static int[] blobPathPos;
    public static int[][][] blobWaypointsX;
    public static int[][][] blobWaypointsY;
    public static int[] blobHomeX;
    public static int[] blobHomeY;
    public static int[] blobShift;
    public static int[] blobSpeeds;
    public static int[] blobDirs;
    public static int[] blobTimers;
    public static int[] blobStates;
    public static int[] blobRouteTimer;
    public static int[] blobRouteDir;
    public static int[] blobRouteX;
    public static int[] blobRouteY;
    public static int[] coinX;
    public static int[] coinY;
    public static int[] coinValue;
    public static int[] coinFrame;
    public static int[] coinState;
    public static int[] coinSpeed;
    public static int[] coinDir;
    public static int[] coinStartX;
    public static int[] coinStartY;
    public static int[] coinStep;
    public static int[] coinTimer;
    public static int[] coinRange;
    public static int[] gemX;
    public static int[] gemY;
    public static int[] gemValue;
    public static int[] gemFrame;
    public static int[] gemState;
    public static int[] gemSpeed;
    public static int[] gemDir;
    public static int[] gemRange;
    public static int[] gemStep;
    public static int[] gemJump;
    public static int[] gemTimer;
    public static int[] gemStartX;
    public static int[] gemStartY;
    public static int[] crateTable;
    public static int[] barrelTable;
    public static int[] gemBaseTimer;
    public static int[] gemBaseFrames;
    public static int[] gemBaseState;
    /**
     * World coordinates of the view's top-left corner, clamped by updateScroll to the range from 0
     * to vibrationFlag horizontally and 0 to languageIndex vertically.
     */
    public static int viewX;
    public static int viewY;
    static int lastCol;
    static int lastRow;
    static int tileIndex;
    public static int firstCol;
    public static int firstRow;
    public static int visibleCols;
    public static int visibleRows;
    public static int heroX;
    public static int heroY;
    public static int heroPose;
    /**
     * 1 draws the right-facing images anchored top-left; any other value draws the left-facing
     * images anchored top-right.
     */
    public static int heroFacing;
    public static int[] eventX;
    public static int[] eventY;
    public static int[] eventType;
    static int loopIndex;
    static int blinkTimer;
    static int sceneMode;
    static int textTop;
    static int shownLines;
    static int shownChars;
    static int viewHalfHeight;
    /**
     * An x of 0 means that mark is not drawn.
     */
    static int[] markX;
    static int[] markY;
    static int[] pillarX;
    static int[] pillarY;
    static String[] messageLines;
    static boolean[] pillarLit;
    static boolean[] pillarMarked;
    static int[] packedData;
    private static Image[] altTileImages;
    public static Image[] tileImages;
    public static Image[] tileOverlayImages;
    private static Image[] heroRightFar;
    private static Image[] heroRightNear;
    private static Image[] heroRightBack;
    private static Image[] heroRightFront;
    private static Image[] heroRightMiddle;
    private static Image[] heroLeftFar;
    private static Image[] heroLeftNear;
    private static Image[] heroLeftBack;
    private static Image[] heroLeftFront;
    private static Image[] heroLeftMiddle;
    public static Image[] sparkImages;
    public static Image[] itemImages;
    public static Image[] fanImages;
    private static Image[] markerImages;
    private static Image[] doorImages;
    private static Image pickupImage;
    public static Image switchImage;
    private static Image[] bombImages;
    private static Image[] shotImages;
    private static Image[] ghostImages;
    private static Image[] gearImages;
    private static Image[] slimeImages;
    private static Image[] slimeBaseImages;
    public static Image hudImage;
    public static Image[] flyerEffectImages;
    public static Image[] groundImages;
    public static Image[] hudIcons;
    private static Image flyerImage;
    public static Image[] dropImages;
    public static Image dropImage;
    public static Image dropShadowImage;
    private static Image[] cursorImages;
    public static Image[] beamImages;
    private static Image[] markImages;
    /**
     * 0 means stopped; once set non-zero, updateScroll increments it every tick until it exceeds
     * 500.
     */
    static int idleTimer;

    /**
     * The loader runs on its own thread, so level data is not ready when this returns; the screen
     * is prepared and the view reset first, before the thread can touch them.
     */
    public static final void startLoading(int level) {
        GameScreen.prepareLoad();
        GameScreen.resetView();
        new Thread(new LevelLoader(level)).start();
    }

    /**
     * Releases everything a level loaded so it can be garbage collected before the next load. Most
     * arrays become null, but the marker and cursor arrays keep their slots with emptied elements,
     * and the blob route arrays are replaced with one-element arrays (slot 0 with five-entry
     * paths), so code that indexes slot 0 still finds storage.
     */
    public static final void resetLoaders() {
        dropImages = null;
        dropImage = null;
        dropShadowImage = null;
        releaseSprites();
        for (int i = 0; i < 2; i++) {
            markerImages[i] = null;
        }
        for (int i2 = 0; i2 < 7; i2++) {
            cursorImages[i2] = null;
        }
        shotImages = null;
        shotState = null;
        shotX = null;
        shotY = null;
        shotDx = null;
        shotDy = null;
        tileOverlayImages = null;
        tileImages = null;
        releaseMap();
        sparkImages = null;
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
        fanImages = null;
        fanXs = null;
        fanYs = null;
        fanTypes = null;
        doorImages = null;
        doorX = null;
        doorY = null;
        doorOpen = null;
        doorTile = null;
        doorState = null;
        pickupImage = null;
        coinXs = null;
        coinYs = null;
        coinTypes = null;
        bombImages = null;
        bombRadius = null;
        bombY = null;
        bombX = null;
        bombTimer = null;
        switchImage = null;
        switchY = null;
        switchX = null;
        switchState = null;
        switchTarget = null;
        switchLinks = null;
        switchTargetsX = null;
        switchTargetsY = null;
        ghostImages = null;
        blobXs = null;
        blobYs = null;
        blobZs = null;
        blobSpeeds = null;
        blobDirs = null;
        achievementTable = null;
        blobShift = null;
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
        blobShadowFrames = new int[1];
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
        gearImages = null;
        coinX = null;
        coinY = null;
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
        slimeImages = null;
        slimeBaseImages = null;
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
        crateTable = null;
        barrelTable = null;
        gemJump = null;
        gemBaseTimer = null;
        gemBaseState = null;
        gemBaseFrames = null;
        hudImage = null;
        hudIcons = null;
        releaseStage();
        flyerEffectImages = null;
        flyerImage = null;
        groundStartX = null;
        groundStartY = null;
        groundY = null;
        groundLen = null;
        groundX = null;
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
        beamImages = null;
        eventX = null;
        eventY = null;
        eventType = null;
        packedData = null;
        statusFlags = null;
        hudSlots = null;
        colOffsets = null;
        activeFlags = null;
        tileIds = null;
        tileCodes = null;
    }

    /**
     * A lighter release than resetLoaders: sprites, tile images, stage and map data plus the
     * pillar and mark state go, while the per-entity arrays stay.
     */
    public static final void releaseCaches() {
        releaseSprites();
        tileImages = null;
        altTileImages = null;
        releaseStage();
        releaseMap();
        markImages = null;
        markX = null;
        markY = null;
        pillarLit = null;
        pillarMarked = null;
        pillarX = null;
        pillarY = null;
        packedData = null;
    }

    public static final void paintMap(Graphics graphics) {
        // The clip is one row taller than the screen so the clear and the framing lines can reach
        // the bottom edge.
        graphics.setClip(0, 0, GameScreen.width, GameScreen.height + 1);
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameScreen.width, GameScreen.height);
        graphics.setColor(997931);
        // These two lines frame the viewport band just outside its clip; with frameCounter 120 and
        // viewHalfHeight 50 they fall at y 49 and 151 while the band clip spans y 51 to 149.
        graphics.drawLine(0, frameCounter - 21 - viewHalfHeight, scrollX, frameCounter - 21 - viewHalfHeight);
        graphics.drawLine(0, frameCounter - 19 + viewHalfHeight, scrollX, frameCounter - 19 + viewHalfHeight);
        if (messageLines != null) {
            loopIndex = 0;
            while (loopIndex < shownLines) {
                // Fully revealed lines are stacked 16 pixels apart from textTop.
                Midlet.drawString(graphics, messageLines[loopIndex], GameScreen.centerX, textTop + (loopIndex << 4), 2);
                loopIndex++;
            }
            // the line being typed out shows only its first characters
            if (shownLines < messageLines.length) {
                Midlet.drawString(graphics, messageLines[shownLines].substring(0, shownChars), GameScreen.centerX, textTop + (loopIndex << 4), 2);
            }
        }
        // Everything below is clipped to the band between the framing lines, scrollX pixels wide
        // and 2 * viewHalfHeight - 1 tall.
        graphics.setClip(0, frameCounter - 19 - viewHalfHeight, scrollX, (viewHalfHeight << 1) - 1);
        // Shifts world coordinates so the view's top-left lands at screen y frameCounter - 71;
        // e.g. viewY 40 and frameCounter 120 put world y 40 at screen y 49.
        graphics.translate(-viewX, -viewY + (frameCounter - 71));
        // Exclusive end column and row of the visible tile loop.
        lastCol = firstCol + visibleCols;
        lastRow = firstRow + visibleRows;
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
            Image[] imageArr = sceneMode == 0 ? altTileImages : tileImages;
            for (int i2 = firstCol; i2 < lastCol; i2++) {
                for (int i3 = firstRow; i3 < lastRow; i3++) {
                    // Map bytes are 1-based, so 1 selects image 0; with getMapWidth 20, column 3
                    // of row 2 reads mapData[43].
                    tileIndex = mapData[(i3 * getMapWidth) + i2] - 1;
                    graphics2.drawImage(imageArr[tileIndex], i2 * tileSize2, i3 * tileSize2, 0);
                }
            }
        }
        loopIndex = 0;
        while (loopIndex < 2) {
            if (pillarLit[loopIndex]) {
                // The pillar colour alternates every two ticks: blinkTimer % 4 of 2 or 3 gives the
                // first colour, 0 or 1 the second.
                if (blinkTimer % 4 > 1) {
                    graphics.setColor(16742400);
                } else {
                    graphics.setColor(16759296);
                }
                // A 40 by 195 pixel column centred horizontally on pillarX, hanging down from
                // pillarY.
                graphics.fillRect(pillarX[loopIndex] - 20, pillarY[loopIndex], 40, 195);
            }
            loopIndex++;
        }
        Graphics graphics3 = graphics;
        if (heroFacing == 1) {
            // Facing right, each part is anchored top-left with its offset added to heroX.
            graphics3.drawImage(heroRightFar[poseTable[heroPose][0][0]], heroX + poseTable[heroPose][0][1], heroY - poseTable[heroPose][0][2], 0);
            graphics3.drawImage(heroRightBack[poseTable[heroPose][1][0]], heroX + poseTable[heroPose][1][1], heroY - poseTable[heroPose][1][2], 0);
            graphics3.drawImage(heroRightMiddle[poseTable[heroPose][2][0]], heroX + poseTable[heroPose][2][1], heroY - poseTable[heroPose][2][2], 0);
            graphics3.drawImage(heroRightFront[poseTable[heroPose][3][0]], heroX + poseTable[heroPose][3][1], heroY - poseTable[heroPose][3][2], 0);
            graphics3.drawImage(heroRightNear[poseTable[heroPose][4][0]], heroX + poseTable[heroPose][4][1], heroY - poseTable[heroPose][4][2], 0);
        } else {
            Graphics graphics4 = graphics;
            // Facing left, the pre-flipped images use anchor 24 (TOP | RIGHT) and the offsets are
            // subtracted, mirroring the layout about heroX.
            graphics4.drawImage(heroLeftFar[poseTable[heroPose][0][0]], heroX - poseTable[heroPose][0][1], heroY - poseTable[heroPose][0][2], 24);
            graphics4.drawImage(heroLeftBack[poseTable[heroPose][1][0]], heroX - poseTable[heroPose][1][1], heroY - poseTable[heroPose][1][2], 24);
            graphics4.drawImage(heroLeftMiddle[poseTable[heroPose][2][0]], heroX - poseTable[heroPose][2][1], heroY - poseTable[heroPose][2][2], 24);
            graphics4.drawImage(heroLeftFront[poseTable[heroPose][3][0]], heroX - poseTable[heroPose][3][1], heroY - poseTable[heroPose][3][2], 24);
            graphics4.drawImage(heroLeftNear[poseTable[heroPose][4][0]], heroX - poseTable[heroPose][4][1], heroY - poseTable[heroPose][4][2], 24);
        }
        loopIndex = 0;
        while (loopIndex < 2) {
            if (markX[loopIndex] != 0) {
                // Anchor 33 (BOTTOM | HCENTER) stands the mark on its point.
                graphics.drawImage(markImages[loopIndex], markX[loopIndex], markY[loopIndex], 33);
            }
            loopIndex++;
        }
        // The pillar mark only appears while the view is near the top of the map, viewY below 120.
        if (viewY < 120 && pillarMarked[0]) {
            graphics.drawImage(markImages[2], pillarX[0], pillarY[0], 3);
        }
        // Undoes the translation so later painting starts from the screen origin again.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
    }

    /**
     * Moves the view a quarter of the remaining distance each call, carrying the fraction in 1/16
     * units so slow approaches still arrive. From viewX 0 toward 40: 160 >> 4 adds 10, remainder
     * 0; next, 30 << 2 = 120 adds 7 and keeps 8. Arithmetic shift and & 15 keep the same split for
     * negative steps. Tile origins are recomputed only while the view moves.
     */
    static final void updateScroll() {
        // ease the view toward its target in 1/16 steps, keeping the remainder
        if (viewX != comboCount || viewY != multiplierValue) {
            ambientLevel = (comboCount - viewX) << 2;
            ambientTimer = (multiplierValue - viewY) << 2;
            ambientPhase += ambientLevel;
            viewX += ambientPhase >> 4;
            ambientPhase &= 15;
            ambientSeed += ambientTimer;
            viewY += ambientSeed >> 4;
            ambientSeed &= 15;
            // Clamping happens after the step, so an overshoot never shows outside the map.
            if (viewX < 0) {
                viewX = 0;
            }
            if (viewX > vibrationFlag) {
                viewX = vibrationFlag;
            }
            if (viewY < 0) {
                viewY = 0;
            }
            if (viewY > languageIndex) {
                viewY = languageIndex;
            }
            firstCol = viewX / tileSize2;
            firstRow = viewY / tileSize2;
        }
        // Counting only runs while idleTimer is non-zero; it fires after 500 further calls and
        // stops by returning to 0.
        if (idleTimer != 0 && ++idleTimer > 500) {
            idleTimer = 0;
            split = true;
        }
    }

    /**
     * Steps every hazard's opening (state 1) or closing (state 3) by 2 per call. Opening from 0
     * sets Midlet.gameState to 4 on reaching 10 (the 5th call) and settles at 28 in state 2 after
     * 14 calls; closing from 28 sets gameState at 20 (4 calls) and settles at 0 in state 0. The
     * equality checks fire only if frames stay on even values from those start points.
     */
    static final void updateAnimations() {
        loopIndex = 0;
        while (loopIndex < hazardCount) {
            if (animTable[loopIndex] == 1) {
                animFrameTable[loopIndex] += 2;
                if (animFrameTable[loopIndex] == 10) {
                    Midlet.gameState = 4;
                }
                if (animFrameTable[loopIndex] == 28) {
                    animTable[loopIndex] = 2;
                }
            } else if (animTable[loopIndex] == 3) {
                animFrameTable[loopIndex] -= 2;
                if (animFrameTable[loopIndex] == 20) {
                    Midlet.gameState = 4;
                }
                if (animFrameTable[loopIndex] == 0) {
                    animTable[loopIndex] = 0;
                }
            }
            loopIndex++;
        }
    }

    public static final void paintHeroLayer(Graphics graphics) {
        int i = 0;
        // vertical parallax offset relative to the screen line
        if (paused) {
            // Paused parallax shift: the sprite's screen distance from frameCounter scaled by
            // (cameraX2 - tileSize2) / (2 * tileSize2); for heroY - viewY = 150, frameCounter 120,
            // cameraX2 48 and tileSize2 16 it is 30 * 32 / 32 = 30. Integer division truncates
            // toward zero.
            i = ((heroY - viewY) - frameCounter) * (cameraX2 - tileSize2) / (2 * tileSize2);
        }
        if (heroFacing == 1) {
            graphics.drawImage(heroRightFar[poseTable[heroPose][0][0]], heroX + poseTable[heroPose][0][1], (heroY - poseTable[heroPose][0][2]) + i, 0);
            graphics.drawImage(heroRightBack[poseTable[heroPose][1][0]], heroX + poseTable[heroPose][1][1], (heroY - poseTable[heroPose][1][2]) + i, 0);
            graphics.drawImage(heroRightMiddle[poseTable[heroPose][2][0]], heroX + poseTable[heroPose][2][1], (heroY - poseTable[heroPose][2][2]) + i, 0);
            graphics.drawImage(heroRightFront[poseTable[heroPose][3][0]], heroX + poseTable[heroPose][3][1], (heroY - poseTable[heroPose][3][2]) + i, 0);
            graphics.drawImage(heroRightNear[poseTable[heroPose][4][0]], heroX + poseTable[heroPose][4][1], (heroY - poseTable[heroPose][4][2]) + i, 0);
            return;
        }
        graphics.drawImage(heroLeftFar[poseTable[heroPose][0][0]], heroX - poseTable[heroPose][0][1], (heroY - poseTable[heroPose][0][2]) + i, 24);
        graphics.drawImage(heroLeftBack[poseTable[heroPose][1][0]], heroX - poseTable[heroPose][1][1], (heroY - poseTable[heroPose][1][2]) + i, 24);
        graphics.drawImage(heroLeftMiddle[poseTable[heroPose][2][0]], heroX - poseTable[heroPose][2][1], (heroY - poseTable[heroPose][2][2]) + i, 24);
        graphics.drawImage(heroLeftFront[poseTable[heroPose][3][0]], heroX - poseTable[heroPose][3][1], (heroY - poseTable[heroPose][3][2]) + i, 24);
        graphics.drawImage(heroLeftNear[poseTable[heroPose][4][0]], heroX - poseTable[heroPose][4][1], (heroY - poseTable[heroPose][4][2]) + i, 24);
    }

    /**
     * Draws each visible door with the frame chosen by doorOpen, 12 pixels above its base point
     * and shifted by the paused parallax.
     */
    static final void paintBonuses(Graphics graphics) {
        loopIndex = 0;
        while (loopIndex < doorCount) {
            // Visible when x lies within the view width and the base y lies from viewY to 10
            // pixels past the view height.
            if (doorX[loopIndex] <= viewX + scrollX && viewX <= doorX[loopIndex] && viewY <= doorY[loopIndex] && doorY[loopIndex] - 10 <= viewY + scrollY) {
                int i = 0;
                if (paused) {
                    i = ((doorY[loopIndex] - viewY) - frameCounter) * (cameraX2 - tileSize2) / (2 * tileSize2);
                }
                graphics.drawImage(doorImages[doorOpen[loopIndex]], doorX[loopIndex], (doorY[loopIndex] - 12) + i, 0);
            }
            loopIndex++;
        }
    }

    /**
     * Draws each visible pickup box and, depending on its type code, one of two marker overlays.
     */
    static final void paintPickups(Graphics graphics) {
        loopIndex = 0;
        while (loopIndex < coinCount2) {
            // Type 81 is never drawn.
            if (coinXs[loopIndex] <= viewX + scrollX && viewX <= coinXs[loopIndex] && viewY <= coinYs[loopIndex] && coinYs[loopIndex] - 10 <= viewY + scrollY && coinTypes[loopIndex] != 81) {
                int i = 0;
                if (paused) {
                    i = ((coinYs[loopIndex] - viewY) - frameCounter) * (cameraX2 - tileSize2) / (2 * tileSize2);
                }
                graphics.drawImage(pickupImage, coinXs[loopIndex] - 9, (coinYs[loopIndex] - 19) + i, 0);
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
     * Draws visible bombs with bombX as x and bombTimer as the vertical position, a base image, a
     * body frame picked by bombRadius, and a marker once bombY passes 4.
     */
    static final void paintBombs(Graphics graphics) {
        loopIndex = 0;
        while (loopIndex < bombCount) {
            if (bombX[loopIndex] <= viewX + scrollX && viewX <= bombX[loopIndex] + 10 && viewY <= bombTimer[loopIndex] + 15 && bombTimer[loopIndex] <= viewY + scrollY) {
                int i = 0;
                int i2 = 0;
                // Above 10, even bombY values nudge the body and marker right by a pixel, so the
                // bomb shakes every other tick.
                if (bombY[loopIndex] > 10 && bombY[loopIndex] % 2 == 0) {
                    i2 = 1;
                }
                if (paused) {
                    i = ((bombTimer[loopIndex] - viewY) - frameCounter) * (cameraX2 - tileSize2) / (2 * tileSize2);
                }
                graphics.drawImage(bombImages[2], bombX[loopIndex], bombTimer[loopIndex] + i, 0);
                graphics.drawImage(bombImages[bombRadius[loopIndex]], (bombX[loopIndex] - 9) + i2, (bombTimer[loopIndex] - 10) + i, 0);
                if (bombY[loopIndex] > 4) {
                    graphics.drawImage(markerImages[0], (bombX[loopIndex] + 4) + i2, (bombTimer[loopIndex] - 4) + i, 0);
                }
            }
            loopIndex++;
        }
    }

    /**
     * Walks all 20 shot slots: negative states draw a small image centred on the shot, states of 2
     * and up draw a line along (shotDx, shotDy), state 2 adds one image and states 1001 to 1003
     * another.
     */
    static final void paintShots(Graphics graphics) {
        if (shotState[loopIndex] % 2 == 0) {
            graphics.setColor(16753152);
        } else {
            graphics.setColor(16711680);
        }
        loopIndex = 0;
        while (loopIndex < 20) {
            if (shotState[loopIndex] < 0) {
                graphics.drawImage(shotImages[2], shotX[loopIndex] - 2, shotY[loopIndex] - 2, 0);
            }
            if (shotState[loopIndex] >= 2) {
                if (shotState[loopIndex] != 0) {
                    graphics.drawLine(shotX[loopIndex], shotY[loopIndex], shotX[loopIndex] + shotDx[loopIndex], shotY[loopIndex] + shotDy[loopIndex]);
                }
                if (shotState[loopIndex] == 2) {
                    graphics.drawImage(shotImages[0], shotX[loopIndex] - 5, shotY[loopIndex] - 5, 0);
                }
                if (shotState[loopIndex] > 1000 && shotState[loopIndex] < 1004) {
                    graphics.drawImage(shotImages[1], shotX[loopIndex] - 5, shotY[loopIndex] - 5, 0);
                }
            }
            loopIndex++;
        }
    }

    /**
     * Blocks are drawn with no parallax, their top-left 49 pixels above itemY and 12 left of
     * itemX.
     */
    static final void paintBlocks(Graphics graphics) {
        loopIndex = 0;
        while (loopIndex < itemCount) {
            if (itemX[loopIndex] <= viewX + scrollX && viewX <= itemX[loopIndex] && viewY <= itemY[loopIndex] && itemY[loopIndex] - 48 <= viewY + scrollY) {
                graphics.drawImage(itemImages[0], itemX[loopIndex] - 12, itemY[loopIndex] - 49, 0);
            }
            loopIndex++;
        }
    }

    /**
     * Draws each visible ghost with a shadow from the spark frames 24 pixels below it, shifted
     * left by 4 pixels per blobShift step, and its body frame picked by achievementTable.
     */
    static final void paintGhosts(Graphics graphics) {
        loopIndex = 0;
        while (loopIndex < bossPhaseA) {
            if (blobXs[loopIndex] <= viewX + scrollX && viewX <= blobXs[loopIndex] + 10 && viewY <= blobYs[loopIndex] && blobYs[loopIndex] - 20 <= viewY + scrollY) {
                int i = 0;
                if (paused) {
                    i = ((blobYs[loopIndex] - viewY) - frameCounter) * (cameraX2 - tileSize2) / (tileSize2 << 1);
                }
                graphics.drawImage(sparkImages[blobShadowFrames[loopIndex]], (blobXs[loopIndex] - 4) - (blobShift[loopIndex] << 2), blobYs[loopIndex] + 24 + i, 0);
                graphics.drawImage(ghostImages[achievementTable[loopIndex]], blobXs[loopIndex] - 14, blobYs[loopIndex] + i, 0);
            }
            loopIndex++;
        }
    }

    /**
     * Gears are anchored bottom-centre (33) on their point; a coinValue of 10 hides a gear.
     */
    static final void paintGears(Graphics graphics) {
        loopIndex = 0;
        while (loopIndex < bossPhaseB) {
            if (coinX[loopIndex] <= viewX + scrollX && viewX <= coinX[loopIndex] && viewY <= coinY[loopIndex] && coinY[loopIndex] - 20 <= viewY + scrollY && coinValue[loopIndex] != 10) {
                int i = 0;
                if (paused) {
                    i = ((coinY[loopIndex] - viewY) - frameCounter) * (cameraX2 - tileSize2) / (tileSize2 << 1);
                }
                graphics.drawImage(gearImages[coinState[loopIndex]], coinX[loopIndex], coinY[loopIndex] + i, 33);
            }
            loopIndex++;
        }
    }

    /**
     * Each slime is a body lifted crateTable pixels above gemY plus a base shifted barrelTable
     * pixels sideways, both bottom-centred; a gemValue of 10 hides it.
     */
    static final void paintSlimes(Graphics graphics) {
        loopIndex = 0;
        while (loopIndex < bossPhaseC) {
            if (gemX[loopIndex] <= viewX + scrollX && viewX <= gemX[loopIndex] && viewY <= gemY[loopIndex] && gemY[loopIndex] - 30 <= viewY + scrollY && gemValue[loopIndex] != 10) {
                int i = 0;
                if (paused) {
                    // Unlike the other painters, the paused shift here adds one extra pixel.
                    i = ((gemY[loopIndex] - viewY) - frameCounter) * (cameraX2 - tileSize2) / (tileSize2 << 1) + 1;
                }
                graphics.drawImage(slimeImages[gemState[loopIndex]], gemX[loopIndex], (gemY[loopIndex] - crateTable[loopIndex]) + i, 33);
                graphics.drawImage(slimeBaseImages[gemBaseFrames[loopIndex]], gemX[loopIndex] + barrelTable[loopIndex], gemY[loopIndex] + i, 33);
            }
            loopIndex++;
        }
    }

    /**
     * groundX acts as a per-slot state: 0 draws the flyer lifted by groundModeB, adding an effect
     * when that is 1; 4 and 5 draw the drop with parallax; 6 draws a flickering effect; other
     * states draw nothing.
     */
    static final void paintFlyers(Graphics graphics) {
        loopIndex = 0;
        while (loopIndex < boneCount) {
            if (groundX[loopIndex] == 0) {
                if (viewX <= groundStartX[loopIndex] && viewX + scrollX >= groundStartX[loopIndex] && viewY <= groundStartY[loopIndex] && viewY + scrollY >= groundStartY[loopIndex] && groundX[loopIndex] == 0) {
                    graphics.drawImage(flyerImage, groundStartX[loopIndex], groundStartY[loopIndex] - groundModeB[loopIndex], 17);
                    if (groundModeB[loopIndex] == 1) {
                        graphics.drawImage(flyerEffectImages[1], groundStartX[loopIndex], groundStartY[loopIndex] - groundModeB[loopIndex], 17);
                    }
                }
            } else if (groundX[loopIndex] == 4 || groundX[loopIndex] == 5) {
                int i = 0;
                if (paused) {
                    i = ((groundStartY[loopIndex] - viewY) - frameCounter) * (cameraX2 - tileSize2) / (tileSize2 << 1);
                }
                graphics.drawImage(dropImage, groundStartX[loopIndex], groundStartY[loopIndex] - groundModeB[loopIndex] + i, 17);
            } else if (groundX[loopIndex] == 6) {
                // The effect shows only when groundModeB % 3 is 2 and jitters by remainders; for 5
                // it is offset -2 in x and 9 in y.
                if (groundModeB[loopIndex] % 3 > 1) {
                    graphics.drawImage(flyerEffectImages[1], (groundStartX[loopIndex] + (groundModeB[loopIndex] % 5)) - (groundModeB[loopIndex] % 3), (groundStartY[loopIndex] + 5 + (groundModeB[loopIndex] % 6)) - (groundModeB[loopIndex] % 4), 17);
                }
            }
            loopIndex++;
        }
    }

    /**
     * Draws each visible hazard as a black gap that widens with animFrameTable, with one piece
     * rising above and one falling below; at frame 28 the gap spans y - 9 for 74 pixels, the top
     * piece sits at y - 28 and the bottom at y + 47.
     */
    static final void paintFlyerShadows(Graphics graphics) {
        loopIndex = 0;
        while (loopIndex < hazardCount) {
            if (viewX <= animDelayTable[loopIndex] + 16 && viewX + scrollX >= animDelayTable[loopIndex] - 16 && viewY <= animLoopTable[loopIndex] + 38 && viewY + scrollY >= animLoopTable[loopIndex]) {
                graphics.setColor(0);
                graphics.fillRect(animDelayTable[loopIndex] - 16, (animLoopTable[loopIndex] + 19) - animFrameTable[loopIndex], 32, (animFrameTable[loopIndex] << 1) + 18);
                graphics.drawImage(bossImages[0], animDelayTable[loopIndex], animLoopTable[loopIndex] - animFrameTable[loopIndex], 17);
                graphics.drawImage(bossImages[1], animDelayTable[loopIndex], animLoopTable[loopIndex] + 19 + animFrameTable[loopIndex], 17);
            }
            loopIndex++;
        }
    }

    /**
     * Cursor frames 0 to 6 are drawn centred (anchor 3) at effectIndex, continueCount; a
     * bonusCount of 7 or more hides it.
     */
    static final void paintCursor(Graphics graphics) {
        if (bonusCount < 7) {
            graphics.drawImage(cursorImages[bonusCount], effectIndex, continueCount, 3);
        }
    }
}
