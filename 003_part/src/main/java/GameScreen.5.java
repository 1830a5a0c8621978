import com.hellomoto.fullscreen.FullCn;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;

/**
 * Main gameplay screen.
 */
public final class GameScreen extends FullCn implements Runnable {
    public static final byte[][] frameSetsLevel0 = {{0, 16, 1}, {1, 16, 1}, {2, 16, 1}, {3, 16, 1}, {4, 16, 1}, {5, 16, 1},
            {6, 16, 1}, {7, 16, 1}};
    public static final byte[][] frameSetsLevel5 = new byte[0][];
    public static final byte[][] frameSetsLevel6 = {{0, 16, 1}, {1, 16, 1}, {2, 16, 1}, {3, 16, 1}};
    public static final byte[][] frameSetsLevel7 = new byte[0][];
    // Indexed by level, then by slot.
    public static final byte[][][] frameSetTable = {GameScreen.frameSetsLevel0, GameScreen.frameSetsLevel1,
            GameScreen.frameSetsLevel2, GameScreen.frameSetsLevel3, GameScreen.frameSetsLevel4,
            GameScreen.frameSetsLevel5, GameScreen.frameSetsLevel6, GameScreen.frameSetsLevel7};
    public static int[] valueTable;
    static SpriteSheet[] fonts = new SpriteSheet[2];
    static SpriteSheet textRenderer = null;
    public static boolean active;
    public static String[] labels;
    public static int currentSlot = -1;
    public static int currentSegment = -1;
    public static GameObject[] hudActors = new GameObject[3];
    public static String[] texts;
    public static int frameCount;
    static final byte[] dirTable = {0, 0, 4, 1, 4, 2, 3, 2, 1, 3, -1, 3, -3, 2, -4, 1};
    public static int currentMusic = 0;
    public static boolean busy;
    public static int heldKeys;
    public static int coinCount;
    static int auxCounter;
    static InputStream resourceStream;
    public static int gridSize = 20;
    public static int hudMaxWidth = 400;
    public static int hudY = 22;
    public static int anchorX;
    public static int cameraX;
    public static int cameraY;
    public static int cameraDeltaX;
    public static int cameraDeltaY;
    public static int cameraTargetX;
    public static int cameraTargetY;
    public static int cameraAxis;
    public static int cameraLeadY = 192;
    public static int activeSlot;
    public static boolean[] enabledItems = { false, false, true, false, false, true, false, false };
    static final int[] sequenceGroups = {0, 6, 7, -1, 0, 6, 7, -1, 4, 6, 11, -1, 0, 6, 7, -1, 4, 6, 11, 15, 0, 6, 7, -1, 2, 6, 9,
            15, 2, 6, 9, -1};
    public static int mapWidth;
    public static int mapHeight;
    public static SpriteSheet[] sprites;
    static int workIndex;
    static int workCount;
    static int workOffset;
    /**
     * These are 16 unit vectors of length 256 in 8.8 fixed point. Index 0 points up (0, -256),
     * index 4 points right, and the order runs clockwise in screen coordinates.
     */
    public static final int[][] directionVectors = {
        {0, -256}, {98, -237}, {181, -181}, {237, -98},
        {256, 0}, {237, 98}, {181, 181}, {98, 237},
        {0, 256}, {-98, 237}, {-181, 181}, {-237, 98},
        {-256, 0}, {-237, -98}, {-181, -181}, {-98, -237}
    };
    static int selectedIndex = -1;
    static final int[][] hudColors = {{8713708, 5480088}, {16719904, 14684176}};
    public static int maxBar = 0;
    public static final int[][] barColors = {
        {1543424, 2817792},
        {8928512, 16740864},
        {6750208, 16711680}
    };
    public static boolean dialogActive = false;
    public static int menuState = -1;
    public static byte[] currentFrameData;
    public static String currentText;
    public static String currentWrapped;
    public static int lineCount;
    public static int lineIndex;
    public static SpriteSheet lastSprite = null;
    public static byte dropRate = 0;
    public static GameObject cameraTarget = null;
    /**
     * Bounds are in the same 8.8 fixed-point units as player positions, as {min x, min y} then
     * {max x, max y}. Both ends are inclusive.
     */
    public static int[][] bubbleBounds = {
        {103167, 290921},
        {133887, 334441}
    };
    public static GameObject bigBubble = null;
    public static boolean bubbleShown = false;
    public static boolean bubbleOpening = false;
    public static boolean bubblesEnabled = true;
    public static boolean bubblesSuppressed = false;
    public static int maxViewX;
    public static int maxViewY;
    public static Graphics screenGraphics;
    private static void drawFrame(Graphics g) {
        // Two-tone border around the screen; blinks while blinkCount is running.
        g.setClip(0, 0, 320, 240);
        int outerColor;
        int innerColor;
        // While blinking, the border is skipped on even frames, so it flashes every other frame.
        if (blinkCount > 0) {
            outerColor = hudColors[1][0];
            if (frameCount % 2 == 0) {
                return;
            }
        } else {
            outerColor = hudColors[0][0];
        }

        g.setColor(outerColor);

        // Horizontal trim.
        g.fillRect(2, 4, 82, 1);
        g.fillRect(84, 1, 152, 1);
        g.fillRect(236, 4, 82, 1);
        g.fillRect(2, 234, 82, 1);
        g.fillRect(84, 237, 152, 1);
        g.fillRect(236, 234, 82, 1);

        // Vertical trim.
        g.fillRect(2, 4, 1, 92);
        g.fillRect(6, 95, 1, 47);
        g.fillRect(2, 143, 1, 92);
        g.fillRect(317, 5, 1, 91);
        g.fillRect(313, 95, 1, 47);
        g.fillRect(317, 143, 1, 93);


        // Corner steps.
        g.fillRect(2, 95, 4, 1);
        g.fillRect(2, 142, 5, 1);
        g.fillRect(313, 95, 4, 1);
        g.fillRect(313, 142, 5, 1);

        // Seam ticks.
        g.fillRect(83, 1, 1, 3);
        g.fillRect(236, 1, 1, 3);
        g.fillRect(84, 234, 1, 3);
        g.fillRect(235, 234, 1, 3);

        // Repeat with inner color.
        if (blinkCount > 0) {
            innerColor = hudColors[1][1];
        } else {
            innerColor = hudColors[0][1];
        }

        g.setColor(innerColor);

        // Horizontal trim.
        g.fillRect(3, 5, 82, 1);
        g.fillRect(85, 2, 150, 1);
        g.fillRect(235, 5, 82, 1);
        g.fillRect(2, 235, 82, 1);
        g.fillRect(84, 238, 152, 1);
        g.fillRect(236, 235, 82, 1);

        // Vertical trim.
        g.fillRect(3, 5, 1, 90);
        g.fillRect(7, 95, 1, 48);
        g.fillRect(3, 144, 1, 90);
        g.fillRect(316, 5, 1, 90);
        g.fillRect(312, 95, 1, 48);
        g.fillRect(316, 143, 1, 91);

        // Corner steps.
        g.fillRect(2, 96, 4, 1);
        g.fillRect(3, 143, 5, 1);
        g.fillRect(314, 96, 4, 1);
        g.fillRect(312, 143, 4, 1);

        // Seam ticks.
        g.fillRect(84, 2, 1, 3);
        g.fillRect(235, 2, 1, 3);
        g.fillRect(83, 236, 1, 3);
        g.fillRect(236, 236, 1, 3);
    }
    private static void drawBackground(Graphics g) {
        sprites[14].drawPart(g, 61, 0, 310, 237, 0, 0, 0);
    }
    static int frameCounter;
    private static void drawHud2(Graphics g) {
        int healthValue;

        // Determine health values.
        if (GameObject.player == null) {
            healthValue = 0;
        } else if (!Unit.leader.mounted) {
            healthValue = GameObject.player.health;
            if (healthValue > maxBar) {
                healthValue = maxBar;
            }

            drawSprite(g, 14, 0, 0, 5, 214, 0, 0);
        } else {
            healthValue = Unit.leader.mount.health;
            if (healthValue > maxBar) {
                healthValue = maxBar;
            }

            drawSprite(g, 14, 46, 0, 5, 214, 0, 0);
        }

        // Determine health threshold; a low bar blinks.
        int healthPercent = 100 * healthValue / maxBar;
        int healthState;
        // At 60 percent or below, the bar is hidden for 5 of every 10 frameCounter ticks, which
        // makes it blink.
        if (healthPercent <= 60) {
            if (frameCounter % 10 <= 4) {
                healthState = 0;
            } else {
                healthState = 1;
            }
        } else {
            healthState = 1;
        }

        // Draw the health bar.
        if (healthState != 0) {
            // Bar width scales to 32 pixels, so health 15 of 30 gives 16 pixels. Percent 50
            // selects barColors[1].
            drawBar(g, 29, 227, 32 * healthValue / maxBar, healthPercent);
        }

        // Draw the map or item HUD.
        if (enabledItems[cameraAxis]) {
            if (GameObject.paused) {
                return;
            }

            if (mapIndexes != null) {
                int markerX;
                if (cameraAxis == 2) {
                    // Distance to the goal scaled to the 67-pixel track.
                    markerX = 67 * (16 * mapIndexes[1] - (Unit.leader.mount.position[1] >> 8)) / 10080;
                } else {
                    // Distance to the goal scaled to the 67-pixel track.
                    markerX = 67 * (16 * mapIndexes[1] - (Unit.leader.mount.position[1] >> 8)) / 9600;
                }

                // Draw the horizontal minimap marker line.
                drawMarker(g, 124, 12, markerX);

                // Draw icons at both ends of the minimap line.
                drawSprite(g, 14, 47, 0, 119, 10, 0, 0);
                drawSprite(g, 14, 60, 0, 124 + markerX, 10, 0, 0);
            }

        } else {
            // Draw the counter icons.
            drawSprite(g, 14, 3, 0, 266, 218, 0, 0);
            drawSprite(g, 14, 2, 0, 281, 203, 0, 0);

            // Draw the coin/item stats.
            int[] attrs = ((Unit) GameObject.player).attributes;
            int health = 0;
            int max = 0;

            textRenderer.setPalette(0);
            drawSprite(g, 14, 4, 0, 266, 218, 0, 0);
            textRenderer.drawText(g, new StringBuffer().append("").append(((Unit) GameObject.player).extraStats[1]).toString(), 307, 215, 1);
            textRenderer.drawText(g, new StringBuffer().append("").append(attrs[1]).toString(), 307, 230, 1);

            // On axis 7 with an active hero, the hero's label and health bar replace the rest of
            // this HUD, and the method returns early.
            if (cameraAxis == 7 && Unit2.activeHero.active) {
                textRenderer.setPalette(0);
                textRenderer.drawText(g, texts[87], 20, 23, 1);
                Unit2.drawHealthBar(g);
                return;
            }

        }
    }
    private static void drawBar(Graphics g, int baseX, int baseY, int fillWidth, int tempoPercent) {
        int[] colors = null;

        if (tempoPercent > 60) {
            colors = barColors[0];
        } else if (tempoPercent > 40) {
            colors = barColors[1];
        } else {
            colors = barColors[2];
        }

        g.setColor(colors[0]);
        g.fillRect(baseX, baseY, fillWidth, 1);
        g.fillRect(baseX, baseY + 3, fillWidth, 1);

        g.setColor(colors[1]);
        g.fillRect(baseX, baseY + 1, fillWidth, 2);
    }
    private static void drawMarker(Graphics g, int x, int y, int width) {
        g.setColor(0xa0a000);
        g.fillRect(x, y, width, 1);
        g.setColor(0xffff00);
        g.fillRect(x, y + 1, width, 2);
        g.setColor(0xa0a000);
        g.fillRect(x, y + 3, width, 1);
    }
    static int[] mapIndexes;
    private static void drawBadge(Graphics g) {
        Unit selected = Unit.selectedUnit;

        if (selected != null && selected.active && selected.inputMode < 2) {
            int sourceY = 49 + selected.inputMode;
            drawSprite(g, 14, sourceY, 0, 160, 10, 0, 0);
        }
    }
    private static void updateMenus() {
        // The panel advances from 0 to 1 once its opening animation (sequence 12) ends. It then
        // stays at 1 while text is revealing, moves to 2 when the reveal finishes, or to 3 if
        // there is no message.
        if (menuState == 0) {
            if (isPanelReady()) {
                setMenuState(1);
            }
        } else {
            if (isTextDone()) {
                if (hasNoText()) {
                    setMenuState(3);
                } else {
                    setMenuState(2);
                }
            } else {
                setMenuState(1);
            }
        }

        if (hudActors != null) {
            for (int i = 0; i < 3; i++) {
                if (hudActors[i] != null && hudActors[i].active) {
                    hudActors[i].update();
                }
            }
        }
    }
    public static int lockedFrame = 0;
    private static void resetPanels() {
        setMenuState(0);

        hudActors[1].setSequence(12);

        int variant = currentFrameData[currentSegment + 1];
        hudActors[0].setSequence(variant + 0);

        hudActors[2].setSequence(9);
    }
    private static void setMenuState(int state) {
        menuState = state;

        // State 0 stamps lockedFrame so drawPanels can wait 10 frames before showing text. States
        // 3 and above hide all three actors.
        for (int i = 0; i < 3; i++) {
            hudActors[i].setState(state);

            switch (state) {
                case 0:
                    lockedFrame = frameCount;
                    hudActors[i].active = true;
                    break;

                case 1:
                case 2:
                    hudActors[i].active = true;
                    break;

                default:
                    hudActors[i].active = false;
                    break;
            }
        }
    }
    private static boolean loadSlot(int slot, int dropRate) {
        // Only a null slot is rejected here. Slot entries are read as {label index, variant, ...},
        // and index 1 is added to currentSegment in resetPanels.
        if (frameSetTable[cameraAxis][slot] == null) {
            return false;
        }

        currentSlot = slot;
        currentSegment = 0;

        boolean instantText = false;

        // Any nonzero value in bits 8 to 15 of the argument switches the text to timed
        // auto-advance instead of key-driven paging. The argument shadows the static dropRate.
        if (((dropRate >> 8) & 255) > 0) {
            instantText = true;
        }

        setText(labels[frameSetTable[cameraAxis][currentSlot][currentSegment + 0]], textRenderer);

        lineIndex = 0;

        currentText = getLine(lineIndex);
        startText(currentText, instantText);

        // This is set after startText, but before resetPanels, which reads it.
        currentFrameData = frameSetTable[cameraAxis][currentSlot];

        resetPanels();

        return true;
    }
    private static void setText(String text, SpriteSheet renderer) {
        lastSprite = renderer;

        currentWrapped = renderer.wrapText(text, 100);
        SpriteSheet.splitLines(currentWrapped, 3);

        lineCount = SpriteSheet.lineBlockCount;
    }
    private static String getLine(int index) {
        // lineOffsets holds start and end pairs per line. An index past lineCount yields null,
        // which startText treats as no message.
        if (lastSprite != null && lineCount >= index + 1) {
            return currentWrapped.substring(SpriteSheet.lineOffsets[index * 2], SpriteSheet.lineOffsets[index * 2 + 1]);
        }

        return null;
    }
    private static boolean isLastLine(int lineIndex) {
        if (lineCount == lineIndex + 1) {
            return true;
        }

        return false;
    }
    private static boolean isPanelReady() {
        // Any sequence other than 12 counts as ready, so only the opening animation blocks.
        if (hudActors[1].sequence == 12) {
            if (hudActors[1].animationEnded) {
                return true;
            }

            return false;
        }

        return true;
    }
    private static void drawPanels(Graphics g) {
        if (!dialogActive) {
            return;
        }

        drawSprite(g, 14, 11, 0, 6, 8, 0, 0);
        drawUnitAt(g, hudActors[0], 6, 8);
        drawUnitAt(g, hudActors[2], 6, 8);

        if (menuState == 0) {
            drawUnitAt(g, hudActors[1], 53, 8);
            return;
        }

        drawSprite(g, 14, 13, 0, 53, 8, 0, 0);

        // Text is withheld until 10 frames after the panel state was last set to 0.
        if (hasElapsed(lockedFrame, 10)) {
            textRenderer.setLineSpacing(4);
            textRenderer.setPalette(0);
            drawWrappedText(textRenderer, g, 58, 18, 0);
        }

        drawUnitAt(g, hudActors[1], 165, 39);
    }
    private static void createBubble() {
        cameraTarget = new GameObject();
        cameraTarget.setSprite(sprites[2], 50);
    }
    private static void drawBubble(Graphics g) {
        if (!isBubbleAllowed()) {
            return;
        }

        if (cameraTarget == null) {
            createBubble();
        }

        int posX = GameObject.player.position[0];
        int posY = GameObject.player.position[1];

        int drawX = (posX >> 8) - cameraX - 0 + 20;
        int drawY = (posY >> 8) - cameraY - 0 - 5;

        cameraTarget.drawAt(g, drawX, drawY);
    }
    private static boolean isBubbleAllowed() {
        if (cameraAxis != 0) {
            return false;
        }

        if (dropRate == 1) {
            return false;
        }

        if (!insideBounds(bubbleBounds)) {
            return false;
        }

        return true;
    }
    private static boolean insideBounds(int[][] bounds) {
        int x = GameObject.player.position[0];
        int y = GameObject.player.position[1];
        int minX = bounds[0][0];
        int minY = bounds[0][1];
        int maxX = bounds[1][0];
        int maxY = bounds[1][1];

        if (x >= minX && x <= maxX && y >= minY && y <= maxY) {
            return true;
        }

        return false;
    }
    public static boolean isAtTarget(Unit2 target) {
        if (cameraAxis != 0) {
            return false;
        }

        int targetIndex = GameObject.player.params[6];
        int count = GameObject.unit2Table.length;

        for (int i = 0; i < count; i++) {
            // This is true only when target sits in unit2Table at the index held in
            // player.params[6].
            if (target == GameObject.unit2Table[i] && i == targetIndex) {
                return true;
            }
        }

        return false;
    }
    public static void markHintShown() {
        if (cameraAxis != 0) {
            return;
        }

        // This only moves from 0 to 1, and isBubbleAllowed rejects 1. Other values are left as
        // they are.
        if (dropRate == 0) {
            dropRate = 1;
        }
    }
    private static int getScore() {
        return ((Unit) GameObject.player).extraStats[1];
    }
    private static void updateBubbles() {
        if (cameraAxis != 0) {
            return;
        }

        if (!bubblesEnabled) {
            return;
        }

        if (bubblesSuppressed) {
            return;
        }

        // The bubble states are opening, then shown on key 262144, then turned off for good on key
        // 32. Turning off clears bubblesEnabled, and nothing in this class sets it back.
        if (bubbleOpening) {
            if (isKeyHeld(262144)) {
                bubbleOpening = false;
                bubbleShown = true;
                bigBubble = null;
            }

            return;
        }

        if (bubbleShown) {
            if (isKeyHeld(32)) {
                bubbleOpening = false;
                bubbleShown = false;
                bubblesEnabled = false;
                cameraTarget = null;
                bigBubble = null;
            }

            return;
        }

        int score = getScore();

        // A positive score starts the opening state. While opening or shown, score is not checked
        // again.
        if (score > 0) {
            bubbleOpening = true;
        }
    }
    private static void drawBubbles(Graphics g) {
        if (cameraAxis != 0) {
            return;
        }

        if (!bubblesEnabled) {
            return;
        }

        if (bubblesSuppressed) {
            return;
        }

        int posX;
        int posY;
        int drawX;
        int drawY;

        if (bubbleOpening) {
            if (bigBubble == null) {
                bigBubble = new GameObject();
                bigBubble.setSprite(sprites[2], 52);
            }

            posX = GameObject.player.position[0];
            posY = GameObject.player.position[1];
            drawX = (posX >> 8) - cameraX - 0 + 20;
            drawY = (posY >> 8) - cameraY - 0 - 5;
            bigBubble.drawAt(g, drawX, drawY);
            return;
        }

        if (bubbleShown) {
            if (cameraTarget == null) {
                cameraTarget = new GameObject();
                cameraTarget.setSprite(sprites[2], 50);
            }

            posX = GameObject.player.position[0];
            posY = GameObject.player.position[1];
            drawX = (posX >> 8) - cameraX - 0 + 20;
            drawY = (posY >> 8) - cameraY - 0 - 5;
            cameraTarget.drawAt(g, drawX, drawY);
        }
    }
    public static final void drawSprite(Graphics g, int spriteIndex, int frame, int subFrame, int x, int y, int palette, int transform) {
        sprites[spriteIndex].setPalette(palette);
        sprites[spriteIndex].drawPart(g, frame, subFrame, x, y, transform, 0, 0);
    }
    static int blinkCount = 0;
    /**
     * All of these counters tick only while currentMusic is 3. Each is clamped at zero rather than
     * going negative.
     */
    private static void tickTimers() {
        if (currentMusic == 3) {
            blinkCount = blinkCount > 0 ? --blinkCount : 0;
            Unit2.alertLevel = Unit2.alertLevel > 0 ? --Unit2.alertLevel : 0;

            if (Unit2.alarmed && Unit2.alertLevel < 50) {
                Unit2.alarmed = false;
            }

            // When the effect timer runs out, both the effect and its pool are dropped together.
            if (--GameObject.effectTimer <= 0) {
                GameObject.effectTimer = 0;
                GameObject.effectPool = null;
                GameObject.effect = null;
            }

        }
    }
    // Walks the segment in 20.12 fixed point and reports where it first crosses the rectangle's edge.
    public static boolean traceLine(int x1, int y1, int x2, int y2, int[] collisionObject, int[] lineHit) {
        // The hit point defaults to the segment start, so callers see (x1, y1) when no crossing is
        // found.
        if (lineHit != null) {
            lineHit[0] = x1;
            lineHit[1] = y1;
        }

        int dx = x2 - x1;
        int dy = y2 - y1;
        // Step count is the larger axis distance divided by 16, doubled plus one, so there is
        // always at least one step. For example, dx = 64 and dy = 10 give 4, then 9 steps of (64
        // << 12) / 9 and (10 << 12) / 9.
        int sign = Math.max(Math.abs(dx) / 16, Math.abs(dy) / 16);

        sign = (sign << 1) + 1;

        dx = (dx << 12) / sign;
        dy = (dy << 12) / sign;
        // Coordinates move to 20.12 fixed point, so fractional steps accumulate without drift.
        // Inputs must fit in about 19 bits to survive the shift.
        x1 <<= 12;
        y1 <<= 12;

        // The starting containment is recorded so that either entering or leaving the rectangle
        // counts as a crossing.
        boolean collide = containsPoint(collisionObject, (x1) >> 12, (y1) >> 12);

        for (int i = 0; i < sign; i++) {
            x1 += dx;
            y1 += dy;

            // Only the first change in containment is reported; later crossings on the same
            // segment are ignored.
            if (containsPoint(collisionObject, (x1) >> 12, (y1) >> 12) != collide) {
                if (lineHit != null) {
                    lineHit[0] = (x1) >> 12;
                    lineHit[1] = (y1) >> 12;

                    // collisionObject is read as {left, top, right, bottom}, matching indices 0 to
                    // 3 here.
                    int xDiff1 = Math.abs(lineHit[0] - collisionObject[0]);
                    int xDiff2 = Math.abs(lineHit[0] - collisionObject[2]);
                    int yDiff1 = Math.abs(lineHit[1] - collisionObject[1]);
                    int yDiff2 = Math.abs(lineHit[1] - collisionObject[3]);

                    // Snap to the nearest edge.
                    if (Math.min(xDiff1, xDiff2) < Math.min(yDiff1, yDiff2)) {
                        lineHit[0] = xDiff1 < xDiff2 ? collisionObject[0] : collisionObject[2];
                    } else {
                        lineHit[1] = yDiff1 < yDiff2 ? collisionObject[1] : collisionObject[3];
                    }

                }

                return true;
            }
        }

        return false;
    }
    private static void recolorSprite(int spriteIndex, int paletteInIndex, int alphaStart, int alphaStep, int[] paletteExIndex, int paletteOutIndex) {
        int[] srcPalette = sprites[spriteIndex].palettes[paletteInIndex];
        int[] dstPalette = null;

        if (srcPalette == null) {
            return;
        }

        dstPalette = new int[srcPalette.length];

        for (int i = 0; i < srcPalette.length; i++) {
            // Palette entries with zero alpha are copied unchanged, keeping transparent pixels
            // transparent.
            if (((srcPalette[i] >> 24) & 255) == 0) {
                dstPalette[i] = srcPalette[i];
            } else {
                if (paletteExIndex != null) {
                    int j;
                    int rgb = srcPalette[i] & 16777215;

                    for (j = 0; j < paletteExIndex.length; j++) {
                        if (rgb != paletteExIndex[j]) {
                            continue;
                        }

                        // The j-th listed color gets alphaStart - alphaStep * j. For example,
                        // alphaStart 200, alphaStep 50 and j = 2 give alpha 100. Only the low 8
                        // bits survive the shift, so results should stay within 0 to 255.
                        int alpha = (alphaStart - alphaStep * j) << 24;

                        dstPalette[i] = alpha & ~0xffffff | srcPalette[i] & 16777215;
                        break;
                    }

                    // Colors not in the list fall back to plain alphaStart, like the no-list
                    // branch.
                    if (j >= paletteExIndex.length) {
                        int alpha = alphaStart << 24;

                        dstPalette[i] = alpha & ~0xffffff | srcPalette[i] & 16777215;
                    }

                } else {
                    int alpha = alphaStart << 24;

                    dstPalette[i] = alpha & ~0xffffff | srcPalette[i] & 16777215;
                }

            }
        }

        // The new palette replaces slot paletteOutIndex. Using the same index as paletteInIndex
        // overwrites the source.
        sprites[spriteIndex].palettes[paletteOutIndex] = dstPalette;
    }
    static int textStart = 0;
    static int textEnd = 0;
    static int wordPending = 0;
    static int lastStepTick = 0;
    static int lineEndTick = 0;
    static boolean fastText = false;
    static String currentMessage = null;
    private static void drawWrappedText(SpriteSheet renderer, Graphics g, int x, int y, int pages) {
        if (currentMessage == null) {
            return;
        }

        String text = currentMessage;

        // wordPending is always reset to 0, so a new step runs on every frame that hasElapsed
        // allows.
        if (hasElapsed(lastStepTick, wordPending)) {
            lastStepTick = frameCount;

            // Reveal up to two more characters, stopping early at a word or line break.
            int idx = 0;

            // Each step reveals up to two characters. Reaching the last index stamps lineEndTick,
            // which advanceText uses for timed paging.
            while (true) {
                if (idx < 2) {
                    textEnd++;

                    if (textEnd < text.length() - 1) {
                        char curr = text.charAt(textEnd);

                        if (curr != ' ' && curr != '\n') {
                            idx++;
                            continue;
                        }
                    } else {
                        if (textEnd == text.length() - 1) {
                            lineEndTick = frameCount;
                            idx++;
                            continue;
                        }

                        // This clamps overshoot so charAt below never goes past the last
                        // character.
                        textEnd = text.length() - 1;
                    }
                }

                char curr = text.charAt(textEnd);

                if (curr == ' ') {
                    wordPending = 0;
                    break;
                }

                if (curr == '\n') {
                    wordPending = 0;
                    break;
                }

                wordPending = 0;
                break;
            }
        }

        // The end bound is exclusive, so +1 includes the character at textEnd.
        renderer.drawWrappedText(g, text, textStart, textEnd + 1, x, y, pages, false);
    }
    static int lineCounter;
    static boolean inMenu = false;
    private static boolean drawTextStep(SpriteSheet renderer, Graphics g, int x, int y, int limitLine, int pages) {
        if (currentMessage == null) {
            return true;
        }

        String text = currentMessage;

        if (hasElapsed(lastStepTick, 0)) {
            lastStepTick = frameCount;

            if (textEnd < text.length() - 1) {
                textEnd++;

                if (inMenu) {
                    int iterations = 0;

                    // In menus a step jumps up to 8 characters, stopping at a newline or two
                    // characters before the end.
                    while (text.charAt(textEnd) != '\n' && textEnd < text.length() - 2 && iterations < 7) {
                        textEnd++;
                        iterations++;
                    }

                }
            } else {
                textEnd = text.length() - 1;
                lineEndTick = frameCount;
            }

            char curr = text.charAt(textEnd);

            if (curr == ' ') {
                wordPending = 0;
            } else if (curr == '\n') {
                wordPending = 0;
                lineCounter++;

                // Too many lines shown: drop the first one and scroll.
                if (lineCounter >= limitLine) {
                    int idx;

                    for (idx = textStart; text.charAt(idx) != '\n'; idx++) {
                    }

                    textStart = idx + 1;
                    lineCounter -= 1;
                    return false;
                }
            } else {
                wordPending = 0;
            }
        }

        renderer.drawWrappedText(g, text, textStart, textEnd + 1, x, y, pages, false);
        return true;
    }
    private static void startText(String text, boolean use_top) {
        fastText = use_top;
        resetText(text);
    }
    private static void resetText(String text) {
        currentMessage = text;
        textStart = 0;
        textEnd = 0;
        wordPending = 0;
        lastStepTick = 0;
        lineCounter = 0;
    }
    private static void skipToEnd() {
        if (currentMessage == null) {
            return;
        }

        textEnd = currentMessage.length() - 1;
    }
    private static boolean isTextDone() {
        if (currentMessage == null) {
            return true;
        }
        // An empty or fully revealed message counts as done.
        if (textEnd + 1 >= currentMessage.length()) {
            return true;
        }

        return false;
    }
    private static boolean hasNoText() {
        if (currentMessage == null) {
            return true;
        }

        return false;
    }
    /**
     * The return value is 1 to page on, 2 when a key press finished the reveal early, or 0 for no
     * action. In timed mode, key presses are ignored, and paging waits 10 frames after the last
     * character.
     */
    private static int advanceText() {
        if (isTextDone()) {
            if ((!fastText && isKeyHeld(16416)) || (fastText && hasElapsed(lineEndTick, 10))) {
                return 1;
            }
        } else if (!fastText && isKeyHeld(16416)) {
            skipToEnd();
            return 2;
        }

        return 0;
    }
    public static void resetView() {
        initMinimap();
        // The view limit is twice the map size minus 40. For example, a width of 200 gives 360.
        maxViewX = mapWidth * 2 - 40;
        maxViewY = mapHeight * 2 - 40;
        System.gc();
    }
}
