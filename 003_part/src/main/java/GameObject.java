/*
 * Runs the per-frame life of every world object: each instance carries a fixed-point position
 * (pixels shifted left by 8), a sprite sheet with sequence and frame timing, a bounding box, a
 * velocity and a kind that picks its behaviour. updateAll rebuilds activeObjects from the shared
 * objects array by testing bounds against the camera or the active area, ticks extra and active
 * objects (behaviour, then collision-checked movement) and publishes the frame's registry count.
 * renderObjects reads that list afterwards, adds on-screen actors and extra objects, sorts by
 * layer, activeState and y, draws everything and empties renderList again. Static helpers cover
 * direction offsets, stat arrays and fill bars, a timer, thrown projectiles and explosions, an A*
 * tile search that borrows SpriteSheet.pixelBuffer as work space, and vehicle driving whose three
 * sweep boxes live in static fields, so a vehicle's bounds are recomputed before its collision
 * code reads them.
 */
import javax.microedition.lcdui.Graphics;

public class GameObject {
    /**
     * Palette slot passed to sheet.setPalette in render before each draw, except for sheets that
     * GameScreen.isSpecialSprite reports as special.
     */
    public int paletteIndex = 0;

    /**
     * Animation state read by advanceFrame and render: sequence inside sheet, frameIndex within
     * that sequence and frameTimer counting ticks on the current frame; a negative frameTimer
     * stops advanceFrame and makes render draw a fixed frame or a whole animation instead.
     */
    public int sequence;
    public int frameIndex;
    public int frameTimer;
    /**
     * Set once the last frame has been passed and kept set until setSequence starts a sequence
     * again; many behaviours use it to end one-shot effects.
     */
    public boolean animationEnded;

    /**
     * Facing index: 0 to 7 for the eight-direction sequence helpers, 0 to 15 for
     * setSequenceMirrored, the heading times 256 for vehicles, and for drawBlowUp a size in the
     * low byte plus a flash bit 0x100.
     */
    public int direction;
    SpriteSheet sheet;
    /**
     * Second key of the draw sort after layer; updateActiveState derives it from type, sequence or
     * params, and within one layer lower values are drawn first.
     */
    int activeState;

    int type;
    /**
     * Bit set shared by drawing, collision and update: 1 mirrors the sprite, 4 makes updateAll
     * test the camera bounds, 8 marks an object found on screen this frame, 0x20000 is the blow-up
     * state, 0x40000 and 0x80000 record a blocked x or y axis, 0x200000 a wall contact and
     * 0x800000 keeps the object out of the draw list.
     */
    int flags;
    /**
     * Box as left, top, right, bottom in the same fixed point as position; updateBounds rebuilds
     * it and getBoundsBox hands out this very array.
     */
    int[] bounds = new int[4];
    /**
     * Per-tick movement in fixed point, added to position by the movement methods.
     */
    int velocityX;
    int velocityY;
    /**
     * Speed used by setScale and by vehicles as forward speed (negative while reversing); kind 102
     * objects use it as their current drawing colour instead.
     */
    int scale;
    /**
     * Step of the kind-specific state machines such as updateChase, updatePhaseA, updatePhaseB,
     * updateFlight and updateWarn.
     */
    int phase;
    /**
     * Hit points: deactivate sets 0, and updateAll frees the slot of an inactive object at 0;
     * constructors that set -1 make takeDamage ignore the object, since it only acts above 0.
     */
    public int health;
    public int maxHealth;
    /**
     * Owner or carrier: followers, projectiles, drops, vehicles and event areas point at the
     * object they belong to.
     */
    GameObject parent;
    /**
     * Behaviour selector read by updateBehaviour, setup, updateBounds and the damage checks; the
     * table constructor stores it through a byte cast.
     */
    int kind;
    /**
     * When true, updateAll takes the object every frame wherever its bounds lie.
     */
    boolean visible;
    boolean active;
    /**
     * Set by takeDamage (and for kind 28 by canTakeDamage) and cleared by tickObject after
     * behaviour ran, so a hit is seen by the object's next behaviour update only.
     */
    boolean pendingHit;
    /**
     * Per-kind values; the table constructor keeps only entries after its five header values, so
     * params[0] here was index 5 of the table row.
     */
    int[] params;
    /**
     * Per-kind working array (flight progress, beam end, stat bar, spawn counters or vehicle
     * state), allocated by the code that uses it.
     */
    int[] motion;
    /**
     * First key of the draw sort; pushNearby and updateSpawner also only affect objects on the
     * same layer. Kind 102 uses it as the lower colour bound.
     */
    public int layer;
    /**
     * World position as pixels times 256, x at index 0 and y at index 1; y is the last key of the
     * draw sort.
     */
    public int[] position = new int[2];
    int status;
    int baseSpeed;
    static GameObject effect;
    static int[] effectPool;
    static int effectTimer;
    static boolean gridReady;
    static boolean levelFlag;
    static byte[] objectData;
    static int[][] paths;
    static boolean paused;
    static Unit2[] unit2Table = new Unit2[0];
    int loopMode;
    int actionState;
    /**
     * Bit 0x10 makes advanceFrame hold the last frame and bit 8 marks a vehicle for isFrozen; kind
     * 45 sets bits 1 and 2 in setup.
     */
    int stateFlags;
    int team;
    int spawnFrame;

    public static final byte arcTable[][] = {{0, -45, 16, -43, 26, -29, 17, -12, -2, -6, -17, -12, -26, -29, -16, -43, 0}, {5, -37, 19, -31, 21, -23, 15, -7, 0, -6, -15, -7, -21, -23, -19, -31, 0}, {0, 0, 0, 0, 0, 0, 28, 21, 0, 28, -28, 21, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 28, 21, 12, 7, 9, 10, 8, 11, 5, 10, 0, 11, -5, 10, -8, 11, -9, 10, -12, 7, -28, 21, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 28, 21, 0, 28, -28, 21, 0, 0, 0, 0}, {0, -75, 26, -60, 43, -53, 52, -35, 60, -10, 57, 21, 45, 32, 28, 39, 0, 60, -28, 39, -45, 32, -57, 21, -60, -10, -52, -35, -43, -53, -26, -60}};
    /**
     * Whole-pixel offsets, shifted left by 8 where used, for where spawnChild and drawArc start a
     * throw.
     */
    public static final byte spawnOffsets[] = {6, -33, 9, -24, 7, -21, 4, -23, -11, -28};
    static int maxObjects = 150 + 80 + 40;
    /**
     * Each slot is set to null again right after its object has been drawn.
     */
    public static GameObject renderList[]; //Sorted every frame for drawing order
    public static int renderCount;
    public static int objectCount = 0;
    public static GameObject objects[];
    public static int activeCount;
    /**
     * Rebuilt by updateAll every frame with at most 80 entries; entries 0 to activeCount - 1 are
     * never null after that scan.
     */
    public static GameObject activeObjects[] = new GameObject[80];
    public static GameObject extraObjects[];
    public static GameObject player;
    /**
     * Slot 0 is always cleared, slot 1 holds Unit.hero and slot 2 the selected unit while it is
     * active; refreshTargets rebuilds all three at each update.
     */
    public static GameObject targets[] = new GameObject[3];
    public static boolean holdCamera = false;
    public static int tileGrid[][];
    /**
     * Ticks copied into focusTimer whenever setFocus accepts a new target.
     */
    public static int focusDelay = 2;
    /**
     * Object the camera follows; setFocus keeps a type 0 or type 1 target unless the newcomer has
     * at least its priority.
     */
    public static GameObject focusTarget = null;
    /**
     * Position of focusTarget copied when it was set, not shared with the target.
     */
    public static int focusPos[] = new int[2];
    public static int focusTimer;
    /**
     * Scratch box overwritten by moveAxes, nudgeOutOfBlock and lineIntersectsBox; its contents
     * only mean something right after the call that filled it.
     */
    public static int scratchBox[] = new int[4];
    /**
     * The last 15 smoke objects from updateSpawner; pushing a new one at the end deactivates the
     * oldest at slot 0.
     */
    static GameObject trail[] = new GameObject[15];

    /**
     * One row per stat type, chosen by ai[0] of a stat array: column 0 is the minimum ticks
     * between steps, 2 the start of the first value, 3 the start and cap of the second, 5 the
     * fixed-point loss per step and 6 the number of growth calls to wait. Example, row 0: one
     * tick, 30, 8000000, 204 and 6.
     */
    public static final int objectTable[][] = {{1, 60, 30, 8000000, 32768, 204, 6, 20}, {0, 300, 50, 200, 40960, 204, 20, 60}, {1, 300, 10, 10, 32768, 256, 0, 100}, {0, 20, 20, 200, 20480, 204, 20, 5}, {0, 180, 25, 200, 24576, 204, 30, 30}, {1, 70, 24, 120, 32768, 204, 27, 30}, {1, 60, 30, 180, 40960, 204, 6, 20}, {0, 70, 200, 200, 61440, 204, 0, 30}, {0, 70, 200, 200, 24576, 204, 0, 20}};
    /**
     * GameScreen.animTick of the most recent spawnEffect; updateBlowUp ends blow-ups once
     * GameScreen.hasElapsed reports a step since then.
     */
    private static int lastFlagsTick;
    /**
     * One step shared by every kind 102 colour pulse, written by setColorsByHealth and reversed by
     * updateBounce at either bound.
     */
    public static int pulseStep;
    public static int selectedId=-1;

    /**
     * 8192 is 32 pixels, so setBoundsFrom turns this into a 64 by 64 pixel box centred on position
     * (used for kind 27).
     */
    static final int hitBoxSize[] ={8192, 8192, 8192, 8192};
    /**
     * Screen point filled by GameScreen.traceLine for the off-screen arrow.
     */
    static int screenPos[] = new int[2];
    public static boolean debugDraw=false;

    //Path search state
    private static int gridWidth;
    /**
     * Path grid size in tiles; isOpenTile reads mapData at y * gridWidth + x, and findTilePath
     * drops neighbours on column gridWidth or row gridHeight.
     */
    private static int gridHeight;
    /**
     * Size of one path tile in the units produced by GameScreen.intFromFixed; findTilePath divides
     * coordinates by these.
     */
    private static int tileWidth;
    private static int tileHeight;
    /**
     * Top-left tile of the 30 by 30 search window, put 15 tiles left of and above the start.
     */
    private static int originX;
    private static int originY;
    /**
     * Search stamps in the node-state quarter of workBuffer: a tile is closed when its byte equals
     * stampCounter and open when it equals stampValue, one less. Each search adds 2, climbing from
     * -126 to 126, and the search after 126 resets every state to -128, so marks left by earlier
     * searches never match. Example: the first search after initPathfinder uses -124 for closed
     * and -125 for open.
     */
    private static int stampCounter;
    private static int stampValue;
    /**
     * One byte per tile; bit 8 set means the tile is blocked for path search.
     */
    public static byte mapData[] = null;
    /**
     * Binary min-heap of node ids ordered by pathPriority, 1-based, with ids from 1 to 201.
     */
    private static short openList[] = null;
    private static byte scratchBytes[] = null;
    /**
     * Tile x and y of each node id.
     */
    private static short pathX[] = null;
    private static short pathY[] = null;
    private static short nodeCost[] = null;
    private static short pathHeap[] = null;
    /**
     * Node priority: cost of the route so far plus the heuristic.
     */
    private static short pathPriority[] = null;
    private static short stepCost[] = null;
    /**
     * Heuristic part of each node's priority, kept so the priority can be rebuilt when a cheaper
     * route turns up.
     */
    private static short pathHeuristic[] = null;
    private static int parentXBase = 0;
    private static int parentYBase = 0;
    private static int costBase = 0;
    private static int stateBase = 0;
    /**
     * The same array as SpriteSheet.pixelBuffer, so each search overwrites that buffer;
     * initPathfinder splits it into four equal quarters.
     */
    private static int workBuffer[] = SpriteSheet.pixelBuffer;
    /**
     * Path of the last successful search, handed over once by takePath.
     */
    private static int pathResult[] = null;

    /**
     * Fixed-point offsets used by updateFollow: 10 pixels right, and 40 pixels up from the parent,
     * or 10 pixels up from its anchor when it has one.
     */
    public static int followOffsetX;
    public static int followOffsetY;
    public static int followOffsetYAlt;
    /**
     * Extents from position (left, top, right, bottom) for setBoundsFrom: hitBoxA for kind 22,
     * hitBoxB for sheet 4 in sequence 4 or 6.
     */
    static final int hitBoxA[];
    static final int hitBoxB[];
    /**
     * Start time (GameScreen.timeMillis), owner and last text of the running timer; being static,
     * only one timer is tracked at a time.
     */
    static int timerStart;
    static GameObject timerOwner;
    static String timerText;
    public static boolean overlayVisible;
    /**
     * Gates new drops in updateSpawnTrack; changed by enableTriggers and disableTriggers.
     */
    static boolean triggersEnabled;
    /**
     * Index into params of the kind 55 beam length, and the base sequence that updateTether2
     * passes to setSequenceByDirection.
     */
    public static int paramIndex;
    public static int fallIndex;
    /**
     * Tables for getFrameOffset: a frameMap row is chosen by sequence / 16 and holds (sequence %
     * 16, offset set) pairs, and an offsetMap row holds one (x, y) pixel pair per frame.
     */
    public static byte frameMap[][];
    public static byte offsetMap[][];
    // Per direction x, y of the muzzle: row 0 on foot (8 directions), row 3 mounted or burrowed (16).
    public static byte dirOffsets[][] = new byte[4][32];
    /**
     * Position before the last updateVehicle step, where the skid lines start.
     */
    private static int lastX;
    private static int lastY;
    /**
     * Gear tables indexed by gear + 1 (motion[6] + 1): speedLimits holds each gear's speed bound
     * and speedSteps its change per adjustScale call, index 0 being reverse.
     */
    static final short speedLimits[];
    static final short speedSteps[];
    /**
     * Shared result of getFrameOffset; the next call overwrites it.
     */
    public static int frameOffset[];
    /**
     * Sixteen headings clockwise from up, as (x, y) scaled by 256 with y growing downwards.
     */
    public static final int directionTable[][];
    /**
     * Top-left corners of three equal sweepW by sweepH boxes of whichever vehicle last had its
     * bounds computed; transferTo and resolveTileCollision read them, so updateBounds must have
     * run for the same object just before.
     */
    private static final int sweepX[];
    private static final int sweepY[];
    /**
     * Top-left corners of the other vehicle's boxes, filled by transferTo; only entries 0 to 2 are
     * written.
     */
    private static final int otherSweepX[];
    private static final int otherSweepY[];
    private static int sweepCount;
    private static int halfWidth;
    private static int halfHeight;
    private static int sweepW;
    private static int sweepH;
    private static int baseAngle;
    /**
     * Per-box corner depths: 0 and 1 are x pushes for top and bottom corners, 2 and 3 y pushes for
     * left and right corners; a second hit on the same entry sets it back to 0.
     */
    static int axisHits[];

    static
    {
        int[] colors = {0, 65535, 32768};
        int[] zeros = {0, 0, 0};
        followOffsetX = 2560;
        followOffsetY = -10240;
        followOffsetYAlt = -2560;
        hitBoxA = new int[] {1280, 2816, 1280, 768};
        int[] hitBoxC = {2304, 2816, 2816, 1536};
        hitBoxB = new int[] {4096, 3840, 2560, 0};
        triggersEnabled = true;
        paramIndex = 1;
        fallIndex = 3;
        // Example: row 0 maps column 0 to set 0, 1 to set 1, 2 to set 3, 14 to set 4 and 15 to set
        // 1; the empty rows give no offset at all.
        frameMap = new byte[][] {{0, 0, 1, 1, 2, 3, 14, 4, 15, 1}, {0, 2, 1, 2, 2, 2, 14, 2, 15, 2}, new byte[0],
                {0, 0, 1, 1, 2, 3, 14, 4, 15, 1}, new byte[0]};
        offsetMap = new byte[][] {{0, -17, 0, -17}, {0, -21, 0, -20},
                {0, -15, 0, -14, 0, -15, 0, -14, 0, -15, 0, -14, 0, -15, 0, -14, 0, -15, 0, -40, 0, -53, 0, -56, 0, -53,
                0, -40, 0, -15, 0, -17}, {2, -20, 2, -19}, {-4, -20, -4, -19}};
        lastX = 0;
        lastY = 0;
        // Example: gear 1 runs up to 1200 in steps of 160, gear 5 up to 2000 in steps of 40, and
        // reverse down to -1200 in steps of -196, before the 70 percent factor adjustScale
        // applies.
        speedLimits = new short[] {-1200, 0, 1200, 1400, 1600, 1800, 2000};
        speedSteps = new short[] {-196, 0, 160, 150, 100, 80, 40};
        frameOffset = new int[2];
        // Entry 4 is (256, 0), right, and entry 8 is (0, 256), down; diagonals use 181, close to
        // 256 / sqrt 2, and 98 and 237 fill the 22.5 degree steps between.
        directionTable = new int[][] {
                {0,-256},
                {98,-237},
                {181,-181},
                {237,-98},
                {256,0},
                {237,98},
                {181,181},
                {98,237},
                {0,256},
                {-98,237},
                {-181,181},
                {-237,98},
                {-256,0},
                {-237,-98},
                {-181,-181},
                {-98,-237},
        };
        sweepX = new int[3];
        sweepY = new int[3];
        otherSweepX = new int[4];
        otherSweepY = new int[4];
        sweepCount = 0;
        halfWidth = 0;
        halfHeight = 0;
        sweepW = 0;
        sweepH = 0;
        baseAngle = 0;
        axisHits = new int[4];
    }

    //Offsets along one of 8 directions
    static int shiftX(int x, int dir, int dist) {
        // Direction 0 is up and directions run clockwise, so 1 to 3 move right and 5 to 7 left;
        // diagonals use 7/10 of the distance for 1 / sqrt 2. Example: direction 3 with distance
        // 100 adds 70 here and shiftY adds 70 to y.
        switch(dir){
            case 1:
            case 3:
                x += dist * 7 / 10;
                break;
            case 7:
            case 5:
                x -= dist * 7 / 10;
                break;
            case 2:
                x += dist;
                break;
            case 6:
                x -= dist;
                break;
        }
        return x;
    }
    static int shiftY(int y, int dir, int dist) {
        // Directions 0 and 4 are straight up and down; 2 and 6 leave y unchanged.
        switch (dir) {
            case 7:
            case 1:
                y -= dist * 7 / 10;
                break;
            case 3:
            case 5:
                y += dist * 7 / 10;
                break;
            case 0:
                y -= dist;
                break;
            case 4:
                y += dist;
                break;
        }
        return y;
    }

    //Offsets along one of 16 directions
    static int rotateX(int x, int dir, int dist) {
        // Direction 0 is up and indices run clockwise in 22.5 degree steps; x grows for 1 to 7 and
        // shrinks for 9 to 15, with 383, 707 and 923 per 1000 as the sines of 22.5, 45 and 67.5
        // degrees. Example: direction 2 with distance 1000 adds 707 here while rotateY subtracts
        // 707. dist times 1000 must fit in an int.
        int step = 0;
        int sign = (dir < 8) ? 1 : -1;
        switch (dir) {
            case 1:
            case 7:
            case 15:
            case 9:
                x += dist * 383 / 1000 * sign;
                break;
            case 2:
            case 6:
            case 10:
            case 14:
                x += dist * 707 / 1000 * sign;
                break;
            case 3:
            case 5:
            case 11:
            case 13:
                x += dist * 923 / 1000 * sign;
                break;
            case 4:
            case 12:
                x += dist * 1000 / 1000 * sign;
                break;
        }
        return x;
    }
    static int rotateY(int y, int dir, int dist) {
        int step = 0;
        // y grows for directions 4 to 12; 4 and 12 lie on the horizontal and leave y unchanged.
        int sign = (dir >= 4 && dir <= 12) ? 1 : -1;
        switch (dir) {
            case 1:
            case 7:
            case 15:
            case 9:
                y += dist * 924 / 1000 * sign;
                break;
            case 2:
            case 6:
            case 10:
            case 14:
                y += dist * 707 / 1000 * sign;
                break;
            case 3:
            case 5:
            case 11:
            case 13:
                y += dist * 383 / 1000 * sign;
                break;
            case 0:
            case 8:
                y += dist * 1000 / 1000 * sign;
                break;
        }
        return y;
    }

    //Offsets along one of 32 directions
    static int scaleX(int x, int dir, int dist) {
        int step = 0;
        // Same scheme with 32 directions of 11.25 degrees; x grows for 1 to 15 and is unchanged at
        // 0 and 16, while 8 adds the whole distance.
        int sign = (dir < 16) ? 1 : -1;
        switch (dir) {
            case 1:
            case 15:
            case 31:
            case 17:
                x += dist * 195 / 1000 * sign;
                break;
            case 2:
            case 14:
            case 30:
            case 18:
                x += dist * 383 / 1000 * sign;
                break;
            case 3:
            case 13:
            case 29:
            case 19:
                x += dist * 556 / 1000 * sign;
                break;
            case 4:
            case 12:
            case 28:
            case 20:
                x += dist * 707 / 1000 * sign;
                break;
            case 5:
            case 11:
            case 27:
            case 21:
                x += dist * 831 / 1000 * sign;
                break;
            case 6:
            case 10:
            case 26:
            case 22:
                x += dist * 923 / 1000 * sign;
                break;
            case 7:
            case 9:
            case 25:
            case 23:
                x += dist * 981 / 1000 * sign;
                break;
            case 8:
            case 24:
                x += dist * 1000 / 1000 * sign;
                break;
        }
        return x;
    }
    static int scaleY(int y, int dir, int dist) {
        int step = 0;
        // y grows for 8 to 24, and 8 and 24 leave it unchanged. Example: direction 20 with
        // distance 1000 adds 707 here while scaleX subtracts 707, a step down and to the left.
        int sign = (dir >= 8 && dir <= 24) ? 1 : -1;
        switch (dir) {
            case 1:
            case 15:
            case 31:
            case 17:
                y += dist * 981 / 1000 * sign;
                break;
            case 2:
            case 14:
            case 30:
            case 18:
                y += dist * 924 / 1000 * sign;
                break;
            case 3:
            case 13:
            case 29:
            case 19:
                y += dist * 831 / 1000 * sign;
                break;
            case 4:
            case 12:
            case 28:
            case 20:
                y += dist * 707 / 1000 * sign;
                break;
            case 5:
            case 11:
            case 27:
            case 21:
                y += dist * 556 / 1000 * sign;
                break;
            case 6:
            case 10:
            case 26:
            case 22:
                y += dist * 383 / 1000 * sign;
                break;
            case 7:
            case 9:
            case 25:
            case 23:
                y += dist * 195 / 1000 * sign;
                break;
            case 0:
            case 16:
                y += dist * 1000 / 1000 * sign;
                break;
        }
        return y;
    }

