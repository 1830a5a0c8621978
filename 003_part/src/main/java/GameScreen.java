/*
 * Runs the whole game screen as one class of static state driven by a single thread. Each loop
 * turn commits queued key bits with endFrameInput, calls updateState under the canvas lock,
 * repaints, and sleeps so a frame takes about 60 ms. The screen number kept in currentMusic picks
 * both the update handler and the paint routine, and setState runs each screen's entry work before
 * storing the new number. Stage data comes from packed resource libraries that are read one at a
 * time through openLibrary and readLibraryEntry, and loadStage spreads the work over many frames
 * using progress. Gameplay frames share the camera, a wrap-around tile back buffer, a byte-code
 * task script, dialog panels, sound players and a record store.
 */
import com.hellomoto.fullscreen.FullCn;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import java.util.Random;
import javax.microedition.midlet.MIDlet;
import java.io.ByteArrayInputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.lcdui.Font;

public final class GameScreen extends FullCn implements Runnable
{
    /**
     * Each row is a run of three-byte segments: an index into labels, then a panel sequence offset
     * that resetPanels adds for hudActors[0], then a byte this class never reads. updateDialog
     * steps currentSegment by 3 to reach the next segment. Stage 0 has eight one-segment rows, so
     * loadSlot(3, 0) on stage 0 shows labels[3].
     */
    public static final byte[][] frameTable = {
            {0, 16, 1},
            {1, 16, 1},
            {2, 16, 1},
            {3, 16, 1},
            {4, 16, 1},
            {5, 16, 1},
            {6, 16, 1},
            {7, 16, 1},
    };

    public static final byte[][] emptyFrames = new byte[0][];

    /**
     * Stage 6 has four one-segment scripts, which show labels 0 to 3 of that stage's text block.
     */
    public static final byte[][] animFramesB = {
            {0, 16, 1},
            {1, 16, 1},
            {2, 16, 1},
            {3, 16, 1},
    };

    public static final byte[][] bonusFrames = new byte[0][];

    /**
     * Stages 1 to 4 each have a single script that shows label 0 of their own text block.
     */
    public static final byte[][] f_stage1 = {{0, 16, 1}};
    public static final byte[][] f_stage2 = {{0, 16, 1}};
    public static final byte[][] f_stage3 = {{0, 16, 1}};
    public static final byte[][] f_stage4 = {{0, 16, 1}};

    // Dialog scripts, indexed by stage and then by script slot
    public static final byte[][][] frameSetTable = {frameTable, GameScreen.f_stage1, GameScreen.f_stage2, GameScreen.f_stage3,
            GameScreen.f_stage4, emptyFrames, animFramesB, bonusFrames};

    public static int[] buffer2;
    /**
     * Two font sheets, loaded on first use by getFontSprite from the font library and then kept
     * for the whole session.
     */
    static SpriteSheet[] fontSprites = new SpriteSheet[2];

    /**
     * The font used for nearly all text. updateState sets it from font 0 at the end of the boot
     * screen, so text drawn before that point would find it null.
     */
    static SpriteSheet textRenderer = null;

    /**
     * The current stage's strings, filled at progress 99 of loadStage from text block 2 + stage.
     * The dialog scripts index into this array.
     */
    public static String[] labels;

    /**
     * Both are -1 until loadSlot runs. currentSegment is a byte offset into the script row and
     * always moves in steps of 3.
     */
    public static int currentSlot = -1;
    public static int currentSegment = -1;

    /**
     * The three dialog panel actors. setMenuState gives all three the same sequence and active
     * flag, and createActors recreates them because clearActors nulls this array.
     */
    public static GameObject[] hudActors = new GameObject[3];
    public static String[] texts;

    static boolean busy2;
    static boolean isPaused;
    /**
     * Counts update frames and wraps to 0 after 10000, which keeps the HUD blink tests
     * (frameCounter % 10) in range.
     */
    static int frameCounter;
    static int[] scratchValues = new int[4];
    /**
     * Set by the constructor. The static methods do not read it.
     */
    static GameScreen instance = null;
    /**
     * Starts at -1. The main menu sets it to 0 for its first two entries and to 1 for the third.
     * Several handlers record the resume point only while it is 0, and 1 changes which soft keys
     * and results paths are used.
     */
    static int selectedIndex = -1;
    /**
     * Read only by drawFps, which measures the time since this value.
     */
    public static long startTime;
    public static int frameCount;

    /**
     * True only while paint is running, between setGraphics and releaseGraphics.
     */
    private static boolean _skipUpdate = false;

    static final byte[] _flagDirOffsets = { 0, 0, 4, 1, 4, 2, 3, 2, 1, 3, -1, 3, -3, 2, -4, 1 };

    /**
     * Holds the screen state number that updateState and paint switch on. It is written only at
     * the end of setState, and -1 makes the next update quit.
     */
    public static int currentMusic = 0;
    /**
     * tryBackKey stores the state it pauses from here, and resetToMenu later uses it to return to
     * that state.
     */
    public static int gameSpeed;
    /**
     * setState stores the state being left here before it changes currentMusic. The popup handler
     * returns to this state on the back key.
     */
    public static int defaultScrollOffset = currentMusic;
    /**
     * Set when entering the loading screen (state 2) or the link menu (16). On entry to the main
     * menu (13), setState plays sound 10 only if it is set, then clears it.
     */
    public static boolean buttonPressed = false;

    /**
     * Key bits held as of the last endFrameInput. Bit values come from keyCodeToMask.
     */
    public static int heldKeys;
    /**
     * Key bits that went down during the last frame.
     */
    public static int justPressedKeys;
    /**
     * KEYPRESSED ORs bits in here between frames, and endFrameInput moves them into
     * justPressedKeys.
     */
    public static int queuedPresses;
    /**
     * KEYRELEASED ORs bits in here. A value of -1, set by clearInput, clears every held bit at the
     * next commit.
     */
    public static int queuedReleases;
    /**
     * While positive, KEYPRESSED and KEYRELEASED drop events. endFrameInput takes one off per
     * frame.
     */
    public static int lockFrames;

    /**
     * ANDed into every key test. -1 lets every bit through, and setKeyMask narrows it.
     */
    private static int _keyMask = -1;
    private static int lastKey;
    /**
     * Counts presses of the same mapped key that come within 300 ms of each other. trackKeyPress
     * resets it to 1 for a new key or after a longer gap.
     */
    private static int repeatCount;
    private static long lastKeyTime;

    /**
     * The mask of the last key pressed and still held. isTimerExpired checks it together with
     * startTime2.
     */
    public static int timedKey;
    public static long startTime2;
    public static long frameDelayMs = 300L;

    static String libName;
    /**
     * Number of offsets in the open library's header. It is one more than the number of readable
     * entries, because the last offset marks the end of the data.
     */
    static int libCount;
    static int[] libOffsets;
    /**
     * Holds every entry in memory when the library was opened with flag true. It is null in
     * streaming mode.
     */
    static byte[][] blobs;
    /**
     * Stays open in streaming mode and only moves forward. busyCount records which entry index the
     * stream has reached.
     */
    static InputStream inputStream;

    /**
     * Written by setSoundMode and read by nothing in this class.
     */
    public static int anchorX;
    /**
     * The per-frame step that moveCamera last applied, in pixels.
     */
    public static int cameraDeltaX, cameraDeltaY;
    /**
     * Camera goal, in pixels, for the top-left corner of the 320x240 view. updateCameraFollow
     * clamps it to the map.
     */
    public static int cameraTargetX;
    public static int cameraTargetY;
    /**
     * The vibration option from the options menu. It is saved in the record store and gates only
     * the device vibration, not the screen shake.
     */
    public static boolean vibrateEnabled = true;

    private static int vibrateTick;

    private static int vibrateDuration;

    private static boolean vibrating;
    /**
     * Camera position that the screen shake offsets from. stopVibration puts the camera back here.
     */
    private static int vibrateBaseX;

    private static int vibrateBaseY;
    /**
     * How far above the hero the view's top edge sits when cameraState is 2. updateCameraFollow
     * resets it to 192 every frame.
     */
    public static int cameraLeadY = 192;
    /**
     * The view rectangle widened by 96 pixels on every side, in 8.8 fixed point. gameLogic
     * recomputes it each frame.
     */
    static int[] activeBounds = new int[4];
    static int fadeTicks;
    static int fadeTarget;
    public static int fadeStep;
    /**
     * Used twice: loadStage counts it from 0 to 100 while loading, and resetSession sets it to 120
     * as a countdown during which input is locked.
     */
    public static int progress;
    public static int fadeLevel;

    /**
     * Per stage, true where the map is built from blocks in the block-map library (stages 2 and
     * 5). Such stages use the block-based tile lookup, the progress-track HUD and the
     * path-following camera, and they skip the pathfinder.
     */
    public static boolean enabledItems[] = { false, false, true, false, false, true, false, false };

    /**
     * Per stage, the block-map library entry and the layerPoints row. Only stages 2 and 5 use it,
     * with values 0 and 1.
     */
    public static byte[] axisSigns = { -1, -1, 0, -1, -1, 1, -1, -1 };

    /**
     * Four entries per stage, one per layer. Each gives the attributes entry in the /c library, or
     * -1 when the layer has none. Entry stage * 4 + 3 also decides whether an alternate collision
     * map is built.
     */
    static final int[] layerAttrIds = { 1, -1, 8, -1, 1, -1, 8, -1, 5, -1, 12, -1, 1, -1, 8, -1, 5, -1, 12, 16, 1, -1, 8, -1, 3,
            -1, 10, 16, 3, -1, 10, -1 };

    /**
     * First /a library entry for each stage. Layer i uses entries offset + 3 * i, + 1 and + 2 for
     * its header, cell tile ids and flip bits.
     */
    static final int layerDataOffset[] = { 0, 12, 24, 33, 42, 54, 66, 78 };

    public static int cameraIndex;

    /**
     * Per layer collision flags. buildTileImages re-indexes them by tile id, and layer 1 is left
     * all zero.
     */
    public static byte[][] tileAttrs;
    /**
     * Per layer map from tile id to sheet frame. A negative value marks an empty tile.
     */
    public static short[][] tileFrames;
    /**
     * Per layer cell tile ids, row-major. They are read as unsigned bytes, and 255 means no tile.
     */
    public static byte[][] layerTiles;
    public static int[] layerWidth;
    public static int[] layerHeight;

    /**
     * The collision map that tile queries read. It is either baseCollision or altCollision, and
     * selectCollisionMap chooses between them each frame.
     */
    public static byte[] activeMask;
    public static byte[] fileBuffer;
    /**
     * Map size in 16-pixel tiles. Camera clamping uses mapWidth * 16 - 320 as the largest x.
     */
    public static int mapWidth;
    public static int mapHeight;
    /**
     * A block allocated only to hold heap back. reserveMemory sets it and releaseMemoryReserve
     * drops it.
     */
    static byte[] memoryReserve;

    /**
     * Per scroll layer (0 back buffer, 1 minimap, 2 focus overlay), the tile column and row last
     * drawn. -1 in both forces a full redraw on the next scrollTo.
     */
    static int _cachedItemFlagX[] = new int[3], _cachedItemFlagY[] = new int[3];

    /**
     * The stage's sprite sheets by index, spriteCount slots. loadStage fills sheets 0 to 20 from
     * the /spr library.
     */
    public static SpriteSheet[] sprites;

    /**
     * The stage's task scripts, from /b entry 2 * stage + 1, which startTask and stepTask decode.
     */
    static byte actorData[];

    /**
     * True from startTask until stopTask. While true, updateCamera2 runs one task step per frame.
     */
    static boolean loadDone;

    /**
     * Event 14 sets it. In gameplay, fire then runs the rest of the current task at once.
     */
    static boolean dirty;

    /**
     * Task-driven camera position in 8.8 fixed point. Camera mode 1 copies it to the camera
     * target.
     */
    static int camCurX;
    static int camCurY;

    /**
     * The origin, used by dirIndex8 as the start point of a vector.
     */
    public static final int emptyPair[] = { 0, 0 };
    /**
     * Quarter sine table in 9 degree steps scaled so 90 degrees is 256: 40 is 256 * sin 9 degrees
     * and 128 would be sin 30. sinTableLookup interpolates between entries.
     */
    public static final int[] scrollSteps = { 0, 40, 79, 116, 150, 181, 207, 228, 243, 253, 256 };

    /**
     * -1 before boot loading starts. It then counts update frames during state 0, and drawIntro
     * reads it for the line animation.
     */
    static int introStep = -1;

    public static Image titleImage;

    /**
     * Three effect tables of ten slots. Index 0 holds the live slot count, and slot n uses indexes
     * 3n + 1 to 3n + 3, where the third field is -1 when the slot is free.
     */
    static int[] pool = new int[31];
    static int[] lines = new int[31];
    static int[] menuLines = new int[31];

    /**
     * Set by saveCheckpoint. restoreCheckpoint() replays it, and startPage discards it.
     */
    private static int[] savedCheckpoint;

    private static boolean checkpointValid = false;
    private static int checkpointStep = 0;

    /**
     * True while a dialog script is running. Gameplay logic pauses then unless fastText is set.
     */
    public static boolean dialogActive = false;

    public static String currentText;

    /**
     * Index of the current three-line block of the wrapped dialog text, not of a character.
     */
    public static int dialogCharIndex;
    public static boolean bubblesEnabled = true;
    public static boolean bubblesSuppressed = false;

    /**
     * Set when a script starts with instant text. Pages then advance 10 frames after they finish
     * instead of waiting for fire, and gameplay keeps running under the dialog.
     */
    static boolean fastText = false;

    /**
     * When true, the minimap frame shows exitActor instead of map tiles and dots.
     */
    public static boolean minimapOn = false;
    public static GameObject activeSprite = null;

    /**
     * A ring of 16 digits recorded on each key release, read by handleCommand.
     */
    public static int[] cheatDigits;

    /**
     * Set when '0' or '#' is released. handleCommand then builds cheatBuf from the digits before
     * the terminating key.
     */
    public static boolean cheatReady;

    public static int cheatLen;
    /**
     * The level index used by loadStage, the level intro screens and the results records. The
     * menus set it, and nextSlotAction steps it.
     */
    public static int currentScore;
    private static boolean cursorVisible;
    private static boolean exitConfirmed;

    /**
     * The /mm entry 0 sheet. drawLogo and the level intro screens load it lazily, and several
     * exits null it to free memory.
     */
    public static SpriteSheet dialogSprite;
    /**
     * Phase of the level intro and loading screens. 3 means draw everything again on the next
     * paint, while 0 to 2 are the text phases.
     */
    public static int introState;
    private static int auxState;

    static final int SCREEN_WIDTH = 320;
    static final int SCREEN_HEIGHT = 240;
    static final int VISIBLE_WIDTH = SCREEN_WIDTH;

    private static final int STORYBOARD_INTRO = 0;
    private static final int STORYBOARD_NORMAL = 1;
    private static final int STORYBOARD_MOVIE_INTRO = 3;

    /**
     * Draws one gameplay frame over the screen, in this order: the focus overlay in auto mode, the
     * wrapped tile buffer, every object shifted by the camera, the timer, aim arcs, the held item
     * and effects. Each layer covers the one before it, so moving a call changes what hides what.
     */
    private static void drawWorld() {

		if(Unit.autoMode)
            drawEdgeTiles();
        blitBackBuffer();
        GameObject.renderObjects(screenGraphics, cameraX - 0, cameraY - 0);
        if(GameObject.timerOwner != null)
            GameObject.timerOwner.drawTimer(screenGraphics);
        if(Unit.canReach)
        {
            Unit.hero.cursor.updateBounds();
            // The cursor arc is skipped while aiming, so at most one of the two arcs is drawn in a
            // frame.
            if(Unit.hero.cursor.sequence == 12 && !Unit.aiming)
                GameObject.drawArc(screenGraphics, Unit.hero.position[0], Unit.hero.position[1], Unit.hero.cursor.position[0], Unit.hero.cursor.position[1], Unit.hero.direction);
        }
        if(Unit.aiming)
        {
            Unit.aimMarker.updateBounds();
            if(Unit.aimMarker.sequence == 11)
                GameObject.drawArc(screenGraphics, Unit.hero.position[0], Unit.hero.position[1], Unit.aimMarker.position[0], Unit.aimMarker.position[1], Unit.hero.direction);
        }
        Unit.hero.drawHeldItem(screenGraphics, cameraX - 0, cameraY - 0);
        drawEffects(screenGraphics);
    }

    /**
     * Enters the continue screen and plays sound 12 in repeat mode 2, which updateSoundQueue stops
     * once it finishes. resetTimer clears the health regeneration state so it does not carry over.
     */
    public static void startMenuA()
    {
        setState(4);
        resetTimer();
        playSound(12, 2);
    }

    /**
     * Enters the level results screen with sound 11 played once in the same mode as startMenuA.
     */
    public static void startMenuB()
    {
        setState(5);
        resetTimer();
        playSound(11, 2);
    }

    /**
     * Starts dialog script slot action of the current stage. param bits 8 to 15 select instant
     * text. Nothing changes if loadSlot finds no such row.
     */
    public static void setLockFrames(int action, int param)
    {
        if(!loadSlot(action, param))
            return;
        dialogActive = true;
    }

    /**
     * Clears the whole 320x240 screen to black and leaves the clip covering it, which later
     * drawing relies on.
     */
    private static void clearScreen2() {
        screenGraphics.setClip(0, 0, VISIBLE_WIDTH, SCREEN_HEIGHT);
        screenGraphics.setColor(0);
        screenGraphics.fillRect(0, 0, VISIBLE_WIDTH, SCREEN_HEIGHT);
    }

    /**
     * screenGraphics is valid only between this call and releaseGraphics, so code that runs during
     * updates must not draw through it.
     */
    private static void setGraphics(Graphics g) {
        _skipUpdate = true;
        screenGraphics = g;
    }

    private static void releaseGraphics() {
        _skipUpdate = false;
        screenGraphics = null;
    }

