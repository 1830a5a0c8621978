import com.hellomoto.fullscreen.FullCn;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameScreen extends FullCn implements Runnable {
    public static final byte[][] spriteInfo = {new byte[]{0, 16, 1}, new byte[]{1, 16, 1}, new byte[]{2, 16, 1}, new byte[]{3, 16, 1}, new byte[]{4, 16, 1}, new byte[]{5, 16, 1}, new byte[]{6, 16, 1}, new byte[]{7, 16, 1}};
    public static final byte[][] emptyTable = new byte[0][];
    public static final byte[][] spareTable = new byte[0][];
    public static int[] stageSpriteMask;
    static SpriteSheet[] fontSprites = new SpriteSheet[2];
    public static boolean enabled;
    public static String[] stageTexts;
    public static int menuIndex = -1;
    public static Actor[] hudActors = new Actor[3];
    static boolean ready;
    static int reserveCount;
    static int[] viewBounds = new int[4];
    static GameScreen instance = null;
    public static Graphics screenGraphics;
    public static int tick = 0;
    public static int tickLimit;
    public static int startTick = ((GameScreen) null).tick;
    public static boolean loading = false;
    public static int entryMode = -1;
    public static int highScore = 0;
    public static boolean dirty;
    public static int gameState;
    public static int nextState;
    public static int prevState;
    public static int stateTimer;
    public static int menuCursor;
    public static int menuTop;
    public static int menuCount;
    public static long lastFrameTime;
    public static long frameDelay = 300L;
    public static int maxActorParams = 20;
    public static int maxActors = 400;
    public static int spriteCount = 22;
    public static int cameraMode;
    public static int cameraX;
    public static int cameraY;
    public static int cameraTargetX;
    public static int cameraTargetY;
    public static int stage;
    static int[] activeBounds = new int[4];
    static int[] screenBounds = new int[4];
    static int scrollX;
    static int scrollY;
    private static int scrollDeltaX;
    private static int scrollDeltaY;
    private static int scrollStepX;
    private static int scrollStepY;
    public static int scrollSteps;
    public static byte[] actorData;
    public static int progress;
    public static int loadStep;
    public static boolean[] customMapStage = {false, false, true, false, false, true, false, false};
    public static byte[] customMapIndex = {-1, -1, 0, -1, -1, 1, -1, -1};
    static final int[] layerSheetIds = {0, 6, 7, -1, 0, 6, 7, -1, 4, 6, 11, -1, 0, 6, 7, -1, 4, 6, 11, 15, 0, 6, 7, -1, 2, 6, 9,
            15, 2, 6, 9, -1};
    static final int[] layerAttrIds = {1, -1, 8, -1, 1, -1, 8, -1, 5, -1, 12, -1, 1, -1, 8, -1, 5, -1, 12, 16, 1, -1, 8, -1, 3,
            -1, 10, 16, 3, -1, 10, -1};
    static final int[] stagePalette = {0, 0, 0, 1, 0, 0, 0, 0};
    static final int[] layerDataOffset = {0, 12, 24, 33, 42, 54, 66, 78};
    public static int layerCount;
    private static SpriteSheet[] layerSheets;
    public static byte[][] tileAttrs;
    public static short[][] tileFrames;
    public static byte[][] layerTiles;
    public static Image[][] tileImages;
    public static int[] layerWidth;
    public static int[] layerHeight;
    public static int[] layerSize;
    public static byte[] tileFlips;
    public static byte[] collisionMap;
    public static byte[] baseCollision;
    public static byte[] altCollision;
    public static int mapWidth;
    public static int mapHeight;
    static byte[] memoryReserve;
    static int[] statusValues = new int[3];
    static Image bufferImage;
    static Graphics bufferGraphics;
    public static SpriteSheet[] sprites;
    static byte[] stageEvents;
    static Actor[] actorList;
    static int[] actorOrder;
    static Actor focusActor;
    private static int[] scratch;
    static int pendingCount = 0;
    public static int playerSpeed = 0;
    public static SpriteSheet overlaySprite = null;
    public static Actor cursorActor = null;
    public static Actor targetActor = null;
    public static Actor selectActor = null;
    public static Actor effectActor = null;
    public static Image backgroundImage;
    public static final int[] gradientColors = {11075328, 9627162, 8178741, 5677155};
    public static int score;
    public static int difficulty = 0;
    private static int savedScore;
    private static int savedDifficulty;
    static int[][] zoneData;
    static int[][] zoneLinks;
    static int[] customMapSize;
    static short textCount;
    private static int gaugeValue;

    private static void gameLogic() {
        // Control mode 1 skips the camera update completely, so the bounds below keep their values
        // from the last frame.
        if (Player.instance.controlMode == 1)
            return;

        preUpdate();

        switch (cameraMode) {
            case 0:
                followPlayer(false);
                // Free camera mode. Clamping on each axis is turned off while the player has a
                // companion.
                clampCamera(!Player.instance.hasCompanion, !Player.instance.hasCompanion, Player.instance.motionState == 0);
                break;
            case 1:
                followCameraTarget();
                clampCamera(false, false, false);
                break;
            case 2:
                stepScroll();
                break;
            case 3:
                followPlayer(true);
                clampCamera(true, true, false);
                // Catch-up mode goes back to normal following once the camera is within one pixel
                // of its target on both axes.
                if (Math.abs(cameraTargetX - cameraX) <= 1 && Math.abs(cameraTargetY - cameraY) <= 1) {
                    setCameraMode(0);
                }
                break;
        }

        // The screen bounds are in pixels with a 10-pixel margin inside the 320x240 view. The view
        // and active bounds are shifted left by 8, which matches the 8-bit fixed-point actor
        // coordinates. The active area reaches 96 pixels past each edge.
        screenBounds[0] = cameraX + 10;
        screenBounds[1] = cameraY + 10;
        screenBounds[2] = 320 + cameraX - 10;
        screenBounds[3] = 240 + cameraY - 10;
        viewBounds[0] = cameraX << 8;
        viewBounds[1] = cameraY << 8;
        viewBounds[2] = (320 + cameraX) << 8;
        viewBounds[3] = (240 + cameraY) << 8;
        activeBounds[0] = (cameraX - 96) << 8;
        activeBounds[1] = (cameraY - 96) << 8;
        activeBounds[2] = (320 + cameraX + 96) << 8;
        activeBounds[3] = (240 + cameraY + 96) << 8;
    }

    // scroll position and steps are kept in 16.16 fixed point
    public static void startScroll(int targetX, int targetY, int duration) {
        // With a zero or negative duration nothing changes, which also keeps the division below
        // from dividing by zero.
        if (duration > 0) {
            // The target names the point to centre on, so half the 320x240 view (160, 120) is
            // taken off to get the top-left camera position.
            scrollDeltaX = targetX - cameraX - 160;
            scrollDeltaY = targetY - cameraY - 120;
            scrollSteps = duration;
            // Each step is halved then doubled again, so the step is always even in 16.16 units.
            // With a delta of 100 pixels over 3 steps: 6553600 / 3 = 2184533, halved to 1092266,
            // doubled to 2184532.
            scrollStepX = (scrollDeltaX << 16) / scrollSteps / 2 << 1;
            scrollStepY = (scrollDeltaY << 16) / scrollSteps / 2 << 1;
            scrollX = cameraX << 16;
            scrollY = cameraY << 16;
        }
    }

    private static void stepScroll() {
        if (scrollSteps > 0) {
            scrollX += scrollStepX;
            scrollY += scrollStepY;
            scrollSteps--;
        }

        // The results are cast to short, so the camera is only valid within the signed 16-bit
        // range.
        cameraX = (short) (scrollX >> 16);
        cameraY = (short) (scrollY >> 16);

        // The camera is clamped so the 320x240 view stays on the map of 16-pixel tiles. The upper
        // bound is applied first and the lower one last, so a map smaller than the view ends up at
        // 0.
        cameraX = (short) Math.min(mapWidth * 16 - 320, cameraX);
        cameraX = (short) Math.max(cameraX, 0);

        cameraY = (short) Math.min(mapHeight * 16 - 240, cameraY);
        cameraY = (short) Math.max(cameraY, 0);
    }

    // loads a stage a little per call; progress runs from 0 to 100
    private static void loadStage(int stageIndex) {
        stage = stageIndex;
        if (progress == 0) {
            // Entry mode 0 records score and difficulty as they were on entering the stage.
            if (entryMode == 0) {
                savedScore = score;
                savedDifficulty = difficulty;
            }

            // Keeps the larger of the stored high score and the current score.
            highScore = highScore >= score ? highScore : score;
            resetStageState();

            openPack("/c", false);
            layerCount = 4;
            layerSheets = new SpriteSheet[layerCount];
            tileAttrs = new byte[layerCount][];

            int i1;
            int i2;
            for (i1 = 0; i1 < layerCount; ++i1) {
                // The layer tables hold four entries per stage, indexed stage*4 + layer. A
                // negative id means that stage has no such layer.
                if (layerSheetIds[stageIndex * 4 + i1] >= 0) {
                    layerSheets[i1] = new SpriteSheet();
                    i2 = 0;
                    if (i1 == 1) {
                        // Only layer 1's sheet is loaded with an offset of 112.
                        i2 = 112;
                    }

                    layerSheets[i1].loadWithOffset(readEntry(layerSheetIds[stageIndex * 4 + i1], false), 0, i2);
                    if (i1 == 0 || i1 == 2) {
                        layerSheets[i1].setPalette(stagePalette[stageIndex]);
                    }

                    byte[] attrs;
                    if ((attrs = readEntry(layerAttrIds[stageIndex * 4 + i1], false)) != null) {
                        tileAttrs[i1] = attrs;
                    }
                }
            }
            closePack();

            if (customMapStage[stage]) {
                try {
                    loadCustomMap(customMapIndex[stage]);
                } catch (Exception exception) {
                }
            }
            // Progress goes up by 4 for each of the first three calls; later calls check for the
            // exact values 4 and 8.
            progress += 4;

        } else if (progress == 4) {
            openPack("/b", false);
            stageEvents = readEntry(2 * stageIndex + 1, false);
            closePack();

            progress += 4;

        } else if (progress == 8) {
            layerTiles = new byte[layerCount][];
            tileFrames = new short[layerCount][];
            layerWidth = new int[layerCount];
            layerHeight = new int[layerCount];
            layerSize = new int[layerCount];
            openPack("/a", false);

            int i1;
            for (i1 = 0; i1 < layerCount; ++i1) {
                if (layerSheetIds[stageIndex * 4 + i1] >= 0) {
                    int entry;
                    byte[] t;
                    // Each layer takes three consecutive entries in pack "/a": header, tile
                    // indices, flip bits. The stage's block starts at layerDataOffset[stage].
                    if ((t = readEntry(entry = layerDataOffset[stageIndex] + 3 * i1, false)) != null) {
                        layerTiles[i1] = readEntry(entry + 1, false);
                        layerWidth[i1] = readShortLE(t, 0);
                        layerHeight[i1] = readShortLE(t, 2);
                        layerSize[i1] = layerWidth[i1] * layerHeight[i1];
                        int frameTotal;
                        // Header layout: width as a little-endian short at byte 0, height at byte
                        // 2, the frame count as an unsigned byte at 4, then that many
                        // little-endian shorts from byte 5.
                        tileFrames[i1] = new short[frameTotal = t[4] & 255];
                        int i5 = 0;

                        for (int offset = 5; i5 < frameTotal; offset += 2) {
                            tileFrames[i1][i5] = readShortLE(t, offset);
                            ++i5;
                        }

                        byte[] flips = readEntry(entry + 2, false);
                        if (i1 == 0) {
                            tileFlips = new byte[flips.length];
                        }

                        for (int i7 = 0; i7 < flips.length; ++i7) {
                            // Each layer keeps its two flip bits at bit position layer*2 within
                            // one shared byte per cell. Layer 0 allocates the array, so it must
                            // come first, and later layers assume their flip data is no longer
                            // than layer 0's.
                            tileFlips[i7] = (byte) (tileFlips[i7] | flips[i7] << i1 * 2);
                        }
                    }
                }
            }

            closePack();
            System.gc();
            if (customMapStage[stage]) {
                mapWidth = customMapSize[0];
                mapHeight = customMapSize[1];
            } else {
                mapWidth = layerWidth[0];
                mapHeight = layerHeight[0];
            }

            // Heap is held back before the sprite loads; the reserve is dropped again at step 99,
            // before the texts are loaded.
            reserveMemory(122880L);
            sprites = new SpriteSheet[spriteCount];
            openPack("/spr", false);
            progress += 4;
            loadStep = 0;

        } else {
            if (progress < 50) {
                loadSprite(loadStep);
                System.gc();
                // The step size is the remaining distance to 50 split over the sprite slots left,
                // so progress reaches 50 on the last slot. Each step is rounded down, which is why
                // the branch at exactly 50 can still be reached.
                progress += (50 - progress) / (21 - loadStep++);
                return;
            }

            // At exactly 50 all sprite entries have been read, so the sprite pack is closed here
            // before the preparation phase starts.
            if (progress == 50) {
                System.gc();
                closePack();
                loadStep = 0;
                ++progress;

            } else if (progress < 95) {
                prepareSprite(loadStep);
                // This is the same spreading as the sprite loading phase, now aiming at 95. The
                // branch above reset loadStep to 0 before this phase began.
                progress += (95 - progress) / (21 - loadStep++);

            } else {
                if (progress == 95) {
                    initStage();
                    ++progress;

                } else if (progress == 96) {
                    buildTileImages();
                    ++progress;

                } else if (progress == 97) {
                    finishLoading();
                    ++progress;

                } else if (progress == 98) {
                    Actor.gridReady = false;
                    // The collision grid is not built for custom-map stages or stage 7, and
                    // gridReady stays false for them.
                    if (!customMapStage[stage] && stage != 7) {
                        Actor.initGrid(mapWidth, mapHeight, 16, 16, collisionMap);
                        Actor.gridReady = true;
                    }

                    ++progress;

                } else if (progress == 99) {
                    flushCache();
                    releaseMemoryReserve();
                    loadTexts(2 + stage);
                    stageTexts = getTexts(0, textCount - 1);
                    flushCache();
                    ++progress;
                }
            }
        }
    }

    private static void resetStage() {
        menuIndex = -1;
        Player.busy = false;
        cameraX = 0;
        cameraY = 0;
        releaseExtraResources();
        resetView();
        playerSpeed = Actor.player.speed;
    }

    private static void releaseExtraResources() {
        freeResource(10);
        freeResource(11);
        freeResource(12);
        System.gc();
    }

    private static void unloadStage() {
        stageEvents = null;
        clearScene();
        clearMapData();
        clearActors();
        clearEffects();
        releaseMemoryReserve();
        closePack();
        sprites = null;
        Actor.releaseGrid();
        stageTexts = null;
        scratch = null;
    }

    private static void clearMapData() {
        layerSheets = null;
        tileAttrs = (byte[][]) null;
        tileFrames = (short[][]) null;
        layerTiles = (byte[][]) null;
        tileImages = (Image[][]) null;
        layerWidth = null;
        layerHeight = null;
        layerSize = null;
        tileFlips = null;
        collisionMap = null;
        baseCollision = null;
        altCollision = null;
        zoneData = (int[][]) null;
        zoneLinks = (int[][]) null;
        customMapSize = null;
        Actor.collisionMap = null;
        scratch = null;
        bufferImage = null;
        bufferGraphics = null;
        backgroundImage = null;
    }

    private static void clearActors() {
        Player.sharedData = null;
        Player.instance = null;
        Actor.player = null;
        Actor.all = null;
        Actor.clearStatics();
        Player.reset();
        EventActor.reset();
        targetActor = null;
        cursorActor = null;
        overlaySprite = null;
        hudActors = null;
        selectActor = null;
        actorList = null;
        actorOrder = null;
        focusActor = null;
        actorData = null;
        effectActor = null;

        System.gc();
    }

    private static void loadActorData() {
        openPack("/b", false);
        actorData = readEntry(2 * stage, false);
        closePack();
    }

    private static void createActors() {
        int pos = 0;
        int[] values = new int[maxActorParams + 4];
        if (actorData == null) {
            loadActorData();
        }

        byte[] data = actorData;
        Actor.all = new Actor[maxActors];
        if (Actor.paths == null) {
            Actor.paths = new int[255][];
        }

        // each record: a count, then that many little-endian shorts (type, id, x, y, params...)
        while (pos < data.length) {
            for (int i1 = 0; i1 < maxActorParams + 4; ++i1) {
                values[i1] = 0;
            }

            int count = data[pos++] & 255;

            for (int i1 = 0; i1 < count; ++i1) {
                // The value is sign-extended through short, so an x or y of -1 stays negative.
                values[i1] = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
            }

            int type = values[0];
            int actorId = values[1];
            int x = values[2];
            int y = values[3];
            int[] params = new int[count - 4];

            for (int i6 = 0; i6 < count - 4; ++i6) {
                params[i6] = values[i6 + 4];
            }

            new StringBuffer().append("actorID:").append(actorId).toString();
            new StringBuffer().append("actorID:").append(actorId).toString();

            try {
                if (type == 0) {
                    // Kind 1 is first built as a plain Actor and then replaced by a Player built
                    // from the same record. Kind 9 is replaced the same way.
                    Actor.all[actorId] = new Actor(type, x, y, params);
                    if (1 == Actor.all[actorId].kind) {
                        Player player = new Player(type, x, y, params);
                        Actor.all[actorId] = player;
                        Actor.player = Actor.all[actorId];
                        if (Actor.all[actorId].params[4] >= 0) {
                            player.hasCompanion = true;
                            player.companion = Actor.spawn(13, 0, x << 8, y << 8, 0, -1, player);
                            if (difficulty == 0) {
                                // Difficulty 0 doubles the player speed; difficulties 2 and 3
                                // halve it. The companion then copies the result.
                                player.speed <<= 1;
                            } else if (difficulty == 2 || difficulty == 3) {
                                player.speed >>= 1;
                            }

                            player.baseSpeed = player.speed;
                            player.companion.baseSpeed = player.baseSpeed;
                            player.companion.speed = player.speed;
                            player.action = 2;
                            player.depth = player.companion.depth;
                            player.setup();
                            player.slot = Actor.typeSlot(6);
                            if (!customMapStage[stage]) {
                                player.snapToGround();
                            }
                        }

                        Player.instance.setup();
                        attachPlayer();
                    } else if (9 == Actor.all[actorId].kind) {
                        Actor.all[actorId] = new Player(type, x, y, params);
                    }
                } else if (type != 1 && type != 5 && type != 205) {
                    if (type == 100) {
                        // A path id at or above 255 is skipped and not stored.
                        if (actorId < Actor.paths.length) {
                            Actor.paths[actorId] = Actor.buildPath(x, y, params);
                        } else {
                            new StringBuffer().append("PP out of bounds").append(actorId).toString();
                        }
                    } else {
                        Actor.all[actorId] = new Actor(type, x, y, params);
                    }
                } else {
                    Actor.all[actorId] = new EventActor(type, x, y, params);
                }
            } catch (Exception havoc) {
                new StringBuffer().append("Actor '").append(actorId).append("' Error").toString();
            }
        }

        if (Actor.all != null) {
            int i;
            for (i = 0; i < Actor.all.length; ++i) {
                if (Actor.all[i] != null) {
                    // Kinds 100, 101 and 104 are linked only after every record is in place, so
                    // links can point at actors that appear later in the data.
                    if (Actor.all[i].kind == 100 || Actor.all[i].kind == 101 || Actor.all[i].kind == 104) {
                        EventActor eventActor = (EventActor) Actor.all[i];
                        new StringBuffer().append("id:").append(i).toString();
                        eventActor.link();
                    }
                }
            }
        }

        if (hudActors == null) {
            hudActors = new Actor[3];
        }

        if (hudActors != null) {
            hudActors[0] = new Actor(14, 0, 0, 0, 0, 33);
            hudActors[1] = new Actor(14, 0, 0, 0, 0, 34);
            hudActors[2] = new Actor(14, 0, 0, 0, 0, 35);

            int i;
            for (i = 0; i < 3; ++i) {
                hudActors[i].visible = false;
            }
        }

        actorData = null;
        new Actor(14, 0, 0, 0, 0, 0);
    }

    public static SpriteSheet getSprite(int i1) {
        // Ids 0 to 99 and 200 and above map to slot id % 100. Ids 100 to 199, and any slot past
        // the array, return null.
        if (i1 >= 0 && i1 % 100 < sprites.length && (i1 <= 99 || i1 >= 200)) {
            int i2 = i1 % 100;
            return sprites[i2];
        }
        return null;
    }

    private static SpriteSheet getFontSprite(int index) {
        if (fontSprites[index] == null) {
            openPack("/font_spr", false);
            fontSprites[index] = new SpriteSheet(index);
            fontSprites[index].load(readEntry(index, false), 0);
            closePack();
        }

        return fontSprites[index];
    }

    // bit n of a stage's mask is set when that stage uses sprite sheet n
    private static void buildSpriteMasks() {
        stageSpriteMask = new int[stageSprites.length];

        // Only sheets 0 to 20 are tested, and they fit in the bits of an int. stageSprites is
        // released afterwards, so this can run only once.
        for (int sheet = 0; sheet < 21; ++sheet) {
            for (int stageNo = 0; stageNo < stageSprites.length; ++stageNo) {
                boolean found = false;

                for (int i4 = 0; i4 < stageSprites[stageNo].length; ++i4) {
                    if (sheet == stageSprites[stageNo][i4]) {
                        found = true;
                        break;
                    }
                }

                if (found) {
                    stageSpriteMask[stageNo] |= 1 << sheet;
                }
            }
        }

        stageSprites = (byte[][]) null;
    }

    private static boolean hasBit(int mask, int bit) {
        if ((mask & 1 << bit) != 0) {
            return true;
        }

        return false;
    }

    private static void loadSprite(int index) {
        if (sprites[index] == null) {
            // Sheets the current stage does not use stay null.
            if (!hasBit(stageSpriteMask[stage], index)) {
                return;
            }

            sprites[index] = new SpriteSheet(index);
            sprites[index].load(readEntry(index, false), 0);

            if (isSpecialSprite(sprites[index]))
                sprites[index].setPalette(stagePalette[stage]);
        }
    }

    static boolean isSpecialSprite(SpriteSheet sprite) {
        if ((sprite == sprites[16]) || (sprite == sprites[3]) || (sprite == sprites[8]) || (sprite == sprites[4]))
            return true;
        else
            return false;
    }

    private static void prepareSprite(int i1) {
        if (sprites[i1] != null && (sprites[i1].format == 1 || isSpecialSprite(sprites[i1]) || i1 == 13 || i1 == 5 && stage == 0)) {
            if (isSpecialSprite(sprites[i1])) {
                sprites[i1].prepare(stagePalette[stage], 0, -1, -1);
                sprites[i1].setPalette(stagePalette[stage]);
            } else if (i1 == 13) {
                sprites[i1].prepare(0, 0, -1, -1);
                // On custom-map stages sheet 13 returns early and is not built.
                if (customMapStage[stage]) {
                    return;
                }
            } else if (i1 == 20) {
                recolorSprite(20, 0, 10 << 4, 3 << 4, gradientColors, 0);
                sprites[i1].prepare(0, 0, -1, -1);
            } else if (i1 == 0) {
                // Sheet 0 is prepared with 100 and returns without build().
                sprites[i1].prepare(0, 0, 100, -1);
                return;
            } else {
                sprites[i1].prepare(0, 0, -1, -1);
            }

            sprites[i1].build();
        }
    }

    private static int writeIntLE(byte[] t, int index, int value) {
        t[index++] = (byte) (value & 255);
        t[index++] = (byte) (value >>> 8 & 255);
        t[index++] = (byte) (value >>> 16 & 255);
        t[index++] = (byte) (value >>> 24 & 255);
        return index;
    }

    private static short readShortLE(byte[] t, int index) {
        return (short) (t[index++] & 255 | (t[index] & 255) << 8);
    }

    private static short readShortBE(byte[] t, int index) {
        return (short) ((t[index++] & 255) << 8 | t[index] & 255);
    }

    private static int readIntLE(byte[] t, int index) {
        return t[index++] & 255 | (t[index++] & 255) << 8 | (t[index++] & 255) << 16 | (t[index] & 255) << 24;
    }

    private static int readIntBE(byte[] t, int index) {
        return (t[index++] & 255) << 24 | (t[index++] & 255) << 16 | (t[index++] & 255) << 8 | t[index] & 255;
    }

    private static void buildCollisionMaps() {
        baseCollision = new byte[layerTiles[0].length];

        int i1;
        for (i1 = 0; i1 < layerTiles[0].length; ++i1) {
            // A negative frame entry marks an empty tile, which adds no collision. Layer 2's bits
            // are ORed onto layer 0's, and both must have the same cell count.
            if (tileFrames[0][layerTiles[0][i1] & 255] >= 0) {
                baseCollision[i1] = tileAttrs[0][layerTiles[0][i1] & 255];
            } else {
                baseCollision[i1] = 0;
            }
        }

        for (i1 = 0; i1 < layerTiles[2].length; ++i1) {
            if (tileFrames[2][layerTiles[2][i1] & 255] >= 0) {
                baseCollision[i1] = (byte) (baseCollision[i1] | tileAttrs[2][layerTiles[2][i1] & 255]);
            }
        }

        if (layerAttrIds[stage * 4 + 3] >= 0) {
            altCollision = new byte[layerTiles[0].length];
            // If layer 3 has no attributes, this returns with altCollision all zeros and
            // collisionMap not yet set.
            if (tileAttrs[3] == null) {
                return;
            }

            for (i1 = 0; i1 < layerTiles[3].length; ++i1) {
                if (tileFrames[3][layerTiles[3][i1] & 255] >= 0) {
                    altCollision[i1] = (byte) (altCollision[i1] | tileAttrs[3][layerTiles[3][i1] & 255]);
                } else {
                    // An empty cell on layer 3 gets bits 12 in the alternate map.
                    altCollision[i1] = (byte) (altCollision[i1] | 12);
                }
            }
        }

        collisionMap = baseCollision;
    }

    static void selectCollisionMap() {
        if (Player.useAltCollision) {
            collisionMap = altCollision;
        } else {
            collisionMap = baseCollision;
        }

        // Actors always collide against the base map, whichever map is selected.
        Actor.collisionMap = baseCollision;
    }

    private static void reserveMemory(long bytesNeeded) {
        // A reserve is taken only when the total heap is under 550 KB. It grabs all free memory
        // except bytesNeeded. For example, with 400000 free and 122880 needed, it holds 277120
        // bytes.
        if (Runtime.getRuntime().totalMemory() < 550 * 1024) {
            if (memoryReserve != null) {
                memoryReserve = null;
            }

            System.gc();
            long freeMemory;
            if ((freeMemory = Runtime.getRuntime().freeMemory()) > bytesNeeded) {
                memoryReserve = new byte[(int) (freeMemory - bytesNeeded)];
                if (memoryReserve != null) {
                    reserveCount++;
                }
            }
        }
    }

    private static void releaseMemoryReserve() {
        memoryReserve = null;
        System.gc();
    }

    private static void buildTileImages() {
        tileImages = new Image[layerCount][];

        int i1;
        for (i1 = 0; i1 < layerCount; ++i1) {
            if (layerSheets[i1] != null && layerSheets[i1].frameCount > 0) {
                tileImages[i1] = new Image[tileFrames[i1].length];
                byte[] attrs = tileAttrs[i1];
                // Attributes are reindexed from sheet frame to tile index, so after this
                // tileAttrs[layer][tile] is that tile's attribute. Layer 1 keeps zeros.
                tileAttrs[i1] = new byte[tileFrames[i1].length];

                for (int i4 = 0; i4 < tileFrames[i1].length; ++i4) {
                    if (tileFrames[i1][i4] >= 0) {
                        tileImages[i1][i4] = layerSheets[i1].frameImage(tileFrames[i1][i4]);

                        if (i1 != 1 && layerSheetIds[stage * 4 + i1] >= 0)
                            tileAttrs[i1][i4] = attrs[tileFrames[i1][i4]];
                    }
                }
            }
        }

        // The sheets are released once their frame images have been taken.
        layerSheets = null;
        System.gc();
    }

    private static void drawTile(Graphics graphics, int tileId, int screenX, int screenY, int layerIndex) {
        if (tileId < 0) {
            return;
        }
        int tileX = tileId % mapWidth;
        int tileY = tileId / mapWidth;

        int layer = layerIndex;
        int index2 = tileIndexAt(layerIndex, tileX, tileY);
        if (index2 < 0) {
            return;
        }
        int frame = layerTiles[layer][index2] & 255;
        // Index 255 marks an empty cell. The value is masked, so it is never negative.
        if (frame < 0 || frame == 255) {
            return;
        }
        if (tileImages[layer][frame] == null) {
            return;
        }
        // two flip bits per layer: bit 0 mirrors, bit 1 flips vertically
        if ((tileFlips[index2] >> layer * 2 & 3) == 0) {
            graphics.drawImage(tileImages[layer][frame], screenX, screenY, Graphics.TOP | Graphics.LEFT);
            return;
        }
        if (((tileFlips[index2] >> layer * 2) & 1) != 0) {
            if (((tileFlips[index2] >> layer * 2) & 2) != 0) {
                // Both flip bits together give a 180-degree rotation, which is a mirror plus a
                // vertical flip.
                graphics.drawRegion(tileImages[layer][frame], 0, 0, 16, 16, Sprite.TRANS_ROT180, screenX, screenY,
                        Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.drawRegion(tileImages[layer][frame], 0, 0, 16, 16, Sprite.TRANS_MIRROR, screenX, screenY,
                        Graphics.TOP | Graphics.LEFT);
            }
        } else {
            if (((tileFlips[index2] >> layer * 2) & 2) != 0) {
                // A vertical flip alone is done as a mirror turned 180 degrees.
                graphics.drawRegion(tileImages[layer][frame], 0, 0, 16, 16, Sprite.TRANS_MIRROR_ROT180, screenX, screenY,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    private static void drawLayers(Graphics graphics, int tileId, int screenX, int screenY) {
        if (tileId < 0)
            return;

        for (int layer = 0; layer < layerCount; ++layer) {
            // Layer 3 is never drawn; it only feeds the alternate collision map.
            if (layer != 3)
                drawTile(graphics, tileId, screenX, screenY, layer);
        }
    }

    public static boolean checkTile(int i1, int i2, int i3, int i4, int i5) {
        return traceClear(i1, i2, i3, i4, i5, null);
    }
}
