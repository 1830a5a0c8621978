import com.hellomoto.fullscreen.FullCn;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCn implements Runnable {
    public static final byte[][] frameTable = {{0, 16, 1}, {1, 16, 1}, {2, 16, 1}, {3, 16, 1}, {4, 16, 1}, {5, 16, 1}, {6, 16, 1}, {7, 16, 1}};
    public static final byte[][] emptyFrames = new byte[0][];
    public static final byte[][] animFramesB = {{0, 16, 1}, {1, 16, 1}, {2, 16, 1}, {3, 16, 1}};
    static SpriteSheet[] fontSprites = new SpriteSheet[2];
    static SpriteSheet textRenderer = null;
    public static boolean active;
    public static String[] labels;
    public static int currentSlot = -1;
    public static int currentSegment = -1;
    public static GameObject[] hudActors = new GameObject[3];
    public static String[] texts;
    static boolean busy2;
    static boolean isPaused;
    static int frameCounter;
    static int lastState = -1;
    public static long startTime;
    public static int frameCount;
    public static Graphics screenGraphics;
    public static int currentMusic = 0;
    public static int gameSpeed;
    public static int defaultScrollOffset = ((GameScreen) null).currentMusic;
    public static boolean buttonPressed = false;
    public static int selectedIndex = -1;
    public static int lastIndex = 0;
    public static boolean busy;
    public static int coinCount;
    public static long frameDelayMs = 300L;
    public static int hudY = 22;
    public static boolean vibrateEnabled = true;
    public static int cameraLeadY = 192;
    static int[] cameraPrev = new int[4];
    static int[] menuIndexes = new int[4];
    public static byte[] buffer;
    public static int introTimer;
    public static byte[] axisSigns = {-1, -1, 0, -1, -1, 1, -1, -1};
    static final int[] columnIndexes = {0, 6, 7, -1, 0, 6, 7, -1, 4, 6, 11, -1, 0, 6, 7, -1, 4, 6, 11, 15, 0, 6, 7, -1, 2, 6, 9, 15, 2, 6, 9, -1};
    static final int[] flags = {0, 0, 0, 1, 0, 0, 0, 0};
    public static byte[] maskB;
    public static int mapWidth;
    public static int mapHeight;
    static int[] counts = new int[3];
    static int counter;
    static Graphics backGraphics;
    static boolean dirty;
    static int bodyIndex;
    static int instrCount;
    static int camCurY;
    public static final int[] emptyPair = {0, 0};
    public static final int[] scrollSteps = {0, 40, 79, 116, 150, 181, 207, 228, 243, 253, 256};
    static int activeIndex = -1;
    static int[] bigMap;
    static final int[][] hudColors = {{8713708, 5480088}, {16719904, 14684176}};
    static int blinkCount = 0;
    public static int lockedFrame = 0;
    public static boolean minimapOn = false;
    public static int mmTimer;
    public static GameObject exitActor = null;
    public static final int[] palettePlayer = {12918045, 16752672, 16752672, 10491928};
    public static final int[] paletteEnemy = {12918045, 3340850, 3340850, 10491928};
    public static final int[] paletteNeutral = {12918045, 16720932, 16720932, 10491928};
    public static final int[] paletteLight = {3435320, 16777215, 16777215, 2311205};
    public static final int[] paletteAlert = {16592360, 16711680, 16711680, 16253919};
    public static int viewX;
    public static int viewY;
    public static int maxViewX;
    public static int maxViewY;
    public static Image hudImage;
    public static Graphics miniGfx;
    static int miniX = 272;
    static int clipX;
    static int clipY;
    static int clipW;
    static int clipH;
    public static final String[] cheatCodes = {"11", "12", "13", "14", "15", "16", "17", "18", "19", "9426496649464", "5498269426", "21"};
    public static String cheatBuf;
    public static int[] cheatDigits;
    public static boolean cheatReady;
    public static int cheatLen;
    public static boolean showGrid;
    static int scrollY;
    static int softLeft = -1;
    static int softRight = -1;
    public static int subState;
    public static int currentScore;
    public static int[] menuIcons = {37, 38, 39, 40, 41, 42, 43, 44};
    public static boolean blinkOn = false;
    public static int difficultyLevel = 3;
    public static int difficulty = 0;
    public static int[] subIcons = {55, 56, 57, 58};
    public static int[][] records = new int[4][8];
    private static SpriteSheet logoSprite = null;
    private static String creditsText;
    private static int creditsLines = 0;
    private static int creditsOffset = 0;
    public static int difficulty2 = 1;
    private static String msgKey;
    private static String hintText = null;
    public static boolean[] slotEnabled = {false, true, true, true, true, true, true, true};
    public static String[] menuLabels = new String[3];
    public static int highlightIndex;
    public static byte mode;
    static boolean[] enabled;
    private static boolean fancyButtons;
    public static SpriteSheet backgroundSprite;
    private static int frameIdx;
    public static SpriteSheet dialogSprite;
    public static int introState;
    private static boolean fxOn;
    private static int blinkTimer2;
    private static int lastChannelA;
    private static int lastChannelB;
    static boolean loadingFlag;
    static boolean helpOn;
    static boolean hasMenu;

    private static void drawMinimapFrame(Graphics graphics) {
        if (minimapOn) {
            if (exitActor != null) {
                graphics.setClip(0, 0, 320, 240);
                graphics.setColor(hudColors[0][1]);
                graphics.fillRect(miniX, 8, 40, 40);
                drawUnitAt(graphics, exitActor, miniX + 1, 28);
            }
        } else {
            drawMapTiles(graphics);
            drawMinimapDots(graphics);
        }

        screenGraphics.setClip(0, 0, 320, 240);
        graphics.setColor(hudColors[0][0]);
        graphics.drawRect(miniX - 1, 7, 42, 42);
        graphics.setColor(hudColors[0][1]);
        graphics.drawRect(miniX, 8, 40, 40);
    }
    private static void updateMinimap() {
        // Leader position is 24.8 fixed point; the shift gives pixels and *2/16 gives 2 minimap
        // pixels per 16-pixel tile. Example: x=1600 px gives 200, then 200-20=180, putting the
        // leader about 20 minimap pixels in from the window's left edge.
        viewX = (Unit.leader.position[0] >> 8) * 2 / 16 - 8 - 12;
        viewY = (Unit.leader.position[1] >> 8) * 2 / 16 - 8 - 12;
        // Counts mmTimer down and reloads it to 48 once it drops below -2, so the value cycles
        // from 48 down to -2.
        if (--mmTimer + 10 < 8) {
            mmTimer = 48;
        }

        // The view is clamped to [0, maxViewX] and [0, maxViewY] after the timer step and before
        // scrolling, so scrollMap never receives an out-of-range origin.
        if (viewX < 0) {
            viewX = 0;
        } else if (viewX > maxViewX) {
            viewX = maxViewX;
        }

        if (viewY < 0) {
            viewY = 0;
        } else if (viewY > maxViewY) {
            viewY = maxViewY;
        }

        // exitActor is created lazily the first time the minimap is in this mode and then reused;
        // drawMinimapFrame only draws it when it is non-null.
        if (minimapOn) {
            if (exitActor == null) {
                exitActor = new GameObject(14, 0, 0, 0, 0, 53);
            }

            exitActor.update();
        }

        // scrollMap must run after clamping, because it repaints the tiles that newly come into
        // view.
        scrollMap(viewX, viewY);
    }
    private static void drawMinimapDots(Graphics graphics) {
        // The clip is one pixel wider than the window, so dots at the left border still show.
        graphics.setClip(miniX - 1, 8, 42, 40);

        for (int i = 0; i < GameObject.objectCount; ++i) {
            if (GameObject.objects[i] != null && GameObject.objects[i].active && GameObject.objects[i].position != null) {
                // Uses the same position-to-minimap scale as updateMinimap, then subtracts the
                // view origin so dots line up with the tiles.
                int x = miniX + ((GameObject.objects[i].position[0] >> 8) * 2 / 16 - viewX);
                int y = 8 + ((GameObject.objects[i].position[1] >> 8) * 2 / 16 - viewY);
                int[] colors = null;
                if (GameObject.objects[i].type == 0) {
                    colors = paletteLight;
                } else if (GameObject.objects[i].type == 1) {
                    // Only these kind/status pairs count as visible on the minimap. Kind 104
                    // additionally needs a non-zero params[1] and a non-zero status.
                    if (GameObject.objects[i].kind == 100 && GameObject.objects[i].status != 7 || GameObject.objects[i].kind == 101 && GameObject.objects[i].status != 5 || GameObject.objects[i].kind == 103 && GameObject.objects[i].status != 3 || GameObject.objects[i].kind == 104 && GameObject.objects[i].params[1] != 0 && GameObject.objects[i].status != 0) {
                        colors = getDotColors(GameObject.objects[i]);
                        // objects of kind 104 get no icon, only the dot
                        if (GameObject.objects[i].kind == 104) {
                            if (GameObject.objects[i].params[1] != 0) {
                            }
                        } else if (Unit2.alertLevel <= 50) {
                            drawObject(graphics, GameObject.objects[i], x, y);
                        }
                    }
                } else {
                    if (GameObject.objects[i].kind == 36) {
                        // Kind 36 is skipped on one frame out of every five (frameCount%5 == 4),
                        // which makes it blink.
                        if (frameCount % 5 > 3) {
                            continue;
                        }

                        colors = paletteAlert;
                    } else if (GameObject.objects[i].kind == 107) {
                        colors = paletteAlert;
                    }
                }

                // Objects that were assigned no palette get no dot. Only colour index 1 of a
                // palette is used here.
                if (colors != null) {
                    graphics.setColor(colors[1]);
                    graphics.fillRect(x, y, 2, 2);
                }
            }
        }

    }
    /**
     * Chooses a dot palette from kind and status. Kinds not listed below fall back to
     * palettePlayer, so the result is never null.
     */
    private static int[] getDotColors(GameObject obj) {
        int[] colors = null;
        int team = obj.status;
        switch (obj.kind) {
            case 100:
                if (team == 1 || team == 3) {
                    colors = palettePlayer;
                } else if (team == 6) {
                    colors = paletteEnemy;
                } else {
                    colors = paletteNeutral;
                }
                break;
            case 101:
                if (team == 3) {
                    colors = palettePlayer;
                } else if (team == 4) {
                    colors = paletteEnemy;
                } else {
                    colors = paletteNeutral;
                }
                break;
            case 104:
                if (team == 10) {
                    colors = paletteNeutral;
                } else {
                    colors = palettePlayer;
                }
                break;
            default:
                colors = palettePlayer;
        }

        return colors;
    }
    private static void drawObject(Graphics g, GameObject obj, int x, int y) {
        // Icon type 0 means the object has no minimap icon.
        if (obj.getIconType() == 0) {
            return;
        }

        drawSprite(g, 20, 0 + obj.getIconFrame(), 0, x, y, 0, 0);
    }
    private static void initMinimap() {
        // Allocates the 42x42 off-screen ring buffer that renderTile paints into and drawMapTiles
        // reads from. The clip rectangle matches the 40x40 window at (miniX, 8).
        hudImage = Image.createImage(42, 42);
        miniGfx = hudImage.getGraphics();
        resetTrack(1);
        clipX = miniX;
        clipY = 8;
        clipW = 40;
        clipH = 40;
    }
    private static void scrollMap(int x, int y) {
        scrollView(x, y, 1, 2, 2, 21, 21);
    }
    /**
     * The end bounds are clamped to the map size. A range that is empty on either axis returns
     * before the clip is reset.
     */
    private static void renderTiles(int x0, int y0, int x1, int y1) {
        if (x1 > mapWidth) {
            x1 = mapWidth;
        }

        if (y1 > mapHeight) {
            y1 = mapHeight;
        }

        if (x0 == x1 || y0 == y1) {
            return;
        }

        // The clip is reset to the whole buffer because renderTile writes at wrapped positions
        // anywhere in it.
        miniGfx.setClip(0, 0, 42, 42);

        for (int x = x0; x < x1; ++x) {
            for (int y = y0; y < y1; ++y) {
                renderTile(x, y);
            }
        }

    }
    private static void renderTile(int x, int y) {
        // The modulo makes the tile wrap into the 42-pixel ring buffer. Cells are 3 pixels wide on
        // a 2-pixel pitch, so each cell overlaps its neighbour by one pixel.
        int px = x * 2 % 42;
        int py = y * 2 % 42;
        miniGfx.setColor(2991532);
        miniGfx.fillRect(px, py, 3, 3);
        // Tiles without flag 8 are painted over in the second colour. Tiles with flag 8 keep the
        // first colour.
        if (!hasTileFlag(x, y, 8)) {
            miniGfx.setColor(2906974);
            miniGfx.fillRect(px, py, 3, 3);
        }

    }
    private static void drawMapTiles(Graphics g) {
        // hudImage is a 42x42 ring buffer: tile (x, y) lives at (x*2 % 42, y*2 % 42). The view
        // origin is split into four quadrants so the wrapped image appears contiguous. Example:
        // viewX=50 gives offX=8, w1=34, w2=8.
        int offX = viewX % 42;
        int offY = viewY % 42;
        int w1 = 42 - offX;
        // w2 is the width of the wrapped remainder; it is 0 when offX is 0, and drawClipped then
        // skips that quadrant.
        int w2 = 42 - w1;
        int h1 = 42 - offY;
        int h2 = 42 - h1;
        // Each quadrant gets its own source offset so the ring-buffer seam falls at miniX+w1 /
        // 8+h1 on screen.
        drawClipped(g, miniX, 8, w1, h1, miniX - offX, 8 - offY);
        drawClipped(g, miniX + w1, 8, w2, h1, miniX + w1, 8 - offY);
        drawClipped(g, miniX, 8 + h1, w1, h2, miniX - offX, 8 + h1);
        drawClipped(g, miniX + w1, 8 + h1, w2, h2, miniX + w1, 8 + h1);
    }
    /**
     * Shrinks the rectangle to the minimap window (clipX, clipY, clipW, clipH). The image is still
     * drawn at srcX/srcY, so trimming only changes the clip, not the image position. Anything with
     * zero or negative area is skipped.
     */
    private static void drawClipped(Graphics g, int x, int y, int w, int h, int srcX, int srcY) {
        if (x < clipX) {
            w = w - clipX + x;
            x = clipX;
        }

        if (y < clipY) {
            h = h - clipY + y;
            y = clipY;
        }

        if (x + w > clipX + clipW) {
            w = clipX + clipW - x;
        }

        if (y + h > clipY + clipH) {
            h = clipY + clipH - y;
        }

        if (w > 0 && h > 0) {
            g.setClip(x, y, w, h);
            // Anchor 20 is TOP|LEFT.
            g.drawImage(hudImage, srcX, srcY, 20);
        }
    }
    // Debug codes typed as digits on the keypad.
    private static void handleCommand(Graphics graphics) {
        if (cheatReady) {
            cheatBuf = "";

            // Uses only cheatLen-1 digits, so the final key entered (presumably the terminating
            // key) is left out of the code.
            for (int i = 0; i < cheatLen - 1; ++i) {
                cheatBuf = new StringBuffer().append(cheatBuf).append(Integer.toString(cheatDigits[i])).toString();
            }

            cheatLen = 0;
            cheatReady = false;
        }

        // Every code except the display ones clears cheatBuf, so toggles fire exactly once. Codes
        // 0, 9, 10 and 11 keep their buffer and redraw on every frame until another code replaces
        // it.
        if (cheatBuf.equals(cheatCodes[0])) {
            graphics.setClip(0, 0, 320, 240);
            drawFps(graphics);
            drawMemory(graphics);
        } else if (cheatBuf.equals(cheatCodes[1])) {
            active = !active;
            cheatBuf = "";
        } else if (cheatBuf.equals(cheatCodes[2])) {
            if (Unit.leader != null) {
                Unit.leader.stunned = !Unit.leader.stunned;
            }

            cheatBuf = "";
        } else if (cheatBuf.equals(cheatCodes[3])) {
            lastIndex = 7;
            cheatBuf = "";
        } else if (cheatBuf.equals(cheatCodes[4])) {
            if (Unit.leader != null) {
                if (Unit.autonomous) {
                    Unit.leader.exitAuto();
                } else {
                    Unit.leader.enterAuto();
                }
            }

            cheatBuf = "";
        } else if (cheatBuf.equals(cheatCodes[5])) {
            GameObject.debugFlag = !GameObject.debugFlag;
            cheatBuf = "";
        } else if (cheatBuf.equals(cheatCodes[6])) {
            if (GameObject.focus != null) {
                GameObject.focus.setAction(2, 2);
            }

            cheatBuf = "";
        } else if (cheatBuf.equals(cheatCodes[7])) {
            // The jump to state 5 only happens while the current state is 3.
            if (currentMusic == 3) {
                setState(5);
            }

            cheatBuf = "";
        } else if (cheatBuf.equals(cheatCodes[8])) {
            showGrid = !showGrid;
            cheatBuf = "";
        } else if (cheatBuf.equals(cheatCodes[9])) {
            drawScrollText("Alex Morgan", graphics);
        } else if (cheatBuf.equals(cheatCodes[10])) {
            drawScrollText("Sam Taylor", graphics);
        } else if (cheatBuf.equals(cheatCodes[11])) {
            drawText(graphics);
        }

    }
    private static void drawScrollText(String text, Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 320, 240);
        Random random = new Random();

        // Draws 24 rows of text 10 pixels apart with random colours and x positions. scrollY
        // advances one step per call and wraps at 240.
        for (int line = scrollY; line < scrollY + 24; ++line) {
            graphics.setColor(Math.abs(random.nextInt()) % 256, Math.abs(random.nextInt()) % 256, Math.abs(random.nextInt()) % 256);
            graphics.drawString(text, Math.abs(random.nextInt()) % 320, (line - scrollY) * 10, 0);
        }

        ++scrollY;
        scrollY %= 240;
    }
    private static void drawFps(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 320, 40);
        g.setColor(16711680);
        // Adding 1 to the elapsed milliseconds keeps the division from being by zero when no time
        // has passed since startTime.
        g.drawString(new StringBuffer().append("fps: ").append(1000L / (System.currentTimeMillis() - startTime + 1L)).append("  s_progress:").append(introTimer).toString(), 10, 25, 0);
    }
    private static void drawMemory(Graphics g) {
        long total = Runtime.getRuntime().totalMemory() / 1024L;
        long free = Runtime.getRuntime().freeMemory() / 1024L;
        g.drawString(new StringBuffer().append("U:").append(total - free).append("  T:").append(total).append("  F:").append(free).toString(), 10, 10, 0);
    }
    private static int toDigit(int ch) {
        return ch - 48;
    }
    private static void drawText(Graphics graphics) {
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 320, 240);
        graphics.setColor(16711680);
        String text = SpriteSheet.accentTable;

        int length = text.length();

        // Prints the table in 25-character rows, each with the system font and with textRenderer.
        // The final iteration also prints the remainder. A string shorter than 25 characters
        // prints nothing.
        for (int i = 0; i < length / 25; ++i) {
            graphics.drawString(text.substring(i * 25, i * 25 + 25), 5, i * 25 + 5, 0);
            textRenderer.drawText(graphics, text.substring(i * 25, i * 25 + 25), 5, i * 25 + 120, 36);
            if (i == length / 25 - 1) {
                graphics.drawString(text.substring((i + 1) * 25), 5, (i + 1) * 25 + 5, 0);
                textRenderer.drawText(graphics, text.substring((i + 1) * 25), 5, (i + 1) * 25 + 120, 36);
            }
        }

    }
    private static void drawUnitAt(Graphics graphics, GameObject obj, int x, int y) {
        obj.draw(graphics, 0 - x, 0 - y);
    }

    private static void setSoftKeys(int left, int right) {
        softLeft = left;
        softRight = right;
    }

    private static void drawSoftKeys(Graphics graphics) {
        if (textRenderer == null) {
            return;
        }
        textRenderer.setPalette(2);
        if (softLeft != -1) {
            // Anchors 36 (BOTTOM|LEFT) and 40 (BOTTOM|RIGHT) pin the labels to the bottom corners.
            // -1 means no label.
            textRenderer.drawText(graphics, texts[softLeft], 5, 240, 36);
        }
        if (softRight != -1) {
            textRenderer.drawText(graphics, texts[softRight], 315, 240, 40);
        }

    }
    /**
     * Moves subState through 0..count-1 with wrap-around and returns the key mask that was
     * handled, or 0. A disabled entry is skipped only once, so two disabled entries in a row can
     * still be selected. count must be positive.
     */
    private static int pollKeys(int count) {
        if (isKeyHeld(1028)) {
            --subState;
            // The ternary handles the -1 case that a plain % would leave negative.
            subState = subState < 0 ? count - 1 : subState % count;
            if (enabled != null && subState < enabled.length && !enabled[subState]) {
                --subState;
                subState = subState < 0 ? count - 1 : subState % count;
            }
            return 1028;
        } else if (isKeyHeld(2304)) {
            ++subState;
            subState = subState < 0 ? count - 1 : subState % count;
            if (enabled != null && subState < enabled.length && !enabled[subState]) {
                ++subState;
                subState = subState < 0 ? count - 1 : subState % count;
            }
            return 2304;
        } else if (isKeyHeld(4112)) {
            return 4112;
        } else if (isKeyHeld(8256)) {
            return 8256;
        } else if (isKeyHeld(49184)) {
            return 49184;
        } else {
            return isKeyHeld(65536) ? 65536 : 0;
        }
    }

    private static void handleConfirm() {
        // The list holds lastIndex+1 entries, so only levels up to the highest one reached can be
        // selected.
        int key = pollKeys(lastIndex + 1);
        switch (key) {
            case 49184:
                currentScore = subState;
                setState(18);
                break;
            case 65536:
                subState = 1;
                clearInput();
                setState(13);
        }
    }
    private static void nextSlotAction() {
        releaseLevel();
        ++currentScore;
        // currentScore wraps within the 8 entries of a records row.
        if (currentScore >= 8) {
            currentScore = 0;
        }

        setState(1);
    }

    /**
     * Setting a state first resets enabled, blinkOn and fancyButtons and stops vibration, so
     * per-state cases only set what differs. The previous state is kept in defaultScrollOffset.
     */
    private static void setState(int state) {
        enabled = null;
        blinkOn = false;
        fancyButtons = true;
        Display.getDisplay(GloftGRAW.instance).vibrate(0);
        switch (state) {
            case -1:
                setSoftKeys(-1, -1);
                break;
            case 0:
                setSoftKeys(-1, -1);
                break;
            case 1:
                fxOn = false;
                lockedFrame = frameCount;
                introState = 3;
                setSoftKeys(-1, -1);
                break;
            case 2:
                if (logoSprite != null) {
                    logoSprite.uncacheImages(-1, 0, -1);
                }
                if (textRenderer != null) {
                    textRenderer.uncacheImages(-1, 0, -1);
                }
                if (dialogSprite != null) {
                    dialogSprite.uncacheImages(-1, 0, -1);
                }

                backgroundSprite = null;
                creditsText = null;
                stopFinishedSounds();
                releaseSprites();
                introTimer = 0;
                introState = 3;
                blinkTimer2 = 0;
                setSoftKeys(-1, -1);
                buttonPressed = true;
                resetInputAll();
                System.gc();
                break;
            case 3:
                setSoftKeys(-1, -1);
                break;
            case 4:
                GameObject.objectData = null;
                GameObject.objectCount = 0;
                System.gc();
                loadGameAssets();
                subState = 0;
                frameIdx = 0;
                setSoftKeys(-1, -1);
                break;
            case 5:
                if (selectedIndex == 0) {
                    // lastChannelA holds the next index to continue from, or -1 after the last
                    // index (7). State 13 reads it to enable slot 0.
                    lastChannelA = currentScore < 7 ? currentScore + 1 : -1;
                    lastChannelB = difficulty;
                }

                // lastIndex only ever increases, so progress is never lost.
                lastIndex = lastIndex >= currentScore ? lastIndex : currentScore;
                if (currentScore == 7) {
                    // blinkOn is set only the first time difficultyLevel becomes 4.
                    if (difficultyLevel == 4) {
                        blinkOn = false;
                    } else {
                        blinkOn = true;
                    }

                    difficultyLevel = 4;
                }

                setSoftKeys(-1, -1);
                // Keeps the best result per difficulty and index and saves it before the level
                // data is released.
                if (records[difficulty][currentScore] < calcReward()) {
                    records[difficulty][currentScore] = (int) calcReward();
                }

                saveGame();
                GameObject.objectData = null;
                GameObject.objectCount = 0;
                System.gc();
                loadMenuAssets();
                break;
            case 6:
                break;
            case 7:
                setSoftKeys(48, 49);
                subState = 0;
                break;
            case 9:
                blinkCount = 0;
                fancyButtons = false;
                setSoftKeys(48, 49);
                break;
            case 10:
                fancyButtons = false;
                subState = 0;
                menuLabels[0] = new StringBuffer().append(texts[32]).append(helpOn ? new StringBuffer().append("  ").append(texts[33]).toString() : new StringBuffer().append("  ").append(texts[34]).toString()).toString();
                menuLabels[1] = new StringBuffer().append(texts[31]).append(loadingFlag ? new StringBuffer().append("  ").append(texts[33]).toString() : new StringBuffer().append("  ").append(texts[34]).toString()).toString();
                menuLabels[2] = new StringBuffer().append(texts[25]).append(vibrateEnabled ? new StringBuffer().append("  ").append(texts[33]).toString() : new StringBuffer().append("  ").append(texts[34]).toString()).toString();
                setSoftKeys(48, 49);
                break;
            case 11:
                setSoftKeys(18, 19);
                break;
            case 12:
                setSoftKeys(-1, -1);
                break;
            case 13:
                if (textRenderer != null && textRenderer.isNotCached(2)) {
                    textRenderer.cacheImages(2, 0, -1, -1);
                }
                Unit2.alertLevel = 0;
                blinkCount = 0;
                setSoftKeys(48, -1);
                subState = 1;
                // Slot 0 is selectable only when lastChannelA is valid; otherwise the selection
                // starts at slot 1. enabled aliases slotEnabled, so pollKeys sees these changes.
                if (lastChannelA >= 0) {
                    slotEnabled[0] = true;
                    subState = 0;
                } else {
                    slotEnabled[0] = false;
                    subState = 1;
                }

                if (hasMenu) {
                    slotEnabled[3] = true;
                } else {
                    slotEnabled[3] = false;
                }

                enabled = slotEnabled;
                saveGame();
                if (buttonPressed) {
                    playSoundSimple(10);
                }

                buttonPressed = false;
                highlightIndex = findSevenIndex();
                break;
            case 14:
                menuLabels[0] = new StringBuffer().append(texts[32]).append(helpOn ? new StringBuffer().append("  ").append(texts[33]).toString() : new StringBuffer().append("  ").append(texts[34]).toString()).toString();
                menuLabels[1] = new StringBuffer().append(texts[31]).append(loadingFlag ? new StringBuffer().append("  ").append(texts[33]).toString() : new StringBuffer().append("  ").append(texts[34]).toString()).toString();
                menuLabels[2] = new StringBuffer().append(texts[25]).append(vibrateEnabled ? new StringBuffer().append("  ").append(texts[33]).toString() : new StringBuffer().append("  ").append(texts[34]).toString()).toString();
                setSoftKeys(48, 49);
                subState = 0;
                break;
            case 16:
                buttonPressed = true;
                stopFinishedSounds();
                setSoftKeys(-1, -1);
                mode = 1;
                break;
            case 18:
                setSoftKeys(48, 49);
                subState = 0;
                break;
            case 19:
                creditsOffset = 0;
                difficulty2 = 1;
                setSoftKeys(-1, 49);
                loadCreditsText();
                creditsLines = countLines(creditsText);
                break;
            case 20:
            case 22:
                setSoftKeys(-1, 49);
                msgKey = texts[61];
                SpriteSheet.splitLines(msgKey, 9);
                break;
            case 21:
                loadTextBlock(0);
                // texts is reloaded from block 0 here, which replaces any strings wrapped or
                // cleared earlier, such as entries 60 and 85.
                texts = getTextRange(0, 87);
                clearTextCache();
                hintText = texts[62];
                texts[60] = null;
                textRenderer.setLineSpacing(5);
                break;
            case 23:
                if (currentMusic == 9) {
                    fancyButtons = false;
                }

                setSoftKeys(18, 19);
                break;
            case 24:
                introState = 3;
                texts[85] = textRenderer.wrapText(texts[85], 310);
                setSoftKeys(50, -1);
                break;
            default:
                setSoftKeys(-1, -1);
                break;
        }

        // currentMusic holds the current state id and must be updated last, because the cases
        // above compare against the previous value.
        defaultScrollOffset = currentMusic;
        currentMusic = state;
    }
    private static void drawMenuA(Graphics graphics) {
        drawTitleScreen(graphics, 1);
        drawLogo(graphics);
        drawFrame(graphics);
        drawItemList(graphics, menuIcons, lastIndex + 1, subState, 160, 78, 16, 90);
    }
    private static void drawMenuB(Graphics graphics) {
        drawTitleScreen(graphics, 1);
        drawLogo(graphics);
        drawFrame(graphics);
        drawLabeledButton(graphics, texts[79], 85, 78, 150, false);
        drawItemList(graphics, subIcons, difficultyLevel, subState, 160, 120, 16, 90);
    }

}
