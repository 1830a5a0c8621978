import com.hellomoto.fullscreen.FullCn;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCn implements Runnable {
    public static final byte[][] frameTable = new byte[][] { { 0, 16, 1 }, { 1, 16, 1 }, { 2, 16, 1 }, { 3, 16, 1 }, { 4, 16, 1 }, { 5, 16, 1 }, { 6, 16, 1 }, { 7, 16, 1 } };
    public static final byte[][] emptyFrames = new byte[0][];
    public static final byte[][] animFramesB = new byte[][] { { 0, 16, 1 }, { 1, 16, 1 }, { 2, 16, 1 }, { 3, 16, 1 } };
    static SpriteSheet textRenderer = null;
    public static boolean active;
    public static String[] labels;
    public static String[] texts;
    static boolean initialized;
    static GameScreen instance = null;
    static int redrawRequest = -1;
    public static int animTick;
    public static long startTime;
    public static int frameCount;
    public static Graphics screenGraphics;
    public static int gameState = 0;
    public static int lastState;
    public static int initialState = GameScreen.gameState;
    public static boolean buttonPressed = false;
    public static int selectedIndex = -1;
    public static int lastIndex = 0;
    public static boolean busy;
    public static int heldKeys;
    public static int coinCount;
    public static int cameraX;
    public static int cameraY;
    public static int tickCount;
    public static boolean vibrateEnabled = true;
    public static byte[][] imageBytes;
    public static short[][] layerIndexes;
    public static byte[][] frameData;
    public static Image[][] imageSheets;
    public static int[] colorBuffer;
    public static int[] layerHeights;
    public static int[] layerSizes;
    public static byte[] rawBytesA;
    public static byte[] activeMask;
    public static int mapWidth;
    public static int mapHeight;
    public static SpriteSheet[] sprites;
    public static int maxBar = 0;
    public static int textTick = 0;
    static boolean inMenu = false;
    public static int subState;
    public static int currentScore;
    public static int difficulty = 0;
    private static SpriteSheet logoSprite = null;
    public static String[] menuLabels = new String[3];
    public static SpriteSheet backgroundSprite;
    public static SpriteSheet dialogSprite;
    public static int introState;
    public static int targetX;
    public static int targetY;
    private static int savedCursor;
    private static String dialogText;
    private static String promptText;
    public static final int[] cursorOffsets;
    private static boolean fxOn;
    private static int blinkTimer2;
    static int[] pixelBuffer;
    static final int[] menuItems;
    private static int savedLevel;
    private static int savedDifficulty;
    public static int sessionScore;
    public static short stride;
    public static short[] levelTimings;
    public static int holdTicks;
    public static boolean holding;
    public static boolean released;
    public static int lastTimer;
    static Image bufImage;
    static Graphics bufGraphics;
    static int srcX;
    static int srcY;
    static int srcW;
    static int srcH;
    public static int focusX;
    public static int focusY;
    static boolean soundOn;
    static boolean musicOn;
    static int musicTrack;
    static int soundTrack;

    private static void renderMenuState(final Graphics graphics, final int n) {
        // introState 3 loads the dialog sheet when it is missing, draws the static frame and wraps
        // the text for the current entry, then moves to state 1. State 1 draws the entry's sprite
        // composition once all the sheets it uses are loaded.
        if (GameScreen.introState == 3) {
            if (GameScreen.dialogSprite == null) {
                openLibrary("/mm", false);
                GameScreen.dialogSprite = new SpriteSheet();
                GameScreen.dialogSprite.parseData(readLibraryEntry(0, false), 0, 0);
                closeLibrary();
            }
            drawBackground(graphics, 1);
            GameScreen.dialogSprite.drawAnimation(graphics, 1, 160, 120, 0, 0, 0);
            fillRectWithColor(graphics, 90, 24, 137, 153, 4882827, 50);
            graphics.setColor(4882827);
            graphics.drawRect(90, 24, 137, 153);
            GameScreen.textRenderer.setPalette(1);
            GameScreen.textRenderer.drawText(graphics, GameScreen.texts[0], 160, 200, 33);
            GameScreen.savedCursor = GameScreen.currentScore;
            // The text index is the entry number plus 9, so entry 0 uses text 9 and entry 7 uses
            // text 16.
            GameScreen.dialogText = GameScreen.textRenderer.wrapText(getText(GameScreen.savedCursor + 9), 131);
            GameScreen.textRenderer.setPalette(2);
            GameScreen.introState = 1;
            // Both sheets are dropped again right after use, so the next state-3 pass reloads the
            // dialog sheet from "/mm".
            GameScreen.dialogSprite = null;
            GameScreen.logoSprite = null;
        }
        else if (GameScreen.introState == 1 && GameScreen.sprites != null) {
            switch (GameScreen.currentScore) {
            case 0: {
                if (GameScreen.sprites[0] == null || GameScreen.sprites[2] == null) {
                    break;
                }
                GameScreen.textRenderer.drawText(graphics, GameScreen.dialogText, 93, 139, 0);
                GameScreen.sprites[2].drawPart(graphics, 47, 0, 158, 74, 0, 0, 0);
                GameScreen.sprites[0].drawPart(graphics, 3, 1, 158, 89, 0, 0, 0);
                break;
            }
            case 1: {
                if (GameScreen.sprites[1] == null || GameScreen.sprites[6] == null || GameScreen.sprites[0] == null || GameScreen.sprites[3] == null) {
                    break;
                }
                GameScreen.textRenderer.drawText(graphics, GameScreen.dialogText, 93, 139, 0);
                GameScreen.sprites[1].drawPart(graphics, 78, 4, 165, 94, 0, 0, 0);
                GameScreen.sprites[1].drawPart(graphics, 76, 4, 150, 79, 0, 0, 0);
                GameScreen.sprites[6].drawPart(graphics, 1, 4, 160, 70, 0, 0, 0);
                GameScreen.sprites[3].drawPart(graphics, 0, 0, 175, 121, 0, 0, 0);
                GameScreen.sprites[0].drawPart(graphics, 5, 2, 175, 124, 0, 0, 0);
                // Only entry 1 leaves state 1 here. The other entries stay in state 1 and are
                // redrawn on every call.
                GameScreen.introState = 2;
                break;
            }
            case 2: {
                if (GameScreen.sprites[1] == null || GameScreen.sprites[13] == null || GameScreen.sprites[0] == null || GameScreen.sprites[9] == null || GameScreen.sprites[2] == null) {
                    break;
                }
                GameScreen.textRenderer.drawText(graphics, GameScreen.dialogText, 93, 139, 0);
                GameScreen.sprites[1].drawPart(graphics, 18, 2, 190, 59, 1, 0, 0);
                GameScreen.sprites[13].drawPart(graphics, 0, 0, 135, 109, 0, 0, 0);
                GameScreen.sprites[9].drawPart(graphics, 36, 0, 135, 94, 0, 0, 0);
                GameScreen.sprites[0].drawPart(graphics, 80, 0, 135, 94, 0, 0, 0);
                GameScreen.sprites[2].drawPart(graphics, 5, 0, 163, 109, 0, 0, 0);
                GameScreen.sprites[2].drawPart(graphics, 9, 0, 110, 109, 0, 0, 0);
                GameScreen.sprites[2].drawPart(graphics, 51, 0, 120, 59, 0, 0, 0);
                break;
            }
            // Entry 5 draws exactly the same composition as entry 2.
            case 5: {
                if (GameScreen.sprites[1] == null || GameScreen.sprites[13] == null || GameScreen.sprites[0] == null || GameScreen.sprites[9] == null || GameScreen.sprites[2] == null) {
                    break;
                }
                GameScreen.textRenderer.drawText(graphics, GameScreen.dialogText, 93, 139, 0);
                GameScreen.sprites[1].drawPart(graphics, 18, 2, 190, 59, 1, 0, 0);
                GameScreen.sprites[13].drawPart(graphics, 0, 0, 135, 109, 0, 0, 0);
                GameScreen.sprites[9].drawPart(graphics, 36, 0, 135, 94, 0, 0, 0);
                GameScreen.sprites[0].drawPart(graphics, 80, 0, 135, 94, 0, 0, 0);
                GameScreen.sprites[2].drawPart(graphics, 5, 0, 163, 109, 0, 0, 0);
                GameScreen.sprites[2].drawPart(graphics, 9, 0, 110, 109, 0, 0, 0);
                GameScreen.sprites[2].drawPart(graphics, 51, 0, 120, 59, 0, 0, 0);
                break;
            }
            case 3: {
                if (GameScreen.sprites[0] == null || GameScreen.sprites[3] == null || GameScreen.sprites[2] == null) {
                    break;
                }
                GameScreen.textRenderer.drawText(graphics, GameScreen.dialogText, 93, 139, 0);
                GameScreen.sprites[2].drawPart(graphics, 3, 0, 160, 104, 0, 0, 0);
                GameScreen.sprites[3].drawPart(graphics, 20, 0, 160, 89, 0, 0, 0);
                GameScreen.sprites[0].drawPart(graphics, 36, 2, 160, 84, 0, 0, 0);
                break;
            }
            case 4: {
                if (GameScreen.sprites[1] == null || GameScreen.sprites[0] == null || GameScreen.sprites[3] == null) {
                    break;
                }
                GameScreen.textRenderer.drawText(graphics, GameScreen.dialogText, 93, 139, 0);
                GameScreen.sprites[1].drawPart(graphics, 18, 2, 120, 59, 0, 0, 0);
                GameScreen.sprites[1].drawPart(graphics, 18, 2, 200, 59, 1, 0, 0);
                GameScreen.sprites[3].drawPart(graphics, 21, 2, 160, 109, 0, 0, 0);
                GameScreen.sprites[0].drawPart(graphics, 23, 0, 160, 119, 0, 0, 0);
                break;
            }
            case 6: {
                if (GameScreen.sprites[1] == null || GameScreen.sprites[3] == null || GameScreen.sprites[0] == null || GameScreen.sprites[9] == null || GameScreen.sprites[2] == null) {
                    break;
                }
                GameScreen.textRenderer.drawText(graphics, GameScreen.dialogText, 93, 139, 0);
                GameScreen.sprites[1].drawPart(graphics, 117, 0, 160, 49, 0, 0, 0);
                GameScreen.sprites[3].drawPart(graphics, 59, 0, 160, 54, 0, 0, 0);
                GameScreen.sprites[9].drawPart(graphics, 33, 1, 160, 49, 0, 0, 0);
                GameScreen.sprites[3].drawPart(graphics, 20, 0, 135, 109, 0, 0, 0);
                GameScreen.sprites[3].drawPart(graphics, 20, 0, 185, 109, 0, 0, 0);
                GameScreen.sprites[0].drawPart(graphics, 23, 0, 140, 119, 0, 0, 0);
                GameScreen.sprites[0].drawPart(graphics, 97, 2, 180, 119, 0, 0, 0);
                GameScreen.sprites[2].drawPart(graphics, 5, 0, 160, 124, 0, 0, 0);
                break;
            }
            case 7: {
                if (GameScreen.sprites[3] == null || GameScreen.sprites[0] == null || GameScreen.sprites[9] == null || GameScreen.sprites[2] == null) {
                    break;
                }
                GameScreen.textRenderer.drawText(graphics, GameScreen.dialogText, 93, 139, 0);
                GameScreen.sprites[2].drawPart(graphics, 51, 0, 160, 74, 0, 0, 0);
                GameScreen.sprites[0].drawPart(graphics, 2, 1, 130, 94, 0, 0, 0);
                GameScreen.sprites[3].drawPart(graphics, 59, 0, 160, 114, 0, 0, 0);
                GameScreen.sprites[9].drawPart(graphics, 16, 0, 160, 104, 0, 0, 0);
                break;
            }
            }
        }
        // The bar is drawn on every call, whatever introState is.
        drawProgressBar(graphics, n);
    }

    // The bar is full at a progress value of 108.
    private static void drawProgressBar(final Graphics graphics, int n) {
        // The caller's color is saved here and restored at the end, so that drawing the bar leaves
        // the graphics state as it was.
        final int color = graphics.getColor();
        graphics.setColor(1143664);
        graphics.drawRect(29, 200, 262, 7);
        graphics.setColor(735562);
        graphics.drawRect(29, 201, 262, 5);
        graphics.setColor(2579513);
        graphics.drawRect(29, 202, 262, 3);
        graphics.setColor(881515);
        graphics.drawLine(30, 203, 290, 203);
        graphics.setColor(8713708);
        // Fills the inner line in proportion to n out of 108 across a 260-pixel span: n = 54
        // reaches x = 30 + 130 = 160, and n = 108 reaches x = 290, the right end of the track line
        // drawn above. Values above 108 overshoot the frame.
        graphics.drawLine(30, 204, 30 + 260 * n / 108, 204);
        graphics.setColor(color);
    }

    private static void paintTransition(final Graphics graphics) {
        // A pending redraw request repaints the whole 320x240 preview before the state-specific
        // drawing below.
        if (GameScreen.redrawRequest > 0) {
            graphics.setClip(0, 0, 320, 240);
            drawPreview(graphics);
        }
        // introState 3 sets up the prompt: it wraps text currentScore, starts the text reveal,
        // splits the text into blocks of 6 lines, and puts the cursor at the start point of the
        // entry. Then it moves to state 0, where the text is revealed.
        if (GameScreen.introState == 3) {
            graphics.setClip(0, 0, 320, 240);
            drawPreview(graphics);
            loadTextBlock(1);
            GameScreen.promptText = GameScreen.textRenderer.wrapText(getText(GameScreen.currentScore + 0), 136);
            startText(GameScreen.promptText, true);
            SpriteSheet.splitLines(GameScreen.promptText, 6);
            GameScreen.textRenderer.setPalette(2);
            GameScreen.textRenderer.drawText(graphics, GameScreen.texts[54], 160, 238, 33);
            // cursorOffsets holds four values per entry: start x, start y, end x and end y. Entry
            // 2, for example, uses indices 8 to 11.
            GameScreen.targetX = GameScreen.cursorOffsets[GameScreen.currentScore * 4];
            GameScreen.targetY = GameScreen.cursorOffsets[GameScreen.currentScore * 4 + 1];
            // A blinkTimer2 below 8 makes drawCursorAnimation move the cursor toward its end
            // point.
            GameScreen.blinkTimer2 = 0;
            GameScreen.introState = 0;
        }
        else if (GameScreen.introState == 0) {
            // The text advances at most once every 10 ticks of textTick. When a step reports it is
            // not done, fxOn is set, so the next step first repaints the text box under a clip and
            // clears the partial text.
            if (hasElapsed(GameScreen.textTick, 10)) {
                textRenderer.setLineSpacing(4);
                // inMenu is true only while a text step is drawn.
                GameScreen.inMenu = true;
                if (GameScreen.fxOn) {
                    graphics.setClip(90, 113, 140, 67);
                    drawPreview(graphics);
                    GameScreen.fxOn = false;
                }
                if (!drawTextStep(GameScreen.textRenderer, graphics, 92, 122, 6, 0)) {
                    GameScreen.fxOn = true;
                }
                GameScreen.inMenu = false;
            }
            if (isTextDone()) {
                GameScreen.introState = 1;
                GameScreen.fxOn = false;
            }
        }
        else if (GameScreen.introState == 1 || GameScreen.redrawRequest > 0) {
            graphics.setClip(0, 0, 320, 240);
            drawPreview(graphics);
            GameScreen.targetX = GameScreen.cursorOffsets[GameScreen.currentScore * 4 + 2];
            GameScreen.targetY = GameScreen.cursorOffsets[GameScreen.currentScore * 4 + 3];
            // Setting blinkTimer2 to 8 puts the cursor at its end point and switches
            // drawCursorAnimation from moving to blinking.
            GameScreen.blinkTimer2 = 8;
            graphics.setColor(107508);
            if (SpriteSheet.blockIndex > 0) {
                graphics.fillTriangle(156, 108, 164, 108, 160, 104);
            }
            if (SpriteSheet.blockIndex < SpriteSheet.lineBlockCount - 1) {
                graphics.fillTriangle(156, 187, 164, 187, 160, 191);
            }
            textRenderer.setLineSpacing(4);
            GameScreen.textRenderer.drawText(graphics, GameScreen.promptText, SpriteSheet.blockIndex, 92, 122, 0);
            GameScreen.textRenderer.drawText(graphics, GameScreen.texts[84], 160, 238, 33);
            GameScreen.introState = 2;
            // State 2 draws nothing here until a redraw request or introState is changed
            // elsewhere; only the cursor animation keeps running.
            GameScreen.redrawRequest = 0;
        }
        drawCursorAnimation(graphics);
        if (GameScreen.redrawRequest > 0) {
            GameScreen.redrawRequest = 0;
        }
    }

    private static void drawCursorAnimation(final Graphics graphics) {
        // The caller's color and clip are saved and restored at the end, because this method
        // changes the clip several times.
        final int color = graphics.getColor();
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        graphics.setClip(105, 25, 110, 60);
        GameScreen.dialogSprite.drawAnimation(graphics, 0, 105, 25, 0, 0, 0);
        // Once blinkTimer2 reaches 8 the cursor no longer moves. The timer only advances while
        // blinkTimer2 % 4 < 2, so in this branch it stops at a value where the remainder is 2.
        if (GameScreen.blinkTimer2 >= 8) {
            if (GameScreen.blinkTimer2 % 4 < 2) {
                ++GameScreen.blinkTimer2;
            }
        }
        else if (!stepTowardsTarget(GameScreen.cursorOffsets[GameScreen.currentScore * 4], GameScreen.cursorOffsets[GameScreen.currentScore * 4 + 1], GameScreen.cursorOffsets[GameScreen.currentScore * 4 + 2], GameScreen.cursorOffsets[GameScreen.currentScore * 4 + 3], 8)) {
            graphics.setColor(65526);
            graphics.setClip(107, 29, 110, 60);
            graphics.drawLine(107, GameScreen.targetY + 25, 213, GameScreen.targetY + 25);
            graphics.drawLine(GameScreen.targetX + 105, 29, GameScreen.targetX + 105, 81);
            GameScreen.dialogSprite.drawAnimation(graphics, 3, 105 + GameScreen.targetX, GameScreen.targetY + 25, 0, 0, 0);
            graphics.setClip(0, 0, 320, 100);
        }
        else {
            graphics.setColor(65526);
            graphics.setClip(107, 29, 110, 60);
            graphics.drawLine(107, GameScreen.targetY + 25, 213, GameScreen.targetY + 25);
            graphics.drawLine(GameScreen.targetX + 105, 29, GameScreen.targetX + 105, 81);
            // After arrival, frame 3 or 4 is chosen from blinkTimer2 % 4, so the frame switches
            // every 2 calls.
            GameScreen.dialogSprite.drawAnimation(graphics, 3 + ((GameScreen.blinkTimer2 % 4 < 2) ? 0 : 1), GameScreen.targetX + 105, GameScreen.targetY + 25, 0, 0, 0);
            ++GameScreen.blinkTimer2;
            graphics.setClip(0, 0, 320, 100);
        }
        graphics.setColor(color);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private static void drawPreview(final Graphics graphics) {
        // The library is opened only when at least one of the two sheets is missing, and each
        // sheet is parsed only if it is null, so an already loaded sheet is kept.
        if (GameScreen.dialogSprite == null || GameScreen.backgroundSprite == null) {
            openLibrary("/mm", false);
            if (GameScreen.dialogSprite == null) {
                GameScreen.dialogSprite = new SpriteSheet();
                GameScreen.dialogSprite.parseData(readLibraryEntry(0, false), 0, 0);
            }
            if (GameScreen.backgroundSprite == null) {
                GameScreen.backgroundSprite = new SpriteSheet();
                GameScreen.backgroundSprite.parseData(readLibraryEntry(3, false), 0, 0);
            }
            closeLibrary();
        }
        drawBackground(graphics, 1);
        GameScreen.dialogSprite.drawAnimation(graphics, 1, 160, 120, 0, 0, 0);
        final int frameWidth = GameScreen.backgroundSprite.getFrameWidth(59);
        // Title frame 59 is centered (4 pixels to the left), and frame 60 + currentScore is drawn
        // right after it. With a width of 100 the title starts at x = 106 and the second frame at
        // x = 207.
        GameScreen.backgroundSprite.drawAnimation(graphics, 59, (320 - frameWidth) / 2 - 4, 12, 0, 0, 0);
        GameScreen.backgroundSprite.drawAnimation(graphics, 60 + GameScreen.currentScore, 160 + frameWidth / 2 - 3, 12, 0, 0, 0);
        fillRectWithColor(graphics, 90, 113, 140, 67, 4882827, 50);
        graphics.setColor(4882827);
        graphics.drawRect(90, 113, 140, 67);
    }

    // Moves the cursor one step along the line from (n, n2) to (n3, n4); returns true once it has arrived.
    private static boolean stepTowardsTarget(final int n, final int n2, final int n3, final int n4, final int n5) {
        final int n6 = n3 - n;
        final int n7 = n4 - n2;
        final int abs = abs(n6);
        final int abs2 = abs(n7);
        // The slope is kept as a percentage, dy * 100 / dx. It divides by abs, so start and end
        // points with equal x throw ArithmeticException. When abs2 is 0, n8 is 0, and the division
        // by n8 below divides by zero.
        final int n8 = abs2 * 100 / abs;
        final int n9 = 0;
        final int n10 = 0;
        // When the y distance dominates, y advances by the step, and x is derived from the y
        // travelled: x = n + dy * 100 / n8. With dx = 10 and dy = 20, n8 = 200, and after 8 steps
        // in y, x is 4.
        if (abs <= abs2) {
            // Upward motion (n7 <= 0) moves only 1 unit per call, not n5.
            GameScreen.targetY += ((n7 > 0) ? n5 : -1);
            // The arrival test allows for overshoot in either direction and snaps both coordinates
            // exactly to the end point.
            if ((GameScreen.targetY >= n4 && n2 < n4) || (GameScreen.targetY <= n4 && n2 > n4)) {
                GameScreen.targetY = n4;
                GameScreen.targetX = n3;
                return true;
            }
            GameScreen.targetX = ((n6 > 0) ? (n + abs((GameScreen.targetY - n2) * 100 / n8)) : (n - abs((GameScreen.targetY - n2) * 100 / n8)));
        }
        else {
            // When the x distance dominates, x advances by n5 each call in either direction, and y
            // follows as dx * n8 / 100.
            GameScreen.targetX += ((n6 > 0) ? n5 : (0 - n5));
            if ((GameScreen.targetX >= n3 && n < n3) || (GameScreen.targetX <= n3 && n > n3)) {
                GameScreen.targetX = n3;
                GameScreen.targetY = n4;
                return true;
            }
            GameScreen.targetY = ((n7 > 0) ? (n2 + abs((GameScreen.targetX - n) * n8 / 100)) : (n2 - abs((GameScreen.targetX - n) * n8 / 100)));
        }
        // This also reports arrival when either coordinate happens to match the end value, even if
        // the other does not yet.
        return GameScreen.targetX == n3 || GameScreen.targetY == n4;
    }

    // Fills a rectangle with a translucent color; the alpha is given in percent.
    private static void fillAlphaRect(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8) {
        // Percent alpha is scaled to 0..255, for example 50 gives 127.
        final int n9 = 255 * n8 / 100;
        final int n10 = n3;
        final int n11 = 1;
        // The buffer holds one row of pixels. It is reused across calls and grows only when a
        // wider rectangle is asked for.
        if (GameScreen.pixelBuffer == null || GameScreen.pixelBuffer.length / n11 < n10) {
            GameScreen.pixelBuffer = null;
            GameScreen.pixelBuffer = new int[n10 * n11];
        }
        for (int length = GameScreen.pixelBuffer.length, i = 0; i < length; ++i) {
            // The ARGB value is built by shifts, so each channel must be in 0..255 or it spills
            // into the next channel.
            GameScreen.pixelBuffer[i] = (n9 << 24) + (n5 << 16) + (n6 << 8) + n7;
        }
        // The same one-row buffer is drawn once for each row, with alpha processing enabled.
        for (int j = 0; j < n4; ++j) {
            graphics.drawRGB(GameScreen.pixelBuffer, 0, n3, n, n2 + j, n3, 1, true);
        }
    }

    private static void fillRectWithColor(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        // The RGB color is split into channels: 4882827 (0x4A818B) gives 74, 129 and 139.
        fillAlphaRect(graphics, n, n2, n3, n4, n5 >> 16 & 0xFF, n5 >> 8 & 0xFF, n5 & 0xFF, n6);
    }

    private static void handleMainMenu() {
        // Dirty palettes are rebuilt before the menu action is read.
        if (GameScreen.logoSprite != null && GameScreen.logoSprite.isPaletteDirty(1)) {
            GameScreen.logoSprite.rebuildPalette(1, 0, -1, -1);
        }
        if (GameScreen.textRenderer != null && GameScreen.textRenderer.isPaletteDirty(2)) {
            GameScreen.textRenderer.rebuildPalette(2, 0, -1, -1);
        }
        if (GameScreen.dialogSprite != null && GameScreen.dialogSprite.isPaletteDirty(0)) {
            GameScreen.dialogSprite.rebuildPalette(0, 0, -1, -1);
        }
        switch (readMenuAction(8)) {
            // 49184 is the select action. subState is the highlighted item.
            case 49184:
                switch (GameScreen.subState) {
                    case 0:
                        // Item 0 resumes the saved level when savedLevel >= 0. A negative
                        // savedDifficulty falls back to 0.
                        if (GameScreen.savedLevel >= 0) {
                            GameScreen.currentScore = GameScreen.savedLevel;
                            GameScreen.difficulty = GameScreen.savedDifficulty >= 0 ? GameScreen.savedDifficulty : 0;
                            setState(1);
                        } else {
                            setState(7);
                        }
                        GameScreen.selectedIndex = 0;
                        clearInput();
                        return;
                    case 1:
                        clearInput();
                        // Item 1 asks for confirmation when saved progress exists, and otherwise
                        // starts at entry 0.
                        if (GameScreen.savedLevel >= 0) {
                            showPrompt(78, 4);
                            return;
                        }
                        GameScreen.selectedIndex = 0;
                        GameScreen.currentScore = 0;
                        setState(18);
                        return;
                    case 2:
                        clearInput();
                        GameScreen.selectedIndex = 1;
                        setState(7);
                        return;
                    case 3:
                        setInputText("");
                        setState(16);
                        return;
                    case 4:
                        clearInput();
                        setState(14);
                        return;
                    case 5:
                        setState(20);
                        return;
                    case 6:
                        setState(19);
                        return;
                    case 7:
                        showPrompt(22, 3);
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    private static void handleOptionsMenu() {
        switch (readMenuAction(3)) {
            case 49184:
                switch (GameScreen.subState) {
                    case 0:
                        clearInput();
                        GameScreen.musicOn = !GameScreen.musicOn;
                        if (!GameScreen.musicOn) {
                            stopSound(GameScreen.musicTrack);
                            break;
                        }
                        if (GameScreen.gameState == 14) {
                            stopAllSounds();
                            playSound(10);
                            break;
                        }
                        if (GameScreen.gameState == 10) {
                            // In state 10 the sound is forced on only for the duration of
                            // playSound(4) and then restored, so the preview plays even when sound
                            // effects are off.
                            final boolean wasSoundOn = GameScreen.soundOn;
                            GameScreen.soundOn = true;
                            stopAllSounds();
                            playSound(4);
                            GameScreen.soundOn = wasSoundOn;
                        }
                        break;
                    case 1:
                        clearInput();
                        GameScreen.soundOn = !GameScreen.soundOn;
                        if (!GameScreen.soundOn) {
                            stopSound(GameScreen.soundTrack);
                            break;
                        }
                        stopAllSounds();
                        playSound(4);
                        break;
                    case 2:
                        GameScreen.vibrateEnabled = !GameScreen.vibrateEnabled;
                        if (!GameScreen.vibrateEnabled) {
                            // Switching vibration off calls vibrate(0), which stops any vibration
                            // in progress. Switching it on gives a 1500 ms vibration as feedback.
                            Display.getDisplay(GloftGRAW.instance).vibrate(0);
                            break;
                        }
                        Display.getDisplay(GloftGRAW.instance).vibrate(1500);
                        break;
                    default:
                        break;
                }
                // The labels are rebuilt after every selection so each one shows the current on or
                // off text.
                GameScreen.menuLabels[0] = GameScreen.texts[32] + (GameScreen.musicOn ? "  " + GameScreen.texts[33] : "  " + GameScreen.texts[34]);
                GameScreen.menuLabels[1] = GameScreen.texts[31] + (GameScreen.soundOn ? "  " + GameScreen.texts[33] : "  " + GameScreen.texts[34]);
                GameScreen.menuLabels[2] = GameScreen.texts[25] + (GameScreen.vibrateEnabled ? "  " + GameScreen.texts[33] : "  " + GameScreen.texts[34]);
                return;
            // 65536 is the back action. It returns to state 13 when the options were opened from
            // state 14, and to state 9 otherwise.
            case 65536:
                if (GameScreen.gameState == 14) {
                    setState(13);
                    return;
                }
                setState(9);
                break;
            default:
                break;
        }
    }

    private static void handleInGameMenu() {
        switch (readMenuAction(6)) {
            case 49184:
                switch (GameScreen.subState) {
                    case 0:
                        resetToMenu();
                        break;
                    case 1:
                        setState(10);
                        break;
                    case 2:
                        showPrompt(82, 0);
                        break;
                    case 3:
                        setState(22);
                        break;
                    case 4:
                        showPrompt(81, 1);
                        break;
                    case 5:
                        showPrompt(22, 2);
                        break;
                    default:
                        break;
                }
                return;
            case 65536:
                resetToMenu();
                break;
            default:
                break;
        }
    }

    private static void drawMenuScreen(final Graphics graphics) {
        drawMenuBackground();
        drawMenuTitle(graphics);
        drawMenuList(graphics, GameScreen.menuItems, GameScreen.menuItems.length, GameScreen.subState, 160, 80, 15, 80);
    }

    private static void drawMenuBackground() {
        GameScreen.screenGraphics.setColor(0);
        GameScreen.screenGraphics.fillRect(0, 0, 320, 240);
        if (GameScreen.gameState != 5 && GameScreen.gameState != 4) {
            drawBackdrop(GameScreen.screenGraphics);
        }
    }

    private static void resetTimer() {
        GameScreen.holdTicks = 0;
        GameScreen.holding = false;
        GameScreen.released = false;
        GameScreen.lastTimer = GameScreen.maxBar;
    }

    private static void updateAutoTimer() {
        if (GameObject.current != null) {
            // The timer runs only for sequences 0 to 4, 22 and 23. Any other sequence resets it.
            if ((GameObject.current.sequence < 0 || GameObject.current.sequence > 4) && GameObject.current.sequence != 22 && GameObject.current.sequence != 23) {
                resetTimer();
                return;
            }
            // A drop in health restarts the hold-and-release cycle.
            if (GameScreen.lastTimer > GameObject.current.health) {
                GameScreen.holdTicks = 0;
                GameScreen.holding = false;
                GameScreen.released = false;
            }
            GameScreen.lastTimer = GameObject.current.health;
        }
        // The cycle is: while not full, hold for levelTimings[d*stride+1] ticks, then refill to
        // maxBar in steps of maxBar / levelTimings[d*stride]. A hold time of 0 or less never
        // releases.
        if (GameScreen.holding) {
            ++GameScreen.holdTicks;
            if (GameScreen.holdTicks >= GameScreen.levelTimings[GameScreen.difficulty * GameScreen.stride + 1] && GameScreen.levelTimings[GameScreen.difficulty * GameScreen.stride + 1] > 0) {
                GameScreen.holding = false;
                GameScreen.holdTicks = 0;
                GameScreen.released = true;
            }
            return;
        }
        if (GameScreen.released) {
            // Dividing the bar by the fill count gives the step size, at least 1. For example,
            // maxBar 100 over 8 gives 12 per call. A fill count of 0 throws ArithmeticException.
            int n = GameScreen.maxBar / GameScreen.levelTimings[GameScreen.difficulty * GameScreen.stride];
            if (n == 0) {
                n = 1;
            }
            if (GameObject.current != null) {
                if (!GameObject.current.hasHealthAtLeast(GameScreen.maxBar)) {
                    GameObject.current.setProgress(GameScreen.maxBar, n);
                    return;
                }
                GameScreen.released = false;
            }
            return;
        }
        if (GameObject.current != null && !GameObject.current.hasHealthAtLeast(GameScreen.maxBar)) {
            GameScreen.holding = true;
            GameScreen.holdTicks = 0;
            GameScreen.released = false;
        }
    }

    private static void resetToMenu() {
        GameScreen.subState = 0;
        clearInput();
        GameScreen.sessionScore = 1;
        // lastState is the state recorded by tryBackKey when the in-game menu was opened.
        setState(GameScreen.lastState);
    }

    private static boolean tryBackKey(final boolean b) {
        // The parameter b forces this action even when the back key is not held.
        if (!isKeyHeld(65536) && !b) {
            return false;
        }
        GameScreen.subState = 0;
        // The current state is stored so that resetToMenu can return to it.
        GameScreen.lastState = GameScreen.gameState;
        setState(9);
        clearInput();
        return true;
    }

    static void initBuffer() {
        if (GameScreen.bufImage == null) {
            GameScreen.bufImage = Image.createImage(64, 64);
        }
        if (GameScreen.bufGraphics == null) {
            GameScreen.bufGraphics = GameScreen.bufImage.getGraphics();
        }
        // The 64x64 buffer is kept between calls. The source window is reset to 48x48 at the
        // origin.
        resetTrack(2);
        GameScreen.srcX = 0;
        GameScreen.srcY = 0;
        GameScreen.srcW = 48;
        GameScreen.srcH = 48;
    }

    private static void releaseBuffer() {
        GameScreen.bufImage = null;
        GameScreen.bufGraphics = null;
    }

    private static void updateViewport() {
        if (GameScreen.bufImage == null) {
            initBuffer();
        }
        // Positions are fixed point with 8 fractional bits, so >> 8 gives pixels. The 48x48 window
        // is centered on the leader.
        GameScreen.focusX = (Unit.leader.position[0] >> 8) - GameScreen.srcW / 2;
        GameScreen.focusY = (Unit.leader.position[1] >> 8) - GameScreen.srcH / 2;
        GameScreen.srcX = GameScreen.focusX - GameScreen.cameraX;
        GameScreen.srcY = GameScreen.focusY - GameScreen.cameraY;
        setCursorCell(GameScreen.focusX, GameScreen.focusY);
    }

    private static void setCursorCell(final int n, final int n2) {
        scrollView(n, n2, 2, 16, 16, 4, 4);
    }

    private static void redrawRegion(int n, int n2, int i, int j) {
        // The end bounds are clamped to the map size, and an empty range draws nothing.
        if (i > GameScreen.mapWidth) {
            i = GameScreen.mapWidth;
        }
        if (j > GameScreen.mapHeight) {
            j = GameScreen.mapHeight;
        }
        if (n == i || n2 == j) {
            return;
        }
        GameScreen.bufGraphics.setClip(0, 0, 64, 64);
        while (n < i) {
            for (int k = n2; k < j; ++k) {
                // Tiles are stored row by row. Their buffer position wraps modulo 64, so the 64x64
                // buffer acts as a ring of 4x4 tiles of 16 pixels.
                final int n3 = n + k * GameScreen.mapWidth;
                drawTile(GameScreen.bufGraphics, n3, n * 16 % 64, k * 16 % 64, 3);
            }
            ++n;
        }
    }
}
