import com.hellomoto.fullscreen.FullCn;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCn implements Runnable {
    public static final byte[][] frameTable = new byte[][] {{0, 16, 1}, {1, 16, 1}, {2, 16, 1}, {3, 16, 1}, {4, 16, 1}, {5, 16, 1}, {6, 16, 1}, {7, 16, 1}};
    public static final byte[][] emptyFrames = new byte[0][];
    public static final byte[][] bonusFrames = new byte[0][];
    public static final byte[][][] frameSetTable = new byte[][][] {GameScreen.frameTable, GameScreen.animFramesA, GameScreen.animFramesC, GameScreen.animFramesD, GameScreen.animFramesE, GameScreen.emptyFrames, GameScreen.animFramesB, GameScreen.bonusFrames};
    public static int[] tempValues;
    static SpriteSheet[] fontSprites = new SpriteSheet[2];
    static SpriteSheet textRenderer = null;
    public static boolean active = false;
    public static String[] labels;
    static int[] cameraBounds = new int[4];
    static int lastState = -1;
    public static int animTick = 0;
    public static long startTime;
    public static Graphics screenGraphics = null;
    public static int selectedIndex = -1;
    public static boolean busy = false;
    public static int coinCount = 0;
    public static long frameDelayMs = 300L;
    static String libName;
    static int libCount;
    static int busyCount = 0;
    public static int cameraX = 0;
    public static int cameraY = 0;
    public static int cameraAxis = 0;
    public static boolean[] enabledItems = new boolean[] {false, false, true, false, false, true, false, false};
    public static byte[][] imageBytes;
    public static short[][] layerIndexes;
    public static byte[][] frameData;
    public static byte[] activeMask;
    public static int mapWidth;
    public static int mapHeight;
    static int[] _cachedItemFlagId = new int[3];
    static int[] counts = new int[3];
    static int[] _cachedItemFlagX = new int[3];
    static int[] _cachedItemFlagY = new int[3];
    static int minX;
    static int counter;
    static int maxX;
    static int maxY;
    static int spawnX;
    static int spawnY;
    static Image backBuffer;
    static Graphics backGraphics;
    static byte[] actorData;
    static boolean loadDone;
    static boolean dirty;
    static int retryCount;
    static int scriptPos;
    static int bodyIndex;
    static int opPos;
    static int instrCount;
    static int waitTicks;
    static int camCurX;
    static int camCurY;
    static int camTargetX;
    static int camTargetY;
    static int camSteps;
    static GameObject[] actors;
    static int[] actorParams;
    private static boolean skillsResumed;

    // Walks from (x1, y1) to (x2, y2) in steps of at most 16 pixels; returns false and stores the hit point on the first tile with the given flags.
    public static boolean isPathClear(int x1, int y1, int x2, int y2, int flags, int[] hit) {
        // The hit point starts as the start point, so callers see (x1, y1) when the start is the
        // only point and no tile blocks.
        if(hit != null) {
            hit[0] = x1;
            hit[1] = y1;
        }

        int dx = x2 - x1;
        int dy = y2 - y1;
        // One step per 16-pixel tile, plus one so a zero-length or sub-tile segment still checks
        // the end point; e.g. dx=40, dy=10 gives 2+1 = 3 steps.
        int steps = Math.max(Math.abs(dx) / 16, Math.abs(dy) / 16);
        steps++;
        // Steps use 20.12 fixed point so fractional increments add up without drift; after the
        // last step the position lands on (x2, y2).
        int stepX = (dx << 12) / steps;
        int stepY = (dy << 12) / steps;
        int curX = x1 << 12;
        int curY = y1 << 12;

        // The start point itself is never tested, only the points after each step, and the end
        // point last.
        for(int i = 0; i < steps; i++) {
            curX += stepX;
            curY += stepY;
            if(hasFlagsAtPixel(curX >> 12, curY >> 12, flags)) {
                if(hit != null) {
                    hit[0] = curX >> 12;
                    hit[1] = curY >> 12;
                }
                return false;
            }
        }

        return true;
    }

    public static void setTileFlags(int tx, int ty, int flags) {
        if(tx >= 0 && ty >= 0 && tx < mapWidth && ty < mapHeight) {
            int offs = tx + ty * mapWidth;
            activeMask[offs] |= flags;
        }
    }

    public static void clearTileFlags(int tx, int ty, int flags) {
        if(tx >= 0 && ty >= 0 && tx < mapWidth && ty < mapHeight) {
            int offs = tx + ty * mapWidth;
            activeMask[offs] &= ~flags;
        }
    }

    // Rebuilds a tile's flags from layers 0 and 2.
    public static void resetTileFlags(int tx, int ty) {
        if(tx >= 0 && ty >= 0 && tx < mapWidth && ty < mapHeight) {
            int offs = tx + ty * mapWidth;
            // A tile index only counts when its layer index is positive; otherwise layer 0
            // contributes no flags and the mask is cleared.
            if(layerIndexes[0][frameData[0][offs]] > 0) {
                activeMask[offs] = imageBytes[0][frameData[0][offs]];
            } else {
                activeMask[offs] = 0;
            }

            // Layer 2 flags are ORed on top of layer 0, so a tile's mask is the union of both
            // layers.
            if(layerIndexes[2][frameData[2][offs]] > 0) {
                activeMask[offs] |= imageBytes[2][frameData[2][offs]];
            }
        }
    }

    // Outside the map only flags 0x4 and 0x8 count as set.
    public static boolean hasTileFlags(int tx, int ty, int flags) {
        // Negative coordinates and cells that tileIndexAt rejects behave the same, so the area
        // outside the map blocks for flags 0x4 and 0x8 only.
        if(tx >= 0 && ty >= 0) {
            int offs;
            if((offs = tileIndexAt(0, tx, ty)) < 0) {
                return (0xc & flags) != 0;
            }

            return (activeMask[offs] & flags) != 0;
        }

        return (0xc & flags) != 0;
    }

    public static boolean hasFlagsAtPixel(int x, int y, int flags) {
        return hasTileFlags(x / 16, y / 16, flags);
    }

    public static boolean isTileOpen(int tx, int ty) {
        // A tile is open when flag 8 is clear; off the map flag 8 always counts as set, so such
        // tiles are never open.
        return !hasTileFlags(tx, ty, 8);
    }

    // Draws the layer 2 tiles marked with flag 1 inside the given pixel area.
    public static void drawForegroundTiles(Graphics graphics, int left, int top, int right, int bottom) {
        int startX = left / 16;
        int startY = top / 16;
        int endX = right / 16;
        int endY = bottom / 16;
        if(startX < 0) {
            startX = 0;
        }

        if(endX >= mapWidth) {
            endX = mapWidth - 1;
        }

        // Only one of the two Y clamps runs: when startY is negative, an endY past the map is not
        // clamped here, and tileIndexAt and the length check below must reject those rows.
        if(startY < 0) {
            startY = 0;
        } else if(endY >= mapHeight) {
            endY = mapHeight - 1;
        }

        for(int xx = startX; xx <= endX; xx++) {
            for(int yy = startY; yy <= endY; yy++) {
                int offs;
                // Tiles whose offset falls outside layer 2's data are skipped instead of read.
                if((offs = tileIndexAt(0, xx, yy)) >= 0 && frameData[2] != null && offs < frameData[2].length) {
                    byte tile = frameData[2][offs];
                    // Only layer 2 tiles with a non-negative layer index and flag bit 1 set are
                    // drawn in front of the sprites.
                    if(layerIndexes[2][tile] >= 0 && (imageBytes[2][tile] & 1) != 0) {
                        drawTile(graphics, offs, xx * 16 - cameraX + 0, yy * 16 - cameraY + 0, 2);
                    }
                }
            }
        }
    }

    private static void resetScrollCache(int layer) {
        _cachedItemFlagX[layer] = -1;
        _cachedItemFlagY[layer] = -1;
        _cachedItemFlagId[layer] = -1;
        counts[layer] = -1;
    }

    private static void redrawLayerRegion(int layer, int startX, int startY, int endX, int endY) {
        if(layer == 0) {
            drawTilesToBuffer(startX, startY, endX, endY);
        } else if(layer == 1) {
            renderTiles(startX, startY, endX, endY);
        } else if(layer == 2) {
            redrawRegion(startX, startY, endX, endY);
        }
    }

    private static void initBackBuffer() {
        // The back buffer is one tile wider and taller than the 320x240 view (22x16 tiles of 16
        // pixels), so a partly scrolled edge tile fits.
        backBuffer = Image.createImage(352, 256);
        backGraphics = backBuffer.getGraphics();
        resetScrollCache(0);
        // maxX, maxY, spawnX and spawnY serve as the screen clip rectangle (0, 0, 320, 240) for
        // blitting the back buffer.
        maxX = 0;
        maxY = 0;
        spawnX = 320;
        spawnY = 240;
    }

    // Scrolls a layer to (x, y) and redraws only the tile rows and columns that came into view.
    private static void scrollTo(int x, int y, int layer, int tileW, int tileH, int tilesAcross, int tilesDown) {
        int tileX = x / tileW;
        int tileY = y / tileH;
        // The window edges are moved in 16-pixel steps until the 320x240 view lies inside a
        // 352x256 window; e.g. x=340 pushes minX from 0 to 16.
        if(layer == 0 && enabledItems[cameraAxis]) {
            while(x + 320 > minX + 352) {
                minX += 16;
            }

            while(x < minX && minX > 0) {
                minX -= 16;
            }

            while(y + 240 > counter + 256) {
                counter += 16;
            }

            while(y < counter && counter > 0) {
                counter -= 16;
            }
        }

        // Tile position of the last scroll, taken from the cached pixel coordinates.
        int lastTileX = _cachedItemFlagId[layer] / tileW;
        int lastTileY = counts[layer] / tileH;
        // Within the same tile only the pixel position is recorded; nothing needs redrawing.
        if(tileX == _cachedItemFlagX[layer] && tileY == _cachedItemFlagY[layer]) {
            _cachedItemFlagId[layer] = x;
            counts[layer] = y;
            return;
        }

        // A first call (cache reset to -1) or a jump of a whole screen or more redraws the full
        // visible tile block.
        if(_cachedItemFlagX[layer] == -1 && _cachedItemFlagY[layer] == -1 || abs(tileX - lastTileX) >= tilesAcross || abs(tileY - lastTileY) >= tilesDown) {
            redrawLayerRegion(layer, tileX, tileY, tileX + tilesAcross, tileY + tilesDown);
        } else {
            // Otherwise only the strip of new columns and the strip of new rows are redrawn, on
            // the side the view moved toward.
            int minTileX = x >= _cachedItemFlagId[layer] ? lastTileX : tileX;
            int minTileY = y >= counts[layer] ? lastTileY : tileY;
            int maxTileX = tileX + lastTileX - minTileX;
            int maxTileY = tileY + lastTileY - minTileY;
            int colStart = _cachedItemFlagId[layer] < x ? minTileX + tilesAcross : minTileX;
            int colEnd = colStart - minTileX + maxTileX;
            // An empty column strip is widened by one column in the direction of motion so the
            // edge column is still refreshed.
            if(colStart == colEnd) {
                if(x > _cachedItemFlagId[layer]) {
                    colStart--;
                } else if(x < _cachedItemFlagId[layer]) {
                    colEnd++;
                }
            }

            int colTop = counts[layer] <= y ? maxTileY : minTileY;
            redrawLayerRegion(layer, colStart, colTop, colEnd, colTop + tilesDown);
            int rowStart = maxTileX;
            int rowEnd = minTileX + tilesAcross;
            int rowTop = counts[layer] < y ? minTileY + tilesDown : minTileY;
            int rowBottom = counts[layer] < y ? maxTileY + tilesDown : maxTileY;
            // Same widening for an empty row strip.
            if(rowTop == rowBottom) {
                if(y > counts[layer]) {
                    rowTop--;
                } else if(y < counts[layer]) {
                    rowBottom++;
                }
            }

            redrawLayerRegion(layer, rowStart, rowTop, rowEnd, rowBottom);
        }

        // The cache must be updated after drawing, because the strip bounds above read the old
        // values.
        _cachedItemFlagX[layer] = tileX;
        _cachedItemFlagY[layer] = tileY;
        _cachedItemFlagId[layer] = x;
        counts[layer] = y;
    }

    private static void updateBackground(int x, int y) {
        scrollTo(x, y, 0, 16, 16, 22, 16);
    }

    private static void drawTilesToBuffer(int startX, int startY, int endX, int endY) {
        if(endX > mapWidth) {
            endX = mapWidth;
        }

        if(endY > mapHeight) {
            endY = mapHeight;
        }

        // Empty ranges after clamping draw nothing.
        if(startX != endX && startY != endY) {
            backGraphics.setClip(0, 0, 352, 256);

            for(int xx = startX; xx < endX; ++xx) {
                for(int yy = startY; yy < endY; ++yy) {
                    int offs = xx + yy * mapWidth;
                    // Tiles go to their position modulo the buffer size, so the buffer works as a
                    // wrapping ring that need not be shifted on scroll.
                    int wX = xx * 16 % 352;
                    int wY = yy * 16 % 256;
                    drawLayers(backGraphics, offs, wX, wY);
                }
            }
        }
    }

    // The back buffer wraps around, so it is drawn in four parts.
    private static void blitBackBuffer() {
        // Splits the wrapped buffer at the camera offset; e.g. cameraX=400 gives x1=48, so columns
        // 48..351 go to the screen's left and 0..47 to its right.
        int x1 = cameraX % 352;
        int y1 = cameraY % 256;
        int w1 = 352 - x1;
        int w2 = x1;
        int h1 = 256 - y1;
        int h2 = y1;
        blitBackBufferPart(0, 0, w1, h1, 0 - x1, 0 - y1);
        blitBackBufferPart(0 + w1, 0, w2, h1, 0 + w1, 0 - y1);
        blitBackBufferPart(0, 0 + h1, w1, h2, 0 - x1, 0 + h1);
        blitBackBufferPart(0 + w1, 0 + h1, w2, h2, 0 + w1, 0 + h1);
    }

    private static void blitBackBufferPart(int x, int y, int w, int h, int drawX, int drawY) {
        clipDrawImage(screenGraphics, backBuffer, maxX, maxY, spawnX, spawnY, x, y, w, h, drawX, drawY);
    }

    /**
     * Clips the part to (clipX, clipY, clipW, clipH) and draws the whole image offset so only that
     * region shows; parts with no width or height draw nothing.
     */
    private static void clipDrawImage(Graphics g, Image image, int clipX, int clipY, int clipW, int clipH, int x, int y, int w, int h, int drawX, int drawY) {
        if(x < clipX) {
            w = w - clipX + x;
            x = clipX;
        }

        if(y < clipY) {
            h = h - clipY + y;
            y = clipY;
        }

        if(x + w > clipX + clipW) {
            w = clipX + clipW - x;
        }

        if(y + h > clipY + clipH) {
            h = clipY + clipH - y;
        }

        if(w > 0 && h > 0) {
            g.setClip(x, y, w, h);
            // Anchor 20 is TOP|LEFT.
            g.drawImage(image, drawX, drawY, 20);
        }
    }

    private static int abs(int i) {
        return i > 0?i:-i;
    }

    /**
     * A negative index ends scripting and resets the camera glide; it returns false only then.
     */
    static boolean startTask(int taskIndex) {
        new StringBuffer().append("StartTask(").append(taskIndex).append(")").toString();
        if(!loadDone) {
            loadDone = true;
        }

        if(taskIndex < 0) {
            retryCount = -1;
            camTargetX = 0;
            camTargetY = 0;
            camSteps = 0;
            return false;
        } else {
            retryCount = 0;

            // Each task is a 2-byte length followed by its body.
            scriptPos = 1;
            // Task data starts at byte 1; tasks are walked one by one, skipping each body by its
            // stored length.
            bodyIndex = readShortLE(actorData, scriptPos);

            while(retryCount < taskIndex) {
                ++retryCount;
                scriptPos += 2 + bodyIndex;
                bodyIndex = readShortLE(actorData, scriptPos);
            }

            scriptPos += 2;
            new StringBuffer().append("TaskLength: ").append(bodyIndex).append(" bytes").toString();
            // bodyIndex becomes the absolute end offset of the task body, not its length.
            bodyIndex += scriptPos;
            opPos = scriptPos;
            instrCount = 0;
            waitTicks = 0;
            camTargetX = 0;
            camTargetY = 0;
            camSteps = 0;
            // Each start gives fresh actor slots (150) and animation bases (32), dropping objects
            // of the previous task.
            actors = new GameObject[150];
            actorParams = new int[32];
            // The camera glide starts from the current camera in 8.8 fixed point.
            camCurX = fixedFromInt(cameraX);
            camCurY = fixedFromInt(cameraY);
            dirty = false;
            return true;
        }
    }

    private static void runTaskToWait() {
        // Runs the task with waits skipped until it ends or a step runs no new instruction.
        do {
            stepTask(true);
        } while(opPos < bodyIndex && instrCount != 0);

    }

    static void stopTask() {
        if(loadDone) {
            loadDone = false;
            actors = null;
            actorParams = null;
        }
    }

    private static void runTask() {
        stepTask(false);
    }

    // Runs script opcodes until a wait, the end of the task or a task switch.
    private static void stepTask(boolean skipWait) {
        int op;
        byte opInfo;
        // The task stops only when its body is used up and no wait is pending.
        if(opPos == bodyIndex && waitTicks == 0) {
            stopTask();
        } else {
            if(camSteps > 0) {
                // Moves 1/camSteps of the remaining distance each tick, so the camera reaches the
                // target exactly when camSteps hits 0; e.g. 0 to 256 in 4 steps gives 64, 128,
                // 192, 256.
                camCurX = ((camSteps - 1) * camCurX + camTargetX) / camSteps;
                camCurY = ((camSteps - 1) * camCurY + camTargetY) / camSteps;
                --camSteps;
            }

            GameObject obj;
            for(op = 0; op < 150; ++op) {
                obj = actors[op];
                // Actors with flag 0x20000000 set are not updated.
                if(obj != null && (obj.flags & 0x20000000) == 0) {
                    obj.update();
                }
            }

            do {
                if(waitTicks > 0) {
                    --waitTicks;
                    // When skipping, a pending wait is cleared after one tick instead of counting
                    // down.
                    if(skipWait) {
                        waitTicks = 0;
                    }
                    break;
                }

                if(opPos >= bodyIndex) {
                    break;
                }

                // The opcode start is kept so a blocking instruction can rewind and retry on the
                // next tick.
                op = opPos;
                opInfo = actorData[opPos++];
                ++instrCount;
                switch(opInfo) {
                    case 11:
                        short x = readShortLE(actorData, opPos);
                        opPos += 2;
                        short y = readShortLE(actorData, opPos);
                        opPos += 2;
                        int steps = actorData[opPos++] & 255;
                        new StringBuffer().append("Camera.MoveTo(").append(x).append(", ").append(y).append(", ").append(steps).append(");").toString();
                        camTargetX = fixedFromInt(x);
                        camTargetY = fixedFromInt(y);
                        // Zero steps moves the camera at once instead of gliding.
                        if(steps == 0) {
                            camCurX = camTargetX;
                            camCurY = camTargetY;
                        }

                        camSteps = steps;
                        if(steps == 0) {
                            setCameraPosition(intFromFixed(camCurX), intFromFixed(camCurY));
                        }
                        break;
                    case 21:
                        int objID = actorData[opPos++] & 255;
                        int spriteNo = actorData[opPos++] & 255;
                        int animNo = actorData[opPos++] & 255;
                        short x2 = readShortLE(actorData, opPos);
                        opPos += 2;
                        short y2 = readShortLE(actorData, opPos);
                        opPos += 2;
                        int flags = actorData[opPos++] & 255;
                        new StringBuffer().append("Sprite[").append(objID).append("].New(").append(spriteNo).append(", ").append(animNo).append(", ").append(x2).append(", ").append(y2).append(", ").append(flags).append(");").toString();
                        actors[objID] = new GameObject(animNo, x2, y2);
                        break;
                    case 22:
                        int objID2 = actorData[opPos++] & 255;
                        new StringBuffer().append("Sprite[").append(objID2).append("].Delete();").toString();
                        actors[objID2] = null;
                        break;
                    case 23:
                        int objID3 = actorData[opPos++] & 255;
                        int flags2 = readIntLE(actorData, opPos);
                        opPos += 4;
                        new StringBuffer().append("Sprite[").append(objID3).append("].AddFlags(0x").append(Integer.toHexString(flags2)).append(");").toString();
                        actors[objID3].flags |= flags2;
                        break;
                    case 24:
                        int objID4 = actorData[opPos++] & 255;
                        int flags3 = readIntLE(actorData, opPos);
                        opPos += 4;
                        new StringBuffer().append("Sprite[").append(objID4).append("].RemoveFlags(0x").append(Integer.toHexString(flags3)).append(");").toString();
                        actors[objID4].flags &= ~flags3;
                        break;
                    case 26:
                        int objID5 = actorData[opPos++] & 255;
                        int animNo2 = actorData[opPos++] & 255;
                        new StringBuffer().append("Sprite[").append(objID5).append("].SetAnim(").append(animNo2).append(");").toString();
                        actors[objID5].setAnim(animNo2);
                        break;
                    case 27:
                        int objID6 = actorData[opPos++] & 255;
                        int animNo3 = actorData[opPos++] & 255;
                        int modId = actorData[opPos++] & 255;
                        new StringBuffer().append("Sprite[").append(objID6).append("].SetAnimEx(").append(animNo3).append(", ").append(modId).append(");").toString();
                        // The animation is offset by the base stored by opcode 46 under modId.
                        actors[objID6].setAnim(animNo3 + actorParams[modId]);
                        break;
                    case 29:
                        int objID7 = actorData[opPos++] & 255;
                        new StringBuffer().append("Sprite[").append(objID7).append("].ApplyAnimOff();").toString();
                        break;
                    case 30:
                        int objID8 = actorData[opPos++] & 255;
                        short x3 = readShortLE(actorData, opPos);
                        opPos += 2;
                        short y3 = readShortLE(actorData, opPos);
                        opPos += 2;
                        new StringBuffer().append("Sprite[").append(objID8).append("].SetPos(").append(x3).append(", ").append(y3).append(");").toString();
                        actors[objID8].position[0] = fixedFromInt(x3);
                        actors[objID8].position[1] = fixedFromInt(y3);
                        break;
                    case 31:
                        int objID9 = actorData[opPos++] & 255;
                        short x4 = readShortLE(actorData, opPos);
                        opPos += 2;
                        short y4 = readShortLE(actorData, opPos);
                        opPos += 2;
                        actors[objID9].velocityX = fixedFromInt(x4);
                        actors[objID9].velocityY = fixedFromInt(y4);
                        new StringBuffer().append("Sprite[").append(objID9).append("].SetSpeed(").append(x4).append(", ").append(y4).append(");").toString();
                        break;
                    case 33:
                        int objID10 = actorData[opPos++] & 255;
                        int vpn = actorData[opPos++] & 255;
                        new StringBuffer().append("Sprite[").append(objID10).append("].SetPalette(").append(vpn).append(");").toString();
                        actors[objID10].palette = vpn;
                        break;
                    case 41:
                        int objID11 = actorData[opPos++] & 255;
                        new StringBuffer().append("WaitEndAnim(").append(objID11).append(");").toString();
                        // Rewinds to the opcode and undoes the count, so the same wait is tried
                        // again next tick.
                        if(!skipWait && !actors[objID11].animationEnded) {
                            opPos = op;
                            --instrCount;
                            return;
                        }
                        break;
                    case 42:
                        int wait = actorData[opPos++] & 255;
                        new StringBuffer().append("Wait(").append(wait).append(");").toString();
                        waitTicks = wait;
                        break;
                    case 43:
                        int eventParam1 = actorData[opPos++] & 255;
                        int eventParam2 = actorData[opPos++] & 255;
                        new StringBuffer().append("Event(").append(eventParam1).append(", ").append(eventParam2).append(");").toString();
                        triggerEvent(eventParam1, eventParam2);
                        break;
                    case 44:
                        int iTask = actorData[opPos++] & 255;
                        // A task switch resets opPos and bodyIndex, so this step must return at
                        // once rather than continue the loop.
                        startTask(iTask);
                        return;
                    case 46:
                        int spriteNo1 = actorData[opPos++] & 255;
                        int animNo1 = actorData[opPos++] & 255;
                        new StringBuffer().append("SetAnimBase(").append(spriteNo1).append(", ").append(animNo1).append(");").toString();
                        actorParams[spriteNo1] = animNo1;
                        break;
                    default:
                        // An unknown opcode consumes only its one byte, so any operands that
                        // follow are read as opcodes.
                        new StringBuffer().append("ERROR !!! (Instr: ").append(instrCount).append(",  OpCodePos: ").append(opPos).append("/").append(bodyIndex).append(")").toString();
                }
            } while(opPos != bodyIndex);
        }

    }

    private static void triggerEvent(int eventID, int param) {
        new StringBuffer().append("TriggerEvent(").append(eventID).append(", ").append(param).append(")...").toString();
        // Event IDs -1, 6 and 24 are accepted but do nothing.
        if(eventID == -1) {
            ;
        } else if(eventID == 5) {
            startTask(param);
        } else if(eventID == 0) {
            switch(param) {
                case 0:
                    Unit.resumeSkills();
                    skillsResumed = true;
                    break;
                case 1:
                    Unit.pauseSkills();
                    break;
                case 2:
                    GameObject.hero.flags = bitClear(GameObject.hero.flags, 8388608);
                    break;
                case 3:
                    GameObject.hero.flags = bitOr(GameObject.hero.flags, 8388608);
                    break;
                default:
                    new StringBuffer().append("Unknown param in EVENT_HERO").append(param).toString();
            }
        } else if(eventID == 2) {
            switch(param) {
                case 0:
                    setCameraMode(3);
                    break;
                case 1:
                    setCameraMode(1);
                    break;
                case 2:
                    setCameraMode(0);
                    break;
                default:
                    new StringBuffer().append("Unknown param in EVENT_CAMERA_MODE").append(param).toString();
            }
        } else if(eventID == 3) {
            GameObject.activateGroup(param);
        } else if(eventID == 15) {
            GameObject.setGroupActive(param, true);
        } else if(eventID == 7) {
            GameObject.deactivateGroup(param);
        } else if(eventID == 8) {
            GameObject.resetGroup(param);
        } else if(eventID == 6) {
            ;
        } else if(eventID == 9) {
            busy = true;
        } else if(eventID == 10) {
            busy = false;
        } else if(eventID == 11) {
            playSoundSimple(param);
        } else if(eventID == 12) {
            stopSound(param);
        } else if(eventID == 13) {
            playSound(param, 1);
        } else if(eventID == 14) {
            dirty = true;
        } else if(eventID == 20) {
            Unit.startBattle(param);
        } else if(eventID == 21) {
            Unit.endBattle();
        } else if(eventID == 23) {
            Unit.setAnimMode(param);
        } else if(eventID == 24) {
            ;
        } else if(eventID == 25) {
            Unit.setSpawnIndex(param);
        } else if(eventID == 22) {
            Unit.leader.beginAction();
        } else if(eventID == 30) {
            // Events 30 to 32 are ignored when no unit is selected.
            if(Unit.selectedUnit != null) {
                Unit.selectedUnit.command();
            }
        } else if(eventID == 31) {
            if(Unit.selectedUnit != null) {
                Unit.clearDragging();
            }
        } else if(eventID == 32) {
            if(Unit.selectedUnit != null) {
                Unit.selectSlot(param);
            }
        } else if(eventID == 33) {
            GameObject.showGroup(param);
        } else if(eventID == 34) {
            GameObject.hideGroup(param);
        } else if(eventID == 35) {
            Unit.leader.endAction();
        }

    }

    // 8.8 fixed-point helpers
    private static int fixedMul(int i, int i1) {
        // The product is shifted back by 8 bits; e.g. 1.5*2.0 is 384*512>>8 = 768 = 3.0. Large
        // operands can overflow 32 bits before the shift.
        return i * i1 >> 8;
    }

    private static int fixedDiv(int i, int i1) {
        // The dividend is scaled first to keep 8 fraction bits; a zero divisor throws
        // ArithmeticException.
        return (i << 8) / i1;
    }

    public static final int fixedFromInt(int val) {
        return val << 8;
    }

    public static final int intFromFixed(int val) {
        // Arithmetic shift rounds toward negative infinity, so -1.5 becomes -2.
        return val >> 8;
    }

    private static int fixedFromIntSmall(int val) {
        // Unlike the other helpers this gives 16 fraction bits.
        return val << 16;
    }

    public static final int[] newPoint() {
        return new int[2];
    }

    public static final int[] makePoint(int x, int y) {
        int[] point;
        setPoint(point = newPoint(), x, y);
        return point;
    }

    private static void setPoint(int[] point, int x, int y) {
        point[0] = x;
        point[1] = y;
    }

    public static final void copyPoint(int[] dest, int[] src) {
        dest[0] = src[0];
        dest[1] = src[1];
    }
}