    static void resetObjects(){
        // Fresh active, trail and render lists, no camera focus and rebuilt targets; objects and
        // extraObjects are left as they are.
        activeObjects = new GameObject[80];
        trail = new GameObject[15];
        renderList = new GameObject[maxObjects];
        activeCount=0;
        focusTarget=null;
        focusTimer=0;
        refreshTargets();
    }

    static void clearStatics(){
        // Drops the references to the object lists, player, targets, tile grid, focus and timer
        // owner; both updateAll and renderObjects index these arrays, so they need to be set up
        // again first.
        Unit.hero=null;
        player = null;
        activeObjects=null;
        trail=null;
        renderList=null;
        extraObjects=null;
        objects=null;
        player=null;
        targets[0]=null;
        targets[1]=null;
        targets[2]=null;
        tileGrid=null;
        focusTarget=null;
        overlayVisible=false;
        timerOwner=null;
    }

    private static void refreshTargets(){
        // Called by resetObjects and at the start of each updateAll.
        targets[0]=null;
        targets[1]= Unit.hero;
        if(Unit.selectedUnit!=null && Unit.selectedUnit.active){
            targets[2]=Unit.selectedUnit;
            return;
        }
        targets[2]=null;
    }

    //Draws every visible object, sorted by layer and depth
    public static void renderObjects(Graphics g, int i, int j)
    {
        // i and j are the camera position in pixels, which render subtracts from each object's
        // pixel position.
        renderCount = 0;
        // Actors are only gathered once GameScreen.loadDone is set; slots 149 down to 0 are
        // scanned and each actor on camera gets flag 8, so the draw loop below always renders it.
        if(GameScreen.loadDone)
        {
            for(int l = 149; l >= 0; l--)
                if(GameScreen.actors[l] != null && overlapsBox(GameScreen.actors[l], GameScreen.cameraBounds))
                {
                    GameScreen.actors[l].flags |= 8;
                    renderList[renderCount] = GameScreen.actors[l];
                    renderCount++;
                }

        }
        // Objects with 0x800000 set stay out; an object taken here may still be off camera when
        // updateAll picked it through the active area.
        for(int i1 = 0; i1 < activeCount; i1++){
            if(activeObjects[i1] != null && (activeObjects[i1].flags & 0x800000) == 0 && activeObjects[i1].active)
            {
                renderList[renderCount] = activeObjects[i1];
                renderCount++;
            }
        }
        // renderList has maxObjects slots, one for each of up to 150 actors, 80 active and 40
        // extra objects, so everything added in one frame fits.
        if(extraObjects != null)
        {
            for(int j1 = 0; j1 < extraObjects.length; j1++)
                if(extraObjects[j1] != null && extraObjects[j1].active)
                {
                    extraObjects[j1].flags |= 8;
                    renderList[renderCount] = extraObjects[j1];
                    renderCount++;
                }

        }
        // With nothing gathered this runs with max -1: the partition loop is skipped and slot 0
        // gets its own null back.
        sortByDepth(renderList, 0, renderCount - 1);
        for(int k1 = 0; k1 < renderCount; k1++)
        {
            // Objects neither tagged nor on camera, other than kind 107, are not drawn, but their
            // frame still advances so their animation keeps time off screen.
            if((renderList[k1].flags & 8) == 0 && !overlapsBox(renderList[k1], GameScreen.cameraBounds) && renderList[k1].kind!=107)
            {
                //Off screen: only the edge marker is drawn
                if(renderList[k1].isHidden() && renderList[k1].health>0){
                    int onFlipped=1;
                    if(renderList[k1].kind==9)onFlipped=0;
                    renderList[k1].drawBadgeAt(GameScreen.screenGraphics,GameScreen.cameraX-0,GameScreen.cameraY-0,onFlipped);
                }
                renderList[k1].advanceFrame();
            }else{
                renderList[k1].render(g, i, j);
                if(renderList[k1].isHidden() && renderList[k1].health>0){
                    int onFlipped=1;
                    if(renderList[k1].kind==9)onFlipped=0;
                    renderList[k1].drawLabel(GameScreen.screenGraphics,GameScreen.cameraX-0,GameScreen.cameraY-0,onFlipped);
                }
            }
            // Clearing the slot drops the reference until the next frame fills the list again.
            renderList[k1] = null;
        }
    }

    //Quicksort by layer, then by active state, then by Y position
    private static void sortByDepth(GameObject list[], int min, int max)
    {
        // The first element is the pivot and its slot starts as the hole: scanning from the high
        // end fills the hole with elements that belong before the pivot, scanning from the low end
        // moves larger ones back, and the pivot lands where the scans meet before both sides are
        // sorted. Order is layer, activeState, then y, all ascending; example: two layer 0 objects
        // with activeState 0 at y 50 and 100 are drawn in that order, so the lower one covers the
        // upper.
        GameObject pivot = list[min];
        int k1 = min;
        int l1 = max;
        while(k1 < l1)
        {
            while(list[l1].layer > pivot.layer || list[l1].layer == pivot.layer && (list[l1].activeState > pivot.activeState || list[l1].activeState == pivot.activeState && list[l1].position[1] > pivot.position[1]) && k1 < l1)
                l1--;
            list[k1] = list[l1];
            while(list[k1].layer <= pivot.layer && (list[k1].layer != pivot.layer || list[k1].activeState <= pivot.activeState && (list[k1].activeState != pivot.activeState || list[k1].position[1] <= pivot.position[1])) && k1 < l1)
                k1++;
            list[l1] = list[k1];
        }
        list[k1] = pivot;
        if(k1 - 1 > min)
            sortByDepth(list, min, k1 - 1);
        if(max > k1 + 1)
            sortByDepth(list, k1 + 1, max);
    }

    /**
     * Sets the second draw key by type: types 3, 8, 13 and 18 go first with -1, type 7 last with
     * 2, types 1, 4 and 10 copy it from params, and types 2, 6 and 12 pick it by sequence; type 12
     * keeps its old value for sequences not listed.
     */
    private void updateActiveState() {
        switch(type)
        {
            default:
                activeState = 0;
                break;

            case 13:
            case 3:
            case 8:
                activeState = -1;
                break;

            case 2:
                if(sequence >= 3 && sequence <= 10 || sequence == 46 || sequence >= 57 && sequence <= 59 || sequence == 34)
                    activeState = -1;
                else
                    activeState = 1;
                break;

            case 1:
                if(params!=null) {
                    // params[6] is index 11 of the table row once the constructor has trimmed the
                    // header.
                    activeState = params[6];
                }else{
                    activeState = 0;
                }
                // Kind 104 reads params[1] without a null test, so such objects need params here;
                // params[1] equal to 0 puts it first with -1.
                if(kind==104) {
                    if(params[1]==0){
                        activeState = -1;
                    }else{
                        activeState = 0;
                    }
                }
                break;

            case 6:
                if(hasSequence(1) || hasSequence(6) || hasSequence(7) || hasSequence(0) || hasSequence(8))
                    activeState = 1;
                else
                if(hasSequence(2) || hasSequence(3))
                    activeState = -2;
                else
                    activeState = -1;
                break;

            case 4:
                if(params!=null) {
                    activeState = params[3];
                }else{
                    activeState = 0;
                }
                break;

            case 12:
                if(sequence == 0)
                    activeState = 1;
                else
                if(sequence == 9 || sequence == 1 || sequence == 8 || sequence == 5)
                    activeState = 2;
                break;

            case 10:
                if(params!=null) {
                    activeState = params[0];
                }else{
                    activeState = -1;
                }
                break;

            case 7:
                activeState = 2;
                break;

            case 18:
                activeState = -1;
                break;
        }
    }

    //Collects the objects near the camera and updates them
    public static void updateAll()
    {
        // Order matters: targets are refreshed, activeObjects is rebuilt, objects tick unless
        // GameScreen.busy is set, and commitRegistry publishes what behaviours registered during
        // the ticks.
        GameObject flag2 = null;
        boolean bM;

        refreshTargets();

        GameObject.activeCount = 0;
        Object flag3 = null;
        int l = 0;
        int k = GameObject.objectCount;
        int ai[] = GameScreen.cameraBounds;
        int ai1[] = GameScreen.activeBounds;
        for(int i1 = 0; i1 < k; i1++)
        {
            if((flag2 = GameObject.objects[i1]) != null)
                if(flag2.active)
                {
                    // Flag 8 is cleared for every active object and set again only when it passes
                    // the camera test below.
                    flag2.flags &= ~8;
                    // Visible objects are always taken; objects with flag 4 must overlap the
                    // camera bounds and are then tagged on screen, and all others are tested
                    // against GameScreen.activeBounds.
                    if(flag2.visible)
                        bM = true;
                    else
                    if((flag2.flags & 4) != 0)
                    {
                        bM = flag2.bounds[0] <= ai[2] && flag2.bounds[2] >= ai[0] && flag2.bounds[1] <= ai[3] && flag2.bounds[3] >= ai[1];
                        if(bM)
                            flag2.flags |= 8;
                    } else
                    {
                        bM = flag2.bounds[0] <= ai1[2] && flag2.bounds[2] >= ai1[0] && flag2.bounds[1] <= ai1[3] && flag2.bounds[3] >= ai1[1];
                    }
                    if(bM)
                    {
                        GameObject.activeObjects[GameObject.activeCount] = flag2;
                        GameObject.activeCount++;
                        // After 80 objects the scan stops, so later slots are neither ticked nor
                        // drawn this frame, and dead inactive objects past that point keep their
                        // slot until a later scan reaches them.
                        if(GameObject.activeCount >= 80)
                            break;
                    }
                } else
                if(GameObject.objects[i1].health == 0)
                    GameObject.objects[i1] = null;

        }

        // While GameScreen.busy is set nothing ticks, though the list is still rebuilt for
        // drawing.
        if(!GameScreen.busy)
        {
            if(GameObject.extraObjects != null)
            {
                for(int j1 = 0; j1 < GameObject.extraObjects.length; j1++)
                    if(GameObject.extraObjects[j1] != null)
                    {
                        // Extra objects tick before the active ones, and an extra object that
                        // became inactive loses its slot at once.
                        if(GameObject.extraObjects[j1].active)
                            GameObject.extraObjects[j1].tickObject();
                        else
                            GameObject.extraObjects[j1] = null;
                    }

            }

            for(int l2 = 0; l2 < GameObject.activeCount; l2++){
                GameObject.activeObjects[l2].tickObject();
            }
        }
        commitRegistry();
    }

    //Puts the object into the first free slot of the extra object list
    public static void addExtraObject(GameObject newObject)
    {
        // The 40-slot list is created on first use; when every slot is taken the object is stored
        // nowhere and neither ticks nor draws.
        if(extraObjects == null)
            extraObjects = new GameObject[40];
        for(int i = 0; i < extraObjects.length; i++)
            if(extraObjects[i] == null)
            {
                extraObjects[i] = newObject;
                return;
            }

    }


    GameObject()
    {
    }

    /**
     * Builds an object from a level table row: p is the type and sprite index, x and y whole
     * pixels turned into fixed point, and params starts with five header values: kind, a flag
     * word, health, direction and the base sequence. In the flag word bit 0 makes the object
     * active and a value of 10 or more makes it visible; example: 11 gives an active, visible
     * object and 10 a visible one waiting for activateAt.
     */
    GameObject(int p, int x, int y, int[] params)
    {
        position[0] = x << 8;
        position[1] = y << 8;
        this.type = p;
        sheet = GameScreen.getSprite(p);
        this.params = params;

        // Kind and direction pass through a byte cast, so row values above 127 read back negative.
        kind = (byte)params[0];
        health = params[2];
        maxHealth=health;
        direction = (byte)params[3];
        if((params[1] & 1) == 0)
            active = false;
        else
            active = true;
        if(params[1]<10){
            visible=false;
        }else{
            visible=true;
        }
        //The first five values are header fields; the rest are kept as params
        if(params.length > 5) {
            this.params = new int[params.length - 5];
            for (int i = 0; i < params.length - 5; i++) {
                this.params[i] = params[i + 5];
            }
        }
        // With five or fewer values nothing is trimmed and this.params still holds the header, so
        // this.params[0] is the kind again.
        if(kind == 13 && this.params[0] >= 11)
            sheet = GameScreen.getSprite(2);
        // params here is the constructor argument, so params[4] is still the header's base
        // sequence; type 204 and kinds of 100 and above stay on sequence 0.
        if(p != 204 && kind<100)
            setSequenceByDirection(params[4]);

        // activeState is set here and again inside setup, which runs only for objects that start
        // active.
        updateActiveState();

        if(active)
            setup();
    }

    /**
     * Builds a marker without params: flags 32 and health -1, so takeDamage never affects it.
     */
    GameObject(int p, int x, int y)
    {
        position[0] = x << 8;
        position[1] = y << 8;
        this.type = p;
        sheet=getSheet(p);
        flags = 32;
        health = -1;
        setup();
    }

    /**
     * The position stays 0, 0 until behaviour places the object, as updateFollow does for kind 37.
     */
    GameObject(int p, int sq, GameObject parent, int direction, int k)
    {
        this.parent=parent;
        this.type=p;
        sheet=getSheet(p);
        this.direction = direction;
        kind = k;
        setSequenceByDirection(sq);
        this.health = -1;
        active = true;
        updateActiveState();

        if(active)
            setup();
    }

    /**
     * Unlike the table constructor, xPos and yPos are taken as already in fixed point.
     */
    GameObject(int type, int sequence, int xPos, int yPos, int direction, int kind)
    {
        position[0] = xPos;
        position[1] = yPos;
        this.type=type;
        sheet=getSheet(type);
        this.direction = direction;
        this.kind = kind;
        setSequenceByDirection(sequence);
        health = -1;
        active = true;
        updateActiveState();

        if(active)
            setup();
    }

    public static int[] buildParams(int x, int y, int [] origParams){
        // Returns x and y in fixed point followed by the row values from index 5 on, so origParams
        // can carry at most four values past its header; missing values leave trailing zeros.
        int [] finished=new int[6];
        finished[0] = x << 8;
        finished[1] = y << 8;

        if (origParams.length > 5) {
            for (int i = 0; i < origParams.length - 5; i++) {
                finished[i+2] = origParams[i + 5];
            }
        }
        return finished;
    }

    //Kind specific initialisation, run whenever the object is activated
    public final void setup()
    {
        // Runs from the constructors for objects that start active and from activateAt,
        // activateWith and createTimer, so each kind branch repeats on every activation.
        if(kind == 27)
        {
            // Kind 27 paces between 16 pixels right (params[0]) and 16 pixels left (params[1]) of
            // its start, 4096 being 16 pixels. Its direction becomes 4 or 6; updateChase has no
            // walking branch for 4, so such an object waits for the random turn to 2.
            params[0] = position[0] + 4096;
            params[1] = position[0] - 4096;
            if(direction < 6)
                direction = 4;
            else
                direction = 6;
            phase = 0;
            setDirectionSequence(7, 6);
        }
        else
        if(kind == 37)
            updateFollow();
        else
        if(kind == 28)
        {
            // Kind 28 sets tile flag 8 under its bounds unless the stage's item is enabled;
            // updatePhaseA clears tile flags 40, which include 8, in phase 3.
            if(!GameScreen.enabledItems[GameScreen.stage])
                updateTilesAt(true);
        }
        else
        if(kind == 39)
          initTimer();
        else
        if(kind == 45)
        stateFlags |= 3;
        else
        if(kind == 55)
        {
            // Kind 55 turns its length from pixels into fixed point and, only while motion is
            // unset, stores its beam end by moving that length from position along direction 0, 2,
            // 4 or 6. Example: direction 2 with length 10 puts the end 2560 to the right.
            params[paramIndex] = params[paramIndex] << 8;
            if(motion == null)
            {
                motion = new int[2];
                motion[0] = position[0];
                motion[1] = position[1];
                switch(direction)
                {
                case 0: // '\0'
                    motion[1] -= params[paramIndex];
                    break;

                case 2: // '\002'
                    motion[0] += params[paramIndex];
                    break;

                case 4: // '\004'
                    motion[1] += params[paramIndex];
                    break;

                case 6: // '\006'
                    motion[0] -= params[paramIndex];
                    break;
                }
            }
        }
        updateActiveState();
        // Objects without a sheet get 0x800000, which keeps them out of renderList.
        if(sheet == null)
            flags |= 0x800000;
        // Flag 4 makes updateAll test this kind against the camera bounds instead of the active
        // area.
        if(kind == 27)
            flags |= 4;
    }

    void deactivate()
    {
        // Health 0 together with active false lets updateAll free the slot on its next scan, which
        // active false alone does not.
        health = 0;
        active = false;
    }

    private static boolean isAlive(int i)
    {
        // Negative indices stand for no object in params and fail this and the other index
        // helpers.
        if(i < 0)
            return false;
        if(objects[i] == null || objects[i].health == 0)
            return false;
        return true;
    }

    private static boolean isActiveAt(int i)
    {
        if(i < 0)
            return false;
        if(objects[i] != null && objects[i].active)
            return true;
        return false;
    }

    static void activateAt(int i)
    {
        // setup runs again, repeating the kind's initialisation on each activation.
        if(i >= 0 && objects[i] != null)
        {
            objects[i].active = true;
            objects[i].setup();
        }
    }

    static void activateWith(int i, boolean flag)
    {
        if(i >= 0 && objects[i] != null)
        {
            objects[i].active = true;
            objects[i].visible = flag;
            objects[i].setup();
        }
    }

    static void deactivateAt(int i)
    {
        if(i >= 0 && objects[i] != null)
            objects[i].active = false;
    }

    static void hideAt(int i)
    {
        // Goes through deactivate, so the object also loses its slot on the next updateAll scan.
        if(i >= 0 && objects[i] != null)
            objects[i].deactivate();
    }

    private static void damageAt(int i, int j)
    {
        if(i >= 0 && objects[i] != null)
            objects[i].takeDamage(j);
    }

    //Clears or sets the "not drawn" flag of the indexed object
    static void clearFlagAt(int i)
    {
        if(i >= 0 && objects[i] != null){
            objects[i].flags = GameScreen.bitClear(objects[i].flags , 0x800000);
        }
    }
    static void setFlagAt(int i)
    {
        if(i >= 0 && objects[i] != null) {
            objects[i].flags = GameScreen.bitOr(objects[i].flags , 0x800000);
        }
    }

    static SpriteSheet getSheet(int i)
    {
        // Negative indices give no sheet.
        if(i < 0)
            return null;
        return GameScreen.sprites[i];
    }

    //Points the camera at the object; the player and units take priority
    public static void setFocus(GameObject spr)
    {
        // A type 0 focus only yields to a type 0 kind 1 object and a type 1 focus only to types 0
        // or 1; other requests are ignored. Example: while the camera follows a type 1 object, an
        // explosion from spawnEffect (type 6) does not take over.
        if(focusTarget != null && focusTarget.type == 0)
        {
            if(spr.type != 0 || spr.kind != 1)
                return;
        } else
        if(focusTarget != null && focusTarget.type == 1 && spr.type != 0 && spr.type != 1){
            return;
        }
        if(focusPos == null)
            focusPos = new int[2];
        focusTarget = spr;
        // The position is copied, so later movement of the target leaves focusPos alone;
        // focusTimer restarts from focusDelay.
        GameScreen.copyPoint(focusPos, focusTarget.position);
        focusTimer = focusDelay;
    }

    public final void renderAtCamera()
    {
        render(GameScreen.screenGraphics, GameScreen.cameraX - 0, GameScreen.cameraY - 0);
    }

