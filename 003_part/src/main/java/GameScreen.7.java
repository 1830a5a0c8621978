import com.hellomoto.fullscreen.FullCn;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends FullCn implements Runnable {

    private static void drawSplashScreen_original(Graphics graphics) {
        if (logoSprite == null) {
            try {
                logoSprite = new SpriteSheet();
                openLibrary("/mm", false);
                logoSprite.loadData(readLibraryEntry(1, false), 0);
                logoSprite.setPalette(0);
                closeLibrary();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        drawTitleScreen(graphics, 0);
        // the prompt is visible for 5 of every 10 frames
        int phase = logoTimer % 10;
        // phase is never negative because logoTimer only counts up from 0. Once logoTimer
        // overflows past Integer.MAX_VALUE, the modulo goes negative and the prompt stays hidden.
        if (phase >= 0 && phase < 5) {
            textRenderer.setPalette(2);
            textRenderer.drawString(graphics, texts[3], 160, 220, 17);
        }
        logoTimer++;
    }

    private static void updateIntroScreen_original() {
        if (logoSprite != null && logoSprite.needsCache(1)) {
            logoSprite.buildCache(1, 0, -1, -1);
        }
        if (isKeyHeld(16416)) {
            setState(13);
        }
    }

    private static void drawIntroScreen(Graphics intro) {
        clearScreen2();
        intro.setClip(0, 0, 320, 240);
        // At tick 40 the hint is wrapped to 310 pixels and split into 16-line blocks once, just
        // before the paged view starts. The image is dropped because only the text view follows.
        if(textTimer == 40) {
            hintText = textRenderer.wrapText(hintText, 310);
            SpriteSheet.splitLines(hintText, 16);
            textImage = null;
        } else if(textTimer == 0) {
            textRenderer.setTextStyle(5);
        }
        // The first 40 ticks draw the heading text and textImage; after that the current page of
        // hintText is shown.
        if(textTimer < 40) {
            textRenderer.drawSubstring(screenGraphics, texts[63], 0, texts[63].length(), 160, 125, 17, false);
            screenGraphics.setClip(0, 0, 320, 240);
            screenGraphics.drawImage(textImage, 160, 60, 17);
        } else {
            textRenderer.drawPage(screenGraphics, hintText, SpriteSheet.blockIndex, 160, 125, 3);
        }
    }

    private static void updateIntroTimer() {
        textTimer++;
        // After the first 40 ticks, which show the title page, each further block of 40 ticks
        // advances one page. For example, tick 80 moves blockIndex from 0 to 1.
        if(textTimer > 40 && textTimer % 40 == 0) {
            SpriteSheet.blockIndex++;
        }
        // The screen leaves once every page has had its 40 ticks plus the first 40. With 3 blocks,
        // that happens when textTimer is above 160.
        if(textTimer > (SpriteSheet.lineBlockCount + 1) * 40) {
            setState(11);

            // Drops the intro strings and image, then asks for garbage collection, so the memory
            // is free before the next state loads.
            textImage = null;
            hintText = null;
            texts[63] = null;
            texts[62] = null;
            System.gc();
        }
    }

    private static void drawLoadingScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 320, 240);
        graphics.setColor(16777215);
        textRenderer.drawString(graphics, texts[2], 160, 120, 17);
    }

    private static void handleLoadingKeys() throws Exception {
        if (textRenderer != null && textRenderer.needsCache(2)) {
            textRenderer.buildCache(2, 0, -1, -1);
        }
        // Confirm loads a saved game and plays a sound. The other key starts without help and
        // stops sounds first.
        if (isKeyHeld(49184)) {
            loadGame();
            playSoundSimple(10);
            setState(12);
            texts[2] = null;
        } else if (isKeyHeld(65536)) {
            setState(12);
            loadingFlag = false;
            helpOn = false;
            stopFinishedSounds();
            loadGame();
            texts[2] = null;
        }
    }

    /**
     * Returns the slot holding id 7 in menuItemIds, or -1 if there is none.
     */
    private static int findSevenIndex() {
        int[] ids = menuItemIds;
        int n = ids.length;
        for (int i = 0; i < n; i++)
            if (ids[i] == 7) return i;
        return -1;
    }

    private static final int[] continueMenuIds;

    private static int menuX;
    private static int menuY;
    private static int menuSpacingX;
    private static int menuSpacingY;

    static boolean loadingFlag;
    static boolean helpOn;

    private static void drawLogo(Graphics graphics) {
        if (dialogSprite == null) {
            openLibrary("/mm", false);
            dialogSprite = new SpriteSheet();
            dialogSprite.load(readLibraryEntry(0, false), 0, 0);
            closeLibrary();
        }
        dialogSprite.paintFrame(graphics, 5, 160, 31, 0, 0, 0);
    }

    private static void drawMainMenu(Graphics graphics) {
        drawTitleScreen(graphics, 1);
        drawLogo(graphics);
        drawFrame(graphics);
        drawMenuItems(graphics, subState);
        drawMenuCursor(graphics);
    }

    private static void drawMenuCursor(Graphics graphics) {
        blinkTimer++;
        if (currentMusic == 13 && mode == 0) {
            // Of each 15 frames, the cursor shows for the first 5. The counter resets at 10, so in
            // practice the cycle is 11 frames long. It only shows in music state 13 with mode 0.
            if (blinkTimer % 15 < 5) {
                textRenderer.paintFrame(graphics, 147, cursorDrawX - 1, cursorDrawY, 20, 0, 0);
            } else if (blinkTimer % 15 >= 10) {
                blinkTimer = 0;
            }
        }
    }


    private static void drawMenuItems(Graphics graphics, int selected) {
        int count = menuItemIds.length;
        drawItemList(graphics, menuItemIds, count, selected, 160, 78, 16, 100);
    }

    private static void drawItemList(Graphics graphics, int[] itemIds, int itemCount, int selected, int centerX, int startY, int itemHeight, int buttonWidth) {
        int count = itemCount;
        int y = startY;

        for (int index = 0; index < count; index++) {
            // A slot whose enabled entry is false is skipped without moving y, so later items
            // close up the gap. A null enabled array, or an index past its end, counts as shown.
            if (enabled != null && index < enabled.length && !enabled[index]) continue;
            String label = texts[itemIds[index]];
            int x = centerX;
            boolean isSelected = false;
            // The selected item is nudged 8 pixels right as a selection cue.
            if (selected == index) {
                x += 8;
                isSelected = true;
            }
            // x is the button centre, so half the width is subtracted to get its left edge. For
            // example, 160 - (100 >> 1) = 110.
            drawLabeledButton(graphics, label, x - (buttonWidth >> 1), y, buttonWidth, isSelected);
            // Records the highlighted row's position so drawMenuCursor can draw at x + 52, y + 12
            // on the same frame, once this list has been drawn.
            if(currentMusic == 13 && index == highlightIndex) {
                textRenderer.setPalette(1);
                textRenderer.drawString(graphics, label, (x - (buttonWidth >> 1) + (buttonWidth >> 1)), y + 11, 17);

                cursorDrawX = x + 52;
                cursorDrawY = y + 12;
            }
            y += itemHeight;
        }
    }
    private static void drawStringList(Graphics graphics, String[] stringArray, int itemCount, int selected, int centerX, int startY, int itemHeight, int buttonWidth) {
        int count = itemCount;
        int y = startY;
        for (int index = 0; index < count; index++) {
            String label = stringArray[index];
            int x = centerX;
            boolean isSelected = false;
            if (selected == index) {
                x += 10;
                isSelected = true;
            }
            drawLabeledButton(graphics, label, x - (buttonWidth >> 1), y, buttonWidth, isSelected);
            y += itemHeight;
        }
    }

    private static void drawLabeledButton(Graphics graphics, String label, int x, int y, int width, boolean isSelected) {
        drawButtonFrame(graphics, x, y, width, isSelected);
        if (isSelected) {
            textRenderer.setPalette(1);
            graphics.setColor(16711680);
        } else {
            textRenderer.setPalette(2);
            graphics.setColor(35020);
        }
        textRenderer.drawString(graphics, label, x + (width >> 1), y + 11, 17);
    }

    private static void drawButtonFrame(Graphics graphics, int x, int y, int width, boolean isSelected) {
        int colour;
        if (isSelected) {
            colour = 16711680;
        } else {
            colour = 35020;
        }
        graphics.setColor(colour);
        // The four lines leave the corners open on a button 14 pixels tall, giving a rounded look.
        // The fill below covers the 12 inner rows.
        graphics.drawLine(x, y + 1, x, y + 14 - 2);
        graphics.drawLine(x + 1, y, x + width - 2, y);
        graphics.drawLine(x + 1, y + 14 - 1, x + width - 2, y + 14 - 1);
        graphics.drawLine(x + width - 1, y + 1, x + width - 1, y + 14 - 2);
        // In fancy mode only the selected button gets a tinted fill, with alpha 25. The plain mode
        // fills every button with a solid colour.
        if (fancyButtons) {
            if (isSelected) {
                fillRectWithColor(graphics, x + 1, y + 1, width - 2, 12, colour, 25);
            }
        } else {
            if (isSelected) {
                graphics.setColor(3080449);
            } else {
                graphics.setColor(464414);
            }
            graphics.fillRect(x + 1, y + 1, width - 2, 12);
        }
    }

    private static void drawCursorMarker(Graphics graphics) {
        int x = GameObject.player.position[0];
        int y = GameObject.player.position[1];
        // Player positions are in 8.8 fixed point, so >> 8 gives pixels before subtracting the
        // camera. The marker is drawn 15 pixels above the player.
        x = (x >> 8) - cameraX - 0;
        y = (y >> 8) - cameraY - 0 - 15;
        // The marker is hidden while the camera is above y 1450.
        if (cameraY < 1450) {
            cursorVisible = false;
        } else {
            sprites[2].drawPart(graphics, 56, 0, x, y, 0, 0, 0);
        }
    }

    private static boolean fancyButtons;

    private static boolean cursorVisible;

    static int lastCellX[] = new int[3];

    private static void loadMenuAssets() {
        openLibrary("/mm", false);
        if (logoSprite == null) {
            logoSprite = new SpriteSheet();
            logoSprite.load(readLibraryEntry(1, false), 0, 0);
            // Builds the cache for every module up front so that later frames do not pay for it.
            for (int i = 0; i < logoSprite.moduleCount; i++) {
                logoSprite.buildCache(i, 0, -1, -1);
            }
            logoSprite.setPalette(1);
        }
        if (introTransition == null) {
            introTransition = new GameObject();
            introTransition.setSheet(logoSprite, 4);
            introOverlay = new GameObject();
            introOverlay.setSheet(logoSprite, 5);
        }
        if (backgroundSprite == null) {
            backgroundSprite = new SpriteSheet();
            backgroundSprite.load(readLibraryEntry(3, false), 0, 0);
            for (int i = 0; i < backgroundSprite.moduleCount; i++) {
                backgroundSprite.buildCache(i, 0, -1, -1);
            }
        }
        if (outroTransition == null) {
            outroTransition = new GameObject();
            outroTransition.setSheet(backgroundSprite, 0);
            // The outro here uses loop mode 0, while the continue screen uses mode 1.
            outroTransition.setLoopMode(0);
        }
        closeLibrary();
        // Resets the menu selection and restarts the transition each time the assets load.
        subState = 0;
        frameIdx = 0;
        transitionDone = false;
    }

    private static void handleMainKeys() {
        int key = pollKeys(difficultyLevel);
        switch (key) {
            case 49184:
                difficulty = subState;
                setState(1);
                break;
            case 65536:
                if (selectedIndex == 1)
                    setState(7);
                else {
                    setState(13);
                    subState = 1;
                }
                clearInput();
                break;
            default:
                break;
        }
    }

    private static void drawTitleScreen(Graphics graphics, int palette) {
        if (logoSprite == null) {
            openLibrary("/mm", false);
            logoSprite = new SpriteSheet();
            logoSprite.load(readLibraryEntry(1, false), 0, 0);
            // Only module 0 is cached on this lazy path; other modules are cached on demand
            // elsewhere.
            for (int i = 0; i < 1; i++) {
                logoSprite.buildCache(i, 0, -1, -1);
            }
            closeLibrary();
        }
        graphics.fillRect(0, 0, 320, 240);
        logoSprite.setPalette(palette);
        // Draws four corner frames, each centred by half its size so that it touches its corner.
        // The top-right frame uses frame 0's height for y.
        logoSprite.paintFrame(graphics, 0, logoSprite.getFrameWidth(0) >> 1, logoSprite.getFrameHeight(0) >> 1, 0, 0, 0);
        logoSprite.paintFrame(graphics, 1, 320 - (logoSprite.getFrameWidth(1) >> 1), logoSprite.getFrameHeight(0) >> 1, 0, 0, 0);
        logoSprite.paintFrame(graphics, 2, logoSprite.getFrameWidth(2) >> 1, 240 - (logoSprite.getFrameHeight(2) >> 1), 0, 0, 0);
        logoSprite.paintFrame(graphics, 3, 320 - (logoSprite.getFrameWidth(3) >> 1), 240 - (logoSprite.getFrameHeight(3) >> 1), 0, 0, 0);
    }

    private static void handleMenuKeys() {
        // Keys are ignored until the outro animation finishes and clears outroTransition.
        if (outroTransition != null)
            return;
        if(isKeyHeld(49184) && selectedIndex != 1) {
            // Both branches drop the title sprites so their memory can be reclaimed. Only the
            // score-7 case releases the level and goes to state 24.
            if(currentScore == 7) {
                introTransition = null;
                logoSprite = null;
                dialogSprite = null;
                clearInput();
                releaseLevel();
                introTimer = 0;
                subState = 0;
                setState(24);
            } else {
                introTransition = null;
                logoSprite = null;
                dialogSprite = null;
                backgroundSprite = null;
                clearInput();
                nextSlotAction();
            }
            return;
        }
        if (isKeyHeld(65536)) {
            // On the back key, score 7 with selectedIndex 0 stays on this screen.
            if (currentScore == 7 && selectedIndex == 0) {
                return;
            }
            introTransition = null;
            logoSprite = null;
            dialogSprite = null;
            backgroundSprite = null;
            clearInput();
            releaseLevel();
            introTimer = 0;
            subState = 0;
            setState(13);
        }
    }

    private static void drawMenu(Graphics g) {
        if(currentMusic == 14) {
            drawTitleScreen(g, 1);
            drawLogo(g);
            drawFrame(g);
            drawStringList(g, menuLabels, menuLabels.length, subState, 160, 90, 16, 100);
        } else {
            clearScreen();
            drawLogo(g);
            drawStringList(g, menuLabels, menuLabels.length, subState, 160, 80, 15, 80);
        }
    }

    private static void handleSelectInput() {
        int input = 0;

        // Keys are checked in priority order, and only the first match counts. An input of 0 means
        // no recognised key was held.
        if (isKeyHeld(49184))
            input = 5;
        else if (isKeyHeld(65536))
            input = 6;
        else if (isKeyHeld(1028))
            input = 1;
        else if (isKeyHeld(2304))
            input = 2;
        else if (isKeyHeld(4112))
            input = 3;
        else if (isKeyHeld(8256))
            input = 4;

        boolean done;
        // updateMenu returns true when the menu is finished, which returns to state 13.
        if (done = updateMenu(input)) {
            setState(13);
        }
    }

    public static final byte[][] frameTable = {
        {
            0, 16, 1
        }, {
        1, 16, 1}, {
        2, 16, 1}, {
        3, 16, 1}, {
        4, 16, 1}, {
        5, 16, 1}, {
        6, 16, 1}, {
        7, 16, 1}};

    public static final byte[][] emptyFrames = new byte[0][];

    public static GameObject introTransition;
    public static GameObject introOverlay;
    public static SpriteSheet menuSprite;
    public static GameObject menuAnimator;
    private static int frameIdx;
    private static boolean transitionDone;
    public static final byte[][] animFramesB = {
        {
            0, 16, 1
        }, {
        1, 16, 1}, {
        2, 16, 1}, {
        3, 16, 1}};

    static SpriteSheet[] fontSprites = new SpriteSheet[2];

    static SpriteSheet textRenderer = null;

    public static SpriteSheet backgroundSprite;
    public static GameObject outroTransition;
    public static SpriteSheet dialogSprite;

    private static void loadContinueAssets() {
        openLibrary("/mm", false);
        if (logoSprite == null) {
            logoSprite = new SpriteSheet();
            logoSprite.load(readLibraryEntry(1, false), 0, 0);
            for (int i = 0; i < logoSprite.moduleCount; i++) {
                logoSprite.buildCache(i, 0, -1, -1);
            }
            logoSprite.setPalette(1);
        }
        if (introTransition == null) {
            introTransition = new GameObject();
            introTransition.setSheet(logoSprite, 4);
            introOverlay = new GameObject();
            introOverlay.setSheet(logoSprite, 5);
        }
        if (menuSprite == null) {
            menuSprite = new SpriteSheet();
            menuSprite.load(readLibraryEntry(2, false), 0, 0);
        }
        if (menuAnimator == null) {
            menuAnimator = new GameObject();
            menuAnimator.setSheet(menuSprite, 0);
        }
        if (backgroundSprite == null) {
            backgroundSprite = new SpriteSheet();
            backgroundSprite.load(readLibraryEntry(3, false), 0, 0);
            for (int i = 0; i < backgroundSprite.moduleCount; i++) {
                backgroundSprite.buildCache(i, 0, -1, -1);
            }
        }
        if (outroTransition == null) {
            outroTransition = new GameObject();
            outroTransition.setSheet(backgroundSprite, 0);
            outroTransition.setLoopMode(1);
        }
        closeLibrary();
        transitionDone = false;
        frameIdx = 0;
    }

    private static void drawContinueScreen(Graphics graphics) {
        frameIdx++;
        if (introTransition != null) {
            clearScreen();
            graphics.setColor(0);
            // The black bars close in from both edges every two frames, leaving strips of 60, 20
            // and then none. After frame 6 the screen is fully black.
            if (frameIdx <= 2) {
                graphics.fillRect(0, 0, 320, 100);
                graphics.fillRect(0, 160, 320, 80);
            } else if (frameIdx <= 4) {
                graphics.fillRect(0, 0, 320, 120);
                graphics.fillRect(0, 140, 320, 100);
            } else if (frameIdx <= 6) {
                graphics.fillRect(0, 0, 320, 140);
                graphics.fillRect(0, 120, 320, 120);
            } else {
                graphics.fillRect(0, 0, 320, 240);
            }
            introTransition.drawPlaying(graphics, 160, 120);
            introOverlay.drawPlaying(graphics, 160, 120);
            // When the intro animation ends, it is dropped and the static logo parts take over on
            // later frames.
            if (introTransition.animationEnded) {
                introTransition = null;
                transitionDone = true;
            }
        }
        if (transitionDone) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 320, 240);
            logoSprite.drawPart(graphics, 4, 7, 160, 120, 0, 0, 0);
            logoSprite.drawPart(graphics, 5, 4, 160, 120, 0, 0, 0);
            if (outroTransition != null) {
                // drawPlaying returns true once the outro has finished. The sheet is then
                // released, and the soft keys change only at that point.
                if (outroTransition.drawPlaying(graphics, 160, 120)) {
                    outroTransition = null;
                    backgroundSprite = null;
                    setSoftKeys(48, -1);
                }
            } else {
                menuAnimator.drawPlaying(graphics, 160, 105);
                drawMenuEntries(graphics);
            }
        }
    }

    /**
     * Works like drawContinueScreen but does not advance frameIdx, so the bars follow whatever
     * value was last set. Its soft keys depend on the selection and score.
     */
    private static void drawTransitionOut(Graphics graphics) {
        if (introTransition != null) {
            clearScreen();
            graphics.setColor(0);
            if (frameIdx <= 2) {
                graphics.fillRect(0, 0, 320, 100);
                graphics.fillRect(0, 160, 320, 80);
            } else if (frameIdx <= 4) {
                graphics.fillRect(0, 0, 320, 120);
                graphics.fillRect(0, 140, 320, 100);
            } else if (frameIdx <= 6) {
                graphics.fillRect(0, 0, 320, 140);
                graphics.fillRect(0, 120, 320, 120);
            } else {
                graphics.fillRect(0, 0, 320, 240);
            }
            introTransition.drawPlaying(graphics, 160, 120);
            introOverlay.drawPlaying(graphics, 160, 120);
            if (introTransition.animationEnded) {
                introTransition = null;
                transitionDone = true;
            }
        }
        if (transitionDone) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 320, 240);
            logoSprite.drawPart(graphics, 4, 7, 160, 120, 0, 0, 0);
            logoSprite.drawPart(graphics, 5, 4, 160, 120, 0, 0, 0);
            if (outroTransition != null) {
                if (outroTransition.drawPlaying(graphics, 160, 120)) {
                    outroTransition = null;
                    if (selectedIndex == 1) {
                        setSoftKeys(-1, 52);
                    } else if (currentScore == 7) {
                        setSoftKeys(50, -1);
                    } else {
                        setSoftKeys(17, 52);
                    }
                }
            } else {
                if (backgroundSprite != null) {
                    backgroundSprite.paintFrame(graphics, 69, 160, 30, 0, 0, 0);
                }
                drawResults(graphics);
            }
        }
    }

    private static void handleTransitionResult() {
        if (outroTransition != null)
            return;
        // Only confirm is acted on here. Every choice first releases the sprites, then clears the
        // screen's own assets before leaving.
        int key = pollKeys(continueMenuIds.length);
        switch(key) {
            case 49184:
                releaseSprites();
                switch(subState) {
                    case 0:
                        introTransition = null;
                        menuAnimator = null;
                        logoSprite = null;
                        menuSprite = null;
                        clearInput();
                        restoreCheckpoint();
                        completionCount++;
                        break;
                    case 1:
                        introTransition = null;
                        menuAnimator = null;
                        logoSprite = null;
                        menuSprite = null;
                        clearInput();
                        resetGame();
                        completionCount++;
                        resetBonusCounters();
                        break;
                    case 2:
                        introTransition = null;
                        menuAnimator = null;
                        logoSprite = null;
                        menuSprite = null;
                        clearInput();
                        releaseLevel();
                        introTimer = 0;
                        subState = 0;
                        // The score and difficulty are remembered only when selectedIndex is 0.
                        if (selectedIndex == 0) {
                            lastChannelA = currentScore;
                            lastChannelB = difficulty;
                        }
                        // lastIndex keeps the highest score seen.
                        lastIndex = lastIndex >= currentScore ? lastIndex : currentScore;
                        setState(13);
                        break;
                }
                break;
            default:
                break;
        }
    }

    private static void drawMenuEntries(Graphics graphics) {
        drawItemList(graphics, continueMenuIds, continueMenuIds.length, subState, menuX, menuY, menuSpacingX, menuSpacingY);
    }

    static final byte[] dirTable
        = {
        0, 0, 4, 1, 4, 2, 3, 2, 1, 3, -1, 3, -3, 2, -4, 1
    };

    static int menuIndexes[] = new int[4];

    public static byte[] buffer;

    static final int columnIndexes[] = {
            0, 6, 7, -1, 0, 6, 7, -1, 4,
            6, 11, -1, 0, 6, 7, -1, 4, 6,
            11, 15, 0, 6, 7, -1, 2, 6,
            9, 15, 2, 6, 9, -1
    };

    static final int cameraLimits[] = {
            1, -1, 8, -1, 1, -1, 8, -1, 5,
            -1, 12, -1, 1, -1, 8, -1, 5, -1,
            12, 16, 1, -1, 8, -1, 3, -1,
            10, 16, 3, -1, 10, -1
    };

    static final int flags[] = {
            0, 0, 0, 1, 0, 0, 0, 0
    };

    static final int dataOffsets[]
            = {
            0, 12, 24, 33, 42, 54, 66, 78
    };

    public static int cameraIndex;
    public static Image[][] imageSheets;

    public static byte[] maskB;

    public static SpriteSheet[] sprites;

    public static final int[] menuItemIds = new int[]{
            5, 4, 6, 7, 8, 9, 10, 11
    };

    public static String[] menuLabels = new String[3];

    public static int highlightIndex;

    public static byte mode;

    public static int blinkTimer;

    public static int currentScore;

    public static int cursorDrawX;
    public static int cursorDrawY;

    static boolean[] enabled;

    public static int difficultyLevel = 3;

    public static int difficulty = 0;

    private static int lastChannelA;
    private static int lastChannelB;

    private static SpriteSheet logoSprite = null;
    private static int logoTimer = 0;
    private static String creditsText;
    private static int creditsLines = 0;
    private static int creditsOffset = 0;
    public static int difficulty2 = 1;
    private static String msgKey;

    private static int textTimer = 0;
    private static String hintText = null;
    private static Image textImage = null;

    private static void drawCreditsScreen(Graphics g) {
        drawTitleScreen(g, 1);

        g.setClip(0, 0, 320, 240);

        textRenderer.setTextStyle(4);
        textRenderer.setPalette(2);
        textRenderer.drawSubstring(g, creditsText, 0, creditsText.length(), 160,
                240 - creditsOffset, 1, true);

        // difficulty2 is the scroll speed in pixels per frame. It moves the text up by that much
        // each frame.
        creditsOffset += difficulty2;
        // Wraps the scroll once the text has moved a full screen plus its own height, at 12 pixels
        // per line. With 20 lines that is 240 + 240, so the offset resets at 480.
        if (creditsOffset - 240 >= creditsLines * 12) {
            creditsOffset = 0;
        }

        // erase everything out of the screen
        g.setColor(0x000000);
        // Bands 17 pixels tall at the top and bottom cover text that scrolled into the border,
        // since the clip here is the full screen.
        g.fillRect(0, 0, 320, 17);
        g.fillRect(0, 223, 320, 17);
    }

    /**
     * Counts lines as newlines plus one, so an empty string gives 1 and a trailing newline adds an
     * empty last line.
     */
    private static int countLines(String text) {
        int lineCount = 0;
        for (int i = 0; i < text.length(); ++i) {
            if (text.charAt(i) == '\n') {
                ++lineCount;
            }
        }
        return ++lineCount;
    }

    private static void handleCreditsKeys() {
        if (isKeyHeld(65536)) {
            setState(13);
            creditsText = null;
            return;
        }
        if (isKeyHeld(2304)) {
            // Cycles the speed upward through 1, 2, 3, 4 and back to 1. Starting from 4 gives (4 %
            // 4) + 1 = 1.
            difficulty2 = (difficulty2 % 4) + 1;
            return;
        }
        if (isKeyHeld(1028)) {
            // Steps the speed down: 4 becomes 3, 2 becomes 1, and 1 becomes 0, which stops the
            // scroll. From 0 it wraps to 3, so 0 is reachable this way and 4 is not.
            difficulty2 = (difficulty2 + 3) % 4;
            return;
        }
    }

    private static void loadCreditsText() {
        loadTextBlock(0);
        creditsText = getText(60);
        clearTextCache();
        String version = ((MIDlet) GloftGRAW.instance).getAppProperty("MIDlet-Version");
        // the credits text holds a placeholder for the application version
        int idx = creditsText.indexOf("%VVVVVV");
        // Splices the app's MIDlet-Version property in place of the "%VVVVVV" marker, keeping the
        // text on both sides. If the marker is absent, indexOf gives -1 and substring(0, -1)
        // throws, so the credits text must always contain it.
        creditsText = new StringBuffer().append(creditsText.substring(0, idx)).append(version).append(creditsText.substring(idx + "%VVVVVV".length())).toString();
    }

    private static void drawOptionsList(Graphics g, boolean isHelp) {
        if (isHelp) {
            drawTitleScreen(g, 1);
        } else {
            clearScreen();
        }

        textRenderer.setTextStyle(4);
        textRenderer.setPalette(2);
        textRenderer.drawPage(g, msgKey, SpriteSheet.blockIndex, 160, 120, 3);

        g.setColor(0x84F5EC);
        // The arrows show only when a previous or next page exists, matching the bounds checked in
        // handleOptionsKeys.
        if (SpriteSheet.blockIndex > 0) {
            g.fillTriangle(126, 230, 134, 230, 130, 226);
        }
        if (SpriteSheet.blockIndex < SpriteSheet.lineBlockCount - 1) {
            g.fillTriangle(186, 226, 194, 226, 190, 230);
        }
    }

    private static void handleOptionsKeys() {
        if (isKeyHeld(65536)) {
            // Back returns to state 13 when the music state is 20, and to state 9 otherwise.
            if (currentMusic == 20) {
                setState(13);
            } else {
                setState(9);
            }
            return;
        }
        if (isKeyHeld(2304) && SpriteSheet.blockIndex < SpriteSheet.lineBlockCount - 1) {
            SpriteSheet.blockIndex++;
            return;
        }
        if (isKeyHeld(1028) && SpriteSheet.blockIndex > 0) {
            SpriteSheet.blockIndex--;
            return;
        }
    }

    public static int coinCount;

    public static int dirtyFlag;

    public static int introTimer;

    public static int bonusCount;

    public static int savedState;

    static int stepCount;

    static int tickCount;

    public static int cameraX, cameraY;

    static int[] cameraBounds = new int[4];
    static int minX;

    static int totalTimer;

    public static int activeSlot;

    public static int completionCount;

    public static boolean busy;

    static boolean busy2;

    public static Graphics screenGraphics;

    static GameScreen instance = null;

    static int lastState = -1;

    public static boolean[] enabledItems = {
        false, false, true, false, false, true, false, false
    };

    public static int subState;

    public static int animTick;

    public static int lastIndex = 0;

    public static byte[] axisSigns = {
        -1, -1, 0, -1, -1, 1, -1, -1
    };

    public static long startTime;

    public static int currentMusic = 0;

    public static boolean active;

    public static int gameSpeed;

    public static int frameCount;

    /**
     * Reads a static field through a reference that is null at this point. Java resolves this
     * statically, so it yields currentMusic's value at class init, which is 0.
     */
    public static int defaultScrollOffset = instance.currentMusic;

    public static boolean buttonPressed = false;

    public static int selectedIndex = -1;

    public static String[] texts;

}
