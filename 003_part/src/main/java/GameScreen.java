import com.hellomoto.fullscreen.FullCn;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCn implements Runnable
{
    public static final byte[][] f_q = {
            {0, 16, 1},
            {1, 16, 1},
            {2, 16, 1},
            {3, 16, 1},
            {4, 16, 1},
            {5, 16, 1},
            {6, 16, 1},
            {7, 16, 1},
    };

    public static final byte[][] f_boss2 = new byte[0][];

    public static final byte[][] f_boss = {
            {0, 16, 1},
            {1, 16, 1},
            {2, 16, 1},
            {3, 16, 1},
    };

    public static final byte[][] f_boss3 = new byte[0][];

    // Dialog scripts, indexed by stage and then by script slot
    public static final byte[][][] anams = {f_q, GameScreen.f_stage1, GameScreen.f_stage2, GameScreen.f_stage3,
            GameScreen.f_stage4, f_boss2, f_boss, f_boss3};

    public static int[] buffer2;
    static SpriteSheet[] fontSprites = new SpriteSheet[2];

    static SpriteSheet textRenderer = null;

    public static String[] labels;

    public static int currentSlot = -1;
    public static int currentSegment = -1;

    public static GameObject[] hudActors = new GameObject[3];
    public static String[] texts;

    static boolean busy2;
    static boolean isPaused;
    static int frameCounter;
    static int[] scratchValues = new int[4];
    static GameScreen instance = null;
    static int selectedIndex = -1;
    public static int missionIndex;
    public static long _frameTime;
    public static int _frameCount;

    private static boolean _skipUpdate = false;
    public static Graphics _g;

    static final byte[] _flagDirOffsets = { 0, 0, 4, 1, 4, 2, 3, 2, 1, 3, -1, 3, -3, 2, -4, 1 };

    public static int currentMusic = 0;
    public static int gameSpeed;
    public static int defaultScrollOffset = currentMusic;
    public static boolean _backKeyPressed = false;
    public static int _mainMenuIndex = -1;
    public static boolean busy;

    public static int heldKeys;
    public static int coinCount;
    public static int animFrame;
    public static int mapRows;
    public static int dirtyFlag;
    public static int lockFrames;

    private static int _keyMask = -1;
    private static int lastKey;
    private static int repeatCount;
    private static long lastKeyTime;

    public static int spawnCount;
    public static long startTime2;
    public static long frameDelayMs = 300L;

    static String libName;
    static int libCount;
    static int busyCount;
    static int[] libOffsets;
    static byte[][] blobs;
    static InputStream inputStream;

    public static int anchorX;
    public static int cameraX, cameraY;
    public static int cameraDeltaX, cameraDeltaY;
    public static int cameraTargetX;
    public static int cameraTargetY;
    public static int cameraAxis;
    public static boolean vibrateEnabled = true;

    private static int vibrateTick;

    private static int vibrateDuration;

    private static boolean vibrating;
    private static int vibrateBaseX;

    private static int vibrateBaseY;
    public static int cameraLeadY = 192;
    static int[] cameraPrev = new int[4];
    static int fadeTicks;
    static int fadeTarget;
    public static int fadeStep;
    public static int introTimer;
    public static int fadeLevel;

    public static boolean enabledItems[] = { false, false, true, false, false, true, false, false };

    public static byte[] axisSigns = { -1, -1, 0, -1, -1, 1, -1, -1 };

    static final int[] cameraBounds = { 1, -1, 8, -1, 1, -1, 8, -1, 5, -1, 12, -1, 1, -1, 8, -1, 5, -1, 12, 16, 1, -1, 8, -1, 3,
            -1, 10, 16, 3, -1, 10, -1 };

    static final int dataOffsets[] = { 0, 12, 24, 33, 42, 54, 66, 78 };

    public static int cameraIndex;

    public static byte[][] imageBytes;
    public static short[][] layerIndexes;
    public static byte[][] achiveData;
    public static int[] colorBuffer;
    public static int[] layerHeights;

    public static byte[] activeMask;
    public static byte[] fileBuffer;
    public static int mapWidth;
    public static int mapHeight;
    static byte[] memReserve;

    static int lastCellX[] = new int[3], lastCellY[] = new int[3];

    public static SpriteSheet[] sprites;

    static byte actorData[];

    static boolean loadDone;

    static boolean dirty;

    static int camCurX;
    static int camCurY;

    public static final int emptyPair[] = { 0, 0 };
    public static final int[] scrollSteps = { 0, 40, 79, 116, 150, 181, 207, 228, 243, 253, 256 };

    static int activeIndex = -1;

    public static Image logoImage;

    static int[] pool = new int[31];
    static int[] lines = new int[31];
    static int[] menuLines = new int[31];

    private static int[] savedCheckpoint;

    private static boolean checkpointValid = false;
    private static int checkpointStep = 0;

    public static boolean dialogActive = false;

    public static String currentText;

    public static int dialogCharIndex;
    public static boolean bubblesEnabled = true;
    public static boolean bubblesSuppressed = false;

    static boolean fastText = false;

    public static boolean minimapOn = false;
    public static GameObject activeSprite = null;

    public static int[] cheatDigits;

    public static boolean cheatReady;

    public static int cheatLen;
    public static int currentScore;
    private static boolean cursorVisible;
    private static boolean exitConfirmed;

    public static SpriteSheet dialogSprite;
    public static int introState;
    private static int auxState;

    static final int SCREEN_WIDTH = 320;
    static final int SCREEN_HEIGHT = 240;
    static final int VISIBLE_WIDTH = SCREEN_WIDTH;

    private static final int STORYBOARD_INTRO = 0;
    private static final int STORYBOARD_NORMAL = 1;
    private static final int STORYBOARD_MOVIE_INTRO = 3;

    private static void drawWorld() {

		if(Unit.autonomous)
            drawEdgeTiles();
        drawTimerRing(_g);
        GameObject.drawObjects(_g, cameraX - 0, cameraY - 0);
        if(GameObject.overlay != null)
            GameObject.overlay.draw(_g);
        if(Unit.canReach)
        {
            Unit.leader.pointer.refresh();
            if(Unit.leader.pointer.sequence == 12 && !Unit.usingMarker)
                GameObject.drawLink(_g, Unit.leader.position[0], Unit.leader.position[1], Unit.leader.pointer.position[0], Unit.leader.pointer.position[1], Unit.leader.direction);
        }
        if(Unit.usingMarker)
        {
            Unit.marker.refresh();
            if(Unit.marker.sequence == 11)
                GameObject.drawLink(_g, Unit.leader.position[0], Unit.leader.position[1], Unit.marker.position[0], Unit.marker.position[1], Unit.leader.direction);
        }
        Unit.leader.drawCarried(_g, cameraX - 0, cameraY - 0);
        drawTrails(_g);
    }

    public static void startMenuA()
    {
        setState(4);
        resetTimer();
        showMenu(12, 2);
    }

    public static void startMenuB()
    {
        setState(5);
        resetTimer();
        showMenu(11, 2);
    }

    public static void setLockFrames(int action, int param)
    {
        if(!matchesState(action, param))
            return;
        dialogActive = true;
    }

    private static void clearScreen2() {
        _g.setClip(0, 0, VISIBLE_WIDTH, SCREEN_HEIGHT);
        _g.setColor(0);
        _g.fillRect(0, 0, VISIBLE_WIDTH, SCREEN_HEIGHT);
    }

    private static void setGraphics(Graphics g) {
        _skipUpdate = true;
        _g = g;
    }

    private static void releaseGraphics() {
        _skipUpdate = false;
        _g = null;
    }

    private static void updateState() throws Exception {
        // The counter wraps after 10000 frames so it stays small.
        frameCounter ++;
        if(frameCounter > 10000){
        	frameCounter = 0;}

        updateSoundQueue();
        switch(currentMusic)
        {
        case -1:
            shutdown();
            return;

        case 0:
            if(activeIndex == -1)
            {
                loadImages();
                buildFlagMasks();
            } else
            if(activeIndex == 21)
            {
                int i = 0;
                // This clears only the slots 3, 6 and so on up to 30, since i is increased before
                // use. Slot 0 and other slots keep their values.
                while(i < 30)
                {
                    i += 3;
                    pool[i] = -1;
                    lines[i] = -1;
                    menuLines[i] = -1;
                }

                loadActorData();
            } else
            if(activeIndex > 21)
            {
                textRenderer = getFontSprite(0);
                logoImage = null;
                // The logo stays visible for 3 seconds, blocking this thread, before the main
                // state starts.
                Thread.sleep(3000L);
                setState(21);
                System.gc();
            }
            // The loading steps advance one per frame, keyed by activeIndex.
            activeIndex++;
            return;

        case 1:
            if(introState != STORYBOARD_INTRO && introState != STORYBOARD_MOVIE_INTRO)
            {
                if(isKeyHeld(16416))
                {
                    setState(2);
                    startGameplay();
                }
                if(isKeyHeld(15700))
                {
                    if(isKeyHeld(5140) && SpriteSheet.blockIndex > 0)
                        SpriteSheet.blockIndex--;
                    if(isKeyHeld(10560) && SpriteSheet.blockIndex < SpriteSheet.lineBlockCount - 1)
                        SpriteSheet.blockIndex++;
                    introState = STORYBOARD_NORMAL;
                }
            } else
            if(isKeyHeld(-1))
                introState = STORYBOARD_NORMAL;
            clearInput();
            return;

        case 2:
            if(introTimer < 100)
            {
                tickScoreScreen(currentScore);
                return;
            }
            // Level preparation runs exactly once, when the timer passes 104 in steps of 4 from
            // 100.
            if(introTimer == 104)
            {
                dialogSprite = null;
                prepareLevel();
                setState(3);
            }
            introTimer += 4;
            return;

        case 3:
            if(tryBackKey(false))
            {
                resetTimer();
                return;
            }
            if(bubblesEnabled)
                updateBubbles();
            if(loadDone && dirty && isKeyHeld(16416))
            {
                runTaskToWait();
                resetCameraSynced();
                setSoundMode(0);
                clearInput();
            }
            updateDialog();
            updateAutoTimer();
            // The world is frozen while a dialog is shown, unless fast text is on.
            if(!dialogActive || fastText)
            {
                selectMaskLayer();
                updateCamera();
                updateCamera2();
                if(Unit.autonomous)
                	updateViewport();
                updateMinimap();

                tickTimers();
            }
            return;

        case 4:
            handleTransitionResult();
            return;

        case 5:
            handleMenuKeys();
            return;

        case 6:
            updateDialog();
            return;

        case 7:
            handleConfirm();
            return;

        case 9:
            handleOptionSelect();
            return;

        case 10:
        case 14:
            toggleOptions();
            return;

        case 11:
            handleLoadingKeys();
            return;

        case 12:
            updateIntroScreen();
            return;

        case 13:
            handleSoftKeyLeft();
            return;

        case 16:
            handleSelectInput();
            return;

        case 17:
            return;

        case 18:
            handleMainKeys();
            return;

        case 19:
            handleCreditsKeys();
            return;

        case 20:
        case 22:
            handleOptionsKeys();
            return;

        case 21:
            updateIntroTimer();
            return;

        case 23:
            handleInput();
            return;

        case 24:
            handleSoftKeys();
            break;

        default:
            break;
        }

    }

    private static void resetGame()
    {
        Unit.resetUnits();
        startPage(3);
        resetInputZero();
    }

    private static void startPage(int nextState)
    {
        resetSession((int[])(null));
        setState(nextState);
        initPage();
        cursorVisible = true;
        exitConfirmed = false;
        bubblesEnabled = false;
        bubblesSuppressed = false;
    }

    private static void restoreCheckpoint()
    {
        resetSession(savedCheckpoint);
        initPage();
        cursorVisible = true;
        exitConfirmed = false;
        bubblesEnabled = false;
        bubblesSuppressed = false;
    }

    private static void resetSession(int[] data)
    {
        stopTask();
        // A null argument starts fresh and discards the saved checkpoint. A non-null argument is
        // restored by restoreState.
        if(data == null)
            savedCheckpoint = null;
        checkpointStep = 0;
        checkpointValid = false;
        clearActors();
        GameObject.clearObjects();
        cameraTargetX = 0;
        // cameraTargetX is assigned twice and cameraTargetY is left unchanged here.
        cameraTargetX = 0;
        resetScene();
        restoreState(data);
        canReach(0);
        introTimer = 120;
        setState(3);
        Unit2.resetAlert();
        vibrateTick = 0;
        Unit.resetAll();
        GameObject.initObjects();
        busy = false;
        minimapOn = false;
        activeSprite = null;
        dialogActive = false;
        clearInput();
        stopVibration();
    }

    private static void updateCamera2()
    {
        followTarget(cameraX, cameraY);
        if(introTimer > 0)
        {
            introTimer -= 5;
            canReach(0);
            busy = true;
        } else
        {
            if(loadDone)
                runTask();
            busy = false;
        }
        GameObject.tickObjects();
    }

    private static void updateDialog()
    {
        if(!dialogActive)
            return;
        if(hasNoText())
        {
            updateMenus();
            return;
        }
        switch(advanceText())
        {
        default:
            break;

        case 1: // '\001'
            if(!isLastLine(dialogCharIndex))
            {
                currentText = getLine(++dialogCharIndex);
                resetText(currentText);
                break;
            }
            // Script entries are triples, and the first byte of each triple indexes labels. When
            // the slot runs out of triples, the dialog closes.
            currentSegment += 3;
            if(currentSegment < anams[cameraAxis][currentSlot].length)
            {
                setText(labels[anams[cameraAxis][currentSlot][currentSegment + 0]], textRenderer);
                dialogCharIndex = 0;
                currentText = getLine(dialogCharIndex);
                resetText(currentText);
                break;
            }
            if(!fastText)
                clearInput();
            resetText(null);
            dialogActive = false;
            break;
        }
        updateMenus();
    }

    private static void trackKeyPress(int key) {

        // A press of the same key within 300 ms of the previous one counts as a repeat. Anything
        // else starts a new run at 1.
        if (lastKey == key && System.currentTimeMillis() <= 300L + lastKeyTime)
        {
        	repeatCount++;
        }
        else
        {
        	lastKey = key;
        	repeatCount = 1;
        }
        lastKeyTime = System.currentTimeMillis();
    }

	public static boolean isTimerExpired(int mask, long delay)
    {
        if((spawnCount & mask) != 0 && System.currentTimeMillis() - startTime2 >= delay)
            return true;
        return false;
    }

    public static void resetTimer2()
    {
        startTime2 = System.currentTimeMillis();
    }

    private static void setTimer(int flag)
    {
        spawnCount = flag;
        startTime2 = System.currentTimeMillis();
    }

    private static void clearTimerFlag(int flag)
    {
        if((spawnCount & flag) != 0)
            spawnCount = 0;
    }

    public static void setKeyMask(int mask)
    {
    	_keyMask = mask;
    }

    /**
     * Runs once per frame to commit input. Keys pressed this frame become animFrame, the edge set,
     * and are merged into heldKeys. Keys released this frame are then removed, so a key pressed
     * and released in one frame appears in animFrame for that frame but is not left held.
     */
    private static void endFrameInput()
    {
        if(lockFrames > 0)
            lockFrames--;
        animFrame = mapRows;
        heldKeys |= mapRows;
        heldKeys &= ~dirtyFlag;
        mapRows = 0;
        dirtyFlag = 0;
    }

    /**
     * Despite the name, this checks animFrame, so it is true only on the frame a key went down. A
     * key code that is not filtered out by _keyMask is required. Passing -1 matches any key.
     */
    public static boolean isKeyHeld(int key)
    {
        if((animFrame & _keyMask & key) != 0)
            return true;
        return false;
    }

    /**
     * Checks the keys that stay down across frames, filtered by _keyMask.
     */
    public static boolean isKeyPressed(int key)
    {
        if((heldKeys & _keyMask & key) != 0)
            return true;
        return false;
    }

    /**
     * Sets the number of frames during which key events are ignored and drops all pending input.
     * resetInputAll passes 268435455, which effectively locks input until it is set again.
     */
    static void canReach(int v) {
        lockFrames = v;
        clearInput();
    }

    public static void clearInput()
    {
        heldKeys = 0;
        animFrame = 0;
        mapRows = 0;
        coinCount = 0;
        spawnCount = 0;
        // Setting dirtyFlag to -1 makes the next endFrameInput clear every held bit.
        dirtyFlag = -1;
    }

    /**
     * Clears the 0x3fde bits and leaves the others held. dirtyFlag is zeroed, so no release is
     * pending.
     */
    public static void clearInputMasked()
    {
        heldKeys &= ~0x3fde;
        animFrame &= ~0x3fde;
        mapRows &= ~0x3fde;
        coinCount &= ~0x3fde;
        dirtyFlag &= 0;
    }

    private static void resetInputZero()
    {
        canReach(0);
    }

    private static void resetInputAll()
    {
    	canReach(268435455);
    }

    /**
     * While lockFrames is positive, presses are dropped entirely. The bit is queued in mapRows and
     * takes effect at the next endFrameInput.
     */
    protected final void KEYPRESSED(int keyCode)
    {
        if(lockFrames > 0) {
        	return;
        }
        coinCount = keyCode;
        int mask = keyCodeToMask(keyCode);
        mapRows |= mask;
        trackKeyPress(mask);
        setTimer(mask);
    }

    protected final void KEYRELEASED(int keyCode) {
        if(lockFrames > 0)
    		return;
        int mask = keyCodeToMask(keyCode);
        coinCount = 0;
        dirtyFlag |= mask;
        // The raw key code, not the mapped bit, is tested against spawnCount here.
        clearTimerFlag(keyCode);
        // Releases are logged into a ring of digits. cheatLen wraps to 0 at the array length, and
        // '0' or '#' marks the sequence ready.
        cheatDigits[cheatLen] = toDigit(keyCode);
        if(keyCode == 48 || keyCode == 35)
            cheatReady = true;
        cheatLen++;
        if(cheatLen >= cheatDigits.length)
            cheatLen = 0;
    }

    // Maps a device key code to its input bit
    private static int keyCodeToMask(int keyCode)
    {
        // The outer switch returns before the inner one for the keys listed in both. The inner
        // switch adds letter keys and a few extra codes, and unknown codes map to 0, which sets no
        // bit.
        switch(keyCode)
        {
        case -7:
            return 65536;

        case -6:
            return 32768;

        case -5:
            return 16384;

        case -4:
            return 8192;

        case -3:
            return 4096;

        case -2:
            return 2048;

        case -1:
            return 1024;

        case 35: // '#'
            return 524288;

        case 42: // '*'
            return 262144;

        default:
            switch(keyCode)
            {
            case -7:
                return 65536;

            case -6:
                return 32768;

            case -5:
                return 16384;

            case -4:
                return 8192;

            case -3:
                return 4096;

            case -2:
                return 2048;

            case -1:
                return 1024;

            case 10:
                return 1048576;

            case 11:
                return 2097152;

            case 23:
                return 131072;

            case 35: // '#'
                return 524288;

            case 98: // 'b'
                return 256;

            case 102: // 'f'
                return 16;

            case 103: // 'g'
                return 32;

            case 104: // 'h'
                return 64;

            case 109: // 'm'
                return 1;

            case 110: // 'n'
                return 512;

            case 114: // 'r'
                return 2;

            case 116: // 't'
                return 4;

            case 117: // 'u'
                return 262144;

            case 118: // 'v'
                return 128;

            case 121: // 'y'
                return 8;

            default:
                return 0;
            }
        }
    }

    // Library layout: 16-bit entry count, then 32-bit little-endian offsets, then the entry data
    private static void openLibrary(String libName2, boolean flag)
    {

        closeLibrary();
        libName = libName2;
        try
        {
            // Layout read here: a 16-bit little-endian entry count, then one 32-bit little-endian
            // offset per entry, then the entry data. With bytes 03 00, libCount is 3.
            inputStream = "".getClass().getResourceAsStream(libName2);
            libCount = inputStream.read() & 255;
            libCount += (inputStream.read() & 255) << 8;
            libOffsets = new int[libCount];
            // Each offset is assembled low byte first. Bytes 10 00 00 00 give 16.
            for(int idx = 0; idx < libCount; idx++)
            {
                libOffsets[idx] = inputStream.read() & 255;
                libOffsets[idx] += (inputStream.read() & 255) << 8;
                libOffsets[idx] += (inputStream.read() & 255) << 16;
                libOffsets[idx] += (inputStream.read() & 255) << 24;
            }

            // When flag is set, every entry is read into blobs up front and the stream is closed.
            // Otherwise the stream stays open and entries are read on demand in forward order
            // only.
            if(flag)
            {
                blobs = new byte[libCount][];
                // Each entry's size is the difference to the next offset, so the last offset only
                // marks the end of the data and has no blob of its own. Entries of size zero keep
                // a null slot.
                for(int idx = 0; idx < libCount - 1; idx++)
                {
                    int dataSize;
                    if((dataSize = libOffsets[idx + 1] - libOffsets[idx]) > 0)
                    {
                        blobs[idx] = new byte[dataSize];
                        inputStream.read(blobs[idx]);
                    }
                }

                inputStream.close();
                inputStream = null;
                System.gc();
            } else
            {
                busyCount = 0;
            }
        }
        catch(Exception e) {
            (new StringBuffer()).append("Lib_Open(").append(libName2).append(")").toString();
        }
        System.gc();
    }

    private static void closeLibrary()
    {
        if(inputStream != null)
        {
            try
            {
                inputStream.close();
                inputStream = null;
            }
            catch(Exception _ex) { }
        }
        libName = null;
        libOffsets = null;
        blobs = (byte[][]) null;
        libCount = 0;
        System.gc();
    }

    private static byte[] readLibraryEntry(int idx, boolean loadExternalFile)
    {
        byte[] data = null;
        long skip = 0L;
        // Valid indexes are 0 to libCount - 2, because the final offset has no following entry.
        // Anything outside that range returns null.
        if(idx >= 0 && idx < libCount - 1)
        {
            int dataSize;
            if((dataSize = libOffsets[idx + 1] - libOffsets[idx]) == 0)
                return null;
            if(blobs == null)
            {
                try
                {
                    // Stream mode can only move forward. An entry before the last one read returns
                    // null, so callers must request entries in increasing index order.
                    if(idx < busyCount)
                        return null;
                    // The loop repeats skip until the gap is consumed, since one skip call may
                    // skip fewer bytes than asked. The gap is measured from the end of the last
                    // entry read, whose index is busyCount.
                    for(skip = libOffsets[idx] - libOffsets[busyCount]; skip > 0L; skip -= inputStream.skip(skip));
                    data = new byte[dataSize];
                    inputStream.read(data);
                    // The next read resumes right after this entry.
                    busyCount = idx + 1;
                }
                catch(Exception e) {
                    (new StringBuffer()).append("Lib[").append(libName).append("]->GetData(").append(idx).append(", ").append(loadExternalFile).append(")").toString();
                }
                System.gc();
                return data;
            }
            data = blobs[idx];
            return data;
        }
        return null;
    }

    static void resetCameraSynced()
    {
        updateCameraFollow(true);
        setCameraPosition(cameraTargetX, cameraTargetY);
    }

    static void resetCameraFree()
    {
        updateCameraFollow(false);
        setCameraPosition(cameraTargetX, cameraTargetY);
    }

    private static void setCameraPosition(int x, int y)
    {
        // Snapping also resets the vibration base and the target. It also invalidates the cached
        // cell so the next draw refreshes.
        vibrateBaseX = cameraX = x;
        vibrateBaseY = cameraY = y;
        cameraTargetX = cameraX;
        cameraTargetY = cameraY;
        lastCellX[0] = -1;
        lastCellY[0] = -1;
    }

    public static void setSoundMode(int mode)
    {
        anchorX = mode;
    }

    public static void startVibration(int dur)
    {
        if(dur == -1)
        {
            stopVibration();
            return;
        }
        vibrating = true;
        vibrateTick = 0;
        vibrateDuration = dur;

        if(vibrateEnabled)
            Display.getDisplay(GloftGRAW.instance).vibrate(6000);

        // The base is captured so the shake offsets can be undone.
        vibrateBaseX = cameraX;
        vibrateBaseY = cameraY;
    }

    private static void stopVibration()
    {
        vibrateTick = 0;
        vibrateDuration = 0;
        vibrating = false;
        cameraX = vibrateBaseX;
        cameraY = vibrateBaseY;

		Display.getDisplay(GloftGRAW.instance).vibrate(0);
    }

    private static void updateVibration()
    {
        if(!vibrating)
            return;
        // Vertical shake follows a cosine whose amplitude falls linearly to zero. With duration 10
        // at tick 0, h = 50 * cos(0) >> 8, then / 10. If cosDeg returns 256 for 1.0, that gives 5
        // pixels. Horizontal jitter is random within ±2. A duration of 0 would divide by zero, and
        // startVibration does not guard against that value.
        int c = cosDeg(90 * vibrateTick);
        int h = (vibrateDuration - vibrateTick) * 5;
        h = h * c >> 8;
        h /= vibrateDuration;
        cameraX = vibrateBaseX + randomRange(-2, 2);
        cameraY = h + vibrateBaseY + randomRange(0, 0);
        vibrateTick++;
        // Once the duration is passed, stopVibration puts the camera back at the saved base.
        if(vibrateTick > vibrateDuration)
            stopVibration();
    }

    private static void updateCameraFromTargets()
    {
        cameraTargetX = fromFixed(camCurX);
        cameraTargetY = fromFixed(camCurY);
    }

    private static void updateCameraFollow(boolean forceLock)
    {
        int sumX = 0;
        int sumY = 0;
        int onScreenCount = 0;
        // Averages the live objects within 216 pixels of the hero. Positions are 8.8 fixed point,
        // so >> 8 gives pixels. Kind 107 is aimed a further 105 pixels up.
        for(int i = 0; i < GameObject.objectCount; i++)
        {
            GameObject obj = GameObject.objects[i];
            if(obj.health <= 0 || !obj.isActive())
                continue;
            int v[] = diffVec(GameObject.hero.position, obj.position);
            int dist = vecLength(v);
            dist >>= 8;
            if(dist < 216)
            {
                sumX += obj.position[0] >> 8;
                sumY += (obj.position[1] >> 8) - 24;
                if(obj.kind == 107)
                    sumY -= 105;
                onScreenCount++;
            }
        }

        // Smoothing rate in eighths per frame, capped at 7 so the camera never jumps the full
        // distance.
        int speed = Unit.leader.idleTicks;
        if(++speed >= 8)
            speed = 7;
        if(Unit.leader.state != 2 && onScreenCount > 0)
        {
            int centerX = GameObject.hero.position[0] >> 8;
            int centerY = GameObject.hero.position[1] >> 8;
            // The aim is weighted 60% on the hero and 40% on the group centre. Subtracting half
            // the 320x240 screen turns the point into a top-left corner. With hero x = 1000 and
            // group average 1200, aimX = 600 + 480 - 160 = 920.
            int aimX = centerX * 60 / 100 + sumX / onScreenCount * 40 / 100;
            int aimY = centerY * 60 / 100 + sumY / onScreenCount * 40 / 100;
            aimX -= 160;
            aimY -= 120;
            // More than a screen away snaps at once. Otherwise the camera closes 2/8 of the gap
            // each frame.
            if(abs(cameraTargetX - (GameObject.hero.position[0] >> 8)) > 320)
                cameraTargetX = aimX;
            else
                cameraTargetX += ((aimX - cameraTargetX) * 2) / 8;
            if(abs(cameraTargetY - (GameObject.hero.position[1] >> 8)) > 240)
                cameraTargetY = aimY;
            else
                cameraTargetY += ((aimY - cameraTargetY) * 2) / 8;
            moveCamera(true, true, false);
        } else
        if(Unit.leader.state == 0)
        {
            int flag = GameObject.hero.direction;
            if(Unit.leader.burrowed)
                flag /= 2;
            int aimX = Unit.spriteOffsets[flag / 2 * 2];
            int aimY = Unit.spriteOffsets[flag / 2 * 2 + 1];
            if(Unit.leader.pathing)
                if(Unit.leader.heading == 4 || Unit.leader.heading == 0)
                {
                    aimX = Unit.spriteOffsets[0];
                    aimY = Unit.spriteOffsets[Unit.leader.heading / 2 * 2 + 1];
                } else
                {
                    aimX = Unit.spriteOffsets[Unit.leader.heading / 2 * 2];
                    aimY = Unit.spriteOffsets[3];
                }
            if(abs(cameraTargetX - (GameObject.hero.position[0] >> 8)) > 320)
                cameraTargetX = aimX + (GameObject.hero.position[0] >> 8);
            else
            if(Unit.leader.isIdle())
            {
                aimX += GameObject.hero.position[0] >> 8;
                cameraTargetX += ((aimX - cameraTargetX) * speed) / 8;
            }
            if(abs(cameraTargetY - (GameObject.hero.position[1] >> 8)) > 240)
                cameraTargetY = aimY + (GameObject.hero.position[1] >> 8);
            else
            if(Unit.leader.isIdle())
            {
                aimY += GameObject.hero.position[1] >> 8;
                cameraTargetY += ((aimY - cameraTargetY) * speed) / 8;
            }
        } else
        if(Unit.leader.state == 2)
        {
            cameraTargetY = (Unit.leader.position[1] >> 8) - cameraLeadY;
            if(enabledItems[cameraAxis])
            {
                // layerPoints holds (x, y) pairs sorted by y. The first pair below the leader is
                // found, and the camera steps back one pair to interpolate x linearly between it
                // and the next. This assumes the leader is never above the first point, otherwise
                // p would go negative.
                for(int p = 0; p < layerPoints[axisSigns[cameraAxis]].length; p += 2)
                {
                    if(Unit.leader.position[1] >> 8 > layerPoints[axisSigns[cameraAxis]][p + 1])
                    {
                        p -= 2;
                        cameraTargetX = layerPoints[axisSigns[cameraAxis]][p];
                        cameraTargetX += ((layerPoints[axisSigns[cameraAxis]][p + 2] - layerPoints[axisSigns[cameraAxis]][p]) * ((Unit.leader.position[1] >> 8) - layerPoints[axisSigns[cameraAxis]][p + 1])) / (layerPoints[axisSigns[cameraAxis]][p + 3] - layerPoints[axisSigns[cameraAxis]][p + 1]);
                        break;
                    }
                }

            } else
            {
                cameraTargetX = (Unit.leader.position[0] >> 8) - 160;
                cameraTargetY = (Unit.leader.position[1] >> 8) - 120;
            }
            cameraLeadY = 192;
        }
        // State 1 or a forced lock centres on the leader, overriding anything computed above.
        if(Unit.leader.state == 1 || forceLock)
        {
            cameraTargetX = (Unit.leader.position[0] >> 8) - 160;
            cameraTargetY = (Unit.leader.position[1] >> 8) - 120;
        }
        // The target is clamped so the 320x240 view stays inside the map, which is measured in
        // 16-pixel tiles. A map smaller than the screen still ends at 0 only through the lower
        // check order.
        if(cameraTargetX < 0)
            cameraTargetX = 0;
        else
        if(cameraTargetX + 320 > mapWidth * 16)
            cameraTargetX = mapWidth * 16 - 320;
        if(cameraTargetY < 0)
            cameraTargetY = 0;
        else
        if(cameraTargetY + 240 > mapHeight * 16)
            cameraTargetY = mapHeight * 16 - 240;
    }

    private static int scaleCameraDelta(int delta, boolean instant)
    {
        if(instant)
            return 0;
        return clampCameraDelta(delta);
    }

    /**
     * Maps the distance to a step: 20 or more moves 9, 5 to 19 moves 30% + 1 (10 gives 4), 2 to 4
     * moves 1, and 0 or 1 moves as is. The sign is kept.
     */
    private static int clampCameraDelta(int delta)
    {
        int sign;
        if(delta > 0)
            sign = 1;
        else
        if(delta == 0)
            sign = 0;
        else
            sign = -1;

        int v;
        if((v = delta * sign) >= 20)
            v = 9;
        else
        if(v >= 5)
            v = v * 30 / 100 + 1;
        else
        if(v > 1)
            v = 1;
        return v * sign;
    }

    private static void moveCamera(boolean moveX, boolean moveY, boolean instant)
    {
        if(moveX || moveY)
        {
            int deltaX = cameraTargetX - cameraX;
            int deltaY = cameraTargetY - cameraY;
            cameraDeltaX = scaleCameraDelta(deltaX, instant);
            cameraDeltaY = scaleCameraDelta(deltaY, instant);
            // The step on the shorter axis is scaled by the axis ratio so the camera moves in a
            // straight line toward the target.
            if(abs(deltaX) > abs(deltaY))
                cameraDeltaY = ((cameraDeltaY * abs(deltaY)) / abs(deltaX));
            else
            if(deltaY != 0)
                cameraDeltaX = ((cameraDeltaX * abs(deltaX)) / abs(deltaY));
            if(moveX)
                cameraX += cameraDeltaX;
            else
                cameraX = cameraTargetX;
            if(moveY)
                cameraY += cameraDeltaY;
            else
                cameraY = cameraTargetY;
        } else
        {
            cameraX = cameraTargetX;
            cameraY = cameraTargetY;
        }
        // These clamps can produce a negative value last when the map is smaller than the screen,
        // because the upper bound is checked after the lower one.
        if(cameraX < 0)
            cameraX = 0;
        else
        if(cameraX > mapWidth * 16 - 320)
            cameraX = mapWidth * 16 - 320;
        if(cameraY < 0)
            cameraY = 0;
        else
        if(cameraY > mapHeight * 16 - 240)
            cameraY = mapHeight * 16 - 240;
    }


}