    public void render(Graphics g, int i, int j)
    {
        // Objects without a sheet only show their bounds, and only while GameScreen.showGrid is
        // on.
        if(sheet == null)
        {
            if(GameScreen.showGrid) {
                int ai[] = getBoundsBox();
                g.setColor(16711680);
                g.drawRect((ai[0] >> 8) - i, (ai[1] >> 8) - j, ai[2] - ai[0] >> 8, ai[3] - ai[1] >> 8);
            }
            return;
        }
        if(GameScreen.hasBit(flags, 0x800000))
            return;
        int ai[];
        // k and l are the object's screen position in pixels.
        int k = (position[0] >> 8) - i;
        int l = (position[1] >> 8) - j;
        GameObject object;
        // Kind 1, and kind 105 with params[1] of 1, are drawn shifted by the offset of the object
        // getLinked returns; when that object's frame has no offset nothing is drawn this frame,
        // but the animation still advances.
        if((object = getLinked()) != null && (kind == 1 || kind == 105 && params[1] == 1))
        {
            if(getFrameOffset(object) == null)
            {
                advanceFrame();
                return;
            }
            k += frameOffset[0];
            l += frameOffset[1];
        }

        // Type 2 in sequence 43 is drawn only as the shrinking star, without the sheet and without
        // advancing its frame.
        if(type == 2 && sequence == 43){
            drawBlowUp(g,i,j);
            return;
        }
        if(kind == 39)
                drawStatBar(motion, g, i, j);

        if(!GameScreen.isSpecialSprite(sheet))
            sheet.setPalette(paletteIndex);
        // A frameTimer of 0 or more draws the current frame of an animated sequence; otherwise a
        // non-negative sequence draws a fixed frame, and failing that frameIndex picks an
        // animation.
        if(frameTimer>= 0)
        {
            sheet.drawPart(g, sequence, frameIndex, k, l, flags, 0, 0);
        } else
        if(sequence>= 0)
            sheet.drawFrame(g, sequence, k, l, flags);
        else
        if(frameIndex>= 0)
            sheet.drawAnimation(g, frameIndex, k, l, flags, 0, 0);
        // Foreground tiles inside the bounds are drawn again over types 0 and 13 and over type 1
        // at activeState 0, so these appear behind the foreground; this is skipped while
        // GameScreen.currentMusic is 4, and for type 0 while Unit.autoMode is set.
        if((type == 0 || type == 1 && activeState == 0 || type == 13) && GameScreen.currentMusic != 4 && (type != 0 || !Unit.autoMode))
            GameScreen.drawForegroundTiles(g, bounds[0] >> 8, bounds[1] >> 8, bounds[2] >> 8, bounds[3] >> 8);
        if(kind == 50)
            drawDanger(g);
        else
        if(kind == 55)
            drawMark(g);
        else
        if(kind == 23)
            drawCountdown(g, i, j);
        if(GameScreen.showGrid){
            ai = getBoundsBox();
            g.setColor(16711680);
            g.drawRect((ai[0] >> 8) - i, (ai[1] >> 8) - j, ai[2] - ai[0] >> 8, ai[3] - ai[1] >> 8);
            // Vehicles also show their three sweep boxes; updateBounds runs first so the shared
            // boxes belong to this object.
            if(isFrozen())
            {
                updateBounds();
                drawSweepBoxes(g, i, j);
            }
        }
        // Frames advance after drawing, once per rendered frame.
        advanceFrame();
    }

    public void tickObject(){
        // An object in the blow-up state follows updateBlowUp instead of its behaviour; pendingHit
        // is cleared before moving, so a hit reaches one behaviour update only, and moveStep then
        // moves it with collision on.
        if(GameScreen.hasBit(flags, 0x20000))
        {
            updateBlowUp(this);
        } else {
            updateBehaviour();
        }
        pendingHit = false;

        moveStep();
    }

    //Some kinds only update while on the player's layer
    private boolean canUpdate(){
        // Kind 13 only waits when params[0] is not 12. player must be set, since its layer is read
        // for every object.
        if(this.layer != player.layer && (this.kind == 27 || this.kind == 12 || (this.kind == 13 && this.params[0] != 12) || this.kind == 26 || this.kind == 34 || this.kind == 36))return false;
        return true;
    }

    public void updateBehaviour() {
        if(!canUpdate()){
            return;
        }

        // Kind -1 is a one-shot animation removed through deactivate when it ends, as long as
        // params is missing or params[0] is 0; kind 21 is only marked inactive at that point,
        // keeping its health and its slot. Kinds not listed here do nothing.
        if (kind == -1) {
            if ((params ==null || params[0] == 0) && animationEnded) {
                deactivate();
                return;
            }
        } else if (this.kind == 27){
            updateChase();
            return;
        }else if (kind== 21) {
            if(animationEnded){
                active = false;
                return;
            }
        }else if(kind==23){
            updateFlight();
            return;
        }else if (kind== 24) {
            updateSpawner();
            return;
        }else if (kind== 12) {
            updateTrigger();
            return;
        }else if(kind==13) {
            updateEvent();
            return;
        }else if(kind==28) {
            updatePhaseA();
            return;
        }else if(kind == 45) {
            updatePhaseB();
            return;
        }else if(kind == 102) {
            updateBounce();
            return;
        }else if(kind ==51) {
            updateLinkStatus();
            return;
        }else if(kind == 30) {
            updateAuraStep();
            return;
        }else if(kind == 22) {
            updateCheck();
            return;
        }else if(kind == 34) {
            updateWarn();
            return;
        }else if(kind == 33){
            updateBridge();
            return;
        }else if(kind == 36) {
            updateTurret();
            return;
        }else if(kind == 37) {
            updateFollowing();
            return;
        }else if(kind == 39) {
            updateTimer();
            return;
        }else if(kind == 40) {
            updateTether();
            return;
        }else if(kind == 41) {
            updateCollector();
            return;
        }else if(kind == 43) {
            updateTargetCheck();
            return;
        }else if(kind == 47) {
            updateSelect();
            return;
        }else if(kind == 48) {
            updateSpawnTrack();
            return;
        }else if(kind == 49) {
            updateDrop();
            return;
        }else if(kind == 50) {
            updateAura();
            return;
        }else if(kind == 52) {
            updateDistanceState();
            return;
        }else if(kind == 53) {
            updateAwarePlayer();
            return;
        }else if(kind == 54) {
            updateSeekAll();
            return;
        }else if(kind == 55) {
            updateTether2();
            return;
        }else if(kind == 56) {
            updateDead();
        }
    }

    public final boolean isBurst(){
        if(this.kind == 45){
            return true;
        }
        return false;
    }

    public final void applyVelocity()
    {
        // Moves without any collision test; bounds are only rebuilt when something moved.
        if(velocityX != 0 || velocityY != 0)
        {
            position[0] += velocityX;
            position[1] += velocityY;
            updateBounds();
        }
    }

    public final void dampVelocity()
    {
        // Stops the object and halves scale, so a vehicle loses half its speed at each contact.
        velocityY = 0;
        velocityX = 0;
        scale /= 2;
    }

    public final void setPositionFrom(int j[])
    {
        setPosition(j[0], j[1]);
    }

    public final void setPosition(int j, int k)
    {
        // Values are in fixed point; bounds follow at once.
        position[0] = j;
        position[1] = k;
        updateBounds();
    }

    public void moveStep()
    {
        // Movement with collision; moveAxes(false) moves freely instead.
        moveAxes(true);
    }

    //Moves by the velocity; with collision on, the step is shortened until it no longer hits blocked tiles
    public final void moveAxes(boolean bm)
    {
        // Tries attempt 0 with both axes, attempt 1 with x only and attempt 2 with y only, each
        // halving the step until the shifted box is clear or the step reaches 0. Example: velocity
        // (1024, 512) against a wall tries (1024, 512), (512, 256) and so on; if every size hits,
        // attempt 1 tries (1024, 0), (512, 0) and so on.
        int ai[] ;

        if(velocityX != 0 || velocityY != 0)
        {
            ai = getBoundsBox();
            int ai1 = velocityX;
            int ai3 = velocityY;
            for(int i2 = 0; i2 < 3; i2++)
            {
                // With bm false or the bounds display on, the object moves by its full velocity
                // with no tile or object test.
                if(!bm || GameScreen.showGrid){
                    position[0] += velocityX;
                    position[1] += velocityY;
                    updateBounds();
                    return;
                }
                // Doubling here lets the first pass through the do loop restore the full step
                // before testing it.
                velocityX = ai1 * 2;
                velocityY = ai3 * 2;
                do
                {
                    if(i2 == 0)
                    {
                        velocityX /= 2;
                        velocityY /= 2;
                    } else
                    if(i2 == 1)
                    {
                        velocityX /= 2;
                        velocityY = 0;
                    } else
                    if(i2 == 2)
                    {
                        velocityX = 0;
                        velocityY /= 2;
                    }
                    // Halving a small value reaches 0, which ends the attempt without a free step.
                    if(velocityX == 0 && velocityY == 0)
                        break;
                    scratchBox[0] = ai[0] + velocityX;
                    scratchBox[1] = ai[1] + velocityY;
                    scratchBox[2] = ai[2] + velocityX;
                    scratchBox[3] = ai[3] + velocityY;
                } while(isBlockedArea(scratchBox));

                // The first attempt with a non-zero free step wins; when all three fail the
                // velocity ends at zero.
                if(velocityX != 0 || velocityY != 0){
                    break;
                }
            }

            // A player blocked while moving along a single axis is slid 307 (about 1.2 pixels)
            // sideways when nudgeOutOfBlock finds an open diagonal tile, letting it round corners.
            if(this == player)
            {
                if(ai1 != 0 && velocityX == 0 && ai3 == 0){
                    velocityY = nudgeOutOfBlock(ai, false, ai1) * 307;
                }
                if(ai3 != 0 && velocityY == 0 && ai1 == 0){
                    velocityX = nudgeOutOfBlock(ai, true, ai3) * 307;
                }

            }
            // When pushNearby stops the move at an object it moves position itself and zeroes the
            // velocity, so the addition below then adds nothing.
            if(!GameScreen.showGrid){
                pushNearby(true);
            }
            position[0] += velocityX;
            position[1] += velocityY;
            updateBounds();
        }
    }

    //Returns the side (-1 or 1) to slide around a blocked corner, 0 if none
    private int nudgeOutOfBlock(int ai[], boolean bm, int i)
    {
        // ai is the box before moving and i the blocked velocity; j and l are the tile columns and
        // k and i1 the tile rows of its edges, and j1, k1, l1 and i2 the columns and rows just
        // outside. With bm true the move was vertical: an open diagonal tile ahead on the left
        // tries a 307 shift left, otherwise on the right a 307 shift right; with bm false the same
        // runs above and then below. Example: moving up into a wall with the up-left tile open
        // returns -1 if the box moved 307 left is clear.
        int j = (ai[0] >> 8) / 16;
        int k = (ai[1] >> 8) / 16;
        int l = (ai[2] >> 8) / 16;
        int i1 = (ai[3] >> 8) / 16;
        int j1 = j - 1;
        int k1 = l + 1;
        int l1 = k - 1;
        int i2 = i1 + 1;
        if(bm)
        {
            if(i < 0 && GameScreen.isTileOpen(j1, l1) || i > 0 && GameScreen.isTileOpen(j1, i2))
            {
                scratchBox[0] = ai[0] - 307;
                scratchBox[1] = ai[1];
                scratchBox[2] = ai[2] - 307;
                scratchBox[3] = ai[3];
                if(!isBlockedArea(scratchBox))
                    return -1;
            } else
            if(i < 0 && GameScreen.isTileOpen(k1, l1) || i > 0 && GameScreen.isTileOpen(k1, i2))
            {
                scratchBox[0] = ai[0] + 307;
                scratchBox[1] = ai[1];
                scratchBox[2] = ai[2] + 307;
                scratchBox[3] = ai[3];
                if(!isBlockedArea(scratchBox))
                    return 1;
            }
        } else
        if(i < 0 && GameScreen.isTileOpen(j1, l1) || i > 0 && GameScreen.isTileOpen(k1, l1))
        {
            scratchBox[0] = ai[0];
            scratchBox[1] = ai[1] - 307;
            scratchBox[2] = ai[2];
            scratchBox[3] = ai[3] - 307;
            if(!isBlockedArea(scratchBox))
                return -1;
        } else
        if(i < 0 && GameScreen.isTileOpen(j1, i2) || i > 0 && GameScreen.isTileOpen(k1, i2))
        {
            scratchBox[0] = ai[0];
            scratchBox[1] = ai[1] + 307;
            scratchBox[2] = ai[2];
            scratchBox[3] = ai[3] + 307;
            if(!isBlockedArea(scratchBox))
                return 1;
        }
        return 0;
    }

    //Stops the move at the nearest object in the way
    private boolean pushNearby(boolean shallow)
    {
        // shallow true looks for blocking objects and false for pushable ones. GameScreen.sweepHit
        // tells where along the step the box first touches each object, and the smallest value
        // wins; it is a fraction scaled by 65536, as the >> 16 below shows. Example: velocity 2048
        // and a hit at 32768 moves the box 1024, half the step.
        GameObject cachedObject = null;
        int minDist = Integer.MAX_VALUE;
        int ai[] = getBoundsBox();

        for(int j = 0; j < activeCount; j++)
        {
            GameObject sprite;
            int hit;
            // Objects linked to this one and objects on other layers are ignored.
            if((sprite = activeObjects[j]) != this && sprite != null && sprite.getLinked() != this && layer == sprite.layer && (shallow ?
                    sprite.isBlocking() :
                    sprite.isPushable())
                    && (hit = GameScreen.sweepHit(sprite.getBoundsBox(), ai, GameScreen.makePoint(velocityX, velocityY))) >= 0 && hit < minDist){
                minDist = hit;
                cachedObject = sprite;
            }
        }

        if(cachedObject == null)
            return false;
        int ai1[] = new int[4];
        int k = velocityX * minDist >> 16;
        ai1[0] = ai[0] + k;
        ai1[2] = ai[2] + k;
        int k2 = velocityY * minDist >> 16;
        ai1[1] = ai[1] + k2;
        ai1[3] = ai[3] + k2;
        // A vehicle reacts by what it hit: a type 0 or 1 object linked to this vehicle is ignored,
        // one linked elsewhere makes transferTo run against that link, and an unlinked one gets
        // 99999 damage; type 3 gets 99999 and the vehicle 100; type 4 in sequence 2 gets 99999 and
        // the vehicle 100, and a type 13 vehicle also switches to mode 3; types 5 and 8 and type
        // 19 in sequence 2 stop it at the contact point. All other cases return unmoved, type 19
        // in sequence 0 after calling respawnCommand.
        if(isFrozen())
        {
            switch(cachedObject.type)
            {
                case 0: // '\0'
                case 1: // '\001'
                {
                    GameObject flag;
                    if((flag = cachedObject.getLinked()) == this)
                    {
                        return true;
                    }
                    if(flag != null)
                    {
                        transferTo(flag);
                        return true;
                    }
                    cachedObject.onHurt(this, 99999);
                    return true;
                }

                case 3: // '\003'
                    cachedObject.onHurt(this, 99999);
                    applyDamage(100);
                    return true;

                case 4: // '\004'
                    if(cachedObject.sequence == 2)
                    {
                        cachedObject.onHurt(this, 99999);
                        if(type == 13)
                            setAnimModeTo(3);
                        applyDamage(100);
                    }
                    return true;

                case 5: // '\005'
                case 8: // '\b'
                    break;

                case 19: // '\023'
                    if(cachedObject.sequence != 2)
                    {
                        if(cachedObject.sequence == 0)
                            respawnCommand();
                        return true;
                    }
                    break;

                default:
                    return true;
            }
            int dx = ai1[0] - ai[0];
            int dy = ai1[1] - ai[1];
            position[0] += dx;
            position[1] += dy;
            dampVelocity();
            // Blocked axes are flagged for pushApart and transferTo.
            if(dx != 0)
                flags |= 0x40000;
            if(dy != 0)
                flags |= 0x80000;
        }
        else
        {
            // Objects other than vehicles simply stop at the contact point.
            position[0] += ai1[0] - ai[0];
            position[1] += ai1[1] - ai[1];
            dampVelocity();
        }
        return true;
    }

    public boolean isBlocking()
    {
        // Used by pushNearby(true): type 3 blocks only in every fourth sequence, type 4 except in
        // sequences 3, 4 and 5, and types 5, 8, 13 and 19 always.
        switch(type)
        {
            case 3: // '\003'
                return sequence % 4 == 0;

            case 4: // '\004'
                return sequence != 5 && sequence != 3 && sequence != 4;

            case 5: // '\005'
            case 8: // '\b'
            case 13: // '\r'
            case 19: // '\023'
                return true;
        }
        return false;
    }

    private boolean isPushable()
    {
        // Used by pushNearby(false), which vehicles call before moving: type 4 unless in sequence
        // 5, types 5 and 8 always, type 19 only in sequence 2.
        switch(type)
        {
            case 4: // '\004'
                return sequence != 5;

            case 5: // '\005'
            case 8: // '\b'
                return true;

            case 19: // '\023'
                return sequence == 2;
        }
        return false;
    }

    public static boolean isBlockedArea(int ai[])
    {
        // The box is in fixed point and tiles are 16 pixels wide: an edge at 0 or less, or
        // reaching the map's width or height, counts as blocked, and otherwise every tile the box
        // touches must be open. Example: x from 4096 to 8191 covers pixels 16 to 31, tile column 1
        // only.
        if(ai[0] <= 0)
            return true;
        if(ai[1] <= 0)
            return true;
        if(ai[2] >> 8 >= GameScreen.mapWidth * 16)
            return true;
        if(ai[3] >> 8 >= GameScreen.mapHeight * 16)
            return true;
        int i = (ai[0] >> 8) / 16;
        int j = (ai[1] >> 8) / 16;
        int k = (ai[2] >> 8) / 16;
        int l = (ai[3] >> 8) / 16;
        for(int i1 = j; i1 <= l; i1++)
            for(int j1 = i; j1 <= k; j1++)
                if(!GameScreen.isTileOpen(j1, i1))
                    return true;

        return false;
    }

    public final boolean hasHealthAtLeast(int i)
    {
        if(health < i)
            return false;
        return true;
    }

    public final void addHealth(int i, int j)
    {
        // i is the cap and j the amount; inactive objects gain nothing. Example: health 90, cap
        // 100 and amount 20 give 100.
        if(!active)
            return;
        if(health + j >= i)
            health = i;
        else
            health += j;
    }

    private boolean canTakeDamage(int i) {
        // Only these kinds (kind 1 only as type 0), kind 28 with params[0] of 1, and vehicles take
        // damage. Any other kind 28 hit with a non-negative amount only sets pendingHit, which
        // updatePhaseA uses to play its hit frames and restore health.
        if (kind == 1 && type == 0 || kind == 9 ||  kind == 36 || kind == 45 || kind == 56
                || kind == 105|| kind == 103 || kind == 100 || kind == 101 || kind == 107
                || kind == 104 || kind == 43 || kind==28&&params[0] == 1 || isFrozen()) {
            return true;
        }
        if(kind==28 && i>=0){
            pendingHit=true;
        }
        return false;
    }

    public void takeDamage(int i)
    {
        if(!canTakeDamage(i))
            return;
        if(health > 0)
        {
            health -= i;
            // handleDeath runs when health reaches zero or goes below it. Objects already at 0 or
            // below ignore all damage.
            if(health <= 0)
            {
                health = 0;
                handleDeath();
            }
            // A negative amount raises health without flagging a hit.
            if(i >= 0)
                pendingHit = true;
        }
    }

    static int wrapFrame(SpriteSheet ss, int i, int j)
    {
        // Gives the frame before j, wrapping to the last: with 4 frames, j of 0 gives 3 and j of 2
        // gives 1.
        int k = ss.getAnimFrameCount(i);
        return (j + k - 1) % k;
    }

    final void advanceFrame()
    {
        int i;
        // getPartFrameIndex gives how many ticks the current frame lasts and 0 holds it forever.
        // Example: with 3 the frame changes on the third call. Nothing advances while
        // GameScreen.queuedReleases is 1, without a sheet or with a negative frameTimer.
        if(GameScreen.queuedReleases == 1)
            return;
        if(sheet == null)
            return;
        if(frameTimer < 0)
            return;
        if((i = sheet.getPartFrameIndex(sequence, frameIndex)) == 0)
            return;
        frameTimer++;
        if(i > frameTimer)
            return;
        frameTimer = 0;
        frameIndex++;
        // Past the last frame animationEnded is set; with stateFlags bit 0x10 the animation stays
        // on its last frame, otherwise it loops from frame 0 while animationEnded stays set.
        if(frameIndex >= sheet.getAnimFrameCount(sequence))
        {
            animationEnded = true;
            if((stateFlags & 0x10) != 0)
            {
                frameIndex--;
                return;
            }
            frameIndex = 0;
        }
    }

    final boolean drawAndAdvance(Graphics g, int i, int j)
    {
        // Draws the current frame unmirrored at screen point i, j and reports animationEnded after
        // advancing.
        if(sheet != null)
            sheet.drawPart(g, sequence, frameIndex, i, j, 0, 0, 0);
        advanceFrame();
        return animationEnded;
    }

    public final void setSprite(SpriteSheet ss, int i)
    {
        // animationEnded keeps its old value.
        sheet = ss;
        sequence = i;
        frameIndex = 0;
        frameTimer = 0;
    }

    public final void setSequence(int seq)
    {
        // Asking for the running sequence does not restart it unless it has ended, so behaviours
        // may call this every tick; bounds are rebuilt either way.
        if(seq != sequence || animationEnded)
        {
            sequence = seq;
            frameIndex = 0;
            frameTimer = 0;
            animationEnded = false;
        }
        updateBounds();
    }

    public final void setDirectionSequence(int seq, int dir)
    {
        int modDir;
        // Directions below 5 count as facing 2 and the rest as 6; the sprite is mirrored when that
        // side differs from dir, and never for dir -1. Example: direction 4 with dir 6 sets the
        // mirror bit.
        if(direction < 5)
            modDir = 2;
        else
            modDir = 6;
        if(modDir != dir && dir != -1)
            this.flags = GameScreen.bitOr(this.flags , 1);
        else
            this.flags = GameScreen.bitClear(this.flags , 1);
        setSequence(seq);
    }

    //Sequence for 16 directions, mirrored for the left half
    public final void setSequenceMirrored(int compass)
    {
        // Directions up to 8 use their own sequence and 9 to 15 reuse the one for 16 - direction
        // mirrored. Example: direction 12 with base 20 plays sequence 24 flipped.
        int sequenceIndex;
        if(direction <= 8)
        {
            sequenceIndex = compass + direction;
            flags &= 0xfffffffe;
        }
        else
        {
            sequenceIndex = compass + (16 - direction);
            flags |= 1;
        }
        setSequence(sequenceIndex);
    }

    //Sequence for 8 directions, mirrored for the left half
    public void setSequenceByDirection(int compass)
    {
        // Directions 0 to 4 play base + direction unflipped and 5 to 7 reuse base + (8 -
        // direction) mirrored. Example: direction 6 with base 10 plays sequence 12 mirrored.
        int sequenceIndex;
        if(direction < 5)
        {
            sequenceIndex = compass + direction;
            flags = GameScreen.bitClear(flags , 1);
        }
        else
        {
            sequenceIndex = compass + (8 - direction);
            flags = GameScreen.bitOr(flags , 1);
        }
        setSequence(sequenceIndex);
    }