    private static void updateState() throws Exception {
        // The wrap keeps modulo blinking in range without overflow.
        frameCounter ++;
        if(frameCounter > 10000){
        	frameCounter = 0;}

        // Looping and one-shot sounds are serviced before the state logic, so a state change in
        // this frame sees them already updated.
        updateSoundQueue();
        switch(currentMusic)
        {
        case -1:
            shutdown();
            return;

        case 0:
            // Boot runs one step per update frame. Step -1 loads logos, sprite masks, sounds and
            // link-menu data, step 21 resets effects and loads actor records, and the next step
            // after that leaves for state 21.
            if(introStep == -1)
            {
                loadLogos();
                buildSpriteMasks();
                loadSounds();
                loadIgpData();
            } else
            if(introStep == 21)
            {
                int i = 0;
                // The write comes after i += 3, so this marks indexes 3, 6 and so on up to 30,
                // which is the third field of each of the ten slots that addLine tests for -1.
                while(i < 30)
                {
                    i += 3;
                    pool[i] = -1;
                    lines[i] = -1;
                    menuLines[i] = -1;
                }

                loadActorData();
            } else
            if(introStep > 21)
            {
                // Font 0 is loaded only here, which is why no bitmap text is drawn during boot.
                textRenderer = getFontSprite(0);
                titleImage = null;
                // The loop does not repaint until updateState returns, so the frame painted last,
                // which showed titleImage, stays up for the three seconds.
                Thread.sleep(3000L);
                setState(21);
                System.gc();
            }
            introStep++;
            return;

        case 1:
            // In phases 0 and 3 the intro text is still being typed, and any key only skips ahead
            // to phase 1. In other phases fire starts loading and direction keys page through the
            // text.
            if(introState != STORYBOARD_INTRO && introState != STORYBOARD_MOVIE_INTRO)
            {
                if(isKeyJustPressed(16416))
                {
                    // setState(2) also resets progress to 0, so loadStage starts from its first
                    // step on the next frame.
                    setState(2);
                    startGameplay();
                }
                // 15700 is every direction bit: 5140 holds up and left (with their letter keys)
                // and 10560 holds right and down. Phase 1 makes paintTransition redraw the page.
                if(isKeyJustPressed(15700))
                {
                    if(isKeyJustPressed(5140) && SpriteSheet.blockIndex > 0)
                        SpriteSheet.blockIndex--;
                    if(isKeyJustPressed(10560) && SpriteSheet.blockIndex < SpriteSheet.lineBlockCount - 1)
                        SpriteSheet.blockIndex++;
                    introState = STORYBOARD_NORMAL;
                }
            } else
            if(isKeyJustPressed(-1))
                introState = STORYBOARD_NORMAL;
            // Cleared every frame so a press is never seen twice on this screen.
            clearInput();
            return;

        case 2:
            // loadStage takes progress from 0 to 100. The frames after that add 4 per frame, so at
            // 104 the level is built and gameplay starts. Example: 100, then 104, then
            // prepareLevel resets progress to 120 and this line makes it 124, which updateCamera2
            // counts down by 5 over 25 frames.
            if(progress < 100)
            {
                loadStage(currentScore);
                return;
            }
            if(progress == 104)
            {
                dialogSprite = null;
                prepareLevel();
                setState(3);
            }
            progress += 4;
            return;

        case 3:
            // The back key opens the pause menu. resetTimer is called so health regeneration
            // restarts cleanly after the pause.
            if(tryBackKey(false))
            {
                resetTimer();
                return;
            }
            if(bubblesEnabled)
                updateBubbles();
            // Fire skips a running task only after event 14 has marked it skippable. The task then
            // runs to its end, the camera snaps to the hero and the input is cleared.
            if(loadDone && dirty && isKeyJustPressed(16416))
            {
                runTaskToWait();
                resetCameraSynced();
                setSoundMode(0);
                clearInput();
            }
            updateDialog();
            updateAutoTimer();
            // Gameplay is frozen while a dialog shows, unless the dialog is in instant-text mode.
            if(!dialogActive || fastText)
            {
                // The collision map is chosen before logic runs, so this frame's movement and tile
                // queries use the same map.
                selectCollisionMap();
                gameLogic();
                updateCamera2();
                if(Unit.autoMode)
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
            handleInGameMenu();
            return;

        case 10:
        case 14:
            handleOptionsMenu();
            return;

        case 11:
            handleLoadingKeys();
            return;

        case 12:
            updateIntroScreen_original();
            return;

        case 13:
            handleMainMenu();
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
        Unit.resetAll();
        startPage(3);
        resetInputZero();
    }

    private static void startPage(int nextState)
    {
        // A null argument makes resetSession drop savedCheckpoint as well.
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

    /**
     * Tears the level down and rebuilds it. The task stops, actors and effects are cleared,
     * restoreCheckpoint(data) recreates every actor from actorRecords and applies data when it is
     * not null, and then timers, flags and input are reset. The order matters because
     * restoreCheckpoint needs the statics cleared first.
     */
    private static void resetSession(int[] data)
    {
        stopTask();
        // Only a fresh start discards the checkpoint, and a restart from the checkpoint keeps it
        // for the next retry.
        if(data == null)
            savedCheckpoint = null;
        checkpointStep = 0;
        checkpointValid = false;
        clearActors();
        GameObject.clearStatics();
        cameraTargetX = 0;
        cameraTargetX = 0;
        clearEffects();
        restoreCheckpoint(data);
        lockInput(0);
        // progress becomes a countdown here. updateCamera2 takes 5 off per frame and keeps input
        // locked until it reaches 0.
        progress = 120;
        setState(3);
        Unit2.resetAlert();
        vibrateTick = 0;
        Unit.resetLevel();
        GameObject.resetObjects();
        busy = false;
        minimapOn = false;
        activeSprite = null;
        dialogActive = false;
        clearInput();
        stopVibration();
    }

    private static void updateCamera2()
    {
        // The back buffer must follow the camera before drawing, or blitBackBuffer would show
        // stale tiles at the edges.
        updateBackground(cameraX, cameraY);
        if(progress > 0)
        {
            progress -= 5;
            lockInput(0);
            busy = true;
        } else
        {
            // The task only steps after the countdown, so scripted events never start during the
            // fade-in.
            if(loadDone)
                runTask();
            busy = false;
        }
        GameObject.updateAll();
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
            // All blocks of this segment are shown, so move to the next three-byte segment of the
            // row.
            currentSegment += 3;
            if(currentSegment < frameSetTable[stage][currentSlot].length)
            {
                setText(labels[frameSetTable[stage][currentSlot][currentSegment + 0]], textRenderer);
                dialogCharIndex = 0;
                currentText = getLine(dialogCharIndex);
                resetText(currentText);
                break;
            }
            // Instant-text dialogs keep gameplay input alive, so only a normal dialog drops the
            // keys that closed it.
            if(!fastText)
                clearInput();
            resetText(null);
            dialogActive = false;
            return;
        }
        updateMenus();
    }

    private static void trackKeyPress(int key) {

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
        if((timedKey & mask) != 0 && System.currentTimeMillis() - startTime2 >= delay)
            return true;
        return false;
    }

    public static void resetTimer2()
    {
        startTime2 = System.currentTimeMillis();
    }

    private static void setTimer(int flag)
    {
        timedKey = flag;
        startTime2 = System.currentTimeMillis();
    }

    private static void clearTimerFlag(int flag)
    {
        if((timedKey & flag) != 0)
            timedKey = 0;
    }

    public static void setKeyMask(int mask)
    {
    	_keyMask = mask;
    }

    /**
     * Runs once per frame to commit input. Keys pressed this frame become justPressedKeys, the
     * edge set, and are merged into heldKeys. Keys released this frame are then removed, so a key
     * pressed and released in one frame appears in justPressedKeys for that frame but is not left
     * held.
     */
    private static void endFrameInput()
    {
        // lockInput(n) gives n frames of ignored key events. resetInputAll passes 268435455
        // frames, so the loading screen stays locked until resetSession calls lockInput(0).
        if(lockFrames > 0)
            lockFrames--;
        justPressedKeys = queuedPresses;
        heldKeys |= queuedPresses;
        heldKeys &= ~queuedReleases;
        queuedPresses = 0;
        queuedReleases = 0;
    }

    /**
     * True only on the frame a key went down. A key code that is not filtered out by _keyMask is
     * required. Passing -1 matches any key.
     */
    public static boolean isKeyJustPressed(int key)
    {
        if((justPressedKeys & _keyMask & key) != 0)
            return true;
        return false;
    }

    public static boolean isKeyDown(int key)
    {
        if((heldKeys & _keyMask & key) != 0)
            return true;
        return false;
    }

    static void lockInput(int v) {
        // Clears input too, so presses queued before the lock cannot surface after it.
        lockFrames = v;
        clearInput();
    }

    public static void clearInput()
    {
        heldKeys = 0;
        justPressedKeys = 0;
        queuedPresses = 0;
        lastKeyCode = 0;
        timedKey = 0;
        // Setting queuedReleases to -1 makes the next endFrameInput clear every held bit.
        queuedReleases = -1;
    }

    /**
     * Clears the 0x3fde bits and leaves the others held. queuedReleases is zeroed, so no release
     * is pending.
     */
    public static void clearInputMasked()
    {
        heldKeys &= ~0x3fde;
        justPressedKeys &= ~0x3fde;
        queuedPresses &= ~0x3fde;
        lastKeyCode &= ~0x3fde;
        queuedReleases &= 0;
    }

    private static void resetInputZero()
    {
        lockInput(0);
    }

    private static void resetInputAll()
    {
    	lockInput(268435455);
    }

    /**
     * While lockFrames is positive, presses are dropped entirely. The bit is queued in
     * queuedPresses and takes effect at the next endFrameInput.
     */
    protected final void KEYPRESSED(int keyCode)
    {
        if(lockFrames > 0) {
        	return;
        }
        lastKeyCode = keyCode;
        int mask = keyCodeToMask(keyCode);
        queuedPresses |= mask;
        trackKeyPress(mask);
        // Each press restarts the hold timer on the new key.
        setTimer(mask);
    }

    protected final void KEYRELEASED(int keyCode) {
        // Releases are also dropped while locked. clearInput's queuedReleases of -1 then clears
        // anything left held.
        if(lockFrames > 0)
    		return;
        int mask = keyCodeToMask(keyCode);
        lastKeyCode = 0;
        queuedReleases |= mask;
        // The raw key code, not the mapped bit, is tested against timedKey here.
        clearTimerFlag(keyCode);
        // Every release is written as a digit to the ring, whatever the key. Example: releasing
        // '1', '1', '0' stores 1, 1, 0 and sets cheatReady, and handleCommand turns the first two
        // into "11".
        cheatDigits[cheatLen] = toDigit(keyCode);
        if(keyCode == 48 || keyCode == 35)
            cheatReady = true;
        cheatLen++;
        // The index wraps at 16 so it stays inside cheatDigits.
        if(cheatLen >= cheatDigits.length)
            cheatLen = 0;
    }

    // Maps a device key code to its input bit
    private static int keyCodeToMask(int keyCode)
    {
        // Negative codes are the device navigation and soft keys and are tried first. Letters and
        // a few other codes are only in the inner switch. Codes with no case map to 0, so they
        // queue nothing, although KEYRELEASED still records them as digits. Both '*' and 'u' map
        // to 262144.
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

        // Only one library is open at a time, so opening one closes any earlier stream and drops
        // its cached entries.
        closeLibrary();
        libName = libName2;
        try
        {
            // The resource is looked up through the String class, so the path is absolute inside
            // the application jar.
            inputStream = "".getClass().getResourceAsStream(libName2);
            libCount = inputStream.read() & 255;
            libCount += (inputStream.read() & 255) << 8;
            libOffsets = new int[libCount];
            for(int idx = 0; idx < libCount; idx++)
            {
                libOffsets[idx] = inputStream.read() & 255;
                libOffsets[idx] += (inputStream.read() & 255) << 8;
                libOffsets[idx] += (inputStream.read() & 255) << 16;
                libOffsets[idx] += (inputStream.read() & 255) << 24;
            }

            // With flag true every entry is read into blobs at once and the stream is closed.
            // Otherwise the stream is left at the start of entry 0 and busyCount says so.
            if(flag)
            {
                blobs = new byte[libCount][];
                // Entry idx spans offsets[idx] to offsets[idx + 1], so the last offset only ends
                // the last entry and there are libCount - 1 entries. Empty entries get no array.
                for(int idx = 0; idx < libCount - 1; idx++)
                {
                    int dataSize;
                    if((dataSize = libOffsets[idx + 1] - libOffsets[idx]) > 0)
                    {
                        blobs[idx] = new byte[dataSize];
                        new DataInputStream(inputStream).readFully(blobs[idx]);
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
        if(idx >= 0 && idx < libCount - 1)
        {
            int dataSize;
            if((dataSize = libOffsets[idx + 1] - libOffsets[idx]) == 0)
                return null;
            if(blobs == null)
            {
                try
                {
                    // busyCount is the entry at which the stream now stands. An entry before it
                    // can no longer be reached without reopening the library.
                    if(idx < busyCount)
                        return null;
                    // Skips ahead from the current entry to the requested one. Example: after
                    // reading entry 2, busyCount is 3, so asking for entry 5 skips offsets[5] -
                    // offsets[3] bytes. skip may move fewer bytes than asked, hence the loop.
                    for(skip = libOffsets[idx] - libOffsets[busyCount]; skip > 0L; skip -= inputStream.skip(skip));
                    data = new byte[dataSize];
                    new DataInputStream(inputStream).readFully(data);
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
        vibrateBaseX = cameraX = x;
        vibrateBaseY = cameraY = y;
        cameraTargetX = cameraX;
        cameraTargetY = cameraY;
        _cachedItemFlagX[0] = -1;
        _cachedItemFlagY[0] = -1;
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
        int c = cosDeg(90 * vibrateTick);
        int h = (vibrateDuration - vibrateTick) * 5;
        h = h * c >> 8;
        h /= vibrateDuration;
        cameraX = vibrateBaseX + randomRange(-2, 2);
        cameraY = h + vibrateBaseY + randomRange(0, 0);
        vibrateTick++;
        if(vibrateTick > vibrateDuration)
            stopVibration();
    }

    private static void updateCameraFromTargets()
    {
        cameraTargetX = intFromFixed(camCurX);
        cameraTargetY = intFromFixed(camCurY);
    }

    private static void updateCameraFollow(boolean forceLock)
    {
        int sumX = 0;
        int sumY = 0;
        int onScreenCount = 0;
        // Averages every active object with health left within 216 pixels of the player, the
        // player included. Kind 107 counts 105 pixels higher, which pulls the view up toward it.
        for(int i = 0; i < GameObject.objectCount; i++)
        {
            GameObject obj = GameObject.objects[i];
            if(!GameObject.isActive(obj) || obj.health <= 0)
                continue;
            int v[] = diffVec(GameObject.player.position, obj.position);
            int dist = vecLength(v);
            // vecLength works on 8.8 coordinates, so shifting by 8 gives whole pixels.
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

        // Easing rate in eighths of the remaining gap: idleTicks + 1, capped at 7. A hero that has
        // been idle longer makes the camera catch up faster.
        int speed = Unit.hero.idleTicks;
        if(++speed >= 8)
            speed = 7;
        if(Unit.cameraState != 2 && onScreenCount > 0)
        {
            int centerX = GameObject.player.position[0] >> 8;
            int centerY = GameObject.player.position[1] >> 8;
            // Aims at 60 percent of the player plus 40 percent of the group average, minus half a
            // screen so the point becomes the view's top-left corner. Example: player x 400 and
            // average 500 give 240 + 200 - 160 = 280. A camera at 200 then moves (80 * 2) / 8 = 20
            // to 220.
            int aimX = centerX * 60 / 100 + sumX / onScreenCount * 40 / 100;
            int aimY = centerY * 60 / 100 + sumY / onScreenCount * 40 / 100;
            aimX -= 160;
            aimY -= 120;
            // A target more than a screen away from the player jumps there at once instead of
            // easing.
            if(abs(cameraTargetX - (GameObject.player.position[0] >> 8)) > 320)
                cameraTargetX = aimX;
            else
                cameraTargetX += ((aimX - cameraTargetX) * 2) / 8;
            if(abs(cameraTargetY - (GameObject.player.position[1] >> 8)) > 240)
                cameraTargetY = aimY;
            else
                cameraTargetY += ((aimY - cameraTargetY) * 2) / 8;
            moveCamera(true, true, false);
        } else
        if(Unit.cameraState == 0)
        {
            // Otherwise the view leads in the facing direction, using the look-ahead pairs in
            // Unit.baseOffsets. Burrowing halves the direction first, and pathing picks the pair
            // from the heading instead.
            int flag = GameObject.player.direction;
            if(Unit.hero.burrowed)
                flag /= 2;
            int aimX = Unit.baseOffsets[flag / 2 * 2];
            int aimY = Unit.baseOffsets[flag / 2 * 2 + 1];
            if(Unit.hero.pathing)
                if(Unit.hero.heading == 4 || Unit.hero.heading == 0)
                {
                    aimX = Unit.baseOffsets[0];
                    aimY = Unit.baseOffsets[Unit.hero.heading / 2 * 2 + 1];
                } else
                {
                    aimX = Unit.baseOffsets[Unit.hero.heading / 2 * 2];
                    aimY = Unit.baseOffsets[3];
                }
            if(abs(cameraTargetX - (GameObject.player.position[0] >> 8)) > 320)
                cameraTargetX = aimX + (GameObject.player.position[0] >> 8);
            else
            if(!Unit.hero.isBusy())
            {
                aimX += GameObject.player.position[0] >> 8;
                cameraTargetX += ((aimX - cameraTargetX) * speed) / 8;
            }
            if(abs(cameraTargetY - (GameObject.player.position[1] >> 8)) > 240)
                cameraTargetY = aimY + (GameObject.player.position[1] >> 8);
            else
            if(!Unit.hero.isBusy())
            {
                aimY += GameObject.player.position[1] >> 8;
                cameraTargetY += ((aimY - cameraTargetY) * speed) / 8;
            }
        } else
        if(Unit.cameraState == 2)
        {
            // The view keeps the hero cameraLeadY pixels below its top edge. On block-map stages x
            // follows a path given by (x, y) pairs.
            cameraTargetY = (Unit.hero.position[1] >> 8) - cameraLeadY;
            if(enabledItems[stage])
            {
                for(int p = 0; p < layerPoints[axisSigns[stage]].length; p += 2)
                {
                    // Finds the first pair whose y is above the hero, then interpolates x between
                    // it and the pair before by the hero's y. Example with pairs (100, 400) and
                    // (200, 200) and the hero at y 300: x = 100 + 100 * (300 - 400) / (200 - 400)
                    // = 150.
                    if(Unit.hero.position[1] >> 8 > layerPoints[axisSigns[stage]][p + 1])
                    {
                        p -= 2;
                        cameraTargetX = layerPoints[axisSigns[stage]][p];
                        cameraTargetX += ((layerPoints[axisSigns[stage]][p + 2] - layerPoints[axisSigns[stage]][p]) * ((Unit.hero.position[1] >> 8) - layerPoints[axisSigns[stage]][p + 1])) / (layerPoints[axisSigns[stage]][p + 3] - layerPoints[axisSigns[stage]][p + 1]);
                        break;
                    }
                }

            } else
            {
                cameraTargetX = (Unit.hero.position[0] >> 8) - 160;
                cameraTargetY = (Unit.hero.position[1] >> 8) - 120;
            }
            cameraLeadY = 192;
        }
        if(Unit.cameraState == 1 || forceLock)
        {
            cameraTargetX = (Unit.hero.position[0] >> 8) - 160;
            cameraTargetY = (Unit.hero.position[1] >> 8) - 120;
        }
        // Clamps to the map, whose size in pixels is the tile count times 16. Example: mapWidth 40
        // allows x from 0 to 640 - 320 = 320.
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
            // The smaller axis step is scaled by the ratio of the distances so the camera moves in
            // a straight line. Example: distances 100 and 50 give steps 9 and 9 * 50 / 100 = 4.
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
    public static int[] stageSpriteMask;
    /**
     * None of these is read by the code in this class except cameraBounds, screenBounds,
     * cameraMode, the scroll fields and the actor counts.
     */
    static boolean ready;
    static int reserveCount;
    static int[] cameraBounds = new int[4];
    public static int tick = 0;
    public static int lastIndex = 0;
    public static int gameState;
    public static int nextState;
    public static int prevState;
    public static int stateTimer;
    public static int menuCursor;
    public static int menuTop;
    public static int menuCount;
    public static long lastFrameTime;
    public static long frameDelay = 300L;
    /**
     * Most shorts an actor record can hold beyond its four fixed fields.
     */
    public static int maxActorParams = 20;
    public static int maxActors = 400;
    public static int spriteCount = 22;
    public static int cameraMode;
    static int[] screenBounds = new int[4];
    static int scrollX;
    static int scrollY;
    private static int scrollDeltaX;
    private static int scrollDeltaY;
    private static int scrollStepX;
    private static int scrollStepY;
    public static int scrollCount;
    public static byte[] actorRecords;
    public static int loadStep;
    /**
     * Four per stage, one per layer: the /c library entry for that layer's sheet, or -1 when the
     * stage has no such layer. Layer 3 exists only for stages 4 and 6.
     */
    static final int[] layerSheetIds = {0, 6, 7, -1, 0, 6, 7, -1, 4, 6, 11, -1, 0, 6, 7, -1, 4, 6, 11, 15, 0, 6, 7, -1, 2, 6, 9,
            15, 2, 6, 9, -1};
    /**
     * Palette index per stage for layer sheets 0 and 2 and the palette-following sprite sheets.
     * Only stage 3 uses palette 1.
     */
    static final int[] stagePalette = {0, 0, 0, 1, 0, 0, 0, 0};
    public static int layerCount;
    private static SpriteSheet[] layerSheets;
    public static Image[][] tileImages;
    public static int[] layerSize;
    public static byte[] tileFlips;
    public static byte[] baseCollision;
    public static byte[] altCollision;
    static int[] statusValues = new int[3];
    static Image backBuffer;
    static Graphics backGraphics;
    static GameObject[] actorList;
    static int[] actorOrder;
    static GameObject focusActor;
    private static int[] scratch;
    static int pendingCount = 0;
    public static int playerSpeed = 0;
    public static SpriteSheet overlaySprite = null;
    public static GameObject cursorActor = null;
    public static GameObject targetActor = null;
    public static GameObject selectActor = null;
    public static GameObject effectActor = null;
    public static Image backgroundImage;
    /**
     * Colours that recolorSprite gives falling alpha values in sheet 20.
     */
    public static final int[] tintColors = {11075328, 9627162, 8178741, 5677155};
    public static int difficulty = 0;
    private static int lastChannelA;
    private static int lastChannelB;
    static int[][] levelTilesA;
    static int[][] frameRects;
    static int[] mapIndexes;
    static short labelCount;
    private static int gaugeValue;

    private static void gameLogic() {
        // Returns before any camera work while the hero is in control mode 1, so the bounds keep
        // last frame's values.
        if (Unit.hero.controlMode == 1)
            return;

        preUpdate();

        switch (cameraMode) {
            // Mode 0 follows the hero, and a mounted hero snaps instead of easing. Mode 1 follows
            // the task camera. Mode 2 runs a scripted scroll. Mode 3 eases to the hero and falls
            // back to mode 0 once within a pixel on both axes.
            case 0:
                updateCameraFollow(false);
                moveCamera(!Unit.hero.mountMode, !Unit.hero.mountMode, Unit.hero.motionState == 0);
                break;
            case 1:
                updateCameraFromTargets();
                moveCamera(false, false, false);
                break;
            case 2:
                stepScroll();
                break;
            case 3:
                updateCameraFollow(true);
                moveCamera(true, true, false);
                if (Math.abs(cameraTargetX - cameraX) <= 1 && Math.abs(cameraTargetY - cameraY) <= 1) {
                    setCameraMode(0);
                }
                break;
        }

        // screenBounds is the view in pixels, inset 10. cameraBounds is the exact view and
        // activeBounds the view plus 96 pixels, both in 8.8 so they compare directly with object
        // positions.
        screenBounds[0] = cameraX + 10;
        screenBounds[1] = cameraY + 10;
        screenBounds[2] = 320 + cameraX - 10;
        screenBounds[3] = 240 + cameraY - 10;
        cameraBounds[0] = cameraX << 8;
        cameraBounds[1] = cameraY << 8;
        cameraBounds[2] = (320 + cameraX) << 8;
        cameraBounds[3] = (240 + cameraY) << 8;
        activeBounds[0] = (cameraX - 96) << 8;
        activeBounds[1] = (cameraY - 96) << 8;
        activeBounds[2] = (320 + cameraX + 96) << 8;
        activeBounds[3] = (240 + cameraY + 96) << 8;
    }

    // scroll position and steps are kept in 16.16 fixed point
    public static void startScroll(int targetX, int targetY, int duration) {
        if (duration > 0) {
            // The target is the point to centre on, hence the half-screen offsets. The step is
            // rounded to an even value by the divide by 2 and shift. Example: 100 pixels over 10
            // frames gives (100 << 16) / 10 / 2 << 1 = 655360, or 10 pixels per frame.
            scrollDeltaX = targetX - cameraX - 160;
            scrollDeltaY = targetY - cameraY - 120;
            scrollCount = duration;
            scrollStepX = (scrollDeltaX << 16) / scrollCount / 2 << 1;
            scrollStepY = (scrollDeltaY << 16) / scrollCount / 2 << 1;
            scrollX = cameraX << 16;
            scrollY = cameraY << 16;
        }
    }

    static void stepScroll() {
        // After the last step the position stays where it is, so the view holds at the end of the
        // scroll.
        if (scrollCount > 0) {
            scrollX += scrollStepX;
            scrollY += scrollStepY;
            scrollCount--;
        }

        cameraX = (short) (scrollX >> 16);
        cameraY = (short) (scrollY >> 16);

        // The clamp matches moveCamera, so a scroll never shows past the map edge.
        cameraX = (short) Math.min(mapWidth * 16 - 320, cameraX);
        cameraX = (short) Math.max(cameraX, 0);

        cameraY = (short) Math.min(mapHeight * 16 - 240, cameraY);
        cameraY = (short) Math.max(cameraY, 0);
    }

    // loads a stage a little per call; progress runs from 0 to 100
    private static void loadStage(int stageIndex) {
        stage = stageIndex;
        if (progress == 0) {
            // The first step records the resume point when playing from the start (selectedIndex
            // 0), unloads the previous stage and reads the layer sheets and attributes from /c.
            if (selectedIndex == 0) {
                lastChannelA = currentScore;
                lastChannelB = difficulty;
            }

            // lastIndex only grows and keeps the highest level that was loaded.
            lastIndex = lastIndex >= currentScore ? lastIndex : currentScore;
            resetStageState();

            openLibrary("/c", false);
            layerCount = 4;
            layerSheets = new SpriteSheet[layerCount];
            tileAttrs = new byte[layerCount][];

            int i1;
            int i2;
            for (i1 = 0; i1 < layerCount; ++i1) {
                if (layerSheetIds[stageIndex * 4 + i1] >= 0) {
                    layerSheets[i1] = new SpriteSheet();
                    i2 = 0;
                    // Layer 1 is parsed with 112 as the third argument and all others with 0.
                    if (i1 == 1) {
                        i2 = 112;
                    }

                    layerSheets[i1].parseData(readLibraryEntry(layerSheetIds[stageIndex * 4 + i1], false), 0, i2);
                    // Only layers 0 and 2 take the stage palette.
                    if (i1 == 0 || i1 == 2) {
                        layerSheets[i1].setPalette(stagePalette[stageIndex]);
                    }

                    byte[] attrs;
                    if ((attrs = readLibraryEntry(layerAttrIds[stageIndex * 4 + i1], false)) != null) {
                        tileAttrs[i1] = attrs;
                    }
                }
            }
            // Closed before loadMapData, which opens its own library.
            closeLibrary();

            if (enabledItems[stage]) {
                try {
                    loadMapData(axisSigns[stage]);
                } catch (Exception exception) {
                }
            }
            progress += 4;

        } else if (progress == 4) {
            // The script data is entry 2 * stage + 1. Entry 2 * stage holds the actor records that
            // loadActorData reads.
            openLibrary("/b", false);
            actorData = readLibraryEntry(2 * stageIndex + 1, false);
            closeLibrary();

            progress += 4;

        } else if (progress == 8) {
            // Each layer header holds width and height as little-endian shorts, a frame count
            // byte, then that many shorts mapping tile id to sheet frame. Example header bytes 28
            // 00 1E 00 02 05 00 FF FF: 40 by 30 cells, tile 0 uses frame 5, tile 1 is empty.
            layerTiles = new byte[layerCount][];
            tileFrames = new short[layerCount][];
            layerWidth = new int[layerCount];
            layerHeight = new int[layerCount];
            layerSize = new int[layerCount];
            openLibrary("/a", false);

            int i1;
            for (i1 = 0; i1 < layerCount; ++i1) {
                if (layerSheetIds[stageIndex * 4 + i1] >= 0) {
                    int entry;
                    byte[] t;
                    if ((t = readLibraryEntry(entry = layerDataOffset[stageIndex] + 3 * i1, false)) != null) {
                        layerTiles[i1] = readLibraryEntry(entry + 1, false);
                        layerWidth[i1] = readShortLE(t, 0);
                        layerHeight[i1] = readShortLE(t, 2);
                        layerSize[i1] = layerWidth[i1] * layerHeight[i1];
                        int frameTotal;
                        tileFrames[i1] = new short[frameTotal = t[4] & 255];
                        int i5 = 0;

                        for (int offset = 5; i5 < frameTotal; offset += 2) {
                            tileFrames[i1][i5] = readShortLE(t, offset);
                            ++i5;
                        }

                        byte[] flips = readLibraryEntry(entry + 2, false);
                        // The flip array is sized from layer 0, and each later layer ORs its two
                        // bits in at shift 2 * layer. Layer 0 therefore has to be read first,
                        // which holds because every stage has a layer 0 sheet.
                        if (i1 == 0) {
                            tileFlips = new byte[flips.length];
                        }

                        for (int i7 = 0; i7 < flips.length; ++i7) {
                            tileFlips[i7] = (byte) (tileFlips[i7] | flips[i7] << i1 * 2);
                        }
                    }
                }
            }

            closeLibrary();
            System.gc();
            // Block-map stages take their size from the block-map header. Other stages use layer
            // 0's size.
            if (enabledItems[stage]) {
                mapWidth = mapIndexes[0];
                mapHeight = mapIndexes[1];
            } else {
                mapWidth = layerWidth[0];
                mapHeight = layerHeight[0];
            }

            // Holds back heap on small devices so the sprite loading below keeps at least 122880
            // bytes free. The reserve is released at progress 99.
            reserveMemory(122880L);
            sprites = new SpriteSheet[spriteCount];
            openLibrary("/spr", false);
            progress += 4;
            loadStep = 0;

        } else {
            // Loads one sheet per frame. The step is the remaining distance divided by the loads
            // left, and on the 21st call the divisor is 1, so progress lands exactly on 50 after
            // sheets 0 to 20. Example: the first call from 12 adds 38 / 21 = 1.
            if (progress < 50) {
                loadSprite(loadStep);
                System.gc();
                progress += (50 - progress) / (21 - loadStep++);
                return;
            }

            if (progress == 50) {
                System.gc();
                closeLibrary();
                loadStep = 0;
                ++progress;

            } else if (progress < 95) {
                prepareSprite(loadStep);
                progress += (95 - progress) / (21 - loadStep++);

            } else {
                // The last steps take one frame each: collision maps, tile images, the back
                // buffer, the pathfinder, then the stage strings.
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
                    GameObject.gridReady = false;
                    // The pathfinder grid is built only for tile-map stages, and stage 7 is left
                    // out too.
                    if (!enabledItems[stage] && stage != 7) {
                        GameObject.initPathfinder(mapWidth, mapHeight, 16, 16, activeMask);
                        GameObject.gridReady = true;
                    }

                    ++progress;

                } else if (progress == 99) {
                    // The reserve is freed before the text is read, and the text cache is cleared
                    // again once labels holds its strings.
                    clearTextCache();
                    releaseMemoryReserve();
                    loadTextBlock(2 + stage);
                    labels = getTextRange(0, labelCount - 1);
                    clearTextCache();
                    ++progress;
                }
            }
        }
    }

    private static void resetStage() {
        // Runs when a level starts. Sheets 10 to 12 are released here, and playerSpeed remembers
        // the player's scale after createActors has adjusted it for difficulty.
        currentSlot = -1;
        Unit.busy = false;
        cameraX = 0;
        cameraY = 0;
        releaseExtraResources();
        resetView();
        playerSpeed = GameObject.player.scale;
    }

    private static void releaseExtraResources() {
        freeResource(10);
        freeResource(11);
        freeResource(12);
        System.gc();
    }

    private static void unloadStage() {
        // Drops every stage-sized allocation so the next stage, or the menus, can load. Sprites,
        // maps, actors, effects, the pathfinder and strings all go.
        actorData = null;
        clearScene();
        clearMapData();
        clearActors();
        clearEffects();
        releaseMemoryReserve();
        closeLibrary();
        sprites = null;
        GameObject.releasePathfinder();
        labels = null;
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
        activeMask = null;
        baseCollision = null;
        altCollision = null;
        levelTilesA = (int[][]) null;
        frameRects = (int[][]) null;
        mapIndexes = null;
        GameObject.mapData = null;
        scratch = null;
        backBuffer = null;
        backGraphics = null;
        backgroundImage = null;
    }

    private static void clearActors() {
        // Nulls every actor reference. The hero, the object table, the HUD actors and the actor
        // records all have to be rebuilt by createActors before gameplay can run.
        Unit.sharedData = null;
        Unit.hero = null;
        GameObject.player = null;
        GameObject.objects = null;
        GameObject.clearStatics();
        Unit.resetAll();
        EventActor.reset();
        targetActor = null;
        cursorActor = null;
        overlaySprite = null;
        hudActors = null;
        selectActor = null;
        actorList = null;
        actorOrder = null;
        focusActor = null;
        actorRecords = null;
        effectActor = null;

        System.gc();
    }

    private static void loadActorData() {
        // Actor records for the current stage are /b entry 2 * stage.
        openLibrary("/b", false);
        actorRecords = readLibraryEntry(2 * stage, false);
        closeLibrary();
    }

    private static void createActors() {
        // Builds every object of the level from actorRecords and frees the records when done. Each
        // record is a count byte and then that many little-endian signed shorts: type, id, x, y,
        // then parameters. Example: 05 00 00 03 00 40 01 20 00 07 00 gives type 0, id 3, position
        // (320, 32), params {7}.
        int pos = 0;
        int[] values = new int[maxActorParams + 4];
        if (actorRecords == null) {
            loadActorData();
        }

        byte[] data = actorRecords;
        // A new table every time, so restarting a level drops all objects from the last attempt.
        GameObject.objects = new GameObject[maxActors];
        if (GameObject.paths == null) {
            GameObject.paths = new int[255][];
        }

        // each record: a count, then that many little-endian shorts (type, id, x, y, params...)
        while (pos < data.length) {
            // Cleared per record so a short record never picks up fields from the one before.
            for (int i1 = 0; i1 < maxActorParams + 4; ++i1) {
                values[i1] = 0;
            }

            int count = data[pos++] & 255;

            for (int i1 = 0; i1 < count; ++i1) {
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
                // Type 0 objects whose kind comes out as 1 are rebuilt as the player Unit, and
                // kind 9 becomes a Unit too. params[4] >= 0 mounts the player on a vehicle. The
                // scale, taken as speed, is doubled on difficulty 0 and halved on 2 and 3.
                if (type == 0) {
                    GameObject.objects[actorId] = new GameObject(type, x, y, params);
                    if (1 == GameObject.objects[actorId].kind) {
                        Unit player = new Unit(type, x, y, params);
                        GameObject.objects[actorId] = player;
                        GameObject.player = GameObject.objects[actorId];
                        if (GameObject.objects[actorId].params[4] >= 0) {
                            player.mountMode = true;
                            player.mountRef = GameObject.createVehicle(13, 0, x << 8, y << 8, 0, -1, player);
                            if (difficulty == 0) {
                                player.scale <<= 1;
                            } else if (difficulty == 2 || difficulty == 3) {
                                player.scale >>= 1;
                            }

                            player.baseSpeed = player.scale;
                            player.mountRef.baseSpeed = player.baseSpeed;
                            player.mountRef.scale = player.scale;
                            player.mountRef.health = player.health;
                            player.mountRef.position = player.position;
                            player.action = 2;
                            player.layer = player.mountRef.layer;
                            player.setup();
                            player.slot = GameObject.typeSlot(6);
                            if (!enabledItems[stage]) {
                                player.snapToGround();
                            }
                        }

                        Unit.hero.setup();
                        attachPlayer();
                    } else if (9 == GameObject.objects[actorId].kind) {
                        GameObject.objects[actorId] = new Unit(type, x, y, params);
                    }
                } else if (type != 1 && type != 5 && type != 205) {
                    if (type == 100) {
                        if (actorId < GameObject.paths.length) {
                            GameObject.paths[actorId] = GameObject.buildParams(x, y, params);
                        } else {
                            new StringBuffer().append("PP out of bounds").append(actorId).toString();
                        }
                    } else {
                        GameObject.objects[actorId] = new GameObject(type, x, y, params);
                    }
                } else {
                    GameObject.objects[actorId] = new EventActor(type, x, y, params);
                }
            } catch (Exception havoc) {
                new StringBuffer().append("Actor '").append(actorId).append("' Error").toString();
            }
        }

        // Event actors of kinds 100, 101 and 104 are linked only after every record is built, so a
        // link can refer to an object with a higher id.
        if (GameObject.objects != null) {
            int i;
            for (i = 0; i < GameObject.objects.length; ++i) {
                if (GameObject.objects[i] != null) {
                    if (GameObject.objects[i].kind == 100 || GameObject.objects[i].kind == 101 || GameObject.objects[i].kind == 104) {
                        EventActor eventActor = (EventActor) GameObject.objects[i];
                        new StringBuffer().append("id:").append(i).toString();
                        eventActor.link();
                    }
                }
            }
        }

        if (hudActors == null) {
            hudActors = new GameObject[3];
        }

        if (hudActors != null) {
            hudActors[0] = new GameObject(14, 0, 0, 0, 0, 33);
            hudActors[1] = new GameObject(14, 0, 0, 0, 0, 34);
            hudActors[2] = new GameObject(14, 0, 0, 0, 0, 35);

            int i;
            for (i = 0; i < 3; ++i) {
                hudActors[i].visible = false;
            }
        }

        actorRecords = null;
        new GameObject(14, 0, 0, 0, 0, 0);
    }

    public static SpriteSheet getSprite(int i1) {
        // Sheet ids 0 to 99 and 200 up map to sheet id % 100, and 100 to 199 give null. Example:
        // 205 gives sprites[5] and 150 gives null.
        if (i1 >= 0 && i1 % 100 < sprites.length && (i1 <= 99 || i1 >= 200)) {
            int i2 = i1 % 100;
            return sprites[i2];
        }
        return null;
    }

    private static SpriteSheet getFontSprite(int index) {
        // Each font sheet is read from the font library once and then cached in fontSprites.
        if (fontSprites[index] == null) {
            openLibrary("/font_spr", false);
            SpriteSheet sheet = new SpriteSheet(index);
            sheet.loadData(readLibraryEntry(index, false), 0);
            fontSprites[index] = sheet;
            closeLibrary();
        }

        return fontSprites[index];
    }

    // bit n of a stage's mask is set when that stage uses sprite sheet n
    private static void buildSpriteMasks() {
        stageSpriteMask = new int[stageSprites.length];

        // Every stage row lists sheets 0 to 20, so every stage gets mask 0x1FFFFF.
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

        // The table is freed once the masks exist.
        stageSprites = (byte[][]) null;
    }

    private static boolean hasBitAt(int mask, int bit) {
        if ((mask & 1 << bit) != 0) {
            return true;
        }

        return false;
    }

    private static void loadSprite(int index) {
        // A sheet that is already loaded, or not used by the stage, is left alone, so a call per
        // index is cheap.
        if (sprites[index] == null) {
            if (!hasBitAt(stageSpriteMask[stage], index)) {
                return;
            }

            sprites[index] = new SpriteSheet(index);
            sprites[index].loadData(readLibraryEntry(index, false), 0);

            // Sheets 3, 4, 8 and 16 take the stage palette straight away.
            if (isSpecialSprite(sprites[index]))
                sprites[index].setPalette(stagePalette[stage]);
        }
    }

    static boolean isSpecialSprite(SpriteSheet sprite) {
        // Compares references, so it is true only for the objects held in slots 3, 4, 8 and 16.
        if ((sprite == sprites[16]) || (sprite == sprites[3]) || (sprite == sprites[8]) || (sprite == sprites[4]))
            return true;
        else
            return false;
    }

    private static void prepareSprite(int i1) {
        // Builds images for sheets that have one palette, for the palette-following sheets, for
        // sheet 13, and for sheet 5 on stage 0, then frees their raw data. Sheet 0 caches with a
        // limit of 100 and keeps its data. Sheet 13 keeps its data on block-map stages.
        if (sprites[i1] != null && (sprites[i1].paletteCount == 1 || isSpecialSprite(sprites[i1]) || i1 == 13 || i1 == 5 && stage == 0)) {
            if (isSpecialSprite(sprites[i1])) {
                sprites[i1].cacheImages(stagePalette[stage], 0, -1, -1);
                sprites[i1].setPalette(stagePalette[stage]);
            } else if (i1 == 13) {
                sprites[i1].cacheImages(0, 0, -1, -1);
                if (enabledItems[stage]) {
                    return;
                }
            } else if (i1 == 20) {
                // Alpha starts at 160 and drops by 48 for each tintColors entry in order, so the
                // four colours get 160, 112, 64 and 16. Any other opaque colour gets 160.
                recolorSprite(20, 0, 10 << 4, 3 << 4, tintColors, 0);
                sprites[i1].cacheImages(0, 0, -1, -1);
            } else if (i1 == 0) {
                sprites[i1].cacheImages(0, 0, 100, -1);
                return;
            } else {
                sprites[i1].cacheImages(0, 0, -1, -1);
            }

            sprites[i1].releaseData();
        }
    }

    private static int writeIntLE(byte[] t, int index, int value) {
        // Returns the index after the four bytes, so calls can be chained when writing records.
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
        // Builds the collision maps. The base map ORs the flags of layer 0 and layer 2 for every
        // cell whose tile is not empty. The alternate map uses layer 3 and gives empty cells flags
        // 12, the same 0x4 and 0x8 that hasTileFlags reports outside the map.
        baseCollision = new byte[layerTiles[0].length];

        int i1;
        for (i1 = 0; i1 < layerTiles[0].length; ++i1) {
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
            // When layer 3 has no attributes the alternate map stays all zero and the method
            // returns before the last line, so activeMask keeps its old value until
            // selectCollisionMap runs.
            if (tileAttrs[3] == null) {
                return;
            }

            for (i1 = 0; i1 < layerTiles[3].length; ++i1) {
                if (tileFrames[3][layerTiles[3][i1] & 255] >= 0) {
                    altCollision[i1] = (byte) (altCollision[i1] | tileAttrs[3][layerTiles[3][i1] & 255]);
                } else {
                    altCollision[i1] = (byte) (altCollision[i1] | 12);
                }
            }
        }

        activeMask = baseCollision;
    }

    static void selectCollisionMap() {
        // Objects always use the base map through GameObject.mapData, while tile queries here use
        // the chosen one.
        if (Unit.useAltCollision) {
            activeMask = altCollision;
        } else {
            activeMask = baseCollision;
        }

        GameObject.mapData = baseCollision;
    }

    private static void reserveMemory(long bytesNeeded) {
        // Acts only when the heap is under 550 KB. It grabs all free memory except bytesNeeded.
        // Example: 300000 bytes free and 122880 needed leaves a 177120-byte reserve.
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
        // Creates one Image per tile id from its sheet frame, then re-indexes each layer's
        // attributes from frame to tile id so collision can look up by cell. The sheets are freed
        // after this.
        tileImages = new Image[layerCount][];

        int i1;
        for (i1 = 0; i1 < layerCount; ++i1) {
            if (layerSheets[i1] != null && layerSheets[i1].frameCount > 0) {
                tileImages[i1] = new Image[tileFrames[i1].length];
                byte[] attrs = tileAttrs[i1];
                tileAttrs[i1] = new byte[tileFrames[i1].length];

                for (int i4 = 0; i4 < tileFrames[i1].length; ++i4) {
                    if (tileFrames[i1][i4] >= 0) {
                        tileImages[i1][i4] = layerSheets[i1].createFrameImage(tileFrames[i1][i4]);

                        // Layer 1 gets no attributes, and the loop leaves its entries at zero.
                        if (i1 != 1 && layerSheetIds[stage * 4 + i1] >= 0)
                            tileAttrs[i1][i4] = attrs[tileFrames[i1][i4]];
                    }
                }
            }
        }

        layerSheets = null;
        System.gc();
    }

    private static void drawTile(Graphics graphics, int tileId, int screenX, int screenY, int layerIndex) {
        // tileId is a cell index in map coordinates (row * mapWidth + column). tileIndexAt turns
        // it into the layer's own index, which matters when layers differ in size or the stage
        // uses blocks.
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
                graphics.drawRegion(tileImages[layer][frame], 0, 0, 16, 16, Sprite.TRANS_ROT180, screenX, screenY,
                        Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.drawRegion(tileImages[layer][frame], 0, 0, 16, 16, Sprite.TRANS_MIRROR, screenX, screenY,
                        Graphics.TOP | Graphics.LEFT);
            }
        } else {
            if (((tileFlips[index2] >> layer * 2) & 2) != 0) {
                graphics.drawRegion(tileImages[layer][frame], 0, 0, 16, 16, Sprite.TRANS_MIRROR_ROT180, screenX, screenY,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    private static void drawLayers(Graphics graphics, int tileId, int screenX, int screenY) {
        if (tileId < 0)
            return;

        for (int layer = 0; layer < layerCount; ++layer) {
            // Layer 3 is never drawn into the back buffer, and redrawRegion draws it only into the
            // focus overlay.
            if (layer != 3)
                drawTile(graphics, tileId, screenX, screenY, layer);
        }
    }

    public static boolean checkTile(int i1, int i2, int i3, int i4, int i5) {
        // The same walk as isPathClear, without reporting where it hit.
        return isPathClear(i1, i2, i3, i4, i5, null);
    }
    public static int[] tempValues;
    public static boolean active = false;
    static int lastState = -1;
    public static int animTick = 0;
    public static Graphics screenGraphics = null;
    public static boolean busy = false;
    public static int lastKeyCode = 0;
    static int busyCount = 0;
    public static int cameraX = 0;
    public static int cameraY = 0;
    public static int stage = 0;
    static int[] _cachedItemFlagId = new int[3];
    static int[] counts = new int[3];
    static int minX;
    static int counter;
    static int maxX;
    static int maxY;
    static int spawnX;
    static int spawnY;
    static int retryCount;
    static int scriptPos;
    static int bodyIndex;
    static int opPos;
    static int instrCount;
    static int waitTicks;
    static int camTargetX;
    static int camTargetY;
    static int camSteps;
    static GameObject[] actors;
    static int[] actorParams;
    private static boolean skillsResumed;

    // Walks from (x1, y1) to (x2, y2) in steps of at most 16 pixels; returns false and stores the hit point on the first tile with the given flags.
    public static boolean isPathClear(int x1, int y1, int x2, int y2, int flags, int[] hit) {
        if(hit != null) {
            hit[0] = x1;
            hit[1] = y1;
        }

        int dx = x2 - x1;
        int dy = y2 - y1;
        // One step per 16 pixels of the longer axis plus one, in 20.12 fixed point. Example from
        // (0, 0) to (40, 0): 3 steps of 54613, testing x 13, 26 and 40.
        int steps = Math.max(Math.abs(dx) / 16, Math.abs(dy) / 16);
        steps++;
        int stepX = (dx << 12) / steps;
        int stepY = (dy << 12) / steps;
        int curX = x1 << 12;
        int curY = y1 << 12;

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
        // Cells outside the map are ignored. Edits go to whichever map activeMask points at, so
        // they apply to that map only.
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
            // Rebuilds from the tile ids. It reads tileAttrs by tile id, which is valid after
            // buildTileImages.
            int offs = tx + ty * mapWidth;
            if(tileFrames[0][layerTiles[0][offs]] > 0) {
                activeMask[offs] = tileAttrs[0][layerTiles[0][offs]];
            } else {
                activeMask[offs] = 0;
            }

            if(tileFrames[2][layerTiles[2][offs]] > 0) {
                activeMask[offs] |= tileAttrs[2][layerTiles[2][offs]];
            }
        }
    }

    // Outside the map only flags 0x4 and 0x8 count as set.
    public static boolean hasTileFlags(int tx, int ty, int flags) {
        if(tx >= 0 && ty >= 0) {
            int offs;
            // tileIndexAt maps through the blocks on block-map stages, so cells outside every
            // block count as outside the map.
            if((offs = tileIndexAt(0, tx, ty)) < 0) {
                return (0xc & flags) != 0;
            }

            return (activeMask[offs] & flags) != 0;
        }

        return (0xc & flags) != 0;
    }

    public static boolean hasFlagsAtPixel(int x, int y, int flags) {
        // Converts pixels to 16-pixel tiles by integer division.
        return hasTileFlags(x / 16, y / 16, flags);
    }

    public static boolean isTileOpen(int tx, int ty) {
        // Flag 8 is the blocking flag, so a cell is open when it lacks it.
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

        if(startY < 0) {
            startY = 0;
        } else if(endY >= mapHeight) {
            endY = mapHeight - 1;
        }

        for(int xx = startX; xx <= endX; xx++) {
            for(int yy = startY; yy <= endY; yy++) {
                int offs;
                // Layer 2 tiles with flag 1 are drawn again after the objects so they cover them.
                if((offs = tileIndexAt(0, xx, yy)) >= 0 && layerTiles[2] != null && offs < layerTiles[2].length) {
                    byte tile = layerTiles[2][offs];
                    if(tileFrames[2][tile] >= 0 && (tileAttrs[2][tile] & 1) != 0) {
                        drawTile(graphics, offs, xx * 16 - cameraX + 0, yy * 16 - cameraY + 0, 2);
                    }
                }
            }
        }
    }

    private static void resetScrollCache(int layer) {
        // Forgets what a scroll layer showed, so its next scrollTo redraws the whole area.
        _cachedItemFlagX[layer] = -1;
        _cachedItemFlagY[layer] = -1;
        _cachedItemFlagId[layer] = -1;
        counts[layer] = -1;
    }

    private static void redrawLayerRegion(int layer, int startX, int startY, int endX, int endY) {
        // Layer 0 is the main back buffer, layer 1 the minimap image and layer 2 the 64x64 focus
        // overlay.
        if(layer == 0) {
            drawTilesToBuffer(startX, startY, endX, endY);
        } else if(layer == 1) {
            renderTiles(startX, startY, endX, endY);
        } else if(layer == 2) {
            redrawRegion(startX, startY, endX, endY);
        }
    }

    private static void initBackBuffer() {
        // 352 by 256 holds the view plus one tile of margin on the right and at the bottom, so the
        // buffer can wrap. The clip rectangle for blitting is the screen, 0 to 320 by 0 to 240.
        backBuffer = Image.createImage(352, 256);
        backGraphics = backBuffer.getGraphics();
        resetScrollCache(0);
        maxX = 0;
        maxY = 0;
        spawnX = 320;
        spawnY = 240;
    }

    // Scrolls a layer to (x, y) and redraws only the tile rows and columns that came into view.
    private static void scrollTo(int x, int y, int layer, int tileW, int tileH, int tilesAcross, int tilesDown) {
        int tileX = x / tileW;
        int tileY = y / tileH;
        if(layer == 0 && enabledItems[stage]) {
            // Block-map stages also keep a 16-pixel-aligned window (minX, counter) around the
            // view.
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

        int lastTileX = _cachedItemFlagId[layer] / tileW;
        int lastTileY = counts[layer] / tileH;
        // If the view is still on the same tile only the pixel position is stored, and nothing is
        // drawn.
        if(tileX == _cachedItemFlagX[layer] && tileY == _cachedItemFlagY[layer]) {
            _cachedItemFlagId[layer] = x;
            counts[layer] = y;
            return;
        }

        // A first draw, or a jump of a whole buffer width or height, redraws every tile in view.
        if(_cachedItemFlagX[layer] == -1 && _cachedItemFlagY[layer] == -1 || abs(tileX - lastTileX) >= tilesAcross || abs(tileY - lastTileY) >= tilesDown) {
            redrawLayerRegion(layer, tileX, tileY, tileX + tilesAcross, tileY + tilesDown);
        } else {
            // Otherwise only the strip of columns and the strip of rows that came into view are
            // drawn. Example: moving right from x 0 to 20 with 22 tiles across gives colStart 22
            // and colEnd 23, so column 22 is drawn at buffer x 22 * 16 % 352 = 0, over the old
            // column 0. The row strip is empty.
            int minTileX = x >= _cachedItemFlagId[layer] ? lastTileX : tileX;
            int minTileY = y >= counts[layer] ? lastTileY : tileY;
            int maxTileX = tileX + lastTileX - minTileX;
            int maxTileY = tileY + lastTileY - minTileY;
            int colStart = _cachedItemFlagId[layer] < x ? minTileX + tilesAcross : minTileX;
            int colEnd = colStart - minTileX + maxTileX;
            // When the tile column did not change the strip is empty, and a pixel move then still
            // redraws one edge column.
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
            if(rowTop == rowBottom) {
                if(y > counts[layer]) {
                    rowTop--;
                } else if(y < counts[layer]) {
                    rowBottom++;
                }
            }

            redrawLayerRegion(layer, rowStart, rowTop, rowEnd, rowBottom);
        }

        _cachedItemFlagX[layer] = tileX;
        _cachedItemFlagY[layer] = tileY;
        _cachedItemFlagId[layer] = x;
        counts[layer] = y;
    }

    private static void updateBackground(int x, int y) {
        // The back buffer is 22 by 16 tiles of 16 pixels.
        scrollTo(x, y, 0, 16, 16, 22, 16);
    }

    private static void drawTilesToBuffer(int startX, int startY, int endX, int endY) {
        // Tiles wrap into the buffer by position modulo its size. Example: column 23 lands at 368
        // % 352 = 16.
        if(endX > mapWidth) {
            endX = mapWidth;
        }

        if(endY > mapHeight) {
            endY = mapHeight;
        }

        if(startX != endX && startY != endY) {
            backGraphics.setClip(0, 0, 352, 256);

            for(int xx = startX; xx < endX; ++xx) {
                for(int yy = startY; yy < endY; ++yy) {
                    int offs = xx + yy * mapWidth;
                    int wX = xx * 16 % 352;
                    int wY = yy * 16 % 256;
                    drawLayers(backGraphics, offs, wX, wY);
                }
            }
        }
    }

    // The back buffer wraps around, so it is drawn in four parts.
    private static void blitBackBuffer() {
        // Example: cameraX 400 gives x1 48, so buffer columns 48 to 351 fill screen x 0 to 303 and
        // buffer columns 0 to 47 fill screen x 304 to 319.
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
        // The pieces change the clip; the world is drawn over it under the full screen's clip.
        screenGraphics.setClip(0, 0, 320, 240);
    }

    private static void blitBackBufferPart(int x, int y, int w, int h, int drawX, int drawY) {
        clipDrawImage(screenGraphics, backBuffer, maxX, maxY, spawnX, spawnY, x, y, w, h, drawX, drawY);
    }

    private static void clipDrawImage(Graphics g, Image image, int clipX, int clipY, int clipW, int clipH, int x, int y, int w, int h, int drawX, int drawY) {
        // Intersects the requested rectangle with the clip rectangle, then draws the whole image
        // at (drawX, drawY) through that clip. Anchor 20 is TOP | LEFT.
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
            g.drawImage(image, drawX, drawY, 20);
        }
    }

    private static int abs(int i) {
        return i > 0?i:-i;
    }

    static boolean startTask(int taskIndex) {
        // Starts task taskIndex from actorData and resets its state. A negative index clears the
        // task camera and returns false. loadDone is set either way, so the next stepTask call
        // stops it.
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
            bodyIndex = readShortLE(actorData, scriptPos);

            // Skips whole tasks by their lengths. Example with task lengths 5 and 8: task 1's
            // length is at byte 8 and its body runs from byte 10 to 17.
            while(retryCount < taskIndex) {
                ++retryCount;
                scriptPos += 2 + bodyIndex;
                bodyIndex = readShortLE(actorData, scriptPos);
            }

            scriptPos += 2;
            new StringBuffer().append("TaskLength: ").append(bodyIndex).append(" bytes").toString();
            bodyIndex += scriptPos;
            opPos = scriptPos;
            instrCount = 0;
            waitTicks = 0;
            camTargetX = 0;
            camTargetY = 0;
            camSteps = 0;
            // Each task gets new sprite and animation-base tables, so sprites from the previous
            // task are dropped.
            actors = new GameObject[150];
            actorParams = new int[32];
            camCurX = fixedFromInt(cameraX);
            camCurY = fixedFromInt(cameraY);
            dirty = false;
            return true;
        }
    }

    private static void runTaskToWait() {
        // Runs steps that skip waits until the body ends. It also ends right after an opcode 44
        // switch, because startTask resets instrCount to 0.
        do {
            stepTask(true);
        } while(opPos < bodyIndex && instrCount != 0);

    }

    static void stopTask() {
        // Does nothing unless a task is running.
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
        // Stops the task once its last byte has run and no wait is pending.
        if(opPos == bodyIndex && waitTicks == 0) {
            stopTask();
        } else {
            // The camera covers 1 / camSteps of the remaining gap each frame, which is linear
            // overall. Example from 0 to 800 in 4 steps: 200, 400, 600, 800.
            if(camSteps > 0) {
                camCurX = ((camSteps - 1) * camCurX + camTargetX) / camSteps;
                camCurY = ((camSteps - 1) * camCurY + camTargetY) / camSteps;
                --camSteps;
            }

            GameObject obj;
            // Task sprites with flag 0x20000000 are not ticked.
            for(op = 0; op < 150; ++op) {
                obj = actors[op];
                if(obj != null && (obj.flags & 0x20000000) == 0) {
                    obj.tickObject();
                }
            }

            do {
                // A pending wait uses this frame's turn. With skipWait it is cleared instead, so
                // the next turn continues.
                if(waitTicks > 0) {
                    --waitTicks;
                    if(skipWait) {
                        waitTicks = 0;
                    }
                    break;
                }

                if(opPos >= bodyIndex) {
                    break;
                }

                op = opPos;
                opInfo = actorData[opPos++];
                ++instrCount;
                // Each opcode is one byte followed by its operands. Object ids are bytes that
                // index actors[150], and coordinates are little-endian shorts in pixels.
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
                        // Zero steps snaps both the task camera and the real camera to the point.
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
                        // Only the animation number and position are used. The sprite number and
                        // flag operands are read only to move past them.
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
                        actors[objID5].setSequence(animNo2);
                        break;
                    case 27:
                        int objID6 = actorData[opPos++] & 255;
                        int animNo3 = actorData[opPos++] & 255;
                        int modId = actorData[opPos++] & 255;
                        new StringBuffer().append("Sprite[").append(objID6).append("].SetAnimEx(").append(animNo3).append(", ").append(modId).append(");").toString();
                        // The animation is offset by the base stored for modId by opcode 46.
                        actors[objID6].setSequence(animNo3 + actorParams[modId]);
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
                        actors[objID10].paletteIndex = vpn;
                        break;
                    case 41:
                        int objID11 = actorData[opPos++] & 255;
                        new StringBuffer().append("WaitEndAnim(").append(objID11).append(");").toString();
                        if(!skipWait && !actors[objID11].animationEnded) {
                            // Rewinds to this opcode so it is tried again next frame, and undoes
                            // the count. With skipWait the check is passed.
                            opPos = op;
                            --instrCount;
                            return;
                        }
                        break;
                    case 42:
                        int wait = actorData[opPos++] & 255;
                        new StringBuffer().append("Wait(").append(wait).append(");").toString();
                        // Example: Wait(3) counts 2, 1 and 0 over the frame it runs in and the
                        // next two, so the following opcode runs on the fourth frame.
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
                        // A task switch ends this frame's run, and the new task starts next frame.
                        startTask(iTask);
                        return;
                    case 46:
                        int spriteNo1 = actorData[opPos++] & 255;
                        int animNo1 = actorData[opPos++] & 255;
                        new StringBuffer().append("SetAnimBase(").append(spriteNo1).append(", ").append(animNo1).append(");").toString();
                        actorParams[spriteNo1] = animNo1;
                        break;
                    default:
                        // An unknown opcode has no operand length, so the next byte is read as an
                        // opcode.
                        new StringBuffer().append("ERROR !!! (Instr: ").append(instrCount).append(",  OpCodePos: ").append(opPos).append("/").append(bodyIndex).append(")").toString();
                }
            } while(opPos != bodyIndex);
        }

    }

    private static void triggerEvent(int eventID, int param) {
        // Carries out a script event. Event 5 starts a task. Event 0 changes the hero: 0 and 1
        // enable and disable skills, 2 and 3 clear and set flag 0x800000. Event 2 sets the camera
        // mode: 0 recentres, 1 follows the script, 2 follows the hero. Events 11 to 13 play once,
        // stop, or play in repeat mode 1, and 14 makes the task skippable. Events -1, 6 and 24 do
        // nothing.
        new StringBuffer().append("TriggerEvent(").append(eventID).append(", ").append(param).append(")...").toString();
        if(eventID == -1) {
            ;
        } else if(eventID == 5) {
            startTask(param);
        } else if(eventID == 0) {
            switch(param) {
                case 0:
                    Unit.enableSkills();
                    skillsResumed = true;
                    break;
                case 1:
                    Unit.disableSkills();
                    break;
                case 2:
                    GameObject.player.flags = bitClear(GameObject.player.flags, 8388608);
                    break;
                case 3:
                    GameObject.player.flags = bitOr(GameObject.player.flags, 8388608);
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
            GameObject.activateAt(param);
        } else if(eventID == 15) {
            GameObject.activateWith(param, true);
        } else if(eventID == 7) {
            GameObject.deactivateAt(param);
        } else if(eventID == 8) {
            GameObject.hideAt(param);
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
            Unit.winBattle();
        } else if(eventID == 23) {
            Unit.setExitDir(param);
        } else if(eventID == 24) {
            ;
        } else if(eventID == 25) {
            Unit.setSpawnIndex(param);
        } else if(eventID == 22) {
            Unit.hero.startScript();
        } else if(eventID == 30) {
            if(Unit.selectedUnit != null) {
                Unit.selectedUnit.command();
            }
        } else if(eventID == 31) {
            if(Unit.selectedUnit != null) {
                Unit.clearDragging();
            }
        } else if(eventID == 32) {
            if(Unit.selectedUnit != null) {
                Unit.moveSelectedTo(param);
            }
        } else if(eventID == 33) {
            GameObject.clearFlagAt(param);
        } else if(eventID == 34) {
            GameObject.setFlagAt(param);
        } else if(eventID == 35) {
            Unit.hero.endScript();
        }

    }

    // 8.8 fixed-point helpers
    private static int fixedMul(int i, int i1) {
        return i * i1 >> 8;
    }

    /**
     * Example: fixedDiv(128, 256) is 128, that is 0.5 / 1.0 = 0.5 in 8.8.
     */
    private static int fixedDiv(int i, int i1) {
        return (i << 8) / i1;
    }

    public static final int fixedFromInt(int val) {
        return val << 8;
    }

    public static final int intFromFixed(int val) {
        return val >> 8;
    }

    private static int fixedFromIntSmall(int val) {
        // 16.16, used by sweepHit for its time values.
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
    public static int previousState;
    static int[] levelData;
    public static int maxObjects = 400;
    static int[] counters = new int[3];
    static int tickCount;
    /**
     * Eight directions scaled to 256, starting up (negative y) and going clockwise: index 2 is
     * right, 4 down and 6 left. 181 is 256 divided by the square root of 2.
     */
    public static final int[][] dirs8 = {{0, -256}, {181, -181}, {256, 0}, {181, 181}, {0, 256}, {-181, 181}, {-256, 0},
            {-181, -181}};
    /**
     * Sixteen directions in the same order, 22.5 degrees apart.
     */
    public static final int[][] directionVectors = {{0, -256}, {98, -237}, {181, -181}, {237, -98}, {256, 0}, {237, 98}, {181, 181},
            {98, 237}, {0, 256}, {-98, 237}, {-181, 181}, {-237, 98}, {-256, 0}, {-237, -98}, {-181, -181}, {-98, -237}};;
    public static Random rng = new Random(System.currentTimeMillis());
    /**
     * Colours of the intro line bands in order. Later bands are white.
     */
    static int[] introColors = {3355392, 6697728, 13395456, 16737843, 16777215, 16777215, 16777215, 16777215};
    static int[] introLines;
    static GameObject effect;
    public static final int[] lineColors = {0xffffff, 0xffffff, 0xffffff, 0xffffff
            , 0xffffff, 0xffffff, 0xffffff, 0xffffff
            , 0xffffff};
    public static final int lineSizes[] = {0xa, 0xa, 0x1e, 0xa
            , 0xa, 0x1e, 0xa, 0xa
            , 0xa};
    /**
     * 0 to 3, drawn again each frame by drawEffects to shake the line effects.
     */
    static byte jitter;
    private static boolean savedNoticeVisible = false;
    private static int savedNoticeTimer = 0;
    public static int labelX = 310;
    public static int labelY = 70;
    private static Image publisherLogo = null;
    public static int stageScore;
    public static int stageTime;

    public static int[] rotatedCopy(int[] p) {
        // Returns a new copy of p, so changes to the result leave p alone.
        int[] result = newPoint();
        copyPoint(result, p);
        return result;
    }

    public static final void addVec(int[] a, int[] b, int[] c) {
        c[0] = a[0] + b[0];
        c[1] = a[1] + b[1];
    }

    public static final void subVec(int[] a, int[] b, int[] c) {
        c[0] = a[0] - b[0];
        c[1] = a[1] - b[1];
    }

    public static final int[] diffVec(int[] a, int[] b) {
        int[] result = newPoint();
        result[0] = a[0] - b[0];
        result[1] = a[1] - b[1];
        return result;
    }

    public static final void scaleVec(int factor, int[] v) {
        // factor is 8.8, so 256 leaves the vector as it is and 128 halves it.
        v[0] = fixedMul(factor, v[0]);
        v[1] = fixedMul(factor, v[1]);
    }

    private static int dot(int[] a, int[] b) {
        // With two vectors of length 256 this gives 256 times the cosine of the angle between
        // them.
        return fixedMul(a[0], b[0]) + fixedMul(a[1], b[1]);
    }

    public static final int vecLength(int[] v) {
        return approxDist(v[0], v[1]);
    }

    public static final void shrinkVec(int[] v) {
        // Scales to length about 256 using approxDist. Vectors shorter than 4 are left alone to
        // avoid dividing by a tiny length.
        int len = approxDist(v[0], v[1]);
        if (len < 4) return;
        v[0] = fixedDiv(v[0], len);
        v[1] = fixedDiv(v[1], len);
    }

    public static boolean isNearZero(int d) {
        return Math.abs(d) < 4;
    }

    public static int dirOctant(int[] a, int[] b) {
        // The direction from b to a as 0 to 7 (0 up, 2 right, 4 down, 6 left, odd values
        // diagonal). 237 is about 256 * cos 22.5 degrees, so within that angle of an axis it snaps
        // to the axis. A zero vector gives 2.
        int[] v = diffVec(a, b);
        shrinkVec(v);
        int dotR = dot(dirs8[2], v);
        int dotD = dot(dirs8[4], v);
        int dotL = dot(dirs8[6], v);
        int dotU = dot(dirs8[0], v);
        int bestD = 237;
        if (dotR > bestD) return 2;
        if (dotD > bestD) return 4;
        if (dotL > bestD) return 6;
        if (dotU > bestD) return 0;
        if (dotR > 0 && dotD > 0) return 3;
        if (dotR > 0 && dotD < 0) return 1;
        if (dotR < 0 && dotD > 0) return 5;
        if (dotR < 0 && dotD < 0) return 7;
        return 2;
    }

    public static int dirCardinal(int[] a, int[] b) {
        int[] v = diffVec(a, b);
        shrinkVec(v);
        int dotR = dot(dirs8[2], v);
        int dotD = dot(dirs8[4], v);
        int dotL = dot(dirs8[6], v);
        int dotU = dot(dirs8[0], v);
        // 181 is 256 * cos 45 degrees, so the nearest of the four axes wins. An exact diagonal
        // gives 2.
        int bestD = 181;
        if (dotR > bestD) return 2;
        if (dotD > bestD) return 4;
        if (dotL > bestD) return 6;
        if (dotU > bestD) return 0;
        return 2;
    }

    public static int dirIndex16Coarse(int[] a, int[] b) {
        // Refines the octant to 0 to 15. 251 is about 256 * cos 11.25 degrees, so a direction that
        // close to the octant's axis keeps it. Otherwise the nearer neighbour wins.
        int oct = dirOctant(a, b);
        int[] v = diffVec(a, b);
        shrinkVec(v);
        int base = oct << 1;
        int bestD = 251;
        if (dot(directionVectors[base], v) >= bestD) return base;
        int prev = (base + 15) % 16;
        int next = (base + 1) % 16;
        int dotPrev = dot(directionVectors[prev], v);
        int dotNext = dot(directionVectors[next], v);
        if (dotPrev > dotNext) {
            base = prev;
        } else if (dotPrev < dotNext) {
            base = next;
        }
        return base;
    }

    public static int dirIndex16(int[] a, int[] b) {
        // Returns 0 to 31. Even values are exact 16-direction indexes doubled, and odd values fall
        // between the chosen neighbour and the octant axis. 254 keeps a direction within about 7
        // degrees of a table entry.
        int oct = dirOctant(a, b);
        int[] v = diffVec(a, b);
        shrinkVec(v);
        int base = oct << 1;
        int bestD = 254;
        if (dot(directionVectors[base], v) >= bestD) return base << 1;
        int prev = (base + 15) % 16;
        int next = (base + 1) % 16;
        int dotPrev = dot(directionVectors[prev], v);
        int dotNext = dot(directionVectors[next], v);
        int which;
        int dotBest;
        if (dotPrev > dotNext) {
            dotBest = dotPrev;
            which = prev;
        } else if (dotPrev < dotNext) {
            dotBest = dotNext;
            which = next;
        } else {
            return base << 1;
        }
        if (dotBest >= bestD) return which << 1;
        int sector = which << 1;
        return which == prev ? (sector + 1) % 32 : (sector + 31) % 32;
    }

    public static final int dirIndex8(int[] v) {
        return dirOctant(v, emptyPair);
    }

    public static int cosDeg(int deg) {
        // Returns 256 times the sine of deg, from the quarter table. Example: 30 gives 116 + 3 *
        // 34 / 9 = 127. cosDeg(90) is 256 and cosDeg(270) is -256.
        int angle = deg % 360;
        if (angle < 0) angle += 360;
        if (angle <= 90) return sinTableLookup(angle);
        if (angle <= 180) return sinTableLookup(180 - angle);
        if (angle <= 270) return -sinTableLookup(angle - 180);
        return -sinTableLookup(360 - angle);
    }


    private static int sinTableLookup(int deg) {
        // Linear interpolation between 9 degree entries, for deg from 0 to 90.
        if (deg == 90) return scrollSteps[10];
        int idx = deg / 9;
        int mod = deg % 9;
        int diff = scrollSteps[idx + 1] - scrollSteps[idx];
        return scrollSteps[idx] + mod * diff / 9;
    }

    public static int sinDeg(int deg) {
        // Returns cosDeg(90 - deg), which is 256 times the cosine of deg.
        return cosDeg(90 - deg);
    }

    public static final boolean hasBit(int value, int mask) {
        return (value & mask) != 0;
    }

    public static final int bitOr(int value, int mask) {
        return value | mask;
    }

    public static final int bitClear(int value, int mask) {
        return value & (~mask);
    }

    public static int approxDist(int x, int y) {
        // Octagon estimate of vector length: the larger part plus about 0.31 of the smaller.
        // Example: (300, 400) gives 700 - 150 - 75 + 18 = 493, against a true length of 500.
        x = Math.abs(x);
        y = Math.abs(y);
        int mx = Math.min(x, y);
        return x + y - (mx >> 1) - (mx >> 2) + (mx >> 4);
    }

    public static boolean withinRadius(int[] p1, int[] p2, int radius) {
        return withinRadiusXY(p1[0], p1[1], p2[0], p2[1], radius);
    }

    public static boolean withinRadiusXY(int x1, int y1, int x2, int y2, int radius) {
        int dist;
        // Strict: a distance equal to radius is outside.
        if ((dist = approxDist(x1 - x2, y1 - y2)) < radius) {
            return true;
        }
        return false;
    }

    // Swept box test: returns the entry time of obj1 moving by vel into obj2, or -1 if they never overlap
    public static int sweepHit(int[] obj1, int[] obj2, int[] vel) {
        // Boxes are left, top, right, bottom in 8.8. Times are 16.16 with 65536 standing for the
        // whole move. The 256 shift moves the leading edge by one pixel. The result is tMin in
        // 8.8, so 256 means contact at the very end and 0 means overlap from the start.
        long tMin = fixedFromIntSmall(0);
        long tMax = fixedFromIntSmall(1);
        if (vel[0] != 0) {
            long tEnter = ((long) (obj1[0] - (vel[0] > 0 ? 256 : -256) - obj2[2]) << 16) / (long) vel[0];
            long tExit = ((long) (obj1[2] - (vel[0] > 0 ? 256 : -256) - obj2[0]) << 16) / (long) vel[0];
            if (tEnter > tExit) {
                long tmp = tEnter;
                tEnter = tExit;
                tExit = tmp;
            }
            if (tEnter > tMin) tMin = tEnter;
            if (tExit < tMax) tMax = tExit;
            if (tMin > tMax) return -1;
        } else if (obj1[0] >= obj2[2] || obj1[2] <= obj2[0]) {
            return -1;
        }
        if (vel[1] != 0) {
            long tEnter = ((long) (obj1[1] - (vel[1] > 0 ? 256 : -256) - obj2[3]) << 16) / (long) vel[1];
            long tExit = ((long) (obj1[3] - (vel[1] > 0 ? 256 : -256) - obj2[1]) << 16) / (long) vel[1];
            if (tEnter > tExit) {
                long tmp = tEnter;
                tEnter = tExit;
                tExit = tmp;
            }
            if (tEnter > tMin) tMin = tEnter;
            if (tExit < tMax) tMax = tExit;
            if (tMin > tMax) return -1;
        } else if (obj1[1] >= obj2[3] || obj1[3] <= obj2[1]) {
            return -1;
        }
        return (int) (tMin >> 8);
    }

    public static final int randomRange(int lo, int hi) {
        // Inclusive at both ends. Example: randomRange(-2, 2) returns one of five values.
        return Math.abs(rng.nextInt()) % (hi - lo + 1) + lo;
    }

    private static void loadLogos() {
        // A missing image leaves its field null, and paint checks for null before drawing.
        try {
            titleImage = Image.createImage("/logo.png");
            textImage = titleImage;
            publisherLogo = Image.createImage("/ubi.png");
        } catch (Exception e) {
        }
    }

    private static void initIntroLines() {
        introLines = new int[320];
        int k = 0;
        for (int band = 0; band < 8; band++) {
            for (int line = 0; line < 20; line++) {
                int dist;
                if ((dist = line - 10) < 0) {
                    dist = -dist;
                }
                int curve = dist * dist;
                introLines[k++] = Math.abs(randomRange(0, 49)) + band * 20 + curve;
                introLines[k++] = Math.abs(randomRange(0, 49)) + band * 20 + curve;
            }
        }
    }

    private static void drawIntroLines(Graphics graphics, int bands, int shift) {
        // Every band draws over the same 20 rows from y 110. shift widens each line by 10 pixels
        // per unit on both sides, so later bands cover earlier ones.
        int k = 0;
        for (int band = 0; band < bands; band++) {
            graphics.setColor(introColors[band]);
            for (int line = 0; line < 20; line++) {
                int left = introLines[k++] - shift * 10;
                int right = 320 - introLines[k++] + shift * 10;
                if (left < right) {
                    graphics.drawLine(left, 110 + line, right, 110 + line);
                }
            }
        }
    }

    private static boolean drawIntro(Graphics graphics) {
        if (introStep == 10) {
            advanceIntro();
        }
        // Built by the first paint of the line steps, which need not fall on step 10.
        if (introLines == null && introStep >= 10 && introStep <= 19) {
            initIntroLines();
        }
        if (introStep >= 11 && introStep <= 19) {
            advanceIntro();
        }
        // Steps 11 to 14 draw 2, 4, 6 and 8 bands with shift 14, 10, 6 and 2. Steps 15 to 18 draw
        // 2 to 8 bands with shift equal to the band count.
        if (introStep >= 11 && introStep <= 14) {
            int bands = (introStep - 10) * 2;
            drawIntroLines(graphics, bands, 2 * (9 - bands));
        }
        if (introStep >= 15 && introStep <= 18) {
            int bands = (introStep - 14) * 2;
            drawIntroLines(graphics, bands, bands);
        }
        // Past step 19 the insets are freed and the animation is over.
        if (introStep > 19) {
            introLines = null;
            advanceIntro();
            return false;
        }
        return true;
    }

    public static boolean containsPoint(int[] rect, int x, int y) {
        // Inclusive on every edge. rect is left, top, right, bottom.
        if (x < rect[0]) return false;
        if (x > rect[2]) return false;
        if (y < rect[1]) return false;
        if (y > rect[3]) return false;
        return true;
    }

    public static void addLine(int type, int ox, int oy, int length) {
        // Type 0 uses pool, type 3 uses menuLines and is ignored during dialogs, and any other
        // type uses lines. A full table drops the request. Slot fields are ox, oy and length.
        int[] arr;
        if (type == 0) {
            arr = pool;
        } else if (type == 3) {
            if (dialogActive) return;
            arr = menuLines;
        } else {
            arr = lines;
        }
        int i = 0;
        while (i < 30) {
            if (arr[i + 3] == -1) {
                arr[i + 1] = ox;
                arr[i + 2] = oy;
                arr[i + 3] = length;
                int idx0 = 0;
                arr[idx0]++;
                return;
            }
            i += 3;
        }
    }

    private static void updateParticles(int[] arr, GameObject obj, int max) {
        // Advances animated effects with one shared object, placing it at each live slot in turn.
        // Bits 8 to 15 of the third field pick the sequence and the low part counts frames. A slot
        // is freed when its animation ends. The loop runs while i < max, so max 10 covers the
        // slots starting at indexes 1, 4, 7 and 10.
        if (arr[0] <= 0) return;
        int i = 0;
        while (i < max) {
            int offset = ++i;
            int ox = arr[offset];
            int oy = arr[++i];
            int state = arr[++i];
            if (state != -1) {
                obj.setSequence((state & 0xff00) >> 8);
                obj.position[0] = ox;
                obj.position[1] = oy;
                obj.updateBounds();
                obj.advanceFrame();
                int idx = i;
                arr[idx]++;
                if (obj.animationEnded) {
                    arr[i] = -1;
                    arr[0]--;
                }
            }
        }
    }

    private static void drawEffects(Graphics graphics) {
        // The shared effect object is made on first use and kept.
        if (effect == null) {
            effect = new GameObject(12, 0, 0, 0, 0, 0);
        }
        updateParticles(pool, effect, 10);
        jitter = (byte) (Math.abs(rng.nextInt()) & 3);
        if (lines[0] > 0) {
            // Each line slot lasts one frame. It is drawn and then freed below, so callers must
            // add it again each frame.
            for (int i = 0; i < 30; i += 3) {
                int slot = i + 3;
                if (lines[slot] != -1) {
                    int dx = lines[i + 1];
                    int dy = lines[i + 2];
                    int absX = Math.abs(dx);
                    int absY = Math.abs(dy);
                    int min = Math.min(absX, absY);
                    int len;
                    // Normalises (dx, dy) with an octagon length like approxDist. For the usual
                    // case the segment is size pixels long, moved jitter steps along itself.
                    // Example: dx 3, dy 4 gives len 6, and with size 10 x2 is x1 + 30 / 6 = x1 +
                    // 5.
                    if ((len = absX + absY - (min >> 1) - (min >> 2) + (min >> 3)) != 0) {
                        int x1;
                        int y1;
                        int x2;
                        int y2;
                        // The top bit of the third field marks lines drawn only on frames where
                        // jitter is 2. Pixel x is in bits 16 to 30 and y in the low 16 bits.
                        if ((lines[slot] & 0x80000000) != 0 && jitter == 2) {
                            x1 = ((lines[slot] & 0x7fff0000) >> 16) - cameraX + dx;
                            y1 = (lines[slot] & 0xffff) - cameraY + dy;
                            x2 = x1 + dx;
                            y2 = y1 + dy;
                        } else {
                            int size;
                            if (stage < lineSizes.length && stage >= 0) {
                                size = lineSizes[stage];
                            } else {
                                size = 10;
                            }
                            int scaledX = dx * size;
                            int scaledY = dy * size;
                            x2 = (x1 = (lines[slot] >> 16) + scaledX * jitter / len - cameraX) + scaledX / len;
                            y2 = (y1 = (lines[slot] & 0xffff) + scaledY * jitter / len - cameraY) + scaledY / len;
                        }
                        if (stage < lineColors.length && stage >= 0) {
                            graphics.setColor(lineColors[stage]);
                        } else {
                            graphics.setColor(15658734);
                        }
                        graphics.drawLine(x1, y1, x2, y2);
                    }
                    lines[0]--;
                    lines[slot] = -1;
                }
            }
        }
    }

    // Saved state layout: 0-1 player position, 2-3 held item, 4 health, 5-7 companion,
    // 8-12 flags and counters, then two bits per object (1 = alive, 2 = active)
    public static void saveCheckpoint() {
        savedCheckpoint = null;
        // Two bits per object pack 16 objects per 32-bit word. Example: object 17 is in word 13 +
        // 1 = 14 at shift 2.
        savedCheckpoint = new int[13 + GameObject.objects.length / 16 + 1];
        savedCheckpoint[0] = Unit.hero.position[0];
        savedCheckpoint[1] = Unit.hero.position[1];
        savedCheckpoint[2] = -1;
        savedCheckpoint[3] = -1;
        savedCheckpoint[4] = Unit.hero.health;
        savedCheckpoint[8] = GameObject.levelFlag ? 1 : 0;
        savedCheckpoint[9] = Unit.hero.isCarrying ? 1 : 0;
        savedCheckpoint[12] = Unit.levelSwitch ? 1 : 0;
        if (Unit.hero.mountRef != null && Unit.hero.mountRef.active) {
            savedCheckpoint[5] = 1;
            savedCheckpoint[6] = Unit.hero.mountRef.position[0];
            savedCheckpoint[7] = Unit.hero.mountRef.position[1];
        } else {
            savedCheckpoint[5] = -1;
            savedCheckpoint[6] = -1;
            savedCheckpoint[7] = -1;
        }
        if (Unit.hero.heldSlot != null) {
            savedCheckpoint[2] = Unit.hero.heldSlot[0];
            savedCheckpoint[3] = Unit.hero.heldSlot[1];
        }
        savedCheckpoint[10] = stageScore;
        savedCheckpoint[11] = stageTime;
        for (int i = 0; i < GameObject.objects.length; i++) {
            int word = 13 + i / 16;
            int shift = i * 2 % 32;
            GameObject obj;
            if ((obj = GameObject.objects[i]) != null) {
                if (obj.health != 0) {
                    savedCheckpoint[word] |= 1 << shift;
                }
                if (obj.active) {
                    savedCheckpoint[word] |= 2 << shift;
                }
            }
        }
        savedNoticeVisible = true;
    }

    private static void drawSavedNotice(Graphics graphics) {
        // Blinks the saved message, 5 frames on and 5 off, for 30 frames after saveCheckpoint.
        if (!savedNoticeVisible) {
            return;
        }
        savedNoticeTimer++;
        if (savedNoticeTimer % 10 < 5) {
            textRenderer.setPalette(0);
            textRenderer.drawText(graphics, texts[64], labelX, labelY, 24);
        }
        if (savedNoticeTimer >= 30) {
            savedNoticeTimer = 0;
            savedNoticeVisible = false;
        }
    }

    private static boolean savedFlag(int index, int mask) {
        // mask 1 tests the alive bit and 2 the active bit that saveCheckpoint stored.
        int word = 13 + index / 16;
        int shift = index * 2 % 32;
        if ((savedCheckpoint[word] >> shift & mask) != 0) {
            return true;
        }
        return false;
    }

    private static void restoreCheckpoint(int[] state) {
        // Rebuilds every actor from the level's records first, so the saved state is applied to
        // fresh objects. With null only the setup pass and the count below run.
        resetLevel();
        if (state != null) {
            Unit.hero.position[0] = state[0];
            Unit.hero.position[1] = state[1];
            Unit.hero.setPosition(Unit.hero.position[0], Unit.hero.position[1]);
            Unit.levelSwitch = state[12] != 0;
            stageScore = state[10];
            stageTime = state[11];
            // These fields are read from savedCheckpoint, not from state. resetSession passes
            // savedCheckpoint itself when it is not null.
            GameObject.levelFlag = savedCheckpoint[8] != 0;
            Unit.hero.isCarrying = savedCheckpoint[9] != 0;
            if (Unit.hero.isCarrying) {
                Unit.hero.carriedItem.position = Unit.hero.position;
            } else {
                Unit.hero.carriedItem = null;
                Unit.carryActive = false;
                Unit.hero.moveState = GameObject.stateFor(0);
            }
            if (savedCheckpoint[5] > 0 && Unit.hero.mountRef != null) {
                Unit.hero.mountRef.active = true;
                Unit.hero.mountRef.position[0] = savedCheckpoint[6];
                Unit.hero.mountRef.position[1] = savedCheckpoint[7];
            }
            Unit.hero.health = savedCheckpoint[4];
            if (state[2] >= 0) {
                GameObject.assignItem(Unit.hero.heldSlot, state[3], 2);
            }
            rebuildLevel();
            Unit.hero.resetState();
            // This assumes GameObject.objects has at least maxObjects entries. Kind 101, kind 28,
            // and kind 55 on level 7 are always kept and only get their active bit back. Other
            // objects are dropped unless their alive bit was saved.
            for (int i = 0; i < maxObjects; i++) {
                if (GameObject.objects[i] != null && (GameObject.objects[i].kind == 101
                        || GameObject.objects[i].kind == 55 && stage == 7 || GameObject.objects[i].kind == 28)) {
                    // A kind 101 saved without its alive bit is kept but marked -1 and put in
                    // mode 5, not removed.
                    if (GameObject.objects[i].kind == 101 && !savedFlag(i, 1)) {
                        GameObject.objects[i].status = -1;
                        GameObject.objects[i].setAnimModeTo(5);
                    }
                    GameObject.objects[i].active = savedFlag(i, 2);
                } else if (!savedFlag(i, 1)) {
                    GameObject.objects[i] = null;
                } else {
                    GameObject.objects[i].active = savedFlag(i, 2);
                }
            }
        }
        // Only active objects are set up, after the flags above are applied.
        for (int i = 0; i < maxObjects; i++) {
            if (GameObject.objects[i] != null && GameObject.objects[i].active) {
                GameObject.objects[i].setup();
            }
        }
        // objectCount ends one past the highest slot still in use, so loops over objects skip the
        // empty tail.
        for (int i = maxObjects - 1; i >= 0; i--) {
            if (GameObject.objects[i] != null) {
                GameObject.objectCount = i + 1;
                return;
            }
        }
    };
    public static int[] valueTable;
    static final byte[] dirTable = {0, 0, 4, 1, 4, 2, 3, 2, 1, 3, -1, 3, -3, 2, -4, 1};
    static int auxCounter;
    static InputStream resourceStream;
    public static int gridSize = 20;
    public static int hudMaxWidth = 400;
    public static int hudY = 22;
    public static int activeSlot;
    static int workIndex;
    static int workCount;
    static int workOffset;
    /**
     * Outer and inner border colours: row 0 normal, row 1 while blinkCount runs.
     */
    static final int[][] hudColors = {{8713708, 5480088}, {16719904, 14684176}};
    public static int maxBar = 0;
    /**
     * Health bar colour pairs (edge, centre): above 60 percent, above 40 percent, and the rest.
     */
    public static final int[][] barColors = {
        {1543424, 2817792},
        {8928512, 16740864},
        {6750208, 16711680}
    };
    /**
     * Dialog panel state: 0 opening, 1 text typing, 2 page finished, 3 no text. -1 before any
     * dialog.
     */
    public static int menuState = -1;
    public static byte[] currentFrameData;
    public static String currentWrapped;
    public static int lineCount;
    public static SpriteSheet lastSprite = null;
    public static byte dropRate = 0;
    public static GameObject cameraTarget = null;
    /**
     * A rectangle in 8.8 world coordinates, min corner first. The hint bubble shows only while the
     * player is inside it. Example: 103167 >> 8 is pixel x 402.
     */
    public static int[][] bubbleBounds = {
        {103167, 290921},
        {133887, 334441}
    };
    public static GameObject bigBubble = null;
    public static boolean bubbleShown = false;
    public static boolean bubbleOpening = false;
    public static int maxViewX;
    public static int maxViewY;
    private static void drawFrame(Graphics g) {
        // Two-tone border around the screen; blinks while blinkCount is running.
        g.setClip(0, 0, 320, 240);
        int outerColor;
        int innerColor;
        // While blinking, the border is skipped on every even frame.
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
    private static void drawHud2(Graphics g) {
        int healthValue;

        // Determine health values.
        if (GameObject.player == null) {
            // Without a player nothing is drawn but the bar test, which uses health 0.
            healthValue = 0;
        } else if (!Unit.hero.mountMode) {
            healthValue = GameObject.player.health;
            if (healthValue > maxBar) {
                healthValue = maxBar;
            }

            drawSprite(g, 14, 0, 0, 5, 214, 0, 0);
        } else {
            healthValue = Unit.hero.mountRef.health;
            if (healthValue > maxBar) {
                healthValue = maxBar;
            }

            drawSprite(g, 14, 46, 0, 5, 214, 0, 0);
        }

        // Determine health threshold; a low bar blinks.
        int healthPercent = 100 * healthValue / maxBar;
        int healthState;
        if (healthPercent <= 60) {
            // A low bar is hidden for 5 of every 10 frames.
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
            drawBar(g, 29, 227, 32 * healthValue / maxBar, healthPercent);
        }

        // Draw the map or item HUD.
        if (enabledItems[stage]) {
            if (GameObject.paused) {
                return;
            }

            // mapIndexes[1] is the map height in tiles, so 16 * mapIndexes[1] is the bottom in
            // pixels. Example: a height of 620 tiles at 9600 pixels of track puts the marker at 0
            // when the vehicle is at the bottom and at 67 after 9600 pixels.
            if (mapIndexes != null) {
                int markerX;
                if (stage == 2) {
                    // Distance to the goal scaled to the 67-pixel track.
                    markerX = 67 * (16 * mapIndexes[1] - (Unit.hero.mountRef.position[1] >> 8)) / 10080;
                } else {
                    // Distance to the goal scaled to the 67-pixel track.
                    markerX = 67 * (16 * mapIndexes[1] - (Unit.hero.mountRef.position[1] >> 8)) / 9600;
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

            // On stage 7, while the second hero is active, its label and bar are drawn instead of
            // the rest.
            if (stage == 7 && Unit2.activeHero.active) {
                textRenderer.setPalette(0);
                textRenderer.drawText(g, texts[87], 20, 23, 1);
                Unit2.drawHealthBar(g);
                return;
            }

        }
    }
    private static void drawBar(Graphics g, int baseX, int baseY, int fillWidth, int tempoPercent) {
        // A four-row bar: edge colour on rows 0 and 3, centre colour on rows 1 and 2. The colour
        // set follows tempoPercent with the same thresholds as the blink.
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
        // The same four-row layout in fixed yellows.
        g.setColor(0xa0a000);
        g.fillRect(x, y, width, 1);
        g.setColor(0xffff00);
        g.fillRect(x, y + 1, width, 2);
        g.setColor(0xa0a000);
        g.fillRect(x, y + 3, width, 1);
    }
    private static void drawBadge(Graphics g) {
        Unit selected = Unit.selectedUnit;

        // Sheet 14 frames 49 and 50 show input modes 0 and 1, and no badge shows for other modes.
        if (selected != null && selected.active && selected.inputMode < 2) {
            int sourceY = 49 + selected.inputMode;
            drawSprite(g, 14, sourceY, 0, 160, 10, 0, 0);
        }
    }
    private static void updateMenus() {
        // Advances the panel state machine: opening waits for the open animation, then typing,
        // page done or no text follow isTextDone and hasNoText. It then ticks the active panel
        // actors.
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
                    hudActors[i].tickObject();
                }
            }
        }
    }
    public static int lockedFrame = 0;
    private static void resetPanels() {
        // setMenuState(0) first sets all three panels to sequence 0, and then each gets its
        // opening sequence. Panel 0's comes from the segment's second byte.
        setMenuState(0);

        hudActors[1].setSequence(12);

        int variant = currentFrameData[currentSegment + 1];
        hudActors[0].setSequence(variant + 0);

        hudActors[2].setSequence(9);
    }
    private static void setMenuState(int state) {
        menuState = state;

        for (int i = 0; i < 3; i++) {
            hudActors[i].setSequence(state);

            switch (state) {
                case 0:
                    // Marks when the panel opened. drawPanels waits 10 frames from here before
                    // drawing text.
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
        // Returns false when the stage has no such script row, and the caller then leaves dialogs
        // off.
        if (frameSetTable[stage][slot] == null) {
            return false;
        }

        currentSlot = slot;
        currentSegment = 0;

        boolean instantText = false;

        // Bits 8 to 15 of the parameter choose instant text. Example: 0x100 gives instant text,
        // and 0x0FF does not.
        if (((dropRate >> 8) & 255) > 0) {
            instantText = true;
        }

        setText(labels[frameSetTable[stage][currentSlot][currentSegment + 0]], textRenderer);

        dialogCharIndex = 0;

        currentText = getLine(dialogCharIndex);
        startText(currentText, instantText);

        currentFrameData = frameSetTable[stage][currentSlot];

        resetPanels();

        return true;
    }
    private static void setText(String text, SpriteSheet renderer) {
        lastSprite = renderer;

        // Wraps to 100 pixels and splits into blocks of three lines. lineCount is the number of
        // blocks, which getLine indexes.
        currentWrapped = renderer.wrapText(text, 100);
        SpriteSheet.splitLines(currentWrapped, 3);

        lineCount = SpriteSheet.lineBlockCount;
    }
    private static String getLine(int index) {
        // Returns block index of the wrapped text, using the start and end offsets that splitLines
        // stored. It is null past the last block or before any setText.
        if (lastSprite != null && lineCount >= index + 1) {
            return currentWrapped.substring(SpriteSheet.lineOffsets[index * 2], SpriteSheet.lineOffsets[index * 2 + 1]);
        }

        return null;
    }
    private static boolean isLastLine(int dialogCharIndex) {
        if (lineCount == dialogCharIndex + 1) {
            return true;
        }

        return false;
    }
    private static boolean isPanelReady() {
        // Ready once the opening animation (sequence 12) of panel 1 has ended. Any other sequence
        // counts as ready.
        if (hudActors[1].sequence == 12) {
            if (hudActors[1].animationEnded) {
                return true;
            }

            return false;
        }

        return true;
    }
    private static void drawPanels(Graphics g) {
        // The text starts 10 frames after the panel opened, so it does not appear over the opening
        // animation.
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
        // Draws the small hint bubble 20 pixels right of and 5 above the player, making its object
        // on first use.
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

        cameraTarget.drawAndAdvance(g, drawX, drawY);
    }
    private static boolean isBubbleAllowed() {
        // The hint shows only on stage 0, until markHintShown, and while the player is inside
        // bubbleBounds.
        if (stage != 0) {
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
        // True only on stage 0 when target is the unit2Table entry whose index is the player's
        // params[6].
        if (stage != 0) {
            return false;
        }

        int targetIndex = GameObject.player.params[6];
        int count = GameObject.unit2Table.length;

        for (int i = 0; i < count; i++) {
            if (target == GameObject.unit2Table[i] && i == targetIndex) {
                return true;
            }
        }

        return false;
    }
    public static void markHintShown() {
        // dropRate goes from 0 to 1 only once. It is saved by persistState, so the hint stays off
        // in later sessions.
        if (stage != 0) {
            return;
        }

        if (dropRate == 0) {
            dropRate = 1;
        }
    }
    private static int getScore() {
        return ((Unit) GameObject.player).extraStats[1];
    }
    private static void updateBubbles() {
        // Bubble states on stage 0: nothing, then opening once the score is above 0, then shown
        // after key bit 262144, then off for the session after key bit 32.
        if (stage != 0) {
            return;
        }

        if (!bubblesEnabled) {
            return;
        }

        if (bubblesSuppressed) {
            return;
        }

        if (bubbleOpening) {
            if (isKeyJustPressed(262144)) {
                bubbleOpening = false;
                bubbleShown = true;
                bigBubble = null;
            }

            return;
        }

        if (bubbleShown) {
            if (isKeyJustPressed(32)) {
                bubbleOpening = false;
                bubbleShown = false;
                bubblesEnabled = false;
                cameraTarget = null;
                bigBubble = null;
            }

            return;
        }

        int score = getScore();

        if (score > 0) {
            bubbleOpening = true;
        }
    }
    private static void drawBubbles(Graphics g) {
        if (stage != 0) {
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
            bigBubble.drawAndAdvance(g, drawX, drawY);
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
            cameraTarget.drawAndAdvance(g, drawX, drawY);
        }
    }
    public static final void drawSprite(Graphics g, int spriteIndex, int frame, int subFrame, int x, int y, int palette, int transform) {
        // Sets the palette on every call, because the sheet is shared and callers use different
        // palettes.
        sprites[spriteIndex].setPalette(palette);
        sprites[spriteIndex].drawPart(g, frame, subFrame, x, y, transform, 0, 0);
    }
    static int blinkCount = 0;
    private static void tickTimers() {
        // Counters only run in gameplay. When effectTimer reaches 0 the shared effect objects are
        // freed.
        if (currentMusic == 3) {
            blinkCount = blinkCount > 0 ? --blinkCount : 0;
            Unit2.alertLevel = Unit2.alertLevel > 0 ? --Unit2.alertLevel : 0;

            if (Unit2.alarmed && Unit2.alertLevel < 50) {
                Unit2.alarmed = false;
            }

            if (--GameObject.effectTimer <= 0) {
                GameObject.effectTimer = 0;
                GameObject.effectPool = null;
                GameObject.effect = null;
            }

        }
    }
    // Walks the segment in 20.12 fixed point and reports where it first crosses the rectangle's edge.
    public static boolean traceLine(int x1, int y1, int x2, int y2, int[] collisionObject, int[] lineHit) {
        if (lineHit != null) {
            lineHit[0] = x1;
            lineHit[1] = y1;
        }

        int dx = x2 - x1;
        int dy = y2 - y1;
        int sign = Math.max(Math.abs(dx) / 16, Math.abs(dy) / 16);

        // Twice as many steps as isPathClear, so samples are at most 8 pixels apart. Example: (0,
        // 0) to (32, 0) gives 5 steps of 6.4 pixels.
        sign = (sign << 1) + 1;

        dx = (dx << 12) / sign;
        dy = (dy << 12) / sign;
        x1 <<= 12;
        y1 <<= 12;

        // The test is for a change of inside or outside, so a segment starting inside reports
        // where it leaves.
        boolean collide = containsPoint(collisionObject, (x1) >> 12, (y1) >> 12);

        for (int i = 0; i < sign; i++) {
            x1 += dx;
            y1 += dy;

            if (containsPoint(collisionObject, (x1) >> 12, (y1) >> 12) != collide) {
                if (lineHit != null) {
                    lineHit[0] = (x1) >> 12;
                    lineHit[1] = (y1) >> 12;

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
        // Copies palette paletteInIndex with new alpha into slot paletteOutIndex. Fully
        // transparent entries are kept, entries that match paletteExIndex[j] get alphaStart -
        // alphaStep * j, and other entries get alphaStart.
        int[] srcPalette = sprites[spriteIndex].palettes[paletteInIndex];
        int[] dstPalette = null;

        if (srcPalette == null) {
            return;
        }

        dstPalette = new int[srcPalette.length];

        for (int i = 0; i < srcPalette.length; i++) {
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

                        int alpha = (alphaStart - alphaStep * j) << 24;

                        dstPalette[i] = alpha & ~0xffffff | srcPalette[i] & 16777215;
                        break;
                    }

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

        sprites[spriteIndex].palettes[paletteOutIndex] = dstPalette;
    }
    static int textStart = 0;
    /**
     * textStart is the first visible character and textEnd the last revealed one. lineEndTick
     * records the frame the text finished.
     */
    static int textEnd = 0;
    static int wordPending = 0;
    static int lastStepTick = 0;
    static int lineEndTick = 0;
    static String currentMessage = null;
    private static void drawWrappedText(SpriteSheet renderer, Graphics g, int x, int y, int pages) {
        // Reveals text each frame and draws it. Up to two more characters show per frame, stopping
        // early on a space or newline. Example: for "Hi there" from 'H', one frame reveals 'i' and
        // the space, and the next reveals 't' and 'h'.
        if (currentMessage == null) {
            return;
        }

        String text = currentMessage;

        if (hasElapsed(lastStepTick, wordPending)) {
            lastStepTick = frameCount;

            // Reveal up to two more characters, stopping early at a word or line break.
            int idx = 0;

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
                        // The last character records lineEndTick, which advanceText uses in
                        // instant mode.
                        if (textEnd == text.length() - 1) {
                            lineEndTick = frameCount;
                            idx++;
                            continue;
                        }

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

        renderer.drawWrappedText(g, text, textStart, textEnd + 1, x, y, pages, false);
    }
    static int lineCounter;
    static boolean inMenu = false;
    private static boolean drawTextStep(SpriteSheet renderer, Graphics g, int x, int y, int limitLine, int pages) {
        // Reveals one character per frame and draws from textStart. In menus it runs up to 7 more
        // characters to the next newline. It returns false when the box scrolled, so the caller
        // can clear it before the next draw.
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
        // Sets instant mode and restarts the reveal from the first character.
        fastText = use_top;
        resetText(text);
    }
    private static void resetText(String text) {
        // Null means no dialog text, which hasNoText and isTextDone report.
        currentMessage = text;
        textStart = 0;
        textEnd = 0;
        wordPending = 0;
        lastStepTick = 0;
        lineCounter = 0;
    }
    private static void skipToEnd() {
        // Shows the whole text at once.
        if (currentMessage == null) {
            return;
        }

        textEnd = currentMessage.length() - 1;
    }
    private static boolean isTextDone() {
        // Null counts as done.
        if (currentMessage == null) {
            return true;
        }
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
    private static int advanceText() {
        // Returns 1 when a finished page is confirmed: fire in normal mode, or 10 frames after it
        // finished in instant mode. Returns 2 when fire only revealed the rest of the page, and 0
        // otherwise.
        if (isTextDone()) {
            if ((!fastText && isKeyJustPressed(16416)) || (fastText && hasElapsed(lineEndTick, 10))) {
                return 1;
            }
        } else if (!fastText && isKeyJustPressed(16416)) {
            skipToEnd();
            return 2;
        }

        return 0;
    }
    public static void resetView() {
        // The minimap draws 2 pixels per tile in a 40-pixel window, so the view can start at most
        // 40 pixels before the map's minimap width. Example: mapWidth 100 gives 160.
        initMinimap();
        maxViewX = mapWidth * 2 - 40;
        maxViewY = mapHeight * 2 - 40;
        System.gc();
    }
    static int[] bigMap;
    public static int mmTimer;
    public static GameObject exitActor = null;
    public static final int[] palettePlayer = {12918045, 16752672, 16752672, 10491928};
    public static final int[] paletteEnemy = {12918045, 3340850, 3340850, 10491928};
    public static final int[] paletteNeutral = {12918045, 16720932, 16720932, 10491928};
    public static final int[] paletteLight = {3435320, 16777215, 16777215, 2311205};
    public static final int[] paletteAlert = {16592360, 16711680, 16711680, 16253919};
    public static int viewX;
    public static int viewY;
    public static Image hudImage;
    public static Graphics miniGfx;
    static int miniX = 272;
    static int clipX;
    static int clipY;
    static int clipW;
    static int clipH;
    /**
     * Digit strings compared with what was typed before the terminating key, one per debug action
     * in handleCommand.
     */
    public static final String[] cheatCodes = {"11", "12", "13", "14", "15", "16", "17", "18", "19", "9426496649464", "5498269426", "21"};
    public static String cheatBuf = "";
    public static boolean showGrid;
    /**
     * Text ids for the soft key labels. -1 hides a label.
     */
    static int softLeft = -1;
    static int softRight = -1;
    public static int subState;
    /**
     * Text ids for the level list, one per level.
     */
    public static int[] menuIcons = {37, 38, 39, 40, 41, 42, 43, 44};
    public static boolean blinkOn = false;
    /**
     * How many difficulty entries the difficulty list shows. It becomes 4 after the last level is
     * finished, and it is saved.
     */
    public static int difficultyLevel = 3;
    /**
     * Text ids of the difficulty entries.
     */
    public static int[] subIcons = {55, 56, 57, 58};
    /**
     * Best reward per difficulty and level. -9999 marks no record.
     */
    public static int[][] records = new int[4][8];
    private static SpriteSheet logoSprite = null;
    private static String creditsText;
    private static int creditsLines = 0;
    private static int creditsOffset = 0;
    public static int difficulty2 = 1;
    private static String msgKey;
    private static String hintText = null;
    /**
     * Which main menu entries can be selected. setState(13) sets entries 0 and 3.
     */
    public static boolean[] slotEnabled = {false, true, true, true, true, true, true, true};
    public static String[] menuLabels = new String[3];
    public static int highlightIndex;
    public static byte mode;
    static boolean[] enabled;
    private static boolean fancyButtons;
    public static SpriteSheet backgroundSprite;
    private static int frameIdx;
    private static boolean fxOn;
    private static int blinkTimer2;
    /**
     * Sound effect switch: playSound ignores sounds below 10 while it is false.
     */
    static boolean loadingFlag;
    /**
     * Music switch: playSound ignores sounds 10 and up while it is false.
     */
    static boolean helpOn;
    static boolean hasMenu;

    private static void drawMinimapFrame(Graphics graphics) {
        // While minimapOn, the window shows the animated exitActor on a plain fill instead of
        // tiles and dots.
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
        // Centres the 40-pixel window on the hero at 2 pixels per 16-pixel tile. Example: hero x
        // 800 is tile 50, so 100 - 20 = 80.
        viewX = (Unit.hero.position[0] >> 8) * 2 / 16 - 8 - 12;
        viewY = (Unit.hero.position[1] >> 8) * 2 / 16 - 8 - 12;
        if (--mmTimer + 10 < 8) {
            mmTimer = 48;
        }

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

        if (minimapOn) {
            if (exitActor == null) {
                exitActor = new GameObject(14, 0, 0, 0, 0, 53);
            }

            exitActor.tickObject();
        }

        // scrollTo draws any newly exposed minimap tiles into hudImage.
        scrollMap(viewX, viewY);
    }
    private static void drawMinimapDots(Graphics graphics) {
        // Plots each active object as a 2x2 dot in colour [1] of its palette: type 0 light, type 1
        // by kind and status, kinds 36 and 107 alert. Kind 36 is hidden 1 frame in 5.
        graphics.setClip(miniX - 1, 8, 42, 40);

        for (int i = 0; i < GameObject.objectCount; ++i) {
            if (GameObject.objects[i] != null && GameObject.objects[i].active && GameObject.objects[i].position != null) {
                int x = miniX + ((GameObject.objects[i].position[0] >> 8) * 2 / 16 - viewX);
                int y = 8 + ((GameObject.objects[i].position[1] >> 8) * 2 / 16 - viewY);
                int[] colors = null;
                if (GameObject.objects[i].type == 0) {
                    colors = paletteLight;
                } else if (GameObject.objects[i].type == 1) {
                    // Event kinds show only while not in their idle statuses: 7 for kind 100, 5
                    // for 101 and 3 for 103. Kind 104 shows when its params[1] is set and its
                    // status is not 0.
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
                        if (frameCount % 5 > 3) {
                            continue;
                        }

                        colors = paletteAlert;
                    } else if (GameObject.objects[i].kind == 107) {
                        colors = paletteAlert;
                    }
                }

                if (colors != null) {
                    graphics.setColor(colors[1]);
                    graphics.fillRect(x, y, 2, 2);
                }
            }
        }

    }
    private static int[] getDotColors(GameObject obj) {
        // Picks a palette by kind and status. Anything not listed falls back to palettePlayer.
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
        // Objects whose icon type is 0 get no icon.
        if (obj.getIconType() == 0) {
            return;
        }

        drawSprite(g, 20, 0 + obj.getIconFrame(), 0, x, y, 0, 0);
    }
    private static void initMinimap() {
        // A 42x42 image with 2 pixels per tile wraps every 21 tiles. The clip fields hold the
        // 40x40 on-screen window at (miniX, 8).
        hudImage = Image.createImage(42, 42);
        miniGfx = hudImage.getGraphics();
        resetScrollCache(1);
        clipX = miniX;
        clipY = 8;
        clipW = 40;
        clipH = 40;
    }
    private static void scrollMap(int x, int y) {
        // The minimap layer scrolls in 2-pixel tiles, 21 by 21, which fills the 42-pixel wrapped
        // image.
        scrollTo(x, y, 1, 2, 2, 21, 21);
    }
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

        miniGfx.setClip(0, 0, 42, 42);

        for (int x = x0; x < x1; ++x) {
            for (int y = y0; y < y1; ++y) {
                renderTile(x, y);
            }
        }

    }
    private static void renderTile(int x, int y) {
        // Each cell is filled 3x3 at a 2-pixel pitch, so it overlaps its neighbours by one pixel.
        // Blocked cells (flag 8) keep the first colour.
        int px = x * 2 % 42;
        int py = y * 2 % 42;
        miniGfx.setColor(2991532);
        miniGfx.fillRect(px, py, 3, 3);
        if (!hasTileFlags(x, y, 8)) {
            miniGfx.setColor(2906974);
            miniGfx.fillRect(px, py, 3, 3);
        }

    }
    private static void drawMapTiles(Graphics g) {
        // The same four-piece wrap as blitBackBuffer, with a 42-pixel period. Example: viewX 50
        // gives offX 8 and pieces 34 and 8 wide.
        int offX = viewX % 42;
        int offY = viewY % 42;
        int w1 = 42 - offX;
        int w2 = 42 - w1;
        int h1 = 42 - offY;
        int h2 = 42 - h1;
        drawClipped(g, miniX, 8, w1, h1, miniX - offX, 8 - offY);
        drawClipped(g, miniX + w1, 8, w2, h1, miniX + w1, 8 - offY);
        drawClipped(g, miniX, 8 + h1, w1, h2, miniX - offX, 8 + h1);
        drawClipped(g, miniX + w1, 8 + h1, w2, h2, miniX + w1, 8 + h1);
    }
    private static void drawClipped(Graphics g, int x, int y, int w, int h, int srcX, int srcY) {
        // Intersects with the minimap window before drawing.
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
            g.drawImage(hudImage, srcX, srcY, 20);
        }
    }
    // Debug codes typed as digits on the keypad.
    private static void handleCommand(Graphics graphics) {
        if (cheatReady) {
            cheatBuf = "";

            // cheatLen - 1 leaves out the terminating key. Example: digits 1, 1, 0 with cheatLen 3
            // give "11".
            for (int i = 0; i < cheatLen - 1; ++i) {
                cheatBuf = new StringBuffer().append(cheatBuf).append(Integer.toString(cheatDigits[i])).toString();
            }

            cheatLen = 0;
            cheatReady = false;
        }

        // The first code shows the frame rate and memory on every frame until another code is
        // entered. The others act once and clear the buffer, except the last three, which draw a
        // full-screen display each frame.
        if (cheatBuf.equals(cheatCodes[0])) {
            graphics.setClip(0, 0, 320, 240);
            drawFps(graphics);
            drawMemory(graphics);
        } else if (cheatBuf.equals(cheatCodes[1])) {
            active = !active;
            cheatBuf = "";
        } else if (cheatBuf.equals(cheatCodes[2])) {
            if (Unit.hero != null) {
                Unit.hero.stunned = !Unit.hero.stunned;
            }

            cheatBuf = "";
        } else if (cheatBuf.equals(cheatCodes[3])) {
            // Sets the level list to show all eight levels.
            lastIndex = 7;
            cheatBuf = "";
        } else if (cheatBuf.equals(cheatCodes[4])) {
            if (Unit.hero != null) {
                if (Unit.autoMode) {
                    Unit.hero.exitAutoMode();
                } else {
                    Unit.hero.enterAutoMode();
                }
            }

            cheatBuf = "";
        } else if (cheatBuf.equals(cheatCodes[5])) {
            GameObject.debugDraw = !GameObject.debugDraw;
            cheatBuf = "";
        } else if (cheatBuf.equals(cheatCodes[6])) {
            if (GameObject.focusTarget != null) {
                GameObject.focusTarget.setDirectionSequence(2, 2);
            }

            cheatBuf = "";
        } else if (cheatBuf.equals(cheatCodes[7])) {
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
        // Fills the screen with a fixed string in 24 rows of random colour and position, moving
        // down by one row each frame.
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 320, 240);
        Random random = new Random();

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
        // Frames per second from the time since startTime. The + 1 avoids dividing by zero.
        g.drawString(new StringBuffer().append("fps: ").append(1000L / (System.currentTimeMillis() - startTime + 1L)).append("  s_progress:").append(progress).toString(), 10, 25, 0);
    }
    private static void drawMemory(Graphics g) {
        // Used, total and free heap in kilobytes.
        long total = Runtime.getRuntime().totalMemory() / 1024L;
        long free = Runtime.getRuntime().freeMemory() / 1024L;
        g.drawString(new StringBuffer().append("U:").append(total - free).append("  T:").append(total).append("  F:").append(free).toString(), 10, 10, 0);
    }
    private static int toDigit(int ch) {
        // Example: '7' (55) gives 7. '#' (35) gives -13, and it also ends the code.
        return ch - 48;
    }
    private static void drawText(Graphics graphics) {
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 320, 240);
        graphics.setColor(16711680);
        // Prints the accent character table in 25-character rows twice, in the system font at the
        // top and in the bitmap font from y 120, for comparing glyphs.
        String text = SpriteSheet.accentTable;

        int length = text.length();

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
        // Passes the negated point as the render offset, so the object is drawn with its position
        // shifted by (x, y).
        obj.render(graphics, 0 - x, 0 - y);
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
            // The left label is anchored bottom-left at x 5 and the right label bottom-right at x
            // 315.
            textRenderer.drawText(graphics, texts[softLeft], 5, 240, 36);
        }
        if (softRight != -1) {
            textRenderer.drawText(graphics, texts[softRight], 315, 240, 40);
        }

    }
    private static int pollKeys(int count) {
        // Up (1028) and down (2304) move subState through count entries with wrap-around. Each
        // press skips at most one disabled entry. The other keys are just reported. Returns the
        // matched key mask, or 0. Example: count 8 and subState 0, then up, gives 7.
        if (isKeyJustPressed(1028)) {
            --subState;
            subState = subState < 0 ? count - 1 : subState % count;
            if (enabled != null && subState < enabled.length && !enabled[subState]) {
                --subState;
                subState = subState < 0 ? count - 1 : subState % count;
            }
            return 1028;
        } else if (isKeyJustPressed(2304)) {
            ++subState;
            subState = subState < 0 ? count - 1 : subState % count;
            if (enabled != null && subState < enabled.length && !enabled[subState]) {
                ++subState;
                subState = subState < 0 ? count - 1 : subState % count;
            }
            return 2304;
        } else if (isKeyJustPressed(4112)) {
            return 4112;
        } else if (isKeyJustPressed(8256)) {
            return 8256;
        } else if (isKeyJustPressed(49184)) {
            return 49184;
        } else {
            return isKeyJustPressed(65536) ? 65536 : 0;
        }
    }

    private static void handleConfirm() {
        // Level list: fire chooses level subState and goes to the difficulty list, and back
        // returns to the main menu with the second entry selected.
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
        // Moves to the next level after unloading the current one. After level 7 it wraps to 0,
        // then the level intro starts.
        unloadStage();
        ++currentScore;
        if (currentScore >= 8) {
            currentScore = 0;
        }

        setState(1);
    }

    private static void setState(int state) {
        // Runs the entry work for state, then records the state being left in defaultScrollOffset
        // and stores the new one. The entry work therefore still sees the old currentMusic, as
        // case 23 does when it checks for the pause menu. It also stops any device vibration.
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
                // Loading: menu images are uncached and sounds stopped to free memory, progress
                // restarts at 0, and input stays locked until the level begins.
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
                progress = 0;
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
                // Continue screen: the object table is dropped first, then the menu art it needs
                // is loaded.
                GameObject.objectData = null;
                GameObject.objectCount = 0;
                System.gc();
                loadContinueAssets();
                subState = 0;
                frameIdx = 0;
                setSoftKeys(-1, -1);
                break;
            case 5:
                if (selectedIndex == 0) {
                    // The resume point becomes the next level, or -1 after the last, and the best
                    // reward for this level and difficulty is kept before saving.
                    lastChannelA = currentScore < 7 ? currentScore + 1 : -1;
                    lastChannelB = difficulty;
                }

                lastIndex = lastIndex >= currentScore ? lastIndex : currentScore;
                if (currentScore == 7) {
                    // Finishing level 7 unlocks a fourth difficulty. blinkOn shows the unlock
                    // notice only the first time.
                    if (difficultyLevel == 4) {
                        blinkOn = false;
                    } else {
                        blinkOn = true;
                    }

                    difficultyLevel = 4;
                }

                setSoftKeys(-1, -1);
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
                // Labels are rebuilt with the current on or off text (33 or 34) for music, effects
                // and vibration.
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
                // The continue entry is enabled only when there is a resume point, and the cursor
                // starts on it. The link entry follows hasMenu. highlightIndex marks the entry
                // whose text id is 7.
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
                // Global strings 0 to 87 come from text block 0 and are kept in texts. Entries 60
                // and 62 are moved out or freed.
                loadTextBlock(0);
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

        defaultScrollOffset = currentMusic;
        // Must come last, so every case above sees the state being left.
        currentMusic = state;
    }
    private static void drawMenuA(Graphics graphics) {
        drawTitleScreen(graphics, 1);
        drawLogo(graphics);
        drawFrame(graphics);
        // Shows lastIndex + 1 levels, that is, those reached so far.
        drawItemList(graphics, menuIcons, lastIndex + 1, subState, 160, 78, 16, 90);
    }
    private static void drawMenuB(Graphics graphics) {
        drawTitleScreen(graphics, 1);
        drawLogo(graphics);
        drawFrame(graphics);
        drawLabeledButton(graphics, texts[79], 85, 78, 150, false);
        drawItemList(graphics, subIcons, difficultyLevel, subState, 160, 120, 16, 90);
    }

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
        if (phase >= 0 && phase < 5) {
            textRenderer.setPalette(2);
            textRenderer.drawText(graphics, texts[3], 160, 220, 17);
        }
        logoTimer++;
    }

    private static void updateIntroScreen_original() {
        // The logo palette is cached here in the update thread, and fire goes on to the main menu.
        if (logoSprite != null && logoSprite.isNotCached(1)) {
            logoSprite.cacheImages(1, 0, -1, -1);
        }
        if (isKeyJustPressed(16416)) {
            setState(13);
        }
    }

    private static void drawIntroScreen(Graphics intro) {
        clearScreen2();
        intro.setClip(0, 0, 320, 240);
        // For 40 frames the logo image and texts[63] are shown. At frame 40 the hint text is
        // wrapped, split into pages of 16 lines and drawn page by page.
        if(textTimer == 40) {
            hintText = textRenderer.wrapText(hintText, 310);
            SpriteSheet.splitLines(hintText, 16);
            textImage = null;
        } else if(textTimer == 0) {
            textRenderer.setLineSpacing(5);
        }
        if(textTimer < 40) {
            textRenderer.drawWrappedText(screenGraphics, texts[63], 0, texts[63].length(), 160, 125, 17, false);
            screenGraphics.setClip(0, 0, 320, 240);
            screenGraphics.drawImage(textImage, 160, 60, 17);
        } else {
            textRenderer.drawLine(screenGraphics, hintText, SpriteSheet.blockIndex, 160, 125, 3);
        }
    }

    private static void updateIntroTimer() {
        textTimer++;
        // Turns a page every 40 frames after the first 40, and leaves when past the last page.
        // Example: 3 pages leave at frame 161. The intro strings are freed on the way out.
        if(textTimer > 40 && textTimer % 40 == 0) {
            SpriteSheet.blockIndex++;
        }
        if(textTimer > (SpriteSheet.lineBlockCount + 1) * 40) {
            setState(11);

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
        textRenderer.drawText(graphics, texts[2], 160, 120, 17);
    }

    private static void handleLoadingKeys() throws Exception {
        // Fire keeps sound on and loads the save. Back turns music and effects off first. loadGame
        // does not read the sound flags back, so this choice stands.
        if (textRenderer != null && textRenderer.isNotCached(2)) {
            textRenderer.cacheImages(2, 0, -1, -1);
        }
        if (isKeyJustPressed(49184)) {
            loadGame();
            playSoundSimple(10);
            setState(12);
            texts[2] = null;
        } else if (isKeyJustPressed(65536)) {
            setState(12);
            loadingFlag = false;
            helpOn = false;
            stopFinishedSounds();
            loadGame();
            texts[2] = null;
        }
    }

    private static int findSevenIndex() {
        int[] ids = menuItemIds;
        int n = ids.length;
        for (int i = 0; i < n; i++)
            if (ids[i] == 7) return i;
        return -1;
    }

    /**
     * Text ids of the continue screen entries: checkpoint, restart, quit.
     */
    private static final int[] continueMenuIds = {12, 13, 14};

    private static int menuX = 160;
    private static int menuY = 100;
    private static int menuSpacingX = 15;
    private static int menuSpacingY = 80;

    private static void drawLogo(Graphics graphics) {
        if (dialogSprite == null) {
            openLibrary("/mm", false);
            dialogSprite = new SpriteSheet();
            dialogSprite.parseData(readLibraryEntry(0, false), 0, 0);
            closeLibrary();
        }
        // Only loads the /mm entry 0 sheet once. Other screens null dialogSprite to free it.
        dialogSprite.drawAnimation(graphics, 5, 160, 31, 0, 0, 0);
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
        // Blinks only on the main menu in mode 0: shown on frames 0 to 4 of each cycle and hidden
        // on 5 to 9, and at 10 the timer resets.
        if (currentMusic == 13 && mode == 0) {
            if (blinkTimer % 15 < 5) {
                textRenderer.drawAnimation(graphics, 147, cursorDrawX - 1, cursorDrawY, 20, 0, 0);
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
        // Draws itemCount buttons from their text ids. Disabled entries are skipped without taking
        // a row. The selected one is shifted 8 pixels right. On the main menu the entry at
        // highlightIndex is drawn again in palette 1 and sets the cursor position.
        int count = itemCount;
        int y = startY;

        for (int index = 0; index < count; index++) {
            if (enabled != null && index < enabled.length && !enabled[index]) continue;
            String label = texts[itemIds[index]];
            int x = centerX;
            boolean isSelected = false;
            if (selected == index) {
                x += 8;
                isSelected = true;
            }
            drawLabeledButton(graphics, label, x - (buttonWidth >> 1), y, buttonWidth, isSelected);
            if(currentMusic == 13 && index == highlightIndex) {
                textRenderer.setPalette(1);
                textRenderer.drawText(graphics, label, (x - (buttonWidth >> 1) + (buttonWidth >> 1)), y + 11, 17);

                cursorDrawX = x + 52;
                cursorDrawY = y + 12;
            }
            y += itemHeight;
        }
    }
    private static void drawStringList(Graphics graphics, String[] stringArray, int itemCount, int selected, int centerX, int startY, int itemHeight, int buttonWidth) {
        // Like drawItemList but for ready-made strings, with a 10-pixel shift and no disabled
        // entries.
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
        // The label is centred on the button. Palette 1 is used when selected and palette 2
        // otherwise.
        drawButtonFrame(graphics, x, y, width, isSelected);
        if (isSelected) {
            textRenderer.setPalette(1);
            graphics.setColor(16711680);
        } else {
            textRenderer.setPalette(2);
            graphics.setColor(35020);
        }
        textRenderer.drawText(graphics, label, x + (width >> 1), y + 11, 17);
    }

    private static void drawButtonFrame(Graphics graphics, int x, int y, int width, boolean isSelected) {
        // A 14-pixel-tall outline with its corner pixels left open. With fancyButtons only the
        // selected button gets a 25 percent fill. Without them both states get solid fills.
        int colour;
        if (isSelected) {
            colour = 16711680;
        } else {
            colour = 35020;
        }
        graphics.setColor(colour);
        graphics.drawLine(x, y + 1, x, y + 14 - 2);
        graphics.drawLine(x + 1, y, x + width - 2, y);
        graphics.drawLine(x + 1, y + 14 - 1, x + width - 2, y + 14 - 1);
        graphics.drawLine(x + width - 1, y + 1, x + width - 1, y + 14 - 2);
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
        x = (x >> 8) - cameraX - 0;
        y = (y >> 8) - cameraY - 0 - 15;
        // The marker shows only once the camera is at y 1450 or below. Above that, cursorVisible
        // is cleared.
        if (cameraY < 1450) {
            cursorVisible = false;
        } else {
            sprites[2].drawPart(graphics, 56, 0, x, y, 0, 0, 0);
        }
    }

    private static void loadMenuAssets() {
        // Results screen art from /mm: logo (entry 1) with every frame cached, background (entry
        // 3), and the transition objects. outroTransition is set to loop mode 0 here and to 1 on
        // the continue screen.
        openLibrary("/mm", false);
        if (logoSprite == null) {
            logoSprite = new SpriteSheet();
            logoSprite.parseData(readLibraryEntry(1, false), 0, 0);
            for (int i = 0; i < logoSprite.frameCount; i++) {
                logoSprite.cacheImages(i, 0, -1, -1);
            }
            logoSprite.setPalette(1);
        }
        if (introTransition == null) {
            introTransition = new GameObject();
            introTransition.setSprite(logoSprite, 4);
            introOverlay = new GameObject();
            introOverlay.setSprite(logoSprite, 5);
        }
        if (backgroundSprite == null) {
            backgroundSprite = new SpriteSheet();
            backgroundSprite.parseData(readLibraryEntry(3, false), 0, 0);
            for (int i = 0; i < backgroundSprite.frameCount; i++) {
                backgroundSprite.cacheImages(i, 0, -1, -1);
            }
        }
        if (outroTransition == null) {
            outroTransition = new GameObject();
            outroTransition.setSprite(backgroundSprite, 0);
            outroTransition.setLoopMode(0);
        }
        closeLibrary();
        subState = 0;
        frameIdx = 0;
        transitionDone = false;
    }

    private static void handleMainKeys() {
        // Difficulty list: fire starts the chosen level at difficulty subState. Back goes to the
        // level list on the level-select path, and to the main menu otherwise.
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
        // Clears with the current colour, then draws the four corner frames of the logo sheet,
        // each centred on its own size in a screen corner.
        if (logoSprite == null) {
            openLibrary("/mm", false);
            logoSprite = new SpriteSheet();
            logoSprite.parseData(readLibraryEntry(1, false), 0, 0);
            for (int i = 0; i < 1; i++) {
                logoSprite.cacheImages(i, 0, -1, -1);
            }
            closeLibrary();
        }
        graphics.fillRect(0, 0, 320, 240);
        logoSprite.setPalette(palette);
        logoSprite.drawAnimation(graphics, 0, logoSprite.getFrameWidth(0) >> 1, logoSprite.getFrameHeight(0) >> 1, 0, 0, 0);
        logoSprite.drawAnimation(graphics, 1, 320 - (logoSprite.getFrameWidth(1) >> 1), logoSprite.getFrameHeight(0) >> 1, 0, 0, 0);
        logoSprite.drawAnimation(graphics, 2, logoSprite.getFrameWidth(2) >> 1, 240 - (logoSprite.getFrameHeight(2) >> 1), 0, 0, 0);
        logoSprite.drawAnimation(graphics, 3, 320 - (logoSprite.getFrameWidth(3) >> 1), 240 - (logoSprite.getFrameHeight(3) >> 1), 0, 0, 0);
    }

    private static void handleMenuKeys() {
        // Keys are ignored until the outro animation ends. Fire goes on to the next level, or to
        // the final screen after level 7. Back quits to the main menu, except after the last level
        // on the story path.
        if (outroTransition != null)
            return;
        if(isKeyJustPressed(49184) && selectedIndex != 1) {
            if(currentScore == 7) {
                introTransition = null;
                logoSprite = null;
                dialogSprite = null;
                clearInput();
                unloadStage();
                progress = 0;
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
        if (isKeyJustPressed(65536)) {
            if (currentScore == 7 && selectedIndex == 0) {
                return;
            }
            introTransition = null;
            logoSprite = null;
            dialogSprite = null;
            backgroundSprite = null;
            clearInput();
            unloadStage();
            progress = 0;
            subState = 0;
            setState(13);
        }
    }

    private static void drawMenu(Graphics g) {
        // State 14 is the options list from the main menu, with title art. State 10 is the same
        // list from the pause menu, drawn smaller on black.
        if(currentMusic == 14) {
            drawTitleScreen(g, 1);
            drawLogo(g);
            drawFrame(g);
            drawStringList(g, menuLabels, menuLabels.length, subState, 160, 90, 16, 100);
        } else {
            clearScreen2();
            drawLogo(g);
            drawStringList(g, menuLabels, menuLabels.length, subState, 160, 80, 15, 80);
        }
    }

    private static void handleSelectInput() {
        // Maps keys to link-menu codes: 5 fire, 6 back, 1 up, 2 down, 3 left, 4 right. The main
        // menu returns when updateMenu reports it is done.
        int input = 0;

        if (isKeyJustPressed(49184))
            input = 5;
        else if (isKeyJustPressed(65536))
            input = 6;
        else if (isKeyJustPressed(1028))
            input = 1;
        else if (isKeyJustPressed(2304))
            input = 2;
        else if (isKeyJustPressed(4112))
            input = 3;
        else if (isKeyJustPressed(8256))
            input = 4;

        boolean done;
        if (done = updateMenu(input)) {
            setState(13);
        }
    }

    public static GameObject introTransition;
    public static GameObject introOverlay;
    public static SpriteSheet menuSprite;
    public static GameObject menuAnimator;
    private static boolean transitionDone;
    public static GameObject outroTransition;

    private static void loadContinueAssets() {
        // Continue screen art: the results art plus the menu animation sheet (/mm entry 2). Pieces
        // already loaded are kept.
        openLibrary("/mm", false);
        if (logoSprite == null) {
            logoSprite = new SpriteSheet();
            logoSprite.parseData(readLibraryEntry(1, false), 0, 0);
            for (int i = 0; i < logoSprite.frameCount; i++) {
                logoSprite.cacheImages(i, 0, -1, -1);
            }
            logoSprite.setPalette(1);
        }
        if (introTransition == null) {
            introTransition = new GameObject();
            introTransition.setSprite(logoSprite, 4);
            introOverlay = new GameObject();
            introOverlay.setSprite(logoSprite, 5);
        }
        if (menuSprite == null) {
            menuSprite = new SpriteSheet();
            menuSprite.parseData(readLibraryEntry(2, false), 0, 0);
        }
        if (menuAnimator == null) {
            menuAnimator = new GameObject();
            menuAnimator.setSprite(menuSprite, 0);
        }
        if (backgroundSprite == null) {
            backgroundSprite = new SpriteSheet();
            backgroundSprite.parseData(readLibraryEntry(3, false), 0, 0);
            for (int i = 0; i < backgroundSprite.frameCount; i++) {
                backgroundSprite.cacheImages(i, 0, -1, -1);
            }
        }
        if (outroTransition == null) {
            outroTransition = new GameObject();
            outroTransition.setSprite(backgroundSprite, 0);
            outroTransition.setLoopMode(1);
        }
        closeLibrary();
        transitionDone = false;
        frameIdx = 0;
    }

    private static void drawContinueScreen(Graphics graphics) {
        // Black bars close in from top and bottom over seven frames while the opening animation
        // plays. Then the logo holds, the outro plays, and once it reports done the menu appears.
        frameIdx++;
        if (introTransition != null) {
            clearScreen2();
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
            introTransition.drawAndAdvance(graphics, 160, 120);
            introOverlay.drawAndAdvance(graphics, 160, 120);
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
                if (outroTransition.drawAndAdvance(graphics, 160, 120)) {
                    outroTransition = null;
                    backgroundSprite = null;
                    setSoftKeys(48, -1);
                }
            } else {
                menuAnimator.drawAndAdvance(graphics, 160, 105);
                drawMenuEntries(graphics);
            }
        }
    }

    private static void drawTransitionOut(Graphics graphics) {
        // The same closing bars and outro as the continue screen. When done, the soft keys depend
        // on the path and level, then the background frame and the results are drawn.
        if (introTransition != null) {
            clearScreen2();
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
            introTransition.drawAndAdvance(graphics, 160, 120);
            introOverlay.drawAndAdvance(graphics, 160, 120);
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
                if (outroTransition.drawAndAdvance(graphics, 160, 120)) {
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
                    backgroundSprite.drawAnimation(graphics, 69, 160, 30, 0, 0, 0);
                }
                drawResults(graphics);
            }
        }
    }

    private static void handleTransitionResult() {
        // Continue menu: 0 restarts from the checkpoint and 1 restarts the level, both counting a
        // retry for missPenalty. 2 quits to the main menu and records the resume point.
        if (outroTransition != null)
            return;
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
                        unloadStage();
                        progress = 0;
                        subState = 0;
                        if (selectedIndex == 0) {
                            lastChannelA = currentScore;
                            lastChannelB = difficulty;
                        }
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

    /**
     * Text ids of the main menu entries. Text id 7 is at index 3, which findSevenIndex returns.
     */
    public static final int[] menuItemIds = new int[]{
            5, 4, 6, 7, 8, 9, 10, 11
    };

    public static int blinkTimer;

    public static int cursorDrawX;
    public static int cursorDrawY;
    private static int logoTimer = 0;

    private static int textTimer = 0;
    private static Image textImage = null;

    private static void drawCreditsScreen(Graphics g) {
        // The text scrolls up by difficulty2 pixels per frame and starts again once it has moved
        // its own height (12 pixels a line) plus a screen. The black strips at top and bottom hide
        // text that has left the frame.
        drawTitleScreen(g, 1);

        g.setClip(0, 0, 320, 240);

        textRenderer.setLineSpacing(4);
        textRenderer.setPalette(2);
        textRenderer.drawWrappedText(g, creditsText, 0, creditsText.length(), 160,
                240 - creditsOffset, 1, true);

        creditsOffset += difficulty2;
        if (creditsOffset - 240 >= creditsLines * 12) {
            creditsOffset = 0;
        }

        // erase everything out of the screen
        g.setColor(0x000000);
        g.fillRect(0, 0, 320, 17);
        g.fillRect(0, 223, 320, 17);
    }

    private static int countLines(String text) {
        // Newlines plus one, so text with no newline is one line.
        int lineCount = 0;
        for (int i = 0; i < text.length(); ++i) {
            if (text.charAt(i) == '\n') {
                ++lineCount;
            }
        }
        return ++lineCount;
    }

    private static void handleCreditsKeys() {
        // Down cycles the speed 1, 2, 3, 4, 1. Up gives (speed + 3) % 4, so 1 becomes 0 and the
        // text stops.
        if (isKeyJustPressed(65536)) {
            setState(13);
            creditsText = null;
            return;
        }
        if (isKeyJustPressed(2304)) {
            difficulty2 = (difficulty2 % 4) + 1;
            return;
        }
        if (isKeyJustPressed(1028)) {
            difficulty2 = (difficulty2 + 3) % 4;
            return;
        }
    }

    private static void loadCreditsText() {
        loadTextBlock(0);
        creditsText = getText(60);
        clearTextCache();
        // The version comes from the MIDlet-Version application property.
        String version = ((MIDlet) GloftGRAW.instance).getAppProperty("MIDlet-Version");
        // the credits text holds a placeholder for the application version
        int idx = creditsText.indexOf("%VVVVVV");
        creditsText = new StringBuffer().append(creditsText.substring(0, idx)).append(version).append(creditsText.substring(idx + "%VVVVVV".length())).toString();
    }

    private static void drawOptionsList(Graphics g, boolean isHelp) {
        // Draws the current page of the help text. The triangles show when earlier or later pages
        // exist.
        if (isHelp) {
            drawTitleScreen(g, 1);
        } else {
            clearScreen2();
        }

        textRenderer.setLineSpacing(4);
        textRenderer.setPalette(2);
        textRenderer.drawLine(g, msgKey, SpriteSheet.blockIndex, 160, 120, 3);

        g.setColor(0x84F5EC);
        if (SpriteSheet.blockIndex > 0) {
            g.fillTriangle(126, 230, 134, 230, 130, 226);
        }
        if (SpriteSheet.blockIndex < SpriteSheet.lineBlockCount - 1) {
            g.fillTriangle(186, 226, 194, 226, 190, 230);
        }
    }

    private static void handleOptionsKeys() {
        // Help from the main menu (20) returns there, and help from the pause menu (22) returns to
        // it. Up and down turn pages within range.
        if (isKeyJustPressed(65536)) {
            if (currentMusic == 20) {
                setState(13);
            } else {
                setState(9);
            }
            return;
        }
        if (isKeyJustPressed(2304) && SpriteSheet.blockIndex < SpriteSheet.lineBlockCount - 1) {
            SpriteSheet.blockIndex++;
            return;
        }
        if (isKeyJustPressed(1028) && SpriteSheet.blockIndex > 0) {
            SpriteSheet.blockIndex--;
            return;
        }
    }

    public static int bonusCount;

    public static int savedState;

    static int stepCount;

    static int totalTimer;

    public static int completionCount;
    static boolean initialized;
    public static int textTick = 0;
    public static int targetX;
    public static int targetY;
    private static int savedCursor;
    private static String dialogText;
    private static String promptText;
    /**
     * Four values per level: start x, start y, end x and end y of the map cursor inside the
     * preview box.
     */
    public static final int[] cursorOffsets = {40, 40, 80, 80, 40, 40, 80, 80, 40, 40, 80, 80, 40, 40, 80, 80,
            40, 40, 80, 80, 40, 40, 80, 80, 40, 40, 80, 80, 40, 40, 80, 80};
    static int[] pixelBuffer;
    /**
     * Text ids of the pause menu entries.
     */
    static final int[] menuItems = {15, 8, 13, 9, 16, 11};
    public static int sessionScore;
    public static short stride = 2;
    /**
     * Two values per difficulty: the number of steps to refill health, then the frames to wait
     * after losing health before refilling starts.
     */
    public static short[] levelTimings = {10, 100, 10, 100, 10, 100, 10, 100};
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
    static int currentMidi;
    static int currentSfx;

    private static void renderMenuState(final Graphics graphics, final int n) {
        // Loading screen art. Phase 3 draws the frame and title once and wraps the level text.
        // Phase 1 then draws the level's picture from stage sheets once they are loaded. The
        // progress bar is drawn every frame.
        if (GameScreen.introState == 3) {
            if (GameScreen.dialogSprite == null) {
                openLibrary("/mm", false);
                GameScreen.dialogSprite = new SpriteSheet();
                GameScreen.dialogSprite.parseData(readLibraryEntry(0, false), 0, 0);
                closeLibrary();
            }
            drawTitleScreen(graphics, 1);
            GameScreen.dialogSprite.drawAnimation(graphics, 1, 160, 120, 0, 0, 0);
            fillRectWithColor(graphics, 90, 24, 137, 153, 4882827, 50);
            graphics.setColor(4882827);
            graphics.drawRect(90, 24, 137, 153);
            GameScreen.textRenderer.setPalette(1);
            GameScreen.textRenderer.drawText(graphics, GameScreen.texts[0], 160, 200, 33);
            GameScreen.savedCursor = GameScreen.currentScore;
            GameScreen.dialogText = GameScreen.textRenderer.wrapText(getText(GameScreen.savedCursor + 9), 131);
            GameScreen.textRenderer.setPalette(2);
            GameScreen.introState = 1;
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
        drawProgressBar(graphics, n);
    }

    // The bar is full at a progress value of 108.
    private static void drawProgressBar(final Graphics graphics, int n) {
        // The fill is 260 pixels at 108. Example: progress 54 gives 130 pixels. The caller's
        // colour is restored.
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
        graphics.drawLine(30, 204, 30 + 260 * n / 108, 204);
        graphics.setColor(color);
    }

    private static void paintTransition(final Graphics graphics) {
        // Level intro. Phase 3 draws the preview and starts the text. Phase 0 types it in the box,
        // 10 frames after the last text tick, and clears the box when it scrolled. Phase 1 draws
        // the current page with arrows and sends the cursor to its end point. Phase 2 only
        // animates the cursor.
        if (GameScreen.lastState > 0) {
            graphics.setClip(0, 0, 320, 240);
            drawPreview(graphics);
        }
        if (GameScreen.introState == 3) {
            graphics.setClip(0, 0, 320, 240);
            drawPreview(graphics);
            loadTextBlock(1);
            // Loads text block 1 and wraps level currentScore's description to 136 pixels in pages
            // of six lines.
            GameScreen.promptText = GameScreen.textRenderer.wrapText(getText(GameScreen.currentScore + 0), 136);
            startText(GameScreen.promptText, true);
            SpriteSheet.splitLines(GameScreen.promptText, 6);
            GameScreen.textRenderer.setPalette(2);
            GameScreen.textRenderer.drawText(graphics, GameScreen.texts[54], 160, 238, 33);
            GameScreen.targetX = GameScreen.cursorOffsets[GameScreen.currentScore * 4];
            GameScreen.targetY = GameScreen.cursorOffsets[GameScreen.currentScore * 4 + 1];
            GameScreen.blinkTimer2 = 0;
            GameScreen.introState = 0;
        }
        else if (GameScreen.introState == 0) {
            if (hasElapsed(GameScreen.textTick, 10)) {
                textRenderer.setLineSpacing(4);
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
        else if (GameScreen.introState == 1 || GameScreen.lastState > 0) {
            graphics.setClip(0, 0, 320, 240);
            drawPreview(graphics);
            GameScreen.targetX = GameScreen.cursorOffsets[GameScreen.currentScore * 4 + 2];
            GameScreen.targetY = GameScreen.cursorOffsets[GameScreen.currentScore * 4 + 3];
            GameScreen.blinkTimer2 = 8;
            graphics.setColor(107508);
            if (SpriteSheet.blockIndex > 0) {
                graphics.fillTriangle(156, 108, 164, 108, 160, 104);
            }
            if (SpriteSheet.blockIndex < SpriteSheet.lineBlockCount - 1) {
                graphics.fillTriangle(156, 187, 164, 187, 160, 191);
            }
            textRenderer.setLineSpacing(4);
            GameScreen.textRenderer.drawLine(graphics, GameScreen.promptText, SpriteSheet.blockIndex, 92, 122, 0);
            GameScreen.textRenderer.drawText(graphics, GameScreen.texts[84], 160, 238, 33);
            GameScreen.introState = 2;
            GameScreen.lastState = 0;
        }
        drawCursorAnimation(graphics);
        if (GameScreen.lastState > 0) {
            GameScreen.lastState = 0;
        }
    }

    private static void drawCursorAnimation(final Graphics graphics) {
        // Draws the map frame and the cursor inside a 110x60 clip. While moving, a crosshair
        // follows the cursor. Once it arrives, the marker blinks while blinkTimer2 counts up to 8.
        // The caller's colour and clip are restored.
        final int color = graphics.getColor();
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        graphics.setClip(105, 25, 110, 60);
        GameScreen.dialogSprite.drawAnimation(graphics, 0, 105, 25, 0, 0, 0);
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
            GameScreen.dialogSprite.drawAnimation(graphics, 3 + ((GameScreen.blinkTimer2 % 4 < 2) ? 0 : 1), GameScreen.targetX + 105, GameScreen.targetY + 25, 0, 0, 0);
            ++GameScreen.blinkTimer2;
            graphics.setClip(0, 0, 320, 100);
        }
        graphics.setColor(color);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private static void drawPreview(final Graphics graphics) {
        // The two sheets are loaded lazily from /mm, and the library is closed again before
        // drawing.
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
        drawTitleScreen(graphics, 1);
        GameScreen.dialogSprite.drawAnimation(graphics, 1, 160, 120, 0, 0, 0);
        final int frameWidth = GameScreen.backgroundSprite.getFrameWidth(59);
        GameScreen.backgroundSprite.drawAnimation(graphics, 59, (320 - frameWidth) / 2 - 4, 12, 0, 0, 0);
        GameScreen.backgroundSprite.drawAnimation(graphics, 60 + GameScreen.currentScore, 160 + frameWidth / 2 - 3, 12, 0, 0, 0);
        fillRectWithColor(graphics, 90, 113, 140, 67, 4882827, 50);
        graphics.setColor(4882827);
        graphics.drawRect(90, 113, 140, 67);
    }

    // Moves the cursor one step along the line from (n, n2) to (n3, n4); returns true once it has arrived.
    private static boolean stepTowardsTarget(final int n, final int n2, final int n3, final int n4, final int n5) {
        // Steps along the longer axis and derives the other from the slope in percent. x moves n5
        // either way, but y moves n5 only downward and 1 upward. Example from (40, 40) to (80,
        // 80): y becomes 48 and x 40 + 8 * 100 / 100 = 48.
        final int n6 = n3 - n;
        final int n7 = n4 - n2;
        final int abs = abs(n6);
        final int abs2 = abs(n7);
        final int n8 = abs2 * 100 / abs;
        final int n9 = 0;
        final int n10 = 0;
        if (abs <= abs2) {
            GameScreen.targetY += ((n7 > 0) ? n5 : -1);
            if ((GameScreen.targetY >= n4 && n2 < n4) || (GameScreen.targetY <= n4 && n2 > n4)) {
                GameScreen.targetY = n4;
                GameScreen.targetX = n3;
                return true;
            }
            GameScreen.targetX = ((n6 > 0) ? (n + abs((GameScreen.targetY - n2) * 100 / n8)) : (n - abs((GameScreen.targetY - n2) * 100 / n8)));
        }
        else {
            GameScreen.targetX += ((n6 > 0) ? n5 : (0 - n5));
            if ((GameScreen.targetX >= n3 && n < n3) || (GameScreen.targetX <= n3 && n > n3)) {
                GameScreen.targetX = n3;
                GameScreen.targetY = n4;
                return true;
            }
            GameScreen.targetY = ((n7 > 0) ? (n2 + abs((GameScreen.targetX - n) * n8 / 100)) : (n2 - abs((GameScreen.targetX - n) * n8 / 100)));
        }
        return GameScreen.targetX == n3 || GameScreen.targetY == n4;
    }

    // Fills a rectangle with a translucent color; the alpha is given in percent.
    private static void fillAlphaRect(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8) {
        // Builds one row of ARGB pixels and draws it n4 times with alpha blending. Example: 50
        // percent gives alpha 127.
        final int n9 = 255 * n8 / 100;
        final int n10 = n3;
        final int n11 = 1;
        if (GameScreen.pixelBuffer == null || GameScreen.pixelBuffer.length / n11 < n10) {
            GameScreen.pixelBuffer = null;
            GameScreen.pixelBuffer = new int[n10 * n11];
        }
        for (int length = GameScreen.pixelBuffer.length, i = 0; i < length; ++i) {
            GameScreen.pixelBuffer[i] = (n9 << 24) + (n5 << 16) + (n6 << 8) + n7;
        }
        for (int j = 0; j < n4; ++j) {
            graphics.drawRGB(GameScreen.pixelBuffer, 0, n3, n, n2 + j, n3, 1, true);
        }
    }

    private static void fillRectWithColor(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        // Splits 0xRRGGBB into channels for fillAlphaRect.
        fillAlphaRect(graphics, n, n2, n3, n4, n5 >> 16 & 0xFF, n5 >> 8 & 0xFF, n5 & 0xFF, n6);
    }

    private static void handleMainMenu() {
        // Images are cached here, in the update thread, so the first paint of the menu does not
        // have to.
        if (GameScreen.logoSprite != null && GameScreen.logoSprite.isNotCached(1)) {
            GameScreen.logoSprite.cacheImages(1, 0, -1, -1);
        }
        if (GameScreen.textRenderer != null && GameScreen.textRenderer.isNotCached(2)) {
            GameScreen.textRenderer.cacheImages(2, 0, -1, -1);
        }
        if (GameScreen.dialogSprite != null && GameScreen.dialogSprite.isNotCached(0)) {
            GameScreen.dialogSprite.cacheImages(0, 0, -1, -1);
        }
        switch (pollKeys(8)) {
            case 49184:
                // Entries by index: 0 continue (or the level list when there is no resume point),
                // 1 new game, with a confirmation popup when a save exists, 2 level select, 3 link
                // menu, 4 options, 5 help, 6 credits, 7 exit confirmation.
                switch (GameScreen.subState) {
                    case 0:
                        if (GameScreen.lastChannelA >= 0) {
                            GameScreen.currentScore = GameScreen.lastChannelA;
                            GameScreen.difficulty = GameScreen.lastChannelB >= 0 ? GameScreen.lastChannelB : 0;
                            setState(1);
                        } else {
                            setState(7);
                        }
                        GameScreen.selectedIndex = 0;
                        clearInput();
                        return;
                    case 1:
                        clearInput();
                        if (GameScreen.lastChannelA >= 0) {
                            showPopup(78, 4);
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
                        showPopup(22, 3);
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    private static void handleOptionsMenu() {
        // Options: 0 music, 1 effects, 2 vibration. Turning music on plays sound 10 from the main
        // menu. Turning effects on, or music on in game, plays sound 4, with the effects switch
        // forced on just for that call. The labels are rebuilt after each change.
        switch (pollKeys(3)) {
            case 49184:
                switch (GameScreen.subState) {
                    case 0:
                        clearInput();
                        GameScreen.helpOn = !GameScreen.helpOn;
                        if (!GameScreen.helpOn) {
                            stopSound(GameScreen.currentMidi);
                            break;
                        }
                        if (GameScreen.currentMusic == 14) {
                            stopFinishedSounds();
                            playSoundSimple(10);
                            break;
                        }
                        if (GameScreen.currentMusic == 10) {
                            final boolean wasSoundOn = GameScreen.loadingFlag;
                            GameScreen.loadingFlag = true;
                            stopFinishedSounds();
                            playSoundSimple(4);
                            GameScreen.loadingFlag = wasSoundOn;
                        }
                        break;
                    case 1:
                        clearInput();
                        GameScreen.loadingFlag = !GameScreen.loadingFlag;
                        if (!GameScreen.loadingFlag) {
                            stopSound(GameScreen.currentSfx);
                            break;
                        }
                        stopFinishedSounds();
                        playSoundSimple(4);
                        break;
                    case 2:
                        GameScreen.vibrateEnabled = !GameScreen.vibrateEnabled;
                        if (!GameScreen.vibrateEnabled) {
                            Display.getDisplay(GloftGRAW.instance).vibrate(0);
                            break;
                        }
                        Display.getDisplay(GloftGRAW.instance).vibrate(1500);
                        break;
                    default:
                        break;
                }
                GameScreen.menuLabels[0] = GameScreen.texts[32] + (GameScreen.helpOn ? "  " + GameScreen.texts[33] : "  " + GameScreen.texts[34]);
                GameScreen.menuLabels[1] = GameScreen.texts[31] + (GameScreen.loadingFlag ? "  " + GameScreen.texts[33] : "  " + GameScreen.texts[34]);
                GameScreen.menuLabels[2] = GameScreen.texts[25] + (GameScreen.vibrateEnabled ? "  " + GameScreen.texts[33] : "  " + GameScreen.texts[34]);
                return;
            case 65536:
                if (GameScreen.currentMusic == 14) {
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
        // Pause menu: 0 resume, 1 options, 2 restart popup, 3 help, 4 quit-to-menu popup, 5 exit
        // popup. Back resumes.
        switch (pollKeys(6)) {
            case 49184:
                switch (GameScreen.subState) {
                    case 0:
                        resetToMenu();
                        break;
                    case 1:
                        setState(10);
                        break;
                    case 2:
                        showPopup(82, 0);
                        break;
                    case 3:
                        setState(22);
                        break;
                    case 4:
                        showPopup(81, 1);
                        break;
                    case 5:
                        showPopup(22, 2);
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
        drawLogo(graphics);
        drawItemList(graphics, GameScreen.menuItems, GameScreen.menuItems.length, GameScreen.subState, 160, 80, 15, 80);
    }

    private static void drawMenuBackground() {
        // The paused game frame is painted under the menu, except on the results and continue
        // screens.
        GameScreen.screenGraphics.setColor(0);
        GameScreen.screenGraphics.fillRect(0, 0, 320, 240);
        if (GameScreen.currentMusic != 5 && GameScreen.currentMusic != 4) {
            paintGame(GameScreen.screenGraphics);
        }
    }

    private static void resetTimer() {
        // lastTimer starts at full health, so the first damage check sees any loss.
        GameScreen.holdTicks = 0;
        GameScreen.holding = false;
        GameScreen.released = false;
        GameScreen.lastTimer = GameScreen.maxBar;
    }

    private static void updateAutoTimer() {
        // Health regeneration. Any sequence outside 0 to 4, 22 and 23 resets it, and damage
        // restarts the wait. After waiting the difficulty's delay frames, health grows by maxBar /
        // steps per frame until full. Example on difficulty 0: wait 100 frames, then add a tenth
        // of maxBar each frame.
        if (GameObject.player != null) {
            if ((GameObject.player.sequence < 0 || GameObject.player.sequence > 4) && GameObject.player.sequence != 22 && GameObject.player.sequence != 23) {
                resetTimer();
                return;
            }
            if (GameScreen.lastTimer > GameObject.player.health) {
                GameScreen.holdTicks = 0;
                GameScreen.holding = false;
                GameScreen.released = false;
            }
            GameScreen.lastTimer = GameObject.player.health;
        }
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
            int n = GameScreen.maxBar / GameScreen.levelTimings[GameScreen.difficulty * GameScreen.stride];
            if (n == 0) {
                n = 1;
            }
            if (GameObject.player != null) {
                if (!GameObject.player.hasHealthAtLeast(GameScreen.maxBar)) {
                    GameObject.player.addHealth(GameScreen.maxBar, n);
                    return;
                }
                GameScreen.released = false;
            }
            return;
        }
        if (GameObject.player != null && !GameObject.player.hasHealthAtLeast(GameScreen.maxBar)) {
            GameScreen.holding = true;
            GameScreen.holdTicks = 0;
            GameScreen.released = false;
        }
    }

    private static void resetToMenu() {
        // Returns to the state paused from.
        GameScreen.subState = 0;
        clearInput();
        GameScreen.sessionScore = 1;
        setState(GameScreen.gameSpeed);
    }

    private static boolean tryBackKey(final boolean b) {
        // With b true the pause opens without a key, as requestPause does. The state being left is
        // kept in gameSpeed for resetToMenu.
        if (!isKeyJustPressed(65536) && !b) {
            return false;
        }
        GameScreen.subState = 0;
        GameScreen.gameSpeed = GameScreen.currentMusic;
        setState(9);
        clearInput();
        return true;
    }

    static void initBuffer() {
        // The focus overlay is a 64x64 wrapping buffer of layer 3 tiles, 4 by 4. Its visible part
        // is a 48x48 window.
        if (GameScreen.bufImage == null) {
            GameScreen.bufImage = Image.createImage(64, 64);
        }
        if (GameScreen.bufGraphics == null) {
            GameScreen.bufGraphics = GameScreen.bufImage.getGraphics();
        }
        resetScrollCache(2);
        GameScreen.srcX = 0;
        GameScreen.srcY = 0;
        GameScreen.srcW = 48;
        GameScreen.srcH = 48;
    }

    static void refreshHud() {
        GameScreen.bufImage = null;
        GameScreen.bufGraphics = null;
    }

    private static void updateViewport() {
        // Keeps a 48x48 window centred on the hero. srcX and srcY are its screen position, and
        // scrollTo fills any newly exposed tiles.
        if (GameScreen.bufImage == null) {
            initBuffer();
        }
        GameScreen.focusX = (Unit.hero.position[0] >> 8) - GameScreen.srcW / 2;
        GameScreen.focusY = (Unit.hero.position[1] >> 8) - GameScreen.srcH / 2;
        GameScreen.srcX = GameScreen.focusX - GameScreen.cameraX;
        GameScreen.srcY = GameScreen.focusY - GameScreen.cameraY;
        setCursorCell(GameScreen.focusX, GameScreen.focusY);
    }

    private static void setCursorCell(final int n, final int n2) {
        scrollTo(n, n2, 2, 16, 16, 4, 4);
    }

    private static void redrawRegion(int n, int n2, int i, int j) {
        // Layer 3 tiles are drawn into the 64x64 buffer at their positions modulo 64.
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
                final int n3 = n + k * GameScreen.mapWidth;
                drawTile(GameScreen.bufGraphics, n3, n * 16 % 64, k * 16 % 64, 3);
            }
            ++n;
        }
    }
    public static boolean running;
    public static byte[] tileMap;
    static int lastCellX;
    static int lastCellY;
    static int lastPosX;
    public static int[] collisionBox = new int[4];
    static byte[] textData;
    static short[] textOffsets;
    private static String[] textCache;
    /**
     * Music files for sounds 10, 11 and 12, which are read from the jar and not from the sound
     * library.
     */
    public static final String[] soundFiles = {"/menu.mid", "/win.mid", "/lose.mid"};
    public static final int soundCount = 13;
    /**
     * Sounds 0 to 5 are sampled sounds, one player each. Sounds 6 and up share the single
     * midiPlayer.
     */
    static Player[] players;
    static Player midiPlayer;
    static byte[][] soundData;
    static int prevSfx;
    static int midiMode;
    static int sfxMode;
    static int soundSlots;
    public static boolean introDone;
    public static long elapsedMs;
    public static int bonusA;
    public static int bonusB;
    public static int bonusC;
    public static int rankValue;
    public static final int[] rankTextIds = {67, 68, 69};
    public static final int[] gradientColors = {0, 0, 16777215, 150};
    private static String message;

    // Draws the 64x64 background tile in four pieces so that it wraps around the focus point.
    private static void drawEdgeTiles() {
        // Example: focusX 100 gives offsetX 36, so buffer columns 36 to 63 go on the left and 0 to
        // 35 to their right.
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
            GameScreen.screenGraphics.setClip(0, 0, 320, 240);
            // The hero's marker from sheet 20 is drawn on top.
            drawSprite(GameScreen.screenGraphics, 20, 8, 0,
                    (Unit.hero.position[0] >> 8) - cameraX,
                    (Unit.hero.position[1] >> 8) - cameraY, 0, 0);
        }
    }

    private static void loadMapData(final int entry) throws Exception {
        // Block map format, all big-endian: a block count and three ints per block (rectangle
        // index, column, row), a short rectangle count and four ints per rectangle (source column,
        // source row, width, height in tiles), then map width and height.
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
        final short rectCount = readShortBE(bs, offset);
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
        closeLibrary();
    }

    private static int tileIndexAt(final int layer, final int column, final int row) {
        // Block-map stages map a cell through the block that covers it. Other stages only check
        // the layer's bounds, and linearIndex rejects negative values.
        if (GameScreen.enabledItems[GameScreen.stage]) return findCollidingIndex(layer, column, row);
        if (column >= layerWidth[layer]) return -1;
        if (row >= layerHeight[layer]) return -1;
        return linearIndex(layer, column, row);
    }

    private static int linearIndex(final int layer, final int column, final int row) {
        if (column < 0 || column >= layerWidth[layer]) return -1;
        if (row < 0 || row >= layerHeight[layer]) return -1;
        return row * layerWidth[layer] + column;
    }

    private static int findCollidingIndex(final int layer, final int column, final int row) {
        // The first block whose area holds the cell wins, and the cell is shifted into the block's
        // source rectangle. Example: a block at (10, 20) with source origin (0, 5) maps cell (12,
        // 21) to layer cell (2, 6).
        for (int block = 0; block < levelTilesA.length; block++) {
            if (collidesWithSprite(column, row, block)) {
                final int localColumn = column - levelTilesA[block][1];
                final int localRow = row - levelTilesA[block][2];
                return linearIndex(layer, (localColumn + frameRects[levelTilesA[block][0]][0]),
                        localRow + frameRects[levelTilesA[block][0]][1]);
            }
        }

        return -1;
    }

    private static boolean collidesWithSprite(final int column, final int row, final int block) {
        // Tests the cell's centre pixel against the block's area in pixels. The right and bottom
        // edges are inclusive, hence the - 1.
        final int centerX = column * 16 + 8;
        final int centerY = row * 16 + 8;
        collisionBox[0] = levelTilesA[block][1] * 16;
        collisionBox[1] = levelTilesA[block][2] * 16;
        collisionBox[2] = (collisionBox[0]
                + frameRects[levelTilesA[block][0]][2] * 16 - 1);
        collisionBox[3] = (collisionBox[1]
                + frameRects[levelTilesA[block][0]][3] * 16 - 1);
        return GameObject.pointInBox(centerX, centerY, collisionBox);
    }

    // Draws a thick line into the 352x256 wrap-around back buffer, repeating it in the wrapped regions.
    static void drawWrappedLine(final int startX, final int startY, final int endX, final int endY, final int thickness, final int color) {
        // Start and end are 8.8 world positions. They are made relative to the tile-aligned camera
        // and placed in the buffer's wrapped layout. Strokes that run past the right or bottom
        // edge are drawn again shifted by 352 or 256 so they appear at the wrapped side.
        final int alignedX = cameraX / 16 * 16;
        final int alignedY = cameraY / 16 * 16;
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
        for (int k = 0; k < thickness; k++) backGraphics.drawLine(x0 + k, y0 + k / 2, x1 + k, y1 + k / 2);

        if (x0 > 352 - wrapX || x1 > 352 - wrapX) {
            backGraphics.setClip(0, wrapY, wrapX, 256 - wrapY);
            for (int k = 0; k < thickness; k++) backGraphics.drawLine(x0 + k - 352, y0 + k / 2,
                    x1 + k - 352, y1 + k / 2);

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
        backGraphics.setClip(0, 0, 352, 256);
    }

    private static void loadTextBlock(final int entry) {
        // Strings are separated by zero bytes. textOffsets[k] holds the position of the k-th zero
        // and the last entry holds the length. Example: "AB\0C\0" gives offsets 0, 2, 4, 5.
        labelCount = 0;
        textOffsets = null;
        textData = null;
        openLibrary("/Game_text", false);
        textData = readLibraryEntry(entry, false);
        if (textData == null) {
            closeLibrary();
        } else {
            for (int pos = 0; pos < textData.length; pos++) {
                if (textData[pos] == 0) labelCount++;
            }
            if (textOffsets != null) textOffsets = null;
            textOffsets = new short[labelCount + 2];
            int label = 0;
            for (short pos = 0; pos < textData.length; pos++) {
                if (textData[pos] == 0) textOffsets[++label] = pos;
            }
            textOffsets[labelCount + 1] = (short) textData.length;
            closeLibrary();
        }
    }

    private static String getText(final int index) {
        // Example with "AB\0C\0": index 0 gives "AB", index 1 starts after the zero at 2 and gives
        // "C", and index 2 is empty. Bytes are decoded with the platform's default encoding.
        if (textData == null) return "";
        if (index < 0 || index >= textOffsets.length) return "";
        int start = textOffsets[index] & 0xffff;
        if (start != 0) start++;
        final int length = (textOffsets[index + 1] & 0xffff) - start;
        if (length == 0) return "";
        return new String(textData, start, length);
    }

    private static String[] getTextRange(final int first, final int last) {
        // Inclusive of last.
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
        // Reads all 13 sound entries once. Players are made on demand by preloadSound, and both
        // sound switches start on.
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
        // Sounds below 5 keep their player once made. Sounds 10 and up are loaded from soundFiles,
        // and 6 to 9 are music from the library. Both kinds replace midiPlayer.
        if (i >= soundSlots || i < 0) return;
        if (i < 5 && players[i] != null) return;
        try {
            if (i >= 10) {
                final InputStream inputstream = "".getClass().getResourceAsStream(soundFiles[i - 10]);
                midiPlayer = Manager.createPlayer(inputstream, "audio/midi");
                midiPlayer.realize();
                midiPlayer.prefetch();
                inputstream.close();
            } else {
                final InputStream inputstream = new ByteArrayInputStream(bs);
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
            // During gameplay only sound 3 can start.
            if (i != 3 && GameScreen.currentMusic == 3) return;
            if (i >= 10) {
                if (!GameScreen.helpOn) return;
            } else if (!GameScreen.loadingFlag) return;

            // 400 is Player.STARTED
            if ((i <= 5) && GameScreen.players[i] != null
                        && (GameScreen.players[i].getState() == 400)) return;
            // Playing music keeps the same player when it is the current track and not closed.
            // Otherwise it stops the old track and builds the new one.
            if (i > 5) {
                // The host closes a MIDI player at the end of its track (0 is Player.CLOSED), so
                // a closed one is built again.
                if (GameScreen.currentMidi != i || midiPlayer.getState() == 0) {
                    stopSound(GameScreen.currentMidi);
                    preloadSound(soundData[i], i);
                }
                midiPlayer.start();
                GameScreen.currentMidi = i;
                GameScreen.midiMode = repeatMode;
            } else if ((GameScreen.currentSfx < 0) || (GameScreen.currentSfx >= GameScreen.soundSlots)
                           || (GameScreen.players[GameScreen.currentSfx] == null) || (i == 2)
                           || (GameScreen.players[GameScreen.currentSfx].getState() != 400)) {
                // A new effect starts only when no effect is playing, except sound 2, which can
                // always start. Repeat mode 1 loops through updateSoundQueue, and mode 2 is
                // stopped and freed once it ends.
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
                if (midiPlayer.getState() != 0) midiPlayer.stop();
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
        // Stops every sampled sound that is still playing.
        for (int i = 0; i < soundSlots; i++) {
            if (players[i] != null && players[i].getState() == 400) stopSound(i);
        }
    }

    private static void updateSoundQueue() {
        // Mode 1 calls playSound every frame. It does nothing while the sound plays and starts it
        // again once it stops. Mode 2 stops and frees the sound once it is no longer playing.
        try {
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
        // -1 means no resume point and -9999 no record.
        lastChannelA = -1;
        lastChannelB = -1;
        lastIndex = 0;
        for (int i = 0; i < records.length; i++) {
            for (int j = 0; j < records[i].length; j++)
                records[i][j] = -9999;
        }
    }

    private static void persistState(final boolean b) {
        // Saves with b true, or loads with b false, record store "m": 11 flag bytes then 32
        // little-endian ints of records, 11 + 128 = 139 bytes. Loading resets the scores first, so
        // a missing record leaves defaults. Errors are ignored.
        RecordStore recordstore = null;
        if (!b) {
            active = true;
            resetScores();
        }
        try {
            recordstore = RecordStore.openRecordStore("m", true);
            final RecordEnumeration recordenumeration = recordstore.enumerateRecords(null, null, false);
            if (b) {
                final byte[] bs = new byte[139];
                int i = 0;

                bs[i++] = (byte) (introDone ? 1 : 0);
                bs[i++] = (byte) (loadingFlag ? 1 : 0);
                bs[i++] = (byte) (helpOn ? 1 : 0);
                bs[i++] = (byte) (active ? 1 : 0);
                bs[i++] = (byte) lastIndex;
                bs[i++] = (byte) lastChannelA;
                bs[i++] = (byte) lastChannelB;
                bs[i++] = (byte) (vibrateEnabled ? 1 : 0);
                bs[i++] = (byte) GameScreen.difficultyLevel;
                bs[i++] = GameScreen.mode;
                bs[i++] = dropRate;
                for (int row = 0; row < records.length; row++) {
                    for (int col = 0; col < records[row].length; col++)
                        i = GameScreen.writeIntLE(bs, i, records[row][col]);
                }
                // The first record is overwritten, so the store holds one record.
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
                vibrateEnabled = (bs[i++] != 0);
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
        // introDone marks that a save exists.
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
        // The total is clipped at 0. Example: 180 seconds gives 5000 - 1800 = 3200, plus bonuses,
        // plus 500 - 50 per retry.
        rankValue = calcRank();
        return Math.max(timeBonus() + bonusScoreA() + bonusScoreB() + missPenalty(), 0L);
    }

    private static long timeBonus() {
        return Math.max(5000L - 10L * (elapsedMs / 1000L), 0L);
    }

    private static int bonusScoreA() {
        // 100 per bonusA, halved on difficultyLevel 0 and raised by half for each level above 1,
        // up to 200.
        final int i = 100;
        switch (difficultyLevel) {
            case 0: return i / 2 * bonusA;
            case 1: return i * bonusA;
            case 2: return 3 * i / 2 * bonusA;
            case 3: return 2 * i * bonusA;
        }
        return i * bonusA;
    }

    private static int bonusScoreB() {
        // The same scale as bonusScoreA from a base of 200.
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
        return Math.max(500 - 50 * completionCount, 0);
    }

    private static int calcRank() {
        // Rank 5 needs under 200 seconds, no retries and more than 3 of bonusB. Lower ranks loosen
        // time and retries. The fallback is 1.
        final long l = elapsedMs / 1000L;
        if (l < 200L && completionCount == 0 && bonusB > 3) return 5;
        if (l < 250L && completionCount < 3 && bonusB > 1) return 4;
        if (l < 250L && completionCount < 5) return 3;
        if (l < 300L && completionCount < 10) return 2;
        return 1;
    }

    private static int rankIndex() {
        // Ranks 1 and 2 use the first text, 3 and 4 the second, and 5 the third.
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
            if (blinkPhase > 2) textRenderer.drawText(g, texts[80], 160, 199, 17);
        }
        // One star is drawn per rank point, 15 pixels apart.
        for (int star = 0; star < rankValue; star++)
            sprites[2].drawPart(g, 64, 0, 85 + star * 15, 181, 0, 0, 0);
    }

    private static void showPopup(final int textId, final int nextState) {
        // Shows texts[textId] wrapped to 300 pixels. nextState records what fire will do in
        // handleInput. Popup 5 also asks the final screen to redraw.
        setState(23);
        message = textRenderer.wrapText(texts[textId], 300);
        gameState = nextState;
        if (gameState == 5) introState = 3;
    }
	public static boolean redraw;
	static int volume;
	public static SpriteSheet frontSprite;
	public static SpriteSheet mainSprite;
	static int dataPos;
	static private int itemSpacing;
	static int menuHeight;
	static int menuWidth;
	static byte[] textData2;
	static short[] textOffsets2;
	static int animTicks;
	static boolean scrollingUp;
	static boolean scrollingDown;
	static String pendingUrl;
	static int menuPhase;
	static int selectedItem;
	static int cursorIndex;
	static int elapsed;
	static int introDuration;
	static int itemCount;
	static int[] itemIds;
	static Image[] iconImages;
	static Image[] itemImages;
	static Image[][] subItemImages;
	static String[][] subItemUrls;
	static int[][] subItemIndices;
	static int gangCount;
	static int amarCount;
	static int subGroup;
	static int subCount;
	static int subIconBase;
	static int visibleCount;
	static int scrollStart;
	static int cursorSub;
	static String[] itemUrls;
	static boolean hasSelectedUrl;
	static boolean hasContent;
	static boolean isSubMenu;
	static int iconId;
	static int boxWidth;
	static int boxHeight;
	static int boxX;
	static int boxY;
	static String title;

	private static void handleInput() {
		// Back returns to the screen under the popup, putting the cursor on the exit or new game
		// entry where it came from. From the final screen it goes to the main menu. Fire: 0
		// restarts the level, 1 quits to the menu, 2 saves the resume point and exits, 3 exits, 4
		// starts a new game at level 0, 5 opens the link menu.
		if (isKeyJustPressed(65536)) {
			message = null;
			switch (gameState) {
				case 3:
					subState = 7;
					break;
				case 4:
					subState = 1;
					break;
				case 5:
					logoSprite = null;
					backgroundSprite = null;
					mainSprite = null;
					clearInput();
					unloadStage();
					progress = 0;
					subState = 0;
					setState(13);
					return;
				default:
					break;
			}
			setState(defaultScrollOffset);
		} else if (isKeyJustPressed(49184)) {
			switch (gameState) {
				case 0:
					clearInput();
					resetGame();
					completionCount++;
					break;
				case 1:
					unloadStage();
					progress = 0;
					subState = 0;
					if (selectedIndex == 0) {
						lastChannelA = currentScore;
						lastChannelB = difficulty;
					}
					lastIndex = lastIndex >= currentScore ? lastIndex : currentScore;
					setState(13);
					break;
				case 2:
					if (selectedIndex == 0) {
						lastChannelA = currentScore;
						lastChannelB = difficulty;
					}
					lastIndex = lastIndex >= currentScore ? lastIndex : currentScore;
					shutdown();
					break;
				case 3:
					shutdown();
					break;
				case 4:
					selectedIndex = 0;
					currentScore = 0;
					setState(18);
					break;
				case 5:
					logoSprite = null;
					backgroundSprite = null;
					mainSprite = null;
					setInputText("");
					setState(16);
					break;
				default:
					break;
			}
			message = null;
		}
		clearInput();
	}

	private static void drawMessage(Graphics graphics) {
		// Draws the screen under the popup, darkens it at 90 percent and writes the message
		// centred.
		switch (gameState) {
			case 0:
			case 1:
			case 2:
				drawMenuScreen(screenGraphics);
				break;
			case 3:
			case 4:
				drawMainMenu(screenGraphics);
				break;
			case 5:
				drawTitleScreen(screenGraphics);
				break;
			default:
				break;
		}
		graphics.setColor(0x173655);
		// The host draws RGB rows without clipping them to the screen, so the fill stays on it.
		fillRectWithColor(graphics, 0, 0, 320, 240, 0x173655, 90);
		graphics.drawRect(-2, -15, 323, 293);
		textRenderer.setLineSpacing(4);
		textRenderer.setPalette(2);
		textRenderer.drawWrappedText(graphics, message, 0, message.length(), 160, 132, 3, false);
	}

	static private void drawTitleScreen(Graphics g) {

		// The final screen is drawn once. Phase 2 skips redraws until something sets lastState.
		if ((introState == 2) && (lastState <= 0)) {
			return;
		}
		
		if (mainSprite == null || logoSprite == null || frontSprite == null) {
			openLibrary("/mm", false);

			if (mainSprite == null) {
				mainSprite = new SpriteSheet();
				mainSprite.parseData(readLibraryEntry(4, false), 0, 0);
			}
			closeLibrary();
		}
		g.setColor(0x000000);
		g.fillRect(0, 0, 320, 240);

		if (backgroundSprite != null) {
			backgroundSprite.drawAnimation(g, 70, 160, 18, 0, 0, 0);
			backgroundSprite.drawAnimation(g, 71, 160, 190, 0, 0, 0);
		}
		textRenderer.drawWrappedText(screenGraphics, texts[85], 0, texts[85].length(), 160, 58, 3, false);
		screenGraphics.setClip(0, 0, 320, 240);
		mainSprite.drawAnimation(g, 0, 160,  140, 0, 0, 0);
		drawColorBars(g, gradientColors, 160, 93);
		drawColorBars(g, gradientColors, 160, 173);

		if (introState != 2) {
			introState = 2;
		}

		if (lastState > 0) {
			lastState = 0;
		}
	}
	
        static private void handleSoftKeys()
        {
            if(isKeyJustPressed(49184))
            {
                showPopup(86, 5);            
            }

        }



	static private void drawColorBars(Graphics g, int colors[], int centerX, int topY) {
		for (int i = (colors.length >> 1) - 1; i > 0; i--) {
			g.setColor(colors[i * 2]);
			g.drawLine(centerX - colors[i * 2 + 1], topY, centerX + colors[i * 2 + 1], topY);
		}
	}

	static private void drawGradientRect(Graphics g, int x, int y, int w, int h, int c1, int c2) {
		// Above row 120 the colour moves from c1 toward c2 by i / 120. At row 120 it restarts from
		// c2, and below it t runs negative, so the colour moves from c2 back toward c1.
		int r1 = c1 >> 16;
		int g1 = (c1 >> 8) & 0xFF;
		int b1 = c1 & 0xFF;
		int r2 = c2 >> 16;
		int g2 = (c2 >> 8) & 0xFF;
		int b2 = c2 & 0xFF;
		if (y + h > 240) {
			h = 240 - y;
		}
		if (x + w > 320) {
			w = 320 - x;
		}
		int dr = r2 - r1;
		int dg = g2 - g1;
		int db = b2 - b1;
		int r = r1;
		int gr = g1;
		int b = b1;
		int t = 0;
		for (int i = y; i < y + h; i++) {
			// the upper half fades from c1, the lower half starts again from c2
			if (i < 120) {
				t = i;
			} else if (i == 120) {
				r = r2;
				gr = g2;
				b = b2;
				t = 0;
			} else {
				t = 120 - i;
			}
			g.setColor(r + dr * t / 120, gr + dg * t / 120, b + db * t / 120);
			g.drawLine(x, i, x + w, i);
		}
	}

	static private void drawProgressBar(Graphics g, int y, int width, int progress, int maxProgress) {
		if (progress > maxProgress) {
			progress = maxProgress;
		}
		// A centred outline with a red fill. Example: width 240 with 5 of 11 gives 236 * 5 / 11 +
		// 1 = 108 pixels.
		int x = (320 - width) / 2;
		g.setColor(0xFFFFFF);
		g.drawRect(x, y, width, 6);
		int barWidth1 = ((width - 2) - 1 - 1) * progress / maxProgress + 1;
		g.setColor(0xFF0000);
		g.fillRect(x + 1 + 1, y + 1 + 1, barWidth1, 3);

	}

	static private int readUnsignedShort(byte[] data) {
		// Little-endian and unsigned, moving dataPos forward.
		return (data[dataPos++] & 0xFF) + ((data[dataPos++] & 0xFF) << 8);
	}

	static private Image readImage(byte[] data) {
		// Each image is a length and then encoded image bytes that Image.createImage decodes.
		int imageLength = readUnsignedShort(data);
		Image image = Image.createImage(data, dataPos, imageLength);
		dataPos += imageLength;
		return image;
	}

	static private void drawItemText(int index, Graphics g, int x, int y, int anchor) {
		// textOffsets2 holds the end of each string. The string runs from the previous end to this
		// end less one separator byte. Entries 8 and 9 are drawn in the system font on a red box.
		int start = index == 0 ? 0 : textOffsets2[index - 1] & 0xFFFF;
		int length = (textOffsets2[index] & 0xFFFF) - start - 1;
		if (length == 0) {
			return;
		}
		g.setColor(0xFF0000);
		if (index == 9) {
			g.fillRect(x - 60, y - 10, 120, 25);
		} else if (index == 8) {
			g.fillRect(x - 75, y - 10, 150, 32);
		}
		String str = textRenderer.wrapText(new String(textData2, start, length), 300);
		if (index == 9 || index == 8) {
			g.setColor(0xFFFFFF);
			g.drawString(str, x, y, 17);
		} else {
			textRenderer.drawWrappedText(g, str, 0, str.length(), x, y, anchor, true);
		}
	}

	static private void loadIgpData() {
		// The library is opened in streaming mode here, and loadResource opens it again in memory
		// when the menu loads.
		openLibrary("/dataIGP", false);
		hasMenu = true;
		if (hasMenu) {
			readAppProperties();
		}
		// The loading phase runs steps 0 to 11, one per frame.
		introDuration = 10 + 1;
	}

	static private void readAppProperties() {
		String[] appPropKeys = new String[]{"URL-GANG", "URL-AMAR", "URL-BRAR", "URL-ACTION", "URL-OPERATOR"};

		String[][] appPropKeys2 = new String[][]{{"URL-WH-AS44", "URL-WH-RSVE", "URL-WH-ASP3", "URL-WH"}, {"URL-BS-KIKO", "URL-BS-BBRK", "URL-BS-RF07", "URL-BS"}};

		// Builds the item list from application properties. Items 0, 1, 2, 5 and 6 take one key
		// each, in order, and items 3 and 4 are groups of four keys. "DEL" removes an item and
		// "NO" keeps it without a link. An empty value keeps items other than 5 without a link.
		// Groups are listed only when at least one key has a link.
		itemCount = 0;
		itemIds = new int[6 + 1];
		itemUrls = new String[6 + 1];
		subItemUrls = new String[appPropKeys2.length][];
		subItemIndices = new int[appPropKeys2.length][];
		subItemUrls[0] = new String[appPropKeys2[0].length];
		subItemIndices[0] = new int[appPropKeys2[0].length];
		subItemUrls[1] = new String[appPropKeys2[1].length];
		subItemIndices[1] = new int[appPropKeys2[1].length];
		int k = 0;
		for (int i = 0; i < itemUrls.length; i++) {
			int j = 0;
			if (i != -1 && i != 3 && i != 4) {
				itemUrls[i] = ((MIDlet) GloftGRAW.appInstance).getAppProperty(appPropKeys[k++]);
				if (itemUrls[i] == null || itemUrls[i].length() == 0) {
					itemUrls[i] = null;
					if (i != 5) {
						itemIds[itemCount++] = i;
					}
					continue;
				}
				itemUrls[i] = itemUrls[i].trim();
				if (itemUrls[i].toUpperCase().compareTo("DEL") != 0) {
					if (i == 6) {
						itemIds[itemCount++] = i;
					} else if (i == 5) {
						if (itemUrls[i].toUpperCase().compareTo("NO") != 0) {
							itemIds[itemCount++] = i;
						} else {
							itemUrls[i] = null;
						}
						continue;
					} else {
						itemIds[itemCount++] = i;
					}
					if (itemUrls[i].toUpperCase().compareTo("NO") == 0) {
						itemUrls[i] = null;
					}
				}
			} else {
				if (i == 4) {
					j++;
				}
				int l = 0;
				for (int i1 = 0; i1 < appPropKeys2[j].length; i1++) {
					String s2;
					if ((s2 = ((MIDlet) GloftGRAW.appInstance).getAppProperty(appPropKeys2[j][i1])) != null && (s2 = s2.trim()).length() != 0 && s2.toUpperCase().compareTo("DEL") != 0 && s2.toUpperCase().compareTo("NO") != 0) {
						subItemUrls[j][l] = s2;
						subItemIndices[j][l++] = i1;
					}
				}
				if (l > 0) {
					itemIds[itemCount++] = i;
					if (i == 3) {
						gangCount = l;
					}
					if (i == 4) {
						amarCount = l;
					}
				}
			}
		}
		hasMenu = itemCount > 0;
	}

	static private void setInputText(String title2) {
		// Resets the menu to its loading phase with the cursor on the first item.
		title = title2;
		elapsed = -1;
		menuPhase = 0;
		cursorIndex = 0;
		selectedItem = itemIds[0];
		scrollStart = 0;
		cursorSub = 0;
	}

	static private boolean containsItem(int itemId) {
		boolean flag = false;
		for (int i = 0; i < itemCount; i++) {
			if (itemIds[i] == itemId) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	static private void loadResource(int namespace) {
		// One loading step of the link menu. 0 makes the arrays, 1 opens the library in memory, 2
		// reads the strings, 3 the eight icons, 4 to 6 and 9 item images, and 7 and 8 the group
		// images with a shared last icon. Items that are not listed are skipped.
		dataPos = 0;
		int itemIndex = namespace - 4;
		if (itemIndex > 0 && itemIndex < 7) {
			if (!containsItem(itemIndex)) {
				return;
			}
			// shared default icon for this item
			itemImages[itemIndex] = iconImages[6];
		}
		switch (namespace) {
			case 0:
				iconImages = new Image[8];
				itemImages = new Image[6 + 1];
				subItemImages = new Image[2][];
				subItemImages[0] = new Image[4];
				subItemImages[1] = new Image[4];
				break;
			case 1:
				openLibrary("/dataIGP", true);
				break;
			case 2:
				byte[] data = readLibraryEntry(0, false);
				readUnsignedShort(data);
				int length = readUnsignedShort(data);
				textData2 = new byte[length];
				System.arraycopy(data, dataPos, textData2, 0, length);
				dataPos += length;
				readUnsignedShort(data);
				// Strings format: a skipped short, the byte length, the bytes, another skipped
				// short, then a count and count - 1 end offsets. The last end is the length.
				int count = (data[dataPos++] & 0xFF) | ((data[dataPos++] & 0xFF) << 8);
				textOffsets2 = new short[count];
				for (int i = 0; i < count - 1; i++) {
					textOffsets2[i] = (short) ((data[dataPos++] & 0xFF) + ((data[dataPos++] & 0xFF) << 8));
				}
				textOffsets2[count - 1] = (short) length;
				break;
			case 3:
				byte[] data2 = readLibraryEntry(1, false);
				for (int i = 0; i < 8; i++) {
					iconImages[i] = readImage(data2);
				}
				break;
			case 4:
			case 5:
			case 6:
				byte[] data3 = readLibraryEntry(2 + itemIndex, false);
				itemImages[itemIndex] = readImage(data3);
				break;
			case 7:
			case 8:
				int typeIndex = 0;
				int subCount = 3;
				int offset = 5;
				if (namespace == 8) {
					typeIndex = 1;
					subCount = 3;
					offset = 6;
				}
				byte[] data4 = readLibraryEntry(offset, false);
				int i;
				for (i = 0; i < subCount; i++) {
					subItemImages[typeIndex][i] = readImage(data4);
				}
				subItemImages[typeIndex][i] = iconImages[7];
				break;
			case 9:
				byte[] data5 = readLibraryEntry(7, false);
				itemImages[5] = readImage(data5);
				break;
			case 12:
				closeLibrary();
				break;
			default:
				break;
		}
	}

	static private void releaseImages(boolean releaseAll) {
		// With releaseAll false only the item and group images are dropped. With true the icons,
		// strings, title and library go too.
		int imageCount = 0;
		if (releaseAll) {
			closeLibrary();
			for (int i = 0; i < 8; i++) {
				iconImages[i] = null;
			}
			iconImages = null;
		}
		for (int i = 0; i < 7; i++) {
			itemImages[i] = null;
		}
		if (releaseAll) {
			itemImages = null;
		}
		for (int i = 0; i < subItemImages.length; i++) {
			if (subItemImages[i] != null) {
				for (int i1 = 0; i1 < subItemImages[i].length; i1++) {
					subItemImages[i][i1] = null;
				}
			}
		}
		if (releaseAll) {
			subItemImages = (Image[][]) null;
		}
		if (releaseAll) {
			textOffsets2 = null;
			textData2 = null;
			title = null;
		}
		System.gc();
	}

	static private boolean updateMenu(int status) {
		// Returns true when the menu is done, or there is nothing to show. Phase 0 loads one step
		// per frame, and phase 1 handles input codes from handleSelectInput.
		if (!hasMenu) {
			return true;
		}
		switch (menuPhase) {
			case 0:
				if (elapsed++ >= introDuration) {
					updateLayout();
					menuPhase = 1;
				} else {
					loadResource(elapsed);
				}
				break;
			case 1:
				switch (status) {
					case 1:
						// Codes 1 and 2 move within a group's list and keep a four-row window.
						// Example: moving to row 4 with the window at 0 moves the window to 1.
						if (cursorSub > 0) {
							cursorSub--;
							if (cursorSub - scrollStart < 0) {
								scrollStart--;
							}
						}
						break;
					case 2:
						if (cursorSub < subCount - 1) {
							cursorSub++;
							if (cursorSub - scrollStart >= visibleCount) {
								scrollStart++;
							}
						}
						break;
					case 3:
						// Code 3 moves to the previous item and falls through into code 4's shared
						// reset, and scrollingUp stops code 4 from also moving forward.
						if (itemCount <= 1) {
							return false;
						}
						if (cursorIndex-- == 0) {
							cursorIndex = itemCount - 1;
						}
						scrollingUp = true;
					case 4:
						if (itemCount <= 1) {
							return false;
						}
						if (!scrollingUp) {
							if (cursorIndex++ == itemCount - 1) {
								cursorIndex = 0;
							}
							scrollingDown = true;
						}
						scrollStart = 0;
						cursorSub = 0;
						updateLayout();
						break;
					case 5:
						String s = itemUrls[selectedItem];
						if (isSubMenu) {
							s = subItemUrls[subGroup][cursorSub];
						}
						// The frame loop hands the URL to platformRequest, and the menu stays open. A
						// sub-menu uses the URL of the highlighted sub-entry instead of the item's own URL.
						pendingUrl = s;
						return false;
					case 6:
						menuPhase = 3;
						return false;
				}
				break;
			case 3:
				releaseImages(true);
				return true;
		}
		return false;
	}

	static private void updateLayout() {
		// Caches what drawing needs for the selected item: group list values, the link box size
		// and its position, centred for items 0 to 2 and near the bottom otherwise.
		selectedItem = itemIds[cursorIndex];
		isSubMenu = selectedItem == 3 || selectedItem == 4;
		hasSelectedUrl = itemUrls[selectedItem] != null;
		if (selectedItem == 3) {
			subGroup = 0;
			subCount = gangCount;
			subIconBase = 10;
			isSubMenu = true;
		}
		if (selectedItem == 4) {
			subGroup = 1;
			subCount = amarCount;
			subIconBase = 14;
			isSubMenu = true;
		}
		hasContent = hasSelectedUrl || isSubMenu;
		iconId = 8;
		if (selectedItem < 3) {
			iconId = 9;
		}
		boxWidth = menuWidth + 4;
		boxHeight = menuHeight - 2 + 2;
		boxX = 160 - boxWidth / 2;
		boxY = 120 - boxHeight / 2;
		if (selectedItem >= 3) {
			boxY = 240 - boxHeight - 15;
		}
	}

	static private void drawMenu2(Graphics g) {
		// Phase 0 shows the loading bar. Phase 1 draws a gradient background, soft key icons, the
		// item's image and text, the group list with its highlight, a blinking link box, and side
		// arrows when more than one item exists.
		g.setClip(0, 0, 320, 240);
		if (!hasMenu) {
			return;
		}
		switch (menuPhase) {
			case 0:
				g.setColor(0x000000);
				g.fillRect(0, 0, 320, 240);
				drawProgressBar(g, 120, 240, elapsed, introDuration);
				g.setColor(0xFFFFFF);
				g.setFont(Font.getFont(0, 1, 0));
				g.drawString(title, 160, 115, 33);
				break;
			case 1:
				int c0 = 0;
				int c1 = 250;
				if (selectedItem == 5) {
					c0 = 0x1F0000;
					c1 = 0x8A0100;
				}
				drawGradientRect(g, 0, 0, 320, 240, c0, c1);
				if (hasContent) {
					g.drawImage(iconImages[5], 2, 238, 36);
				}
				g.drawImage(iconImages[4], 318, 238, 40);
				int x = 0;
				int y1 = 0;
				int anchor = 17;
				boolean drawImage = itemImages[selectedItem] != null;
				if (selectedItem == 0 || selectedItem == 1 || selectedItem == 2) {
					x = 2 + 3;
					y1 = 120 + (2 + 3 + itemImages[selectedItem].getHeight()) / 2;
					anchor = 3;
				}
				if (selectedItem == 5) {
					x = 0;
					y1 = 120;
					anchor = 3;
				} else if (selectedItem == 6) {
					x = 2;
					y1 = 27;
					drawItemText(7, g, 160, 120, 3);
				} else if (isSubMenu) {
					x = 2;
					y1 = 27;
				}
				if (drawImage) {
					g.drawImage(itemImages[selectedItem], 160, x, 17);
				}
				drawItemText(selectedItem, g, 160, y1 + 10, anchor);
				if (isSubMenu) {
					int subItemHeight = Math.max(2 * itemSpacing, subItemImages[subGroup][subItemIndices[subGroup][0]].getHeight()) + 2;
					visibleCount = Math.min(subCount, 4);
					int subMenuHeight = subItemHeight + 8;
					int subMenuY = (240 - visibleCount * subMenuHeight) / 2;
					int y = 0;
					int newX = 20;
					if (visibleCount < subCount) {
						if (cursorSub > 0) {
							drawArrow(g, 160, subMenuY - 8, 16, 0xFFFF, true, false);
						}
						if (cursorSub < subCount - 1) {
							drawArrow(g, 160, subMenuY + visibleCount * subMenuHeight + 8, 16, 0xFFFF, true, true);
						}
					}
					y = subMenuY;
					for (int i = scrollStart; i < scrollStart + visibleCount; i++) {
						int currItem = subItemIndices[subGroup][i];
						y = y + subMenuHeight / 2;
						g.drawImage(subItemImages[subGroup][currItem], newX, y, 6);
						drawItemText(subIconBase + currItem, g, newX + subItemImages[subGroup][currItem].getWidth() + 1, y - 1 + 4 + 4, 6);
						y = y + subMenuHeight / 2;
					}
					int highlightY = subMenuY + subMenuHeight * (cursorSub - scrollStart) + (cursorSub - scrollStart) * -1 + 1;
					int highlightHeight = subMenuHeight - 2;
					int highlightY1 = highlightY + 0;
					int highlightHeight1 = highlightHeight + 0;
					g.setColor(0xFF0000);
					g.drawRect(newX - 1, highlightY1, 320 - newX * 2 + 2, highlightHeight1);
				}
				if (hasSelectedUrl) {
					boolean showWarning = System.currentTimeMillis() % 1000 > 500;
					if (showWarning) {
						g.setColor(0xFF0000);
						g.fillRect(boxX, boxY, boxWidth, boxHeight);
						drawItemText(iconId, g, 160, boxY - 1, 17);
					}
				}
				if (itemCount <= 1) {
					return;
				}
				// A triangle wave from -3 to 4 that moves every 50 ms, which makes the side arrows
				// bob.
				int blinkOffset = Math.abs(Math.abs((int) System.currentTimeMillis()) / 50 % 14 - 7) - 3;
				int arrowUp = 1;
				int arrowDown = 3;
				if (scrollingUp) {
					arrowUp = 0;
					animTicks++;
				}
				g.drawImage(iconImages[arrowUp], 2 + blinkOffset, 120, 6);
				if (scrollingDown) {
					arrowDown = 2;
					animTicks++;
				}
				g.drawImage(iconImages[arrowDown], 318 - blinkOffset, 120, 10);
				// The pressed arrow stays highlighted for five frames after a move.
				if (animTicks > 4) {
					scrollingUp = false;
					scrollingDown = false;
					animTicks = 0;
				}
				break;
		}
	}

	static private void drawArrow(Graphics g, int x, int y, int size, int color, boolean vertical, boolean reverse) {
		// A white triangle with a smaller coloured one inset by one to two pixels. size is made
		// odd so the tip is centred. reverse flips the direction.
		int arrowDirection = reverse ? -1 : 1;
		if (size % 2 == 0) {
			size--;
		}
		g.setColor(0xFFFFFF);
		if (vertical) {
			g.fillTriangle(x, y, x - (size >> 1), y + arrowDirection * (size >> 1), x + (size >> 1), y + arrowDirection * (size >> 1));
		} else {
			g.fillTriangle(x, y, x - arrowDirection * (size >> 1), y - (size >> 1), x - arrowDirection * (size >> 1), y + (size >> 1));
		}
		g.setColor(color);
		if (vertical) {
			g.fillTriangle(x, y + arrowDirection, x - (size >> 1) + 2, y + arrowDirection * (size >> 1) - arrowDirection, x + (size >> 1) - 2, y + arrowDirection * (size >> 1) - arrowDirection);
		} else {
			g.fillTriangle(x - arrowDirection, y, x - arrowDirection * (size >> 1) + arrowDirection, y - (size >> 1) + 2, x - arrowDirection * (size >> 1) + arrowDirection, y + (size >> 1) - 2);
		}
	}

    /**
     * Sheet indexes used by each stage. buildSpriteMasks turns the table into bit masks and then
     * frees it.
     */
    static byte[][] stageSprites = {
            {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20},
            {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20},
            {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20},
            {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20},
            {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20},
            {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20},
            {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20},
            {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20}};
    /**
     * Rows of (x, y) points for the path-following camera, chosen by axisSigns.
     */
    static final int[][] layerPoints = {{}, {}};
    public static int timeMillis;

    public GameScreen() {
        // Starts the update thread at once, so all static state must be ready before this returns.
        setFullScreenMode(true);
        instance = this;
        cheatDigits = new int[16];
        running = true;
        new Thread(this).start();
    }

    public void run() {
        // The frame loop. It commits input, updates, opens any chosen link, advances counters and
        // vibration, then repaints and waits for the paint to finish.
        long last = System.currentTimeMillis();
        while (running) {
            long now = System.currentTimeMillis();
            endFrameInput();
            try {
                // paint is kept out while a frame updates, so it never sees a half-built stage.
                synchronized (this) { updateState(); }
                // A More games entry chosen with fire leaves its URL for the phone to open.
                String url = pendingUrl;
                pendingUrl = null;
                if (url != null) GloftGRAW.appInstance.platformRequest(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            updateVibration();
            frameCount++;
            animTick++;
            tick++;
            // Milliseconds since the last frame start are added to the running totals.
            timeMillis += (int) (now - last);
            if (currentMusic == 3) {
                // Level time counts only during gameplay and feeds timeBonus.
                elapsedMs += now - last;
            }
            repaint();
            serviceRepaints();
            last = now;
            try {
                // Aims at 60 ms per frame and always sleeps at least 10 ms. Example: an update
                // that took 45 ms sleeps 15.
                Thread.sleep(Math.max(10L, 60L - (System.currentTimeMillis() - now)));
            } catch (InterruptedException e) {
            }
        }
    }

    protected synchronized void paint(Graphics g) {
        // Holds the same lock as the update, so the two never run together. Each state has its own
        // painter, and soft key labels are drawn on top of every screen.
        setGraphics(g);
        switch (currentMusic) {
            case 0:
                g.setColor(0);
                g.fillRect(0, 0, 320, 240);
                // The other logo shows until boot step 10, then the title image.
                if (introStep < 10 && publisherLogo != null)
                    g.drawImage(publisherLogo, 160, 120, 3);
                else if (titleImage != null)
                    g.drawImage(titleImage, 160, 120, 3);
                drawIntro(g);
                break;
            case 1:
                paintTransition(g);
                break;
            case 2:
                renderMenuState(g, currentScore);
                // Loading shows progress against a full bar at 108.
                drawProgressBar(g, progress);
                break;
            case 3:
            case 6:
                paintGame(g);
                break;
            case 4:
                drawContinueScreen(g);
                break;
            case 5:
                drawTransitionOut(g);
                drawResults(g);
                break;
            case 7:
                drawMenuA(g);
                break;
            case 9:
                drawMenuScreen(g);
                break;
            case 10:
            case 14:
                drawMenu(g);
                break;
            case 11:
                drawLoadingScreen(g);
                break;
            case 12:
                drawSplashScreen_original(g);
                break;
            case 13:
                drawMainMenu(g);
                break;
            case 16:
                drawMenu2(g);
                break;
            case 18:
                drawMenuB(g);
                break;
            case 19:
                drawCreditsScreen(g);
                break;
            case 20:
            case 22:
                drawOptionsList(g, true);
                break;
            case 21:
                drawIntroScreen(g);
                break;
            case 23:
                drawMessage(g);
                break;
            case 24:
                drawTitleScreen(g);
                break;
        }
        drawSoftKeys(g);
        releaseGraphics();
    }

    private static void paintGame(Graphics g) {
        // Gameplay layers in order: tiles, world, foreground tiles, HUD, border, panels, hint
        // bubbles, minimap, badge, marker, saved notice, then debug output.
        blitBackBuffer();
        drawWorld();
        drawForegroundTiles(g, cameraX, cameraY, cameraX + 320, cameraY + 240);
        drawHud2(g);
        drawFrame(g);
        drawPanels(g);
        drawBubbles(g);
        drawMinimapFrame(g);
        drawBadge(g);
        drawCursorMarker(g);
        drawSavedNotice(g);
        handleCommand(g);
    }

    public void showNotify() {
    }

    public void hideNotify() {
    }

    static void requestPause() {
        // Pauses only from gameplay. Other states ignore it.
        if (currentMusic == 3)
            tryBackKey(true);
    }

    private static void shutdown() {
        GloftGRAW.quit();
    }

    static boolean hasElapsed(int start, int frames) {
        // True once frames frames have passed since start.
        return frameCount - start >= frames;
    }

    static void setCameraMode(int mode) {
        cameraMode = mode;
    }

    private static void advanceIntro() {
    }

    private static void startGameplay() {
        loadStep = 0;
        resetTimers();
    }

    private static void resetStageState() {
        unloadStage();
    }

    private static void initStage() {
        buildCollisionMaps();
    }

    private static void finishLoading() {
        initBackBuffer();
    }

    private static void prepareLevel() {
        startPage(3);
    }

    private static void initPage() {
        Unit.hero = (Unit) GameObject.player;
        maxBar = GameObject.player.maxHealth;
        resetStage();
        initBackBuffer();
    }

    private static void resetLevel() {
        createActors();
    }

    private static void rebuildLevel() {
        selectCollisionMap();
    }

    private static void attachPlayer() {
        GameObject.setFocus(Unit.hero);
    }

    private static void freeResource(int index) {
        sprites[index] = null;
    }

    private static void clearScene() {
        actors = null;
    }

    static void clearEffects() {
        // Marks every field of all three effect tables as -1, index 0 included, so each starts
        // empty.
        for (int i = 0; i < pool.length; i++) {
            pool[i] = -1;
            lines[i] = -1;
            menuLines[i] = -1;
        }
    }

    private static void preUpdate() {
    }

    private static void releaseSprites() {
        logoSprite = null;
        menuSprite = null;
    }

    static int damageTaken;

    static void pressKey(int key) {
        // Queues key bits as if pressed, and they are seen at the next endFrameInput.
        queuedPresses |= key;
    }

    static void dropItem(int item) {
        GameObject.activateAt(item);
    }

    // Holds the view where it is: the scroll starts at the camera and has no distance to go.
    static void lockScroll() {
        setCameraMode(2);
        startScroll(cameraX + 160, cameraY + 120, 1);
    }

    static void stopScroll() {
        setCameraMode(0);
    }

    static void resetTargets() {
        activeSprite = null;
    }

    static void resetPaths() {
        GameObject.paths = null;
    }
}
