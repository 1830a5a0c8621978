/**
 * Loads one stage on a minimum-priority thread while raising Messages.progress from 20 to 100. It
 * first loads images, tiles and the map, then the stage's layouts and init steps, then view sizes
 * and a camera clamped around the player, then per-stage tables for some stages, which packAll
 * then processes. Only after all of that is GameScreen.scene set to 1. Any exception ends run
 * quietly and leaves the scene as it was.
 */
final class StageLoader implements Runnable {
    /**
     * Stage index passed to every GameData loader and used to pick the per-stage tables; it is set
     * once, by the constructor.
     */
    private final int stage;

    StageLoader(int stageIndex) {
        this.stage = stageIndex;
    }

    public final void run() {
        // Priority 1 is Thread.MIN_PRIORITY, so the thread that paints the progress value is
        // favoured over this loader.
        Thread.currentThread().setPriority(1);
        try {
            Messages.progress = 20;
            GameData.lifeCount = this.stage;
            // Each 100 ms sleep pauses loading so other threads can run. An interrupt here throws
            // and ends the load through the catch below.
            Thread.sleep(100L);
            GameData.loadCloudImages();
            // Messages.progress moves through 20, 30, 40, 60, 80, 90 and 100 in that order and is
            // never lowered here.
            Messages.progress = 30;
            GameData.loadSprites(this.stage);
            Messages.progress = 40;
            GameData.loadLifeImages();
            GameData.loadExplosionImages();
            GameData.loadBlocks();
            Messages.progress = 60;
            GameData.loadTiles();
            Messages.progress = 80;
            GameData.loadTiles2();
            GameData.loadMapData(this.stage);
            Messages.progress = 90;
            Thread.sleep(100L);
            GameData.loadLevelData(this.stage);
            GameData.loadStageData(this.stage);
            GameData.loadEnemyLayout(this.stage);
            GameData.loadCoinLayout(this.stage);
            GameData.loadNpcLayout(this.stage);
            GameData.loadTrapLayout(this.stage);
            GameData.loadPlatforms(this.stage);
            GameData.loadItems(this.stage);
            GameData.loadGroundLayout(this.stage);
            GameData.loadFlagData(this.stage);
            Messages.progress = 100;
            Thread.sleep(100L);
            // Reached only if every loader above returned without throwing.
            GameData.initBoxes(this.stage);
            GameData.initFlags(this.stage);
            GameData.setupStage(this.stage);
            GameData.initKeyPositions(this.stage);
            GameData.initRings(this.stage);
            GameData.loadEffects(this.stage);
            GameData.loadHazards(this.stage);
            GameData.initGround(this.stage);
            // The view is the full screen width and 20 px less than the screen height; hudY marks
            // the top of that 20 px strip.
            GameData.scrollX = GameScreen.width;
            GameData.scrollY = GameScreen.height - 20;
            GameData.hudY = GameScreen.height - 20;
            // Derived view points. For a 176x208 screen: scrollY 188, halfWidth 88, vanishY 94,
            // anchorY 141, menuState 176/6 = 29 and vanishX 88.
            GameData.halfWidth = GameData.scrollX / 2;
            GameData.vanishY = GameData.scrollY / 2;
            GameData.anchorY = 3 * GameData.scrollY / 4;
            GameData.menuState = GameData.scrollX / 6;
            GameData.vanishX = GameData.scrollX >> 1;
            // The number of tiles needed to cover the view plus one, with one more when the size
            // is not a multiple of 24. With tileSize2 24 and a 176x188 view, cameraZoom is
            // 176/24+1 = 8, raised to 9, and shakeAmount is 188/24+1 = 8, raised to 9.
            GameData.cameraZoom = GameData.scrollX / GameData.tileSize2 + 1;
            GameData.shakeAmount = GameData.scrollY / GameData.tileSize2 + 1;
            if (GameData.scrollX % 24 != 0) {
                ++GameData.cameraZoom;
            }
            if (GameData.scrollY % 24 != 0) {
                ++GameData.shakeAmount;
            }
            // The largest camera positions that keep the view inside the map. With mapWidth 40 and
            // tileSize2 24, the horizontal limit is (40-1)*24-176 = 760.
            GameData.vibrationFlag = (GameData.mapWidth - 1) * GameData.tileSize2 - GameScreen.width;
            GameData.languageIndex = (GameData.mapHeight - 1) * GameData.tileSize2 - GameScreen.height;
            // Places the player halfWidth from the left edge, shifted by menuState times facing,
            // and anchorY from the top. With playerX 500 and facing 1: 500-88+29 = 441; playerY
            // 300 gives 300-141 = 159.
            GameData.viewX = GameData.playerX - GameData.halfWidth + GameData.menuState * GameData.facing;
            // viewX and viewY keep the unclamped target, while cameraX and cameraY are clamped
            // below.
            GameData.cameraX = GameData.viewX;
            GameData.viewY = GameData.playerY - GameData.anchorY;
            GameData.cameraY = GameData.viewY;
            // Clamped to the range 0 to limit in this order. If a limit is negative because the
            // map is smaller than the view, the upper check wins and the camera ends at that
            // negative value.
            if (GameData.cameraX < 0) {
                GameData.cameraX = 0;
            }
            if (GameData.cameraX > GameData.vibrationFlag) {
                GameData.cameraX = GameData.vibrationFlag;
            }
            if (GameData.cameraY < 0) {
                GameData.cameraY = 0;
            }
            if (GameData.cameraY > GameData.languageIndex) {
                GameData.cameraY = GameData.languageIndex;
            }
            // Index of the first visible tile column and row; for example, cameraX 441 with
            // tileSize2 24 gives column 18.
            GameData.tileStartX = GameData.cameraX / GameData.tileSize2;
            GameData.tileStartY = GameData.cameraY / GameData.tileSize2;
            // A new zeroed 550-entry array is allocated on every load, replacing any earlier one.
            GameData.packedData = new int[550];
            GameData.hudDirty = true;
            HelpScreen.phase = 0;
            // Stages 1 to 9 each set cursorX and three parallel arrays of that length: flagsA,
            // which starts false, plus hudSlots and colOffsets, which are filled with fixed
            // values. cursorX is assigned first because the arrays are sized from it. Any other
            // stage index matches no case and keeps the count and arrays from earlier.
            switch (this.stage) {
                case 1: {
                    GameData.cursorX = 1;
                    GameData.flagsA = new boolean[1];
                    GameData.hudSlots = new int[GameData.cursorX];
                    GameData.colOffsets = new int[GameData.cursorX];
                    GameData.flagsA[0] = false;
                    GameData.hudSlots[0] = 17;
                    GameData.colOffsets[0] = 11;
                    break;
                }
                case 2: {
                    GameData.cursorX = 1;
                    GameData.flagsA = new boolean[1];
                    GameData.hudSlots = new int[GameData.cursorX];
                    GameData.colOffsets = new int[GameData.cursorX];
                    GameData.flagsA[0] = false;
                    GameData.hudSlots[0] = 22;
                    GameData.colOffsets[0] = 12;
                    break;
                }
                case 3: {
                    GameData.cursorX = 3;
                    GameData.flagsA = new boolean[3];
                    GameData.hudSlots = new int[GameData.cursorX];
                    GameData.colOffsets = new int[GameData.cursorX];
                    GameData.flagsA[0] = false;
                    GameData.hudSlots[0] = 12;
                    GameData.colOffsets[0] = 5;
                    GameData.flagsA[1] = false;
                    GameData.hudSlots[1] = 6;
                    GameData.colOffsets[1] = 4;
                    GameData.flagsA[2] = false;
                    GameData.hudSlots[2] = 14;
                    GameData.colOffsets[2] = 17;
                    break;
                }
                case 4: {
                    GameData.cursorX = 2;
                    GameData.flagsA = new boolean[2];
                    GameData.hudSlots = new int[GameData.cursorX];
                    GameData.colOffsets = new int[GameData.cursorX];
                    GameData.flagsA[0] = false;
                    GameData.hudSlots[0] = 20;
                    GameData.colOffsets[0] = 11;
                    GameData.flagsA[1] = false;
                    GameData.hudSlots[1] = 35;
                    GameData.colOffsets[1] = 3;
                    break;
                }
                case 5: {
                    GameData.cursorX = 3;
                    GameData.flagsA = new boolean[3];
                    GameData.hudSlots = new int[GameData.cursorX];
                    GameData.colOffsets = new int[GameData.cursorX];
                    GameData.flagsA[0] = false;
                    GameData.hudSlots[0] = 11;
                    GameData.colOffsets[0] = 14;
                    GameData.flagsA[1] = false;
                    GameData.hudSlots[1] = 17;
                    GameData.colOffsets[1] = 5;
                    GameData.flagsA[2] = false;
                    GameData.hudSlots[2] = 6;
                    GameData.colOffsets[2] = 14;
                    break;
                }
                // Stage 6 has the most entries, five.
                case 6: {
                    GameData.cursorX = 5;
                    GameData.flagsA = new boolean[5];
                    GameData.hudSlots = new int[GameData.cursorX];
                    GameData.colOffsets = new int[GameData.cursorX];
                    GameData.flagsA[0] = false;
                    GameData.hudSlots[0] = 24;
                    GameData.colOffsets[0] = 10;
                    GameData.flagsA[1] = false;
                    GameData.hudSlots[1] = 38;
                    GameData.colOffsets[1] = 6;
                    GameData.flagsA[2] = false;
                    GameData.hudSlots[2] = 54;
                    GameData.colOffsets[2] = 4;
                    GameData.flagsA[3] = false;
                    GameData.hudSlots[3] = 68;
                    GameData.colOffsets[3] = 9;
                    GameData.flagsA[4] = false;
                    GameData.hudSlots[4] = 77;
                    GameData.colOffsets[4] = 3;
                    break;
                }
                case 7: {
                    GameData.cursorX = 3;
                    GameData.flagsA = new boolean[3];
                    GameData.hudSlots = new int[GameData.cursorX];
                    GameData.colOffsets = new int[GameData.cursorX];
                    GameData.flagsA[0] = false;
                    GameData.hudSlots[0] = 35;
                    GameData.colOffsets[0] = 4;
                    GameData.flagsA[1] = false;
                    GameData.hudSlots[1] = 25;
                    GameData.colOffsets[1] = 18;
                    GameData.flagsA[2] = false;
                    GameData.hudSlots[2] = 7;
                    GameData.colOffsets[2] = 10;
                    break;
                }
                case 8: {
                    GameData.cursorX = 3;
                    GameData.flagsA = new boolean[3];
                    GameData.hudSlots = new int[GameData.cursorX];
                    GameData.colOffsets = new int[GameData.cursorX];
                    GameData.flagsA[0] = false;
                    GameData.hudSlots[0] = 6;
                    GameData.colOffsets[0] = 19;
                    GameData.flagsA[1] = false;
                    GameData.hudSlots[1] = 16;
                    GameData.colOffsets[1] = 29;
                    GameData.flagsA[2] = false;
                    GameData.hudSlots[2] = 2;
                    GameData.colOffsets[2] = 35;
                    break;
                }
                case 9: {
                    GameData.cursorX = 3;
                    GameData.flagsA = new boolean[3];
                    GameData.hudSlots = new int[GameData.cursorX];
                    GameData.colOffsets = new int[GameData.cursorX];
                    GameData.flagsA[0] = false;
                    GameData.hudSlots[0] = 22;
                    GameData.colOffsets[0] = 7;
                    GameData.flagsA[1] = false;
                    GameData.hudSlots[1] = 36;
                    GameData.colOffsets[1] = 15;
                    GameData.flagsA[2] = false;
                    GameData.hudSlots[2] = 26;
                    GameData.colOffsets[2] = 17;
                    break;
                }
            }
            // Reset to 0 so that stages without a case below get a count of zero and the marking
            // loop does nothing; the arrays from an earlier stage stay allocated.
            GameData.cursorY = 0;
            // Only stages 1, 2, 5, 6 and 7 have these tables: activeFlags, indexD, tileIds and
            // indexC, all cursorY long. Stages 1 and 2 have three entries each, and the others
            // have one.
            switch (this.stage) {
                case 1: {
                    GameData.cursorY = 3;
                    GameData.activeFlags = new boolean[3];
                    GameData.indexD = new int[GameData.cursorY];
                    GameData.tileIds = new int[GameData.cursorY];
                    GameData.indexC = new int[GameData.cursorY];
                    GameData.tileIds[0] = 3;
                    GameData.indexC[0] = 13;
                    GameData.indexD[0] = 0;
                    GameData.tileIds[1] = 23;
                    GameData.indexC[1] = 11;
                    GameData.indexD[1] = 1;
                    GameData.tileIds[2] = 23;
                    GameData.indexC[2] = 7;
                    GameData.indexD[2] = 3;
                    break;
                }
                case 2: {
                    GameData.cursorY = 3;
                    GameData.activeFlags = new boolean[3];
                    GameData.indexD = new int[GameData.cursorY];
                    GameData.tileIds = new int[GameData.cursorY];
                    GameData.indexC = new int[GameData.cursorY];
                    GameData.tileIds[0] = 13;
                    GameData.indexC[0] = 12;
                    GameData.indexD[0] = 5;
                    GameData.tileIds[1] = 22;
                    GameData.indexC[1] = 12;
                    GameData.indexD[1] = 2;
                    GameData.tileIds[2] = 19;
                    GameData.indexC[2] = 5;
                    GameData.indexD[2] = 4;
                    break;
                }
                case 5: {
                    GameData.cursorY = 1;
                    GameData.activeFlags = new boolean[1];
                    GameData.indexD = new int[GameData.cursorY];
                    GameData.tileIds = new int[GameData.cursorY];
                    GameData.indexC = new int[GameData.cursorY];
                    GameData.tileIds[0] = 19;
                    GameData.indexC[0] = 21;
                    GameData.indexD[0] = 6;
                    break;
                }
                case 6: {
                    GameData.cursorY = 1;
                    GameData.activeFlags = new boolean[1];
                    GameData.indexD = new int[GameData.cursorY];
                    GameData.tileIds = new int[GameData.cursorY];
                    GameData.indexC = new int[GameData.cursorY];
                    GameData.tileIds[0] = 54;
                    GameData.indexC[0] = 4;
                    GameData.indexD[0] = 8;
                    break;
                }
                case 7: {
                    GameData.cursorY = 1;
                    GameData.activeFlags = new boolean[1];
                    GameData.indexD = new int[GameData.cursorY];
                    GameData.tileIds = new int[GameData.cursorY];
                    GameData.indexC = new int[GameData.cursorY];
                    GameData.tileIds[0] = 36;
                    GameData.indexC[0] = 4;
                    GameData.indexD[0] = 7;
                    break;
                }
            }
            // Sets each of the cursorY activeFlags entries to true, using the shared static
            // GameData.loopIndex as the counter.
            GameData.loopIndex = 0;
            while (GameData.loopIndex < GameData.cursorY) {
                GameData.activeFlags[GameData.loopIndex] = true;
                GameData.loopIndex++;
            }
            // Called only after the per-stage tables above are set.
            GameData.packAll();
            Thread.sleep(100L);
            // The scene switches only after every step above has succeeded; elapsedTime is taken
            // after the final sleep.
            GameScreen.scene = 1;
            GameData.elapsedTime = System.currentTimeMillis();
            if (!GameScreen.loopFailed && GameScreen.soundFailed) {
                Midlet.resumeAfterLoad();
            }
        }
        catch (Exception exception) {
            // Any Exception, including an interrupted sleep or a failing loader, ends the thread
            // here without setting scene 1, so the screen stays on the scene it was already
            // showing.
            return;
        }
    }
}