    public final void setSequenceOffsetA(int compass)
    {
        // Two sequences cover all eight directions: 0 and 1 give base, 2 and 3 base + 1, 4 and 5
        // base mirrored, 6 and 7 base + 1 mirrored.
        int i = direction / 2;
        if(i > 1)
        {
            i -= 2;
            flags |= 1;
        } else
        {
            flags &= 0xfffffffe;
        }
        setSequence(compass + i);
    }

    public final void setSequenceOffsetB(int compass)
    {
        // Three sequences: 0 and 1 give base, 2 and 3 base + 1, 4 and 5 base + 2, all unflipped,
        // and 6 and 7 give base + 1 mirrored.
        int j = direction / 2;
        if(j > 2)
        {
            j -= 2;
            flags |= 1;
        } else
        {
            flags &= 0xfffffffe;
        }
        setSequence(compass + j);
    }

    public final void setPhase(int k)
    {
        phase = k;
    }

    private void clearOverlapTiles()
    {
        // Only tiles whose centres lie inside the bounds count, because each edge moves half a
        // tile (8 pixels) inward before dividing by 16. Example: bounds from pixel 16 to 48 cover
        // tile columns 1 and 2. Tile flags 40 are cleared.
        int i = ((bounds[0] >> 8) + 8) / 16;
        int j = ((bounds[1] >> 8) + 8) / 16;
        int k = ((bounds[2] >> 8) - 8) / 16;
        int l = ((bounds[3] >> 8) - 8) / 16;
        if(i < 0)
            i = 0;
        if(j < 0)
            j = 0;
        if(k >= GameScreen.mapWidth)
            k = GameScreen.mapWidth - 1;
        if(l > GameScreen.mapHeight)
            l = GameScreen.mapHeight - 1;
        for(int i1 = i; i1 <= k; i1++)
        {
            for(int j1 = j; j1 <= l; j1++)
                GameScreen.clearTileFlags(i1, j1, 40);

        }

    }

    private void updateTilesAt(boolean flag)
    {
        applyTiles(flag, bounds);
    }

    private static void applyTiles(boolean flag, int ai[])
    {
        // Same tile range as clearOverlapTiles; true sets tile flag 8 and false calls
        // GameScreen.resetTileFlags.
        int i = ((ai[0] >> 8) + 8) / 16;
        int j = ((ai[1] >> 8) + 8) / 16;
        int k = ((ai[2] >> 8) - 8) / 16;
        int l = ((ai[3] >> 8) - 8) / 16;
        if(i < 0)
            i = 0;
        if(j < 0)
            j = 0;
        if(k >= GameScreen.mapWidth)
            k = GameScreen.mapWidth - 1;
        if(l > GameScreen.mapHeight)
            l = GameScreen.mapHeight - 1;
        for(int i1 = i; i1 <= k; i1++)
        {
            for(int j1 = j; j1 <= l; j1++)
                if(flag)
                    GameScreen.setTileFlags(i1, j1, 8);
                else
                    GameScreen.resetTileFlags(i1, j1);

        }

    }

    static final boolean overlapsBox(GameObject obj, int ai[])
    {
        // Boxes that merely touch count as overlapping.
        return rectsOverlap(obj.bounds, ai);
    }

    final int sumFrameParts(int i)
    {
        // Total ticks of one pass through sequence i, adding up each frame's duration.
        int j = sheet.getAnimFrameCount(i);
        int k = 0;
        for(int l = 0; l < j; l++)
            k += sheet.getPartFrameIndex(i, l);

        return k;
    }

    //Frame count (or total duration) of a sequence of a shared sprite sheet
    static int countSequenceParts(int i, int j, boolean flag)
    {
        // flag true counts frames, false sums their durations; -1 when sheet i is not loaded.
        // updateSpawnTrack uses the duration as its cooldown.
        if(GameScreen.sprites[i] == null)
            return -1;
        int k = GameScreen.sprites[i].getAnimFrameCount(j);
        int l = 0;
        for(int i1 = 0; i1 < k; i1++)
            if(flag)
                l++;
            else
                l += GameScreen.sprites[i].getPartFrameIndex(j, i1);

        return l;
    }

    public final int distanceTo(int x, int y, boolean flag)
    {
        // Gives the GameScreen.dirOctant (flag true) or dirCardinal result for the point (x, y)
        // and this object's position; drawBadgeAt uses the octant form.
        if(flag)
            return GameScreen.dirOctant(GameScreen.makePoint(x, y), position);
        return GameScreen.dirCardinal(GameScreen.makePoint(x, y), position);
    }

    //Approximate distance between two points
    protected static int approxDistance2(int x1, int y1, int x2, int y2)
    {
        // Adds about 0.43 times the smaller difference squared over the larger (110 / 256) to the
        // larger. Example: differences 300 and 400 give 400 + 96 = 496 against an exact 500. Both
        // zero give 0; dx * dx * 110 must fit in an int, so differences stay under about 4400.
        int dx = x1 - x2;
        int dy = y1 - y2;
        if(dx < 0)
            dx = -dx;
        if(dy < 0)
            dy = -dy;
        if(dy >= dx)
        {
            if(dy == 0)
                return 0;
            return dy + (dx * dx * 110 / dy >> 8);
        }
        if(dx == 0)
            return 0;
        return dx + (dy * dy * 110 / dx >> 8);
    }

    final void setScale(int i)
    {
        // The velocity is recomputed from direction straight away.
        scale = i;
        updateVelocityFromScale();
    }

    private void updateVelocityFromScale()
    {
        // directionVectors are scaled by 256, so scale is a speed in the same fixed point as
        // position. They hold 16 headings; a unit faces one of 8, so its heading is doubled.
        velocityX = GameScreen.directionVectors[direction << 1][0] * scale / 256;
        velocityY = GameScreen.directionVectors[direction << 1][1] * scale / 256;
    }

    //Recomputes the bounding box used for collision and visibility
    final void updateBounds()
    {
        // Sheetless objects get a box from params (kinds 13 and 48 to 54) or a 2-unit box around
        // position. With a sheet the order is vehicles (sweep boxes), kind 13, fixed boxes for
        // kinds 27 and 22, params sizes for kinds 41 and 50, the fixed box for sheet 4 in sequence
        // 4 or 6, and last the current frame's rectangle moved to position.
        if(sheet == null)
        {
            if(kind == 13){
                syncBoundsFromPos();
                return;
            }
            if(kind == 48) {
                setBoundsSize(params[0], params[1]);
                return;
            }
            if(kind == 51) {
                setBoundsSize(params[0], params[1]);
                return;
            }
            if(kind == 53) {
                setBoundsSize(params[0], params[1]);
                return;
            }
            if(kind == 52) {
                setBoundsSize(params[0], params[1]);
                return;
            }
            if(kind == 54) {
                setBoundsSize(params[0], params[1]);
                return;
            }

            bounds[0] = position[0] - 1;
            bounds[1] = position[1] - 1;
            bounds[2] = position[0] + 1;
            bounds[3] = position[1] + 1;
            return;
        }
        if(isFrozen())
        {
            computeSweepBounds();
            return;
        }
        if(kind == 13 ){
            syncBoundsFromPos();
            return;
        }
        else if(kind == 27)
        {
            setBoundsFrom(hitBoxSize);
            return;
        } else
        if(kind == 22)
        {
            setBoundsFrom(hitBoxA);
            return;
        } else
        if(kind == 41)
        {
            setBoundsSize(params[2], params[3]);
            return;
        } else
        if(kind == 50)
        {
            setBoundsSize(params[0], params[1]);
            return;
        } else
        if(sheet == GameScreen.sprites[4] && (sequence == 6 || sequence == 4))
        {
            setBoundsFrom(hitBoxB);
            return;
        }
        // The sheet fills bounds relative to the sprite origin, with the same three modes render
        // draws with; position is added below.
        if(frameTimer >= 0)
            sheet.fillPartBuffer(bounds, sequence, frameIndex, 0, 0, flags, 0, 0);
        else
        if(sequence >= 0)
            sheet.fillFrameRect(bounds, sequence, 0, 0);
        else
        if(frameIndex >= 0)
            sheet.fillFrameBounds(bounds, sequence, 0, 0, flags, 0, 0);
        bounds[0] = bounds[0] + position[0];
        bounds[1] = bounds[1] + position[1];
        bounds[2] = bounds[2] + position[0];
        bounds[3] = bounds[3] + position[1];
        if(kind == 1)
        {
            bounds[0] -= 1024;
            bounds[0] += 1024;
        }
    }

    int[] getAnchor()
    {
        // No anchor here, so updateFollow places followers from position alone.
        return null;
    }

    int[] getBoundsBox()
    {
        // Returns the live array, so a caller's changes affect this object.
        return bounds;
    }

    public static boolean lineIntersectsBox(int ai[], int i, int j, int k, int l)
    {
        // Tests the segment from (i, j) to (k, l) against box ai: segments with both ends beyond
        // the same edge are rejected first, and the rest are judged by which side of the line each
        // box corner lies on.
        scratchBox[0] = ai[0];
        scratchBox[1] = ai[1];
        scratchBox[2] = ai[2];
        scratchBox[3] = ai[3];
        if(i < scratchBox[0] && k < scratchBox[0])
            return false;
        if(i > scratchBox[2] && k > scratchBox[2])
            return false;
        if(j < scratchBox[1] && l < scratchBox[1])
            return false;
        if(j > scratchBox[3] && l > scratchBox[3])
            return false;
        scratchBox[0] -= i;
        scratchBox[1] -= j;
        scratchBox[2] -= i;
        scratchBox[3] -= j;
        int i1 = k - i;
        int j1 = l - j;
        //Cross products of the line with each box corner; all on one side means no hit
        int k1 = i1 * -scratchBox[1] + j1 * scratchBox[0];
        int l1 = i1 * -scratchBox[3] + j1 * scratchBox[0];
        int i2 = i1 * -scratchBox[1] + j1 * scratchBox[2];
        int j2 = i1 * -scratchBox[3] + j1 * scratchBox[2];
        if(k1 < 0 && l1 < 0 && i2 < 0 && j2 < 0)
            return false;
        if(k1 > 0 && l1 > 0 && i2 > 0 && j2 > 0)
            return false;
        return true;
    }

    static final boolean rectsOverlap(int ai[], int ai1[])
    {
        // Inclusive edges, so boxes sharing only an edge overlap.
        if(ai[0] <= ai1[2] && ai[2] >= ai1[0] && ai[1] <= ai1[3] && ai[3] >= ai1[1])
            return true;
        return false;
    }

    static boolean pointInBox(int i, int j, int ai[])
    {
        if(i >= ai[0] && i <= ai[2] && j >= ai[1] && j <= ai[3])
            return true;
        return false;
    }

    private void setPhaseFrame(int newPhase)
    {
        // Stays within the current group of four sequences and picks slot newPhase; example:
        // sequence 9 with phase 2 becomes 10. Values above 3 only set phase.
        switch(newPhase)
        {
        case 0: // '\0'
            setSequence((sequence / 4) * 4 + 0);
            break;

        case 1: // '\001'
            setSequence((sequence / 4) * 4 + 1);
            break;

        case 2: // '\002'
            setSequence((sequence / 4) * 4 + 2);
            break;

        case 3: // '\003'
            setSequence((sequence / 4) * 4 + 3);
            break;
        }
        phase = newPhase;
    }

    private void updatePhaseA()
    {
        // Phases 0 and 1 wait for a hit: a breakable object (params[0] of 1) plays slot 1 and
        // moves to slot 2 once health is 0, while others get full health back. Phase 2 moves to
        // slot 3 when its animation ends, and phase 3 keeps clearing its tiles unless the stage's
        // item is enabled.
        switch(phase)
        {
        default:
            break;

        case 0: // '\0'
        case 1: // '\001'
            // Registered objects go into Unit.registry for this frame only; commitRegistry
            // publishes the count at the end of updateAll and starts again from 0.
            if(isPlayerNear()){
                Unit.registry[Unit.spareCounter]=this;
                Unit.spareCounter++;
            }
            if(pendingHit)
            {
                if(params[0] == 1)
                {
                    setPhaseFrame(1);
                    if(health == 0)
                        setPhaseFrame(2);
                } else
                {
                    health = maxHealth;
                    setPhaseFrame(1);
                }
                pendingHit = false;
            } else
            if(animationEnded)
                setPhaseFrame(0);
            break;

        case 2: // '\002'
            if(animationEnded)
                setPhaseFrame(3);
            break;

        case 3: // '\003'
            if(!GameScreen.enabledItems[GameScreen.stage])
                clearOverlapTiles();
            break;
        }
    }

    private boolean isPlayerNear()
    {
        // Near means within 10240 (40 pixels) of player by GameScreen.approxDist while the hero's
        // stance is non-zero.
        if(Unit.hero.stance != 0 && isWithin(player.position[0], player.position[1], 10240))
            return true;
        else
            return false;
    }

    private static void commitRegistry(){
        // Unit.tempValue holds how many objects registered during the frame just updated.
        Unit.tempValue=Unit.spareCounter;
        Unit.spareCounter=0;
    }

    public final int getFirstFrameWidth(){
        // Reads part 0 of the first sequence of the current group of four and returns the sheet's
        // getFrameHeight for its image; getFirstFrameHeight below returns getFrameWidth.
        int i = sequence / 4 * 4 + 0;
        return sheet.getFrameHeight(sheet.getPartImageIndex(i, 0));
    }

    public final int getFirstFrameHeight(){
        int i = sequence / 4 * 4 + 0;
        return sheet.getFrameWidth(sheet.getPartImageIndex(i, 0));
    }

    private void setPhaseFrameNext(int newPhase)
    {
        // Phases 1 and 2 step to the next sequence number; other values only set phase.
        switch(newPhase)
        {
        case 1: // '\001'
            setSequence(sequence + 1);
            break;

        case 2: // '\002'
            setSequence(sequence + 1);
            break;
        }
        phase = newPhase;
    }

    private void updatePhaseB()
    {
        // Phase 0 waits for a hit that leaves health at 0, phase 1 for that animation to end, and
        // phase 2 keeps activeState at -1 so the object draws first in its layer.
        switch(phase)
        {
        default:
            break;

        case 0: // '\0'
            if(pendingHit)
            {
                if(health == 0)
                    setPhaseFrameNext(1);
                pendingHit = false;
            }
            break;

        case 1: // '\001'
            if(animationEnded)
                setPhaseFrameNext(2);
            break;

        case 2: // '\002'
            activeState = -1;
            break;
        }
    }

    //Throws a timed projectile from this object towards the given point
    public final void spawnChild(int x, int y, int time, int power, int quadrant)
    {
        // The projectile is a type 12 kind 23 object in sequence 1. motion holds its flight: [0]
        // progress, [1] and [2] the start, [3] and [4] the landing point taken from the time and
        // power arguments, and [5] the fuse, 149 for kind 100 throwers and 50 otherwise. x and y
        // are in fixed point; phase 3 starts the flight in updateFlight.
        GameObject subObject;
        (subObject = new GameObject(12, 1, x, y, 0, 23)).motion = new int[6];
        subObject.motion[1] = x;
        subObject.motion[2] = y;
        subObject.parent = this;
        if(kind == 100)
            subObject.motion[5] = 149;
        else
            subObject.motion[5] = 50;
        // spawnOffsets holds five (x, y) pairs. Quadrants 5 to 7 reuse 3 to 1. Both values of
        // the pair are added.
        if(quadrant < 5)
            subObject.motion[1] += spawnOffsets[quadrant << 1] << 8;
        else
            subObject.motion[1] += spawnOffsets[(byte)(8 - quadrant) << 1] << 8;
        subObject.motion[2] += spawnOffsets[((quadrant < 5 ? quadrant : 8 - quadrant) << 1) + 1] << 8;
        subObject.position[0] = subObject.motion[1];
        subObject.position[1] = subObject.motion[2];
        subObject.motion[3] = time;
        subObject.motion[4] = power;
        addExtraObject(subObject);
        subObject.phase = 3;
    }

    //Draws the predicted trajectory of a thrown projectile
    public static void drawArc(Graphics g, int t, int l, int i1, int k, int l1)
    {
        // Draws 16 dots at steps 0 to 150 of 160 between the offset start and (i1, k), lifted by
        // 6400 - (80 - step) squared. Example: step 0 has no lift, step 80 the full 6400 (25
        // pixels) and step 150 a lift of 1500.
        int i=t;
        int j=l;
        int j1;
        int k1;
        if(l1 < 5)
        {
            j1 = i + (spawnOffsets[l1 << 1] << 8);
            k1 = j + (spawnOffsets[(l1 << 1) + 1] << 8);
        } else
        {
            byte byte0 = (byte)(8 - l1);
            j1 = i + (spawnOffsets[byte0 << 1] << 8);
            k1 = j + (spawnOffsets[(byte0 << 1) + 1] << 8);
        }
        for(int i2 = 0; i2 < 160; i2 += 10)
        {
            int l2 = j1 + (i1 - j1) * i2 / 160;
            int j2;
            int k2 = (j2 = k1 + (k - k1) * i2 / 160) - (6400 - (80 - i2) * (80 - i2));
            g.setColor(65492);
            g.fillRect((l2 >> 8) - (GameScreen.cameraX - 0), (k2 >> 8) - (GameScreen.cameraY - 0), 2, 1);
        }

    }

    //Moves a thrown projectile along its arc, then counts down to the explosion
    private void updateFlight()
    {
        // In phase 3 the path takes 10 ticks of 10 percent, lifted by 2500 - (50 - progress)
        // squared, which peaks at 2500 (about 10 pixels) halfway and is 0 on landing; it then
        // switches to sequence 2 and phase 0 with progress reset.
        if(phase == 3)
        {
            motion[0] += 10;
            position[0] = motion[1] + (motion[3] - motion[1]) * motion[0] / 100;
            position[1] = motion[2] + (motion[4] - motion[2]) * motion[0] / 100;
            position[1] -= 2500 - (50 - motion[0]) * (50 - motion[0]);
            if(motion[0] == 100)
            {
                phase = 0;
                motion[0] = 0;
                setSequence(2);
            }
            return;
        }
        // On the ground progress rises by 10 a tick; at 20 kind 100 objects within 5120 (20
        // pixels) get onCollide, and once progress reaches motion[5] it explodes. Example: a fuse
        // of 149 goes off on the 15th tick (150), one of 50 on the 5th.
        motion[0] += 10;
        if(motion[0] == 20)
        {
            for(int i = 0; i < GameObject.activeCount; i++)
            {
                GameObject spr;
                if((spr = GameObject.activeObjects[i]) != null && spr.kind == 100 && spr != null && spr.health > 0 && GameScreen.withinRadius(position, spr.position, 5120))
                    spr.onCollide(this);
            }

        }
        if(motion[0] >= motion[5])
        {
            spawnEffect(position[0], position[1], 1);
            active = false;
        }
    }

    public void onCollide(GameObject gameobject) { }

    private void drawCountdown(Graphics g, int i, int j)
    {
        // Shows (fuse - progress) / 50 + 1 while on the ground; a fuse of 149 starts at 3.
        if(phase != 0)
            return;
        int k = (position[0] >> 8) - i;
        int l = (position[1] >> 8) - j - 6;
        GameScreen.textRenderer.setPalette(0);
        GameScreen.textRenderer.drawText(g, (new StringBuffer()).append("").append((motion[5] - motion[0]) / 50 + 1).toString(), k, l, Graphics.HCENTER);
    }

    public static void spawnEffect(int i, int j, int k)
    {
        // k becomes the explosion's sequence, which sets its damage in updateSpawner. Sequences 0,
        // 1, 6, 7 and 8 play sound 5; the tick is recorded for updateBlowUp, the device vibrates
        // and setFocus is asked to follow the blast, which a type 0 or 1 focus refuses.
        GameObject spriteObject = new GameObject(6, k, i, j, 0, 24);
        if(k == 1 || k == 6 || k == 7 || k== 8)
            GameScreen.playSoundSimple(5);
        else if(k == 0)
            GameScreen.playSoundSimple(5);
        lastFlagsTick = GameScreen.animTick;
        GameScreen.startVibration(8);
        addExtraObject(spriteObject);
        setFocus(spriteObject);
    }

    private void spawnEffectAt(int i, int j)
    {
        // Explosion with sequence 0.
        spawnEffect(i, j, 0);
    }

    //Explosion: leaves a trail of smoke and damages everything it touches
    private void updateSpawner()
    {
        // The explosion ends with its animation. Every tick on frame 1 pushes one smoke object
        // (kind 40) into the trail, and every tick on frame 2 damages what it touches.
        if(animationEnded)
        {
            active = false;
            return;
        }
        if(1 == frameIndex)
        {
            if(trail[0] != null)
                trail[0].deactivate();
            for(int i = 0; i < 14; i++)
                trail[i] = trail[i + 1];

            trail[14] = new GameObject(6, 2, position[0], position[1], 0, 40);
            addExtraObject(trail[14]);
            return;
        }
        if(2 == frameIndex)
        {
            int k = 0;
            int l;
            // Damage is 501 for sequence 0, 2000 for 8 and 250 otherwise.
            if(hasSequence(0))
                l = 501;
            else
            if(hasSequence(1))
                l = 250;
            else
            if(hasSequence(8))
                l = 2000;
            else
                l = 250;
            // Bounds are rebuilt so the overlap test uses the current frame.
            updateBounds();
            for(int i1 = 0; i1 < activeCount; i1++)
            {
                GameObject sprite;
                // Kinds 104, 36 and 200, objects with a linked object, other layers and dead
                // objects are skipped; applyBlast also throws type 1 kind 100 objects away from
                // the centre with radius 16384 (64 pixels) and strength 12288.
                if((sprite = activeObjects[i1]) == null || sprite.kind != 104 && sprite.kind != 36 && sprite.kind != 200)
                    if(sprite != null && sprite.health > 0 && overlapsBox(this, sprite.bounds) && sprite.getLinked() == null && layer == sprite.layer)
                    {
                        sprite.takeDamage(l);
                        applyBlast(GameScreen.makePoint(position[0], position[1]), 16384, 12288, sprite);
                    }
            }
        }
    }

