import com.hellomoto.fullscreen.FullCn;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends FullCn implements Runnable {
    public static final byte[][] frameTable = {{0, 16, 1}, {1, 16, 1}, {2, 16, 1}, {3, 16, 1}, {4, 16, 1}, {5, 16, 1},
            {6, 16, 1}, {7, 16, 1}};
    public static final byte[][] emptyFrames = new byte[0][];
    public static final byte[][] animFramesB = {{0, 16, 1}, {1, 16, 1}, {2, 16, 1}, {3, 16, 1}};
    public static final byte[][] bonusFrames = new byte[0][];
    public static final byte[][][] frameSetTable = {frameTable, GameScreen.secondFrames, GameScreen.thirdFrames,
            GameScreen.fourthFrames, GameScreen.fifthFrames, emptyFrames, animFramesB, bonusFrames};
    static SpriteSheet textRenderer = null;
    public static boolean running;
    public static String[] texts;
    static int spawnY;
    static int[] cameraBounds = new int[4];
    static GameScreen instance = null;
    public static int frameCount;
    public static Graphics screenGraphics;
    public static int screenState = 0;
    public static boolean buttonPressed = false;
    public static int selectedIndex = -1;
    public static int lastIndex = 0;
    public static boolean busy;
    public static int heldKeys;
    public static int coinCount;
    public static int cameraX;
    public static int cameraY;
    public static int levelIndex;
    public static boolean active = true;
    public static boolean[] enabledItems = { false, false, true, false, false, true, false, false };
    public static int[] layerWidths;
    public static int[] layerHeights;
    public static byte[] tileAttributes;
    public static byte[] tileMap;
    public static int mapWidth;
    public static int mapHeight;
    static byte[] fileBuffer;
    static int[] prevPosX = new int[3];
    static int[] counts = new int[3];
    static int[] prevCellX = new int[3];
    static int[] prevCellY = new int[3];
    static int lastCellX;
    static int lastCellY;
    static int lastPosX;
    static int minX;
    static int camCurY;
    static int maxX;
    static Image backBuffer;
    static Graphics backGraphics;
    public static SpriteSheet[] sprites;
    static int spawnX;
    public static byte dropRate = 0;
    public static int currentScore;
    public static boolean blinkOn = false;
    public static int difficultyLevel = 3;
    public static int[][] records = new int[4][8];
    public static byte mode;
    public static int introState;
    private static int lastChannelA;
    private static int lastChannelB;
    static Image bufImage;
    static int srcX;
    static int srcY;
    static int srcW;
    static int srcH;
    public static int focusX;
    public static int focusY;
    static int[][] levelTilesA;
    static int[][] frameRects;
    static int[] mapIndexes;
    public static int[] collisionBox;
    static short labelCount;
    static byte[] textData;
    static short[] textOffsets;
    private static String[] textCache;
    public static final String[] soundFiles;
    public static final int soundCount;
    static boolean loadingFlag;
    static boolean helpOn;
    static Player[] players;
    static Player midiPlayer;
    static byte[][] soundData;
    static int currentMidi;
    static int currentSfx;
    static int prevSfx;
    static int midiMode;
    static int sfxMode;
    static int soundSlots;
    public static boolean vibrateOn;
    public static boolean introDone;
    public static long elapsedMs;
    public static int bonusA;
    public static int bonusB;
    public static int bonusC;
    public static int completionCount;
    public static int rankValue;
    public static final int[] rankTextIds;
    public static final int[] gradientColors;
    private static int gameState;
    private static String message;

    // Draws the 64x64 background tile in four pieces so that it wraps around the focus point.
    private static void drawEdgeTiles() {
        // Worked example: focusX = 100 gives offsetX = 36, leftWidth = 28 and rightWidth = 36, so
        // the four pieces together still cover exactly 64x64.
        final int offsetX = focusX % 64;
        final int offsetY = focusY % 64;
        final int leftWidth = 64 - offsetX;
        final int rightWidth = 64 - leftWidth;
        final int topHeight = 64 - offsetY;
        final int bottomHeight = 64 - topHeight;
        final int screenX = focusX - cameraX;
        final int screenY = focusY - cameraY;
        if (bufImage != null) {
            clipDrawImage(GameScreen.screenGraphics, bufImage,
                    srcX, srcY, srcW, srcH,
                    0 + screenX, 0 + screenY, leftWidth, topHeight,
                    0 + screenX - offsetX, 0 + screenY - offsetY);
            clipDrawImage(GameScreen.screenGraphics, bufImage,
                    srcX, srcY, srcW, srcH,
                    0 + screenX + leftWidth, 0 + screenY, rightWidth, topHeight,
                    0 + screenX + leftWidth, 0 + screenY - offsetY);
            clipDrawImage(GameScreen.screenGraphics, bufImage,
                    srcX, srcY, srcW, srcH,
                    0 + screenX, 0 + screenY + topHeight, leftWidth, bottomHeight,
                    0 + screenX - offsetX, 0 + screenY + topHeight);
            clipDrawImage(GameScreen.screenGraphics, bufImage,
                    srcX, srcY, srcW, srcH,
                    0 + screenX + leftWidth, 0 + screenY + topHeight, rightWidth, bottomHeight,
                    0 + screenX + leftWidth, 0 + screenY + topHeight);
            // The clip is reset to the full 320x240 screen here because the tile pieces change it,
            // and the leader sprite must not be cut by it.
            GameScreen.screenGraphics.setClip(0, 0, 320, 240);
            drawSprite(GameScreen.screenGraphics, 20, 8, 0,
                    (Unit.leader.position[0] >> 8) - cameraX,
                    (Unit.leader.position[1] >> 8) - cameraY, 0, 0);
        }
    }

    private static void loadMapData(final int entry) throws Exception {
        // bm.bin entry layout, all big-endian: an int tile count, then three ints per block
        // (frame-rect index, column, row), a short rect count, four ints per rect, then two map
        // indexes.
        openLibrary("/bm.bin", false);
        final byte[] bs = readLibraryEntry(entry, false);
        int offset = 0;
        final int tileCount = readIntBE(bs, 0);
        offset += 4;
        levelTilesA = new int[tileCount][3];
        for (int tile = 0; tile < tileCount; tile++) {
            for (int field = 0; field < 3; field++) {
                levelTilesA[tile][field] = readIntBE(bs, offset);
                offset += 4;
            }
        }
        final short rectCount = readShort(bs, offset);
        offset += 2;
        frameRects = new int[rectCount][4];
        for (int rect = 0; rect < rectCount; rect++) {
            for (int field = 0; field < 4; field++) {
                frameRects[rect][field] = readIntBE(bs, offset);
                offset += 4;
            }
        }
        mapIndexes = new int[2];
        mapIndexes[0] = readIntBE(bs, offset);
        offset += 4;
        mapIndexes[1] = readIntBE(bs, offset);
        // The second map index is read without advancing offset, so anything after it in the entry
        // is ignored.
        closeLibrary();
    }

    private static int tileIndexAt(final int layer, final int column, final int row) {
        // On levels flagged in enabledItems the map is made of placed blocks, so the cell is
        // looked up through the block that covers it and not by plain row and column.
        if (GameScreen.enabledItems[GameScreen.levelIndex]) return findCollidingIndex(layer, column, row);
        if (column >= layerWidths[layer]) return -1;
        if (row >= layerHeights[layer]) return -1;
        return linearIndex(layer, column, row);
    }

    private static int linearIndex(final int layer, final int column, final int row) {
        // Returns -1 for any cell outside the layer, so callers can pass negative or oversized
        // coordinates.
        if (column < 0 || column >= layerWidths[layer]) return -1;
        if (row < 0 || row >= layerHeights[layer]) return -1;
        return row * layerWidths[layer] + column;
    }

    private static int findCollidingIndex(final int layer, final int column, final int row) {
        // The first block that covers the cell wins, so overlapping blocks depend on their order
        // in levelTilesA.
        for (int block = 0; block < levelTilesA.length; block++) {
            if (collidesWithSprite(column, row, block)) {
                final int localColumn = column - levelTilesA[block][1];
                final int localRow = row - levelTilesA[block][2];
                // The cell's offset inside the block is moved into the block's source rectangle,
                // whose origin is fields 0 and 1 of frameRects.
                return linearIndex(layer, (localColumn + frameRects[levelTilesA[block][0]][0]),
                        localRow + frameRects[levelTilesA[block][0]][1]);
            }
        }

        return -1;
    }

    private static boolean collidesWithSprite(final int column, final int row, final int block) {
        // The cell is tested by its pixel centre. With 16-pixel cells, column 3 gives x = 56.
        final int centerX = column * 16 + 8;
        final int centerY = row * 16 + 8;
        collisionBox[0] = levelTilesA[block][1] * 16;
        collisionBox[1] = levelTilesA[block][2] * 16;
        // The block rectangle is built in pixels with an inclusive right and bottom edge, hence
        // the -1. A 2-cell-wide block at column 1 spans x 16..47.
        collisionBox[2] = (collisionBox[0]
                + frameRects[levelTilesA[block][0]][2] * 16 - 1);
        collisionBox[3] = (collisionBox[1]
                + frameRects[levelTilesA[block][0]][3] * 16 - 1);
        return MathUtil.pointInRect(centerX, centerY, collisionBox);
    }

    // Draws a thick line into the 352x256 wrap-around back buffer, repeating it in the wrapped regions.
    static void drawWrappedLine(final int startX, final int startY, final int endX, final int endY, final int thickness, final int color) {
        // The camera is snapped to the 16-pixel tile grid. Worked example: cameraX = 370 gives
        // alignedX = 368 and wrapX = 368 % 352 = 16.
        final int alignedX = cameraX / 16 * 16;
        final int alignedY = cameraY / 16 * 16;
        // Start and end points are 8.8 fixed point, and only their whole-pixel part is drawn.
        final int relX = (startX >> 8) - alignedX;
        final int relY = (startY >> 8) - alignedY;
        final int wrapX = alignedX % 352;
        final int wrapY = alignedY % 256;
        final int x0 = relX + wrapX;
        final int y0 = relY + wrapY;
        final int x1 = x0 + (endX - startX >> 8);
        final int y1 = y0 + (endY - startY >> 8);
        backGraphics.setColor(color);
        backGraphics.setClip(wrapX, wrapY, 352 - wrapX, 256 - wrapY);
        // Each extra pass moves the line one pixel right and half a pixel down to give it
        // thickness.
        for (int k = 0; k < thickness; k++) backGraphics.drawLine(x0 + k, y0 + k / 2, x1 + k, y1 + k / 2);

        // If the line runs past the right edge of the buffer, it is drawn again 352 pixels to the
        // left, so it shows in the wrapped column.
        if (x0 > 352 - wrapX || x1 > 352 - wrapX) {
            backGraphics.setClip(0, wrapY, wrapX, 256 - wrapY);
            for (int k = 0; k < thickness; k++) backGraphics.drawLine(x0 + k - 352, y0 + k / 2,
                    x1 + k - 352, y1 + k / 2);

            // This corner copy is needed only when the line wraps on both axes.
            if (y0 > 256 - wrapY || y1 > 256 - wrapY) {
                backGraphics.setClip(0, 0, wrapX, wrapY);
                for (int k = 0; k < thickness; k++) backGraphics.drawLine(x0 + k - 352, y0 + k / 2 - 256,
                        x1 + k - 352, y1 + k / 2 - 256);
            }
        }
        if (y0 > 256 - wrapY || y1 > 256 - wrapY) {
            backGraphics.setClip(wrapX, 0, 352 - wrapX, wrapY);
            for (int k = 0; k < thickness; k++) backGraphics.drawLine(x0 + k, y0 + k / 2 - 256,
                    x1 + k, y1 + k / 2 - 256);
        }
        // The clip is left at the whole back buffer so that later drawing is not cut.
        backGraphics.setClip(0, 0, 352, 256);
    }

    private static void loadTextBlock(final int entry) {
        labelCount = 0;
        textOffsets = null;
        textData = null;
        openLibrary("/Game_text", false);
        textData = readLibraryEntry(entry, false);
        if (textData == null) {
            closeLibrary();
        } else {
            // The first pass counts zero terminators so the offset table can be sized exactly.
            for (int pos = 0; pos < textData.length; pos++) {
                if (textData[pos] == 0) labelCount++;
            }
            if (textOffsets != null) textOffsets = null;
            // textOffsets[0] stays 0, entry k holds the position of the k-th zero byte, and the
            // last entry holds the data length as an end marker.
            textOffsets = new short[labelCount + 2];
            int label = 0;
            for (short pos = 0; pos < textData.length; pos++) {
                if (textData[pos] == 0) textOffsets[++label] = pos;
            }
            // The cast to short limits text blocks to 32767 bytes for the positions to stay
            // correct.
            textOffsets[labelCount + 1] = (short) textData.length;
            closeLibrary();
        }
    }

    private static String getText(final int index) {
        if (textData == null) return "";
        if (index < 0 || index >= textOffsets.length) return "";
        // Worked example: for the data "AB\0CD\0", the offsets are [0,2,5,6]. Index 0 gives "AB",
        // and index 1 starts after the zero at 2 and gives "CD".
        int start = textOffsets[index] & 0xffff;
        // Every string except the first begins one byte past the preceding terminator.
        if (start != 0) start++;
        final int length = (textOffsets[index + 1] & 0xffff) - start;
        if (length == 0) return "";
        return new String(textData, start, length);
    }

    private static String[] getTextRange(final int first, final int last) {
        // Both ends are inclusive, so first == last returns one string.
        final String[] strings = new String[last - first + 1];
        for (int index = first; index <= last; index++) strings[index - first] = getText(index);

        return strings;
    }

    private static void clearTextCache() {
        if (textCache != null) {
            for (int i = 0; i < labelCount; i++) textCache[i] = null;
        }
        textCache = null;
        labelCount = 0;
        textData = null;
        textOffsets = null;
        System.gc();
    }

    private static void loadSounds() {
        // Sound data is loaded only once, and later calls do nothing while players exist.
        if (players != null) return;
        soundSlots = soundCount;
        soundData = new byte[soundSlots][];
        players = new Player[soundSlots];
        openLibrary("/sound", false);
        for (int i = 0; i < soundSlots; i++) {
            final byte[] bs = readLibraryEntry(i, false);
            soundData[i] = bs;
            players[i] = null;
        }
        closeLibrary();
        currentMidi = -1;
        prevSfx = -1;
        currentSfx = -1;
        midiMode = -1;
        sfxMode = -1;
        helpOn = true;
        loadingFlag = true;
    }

    private static void preloadSound(final byte[] bs, final int i) {
        if (i >= soundSlots || i < 0) return;
        // Only wave slots below 5 keep a cached player. All other slots build a new one each time.
        if (i < 5 && players[i] != null) return;
        try {
            // Slots 10 and above come from resource files and not from the sound library, and they
            // use the single shared midiPlayer.
            if (i >= 10) {
                final InputStream inputstream = "".getClass().getResourceAsStream(soundFiles[i - 10]);
                midiPlayer = Manager.createPlayer(inputstream, "audio/midi");
                midiPlayer.realize();
                midiPlayer.prefetch();
                inputstream.close();
            } else {
                final InputStream inputstream = new ByteArrayInputStream(bs);
                // Slots above 5 are MIDI and share midiPlayer, so starting one replaces any other.
                if (i > 5) {
                    midiPlayer = Manager.createPlayer(inputstream, "audio/midi");
                    midiPlayer.realize();
                    midiPlayer.prefetch();
                } else {
                    players[i] = Manager.createPlayer(inputstream, "audio/x-wav");
                    players[i].realize();
                    players[i].prefetch();
                }
                inputstream.close();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private static void closeSound(final int i) {
        if (i < 0 || i >= soundSlots) return;
        if (players == null) return;
        try {
            // Every slot above 5 closes the shared midiPlayer, whichever slot is passed.
            if (i > 5) {
                if (midiPlayer != null) {
                    midiPlayer.close();
                    midiPlayer = null;
                }
            } else if (players[i] != null) {
                players[i].close();
                players[i] = null;
            }
        } catch (Exception exception) {
        }
    }

    private static void playSound(final int i, final int repeatMode) {
        try {
            if (i < 0 || i >= soundSlots) return;
            // While screenState is 3, only sound 3 may play.
            if (i != 3 && GameScreen.screenState == 3) return;
            if (i >= 10) {
                // helpOn gates the file-based MIDI slots, and loadingFlag gates all the others.
                if (!GameScreen.helpOn) return;
            } else if (!GameScreen.loadingFlag) return;

            // 400 is Player.STARTED
            if ((i <= 5) && GameScreen.players[i] != null
                        && (GameScreen.players[i].getState() == 400)) return;
            // Starting a different MIDI stops the current one first, because the two share a
            // player.
            if (i > 5) {
                if (GameScreen.currentMidi != i) {
                    stopSound(GameScreen.currentMidi);
                    preloadSound(soundData[i], i);
                }
                midiPlayer.start();
                GameScreen.currentMidi = i;
                GameScreen.midiMode = repeatMode;
            } else if ((GameScreen.currentSfx < 0) || (GameScreen.currentSfx >= GameScreen.soundSlots)
                           || (GameScreen.players[GameScreen.currentSfx] == null) || (i == 2)
                           || (GameScreen.players[GameScreen.currentSfx].getState() != 400)) {
                if (GameScreen.currentSfx != i) {
                    stopSound(GameScreen.currentSfx);
                    preloadSound(soundData[i], i);
                }
                GameScreen.players[i].start();
                GameScreen.currentSfx = i;
                GameScreen.sfxMode = repeatMode;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    static void playSoundSimple(final int i) {
        playSound(i, 0);
    }

    private static void stopSound(final int i) {
        try {
            if (i < 0 || i >= soundSlots) return;
            // Sounds 0 and 3 are never stopped here.
            if (i == 0 || i == 3) return;
            if (i >= 10) {
                if (midiPlayer == null) return;
                midiPlayer.stop();
                closeSound(i);
                midiMode = -1;
                currentMidi = -1;
            } else {
                if (players[i] == null) return;
                players[i].stop();
                closeSound(i);
                sfxMode = -1;
                currentSfx = -1;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private static void stopFinishedSounds() {
        for (int i = 0; i < soundSlots; i++) {
            // Stops every player that is still in the STARTED state.
            if (players[i] != null && players[i].getState() == 400) stopSound(i);
        }
    }

    private static void updateSoundQueue() {
        try {
            // Mode 1 repeats by restarting each time this runs. Mode 2 releases the player once it
            // is no longer started.
            if (GameScreen.midiMode == 1) playSound(GameScreen.currentMidi, 1);
            else if (GameScreen.midiMode == 2) {
                if (GameScreen.midiPlayer.getState() != 400) stopSound(GameScreen.currentMidi);
            }
            if (GameScreen.sfxMode == 1) playSound(GameScreen.currentSfx, 1);
            else if (GameScreen.sfxMode == 2) {
                if (GameScreen.players[GameScreen.currentSfx].getState() != 400) stopSound(GameScreen.currentSfx);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private static void resetScores() {
        lastChannelA = -1;
        lastChannelB = -1;
        lastIndex = 0;
        for (int i = 0; i < records.length; i++) {
            for (int j = 0; j < records[i].length; j++)
                records[i][j] = -9999;
        }
    }

    private static void persistState(final boolean b) {
        RecordStore recordstore = null;
        // On load, the defaults are reset first so they stay in effect if no record exists or
        // reading fails.
        if (!b) {
            active = true;
            resetScores();
        }
        try {
            recordstore = RecordStore.openRecordStore("m", true);
            final RecordEnumeration recordenumeration = recordstore.enumerateRecords(null, null, false);
            if (b) {
                // Record layout: 11 single bytes of flags and settings, then 4x8 little-endian
                // ints, giving 11 + 128 = 139 bytes. Reads must follow the same order.
                final byte[] bs = new byte[139];
                int i = 0;

                bs[i++] = (byte) (introDone ? 1 : 0);
                bs[i++] = (byte) (loadingFlag ? 1 : 0);
                bs[i++] = (byte) (helpOn ? 1 : 0);
                bs[i++] = (byte) (active ? 1 : 0);
                bs[i++] = (byte) lastIndex;
                bs[i++] = (byte) lastChannelA;
                bs[i++] = (byte) lastChannelB;
                bs[i++] = (byte) (vibrateOn ? 1 : 0);
                bs[i++] = (byte) GameScreen.difficultyLevel;
                bs[i++] = GameScreen.mode;
                bs[i++] = dropRate;
                for (int row = 0; row < records.length; row++) {
                    for (int col = 0; col < records[row].length; col++)
                        i = GameScreen.writeIntLE(bs, i, records[row][col]);
                }
                // Only the first record is used. It is overwritten when present and added
                // otherwise.
                if (recordenumeration.hasNextElement()) recordstore.setRecord(recordenumeration.nextRecordId(), bs, 0, 139);
                else recordstore.addRecord(bs, 0, 139);
            } else if (recordenumeration.hasNextElement()) {
                final byte[] bs = recordstore.getRecord(recordenumeration.nextRecordId());
                int i = 0;

                introDone = (bs[i++] != 0);
                // the two sound flags are stored but not read back
                i++;
                i++;
                active = (bs[i++] != 0);
                lastIndex = bs[i++];
                lastChannelA = bs[i++];
                lastChannelB = bs[i++];
                vibrateOn = (bs[i++] != 0);
                GameScreen.difficultyLevel = bs[i++];
                GameScreen.mode = bs[i++];
                dropRate = bs[i++];
                for (int row = 0; row < records.length; row++) {
                    for (int col = 0; col < records[row].length; col++) {
                        records[row][col] = GameScreen.readIntLE(bs, i);
                        i += 4;
                    }
                }
            }
            recordenumeration.destroy();
            if (recordstore != null) recordstore.closeRecordStore();
        } catch (Exception exception) {
        }
    }

    private static void saveGame() {
        introDone = true;
        persistState(true);
    }

    private static void loadGame() throws Exception {
        persistState(false);
    }

    private static void resetTimers() {
        elapsedMs = 0L;
        bonusA = 0;
        bonusB = 0;
        bonusC = 0;
        completionCount = 0;
        rankValue = 0;
    }

    private static void resetBonusCounters() {
        bonusA = 0;
        bonusB = 0;
    }

    private static long calcReward() {
        rankValue = calcRank();
        // The total is never negative. Worked example: 125 s gives a time bonus of 5000 - 1250 =
        // 3750.
        return Math.max(timeBonus() + bonusScoreA() + bonusScoreB() + missPenalty(), 0L);
    }

    private static long timeBonus() {
        // Ten points are lost per whole second, so the time bonus reaches 0 at 500 s.
        return Math.max(5000L - 10L * (elapsedMs / 1000L), 0L);
    }

    private static int bonusScoreA() {
        final int i = 100;
        // Difficulty 0..3 scales the bonus to 0.5x, 1x, 1.5x or 2x. Any other value uses 1x.
        switch (difficultyLevel) {
            case 0: return i / 2 * bonusA;
            case 1: return i * bonusA;
            case 2: return 3 * i / 2 * bonusA;
            case 3: return 2 * i * bonusA;
        }
        return i * bonusA;
    }

    private static int bonusScoreB() {
        final int i = 200;
        switch (difficultyLevel) {
            case 0: return i / 2 * bonusB;
            case 1: return i * bonusB;
            case 2: return 3 * i / 2 * bonusB;
            case 3: return 2 * i * bonusB;
        }
        return i * bonusB;
    }

    private static int missPenalty() {
        // Each completion costs 50 of a 500 base, so 10 or more give 0.
        return Math.max(500 - 50 * completionCount, 0);
    }

    private static int calcRank() {
        final long l = elapsedMs / 1000L;
        // Ranks are checked from best to worst, and the first match wins. Rank 5 needs under 200
        // s, no completions and more than 3 bonusB.
        if (l < 200L && completionCount == 0 && bonusB > 3) return 5;
        if (l < 250L && completionCount < 3 && bonusB > 1) return 4;
        if (l < 250L && completionCount < 5) return 3;
        if (l < 300L && completionCount < 10) return 2;
        return 1;
    }

    private static int rankIndex() {
        // Ranks 1-2, 3-4 and 5+ map onto three rank texts. Any other value uses the first.
        if (rankValue == 1 || rankValue == 2) return 0;
        if (rankValue == 3 || rankValue == 4) return 1;
        if (rankValue >= 5) return 2;
        return 0;
    }

    private static void drawResults(final Graphics g) {
        rankValue = calcRank();
        textRenderer.setPalette(2);
        final int i = rankIndex();
        textRenderer.drawText(g, texts[66], 20, 55, 20);
        textRenderer.setPalette(1);
        textRenderer.drawText(g, texts[rankTextIds[i]], 110, 55, 20);
        drawColorBars(g, gradientColors, 160, 62);
        textRenderer.setPalette(2);
        textRenderer.drawText(g, texts[70], 20, 77, 20);
        textRenderer.drawText(g, texts[71], 155, 77, 24);
        textRenderer.setPalette(2);
        textRenderer.drawText(g, texts[72], 20, 92, 20);
        textRenderer.drawText(g, texts[73], 20, 110, 20);
        textRenderer.drawText(g, texts[74], 20, 128, 20);
        textRenderer.drawText(g, texts[83], 20, 146, 20);
        textRenderer.drawText(g, "" + timeBonus(), 155, 92, 24);
        textRenderer.drawText(g, "" + bonusScoreA(), 155, 110, 24);
        textRenderer.drawText(g, "" + bonusScoreB(), 155, 128, 24);
        textRenderer.drawText(g, "" + missPenalty(), 155, 146, 24);
        drawColorBars(g, gradientColors, 160, 154);
        textRenderer.drawText(g, texts[76], 20, 169, 20);
        textRenderer.drawText(g, "" + calcReward(), 155, 169, 24);
        textRenderer.drawText(g, texts[77], 20, 184, 20);
        if ((currentScore == 7) && blinkOn) {
            textRenderer.setPalette(1);
            int blinkPhase = frameCount % 6;
            // The text shows in frames 3-5 of every 6, which makes it blink.
            if (blinkPhase > 2) textRenderer.drawText(g, texts[80], 160, 199, 17);
        }
        for (int star = 0; star < rankValue; star++)
            sprites[2].drawPart(g, 64, 0, 85 + star * 15, 181, 0, 0, 0);
    }

    private static void showPopup(final int textId, final int nextState) {
        setState(23);
        message = textRenderer.wrapText(texts[textId], 300);
        gameState = nextState;
        // Going to state 5 also sets introState to 3.
        if (gameState == 5) introState = 3;
    }
}