    //Checks the conditions in params[1..2] and, when all are met, runs the action on the targets
    private void updateTrigger()
    {
        // params[0] % 10 is the mode, and params[0] of 10 or more turns activation into removal
        // and starting a task into stopping it. params[1] and params[2] are watched indices (-1
        // unused): modes 0, 2, 6 and 8 wait until both are dead, 1, 3, 7 and 9 until both are
        // alive, 4 until both are inactive and 5 until both are active; then entries from
        // params[3] on are acted on and the trigger removes itself. Example: {12, 7, -1, 20} waits
        // for object 7 to die, then calls GameScreen.stopTask.
        boolean activeCheck = true;
        int k = params[0] % 10;
        for(int i = 1; i < 3; i++){
            if(params[i] != -1 && (k != 4 && k != 5 && k % 2 == 0 && isAlive(params[i])
                    || k != 4 && k != 5 && k % 2 == 1 && !isAlive(params[i]) || k == 4 && isActiveAt(params[i]) || k == 5 && !isActiveAt(params[i]))){
                activeCheck = false;
                break;
            }
        }
        if(activeCheck)
        {
            for(int i1 = 3; i1 < params.length; i1++) {
                if (k == 0 || k == 1) {
                    if (params[0] < 10) {
                        activateAt(params[i1]);
                    } else {
                        hideAt(params[i1]);
                    }
                }
                else if(k==2 || k== 3){
                    if(params[i1]>=0){
                        if(params[0] < 10) {
                            GameScreen.startTask(params[i1]);
                        }else {
                            GameScreen.stopTask();
                        }
                    }
                }
                else if(k == 4 || k == 5) {
                    if(params[0] < 10) {
                        activateAt(params[i1]);
                    }else {
                        hideAt(params[i1]);
                    }
                }
                else if(k==6 || k==7){
                    // Modes 6 and 7 read params[3] and params[4] as lock values, not object
                    // indices, and act on the first pass only.
                    if(params[3]>=0){
                        GameScreen.setLockFrames(params[3],params[4]);
                        deactivate();
                    }
                }
                else if(k == 8 || k == 9) {
                    if(params[0] < 10) {
                        activateWith(params[i1], true);
                    }else {
                        hideAt(params[i1]);
                    }
                }
            }

            deactivate();
        }
    }

    //Area events: reacts to the player or a watched object entering the area
    private void updateEvent()
    {
        // params[0] picks the event: 9 saves a checkpoint and 10 opens menu B once the player
        // touches the area, and 3 sets lock frames from params[4] and params[5]; 5 calls onDeath
        // of object params[3] when it enters. These four remove the area after firing.
        if(params[0] == 9) {
            if (rectsOverlap(bounds, player.bounds)){
                deactivate();
                GameScreen.saveCheckpoint();
            }
            return;
        }
        if(params[0] ==10) {
            if (rectsOverlap(bounds, player.bounds)){
                GameScreen.startMenuB();
                deactivate();
            }
            return;
        }
        if(params[0]==3){
            if(rectsOverlap(bounds, player.bounds))
            {
                GameScreen.setLockFrames(params[4],params[5]);
                deactivate();
            }
            return;
        }
        // While overlapping, the hero carries this object, takes weapon slot params[4] and object
        // params[3] is active; on leaving params[3] is deactivated and carriedItem cleared,
        // weaponSlot staying as set.
        if(active && params[0]==11){
            if(rectsOverlap(bounds, Unit.hero.getBoundsBox())){
                Unit.hero.carriedItem=this;
                Unit.hero.weaponSlot=params[4];
                activateAt(params[3]);
            }
            if(Unit.hero.carriedItem==this && !rectsOverlap(bounds, Unit.hero.getBoundsBox())){
                deactivateAt(params[3]);
                Unit.hero.carriedItem=null;
            }
            return;
        }
        // params[4], when set, becomes this object's parent every tick; overlap sets Unit.flags
        // bit 4 and makes this the hero's parent.
        if(active && params[0]==12){
            if(params[4]>=0) {
                parent = objects[params[4]];
            }
            if(rectsOverlap(getBoundsBox(), Unit.hero.getBoundsBox())){
                Unit.flags = GameScreen.bitOr(Unit.flags , 4);
                Unit.hero.parent=this;
            }else if(Unit.hero.parent==this && Unit.hero.phase!=150){
                Unit.flags = GameScreen.bitClear(Unit.flags , 4);
            }
            if(Unit.hero.parent==this && !rectsOverlap(getBoundsBox(), Unit.hero.getBoundsBox()) && Unit.hero.phase!=150){
                Unit.hero.parent=null;
            }
            return;
        }
        // Overlap sets Unit.flags bit 8, makes this the hero's parent and activates params[4];
        // otherwise params[4] is deactivated and the link dropped.
        if(active && params[0]==13) {
            if(rectsOverlap(getBoundsBox(),player.bounds)){
                Unit.flags = GameScreen.bitOr(Unit.flags , 8);
                Unit.hero.parent=this;
                activateAt(params[4]);
                return;
            }
            deactivateAt(params[4]);
            if(Unit.hero.parent==this){
                Unit.flags = GameScreen.bitClear(Unit.flags , 8);
                Unit.hero.parent=null;
            }
            return;
        }
        if(params[0] == 5)
        {
            if(rectsOverlap(getBoundsBox(), objects[params[3]].bounds))
            {
                objects[params[3]].onDeath();
                deactivate();
            }
            return;
        }
        // Other values watch object params[3]: while it is alive, active and overlapping, 0
        // activates, 1 removes, 2 starts tasks for and 4 activates and shows each entry from
        // params[4] on. Values below 8 fire once.
        int i;
        if(isAlive(i = params[3]) && isActiveAt(i) && rectsOverlap(bounds, objects[i].bounds))
        {
            for(int j = 4; j < params.length; j++)
            {
                if(params[0] == 0)
                    activateAt(params[j]);
                else
                if(params[0] == 1)
                    hideAt(params[j]);
                else
                if(params[0] == 2){
                    if(params[j]>=0){
                        GameScreen.startTask(params[j]);
                    }
                }else
                if(params[0] == 4)
                    activateWith(params[j], true);
            }

            if(params[0] < 8)
                deactivate();
        }
    }

    private void syncBoundsFromPos()
    {
        // params[1] and params[2] are the half sizes in pixels.
        setBoundsSize(params[1], params[2]);
    }

    private void setBoundsSize(int i, int j)
    {
        // i and j are half the width and height in pixels; example: 8 and 4 give a 16 by 8 pixel
        // box centred on position.
        bounds[0] = position[0] - (i << 8);
        bounds[1] = position[1] - (j << 8);
        bounds[2] = position[0] + (i << 8);
        bounds[3] = position[1] + (j << 8);
    }

    public static int statValue(int i, int j)
    {
        return objectTable[i][j];
    }

    public static int[] createStats(int whichObject){
        // Stat arrays hold ten ints: [0] the objectTable row, [1] and [2] the two current values,
        // [3] set once the first ran out, [4] once the second ran out, [5] the tick of the last
        // step, [6] the growth wait counter, and [7] and [8] the fixed-point amounts lost from
        // each.
        int ai[] = new int[10];
        ai[0] = whichObject;
        initStats(ai);
        return ai;
    }

    public static int statOf(int[] stat, int k){
        int i=stat[0];
        return objectTable[i][k];
    }

    public static void initStats(int ai[])
    {
        // Example with row 0: [1] starts at 30 and [2] at 8000000, everything else at 0.
        int i = ai[0];
        ai[1] = statValue(i, 2);
        ai[2] = statValue(i, 3);
        ai[3] = 0;
        ai[4] = 0;
        ai[5] = 0;
        ai[6] = 0;
        ai[7] = 0;
        ai[8] = 0;
    }

    public static boolean stepStat(int ai[])
    {
        // Once column 0 ticks have passed, both loss totals grow by column 5 and the values are
        // rebuilt as start minus GameScreen.intFromFixed of the loss, so they fall steadily. A
        // first value at 0 hands later calls to stepGrowth, and a second value at 0 stops all
        // further steps; true means a step was taken.
        if(ai == null)
            return false;
        if(ai[4] == 1)
            return false;
        if(ai[3] == 1)
        {
            stepGrowth(ai);
            return false;
        }
        int i = ai[0];
        if(GameScreen.animTick - ai[5] < statValue(i, 0))
            return false;
        int j = statValue(i, 5);
        ai[7] += j;
        ai[8] += j;
        int k = GameScreen.intFromFixed(ai[7]);
        int l = GameScreen.intFromFixed(ai[8]);
        ai[1] = statValue(i, 2) - k;
        ai[2] = statValue(i, 3) - l;
        if(ai[1] <= 0)
        {
            ai[3] = 1;
            ai[1] = 0;
        }
        if(ai[2] <= 0)
        {
            ai[4] = 1;
            ai[2] = 0;
        }
        ai[5] = GameScreen.animTick;
        return true;
    }

    public static int statCurrent(int ai[])
    {
        return ai[2];
    }

    public static boolean isStatDone(int ai[])
    {
        // True only while the first value has run out and the second has not.
        if(ai[3] == 1 && ai[4] == 0)
            return true;
        return false;
    }

    public static boolean isStatBroken(int ai[])
    {
        if(ai[4] == 1)
            return true;
        return false;
    }

    public static boolean stepGrowth(int ai[])
    {
        // Waits column 6 calls (row 0 refills on the seventh), then refills the first value to its
        // start or to the second value when that is lower, and rebuilds both loss totals from the
        // current values so stepStat goes on from them.
        if(ai[4] == 1)
            return false;
        int i = ai[0];
        if(ai[6] < statValue(i, 6))
        {
            ai[6]++;
            return false;
        }
        if(ai[2] < statValue(i, 2))
            ai[1] = ai[2];
        else
            ai[1] = statValue(i, 2);
        ai[7] = GameScreen.fixedFromInt(statValue(i, 2) - ai[1]);
        ai[8] = GameScreen.fixedFromInt(statValue(i, 3) - ai[2]);
        ai[3] = 0;
        ai[6] = 0;
        return true;
    }

    public static boolean applyStatDelta(int ai[], int i, int j)
    {
        if(ai == null)
            return false;
        int k = ai[0];
        // j of 2 raises both values; any other j raises only the second, capped so it exceeds the
        // first by at most column 3 minus column 2. Both run-out flags are cleared and the loss
        // totals rebuilt.
        switch(j)
        {
        case 2: // '\002'
            ai[1] += i;
            ai[2] += i;
            // The cap is the maximum of the row stored in ai[0].
            if(ai[2] > statValue(k, 3))
            {
                ai[1] = statValue(k, 3);
                ai[2] = statValue(k, 3);
            }
            break;

        default:
            if((ai[2] - ai[1]) + i > statValue(k, 3) - statValue(k, 2))
                ai[2] = (statValue(k, 3) - statValue(k, 2)) + ai[1];
            else
                ai[2] += i;
            break;
        }
        ai[3] = 0;
        ai[4] = 0;
        ai[7] = GameScreen.fixedFromInt(statValue(k, 2) - ai[1]);
        ai[8] = GameScreen.fixedFromInt(statValue(k, 3) - ai[2]);
        return true;
    }

    //Pushes an object of type 1, kind 100 away from a blast
    private static void applyBlast(int ai[], int i, int j, GameObject gameobject)
    {
        if(gameobject != null && gameobject.type == 1 && gameobject.kind == 100)
        {
            gameobject.applyBlowTo(ai, i, j);
            gameobject.isBlowable();
        }
    }

    public static void updateBlowUp(GameObject gameobject)
    {
        // Velocity halves each tick; the blow-up ends once both parts are near zero, once
        // GameScreen.hasElapsed reports time since the last explosion, or when the animation
        // ended, and until then the object moves with collision instead of running its behaviour.
        gameobject.velocityX /= 2;
        gameobject.velocityY /= 2;
        if(GameScreen.isNearZero(gameobject.velocityX) && GameScreen.isNearZero(gameobject.velocityY))
            clearBlowUp(gameobject);
        new StringBuffer().append("UpdateBlowUp vx = ").append(gameobject.velocityX).append(", vy = ").append(gameobject.velocityY).toString();
        if(!GameScreen.hasElapsed(lastFlagsTick, 1) && !gameobject.animationEnded)
        {
            gameobject.moveStep();
            return;
        }
        clearBlowUp(gameobject);
    }

    private static void clearBlowUp(GameObject gameobject)
    {
        // Acts only while 0x20000 is set, so onBlowUpEnd runs once per blow-up.
        if(GameScreen.hasBit(gameobject.flags, 0x20000))
        {
            gameobject.velocityX = 0;
            gameobject.velocityY = 0;
            gameobject.flags = GameScreen.bitClear(gameobject.flags , 0x20000);
            gameobject.onBlowUpEnd();
        }
    }

    public boolean isBlowable()
    {
        return true;
    }

    public void onBlowUpEnd()
    {
    }

    //Sets velocity and direction away from the blast centre, weaker with distance
    private void applyBlowTo(int ai[], int i, int j)
    {
        // i is the blast radius and j its strength; objects beyond i are not touched at all. Kinds
        // 101 and 103 to 106 keep their velocity but still enter the blow-up state. Others get a
        // strength falling linearly with distance, example radius 16384, strength 12288 and
        // distance 8192 give 6144, applied along the vector from the blast through
        // GameScreen.shrinkVec and scaleVec; at distance 0 the push is straight down with
        // direction 0.
        int ai1[] = GameScreen.newPoint();
        ai1[0] = position[0];
        ai1[1] = position[1];
        int ai2[] ;
        int i1;
        if((i1 = GameScreen.vecLength(ai2 = GameScreen.diffVec(ai1, ai))) > i)
            return;
        if(kind != 101 && kind != 103 && kind != 104 && kind != 105 && kind != 106)
        {
            if(i1 == 0)
            {
                velocityY = j;
                direction = 0;
            } else
            {
                GameScreen.shrinkVec(ai2);
                int j1;
                GameScreen.scaleVec(j1 = j * (i - i1) / i, ai2);
                velocityX = ai2[0];
                velocityY = ai2[1];
                direction = (byte)GameScreen.dirOctant(ai, ai1);
            }
        }
        new StringBuffer().append("BlowUp vx = ").append(velocityX).append(", vy = ").append(velocityY).toString();
        flags = GameScreen.bitOr(flags , 0x20000);
    }

    private void updateCheck()
    {
        // Touching the player calls onPickup(2, 2), plays sound 9 and removes the object.
        if(rectsOverlap(getBoundsBox(), player.getBoundsBox()))
        {
            if(kind == 22) {
                player.onPickup(2, 2);
            }
            GameScreen.playSoundSimple(9);
            deactivate();
        }
    }

    //Shrinking star marker; the low byte of direction holds its size
    private boolean drawBlowUp(Graphics g, int i, int j)
    {
        // The low byte of direction is the star size and shrinks to 4/5 at each draw, but the
        // drawn size never goes below health >> 8; example: 100, 80, 64, 51 down to that floor.
        // Bit 0x100 draws one frame in a fixed colour instead of scale and is then cleared. The
        // clip is set to 320 by 240 from the origin; the result is true when the drawn size is 10.
        int k = (position[0] >> 8) - i;
        int l = (position[1] >> 8) - j;
        int i1 = direction & 0xff;
        int j1 = Math.max(health >> 8, i1);
        direction = direction & ~0xff | (i1 * 4) / 5;
        g.setClip(0,0,320,240);
        g.setColor((direction & 0x100) == 0 ? scale : 16777215);
        direction &= ~0x100;
        drawStar(g, k, l, j1);
        return j1 == 10;
    }

    private static void drawStar(Graphics g, int i, int j, int k)
    {
        // Four 3-pixel triangles at distance k above, right of, below and left of (i, j).
        g.fillTriangle(i, j - k, i-3, j - k - 3, i+3, j - k - 3);
        g.fillTriangle(i + k, j, i + k + 3, j-3, i + k + 3, j+3);
        g.fillTriangle(i, j + k, i-3, j + k + 3, i+3, j + k + 3);
        g.fillTriangle(i - k, j, i - k - 3, j-3, i - k - 3, j+3);
    }

    //Swings scale between layer and maxHealth, which here hold colour bounds
    private void updateBounce()
    {
        // scale steps by the shared pulseStep and turns back at maxHealth and at layer. Each tick
        // also raises Unit.glowLevel by 2, capped at the hero's damage, and holds health at 2560
        // so health >> 8 is 10.
        scale += pulseStep;
        if(scale >= maxHealth)
        {
            scale = maxHealth;
            pulseStep = -pulseStep;
        } else
        if(scale <= layer)
        {
            scale = layer;
            pulseStep = -pulseStep;
        }
        Unit.glowLevel += 2;
        if(Unit.hero!= null && Unit.glowLevel > Unit.hero.damage) {
            Unit.glowLevel = Unit.hero.damage;
        }else if(Unit.glowLevel < 0){
            Unit.glowLevel = 0;
        }
        health = 2560;
    }

    //Colours the given bar object by this object's remaining health
    public final void setColorsByHealth(GameObject gameobject)
    {
        // Four bands by whole percentage of health left: above 75, above 50, above 25, and the
        // rest. Example: 30 of 40 is exactly 75 and lands in the second band. The bar object's
        // layer and maxHealth become the pulse bounds and its scale starts at the lower one;
        // maxHealth must not be 0 here.
        if((health * 100) / maxHealth > 75)
        {
            gameobject.layer = 65492;
            pulseStep = 62711;
            gameobject.maxHealth = 440988;
        } else
        if((health * 100) / maxHealth > 50)
        {
            gameobject.layer = 16449280;
            pulseStep = -723711;
            gameobject.maxHealth = 11975174;
        } else
        if((health * 100) / maxHealth > 25)
        {
            gameobject.layer = 16749824;
            pulseStep = -722431;
            gameobject.maxHealth = 12218374;
        } else
        {
            gameobject.layer = 16711723;
            pulseStep = -720641;
            gameobject.maxHealth = 12191268;
        }
        gameobject.scale = gameobject.layer;
    }

    public void onHurt(GameObject gameobject, int i)
    {
        // Kind 27 ignores hurts, and amounts of 0 or less are dropped.
        if(kind == 27)
            return;
        if(i > 0)
            takeDamage(i);
    }

    public final boolean isWithin(int i, int j, int k)
    {
        // Distance from GameScreen.approxDist in fixed point, compared inclusively.
        if(GameScreen.approxDist(position[0] - i, position[1] - j) <= k)
            return true;
        else
            return false;
    }

    public final void spawnBurst(int i)
    {
        // Random offset of up to 8 pixels each way; type 1 bursts 16 pixels higher and kind 107
        // uses getSpriteOffsetY.
        int k = position[0] + (GameScreen.randomRange(-8, 8) << 8);
        int i1 = position[1] + (GameScreen.randomRange(-8, 8) << 8);
        if(type == 1)
            i1 -= 4096;
        else if(kind == 107)
            i1 += getSpriteOffsetY();
        spawnBurstAt(k, i1, i);
    }

    public static void spawnBurstAt(int i, int j, int k)
    {
        // Type 12 kind 30, which updateAuraStep removes when its animation ends.
        GameObject gameobject;
        (gameobject = new GameObject(12, k, i, j, 0, 30)).visible = true;
        addExtraObject(gameobject);
    }

    public GameObject[] getChildren()
    {
        return null;
    }

    public GameObject getOwner()
    {
        return null;
    }

    public int getWeight()
    {
        return 100;
    }

    //Idles and paces left and right; flees once it touches the player
    private void updateChase()
    {
        // Phase 0 idles until its animation ends. Phase 1 walks 1 pixel (256) a tick between
        // params[1] and params[0], turning at each end; a direction other than 2 or 6 turns to 2
        // on a roll of about 10 percent, and a roll of about 20 percent returns to idle. Phase 2
        // runs off 6 pixels sideways and 4 up a tick until it leaves the active area.
        switch(phase)
        {
        default:
            break;

        case 0: // '\0'
            if(!animationEnded)
                return;
            phase = 1;
            setDirectionSequence(8, 6);
            break;

        case 1: // '\001'
            if(direction == 2)
            {
                position[0] += 256;
                if(position[0] >= params[0])
                {
                    position[0] = params[0];
                    direction = direction != 2 ? 2 : 6;
                }
            } else if(direction == 6)
            {
                position[0] -= 256;
                if(position[0] <= params[1])
                {
                    position[0] = params[1];
                    direction = direction != 2 ? 2 : 6;
                }
            } else if(GameScreen.randomRange(0, 100) > 90)
                direction = direction != 2 ? 2 : 6;
            setDirectionSequence(8, 6);
            if(GameScreen.randomRange(0, 100) > 80)
            {
                phase = 0;
                setDirectionSequence(7, 6);
            }
            break;

        case 2:
        {
            if(!overlapsBox(this, GameScreen.activeBounds))
                deactivate();

            int l = 1;
            if(direction == 6)
                l = -1;
            position[0] += l * 1536;
            position[1] -= 1024;
            setDirectionSequence(9, 6);
            break;
        }
        }

        // Touching the player, or any non-zero focusTimer, starts the run and asks setFocus to
        // follow it.
        if((rectsOverlap(bounds, player.getBoundsBox()) || focusTimer > 0) && phase!=2)
        {
            phase = 2;
            setFocus(this);
        }
    }

    private void drawLabel(Graphics g, int i, int j, int k)
    {
        // Units of type 0 and 1 get the icon 20 pixels higher; k chooses between two icons of
        // sprite 2.
        int l = (position[0] >> 8) - i;
        int i1 = (position[1] >> 8) - j;
        if(type == 1 || type == 0)
            i1 -= 20;
        GameScreen.drawSprite(g, 2,13+k, 0, l, i1, 0, 0);
    }

    //Arrow at the screen edge pointing towards an off-screen object
    private void drawBadgeAt(Graphics g, int i, int j, int k)
    {
        // The screen centre is taken as 160, 120 pixels from the camera, and (l + 4) % 8 is the
        // octant opposite l. traceLine finds where the line from the centre to the object meets
        // the screen bounds, and k adds 8 to pick the second set of arrows.
        int l;
        int i1 = ((l = distanceTo(i + 160 << 8, j + 120 << 8, true)) + 4) % 8;
        GameScreen.traceLine(i + 160, j + 120, position[0] >> 8, position[1] >> 8, GameScreen.screenBounds, screenPos);
        GameScreen.drawSprite(g, 2, 15+i1+(k*8), 0, screenPos[0] - i, screenPos[1] - j, 0, 0);
    }

    public static void snapPlayerTo(int which)
    {
        // Copies position values only; the hero's bounds are not rebuilt here.
        Unit.hero.position[0] = GameScreen.actors[which].position[0];
        Unit.hero.position[1] = GameScreen.actors[which].position[1];
    }

    //Cells of the 30x30 search window around originX/originY
    private static final void putCell(int i, int j, short word0, int ai[], int k)
    {
        // k is the quarter's base and cells run row by row, 30 to a row, so x and y must lie
        // inside the window and each quarter needs at least 900 entries.
        ai[k + (i - originX) + (j - originY) * 30] = word0;
    }

    private static final short getCell(int i, int j, int ai[], int k)
    {
        // The low 16 bits read back as a signed short.
        return(short)(ai[k + (i - originX) + (j - originY) * 30] & 0xffff);
    }

    private static final void putByteCell(int i, int j, byte byte0, int ai[], int k)
    {
        ai[k + (i - originX) + (j - originY) * 30] = byte0;
    }

    private static final byte getByteCell(int i, int j, int ai[], int k)
    {
        // The low byte reads back as a signed byte, matching the byte stamps.
        return(byte)(ai[k + (i - originX) + (j - originY) * 30] & 0xff);
    }

    private static void setOrigin(int i, int j)
    {
        originX = i;
        originY = j;
    }

    public static void initPathfinder(int width, int height, int cellWidth, int cellHeight, byte[] data)
    {
        // Heap and node arrays hold 202 entries because node ids run from 1 to 201 and slot 0 is
        // unused.
        gridWidth = width;
        gridHeight = height;
        tileWidth = cellWidth;
        tileHeight = cellHeight;
        mapData = data;
        openList = new short[202];
        pathX = new short[202];
        pathY = new short[202];
        pathPriority = new short[202];
        pathHeuristic = new short[202];
        workBuffer = SpriteSheet.pixelBuffer;
        int quarter = workBuffer.length / 4;
        nodeCost = null;
        pathHeap = null;
        stepCost = null;
        scratchBytes = null;
        //The work buffer is split in four: parent x, parent y, cost, node state
        parentXBase = 0;
        parentYBase = parentXBase + quarter;
        costBase = parentYBase + quarter;
        stateBase = costBase + quarter;
        resetStamps();
    }

    private static void resetStamps()
    {
        // -128 lies below every stamp in use, so cleared cells read as neither open nor closed.
        int quarter = workBuffer.length / 4;
        for(int i = 0; i < quarter; i++)
            workBuffer[stateBase + i] = -128;
        stampCounter = -126;
        stampValue = stampCounter - 1;
    }

    public static void releasePathfinder()
    {
        // workBuffer stays, since it is the sprite pixel buffer.
        mapData = null;
        openList = null;
        scratchBytes = null;
        pathX = null;
        pathY = null;
        nodeCost = null;
        pathHeap = null;
        pathPriority = null;
        stepCost = null;
        pathHeuristic = null;
    }

    //Removes the top of the binary heap and returns the new size
    private static int heapPop(int size, short[] heap, short[] priority)
    {
        // The last entry moves to the root and sinks, swapping with the child of lower priority,
        // equal priorities included; the new size is returned for the caller to keep.
        size--;
        heap[1] = heap[size + 1];
        int v = 1;
        while(true)
        {
            int u = v;
            if(2 * u + 1 <= size)
            {
                if(priority[heap[u]] >= priority[heap[2 * u]])
                    v = 2 * u;
                if(priority[heap[v]] >= priority[heap[2 * u + 1]])
                    v = 2 * u + 1;
            } else if(2 * u <= size && priority[heap[u]] >= priority[heap[2 * u]])
            {
                v = 2 * u;
            }
            if(u == v)
                return size;
            short tmp = heap[u];
            heap[u] = heap[v];
            heap[v] = tmp;
        }
    }

    //Moves the given heap entry up to its place
    private static void heapPush(int index, short[] heap, short[] priority)
    {
        // The entry rises while its priority is no greater than its parent's; index 1 is the root.
        for(int m = index; m != 1 && priority[heap[m]] <= priority[heap[m / 2]]; m /= 2)
        {
            short tmp = heap[m / 2];
            heap[m / 2] = heap[m];
            heap[m] = tmp;
        }
    }

    //A diagonal step is only allowed if both side tiles are open
    private static boolean canCutCorner(int x, int y, int fromX, int fromY)
    {
        // Example: stepping from (5, 5) to (4, 4) needs both (4, 5) and (5, 4) open; straight
        // steps always pass.
        boolean ok = true;
        if(x == fromX - 1)
        {
            if(y == fromY - 1)
            {
                if(!isOpenTile(fromX - 1, fromY) || !isOpenTile(fromX, fromY - 1))
                    ok = false;
            } else if(y == fromY + 1 && (!isOpenTile(fromX, fromY + 1) || !isOpenTile(fromX - 1, fromY)))
            {
                ok = false;
            }
        } else if(x == fromX + 1)
        {
            if(y == fromY - 1)
            {
                if(!isOpenTile(fromX, fromY - 1) || !isOpenTile(fromX + 1, fromY))
                    ok = false;
            } else if(y == fromY + 1 && (!isOpenTile(fromX + 1, fromY) || !isOpenTile(fromX, fromY + 1)))
            {
                ok = false;
            }
        }
        return ok;
    }

    public static boolean isOpenTile(int x, int y)
    {
        // No range check here; findTilePath drops neighbours at the map edges before calling it.
        if(!GameScreen.hasBit(mapData[y * gridWidth + x], 8))
            return true;
        return false;
    }

    private static short stepCostTo(int x, int y, int fromX, int fromY)
    {
        // 10 for a straight step and 14 for a diagonal, about 10 times sqrt 2, added to the cost
        // stored for the tile being expanded.
        int cost;
        if(Math.abs(x - fromX) == 1 && Math.abs(y - fromY) == 1)
            cost = 14;
        else
            cost = 10;
        return (short)(getCell(fromX, fromY, workBuffer, costBase) + cost);
    }

    private static short heuristic(int x, int y, int goalX, int goalY)
    {
        // Manhattan distance in tiles times 10.
        return (short)(10 * (Math.abs(x - goalX) + Math.abs(y - goalY)));
    }

    public static int findPath(int[] from, int[] to)
    {
        // Both fixed-point points go through GameScreen.intFromFixed first; a result of 1 leaves
        // the path for takePath.
        return findTilePath(GameScreen.intFromFixed(from[0]), GameScreen.intFromFixed(from[1]), GameScreen.intFromFixed(to[0]), GameScreen.intFromFixed(to[1]));
    }

    public static int[] takePath()
    {
        // A second call gets null until another search succeeds.
        int[] result = pathResult;
        pathResult = null;
        return result;
    }

    //A* search in a 30x30 tile window; 1 = found, 2 = no path, 3 = already there
    private static int findTilePath(int fromX, int fromY, int toX, int toY)
    {
        // Returns 3 when start and goal share a tile and 2 for a blocked start or goal, a goal
        // outside the window, an empty open list or more than 201 nodes. Each round closes the
        // cheapest open node and opens or improves its eight neighbours, stopping as soon as the
        // goal has been opened.
        short nodeCount = 0;
        short startX = (short)(fromX / tileWidth);
        short startY = (short)(fromY / tileHeight);
        int goalX = toX / tileWidth;
        int goalY = toY / tileHeight;
        if(startX == goalX && startY == goalY)
            return 3;
        if(!isOpenTile(startX, startY))
            return 2;
        if(!isOpenTile(goalX, goalY))
            return 2;
        // Fresh stamps for each search mean the state quarter needs no clearing in between.
        if(stampCounter >= 125)
        {
            resetStamps();
        } else
        {
            stampCounter += 2;
            stampValue = stampCounter - 1;
        }
        // The start sits at window cell (15, 15), so the goal must be at most 15 tiles left or up
        // and 14 right or down of it.
        setOrigin(startX - 15, startY - 15);
        if(goalX >= originX && goalX < originX + 30 && goalY >= originY && goalY < originY + 30)
        {
            // The start costs 0 and is node 1 in the heap.
            putCell(startX, startY, (short)0, workBuffer, costBase);
            int openCount = 1;
            openList[1] = 1;
            pathX[1] = startX;
            pathY[1] = startY;
            int result;
            while(true)
            {
                if(openCount == 0)
                {
                    result = 2;
                    break;
                }
                short cx = pathX[openList[1]];
                short cy = pathY[openList[1]];
                putByteCell(cx, cy, (byte)stampCounter, workBuffer, stateBase);
                openCount = heapPop(openCount, openList, pathPriority);
                for(int ny = cy - 1; ny <= cy + 1; ny++)
                {
                    for(int nx = cx - 1; nx <= cx + 1; nx++)
                    {
                        // Neighbours on the window border or map border, already closed, blocked
                        // or reached by cutting a corner are skipped; the expanded tile itself is
                        // closed by now, so it is skipped too.
                        if(nx != originX - 1 && ny != originY - 1 && nx != originX + 30 && ny != originY + 30 && nx != -1 && ny != -1
                                && nx != gridWidth && ny != gridHeight && getByteCell(nx, ny, workBuffer, stateBase) != stampCounter && isOpenTile(nx, ny)
                                && canCutCorner(nx, ny, cx, cy))
                        {
                            int notOpen = 0;
                            if(getByteCell(nx, ny, workBuffer, stateBase) != stampValue)
                                notOpen = 1;
                            // A tile not yet open gets a new node id with its cost, heuristic,
                            // priority and parent, joins the heap and is stamped open.
                            if(notOpen != 0)
                            {
                                if(++nodeCount >= 202)
                                    return 2;
                                int slot = openCount + 1;
                                openList[slot] = nodeCount;
                                pathX[nodeCount] = (short)nx;
                                pathY[nodeCount] = (short)ny;
                                putCell(nx, ny, stepCostTo(nx, ny, cx, cy), workBuffer, costBase);
                                pathHeuristic[openList[slot]] = heuristic(nx, ny, goalX, goalY);
                                pathPriority[openList[slot]] = (short)(getCell(nx, ny, workBuffer, costBase) + pathHeuristic[openList[slot]]);
                                putCell(nx, ny, cx, workBuffer, parentXBase);
                                putCell(nx, ny, cy, workBuffer, parentYBase);
                                heapPush(slot, openList, pathPriority);
                                openCount++;
                                putByteCell(nx, ny, (byte)stampValue, workBuffer, stateBase);
                            } else
                            {
                                // An open tile reached more cheaply takes the new parent and cost;
                                // its heap entry is found by a linear scan and moved up.
                                short cost = stepCostTo(nx, ny, cx, cy);
                                int better = 0;
                                if(cost < getCell(nx, ny, workBuffer, costBase))
                                    better = 1;
                                if(better != 0)
                                {
                                    putCell(nx, ny, cx, workBuffer, parentXBase);
                                    putCell(nx, ny, cy, workBuffer, parentYBase);
                                    putCell(nx, ny, cost, workBuffer, costBase);
                                    for(int n = 1; n <= openCount; n++)
                                    {
                                        if(pathX[openList[n]] == nx && pathY[openList[n]] == ny)
                                        {
                                            pathPriority[openList[n]] = (short)(getCell(nx, ny, workBuffer, costBase) + pathHeuristic[openList[n]]);
                                            heapPush(n, openList, pathPriority);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The goal counts as found once opened, so the path follows the first route that
                // reached it.
                if(getByteCell(goalX, goalY, workBuffer, stateBase) == stampValue)
                {
                    result = 1;
                    break;
                }
            }
            if(result == 1)
            {
                //Walk the parents back to the start to count the steps, then fill the path
                short px = (short)goalX;
                short py = (short)goalY;
                int length = 0;
                do
                {
                    short parentX = getCell(px, py, workBuffer, parentXBase);
                    py = getCell(px, py, workBuffer, parentYBase);
                    px = parentX;
                    length++;
                } while(px != startX || py != startY);
                // Example: start (5, 5) and goal (7, 5) through (6, 5) give length 2 and the path
                // {6, 5, 7, 5}: the start tile is left out and the goal comes last.
                int[] path = new int[length * 2];
                short qx = (short)goalX;
                short qy = (short)goalY;
                int index = length * 2;
                short prevX;
                do
                {
                    index -= 2;
                    path[index] = qx;
                    path[index + 1] = qy;
                    prevX = getCell(qx, qy, workBuffer, parentXBase);
                    qy = getCell(qx, qy, workBuffer, parentYBase);
                    qx = prevX;
                } while(prevX != startX || qy != startY);
                pathResult = path;
                return result;
            }
            return result;
        }
        return 2;
    }

    private static int pathNodeX(int[] path, int i)
    {
        if(i <= path.length / 2)
            return path[i * 2 + 0];
        return -1;
    }

    private static int pathNodeY(int[] path, int i)
    {
        if(i <= path.length / 2)
            return path[i * 2 + 1];
        return -1;
    }

    public static int[] newPathCursor()
    {
        // Cursor layout: [0] current segment (-1 before the first node), [1] distance already
        // covered in it, [2] a step counter, [3] and [4] the exact start and [5] and [6] the exact
        // end.
        return new int[7];
    }

    public static void initPathCursor(int[] cursor, int[] from, int[] to)
    {
        cursor[0] = -1;
        cursor[1] = 0;
        cursor[2] = 0;
        cursor[3] = from[0];
        cursor[4] = from[1];
        cursor[5] = to[0];
        cursor[6] = to[1];
    }

    //Advances the cursor along the path by the given distance; 1 = end reached
    public static int stepAlongPath(int[] path, int step, int[] cursor, int[] out)
    {
        // Segments run from the exact start to the centre of the first path tile, between tile
        // centres, and from the last tile to the exact end; centres are tile * 4096 + 2048,
        // treating path tiles as 16 pixels. Returns 0 with out on the path, 1 with out at the end
        // point, and -1 for no path or a finished cursor.
        if(path == null)
            return -1;
        int nodes = path.length / 2;
        int segment = cursor[0];
        int carried = cursor[1];
        if(segment >= nodes)
            return -1;
        int dist = step;
        int[] from = GameScreen.newPoint();
        int[] to = GameScreen.newPoint();
        int[] delta = GameScreen.newPoint();
        int[] part = GameScreen.newPoint();
        cursor[2]++;
        int segmentLength;
        while(true)
        {
            if(segment == -1)
            {
                from[0] = cursor[3];
                from[1] = cursor[4];
            } else
            {
                from[0] = pathNodeX(path, segment) * 4096 + 2048;
                from[1] = pathNodeY(path, segment) * 4096 + 2048;
            }
            if(segment == nodes - 1)
            {
                to[0] = cursor[5];
                to[1] = cursor[6];
            } else
            {
                to[0] = pathNodeX(path, segment + 1) * 4096 + 2048;
                to[1] = pathNodeY(path, segment + 1) * 4096 + 2048;
            }
            GameScreen.subVec(to, from, delta);
            segmentLength = GameScreen.vecLength(delta);
            if(dist + carried <= segmentLength)
                break;
            if(++segment == nodes)
            {
                out[0] = cursor[5];
                out[1] = cursor[6];
                return 1;
            }
            // Example: a 4096-long segment with 3000 covered and a step of 2000 reaches 5000, past
            // its end, so 904 carries into the next segment from its start.
            dist = dist - segmentLength + carried;
            carried = 0;
        }
        // Example: 1000 covered plus a step of 2000 in a 4096-long segment put out at from plus
        // 3000 / 4096 of delta, and cursor[1] becomes the length of that part.
        part[0] = delta[0] * (dist + carried) / segmentLength;
        part[1] = delta[1] * (dist + carried) / segmentLength;
        cursor[1] = GameScreen.vecLength(part);
        cursor[0] = segment;
        GameScreen.addVec(from, part, out);
        return 0;
    }

    public void setSelected(boolean flag) {}

    private void updateAuraStep()
    {
        // Only active is cleared, so updateAll drops it from extraObjects on the next pass.
        if(animationEnded)
            active = false;
    }

    private void updateTether()
    {
        // Smoke from updateSpawner, removed once it leaves the camera bounds.
        if(!overlapsBox(this, GameScreen.cameraBounds))
            deactivate();
    }

    private void updateFollowing()
    {
        // A parent in phase 7 is let go; the object stops when its animation ends or it has no
        // parent, but is still placed this tick.
        if(parent != null && parent.phase == 7)
            parent = null;
        if(animationEnded || parent == null)
            active = false;
        updateFollow();
    }

    private void updateFollow()
    {
        // Without a parent the object is parked at 0, 0.
        if(parent == null)
        {
            position[0] = 0;
            position[1] = 0;
        } else
        {
            int[] anchor;
            if((anchor = parent.getAnchor()) == null)
            {
                position[0] = parent.position[0] + followOffsetX;
                position[1] = parent.position[1] + followOffsetY;
            } else
            {
                position[0] = parent.position[0] + followOffsetX;
                position[1] = anchor[1] + followOffsetYAlt;
            }
        }
        updateBounds();
    }

    private void setBoundsFrom(int[] box)
    {
        // box[0] and box[1] reach left and up, box[2] and box[3] right and down.
        bounds[0] = position[0] - box[0];
        bounds[1] = position[1] - box[1];
        bounds[2] = position[0] + box[2];
        bounds[3] = position[1] + box[3];
    }

    private void updateTargetCheck()
    {
        // params[1] is a radius in 16-pixel steps (4096 each) and 0 disables the minimap claim.
        // Only one object holds GameScreen.activeSprite at a time, releasing it when the player
        // leaves or the object dies; a dead one shows sequence 2 and is removed once off camera.
        if(health <= 0)
        {
            if(!overlapsBox(this, GameScreen.cameraBounds))
                deactivate();
            setSequence(2);
            if(params[1] != 0 && GameScreen.activeSprite == this)
            {
                GameScreen.activeSprite = null;
                GameScreen.minimapOn = false;
            }
            return;
        }
        if(GameScreen.withinRadius(position, player.position, params[1] * 4096))
        {
            if(params[1] != 0 && GameScreen.activeSprite == null)
            {
                GameScreen.minimapOn = true;
                GameScreen.activeSprite = this;
            }
        } else if(params[1] != 0 && GameScreen.activeSprite == this)
        {
            GameScreen.activeSprite = null;
            GameScreen.minimapOn = false;
        }
    }

    //Explodes when a unit comes close
    private void updateTurret()
    {
        // Any active object of kind 1, 100, 9, 11 or 103 with a sheet within 4096 (16 pixels), or
        // whose box contains this position, sets off an explosion with sequence 6 and removes this
        // object.
        int found = 0;
        for(int i = 0; i < activeCount; i++)
        {
            if(activeObjects[i] != null && activeObjects[i] != this
                    && (activeObjects[i].kind == 1 || activeObjects[i].kind == 100 || activeObjects[i].kind == 9 || activeObjects[i].kind == 11 || activeObjects[i].kind == 103)
                    && activeObjects[i].sheet != null && (GameScreen.withinRadius(position, activeObjects[i].position, 4096) || pointInBox(position[0], position[1], activeObjects[i].getBoundsBox())))
            {
                found = 1;
                break;
            }
        }
        if(found != 0)
        {
            spawnEffect(position[0], position[1], 6);
            deactivate();
        }
    }

    public void onPickup(int i, int j) {}

    private void updateWarn()
    {
        // Phase 0 shows sequence 12 and phases 1 to 3 sequence 14.
        switch(phase)
        {
        case 0:
            setSequence(12);
            return;

        case 1:
        case 2:
        case 3:
            setSequence(14);
            break;

        default:
            break;
        }
    }

    private void updateBridge()
    {
        // The sequence comes from GameScreen.currentFrameData at currentSegment: entry + 1 is the
        // base and phase 1 adds entry + 2.
        switch(phase)
        {
        case 0:
        case 2:
            setSequence(GameScreen.currentFrameData[GameScreen.currentSegment + 1] + 0);
            return;

        case 1:
            setSequence(GameScreen.currentFrameData[GameScreen.currentSegment + 1] + GameScreen.currentFrameData[GameScreen.currentSegment + 2]);
            break;

        default:
            break;
        }
    }

    public boolean hasSequence(int i)
    {
        if(sequence == i)
            return true;
        return false;
    }

    public static void setActive(GameObject obj, boolean flag)
    {
        if(obj == null)
            return;
        obj.active = flag;
    }

    public static boolean isActive(GameObject obj)
    {
        if(obj == null)
            return false;
        return obj.active;
    }

    //Bar: value, step, then x, y, width, height, colour when drawn over a box
    public static int[] createStatBar(int value, int step, int[] box, int color)
    {
        // bar[0] is the value, 25600 being full, and bar[1] the step. With a fixed-point box the
        // bar is placed in pixels: a third of the box width added on each side, 5 pixels high and
        // 8 pixels above the box. Example: a box 48 pixels wide gives a bar 80 pixels wide
        // starting 16 pixels left of it.
        int[] bar;
        if(box == null)
        {
            bar = new int[2];
        } else
        {
            bar = new int[7];
            bar[6] = color;
            bar[4] = (box[2] - box[0]) / 3;
            bar[5] = 1280;
            bar[2] = box[0] - bar[4];
            bar[3] = box[1] - bar[5] - 768;
            bar[4] += bar[4] + (box[2] - box[0]);
            bar[2] >>= 8;
            bar[3] >>= 8;
            bar[4] >>= 8;
            bar[5] >>= 8;
        }
        bar[0] = value;
        bar[1] = step;
        return bar;
    }

    public static void setBarValue(int[] bar, int value)
    {
        // Clamped to 0 through 25600.
        bar[0] = value;
        if(bar[0] > 25600)
        {
            bar[0] = 25600;
            return;
        }
        if(bar[0] < 0)
            bar[0] = 0;
    }

    public static void stepBar(int[] bar)
    {
        bar[0] += bar[1];
        if(bar[0] > 25600)
        {
            bar[0] = 25600;
            return;
        }
        if(bar[0] < 0)
            bar[0] = 0;
    }

    public static boolean isBarDone(int[] bar)
    {
        // A non-negative step is done at full, a negative one at empty.
        if(bar[1] >= 0)
        {
            if(bar[0] >= 25600)
                return true;
            return false;
        }
        if(bar[0] <= 0)
            return true;
        return false;
    }

    public static void drawStatBar(int[] bar, Graphics g, int i, int j)
    {
        // Needs the seven-entry form; the fill is the outline width times value / 25600, and i, j
        // are the camera offset in pixels.
        if(bar == null)
            return;
        g.setColor(bar[6]);
        g.drawRect(bar[2] - i, bar[3] - j, bar[4], bar[5]);
        g.fillRect(bar[2] - i, bar[3] - j, bar[4] * bar[0] / 25600, bar[5]);
    }

    static void createTimer(int type, int sequence, int x, int y, int duration, int action, int target)
    {
        // duration is in GameScreen.timeMillis units, action picks what updateTimer does and
        // target is an objects index or task id; the new timer replaces timerOwner.
        timerOwner = new GameObject(type, sequence, x, y, 0, 39);
        timerOwner.params = new int[4];
        timerOwner.params[0] = duration;
        timerOwner.params[1] = action;
        timerOwner.params[2] = target;
        timerOwner.visible = true;
        timerOwner.setup();
        addExtraObject(timerOwner);
    }

    private void initTimer()
    {
        // A full bar with step -1, so isBarDone reports done when it drains to 0; it sits over
        // this object's bounds.
        motion = createStatBar(25600, -1, bounds, 16711680);
        timerStart = GameScreen.timeMillis;
        visible = true;
    }

    //Runs the action in params[1] on params[2] when the time is up
    private void updateTimer()
    {
        // Example: duration 10000 with 2500 elapsed gives 25600 - 6400 = 19200, three quarters
        // full. Actions: 0 activates params[2], 1 removes it, 2 gives it 99999 damage, 3 explodes
        // here and 4 starts task params[2].
        setBarValue(motion, 25600 - (GameScreen.timeMillis - timerStart) * 25600 / params[0]);
        if(timerOwner == null)
            timerOwner = this;
        if(isBarDone(motion))
        {
            if(params[1] == 0)
                activateAt(params[2]);
            else if(params[1] == 1)
                hideAt(params[2]);
            else if(params[1] == 2)
                damageAt(params[2], 99999);
            else if(params[1] == 3)
                spawnEffectAt(position[0], position[1]);
            else if(params[1] == 4)
                GameScreen.startTask(params[2]);
            deactivate();
            timerOwner = null;
        }
    }

    final void drawTimer(Graphics g)
    {
        // Shows the remaining time divided by 1000 padded to three digits at a fixed screen place,
        // next to sprite 14 sequence 48 advancing every two ticks. Example: 9500 left shows 009.
        SpriteSheet ss = getSheet(14);
        ss.drawPart(g, 48, GameScreen.animTick / 2 % ss.getAnimFrameCount(48), 120, 7, 0, 0, 0);
        timerText = new StringBuffer().append("").append((params[0] - (GameScreen.timeMillis - timerStart)) / 1000).toString();
        if(timerText.length() == 2)
            timerText = new StringBuffer().append("0").append(timerText).toString();
        else if(timerText.length() == 1)
            timerText = new StringBuffer().append("00").append(timerText).toString();
        GameScreen.textRenderer.drawText(g, timerText, 155, 33, 3);
    }

    private void handleDeath()
    {
        // Kinds 11 and 103 explode; kind 28 with params[1] set explodes 8 pixels higher; kinds 36
        // and 45 explode and are removed.
        switch(kind)
        {
        case 11:
        case 103:
            spawnEffectAt(position[0], position[1]);
            return;

        case 28:
            if(params[1] != 0)
            {
                spawnEffect(position[0], position[1] - 2048, 1);
                return;
            }
            break;

        case 36:
        case 45:
            spawnEffect(position[0], position[1], 1);
            deactivate();
            break;

        default:
            break;
        }
    }

    private void updateCollector()
    {
        // nearChest is set while overlapping and not cleared here.
        if(active && rectsOverlap(bounds, player.bounds))
            Unit.hero.nearChest = this;
    }

    int getScore()
    {
        return 0;
    }

    final void removeFromExtras()
    {
        // extraObjects must exist before this is called.
        for(int i = 0; i < extraObjects.length; i++)
        {
            if(extraObjects[i] == this)
            {
                extraObjects[i] = null;
                return;
            }
        }
    }

    private void updateSelect()
    {
        // selectAvailable follows the overlap, and the hero's selectTarget becomes this object's
        // parent.
        if(rectsOverlap(bounds, player.bounds))
        {
            Unit.selectAvailable = true;
            Unit.hero.selectTarget = parent;
            return;
        }
        Unit.selectAvailable = false;
    }

    public void onReset() {}

    public static void enableTriggers()
    {
        triggersEnabled = true;
    }

    public static void disableTriggers()
    {
        triggersEnabled = false;
    }

    //Drops objects around the watched object while it stays in the area; motion = {cooldown, count}
    private void updateSpawnTrack()
    {
        // params[2] is the watched object and params[3] both the limit on live drops and the
        // spread: drops land up to params[3] * 16 pixels from it, clamped into this area, on every
        // fourth frame while under the limit. motion[1] counts live drops, which updateDrop lowers
        // when one ends.
        if(motion == null)
            motion = new int[2];
        if(motion[0] > 0)
            motion[0]--;
        int i;
        if(isAlive(i = params[2]))
        {
            // The early return needs both a running cooldown and the limit reached.
            if(motion[0] != 0 && motion[1] == params[3])
                return;
            if((GameScreen.frameCount & 3) == 0 && rectsOverlap(bounds, objects[i].bounds) && motion[1] < params[3] && triggersEnabled)
            {
                int x = objects[i].position[0] + (GameScreen.randomRange(-params[3] * 16, params[3] * 16) << 8);
                int y = objects[i].position[1] + (GameScreen.randomRange(-params[3] * 16, params[3] * 16) << 8);
                if(x < bounds[0])
                    x = bounds[0];
                else if(x > bounds[2])
                    x = bounds[2];
                if(y < bounds[1])
                    y = bounds[1];
                else if(y > bounds[3])
                    y = bounds[3];
                spawnDrop(x, y);
                motion[1]++;
                motion[0] = countSequenceParts(12, 5, false);
            }
        }
    }

    private void spawnDrop(int x, int y)
    {
        GameObject drop;
        // The drop starts 100 pixels (25600) above the chosen point.
        addExtraObject(drop = new GameObject(12, 5, x, y - 25600, 0, 49));
        drop.visible = true;
        drop.parent = this;
    }

    private void updateDrop()
    {
        // Sequence 5 explodes 100 pixels below its position (y - -25600) when it ends, sequence 8
        // stuns; either way the spawner's count drops by one. While the stage's item is enabled
        // the drop moves by -2500 in y each tick.
        if(sequence == 8 && frameIndex == sumFrameParts(sequence) - countSequenceParts(6, 8, false))
        {
            spawnEffect(position[0], position[1] - -25600, 8);
            return;
        }
        if(animationEnded)
        {
            if(sequence == 5)
                spawnEffect(position[0], position[1] - -25600, 1);
            else if(sequence == 8)
                Unit.triggerStun();
            if(parent != null && parent.motion != null)
                parent.motion[1]--;
            active = false;
            return;
        }
        if(GameScreen.enabledItems[GameScreen.stage])
        {
            position[1] -= 2500;
            updateBounds();
        }
    }

    private void updateAura()
    {
        // While the hero overlaps, Unit.flags bit 16 is set and params[3] becomes the danger mode;
        // dangerTarget is set only with a non-zero mode and a living params[2], otherwise the mode
        // falls back to 0. Leaving clears everything through Unit.clearDanger.
        if(rectsOverlap(getBoundsBox(), Unit.hero.getBoundsBox()))
        {
            Unit.flags = GameScreen.bitOr(Unit.flags, 16);
            Unit.dangerArea = this;
            Unit.dangerMode = params[3];
            if(params[3] != 0 && params[2] >= 0 && isAlive(params[2]))
            {
                Unit.dangerTarget = objects[params[2]];
                return;
            }
            Unit.dangerTarget = null;
            Unit.dangerMode = 0;
            return;
        }
        if(Unit.dangerArea == this)
        {
            Unit.flags = GameScreen.bitClear(Unit.flags, 16);
            Unit.dangerArea = null;
            Unit.dangerTarget = null;
            Unit.clearDanger();
        }
    }

    //Corner brackets around the bounds
    final void drawDanger(Graphics g)
    {
        // Each bracket is a fifth of its side long, and the colour alternates every frame.
        g.setColor(GameScreen.frameCount % 2 == 0 ? 65492 : 440988);
        for(int i = 0; i < 2; i++)
        {
            drawWorldLine(g, bounds[0], bounds[i * 2 + 1], bounds[0] + (bounds[2] - bounds[0]) / 5, bounds[i * 2 + 1]);
            drawWorldLine(g, bounds[2] - (bounds[2] - bounds[0]) / 5, bounds[i * 2 + 1], bounds[2], bounds[i * 2 + 1]);
            drawWorldLine(g, bounds[i * 2], bounds[1], bounds[i * 2], bounds[1] + (bounds[3] - bounds[1]) / 5);
            drawWorldLine(g, bounds[i * 2], bounds[3] - (bounds[3] - bounds[1]) / 5, bounds[i * 2], bounds[3]);
        }
    }

    private static void drawWorldLine(Graphics g, int x1, int y1, int x2, int y2)
    {
        // Converts fixed-point world points to screen pixels using the camera.
        g.drawLine((x1 >> 8) - (GameScreen.cameraX - 0), (y1 >> 8) - (GameScreen.cameraY - 0), (x2 >> 8) - (GameScreen.cameraX - 0), (y2 >> 8) - (GameScreen.cameraY - 0));
    }

    private void updateLinkStatus()
    {
        // While overlapping object params[2], params[3] in fixed point is written into its
        // params[0] for direction 0 or params[7] for direction 1.
        if(params[2] >= objects.length)
            return;
        if(objects[params[2]] == null)
            return;
        GameObject target = objects[params[2]];
        if(rectsOverlap(bounds, target.bounds))
        {
            switch(direction)
            {
            case 0:
                target.params[0] = params[3] << 8;
                return;

            case 1:
                target.params[7] = params[3] << 8;
                break;

            default:
                break;
            }
        }
    }

    //Shows how close the player is to the nearest kind 36 object
    private void updateAwarePlayer()
    {
        // Distances are fixed point: within 25, 35, 45 and 55 pixels give sequences 56 down to 53,
        // and beyond that the sequence is kept.
        int nearest = 14080;
        for(int i = 0; i < activeCount; i++)
        {
            if(activeObjects[i] != null && activeObjects[i].kind == 36)
            {
                int dist = GameScreen.approxDist(activeObjects[i].position[0] - player.position[0], activeObjects[i].position[1] - player.position[1]);
                if(nearest > dist)
                    nearest = dist;
            }
        }
        if(nearest <= 6400)
        {
            setSequence(56);
            return;
        }
        if(nearest <= 8960)
        {
            setSequence(55);
            return;
        }
        if(nearest <= 11520)
        {
            setSequence(54);
            return;
        }
        if(nearest <= 14080)
            setSequence(53);
    }

    private void updateSeekAll()
    {
        // Claims GameScreen.activeSprite and the minimap while touching the player, if nothing
        // else holds them, and releases them on leaving.
        if(rectsOverlap(getBoundsBox(), player.getBoundsBox()))
        {
            if(GameScreen.activeSprite == null)
            {
                GameScreen.minimapOn = true;
                GameScreen.activeSprite = this;
            }
        } else if(GameScreen.activeSprite == this)
        {
            GameScreen.minimapOn = false;
            GameScreen.activeSprite = null;
        }
    }

    private void updateDistanceState()
    {
        // Entries up to activeCount are never null after updateAll; any carrying a linked object
        // and overlapping this area makes that linked object take 99999 damage.
        for(int i = 0; i < activeCount; i++)
        {
            if(activeObjects[i].getLinked() != null && rectsOverlap(getBoundsBox(), activeObjects[i].getBoundsBox()))
                activeObjects[i].getLinked().takeDamage(99999);
        }
    }

    //Beam towards motion[0..1]; explodes when the player crosses it
    private void updateTether2()
    {
        // The beam runs from position to the end setup stored in motion; when it crosses the
        // player's box both the beam's start and the player's position explode and the beam is
        // removed.
        setSequenceByDirection(fallIndex);
        GameObject target;
        int[] box;
        if(lineIntersectsBox(box = (target = player).getBoundsBox(), position[0], position[1], motion[0], motion[1]))
        {
            spawnEffect(position[0], position[1], 8);
            spawnEffect(target.position[0], target.position[1], 8);
            deactivate();
        }
    }

    void drawMark(Graphics g)
    {
        g.setColor(16711680);
        drawWorldLine(g, position[0], position[1], motion[0], motion[1]);
    }

    private void updateDead()
    {
        if(health <= 0)
            deactivate();
    }

    //Looks up the drawing offset for the object's current frame, or null
    public static int[] getFrameOffset(GameObject obj)
    {
        // Example: sequence 17 is row 1, column 1; row 1 maps column 1 to set 2, and the offset is
        // that set's pair for the frame before frameIndex. Null when the row, column, set or frame
        // is missing.
        if(obj == null)
            return null;
        frameOffset[0] = 0;
        frameOffset[1] = 0;
        int row;
        if((row = obj.sequence / 16) < frameMap.length && frameMap[row] != null)
        {
            int column = obj.sequence % 16;
            int index;
            for(index = 0; index < frameMap[row].length && frameMap[row][index] != column; index += 2) {}
            if(index >= frameMap[row].length)
                return null;
            byte set;
            if((set = frameMap[row][index + 1]) < offsetMap.length && offsetMap[set] != null)
            {
                int frame;
                if((frame = wrapFrame(obj.sheet, obj.sequence, obj.frameIndex) << 1) >= offsetMap[set].length)
                    return null;
                frameOffset[0] = offsetMap[set][frame];
                frameOffset[1] = offsetMap[set][frame + 1];
                return frameOffset;
            }
            return null;
        }
        return null;
    }

    public static GameObject createVehicle(int type, int sequence, int x, int y, int direction, int kind, GameObject parent)
    {
        // motion[2] is the box width in pixels and motion[3] the box spacing used by
        // computeSweepBounds; [4] is the turn amount, [5] the angle, [6] the gear and [7] the
        // previous direction. stateFlags 8 makes isFrozen true, which switches updateBounds,
        // render and pushNearby to vehicle handling.
        GameObject vehicle;
        (vehicle = new GameObject(type, sequence, x, y, direction, kind)).motion = new int[8];
        vehicle.motion[0] = 3000;
        vehicle.motion[1] = 384;
        vehicle.motion[2] = 32;
        vehicle.motion[3] = 40;
        vehicle.motion[4] = 0;
        vehicle.motion[5] = 0;
        vehicle.parent = parent;
        vehicle.stateFlags |= 8;
        return vehicle;
    }

    private boolean isFrozen()
    {
        // True for objects from createVehicle, which sets bit 8.
        if((stateFlags & 8) != 0)
            return true;
        return false;
    }

    //Vehicle physics: steering, grip, skid marks; direction holds the heading in its upper byte
    final void updateVehicle()
    {
        // Order: target velocity from heading and scale, acceleration towards it, movement with
        // collisions, turning, then grip with skid marks, and finally direction rounded to the
        // angle.
        motion[7] = direction;
        lastX = position[0];
        lastY = position[1];
        // The angle starts as the heading in 256ths of a turn counted the other way round, times
        // 256; example: heading 4 gives 192 << 8.
        motion[5] = 256 - (direction >> 8) * 16 << 8;
        // Direction is stored times 256 (heading in the upper byte). directionTable has a y of 0
        // at headings 4 and 12, where the current x speed is kept instead.
        int targetVx = directionTable[direction >> 8][1] == 0 ? velocityX : directionTable[direction >> 8][0] * scale * 60 / (-directionTable[direction >> 8][1] * 100);
        int targetVy = -scale;
        int accelX = targetVx;
        int accelY = targetVy;
        // 0x400000 cuts the push towards the target to a quarter.
        if((flags & 0x400000) != 0)
        {
            accelX >>= 2;
            accelY >>= 2;
        }
        // Velocity only gains 70 percent of the target when it is zero, opposite, or no larger
        // than the target in the same sign. Example: target 1000 with velocity 400 adds 700, while
        // velocity 1100 adds nothing.
        if(accelX != 0 && velocityX != accelX && (accelX * velocityX <= 0 || accelX / velocityX > 0))
            velocityX += accelX * 70 / 100;
        if(accelY != 0 && velocityY != accelY && (accelY * velocityY <= 0 || accelY / velocityY > 0))
            velocityY += accelY * 70 / 100;
        // Sequence groups 1 and 4 (sequence / 16) do not turn.
        int turn = motion[4] * 70 / 100;
        if(sequence / 16 == 1 || sequence / 16 == 4)
            turn = 0;
        if(velocityX == 0 && velocityY == 0)
        {
            flags &= ~0x400000;
        } else
        {
            // In groups 1 and 4 a type 13 vehicle moves with no object or tile collision and is
            // drawn before its parent.
            if(type == 13 && (sequence / 16 == 4 || sequence / 16 == 1))
            {
                applyVelocityRaw();
                activeState = 0;
                parent.activeState = 1;
            } else
            {
                moveVehicle();
                updateActiveState();
                parent.updateActiveState();
            }
            // Turning moves the angle; speeds above 600 (half of speedLimits[2]) drop while
            // turning but not below 601. The heading is then rebuilt from the angle, and the turn
            // amount decays faster while 0x400000 is clear, ending at 0 once it is 32 or less.
            if(motion[4] != 0)
            {
                motion[5] += turn;
                int slowed = scale * GameScreen.sinDeg((turn >> 8) * 360 / 256) >> 8;
                int limit = speedLimits[2] / 2;
                if(scale > limit)
                    scale = Math.max(slowed, limit + 1);
                if(motion[5] < 0)
                    motion[5] = motion[5] + 256;
                else if(motion[5] >= 256)
                    motion[5] = motion[5] - 256;
                if(sequence / 16 != 1 && sequence / 16 != 4)
                {
                    direction = ((256 - (motion[5] >> 8) + 256 - 8) / 16 & 0xf) << 8;
                } else
                {
                    direction = 0;
                    motion[5] = 0;
                }
                if(Math.abs(motion[4]) > 32)
                {
                    if((flags & 0x400000) != 0)
                        motion[4] -= turn / 16;
                    else
                        motion[4] -= 2 * turn / 16;
                } else
                {
                    motion[4] = 0;
                }
            }
            // Difference between actual and target velocity, the amount the vehicle slides.
            int diffX = velocityX - targetVx;
            int diffY = velocityY - targetVy;
            int absX = Math.abs(diffX);
            int absY = Math.abs(diffY);
            if(diffX == 0 && diffY == 0)
            {
                motion[4] = 0;
                flags &= ~0x400000;
            } else
            {
                int lateral = ((velocityX >> 8) * GameScreen.cosDeg((direction >> 8) * 360 / 16) - (velocityY >> 8) * GameScreen.sinDeg((direction >> 8) * 360 / 16) >> 8) * 100;
                int ratio = 10;
                if(lateral != 0)
                    ratio = Math.abs(scale) / Math.abs(lateral);
                // Skid marks appear when the sideways speed is over 600 with a low ratio of speed
                // to it, or the ratio is 1 or less, while the sideways speed stays under
                // speedLimits[3].
                if((Math.abs(lateral) > speedLimits[2] / 2 && ratio < 4 || ratio <= 1) && Math.abs(lateral) < speedLimits[3])
                {
                    //Skid marks from the wheel positions of the last and current heading
                    int oldCos = directionTable[((motion[7] >> 8) + 4) % 16][0];
                    int oldSin = directionTable[((motion[7] >> 8) + 4) % 16][1];
                    int newCos = directionTable[((direction >> 8) + 4) % 16][0];
                    int newSin = directionTable[((direction >> 8) + 4) % 16][1];
                    int frontOldX = (motion[3] * oldCos - motion[2] * oldSin) / 3;
                    int frontOldY = (motion[2] * oldCos + motion[3] * oldSin) / 3;
                    int frontNewX = (motion[3] * newCos - motion[2] * newSin) / 3;
                    int frontNewY = (motion[2] * newCos + motion[3] * newSin) / 3;
                    int sideOldX = (motion[3] * oldCos + motion[2] * oldSin) / 3;
                    int sideOldY = (-motion[2] * oldCos + motion[3] * oldSin) / 3;
                    int sideNewX = (motion[3] * newCos + motion[2] * newSin) / 3;
                    int sideNewY = (-motion[2] * newCos + motion[3] * newSin) / 3;
                    int shade;
                    // The shade grows with the square of the sideways speed up to 153 at
                    // speedLimits[3] and is copied into all three colour bytes, giving grey.
                    // Example: 700 gives 38.
                    int color = (shade = Math.abs(lateral) * (Math.abs(lateral) * 153 / speedLimits[3]) / speedLimits[3]) | shade << 8 | shade << 16;
                    if(motion[4] == 0 || ratio == 0)
                    {
                        GameScreen.drawWrappedLine(lastX + frontOldX, lastY + frontOldY, position[0] + frontNewX, position[1] + frontNewY, 2, color);
                        GameScreen.drawWrappedLine(lastX + sideOldX, lastY + sideOldY, position[0] + sideNewX, position[1] + sideNewY, 2, color);
                    }
                    if(motion[4] <= 0 || ratio == 0)
                        GameScreen.drawWrappedLine(lastX - sideOldX, lastY - sideOldY, position[0] - sideNewX, position[1] - sideNewY, 3, color);
                    if(motion[4] >= 0 || ratio == 0)
                        GameScreen.drawWrappedLine(lastX - frontOldX, lastY - frontOldY, position[0] - frontNewX, position[1] - frontNewY, 3, color);
                }
                // Grip is 640, two thirds of that while 0x400000 is set, and the correction is
                // split between x and y by their share of the difference. Example: differences
                // 3000 and 1000 take 1120 off x, while y, being within 1024, snaps to its target.
                int grip = speedSteps[2] * 4;
                if((flags & 0x400000) != 0)
                    grip = grip * 2 / 3;
                int gripX = diffX * grip * 70 / (100 * (absY + absX));
                int gripY = diffY * grip * 70 / (100 * (absY + absX));
                int gripX5 = gripX * 5;
                int gripY5 = gripY * 5;
                int stepX = gripX5 / 3;
                int stepY = gripY5 / 3;
                if(absX < 1024)
                    velocityX = targetVx;
                else
                    velocityX -= 2 * stepX;
                if(absY < 1024)
                    velocityY = targetVy;
                else
                    velocityY -= 2 * stepY;
                // 0x400000 is set only while reversing with a correction whose size times 3/2
                // exceeds grip.
                if(scale < 0 && (Math.abs(stepX) + Math.abs(stepY)) * 3 / 2 > grip)
                    flags |= 0x400000;
                else
                    flags &= ~0x400000;
            }
        }
        // The angle is rounded to the nearest of 16 headings, which replaces direction only when
        // it differs.
        int angle;
        int heading = (angle = 256 - (motion[5] >> 8) + 7) >> 4 & 0xf;
        if(direction >> 8 != heading)
            direction = heading << 8;
        updateVehicleState();
    }

    public final void setAnimModeTo(int mode)
    {
        // Only type 13: the mode is the group of 16 sequences, played at the current heading.
        // Modes 1 and 4 reset the heading to 0, mode 2 explodes first, and values outside 0 to 4
        // do nothing.
        if(type == 13)
        {
            switch(mode)
            {
            case 0:
            case 3:
                break;

            case 1:
            case 4:
                direction = 0;
                setSequence((direction >> 8) + mode * 16);
                return;

            case 2:
                spawnEffectAt(position[0], position[1]);
                break;

            default:
                return;
            }
            setSequence((direction >> 8) + mode * 16);
        }
    }

    public final void updateVehicleState()
    {
        if(pendingHit || health <= 0)
        {
            if(this == Unit.hero.mountRef)
                GameScreen.blinkCount = 7;
            if(health <= 0 && type == 13 && sequence / 16 != 2)
                setAnimModeTo(2);
            pendingHit = false;
        }
        if(type == 13)
        {
            switch(sequence / 16)
            {
            case 0:
                setSequence((direction >> 8) + 0);
                return;

            case 1:
                direction = 0;
                if(animationEnded)
                {
                    setSequence((direction >> 8) + 0);
                    return;
                }
                scale = 3000;
                return;

            case 2:
                if(animationEnded && this == Unit.hero.mountRef)
                {
                    frameIndex--;
                    GameScreen.startMenuA();
                    return;
                }
                break;

            case 3:
                if(animationEnded)
                {
                    setSequence((direction >> 8) + 0);
                    return;
                }
                break;

            case 4:
                direction = 0;
                if(animationEnded)
                {
                    setSequence((direction >> 8) + 48);
                    return;
                }
                scale = 3000;
                break;

            default:
                break;
            }
        }
    }

    private void moveVehicle()
    {
        pushNearby(false);
        applyVelocityRaw();
        resolveTileCollision();
        pushNearby(true);
    }

    //Three boxes along the vehicle's heading, used for collisions
    private void computeSweepBounds()
    {
        sweepCount = 3;
        halfHeight = motion[2] / 2 << 8;
        halfWidth = halfHeight;
        flags &= ~0xc0000;
        int offX = motion[3] * GameScreen.cosDeg((direction >> 8) * 360 / 16) / 3;
        int offY = motion[3] * GameScreen.sinDeg((direction >> 8) * 360 / 16) / 3;
        int facing;
        if((facing = ((direction >> 8) + 4) % 8) != 2 && facing != 6)
        {
            if(facing != 1 && facing != 7)
            {
                if(facing != 3 && facing != 5)
                {
                    if(facing == 4)
                        offY = offY * 80 / 100;
                } else
                {
                    offY = offY * 85 / 100;
                    halfWidth -= 256;
                }
            } else
            {
                offY = offY * 95 / 100;
                halfHeight -= 256;
            }
        } else
        {
            offY = offY * 90 / 100;
            halfHeight -= 256;
            halfWidth -= 256;
        }
        sweepW = halfWidth * 2;
        sweepH = halfHeight * 2;
        sweepX[0] = position[0] - halfWidth;
        sweepY[0] = position[1] - halfHeight;
        sweepX[1] = position[0] + offX - halfWidth;
        sweepY[1] = position[1] - offY - halfHeight;
        sweepX[2] = position[0] - offX - halfWidth;
        sweepY[2] = position[1] + offY - halfHeight;
        bounds[0] = Math.min(sweepX[0], Math.min(sweepX[1], sweepX[2]));
        bounds[1] = Math.min(sweepY[0], Math.min(sweepY[1], sweepY[2]));
        // The right and bottom bounds are the furthest far edges of the three boxes.
        bounds[2] = Math.max(sweepX[0] + sweepW, Math.max(sweepX[1] + sweepW, sweepX[2] + sweepW));
        bounds[3] = Math.max(sweepY[0] + sweepH, Math.max(sweepY[1] + sweepH, sweepY[2] + sweepH));
    }

    private void applyDamage(int i)
    {
        takeDamage(i);
    }

    public final void steer(int dir)
    {
        if(dir == 0)
        {
            motion[4] = 0;
            return;
        }
        int savedScale = this.scale;
        if(this.scale < 0)
        {
            this.scale *= 17;
            this.scale /= 10;
        } else if(this.scale < speedLimits[2])
        {
            this.scale *= 3;
            this.scale /= 2;
        } else if(this.scale < speedLimits[3])
        {
            this.scale *= 5;
            this.scale /= 4;
        }
        if(dir > 0)
            turnLeft();
        else if(dir < 0)
            turnRight();
        this.scale = savedScale;
    }

    private void turnLeft()
    {
        direction += 3840;
        direction %= 4096;
        motion[5] = (direction >> 8) * 360 / 16;
        motion[4] = 1;
    }

    private void turnRight()
    {
        direction += 256;
        direction %= 4096;
        motion[5] = (direction >> 8) * 360 / 16;
        motion[4] = 1;
    }

    private void respawnCommand()
    {
        if(type == 13)
        {
            if(sequence / 16 == 2)
                return;
            direction = 0;
            scale = 3000;
            if(sequence / 16 == 3)
                setSequence(64 + (direction >> 8));
            else
                setSequence(16 + (direction >> 8));
            if(this == Unit.hero.getLinked())
                GameScreen.lockInput(countSequenceParts(13, sequence, false));
        }
    }

    //Separates two overlapping boxes along the shorter axis
    private void resolveOverlap(boolean apply, int corner, int left, int right, int top, int bottom, int width, int height, int weightA, int weightB, GameObject other)
    {
        int dx;
        if(otherSweepX[corner] >= left)
            dx = -(otherSweepX[corner] - right);
        else
            dx = -(otherSweepX[corner] + width - left);
        int dy;
        if(otherSweepY[corner] >= top)
            dy = -(otherSweepY[corner] - bottom);
        else
            dy = -(otherSweepY[corner] + height - top);
        int absX = Math.abs(dx);
        int absY = Math.abs(dy);
        if(apply)
        {
            if(absX <= absY)
            {
                pushApart(other, dx, absX * (dy >= 0 ? 1 : -1), weightA, weightB);
                return;
            }
            pushApart(other, absY * (dx >= 0 ? 1 : -1), dy, weightA, weightB);
            return;
        }
        if(absX <= absY)
        {
            position[0] -= absX;
            position[1] -= absX * (dy >= 0 ? 1 : -1);
            return;
        }
        position[0] -= absY * (dx >= 0 ? 1 : -1);
        position[1] -= absY;
    }

    private void pushApart(GameObject other, int dx, int dy, int weightA, int weightB)
    {
        if((other.flags & 0xc0000) != 0)
        {
            if((other.flags & 0x40000) != 0)
            {
                other.position[0] -= dx;
                flags |= 0x40000;
            }
            if((other.flags & 0x80000) != 0)
            {
                other.position[1] -= dy;
                flags |= 0x80000;
            }
        } else if((flags & 0xc0000) != 0)
        {
            if((flags & 0x40000) != 0)
                other.position[0] += dx;
            if((flags & 0x80000) != 0)
                other.position[1] += dy;
        } else
        {
            other.position[0] += dx * weightA / (weightA + weightB);
            other.position[1] += dy * weightA / (weightA + weightB);
            position[0] -= dx * weightB / (weightA + weightB);
            position[1] -= dy * weightB / (weightA + weightB);
        }
    }

    //Vehicle against vehicle collision; returns the other vehicle if they touched
    private GameObject transferTo(GameObject other)
    {
        int hit = 0;
        sweepCount = 3;
        int offX = other.motion[3] * GameScreen.cosDeg((other.direction >> 8) * 360 / 16) / 3;
        int offY = other.motion[3] * GameScreen.sinDeg((other.direction >> 8) * 360 / 16) / 3;
        int otherHalfH;
        int otherHalfW = otherHalfH = other.motion[2] / 2 << 8;
        int facing;
        if((facing = (other.direction >> 8) % 8) != 2 && facing != 6)
        {
            if(facing != 1 && facing != 7)
            {
                if(facing == 3 || facing == 5)
                    otherHalfW -= 256;
            } else
            {
                otherHalfH -= 256;
            }
        } else
        {
            otherHalfH -= 256;
            otherHalfW -= 256;
        }
        int otherHeight = otherHalfH * 2;
        int otherWidth = otherHalfW * 2;
        otherSweepX[0] = other.position[0] - otherHalfW;
        otherSweepY[0] = other.position[1] - otherHalfH;
        otherSweepX[1] = other.position[0] + offX - otherHalfW;
        otherSweepY[1] = other.position[1] - offY - otherHalfH;
        otherSweepX[2] = other.position[0] - offX - otherHalfW;
        otherSweepY[2] = other.position[1] + offY - otherHalfH;
        for(int box = sweepCount - 1; box >= 0; box--)
        {
            int left = sweepX[box];
            int top = sweepY[box];
            int right = left + sweepW;
            int bottom = top + sweepH;
            for(int corner = 2; corner >= 0; corner--)
            {
                if(otherSweepX[corner] <= right && otherSweepX[corner] + otherWidth >= left && otherSweepY[corner] <= bottom && otherSweepY[corner] + otherHeight >= top)
                {
                    hit = 1;
                    if(scale > 1280 || other.scale > 1280)
                        spawnBurstAt((left + otherSweepX[corner] + otherWidth) / 2, (top + otherSweepY[corner] + otherHeight) / 2, 0);
                    int pushX = sweepX[box] - otherSweepX[0];
                    int pushY = otherSweepY[0] - sweepY[box];
                    if((otherSweepX[corner] - sweepX[box]) * velocityX < 0)
                        pushX /= 4;
                    if((otherSweepY[corner] - sweepY[box]) * velocityY < 0)
                        pushY /= 4;
                    int avgSize = ((other.motion[2] << 8) + (motion[2] << 8)) / 2;
                    int speed;
                    int speedPlusOne = (speed = Math.abs(velocityX) + Math.abs(velocityY)) + 1;
                    if(this == Unit.hero.mountRef)
                        speed *= 2;
                    int impact = (velocityY * pushX + velocityX * pushY) / avgSize;
                    other.applyDamage(Math.abs(scale * 5 / (speedPlusOne + scale)));
                    applyDamage(Math.abs(speedPlusOne * 5 / (speedPlusOne + scale)));
                    int otherSpeed = Math.abs(other.velocityX) + Math.abs(other.velocityY) + 1;
                    int massA = speedPlusOne >> 8 >> 8;
                    int massB = otherSpeed >> 8 >> 8;
                    if(this == Unit.hero.mountRef)
                        massA *= 2;
                    else if(other == Unit.hero.mountRef)
                        massB *= 2;
                    if(massA == 0)
                        massA = 1;
                    if(massB == 0)
                        massB = 1;
                    int weightA = massB * 100 / massA;
                    int weightB = massA * 100 / massB;
                    if((other.flags & 0x40000) == 0 && (flags & 0x40000) == 0)
                    {
                        if((otherSweepX[0] - sweepX[0]) * velocityX > 0)
                        {
                            int shared = (velocityX * Math.abs(impact)
                                    + (other.velocityX * weightA + velocityX * weightB) / (weightA + weightB) * (speed + 1 - Math.abs(impact))) / (speed + 1);
                            other.velocityX = shared;
                            velocityX = shared;
                        }
                    } else
                    {
                        velocityX = 0;
                        other.velocityX = 0;
                    }
                    if((other.flags & 0x80000) == 0 && (flags & 0x80000) == 0)
                    {
                        if((otherSweepY[0] - sweepY[0]) * velocityY > 0)
                        {
                            int shared = (velocityY * Math.abs(impact)
                                    + (other.velocityY * weightA + velocityY * weightB) / (weightA + weightB) * (speed + 1 - Math.abs(impact))) / (speed + 1);
                            other.velocityY = shared;
                            velocityY = shared;
                        }
                    } else
                    {
                        velocityY = 0;
                        other.velocityY = 0;
                    }
                    other.scale = other.velocityY * GameScreen.cosDeg((direction >> 8) * 360 / 16) + other.velocityX * GameScreen.sinDeg((direction >> 8) * 360 / 16) >> 8;
                    resolveOverlap(true, corner, left, right, top, bottom, otherWidth, otherHeight, weightA, weightB, other);
                }
            }
        }
        if(hit != 0)
            return other;
        return null;
    }

    GameObject getLinked()
    {
        return null;
    }

    //Pushes the vehicle out of blocked tiles and turns it away from the wall
    private boolean resolveTileCollision()
    {
        int turn = 0;
        int hit = 0;
        int pushX = 0;
        int pushY = 0;
        int absX = 0;
        int absY = 0;
        int box = 0;
        while(box < sweepCount)
        {
            for(int c = 0; c < 4; c++)
                axisHits[c] = 0;
            int relX = sweepX[box] - sweepX[0];
            int relY = sweepY[box] - sweepY[0];
            for(int corner = 0; corner < 4; corner++)
            {
                int cx = sweepX[box] + corner % 2 * sweepW;
                int cy = sweepY[box] + corner / 2 * sweepH;
                if(!GameScreen.isTileOpen((cx >> 8) / 16, (cy >> 8) / 16))
                {
                    flags |= 0x200000;
                    if(cx < 0)
                        cx += 4096;
                    if(cy < 0)
                        cy += 4096;
                    int depthY = -((cy >> 8) % 16) + 16 * (1 - corner / 2) - 1;
                    int depthX = -((cx >> 8) % 16) + 16 * (1 - corner % 2) - 1;
                    if(cx != 0 && depthX == 0)
                        depthX = 16;
                    if(axisHits[2 + corner % 2] != 0)
                        axisHits[2 + corner % 2] = 0;
                    else
                        axisHits[2 + corner % 2] = depthY;
                    if(axisHits[corner / 2] != 0)
                        axisHits[corner / 2] = 0;
                    else
                        axisHits[corner / 2] = depthX;
                    hit = 1;
                    int sign = scale >= 0 ? 1 : -1;
                    int partial;
                    if(corner / 2 == 0)
                        partial = turn + relX * sign / 2;
                    else
                        partial = turn - relX * sign / 2;
                    if(corner % 2 == 0)
                        turn = partial - relY * sign / 2;
                    else
                        turn = partial + relY * sign / 2;
                }
            }
            if(hit == 0)
            {
                box++;
                continue;
            }
            pushX = Math.abs(axisHits[0]) > Math.abs(axisHits[1]) ? axisHits[0] : axisHits[1];
            pushY = Math.abs(axisHits[2]) > Math.abs(axisHits[3]) ? axisHits[2] : axisHits[3];
            absX = Math.abs(pushX);
            absY = Math.abs(pushY);
            break;
        }
        if(hit != 0)
        {
            if(pushX != 0 || pushY != 0)
            {
                if(pushX != 0)
                    flags |= 0x40000;
                if(pushY != 0)
                    flags |= 0x80000;
                if(pushX != 0 && absX <= absY || pushY == 0)
                {
                    if((pushY == 0 || absY > absX) && pushX != 0)
                    {
                        position[0] += pushX << 8;
                        position[1] += (absX << 8) * (pushY > 0 ? 1 : pushY == 0 ? 0 : -1);
                        velocityX = 0;
                    }
                } else
                {
                    position[1] += pushY << 8;
                    position[0] += (absY << 8) * (pushX > 0 ? 1 : pushX == 0 ? 0 : -1);
                    velocityY = 0;
                }
            }
            motion[5] = baseAngle;
            if(turn != 0)
            {
                motion[4] = scale * (turn >= 0 ? 1 : -1);
                motion[5] += motion[4];
                updateVehicleState();
                motion[4] /= 5;
            }
            if(this == Unit.hero.mountRef)
            {
                if(motion[6] > 0)
                {
                    while(motion[6] > 0 && speedLimits[motion[6]] > scale)
                        motion[6]--;
                } else if(motion[6] < 0)
                {
                    motion[6] = 0;
                }
            }
            flags |= 0x200000;
            return true;
        }
        flags &= ~0x200000;
        return false;
    }

    private void applyVelocityRaw()
    {
        position[0] += velocityX;
        position[1] += velocityY;
        updateBounds();
    }

    //Draws the collision boxes while bounds display is enabled
    private void drawSweepBoxes(Graphics g, int i, int j)
    {
        int k = 0;
        int l;
        if((flags & 0x200000) != 0)
            l = 16711680;
        else
            l = 65535;
        for(int i1 = 0; i1 < sweepCount; i1++)
        {
            int j1 = (sweepX[i1] >> 8) - i;
            int k1 = (sweepY[i1] >> 8) - j;
            g.setColor(l);
            g.drawRect(j1, k1, sweepW >> 8, sweepH >> 8);
            g.setColor(16711680);
            g.drawString((new StringBuffer()).append("").append(i1).toString(), j1 + (sweepW >> 8), k1 + (sweepH >> 8), Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    //Accelerates or brakes through the gears in motion[6]
    public final void adjustScale(int acceleration)
    {
        int i = motion[6] + 1;
        if(motion[6] == 0)
            motion[6] = (byte)acceleration;
        int j = (speedSteps[i] * 70) / 100;
        int k = (speedSteps[2] * 70) / 100;
        if(acceleration > 0)
        {
            if(motion[6] == -1)
            {
                scale += 2 * k;
                if(scale >= speedLimits[i + 1])
                {
                    scale = speedLimits[i + 1];
                    motion[6] = 0;
                }
            } else
            if((scale += j) >= speedLimits[i])
                if(motion[6] < 5)
                {
                    motion[6]++;
                    return;
                } else
                {
                    scale = speedLimits[i];
                    return;
                }
            return;
        }
        if(acceleration < 0)
            if(motion[6] == -1)
            {
                scale += j;
                if(scale <= speedLimits[i])
                    scale = speedLimits[i];
            } else
            if((scale -= 2 * k) <= speedLimits[i - 1] && i >= 1)
            {
                scale = speedLimits[i - 1];
                motion[6]--;
            }
    }

    public void onDeath(){}

    boolean isHidden(){
        return false;
    }

    void updateStepAll() {

    }

    int getSpriteOffsetY() {
        if(this.type==4 && sequence==2){
            return -4096;
        }
        return 0;
    }

    int getSpriteOffsetX() {
        return 0;
    }

    public int getDirection()
    {
        return direction;
    }

    public boolean isRemovable() {
        return false;
    }

    public boolean isGuard() {
        switch(this.type){
            case 4:
            case 17:
                if(this.params[2]==0){
                    return true;
                }
                return false;
            case 8:
                if(this.params[0]==0){
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    public final void drawFrameAt(Graphics g, int i, int j, int sequence, int frame, int flip, int mode){
        GameScreen.drawSprite(g, 9, sequence, frame, (position[0] >> 8) - i, (position[1] >> 8) - j, flip, mode);
    }

    int getIconType() {
        return kind;
    }

    int getIconFrame() {
        return frameIndex;
    }

    void setLoopMode(int mode) {
        loopMode = mode;
    }

    static void assignItem(int[] slot, int id, int count) {
        slot[0] = id;
        slot[1] = count;
    }

    static int stateFor(int state) {
        return state;
    }

    static int typeSlot(int type) {
        for (int i = 0; i < objectCount; i++)
            if (objects[i] != null && objects[i].type == type)
                return i;
        return -1;
    }

    GameObject getAttached() {
        return null;
    }

    void clearLink() {
        parent = null;
    }

    void copyStateTo(GameObject other) {
        other.setPositionFrom(position);
        other.direction = direction;
    }

    boolean isAirborne() {
        return kind == 107;
    }

    void markTargeted() {
        pendingHit = true;
    }

    void setHeld(boolean held) {
        visible = !held;
    }

    void showHit(int frame) {
        setPhase(frame);
    }

    static void notifyAttack(Unit attacker) {
        focusTarget = attacker;
    }

    static void releaseSlot(int id) {
        deactivateAt(id);
    }
}
