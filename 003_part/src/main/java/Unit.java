/*
 * Runs the hero (kind 1) and up to five allies (kind 9). Each frame, tickObject sends the hero
 * through updateAi and each ally through updateAlly. updateAi turns keys, or the aim, burrow and
 * battle handlers, into pendingAction, refreshes the target and cursor, and steps an integer
 * actionState machine. updateAlly follows the hero by routes and ladders. Attacks go from
 * findTarget through computeHitChance and performAttack to attack, which ends in onHurt on the
 * target, its owner or the object attached to it. Many fields are static and shared by every unit:
 * hero, units, selectedUnit, the aim state, the battle approach, the revive bar and the camera
 * scan. Positions are in 1/256 pixel and tiles are 16 pixels.
 */
import javax.microedition.lcdui.Graphics;

public final class Unit extends GameObject {

    /**
     * Ticks of hit immunity left. tickObject lowers it by one per tick to a floor of 0, takeDamage
     * refuses hits while it is above 0 and sets it to 4 after a hit, and the battle approach and
     * exit walk hold it at 3.
     */
    public int invulnTimer = 0;
    /**
     * True from startBurrow until exitBurrow. While set, targeting and facing use the sixteen-step
     * turret rules, render draws the turret, and attack skips the per-shot stepStat check.
     */
    boolean burrowed;
    /**
     * Object the unit burrows into. When it is non-null, the action key in handleInput calls
     * startBurrow; exitBurrow sets it back to null.
     */
    GameObject home;
    int scrollCooldown;
    public static int DIR_FORWARD = 0;
    public static int DIR_BACKWARD = 1;
    /**
     * Side of home chosen by startBurrow: DIR_BACKWARD when home.direction is 0, DIR_FORWARD
     * otherwise. It fixes where the unit sits and which arc of the sixteen directions
     * updateBurrowed allows.
     */
    int burrowSide;
    /**
     * Position saved by startBurrow and restored by exitBurrow.
     */
    int[] savedPos;
    /**
     * Set by startBattle and cleared once updateVictory ends the exit walk. While set, tickObject
     * skips updateMovement and the aim key is ignored.
     */
    public static boolean inBattle = false;
    private static boolean victory = false;
    /**
     * Exit walk for updateVictory: 0 moves toward negative x, 2 toward positive x, 1 toward
     * positive y. Any other value makes the first phase do nothing.
     */
    private static int exitDir;
    /**
     * Index into GameObject.objects of the object the battle approach steers to.
     */
    private static int targetRef;
    /**
     * Sign of player x minus target x at battle start: -1, 0 or 1. approachTarget keeps an x step
     * only when it points back from this side, so the player stops stepping once it has crossed
     * the target.
     */
    private static int playerDir = 0;
    private static int playerDirY = 0;
    /**
     * Index into GameScreen.actors. From battle tick 10 on, updateBattle pins the hero 5 units
     * below that actor each tick.
     */
    public static int spawnIndex;
    public static int pendingCount = 0;
    /**
     * Ticks counted since startBattle, restarted at 0 by winBattle. updateBattle and updateVictory
     * switch phases on its value.
     */
    private static int battleTimer;
    /**
     * Set once the player's x equals the target's. From then on approachTarget gives no x step and
     * turns diagonal key masks into straight ones, until the next startBattle.
     */
    private static boolean lockedX = false;
    private static boolean lockedY = false;
    GameObject rescueTarget;
    /**
     * When true, takeDamage ignores every hit, whatever invulnTimer holds.
     */
    boolean invulnerable;
    /**
     * Cleared at the start of each tickObject and set by performAttack after an attack call
     * returns true.
     */
    boolean hasMoved;
    GameObject mountRef;
    boolean mountMode;
    /**
     * Object created in action state 133. While non-null it rides 8960 units (35 pixels) above the
     * unit and makes performAttack do nothing. It is removed when
     * GameObject.stepGrowth(attributes) returns true.
     */
    GameObject spawn;
    /**
     * Shared ten-entry array that getChildren returns for every unit; resetAll nulls its entries.
     */
    static GameObject[] slots = new GameObject[10];
    static int tempCount;
    static int tempIndex;
    /**
     * Shared by all units and toggled through action state 150. enterAutoMode and exitAutoMode
     * also move the hero's team to -1 and back to 0. While it is set, handleInput drops the
     * pending action from the action key.
     */
    static boolean autoMode;
    /**
     * Shared mask set read by handleInput. Mask 16 sends the action key to stepCameraMode, mask 4
     * starts the auto mode toggle, and mask 8 drops the item of parent. clearCamera clears 16 and
     * resetLevel zeroes all of them.
     */
    static int flags = 0;
    /**
     * While non-null, the action key asks for the rescue action. That action fills progressBar,
     * and updateRescue then frees this item.
     */
    GameObject carriedItem;
    /**
     * Per-unit marker that sits on the chosen target, or ahead of the unit when there is none.
     * With no target, performAttack strikes the cursor, so its position is the aim point.
     */
    GameObject cursor;
    /**
     * Shared marker placed where the manual aim line is cut off. fireAimed aims at it instead of
     * cursor while markerBlocked is set.
     */
    static GameObject aimMarker;
    static int lastValue;
    /**
     * True when the cursor lies inside GameScreen.cameraBounds. updateAi sets it, and several
     * no-target and aim-off paths force it to false.
     */
    static boolean canReach;
    /**
     * Shared manual aim flag. pendingAction 4 flips it in applyAction, and performAttack clears it
     * after fireAimed. While set, updateAi moves the cursor by keys instead of choosing targets.
     */
    static boolean aiming;
    static boolean markerBlocked;
    /**
     * Extra cursor speed that moveCursor adds per press. It changes in steps of 256 up to 2304
     * either way and resets to 0 on a stop or a change of sign.
     */
    static int rangeX;
    static int rangeY;
    /**
     * Set by updateStance: 0 off a ladder, 1 in ladder states 135 or 137, 2 in 136 or 138. Values
     * 1 and 2 halve getWeight and double getAttackScale.
     */
    int stance = 0;
    /**
     * frameCounter when the current ladder stance began; -1 while stance is 0.
     */
    int stanceStartTime;
    /**
     * Out buffer that GameScreen.isPathClear fills with the pixel where a line is stopped.
     */
    static int[] hitPoint = new int[2];
    /**
     * Passed to moveAxes by updateMovement. updateAi sets it true each tick, and some states set
     * it false.
     */
    boolean moving;
    /**
     * Up to five allies, filled in construction order by the kind 9 constructor. initStatics
     * creates it lazily and resetAll nulls it.
     */
    public static Unit[] units;
    static int unitCount;
    public int[] attributes;
    public int[] extraStats;
    public static Unit hero = null;
    /**
     * Requested direction, one of eight. handleInput sets it to the index of the pressed entry in
     * directionKeys.
     */
    int targetDir;
    /**
     * Request that applyAction consumes and resets to 0: 2 walk or turn, 3 attack, 4 toggle aim, 5
     * climb over, 8 rescue, 9 wait on revive, 10 jump. Any other value resets the unit to idle.
     */
    int pendingAction;
    /**
     * Set to 5 when a stagger (state 131) starts and counted down in updateAi. It pushes the
     * cursor away from the unit so the aim shakes.
     */
    int recoil;
    boolean aimBlocked = false;
    /**
     * Ticks in a row in which the hero's direction stayed the same between tickObject calls; any
     * change resets it to 0.
     */
    static int stallCount;
    static int lastState;
    /**
     * Ticks spent turning or walking. isBusy reports any value above 0, and resetState clears it.
     */
    int idleTicks;
    /**
     * Ticks spent idle or on a ladder; checkRecharge acts once it reaches 18.
     */
    public int waitTicks;
    GameObject target;
    /**
     * Ladder direction (0, 2, 4 or 6) set when tryClimb snaps the unit on. The ladder states
     * compare input against it.
     */
    int heading;
    /**
     * True while the unit is snapped to a ladder. tryClimb sets it through setQueued and
     * clearQueued clears it. While it is set, resetState re-snaps to the ladder instead of idling.
     */
    public boolean pathing;
    public int queuedDir = -1;
    int inputCooldown;
    /**
     * Entry i is the key mask for direction i of eight. handleInput turns a pressed mask into its
     * index, and moveCursor tests the same masks in the same order.
     */
    static final int[] directionKeys = {1028, 8, 8256, 512, 2304, 128, 4112, 2};
    /**
     * Set by lockView and cleared by dismountVehicle. While mounted with a target it makes the
     * unit fire every tick, and it makes getWeight return -1.
     */
    public static boolean escorting = false;
    /**
     * Shared count of ticks before the turret may turn again. Each turn sets it to 2, and
     * updateBurrowed or handleFollower lowers it by one per tick.
     */
    public static int turnDelay;
    public int dismountState = 0;
    static final int[] baseOffsets = {-160, -168, -96, -136, -160, -72, -224, -136};
    /**
     * Hit box edges relative to position, in 1/256 pixel: left -5, top -5, right +5 and bottom 0
     * pixels. The box is 10 by 5 pixels resting on the feet.
     */
    static final int[] boundsOffsets = {-1280, -1280, 1280, 0};
    /**
     * Shared buffer reused by every getBoundsBox call on any unit. Copy it before the next call if
     * the values must survive.
     */
    static int[] hitBox = new int[4];
    static int[] checkBox = new int[4];
    /**
     * Scale of the probe offsets used by tryClimbUp and tryClimbStart. Each constructor call sets
     * it from a random value, and all units share it.
     */
    static int climbStep;
    /**
     * Sideways distance at which tryJump probes for a ladder; set the same way as climbStep.
     */
    static int jumpStep;
    /**
     * Chance in percent, 0 to 100, that the next attack hits. computeHitChance sets it and attack
     * reduces it.
     */
    int hitChance;
    /**
     * Attack mode handed to attack: 0 normal, 2 grab, 3 stomp. updateAi picks it from canGrab and
     * canStomp.
     */
    int routeMode = 0;
    /**
     * Object being grabbed during state 146; it is nulled once the grab finishes.
     */
    GameObject lockedTarget;
    /**
     * Result of the last hit roll in attack; performAttack uses it to pick the hit mark.
     */
    boolean critical;
    /**
     * Key masks that handleInput presses each tick when selectedSkill holds an index into this
     * array.
     */
    static final int[] skillIds = {1, 2, 1028, 8, 4112, 16416, 8256, 128, 2304, 512};
    /**
     * -2 makes handleInput ignore all input, -1 means no skill, and 0 or more indexes skillIds.
     * Each constructor call resets it to -1.
     */
    static int selectedSkill;
    public GameObject attached = null;
    /**
     * Progress bar of the rescue action, or null when none is running; resetState drops it.
     */
    int[] progressBar;
    int effectParam;
    GameObject heldItem;
    /**
     * First active ally with health above 0, picked again by findActiveUnit on each hero tick;
     * null when there is none.
     */
    public static Unit selectedUnit;
    /**
     * Path cursor passed to stepAlongPath. Indexes 5 and 6 hold the route end that state 129
     * checks.
     */
    public int[] routeBuffer = null;
    public int[] lastRoute = null;
    /**
     * Ally behaviour. Mode 0 stays near the hero and keeps a target only while alerted. Mode 1
     * also looks for climb spots and faces away from the hero. Mode 2 stops following. Key 1 flips
     * the selected ally between 0 and 1 and leaves 2 alone.
     */
    public int inputMode = 0;
    /**
     * Alert ticks, set to 15 by alertSelected. Allies in inputMode 0 count it down and keep their
     * target while it is above 0.
     */
    public static int scrollCooldown2;
    int[] healthBar;
    /**
     * Centre of the climbable tile found by findClimbSpot, used as the route end in state 151.
     */
    int[] targetPos;
    /**
     * While true, setState refuses states 129 and 151 for units that are not dying, routeTo does
     * nothing, and followRoute does not stop at the route end.
     */
    public static boolean scripted;
    /**
     * Result of the last findPath call; planRoute accepts only 1 and 3.
     */
    int routeResult;
    /**
     * Shared revive bar. Index 0 holds the fill from 0 to 25600. Only one revive can run at a
     * time, because startRevive does nothing while the bar exists.
     */
    public static int[] reviveBar;
    public static boolean reviving;
    public static boolean detached;
    /**
     * Colours in 0xRRGGBB form for drawScanLine: white at index 0, red at index 1.
     */
    public static final int[] colorPair = {16777215, 16711680};
    /**
     * Scan overlay state: 0 off, 1 a horizontal line sweeps down, 2 a vertical line sweeps across,
     * 3 waiting for the focus effect to end.
     */
    static int cameraState;
    /**
     * Screen coordinates of the scan lines, x from 0 to 319 and y from 0 to 239; null while the
     * scan is off.
     */
    static int[] cameraOffset;
    static GameObject focuscursor;
    static GameObject cameraAnchor;
    /**
     * Which scan axis follows cameraTarget: 0 none, 1 x, 2 y. It is passed straight to trackTarget
     * as the axis.
     */
    static int focusUnit;
    static GameObject cameraTarget;
    int action;
    int controlMode;
    int motionState;
    int moveState;
    int slot;
    int[] heldSlot;
    boolean isCarrying;
    boolean stunned;
    static boolean busy;
    static boolean carryActive;
    static boolean levelSwitch;
    static Object sharedData;
    static boolean useAltCollision;
    int damage;
    int weaponSlot;
    GameObject nearChest;
    GameObject selectTarget;
    static int glowLevel;
    static GameObject[] registry = new GameObject[10];
    static int spareCounter;
    static int tempValue;
    static boolean selectAvailable;
    static GameObject dangerArea;
    static int dangerMode;
    static GameObject dangerTarget;

    /**
     * Stops the unit, sets mask 8388608 on home's flags until exitBurrow clears it, saves the
     * position and places the unit one pixel (256 units) from home. Example: home.direction 0
     * gives DIR_BACKWARD, so the unit goes one pixel lower in y and faces 0. Any other direction
     * puts it one pixel higher, facing 8 of 16.
     */
    private void startBurrow() {
        velocityY = 0;
        velocityX = 0;
        scale = 0;
        scrollCooldown = 0;
        burrowed = true;

        home.flags = GameScreen.bitOr(home.flags, 8388608);

        savedPos = GameScreen.rotatedCopy(position);

        if (home.direction == 0) {
            burrowSide = DIR_BACKWARD;
        } else {
            burrowSide = DIR_FORWARD;
        }

        if (burrowSide == DIR_FORWARD) {
            setPosition(home.position[0], home.position[1] - 256);
            direction = 8;
        } else {
            setPosition(home.position[0], home.position[1] + 256);
            direction = 0;
        }
    }

    /**
     * Undoes startBurrow: resets the action state, clears home's mask, returns the unit to
     * savedPos and drops home. A new non-null home is needed before the next burrow.
     */
    private void exitBurrow() {
        scrollCooldown = 0;
        burrowed = false;
        direction = 0;
        resetState();

        home.flags = GameScreen.bitClear(home.flags, 8388608);
        setPositionFrom(savedPos);
        home = null;
    }

    /**
     * Turns the turret one of sixteen steps per press, with a two-tick pause, inside an arc set by
     * burrowSide, then fires every tick; the action key leaves the burrow. On DIR_FORWARD the arc
     * is 5 to 11: key 8256 lowers direction only while it is above 5, and key 4112 raises it only
     * while it is below 11.
     */
    private void updateBurrowed() {
        scrollCooldown++;

        if (turnDelay > 0) {
            turnDelay--;
        }

        if (GameScreen.isKeyJustPressed(8256)) {
            if (burrowSide == DIR_FORWARD) {
                if ((direction > 5) && (turnDelay == 0)) {
                    direction = ((direction + 15) % 16);
                    setSequence(87);
                    turnDelay = 2;
                }
            } else {
                // On DIR_BACKWARD the arc wraps through 0, from 13 to 3. From 2 this key goes to 3
                // and stops there; from 15 it wraps to 0.
                if (((direction < 3) || ((direction >= 13) && (direction <= 15))) && (turnDelay == 0)) {
                    direction = ((direction + 1) % 16);
                    setSequence(87);
                    turnDelay = 2;
                }
            }
        } else if (GameScreen.isKeyJustPressed(4112)) {
            if (burrowSide == DIR_FORWARD) {
                if ((direction < 11) && (turnDelay == 0)) {
                    direction = ((direction + 1) % 16);
                    setSequence(87);
                    turnDelay = 2;
                }
            } else {
                // Adding 15 modulo 16 steps back by one: from 0 it goes to 15, and it stops at 13.
                if (((direction <= 3) || ((direction > 13) && (direction <= 15))) && (turnDelay == 0)) {
                    direction = ((direction + 15) % 16);
                    setSequence(87);
                    turnDelay = 2;
                }
            }
        }

        // Forces the attack state each tick, so performAttack shoots at the target or the cursor
        // without a key press; attack skips the stat check while burrowed.
        actionState = 130;
        pendingAction = 3;
        performAttack();
        // The exit comes after the shot, so the last tick still fires. clearInput runs so later
        // handlers in this tick do not see the press.
        if (GameScreen.isKeyJustPressed(16416)) {
            exitBurrow();
            GameScreen.clearInput();
        }
    }

    /**
     * Starts the battle approach toward objects[targetIndex]. It resets the timers and axis locks
     * and records which side of the target the player starts on. updateBattle then runs from the
     * hero's updateAi each tick until updateVictory clears inBattle.
     */
    public static void startBattle(int targetIndex) {
        targetRef = targetIndex;
        inBattle = true;
        battleTimer = 0;
        victory = false;
        lockedX = false;
        lockedY = false;

        int targetX = GameObject.objects[targetIndex].position[0];
        int targetY = GameObject.objects[targetIndex].position[1];
        // Lowers target y by 5 units (5/256 of a pixel) for this side test only; approachTarget
        // uses y plus 5 for its steps.
        targetY -= 5;

        int playerX = GameObject.player.position[0];
        int playerY = GameObject.player.position[1];

        if (playerX < targetX) {
            playerDir = -1;
        } else if (playerX > targetX) {
            playerDir = 1;
        } else {
            playerDir = 0;
        }
        if (playerY < targetY) {
            playerDirY = -1;
        } else if (playerY > targetY) {
            playerDirY = 1;
        } else {
            playerDirY = 0;
        }
    }

    /**
     * Switches updateBattle to the exit walk in updateVictory, restarting battleTimer so the walk
     * phases count from 1.
     */
    public static void winBattle() {
        victory = true;
        battleTimer = 0;
        GameScreen.playSoundSimple(7);
    }

    public static void setExitDir(int direction) {
        exitDir = direction;
    }

    public static void setSpawnIndex(int index) {
        spawnIndex = index;
    }

    // Walks the player off screen after a won battle.
    private void updateVictory() {
        // Held at 3 so the player takes no hits during the walk off.
        invulnTimer = 3;

        // Phases: ticks 1 to 14 move along exitDir at 640 units (2.5 pixels) per tick. Ticks 15
        // and 16 move toward negative y, for exit 0 or 2 only. Tick 17 and later end the battle.
        battleTimer = battleTimer + 1;

        if (battleTimer < 15) {
            if (exitDir == 0) {
                // Queues the key mask for this direction alongside the forced step. The player's
                // own velocity is saved and restored, so the step is applied through moveAxes
                // without changing it.
                GameScreen.queuedPresses |= 0x1010;
                int savedVelX = GameObject.player.velocityX;
                GameObject.player.velocityX = -640;
                GameObject.player.moveAxes(false);
                GameObject.player.velocityX = savedVelX;
                return;
            }
            if (exitDir == 2) {
                GameScreen.queuedPresses |= 0x2040;
                GameObject.player.setDirectionSequence(12, 2);
                int savedVelX = GameObject.player.velocityX;
                GameObject.player.velocityX = 640;
                GameObject.player.moveAxes(false);
                GameObject.player.velocityX = savedVelX;
                return;
            }
            if (exitDir == 1) {
                GameScreen.queuedPresses |= 0x900;
                GameObject.player.setDirectionSequence(14, 4);
                int savedVelY = GameObject.player.velocityY;
                GameObject.player.velocityY = 640;
                GameObject.player.moveAxes(false);
                GameObject.player.velocityY = savedVelY;
                return;
            }
            return;
        }
        if (battleTimer < 17) {
            if ((exitDir == 0) || (exitDir == 2)) {
                GameScreen.queuedPresses |= 0x404;
                GameObject.player.setDirectionSequence(10, 0);
                int savedVelY = GameObject.player.velocityY;
                GameObject.player.velocityY = -640;
                GameObject.player.moveAxes(false);
                GameObject.player.velocityY = savedVelY;
                return;
            }
        } else {
            // Only after tick 16 is inBattle cleared, which gives updateMovement back to
            // tickObject.
            GameScreen.clearInput();
            inBattle = false;
        }
    }

    // Moves the player towards the battle target.
    private void approachTarget(int index) {
        // Keeps the player from taking hits while it is moved.
        invulnTimer = 3;

        int targetX = GameObject.objects[index].position[0];
        int targetY = GameObject.objects[index].position[1];
        targetY += 5;

        int playerX = GameObject.player.position[0];
        int playerY = GameObject.player.position[1];

        // Each axis moves 640 units per tick toward the target. Reaching equality on an axis locks
        // that axis for the rest of the approach.
        int stepX = 0;
        int stepY = 0;

        if (playerX < targetX) {
            stepX = 640;
        } else if (playerX > targetX) {
            stepX = -640;
        } else if (playerX == targetX) {
            stepX = 0;
            lockedX = true;
        }

        if (playerY < targetY) {
            stepY = 640;
        } else if (playerY > targetY) {
            stepY = -640;
        } else if (playerY == targetY) {
            stepY = 0;
            lockedY = true;
        }

        // Keeps the x step only when it points back toward the start side. With playerDir 1
        // (player began at larger x), a step of -640 is kept. Once the player has crossed, stepX
        // becomes +640 and is dropped, so the player cannot swing back and forth.
        if ((stepX >= 0 || playerDir <= 0) && (stepX <= 0 || playerDir >= 0)) {
            stepX = 0;
        }

        if ((stepY >= 0 || playerDirY <= 0) && (stepY <= 0 || playerDirY >= 0)) {
            stepY = 0;
        }

        // Key mask picked from where the target lies, using directionKeys entries. Example: a
        // target at larger x and larger y gives 512 (entry 3), larger x with equal y gives 8256
        // (entry 2), and no offset gives 0.
        int baseKeys = 0;
        int keyMask;
        if (playerX < targetX) {
            if (playerY < targetY) {
                keyMask = 512;
            } else if (playerY > targetY) {
                keyMask = 8;
            } else {
                keyMask = 8256;
            }
        } else if (playerX > targetX) {
            if (playerY < targetY) {
                keyMask = 128;
            } else if (playerY > targetY) {
                keyMask = 2;
            } else {
                keyMask = 4112;
            }
        } else if (playerY < targetY) {
            keyMask = 1028;
        } else if (playerY > targetY) {
            keyMask = 2304;
        } else {
            keyMask = 0;
        }

        if (lockedX) {
            stepX = 0;
        }
        if (lockedY) {
            stepY = 0;
        }

        // Once one axis is locked, a diagonal mask becomes the straight mask of the axis still
        // moving. Example: 512 becomes 8256 if y is locked, 2304 if x is locked, and 0 if both
        // are.
        if (keyMask == 2) {
            if (lockedX && lockedY) {
                keyMask = 0;
            } else if (lockedY) {
                keyMask = 4112;
            } else if (lockedX) {
                keyMask = 1028;
            }
        } else if (keyMask == 8) {
            if (lockedX && lockedY) {
                keyMask = 0;
            } else if (lockedY) {
                keyMask = 8256;
            } else if (lockedX) {
                keyMask = 1028;
            }
        } else if (keyMask == 128) {
            if (lockedX && lockedY) {
                keyMask = 0;
            } else if (lockedY) {
                keyMask = 4112;
            } else if (lockedX) {
                keyMask = 2304;
            }
        } else if (keyMask == 512) {
            if (lockedX && lockedY) {
                keyMask = 0;
            } else if (lockedY) {
                keyMask = 8256;
            } else if (lockedX) {
                keyMask = 2304;
            }
        }
        // A zero mask means the player is on the target, so all input is cleared.
        if (keyMask == 0) {
            GameScreen.clearInput();
        } else {
            GameScreen.queuedPresses |= keyMask;
        }

        // Same save and restore as in updateVictory: the step goes through moveAxes without
        // changing the player's own velocity.
        int savedVelX = GameObject.player.velocityX;
        int savedVelY = GameObject.player.velocityY;
        GameObject.player.velocityY = stepY;
        GameObject.player.velocityX = stepX;
        GameObject.player.moveAxes(false);
        GameObject.player.velocityY = savedVelY;
        GameObject.player.velocityX = savedVelX;
    }

    /**
     * Before winBattle: ticks 1 to 9 walk the player toward the target, tick 10 clears input and
     * plays a sound, and from then on the hero is held at actor spawnIndex, 5 units lower, each
     * tick. After winBattle the exit walk runs instead.
     */
    private void updateBattle() {
        if (victory) {
            GameScreen.clearInput();
            updateVictory();
            return;
        }

        battleTimer = battleTimer + 1;
        if (battleTimer < 10) {
            approachTarget(targetRef);
            GameScreen.stepScroll();
            return;
        }
        if (battleTimer == 10) {
            GameScreen.clearInput();
            GameScreen.playSoundSimple(7);
        }
        hero.setPositionFrom(GameScreen.makePoint(GameScreen.actors[spawnIndex].position[0], GameScreen.actors[spawnIndex].position[1] + 5));
        GameScreen.stepScroll();
    }

    /**
     * Returns the vehicle only while mounted. attack uses it, so hits on a mounted unit go to the
     * vehicle.
     */
    public final GameObject getOwner() {
        if (mountMode) {
            return mountRef;
        }
        return null;
    }

    /**
     * Picks the first ally in units order that is active and alive, so selectedUnit changes as
     * soon as an earlier ally revives or the chosen one dies. Example: units[0] dead and units[1]
     * active and alive picks units[1].
     */
    private static void findActiveUnit() {
        for (int index = 0; index < unitCount; index++) {
            if (units[index].active && units[index].health > 0) {
                selectedUnit = units[index];
                return;
            }
        }

        selectedUnit = null;
    }

    /**
     * Drops every shared unit reference and the battle flags. units becomes null, so the next
     * constructor call builds a new five-entry array through initStatics.
     */
    public static void resetAll() {
        unitCount = 0;
        units = null;
        hero = null;
        selectedUnit = null;
        aimMarker = null;
        for (int index = 0; index < slots.length; index++) {
            slots[index] = null;
        }
        clearCamera();
        inBattle = false;
        victory = false;
    }

    /**
     * Sets up a unit from spawn data. The hero (kind 1) becomes hero and resets unitCount, so
     * allies built before the hero are no longer counted. Each ally (kind 9) takes the next of
     * five slots; a sixth is built but not listed. Ally data with data[4] equal to 39 starts at 0
     * health, which updateAlly turns into the dying state.
     */
    Unit(int objectKind, int startX, int startY, int[] data) {
        super(objectKind, startX, startY, data);
        stateFlags |= 4;
        scale = 1280;
        // Every new unit clears the skill choice, including the -2 set by disableSkills.
        selectedSkill = -1;
        attributes = GameObject.createStats(0);
        extraStats = GameObject.createStats(2);
        initStats();
        initStatics();
        if (kind == 1) {
            hero = this;
            unitCount = 0;
        } else if (kind == 9) {
            if (unitCount < 5) {
                units[unitCount++] = this;
            }
            routeBuffer = GameObject.newPathCursor();
            healthBar = GameObject.createStatBar(25600, -1, bounds, 16711680);
            layoutBar(healthBar, bounds, health, maxHealth, position[0]);
            if (data[4] == 39) {
                health = 0;
            }
        }
        // params[5] sets the starting state of mask 8388608, which makes render draw nothing.
        // Other values leave the mask as the superclass set it.
        if (params[5] == 0) {
            super.flags = GameScreen.bitClear(super.flags, 8388608);
        } else if (params[5] == 1) {
            super.flags = GameScreen.bitOr(super.flags, 8388608);
        }
        // climbStep and jumpStep are shared, so each construction rerolls them for every unit.
        climbStep = 1664 * (GameScreen.randomRange(0, 36) - 1);
        jumpStep = 1689 * (GameScreen.randomRange(0, 97) - 1);

        // One shared HUD bar, built by the first unit and kept while Hud.sharedBar stays non-null.
        if (Hud.sharedBar == null) {
            Hud.sharedBar = GameObject.createStatBar(25600, -1, bounds, 16711680);
        }

        if (cursor == null) {
            cursor = new GameObject(2, 0, 0, 0, 0, 102);
        }
    }

    /**
     * Fills entries 1 to 4 of extraStats, the stat that fireAimed passes to stepStat and the aim
     * key checks through statCurrent.
     */
    private void initStats() {
        extraStats[1] = 0;
        extraStats[2] = 0;
        extraStats[3] = 1;
        extraStats[4] = 1;
    }

    private static void initStatics() {
        if (aimMarker == null) {
            aimMarker = new GameObject(2, 0, 0, 0, 0, 0);
        }

        if (units == null) {
            units = new Unit[5];
        }
    }

    /**
     * Sets the ladder animation and mirrors it with mask 1 of flags. Heading 2 clears the mask,
     * heading 6 sets it, and other headings leave it; tryClimb uses the same flips.
     */
    private void setClimbPose(int animation) {
        setSequence(animation);
        if (heading == 2) {
            super.flags &= ~1;
            return;
        }
        if (heading == 6) {
            super.flags |= 1;
        }
    }

    /**
     * Runs once per frame per unit. Objects with mask 131072 are taken out of the extra list. The
     * mounted hero drives the vehicle and returns before movement and the invulnTimer count. Other
     * heroes run updateAi and allies run updateAlly, then movement runs unless a battle is on.
     */
    public final void tickObject() {
        hasMoved = false;
        if (GameScreen.hasBit(super.flags, 131072)) {
            removeFromExtras();
        } else if (kind == 1) {
            if (mountMode) {
                updateAi();
                updateMount();
                mountRef.updateVehicle();
                updateBounds();
                return;
            }
            updateAi();
            // lastState is shared, and only the hero path updates it, so stallCount follows only
            // the hero.
            if (direction == lastState) {
                stallCount++;
            } else {
                stallCount = 0;
            }
            if (autoMode) {
                setSequence(77);
            }
            lastState = direction;
        } else if (kind == 9) {
            layoutBar(healthBar, bounds, health, maxHealth, position[0]);
            updateAlly();
        }
        if (!inBattle) {
            updateMovement();
        }
        int next;
        // Lowers invulnTimer by one with a floor of 0. The mounted path above returns before this,
        // so the timer holds still while mounted.
        if (invulnTimer > 0) {
            invulnTimer = next = invulnTimer - 1;
        } else {
            next = 0;
        }
        invulnTimer = next;
    }

    /**
     * Grab applies only on foot and out of the burrow, to kind 100 objects within 4915 units
     * (about 19 pixels), while Hud.mode is 0.
     */
    private boolean canGrab(GameObject other) {
        if (other.kind == 100 && Hud.mode == 0 && !burrowed && !mountMode) {
            return isWithin(other.position[0], other.position[1], 4915);
        }
        return false;
    }

    /**
     * Stomp applies on foot to kind 100 or 101 objects within 9011 units (about 35 pixels). A kind
     * 101 object also needs the unit's y to be at or below its y.
     */
    private boolean canStomp(GameObject other) {
        if (other.kind != 100 && other.kind != 101 || mountMode || burrowed) {
            return false;
        }
        if (other.kind == 101 && position[1] > other.position[1]) {
            return false;
        }
        return isWithin(other.position[0], other.position[1], 9011);
    }

    /**
     * Hurts each kind 100 object whose bounds overlap this unit's hit box, with the amount 88888.
     * Called when a climb over ends and when the auto mode toggle drops parent.
     */
    private void notifyNearby() {
        for (int index = 0; index < GameObject.objectCount; index++) {
            if (GameObject.objects[index] != null && GameObject.objects[index].kind == 100
                    && GameObject.rectsOverlap(getBoundsBox(), GameObject.objects[index].bounds)) {
                GameObject.objects[index].onHurt(this, 88888);
            }
        }
    }

    /**
     * Hero update per tick, in this order: stance; then the input, aim, burrow or battle handlers
     * set pendingAction; then the target and cursor are refreshed; then hits and the spawn are
     * handled; then the action state machine runs; last, applyAction turns pendingAction into a
     * new state when the current state allows.
     */
    private void updateAi() {
        moving = true;
        // Runs first so the key 1 toggle in handleInput acts on the current selection.
        findActiveUnit();
        if (!mountMode) {
            updateStance();
            if (aiming) {
                updateAim(true);
                // In aim mode the action key fires and the aim key (262144) turns aim off. Both
                // take effect through applyAction at the end of this method.
                if (GameScreen.isKeyDown(16416)) {
                    pendingAction = 3;
                } else if (GameScreen.isKeyJustPressed(262144)) {
                    pendingAction = 4;
                } else {
                    pendingAction = 0;
                }
            } else {
                canReach = false;
                markerBlocked = false;
                if (burrowed) {
                    updateBurrowed();
                } else if (inBattle) {
                    updateBattle();
                    handleInput();
                } else {
                    handleInput();
                }
                updateCameraScan();
            }
        }

        // Target lookup keeps the cursor on the chosen target. With no target, the cursor goes 160
        // pixels ahead, and aimBlocked tells whether a wall cut that line short.
        if (!aiming) {
            aimBlocked = false;
            GameObject found;
            if ((found = findTarget()) == null) {
                canReach = false;
                if (mountMode) {
                    aimBlocked = placeCursor(160);
                } else {
                    aimBlocked = placeCursor(160);
                }
            } else if (found != null) {
                // markTarget runs only when the choice changes, so the cursor mark restarts once
                // per new target.
                if (found != target) {
                    markTarget(found);
                }

                found.copyStateTo(cursor);

                cursor.position[0] = found.position[0] + found.getSpriteOffsetX();
                cursor.position[1] = found.position[1] + found.getSpriteOffsetY();
                // While staggered, the cursor is pushed away from the unit by
                // recoil*(1536*d/range)/5 on each axis, where d is the gap. Example: range 40960,
                // gap 20480 and recoil 5 give 5*768/5 = 768 units (3 pixels). recoil drops by one
                // per tick, so the push dies out.
                if (actionState == 131) {
                    int range = GameObject.statOf(attributes, 4);
                    cursor.position[0] += recoil * (1536 * (position[0] - found.position[0]) / range) / 5;
                    cursor.position[1] += recoil * (1536 * (position[1] - found.position[1]) / range) / 5;
                    if (recoil > 0) {
                        recoil--;
                    }
                }

                canReach = GameScreen.containsPoint(GameScreen.cameraBounds, cursor.position[0], cursor.position[1]);
                // The cursor look follows the attack type: sequence 2 for grab and 44 for stomp,
                // placed 6144 units (24 pixels) above the target, or 43 otherwise. routeMode
                // carries the choice to performAttack.
                if (canGrab(found)) {
                    if (cursor.sequence != 2) {
                        cursor.setSequence(2);
                        cursor.position[0] = found.position[0];
                        cursor.position[1] = found.position[1] - 6144;
                    }
                    routeMode = 2;
                } else if (canStomp(found)) {
                    if (cursor.sequence != 44) {
                        cursor.setSequence(44);
                        cursor.position[0] = found.position[0];
                        cursor.position[1] = found.position[1] - 6144;
                    }
                    routeMode = 3;
                } else {
                    Object previous = null;
                    if (cursor.sequence != 43) {
                        cursor.setSequence(43);
                        cursor.stateFlags |= 0x10;
                        // If attributes[4] is 1, the plain cursor is shown as out of reach and its
                        // animation restarts.
                        if (attributes[4] == 1) {
                            canReach = false;
                            cursor.frameIndex = 0;
                        }
                    }
                    routeMode = 0;
                }
            }
            target = found;
        }

        cursor.tickObject();

        // While mounted, the action key turns the turret to direction 0 with no target, or toward
        // the target. It does nothing if the unit is already in attack state 130.
        if (mountMode) {
            if (target == null) {
                if (GameScreen.isKeyDown(16416) && actionState != 130) {
                    direction = 0;
                    setSequence(87);
                }
            } else if (GameScreen.isKeyDown(16416) && actionState != 130) {
                direction = GameScreen.dirOctant(target.position, position);
                setSequence(87);
            }

            // A vehicle at 0 health sets dismountState to 2 through dismount.
            if (mountRef.health <= 0) {
                dismount(2);
            }
        }

        // pendingHit is a one-frame signal. It is cleared here, so the death or stagger reaction is
        // started once.
        if (pendingHit) {
            GameScreen.blinkCount = 7;
            pendingHit = false;
            checkDeath();
            if (burrowed) {
                exitBurrow();
            }
            if (health <= 0) {
                direction = 0;
                setSequence(39);
                actionState = 1;
                return;
            }
            if (actionState != 131) {
                actionState = 131;
                setSequence(44);
                return;
            }
        }
        // The spawn follows the unit each tick, and waitTicks stays 0 until stepGrowth reports
        // done, so checkRecharge cannot start state 133 again meanwhile.
        if (spawn != null) {
            if (GameObject.stepGrowth(attributes)) {
                spawn.deactivate();
                spawn.clearLink();
                spawn = null;
                GameScreen.playSoundSimple(4);
            } else {
                spawn.active = true;
                waitTicks = 0;
                spawn.position[0] = position[0];
                spawn.position[1] = position[1] - 8960;
            }
        }

        // updateRevive acts only while reviveBar exists, filling or draining it from this unit's
        // action key.
        updateRevive();

        switch (actionState) {
            case 1:
                // Dying: once the animation ends, the frame index steps back so the last frame
                // stays shown, and GameScreen.startMenuA is called.
                if (animationEnded) {
                    frameIndex--;
                    GameScreen.startMenuA();
                }
                return;
            case 128:
                waitTicks++;
                checkRecharge();
                break;
            // Walking needs pendingAction 2 from a held direction on every tick, or the unit goes
            // idle. A turn restarts the walk animation. At the end of each walk cycle the unit
            // tries to snap to a ladder, then to climb over a ledge.
            case 129:
                idleTicks++;
                if (pendingAction != 2) {
                    resetState();
                    break;
                }
                setScale(1280);
                pendingAction = 0;
                if (targetDir != direction) {
                    direction = targetDir;
                    idleTicks = 0;
                    setSequence(10);
                }
                if (animationEnded) {
                    if (tryClimb(true)) {
                        resetState();
                        break;
                    }
                    if (tryClimbStart()) {
                        moving = false;
                        setState(36);
                        return;
                    }
                }
                return;
            case 130:
                routeMode = 0;
                // Keeps attacking while the action key is freshly pressed on foot, while mounted
                // and escorting with a target, or always while burrowed. After a shot, a done and
                // unbroken attack stat moves the unit to state 133. Otherwise the state lasts
                // until its animation ends.
                if (GameScreen.isKeyJustPressed(16416) && !mountMode || target != null && mountMode && escorting || burrowed) {
                    performAttack();
                    if (!GameObject.isStatBroken(attributes) && GameObject.isStatDone(attributes)) {
                        actionState = 133;
                        setSequence(0);
                        return;
                    }
                } else if (animationEnded) {
                    resetState();
                }
                return;
            // Stagger: recoil starts once at 5 and is cleared when the animation ends.
            case 131:
                if (recoil == 0) {
                    recoil = 5;
                }
                if (animationEnded) {
                    recoil = 0;
                    resetState();
                }
                break;
            case 133:
                if (spawn == null) {
                    spawn = new GameObject(14, 44, position[0], position[1] - 8960, 0, 21);
                    GameObject.addExtraObject(spawn);
                    spawn.spawnFrame = 3;
                }
                resetState();
                return;
            // On a ladder. The requested direction is compared with heading, and a difference of 1
            // or 7 counts as adjacent because 0 and 7 touch. Adjacent to heading means climb over;
            // adjacent to the opposite means step off into walking; anything else means a sideways
            // jump. Example: heading 2 with targetDir 3 climbs, targetDir 6 steps off, and
            // targetDir 0 jumps.
            case 135:
            case 136:
                waitTicks++;
                checkRecharge();
                if (pendingAction == 2) {
                    if (Math.abs(heading - targetDir) > 1 && Math.abs(heading - targetDir) != 7) {
                        if (Math.abs((heading + 4) % 8 - targetDir) > 1 && Math.abs((heading + 4) % 8 - targetDir) != 7) {
                            if (!tryJump()) {
                                queuedDir = targetDir;
                                pendingAction = 2;
                                applyAction();
                                return;
                            }
                            break;
                        }
                        pendingAction = 2;
                        actionState = 129;
                        clearQueued();
                        stateFlags &= ~0x10;
                        applyAction();
                        return;
                    }
                    // If the climb over fails, the unit stays on the ladder facing the requested
                    // direction.
                    if (!tryClimbUp()) {
                        pendingAction = 0;
                        direction = targetDir;
                        break;
                    }
                    stateFlags &= ~0x10;
                    applyAction();
                    clearQueued();
                    return;
                }
                if (animationEnded && (stateFlags & 0x10) == 0) {}
                break;
            // The other ladder states. A sideways request re-snaps the pose, choosing 138 when the
            // pixel under the unit has flag 128, and then tries the jump; other requests follow
            // the same rules as 135 and 136. With no request, resetState runs, which re-snaps
            // while pathing is set.
            case 137:
            case 138:
                idleTicks++;
                if (pendingAction == 2) {
                    if (Math.abs(heading - targetDir) > 1 && Math.abs(heading - targetDir) != 7) {
                        if (Math.abs((heading + 4) % 8 - targetDir) > 1 && Math.abs((heading + 4) % 8 - targetDir) != 7) {
                            direction = targetDir;
                            actionState = GameScreen.hasFlagsAtPixel(position[0] >> 8, position[1] >> 8, 128) ? 138 : 137;
                            setClimbPose(actionState == 137 ? 26 : 24);
                            setScale(1280);
                            pendingAction = 0;
                            tryJump();
                            return;
                        }
                        pendingAction = 2;
                        actionState = 129;
                        stateFlags &= ~0x10;
                        applyAction();
                        return;
                    }
                    queuedDir = targetDir;
                    if (!tryClimbUp()) {
                        pendingAction = 0;
                        break;
                    }
                    stateFlags &= ~0x10;
                    applyAction();
                    return;
                }
                resetState();
                break;
            // Climbing over: held at scale 1664 with moving false while the animation plays. At
            // its end the unit idles and hurts the kind 100 objects it now overlaps. takeDamage
            // and onHurt ignore hits in this state.
            case 141:
                pendingAction = 0;
                if (animationEnded) {
                    idle();
                    notifyNearby();
                    return;
                }
                pendingAction = 0;
                moving = false;
                setScale(1664);
                return;
            case 144:
                if (animationEnded) {
                    resetState();
                }
                return;
            // Grab: at the first animation end, sequence 54 starts with a sound. When it ends, the
            // grabbed object is hurt with 90001, released and forgotten.
            case 146:
                pendingAction = 0;
                if (animationEnded && sequence != 54) {
                    lockedTarget.flags = GameScreen.bitOr(super.flags, 8388608);
                    setSequence(54);
                    GameScreen.playSoundSimple(1);
                }
                if (animationEnded && sequence == 54) {
                    resetState();
                    lockedTarget.flags = GameScreen.bitClear(super.flags, 8388608);
                    lockedTarget.onHurt(this, 90001);
                    lockedTarget.setHeld(false);
                    lockedTarget = null;
                }
                return;
            // Rescue: the state lasts until updateRescue reports the bar full.
            case 149:
                pendingAction = 0;
                if (!updateRescue()) {
                    return;
                }
                resetState();
                break;
            // Auto mode toggle, applied when the animation ends. Entering auto mode also moves the
            // unit to the position of its parent's parent.
            case 150:
                if (animationEnded) {
                    if (autoMode) {
                        hero.exitAutoMode();
                        flags = GameScreen.bitClear(flags, 4);
                    } else {
                        hero.enterAutoMode();
                        setPosition(parent.parent.position[0], parent.parent.position[1]);
                        flags = GameScreen.bitClear(flags, 4);
                    }
                    resetState();
                }
                return;
            // Revive wait: the state holds only on ticks when the action key reads as just
            // pressed, and updateRevive fills the bar on those ticks.
            case 152:
                if (GameScreen.isKeyJustPressed(16416)) {
                    return;
                }
                resetState();
                break;
            // Jump: held at scale 1689 during the animation, then idle with five ticks of
            // invulnerability.
            case 153:
                pendingAction = 0;
                if (animationEnded) {
                    idle();
                    invulnTimer = 5;
                    return;
                }
                pendingAction = 0;
                moving = false;
                setScale(1689);
                return;
            default:
                break;
        }

        // Mounted escorts fire on every tick they have a target.
        if (escorting && mountMode && target != null) {
            actionState = 130;
            performAttack();
        }

        // States 130, 133 and 141 make a new request wait until their animation ends; any other
        // state takes pendingAction at once.
        if (animationEnded || !isWaiting()) {
            stateFlags &= ~0x10;
            applyAction();
        }
    }

    private boolean isWaiting() {
        if (actionState != 133 && actionState != 141 && actionState != 130) {
            return false;
        }
        return true;
    }

    /**
     * Turns pendingAction into a state change and always clears it at the end. Mounted and not
     * burrowed, requests are dropped; the mounted path reads its own keys in handleFollower.
     */
    private void applyAction() {
        if (mountMode && !burrowed) {
            pendingAction = 0;
            return;
        }
        // A walk request on a ladder only re-poses, so a held direction does not pull the unit off
        // here; the ladder cases in updateAi decide when it leaves.
        if (pendingAction == 2) {
            if (direction == targetDir) {
                idleTicks++;
            }

            if (actionState != 135 && actionState != 136 && actionState != 137 && actionState != 138) {
                direction = targetDir;
                actionState = 129;
                setSequence(10);
            } else {
                direction = targetDir;
                setClimbPose(actionState != 137 && actionState != 135 ? 24 : 26);
                actionState = actionState != 137 && actionState != 135 ? 138 : 137;
            }
        } else if (pendingAction == 3) {
            if (actionState == 136) {
                routeMode = 0;
            }
            performAttack();
        } else if (pendingAction == 4 && !autoMode) {
            aiming = !aiming;
            if (aiming) {
                canReach = true;
                if (target == null) {
                    placeCursor(70);
                } else {
                    cursor.position[0] = target.position[0];
                    cursor.position[1] = target.position[1];
                }
            } else {
                canReach = false;
                markerBlocked = false;
                GameScreen.setCameraMode(3);
            }
        } else if (pendingAction == 5) {
            direction = heading;
            moving = false;
            setState(36);
        } else if (pendingAction == 10) {
            actionState = 153;
            setState(96);
        } else if (pendingAction == 8) {
            actionState = 149;
            progressBar = GameObject.createStatBar(0, 768, bounds, 65280);
        } else if (pendingAction == 9) {
            actionState = 152;
        } else {
            resetState();
            if (spawn == null && !GameObject.isStatBroken(attributes) && GameObject.isStatDone(attributes)) {
                actionState = 133;
                setSequence(0);
            }
        }

        pendingAction = 0;
    }

    final boolean isBusy() {
        if (idleTicks >= 1) {
            return true;
        }
        return false;
    }

    /**
     * Clears timers and the rescue bar, then re-snaps to the ladder (when pathing) or idles. After
     * idling, the hero also tries a ladder at its feet with scroll lock; allies try only in
     * inputMode 1. Most states come back here when their animation ends.
     */
    final void resetState() {
        idleTicks = 0;
        scale = 0;
        progressBar = null;
        if (kind == 1) {
            if (pathing) {
                continueClimb();
            } else {
                idle();
                tryClimb(true);
            }
        } else if (pathing) {
            continueClimb();
        } else {
            idle();
            if (inputMode == 1) {
                tryClimb(false);
            }
        }
        pendingAction = 0;
    }

    /**
     * After 18 idle or ladder ticks, starts state 133 when attributes[1] is below the threshold
     * from the hero's attributes[0] and the stat is not broken. On a ladder it uses animation 22.
     */
    private void checkRecharge() {
        if (waitTicks >= 18) {
            int threshold = GameObject.statValue(hero.attributes[0], 2);
            int current;
            if ((current = attributes[1]) < threshold && !GameObject.isStatBroken(attributes)) {
                actionState = 133;
                if (pathing) {
                    setSequence(22);
                    return;
                }
                setSequence(0);
            }
        }
    }

    /**
     * Puts the unit in state 128 and stops it. waitTicks restarts only when coming from another
     * state, so repeated calls while idle keep counting toward the 18 ticks checkRecharge waits
     * for.
     */
    private void idle() {
        clearQueued();
        if (actionState != 128) {
            waitTicks = 0;
        }

        actionState = 128;

        if (!mountMode && !burrowed) {
            setSequence(0);
        } else {
            // With the turret, direction resets to 0 only when nothing holds it: no held camera,
            // no target and not burrowed.
            if (!GameObject.holdCamera && target == null && !burrowed) {
                direction = 0;
            }
            setSequence(87);
        }
        velocityX = 0;
        velocityY = 0;
        scale = 1280;
    }

    /**
     * Re-snaps to a ladder at the current spot, and idles if there is none. waitTicks keeps
     * counting when the unit is already on a ladder.
     */
    private void continueClimb() {
        if (actionState != 135 && actionState != 136) {
            waitTicks = 0;
        }

        velocityX = 0;
        velocityY = 0;

        if (tryClimb(false)) {
            switch (queuedDir) {
                case 6:
                    super.flags |= 1;
                    break;
                default:
                    break;
            }
            return;
        }
        idle();
    }

    /**
     * Calls stepStat on extraStats; when it returns false, only camera mode 3 is set. Otherwise it
     * fires from the unit's x and the top of its box, toward aimMarker when the line was blocked,
     * or toward the cursor.
     */
    private void fireAimed() {
        if (!GameObject.stepStat(extraStats)) {
            GameScreen.setCameraMode(3);
            return;
        }

        if (stance == 1) {
            setSequence(31);
        } else {
            setSequence(5);
        }

        if (markerBlocked) {
            fireShot(position[0], bounds[1], aimMarker.position[0], aimMarker.position[1], direction);
        } else {
            fireShot(position[0], bounds[1], cursor.position[0], cursor.position[1], direction);
        }

        if (GameScreen.cameraMode == 2) {
            GameScreen.setCameraMode(0);
        }
    }

    // Direction of the ladder next to a climbable tile, or -1.
    private static int directionAt(int x, int y) {
        int pixelX = x >> 8;
        int pixelY = y >> 8;

        // Needs flag 64 at this pixel and flag 8 one tile (16 pixels) away. Negative y is tried
        // first, then positive y, positive x and negative x, and the first match wins. Example:
        // flag 8 both at negative y and at positive x gives 0.
        int result = -1;
        if (GameScreen.hasFlagsAtPixel(pixelX, pixelY, 64) && GameScreen.hasFlagsAtPixel(pixelX, pixelY - 16, 8)) {
            result = 0;
        } else if (GameScreen.hasFlagsAtPixel(pixelX, pixelY, 64) && GameScreen.hasFlagsAtPixel(pixelX, pixelY + 16, 8)) {
            result = 4;
        } else if (GameScreen.hasFlagsAtPixel(pixelX, pixelY, 64) && GameScreen.hasFlagsAtPixel(pixelX + 16, pixelY, 8)) {
            result = 2;
        } else if (GameScreen.hasFlagsAtPixel(pixelX, pixelY, 64) && GameScreen.hasFlagsAtPixel(pixelX - 16, pixelY, 8)) {
            result = 6;
        }

        return result;
    }

    // Snaps onto a ladder at the current position and starts climbing.
    private boolean tryClimb(boolean userInitiated) {
        int pixelX = position[0] >> 8;
        int pixelY = position[1] >> 8;

        int newX = position[0];
        int newY = position[1];
        int ladderDir = directionAt(position[0], position[1]);
        int animation = 0;

        // Snaps the box edge two pixels (512 units) inside the ladder tile. Example: pixelY 37
        // lies in tile row 2, so newY = 2*4096 + 1280 + 512 = 9984, which puts the box top at 8192
        // + 512, two pixels inside the tile.
        if (ladderDir == 0) {
            super.flags &= ~1;
            newY = pixelY / 16 * 4096 - boundsOffsets[1] + 512;
            animation = 22;
        } else if (ladderDir == 4) {
            super.flags &= ~1;
            newY = (pixelY / 16 + 1) * 4096 - boundsOffsets[3] - 512;
            animation = 22;
        } else if (ladderDir == 2) {
            super.flags &= ~1;
            newX = (pixelX / 16 + 1) * 4096 - boundsOffsets[2] - 512;
            animation = 23;
        } else if (ladderDir == 6) {
            newX = pixelX / 16 * 4096 - boundsOffsets[0] + 512;
            animation = 23;
            super.flags |= 1;
        }

        if (ladderDir != -1) {
            setPosition(newX, newY);
            // Scale 0 stops the unit on the ladder.
            setScale(0);

            heading = ladderDir;
            targetDir = ladderDir;
            direction = ladderDir;

            // Only a fresh snap stops the screen scroll; a re-snap while already on a ladder
            // leaves the scroll alone.
            if (!pathing) {
                targetDir = ladderDir;
                direction = ladderDir;
                GameScreen.stopScroll();
            }

            // A pixel with flag 128 uses the animation two below and state 136 instead of 135.
            if (GameScreen.hasFlagsAtPixel(pixelX, pixelY, 128)) {
                setSequence(animation - 2);
                actionState = 136;
            } else {
                setSequence(animation);
                actionState = 135;
            }
            if (userInitiated) {
                GameScreen.lockScroll();
            }
            setQueued();
            return true;
        }

        return false;
    }

    private void setQueued() {
        pathing = true;
    }

    private void clearQueued() {
        pathing = false;
        queuedDir = -1;
    }

    /**
     * Turns keys into pendingAction for the hero. Input is ignored while dying or while skills are
     * disabled, and a chosen skill key is injected before the keys are read.
     */
    private void handleInput() {
        if (actionState == 1) {
            GameScreen.clearInput();
            pendingAction = 0;
            return;
        }

        if (selectedSkill == -2) {
            return;
        }

        if (selectedSkill >= 0) {
            GameScreen.pressKey(skillIds[selectedSkill]);
        }

        byte pressed = -1;

        // A fresh press wins when it matches the current direction. Any held key then overrides
        // it, and the last held entry in directionKeys order wins. Example: entries 2 and 4 both
        // held give targetDir 4.
        if (!inBattle) {
            for (byte index = 0; index < directionKeys.length; index++) {
                if (GameScreen.isKeyJustPressed(directionKeys[index])) {
                    pressed = index;
                    if (index == direction) {
                        break;
                    }
                }
            }
            for (byte index = 0; index < directionKeys.length; index++) {
                if (GameScreen.isKeyDown(directionKeys[index])) {
                    pressed = index;
                }
            }
        } else {
            for (byte index = 0; index < directionKeys.length; index++) {
                if (GameScreen.isKeyJustPressed(directionKeys[index])) {
                    pressed = index;
                    if (index == direction) {
                        break;
                    }
                }
            }
            for (byte index = 0; index < directionKeys.length; index++) {
                if (GameScreen.isKeyDown(directionKeys[index])) {
                    pressed = index;
                }
            }
        }

        if (pressed >= 0) {
            targetDir = pressed;
            pendingAction = 2;
        }

        if (inputCooldown > 0) {
            inputCooldown--;
        }

        // Action key priority: burrow into home, camera scan step, revive wait, rescue, auto mode
        // toggle (or attack when a target exists), item drop, and last a plain attack.
        if (GameScreen.isKeyDown(16416)) {
            if (home != null) {
                startBurrow();
                GameScreen.clearInput();
            } else if (GameScreen.hasBit(flags, 16)) {
                stepCameraMode();
            } else if (reviving) {
                pendingAction = 9;
            } else if (carriedItem != null) {
                pendingAction = 8;
            } else if (GameScreen.hasBit(flags, 4)) {
                // With mask 4, a target makes this an attack. Otherwise it starts state 150, where
                // auto mode is entered or left when the animation ends.
                if (target != null && !autoMode) {
                    pendingAction = 3;
                    return;
                }

                pendingAction = 0;
                actionState = 150;

                // Already in auto mode, the link to parent is dropped and overlapping kind 100
                // objects are hurt at once.
                if (autoMode) {
                    parent = null;
                    notifyNearby();
                } else {
                    setSequence(76);
                }
                flags = GameScreen.bitClear(flags, 4);
                GameScreen.clearInput();
            } else if (GameScreen.hasBit(flags, 8)) {
                pendingAction = 0;
                GameScreen.dropItem(parent.params[5]);
                flags = GameScreen.bitClear(flags, 8);
                parent.deactivate();
                GameObject.releaseSlot(parent.params[4]);
                parent = null;
            } else {
                pendingAction = 3;
            }

            if (autoMode) {
                pendingAction = 0;
                return;
            }
        } else if (GameScreen.isKeyJustPressed(262144) && GameObject.statCurrent(extraStats) > 0) {
            if (!GameScreen.hasBit(flags, 16) && !inBattle) {
                pendingAction = 4;
                return;
            }
        } else if (GameScreen.isKeyDown(1)) {
            if (selectedUnit != null && selectedUnit.inputMode < 2) {
                selectedUnit.inputMode = (selectedUnit.inputMode + 1) % 2;
            }
            GameScreen.clearInput();
        }
    }

    // Steers the vehicle and aims while mounted.
    private void handleFollower() {
        // Saves the vehicle heading in motion[7] before steering changes it.
        mountRef.motion[7] = mountRef.direction;

        if (turnDelay > 0) {
            turnDelay--;
        }

        // With the camera held, the keys turn the turret one of sixteen steps. Otherwise they
        // steer the vehicle, whose heading is read as direction >> 8, and only while that heading
        // is near 0 (below 2, or 14 and up). A steer returns before the final steer(0).
        if (GameScreen.isKeyJustPressed(8256)) {
            if (GameObject.holdCamera) {
                if (turnDelay == 0) {
                    direction = (direction + 1) % 16;
                    setSequence(87);
                    turnDelay = 2;
                }
            } else if (mountRef.direction >> 8 < 2 || mountRef.direction >> 8 >= 14) {
                mountRef.steer(-1);
                return;
            }
        } else if (GameScreen.isKeyJustPressed(4112)) {
            if (GameObject.holdCamera) {
                if (turnDelay == 0) {
                    direction = (direction + 15) % 16;
                    setSequence(87);
                    turnDelay = 2;
                }
            } else if (mountRef.direction >> 8 <= 2 || mountRef.direction >> 8 > 14) {
                mountRef.steer(1);
                return;
            }
        } else if (mountRef.direction != 0) {
            if (mountRef.direction >> 8 <= 2) {
                mountRef.steer(1);
                return;
            }
            if (mountRef.direction >> 8 >= 14) {
                mountRef.steer(-1);
                return;
            }
        }

        // The action key or escorting fires the turret.
        if (GameScreen.isKeyJustPressed(16416) || escorting) {
            if (escorting) {
                actionState = 130;
                performAttack();
            } else {
                actionState = 130;
                performAttack();
            }
        }

        mountRef.steer(0);
    }

    /**
     * Keeps the current target while isTargetValid still holds; otherwise it scans every object. A
     * candidate must be alive, have a bit of stateFlags & 3, share this unit's team, not be this
     * unit, and pass checkTile from this unit. Type 1 or airborne candidates have priority 1 and
     * beat priority 0. Each candidate in range and in front gets markTargeted, and the hit chance
     * is computed for the winner.
     */
    private GameObject findTarget() {
        GameObject best = null;
        int bestDir = -1;

        int bestDist = GameObject.statOf(attributes, 4);
        int bestPriority = 0;

        int myX = position[0];
        int myY = position[1];

        if (isTargetValid(target)) {
            bestDist = GameObject.approxDistance2((best = target).position[0], best.position[1], myX, myY);
        } else {
            for (int index = 0; index < GameObject.objectCount; index++) {
                GameObject candidate;
                if ((candidate = GameObject.objects[index]) != null && candidate.health > 0 && (candidate.stateFlags & 3) != 0
                        && team == candidate.team && candidate != this
                        && GameScreen.checkTile(myX >> 8, myY >> 8, candidate.position[0] >> 8, candidate.position[1] >> 8, 4)) {

                    int priority = 0;

                    if (candidate.type == 1) {
                        priority = 1;
                    } else if (candidate.isAirborne()) {
                        priority = 1;
                    }

                    if (priority >= bestPriority) {
                        int candidateX = candidate.position[0];
                        int candidateY = candidate.position[1];
                        int direction;
                        if (!GameObject.holdCamera && !mountMode && !burrowed) {
                            direction = directionTo(candidateX, candidateY, true);
                        } else {
                            direction = GameScreen.dirOctant(candidate.position, position);
                        }

                        if (isFacing(direction)) {
                            // Distance starts at 255744, so a larger measured distance is cut to
                            // that value; it must still be below the range stat.
                            int distance = 255744;
                            int measured;
                            if ((measured = GameObject.approxDistance2(candidate.position[0], candidate.position[1], myX, myY)) < distance) {
                                distance = measured;
                            }

                            if (distance < GameObject.statOf(attributes, 4)) {
                                candidate.markTargeted();
                                // A candidate straight ahead (same direction as the unit) beats
                                // one that is not. Between two with the same straight-ahead
                                // status, the nearer wins; higher priority always wins. Example:
                                // facing 2, with the best at direction 3, a farther candidate at
                                // direction 2 wins.
                                if (bestDir != this.direction && direction == this.direction || (bestDir != this.direction && direction != this.direction || bestDir == this.direction && direction == this.direction) && distance < bestDist
                                        || priority > bestPriority) {
                                    best = candidate;
                                    bestDir = direction;
                                    bestDist = distance;
                                    bestPriority = priority;
                                }
                            }
                        }
                    }
                }
            }
        }

        if (best != null) {
            computeHitChance(best, bestDist);
        } else {
            hitChance = 0;
        }
        return best;
    }

    /**
     * Front test. On foot with eight directions, a target counts unless its opposite is within one
     * step of the facing, so five of eight pass: facing 2 accepts 0 to 4. With the camera held or
     * burrowed, only the facing and its two neighbours out of sixteen pass. Mounted without a held
     * camera, directions near the opposite are refused.
     */
    private boolean isFacing(int direction) {
        if (!GameObject.holdCamera && !mountMode && !burrowed) {
            if (Math.abs((direction + 4) % 8 - this.direction) > 1 && Math.abs((direction + 4) % 8 - this.direction) != 7) {
                return true;
            }
        } else if (escorting && (GameObject.holdCamera || burrowed) && ((this.direction - direction + 16) % 16 <= 1 || (this.direction - direction + 16) % 16 == 15)
                || !GameObject.holdCamera && !burrowed && Math.abs((direction + 8) % 16 - this.direction) > 3 && Math.abs((direction + 8) % 16 - this.direction) != 15
                || !escorting && !burrowed && !GameObject.holdCamera && Math.abs((direction + 8) % 16 - this.direction) > 3 && Math.abs((direction + 8) % 16 - this.direction) != 15
                || !escorting && (burrowed || GameObject.holdCamera) && ((this.direction - direction + 16) % 16 <= 1 || (this.direction - direction + 16) % 16 == 15)) {
            return true;
        }
        return false;
    }

    /**
     * Same checks as a fresh scan, minus team and priority: alive, line clear, within the range
     * stat and in front.
     */
    private boolean isTargetValid(GameObject other) {
        if (other != null && other.health > 0) {
            int myX = position[0];
            int myY = position[1];
            if (GameScreen.checkTile(myX >> 8, myY >> 8, other.position[0] >> 8, other.position[1] >> 8, 4)) {
                int otherX = other.position[0];
                int otherY = other.position[1];
                if (GameObject.approxDistance2(otherX, otherY, myX, myY) > GameObject.statOf(attributes, 4)) {
                    return false;
                }

                int direction;
                if (!GameObject.holdCamera && !mountMode && !burrowed) {
                    direction = directionTo(otherX, otherY, true);
                } else {
                    direction = GameScreen.dirOctant(other.position, position);
                }

                if (isFacing(direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Hit chance in percent from distance and movement.
    private void computeHitChance(GameObject other, int distance) {
        // Works in units of 1/256 percent: 100 scaled by the share of range left, plus 35, plus a
        // random amount of up to 3 either way. Example: distance at half range gives 50 + 35 = 85.
        // A moving target then gives 85*4/5 + 10 = 78, and being staggered or attacking applies
        // the same step again, about 72. The result is clamped to 0..100.
        hitChance = 25600;
        int range = GameObject.statOf(attributes, 4);
        hitChance = (range - distance) * hitChance / range + 8960;
        hitChance += GameScreen.randomRange(-3, 3) << 8;

        if (other.velocityX != 0 || other.velocityY != 0) {
            hitChance = hitChance * 4 / 5 + 2560;
            hitChance += GameScreen.randomRange(-3, 3) << 8;
        }

        if (actionState == 131) {
            hitChance = hitChance * 4 / 5 + 2560;
            hitChance += GameScreen.randomRange(-3, 3) << 8;
        } else if (actionState == 130) {
            hitChance = hitChance * 4 / 5 + 2560;
            hitChance += GameScreen.randomRange(-3, 3) << 8;
        }

        hitChance >>= 8;

        if (hitChance < 0) {
            hitChance = 0;
            return;
        }
        if (hitChance > 100) {
            hitChance = 100;
        }
    }

    /**
     * Writes into the shared hitBox, so a second call on any unit replaces the first result.
     */
    final int[] getBoundsBox() {
        hitBox[0] = position[0] + boundsOffsets[0];
        hitBox[1] = position[1] + boundsOffsets[1];
        hitBox[2] = position[0] + boundsOffsets[2];
        hitBox[3] = position[1] + boundsOffsets[3];
        return hitBox;
    }

    /**
     * Draws a turret frame for turret sequences only: 78 to 86 map to frames 34 to 42, and 87 to
     * 95 to frames 43 to 51. When the vehicle gives a frame offset, the turret is drawn at that
     * offset from the unit.
     */
    private void drawTurret(Graphics graphics, int viewX, int viewY) {
        int frame = -1;
        if (sequence >= 78 && sequence <= 86) {
            frame = 34 + (sequence - 78);
        } else if (sequence >= 87 && sequence <= 95) {
            frame = 43 + (sequence - 87);
        }
        if (frame < 0) {
            return;
        }
        if (GameObject.getFrameOffset(mountRef) == null) {
            drawFrameAt(graphics, viewX, viewY, frame, frameIndex, 0, super.flags);
            return;
        }

        int drawX = (position[0] >> 8) - viewX + GameObject.frameOffset[0];
        int drawY = (position[1] >> 8) - viewY + GameObject.frameOffset[1];

        GameScreen.drawSprite(graphics, 9, frame, frameIndex, drawX, drawY, 0, super.flags);
    }

    /**
     * When mask 8388608 is set, only the debug text is drawn. With the turret, the vehicle is
     * drawn first; for directions 6 to 11 the body goes under the turret, otherwise over it.
     */
    public final void render(Graphics graphics, int viewX, int viewY) {
        if (GameObject.debugDraw) {
            GameScreen.textRenderer.setPalette(1);
            GameScreen.textRenderer.drawText(graphics, new StringBuffer().append("HP:").append(health).toString(), (position[0] >> 8) - viewX,
                    (position[1] >> 8) - viewY - 30, 0);
        }

        if (GameScreen.hasBit(super.flags, 8388608)) {
            return;
        }

        if (!mountMode && !burrowed) {
            super.render(graphics, viewX, viewY);
        } else {
            if (mountMode) {
                mountRef.render(graphics, viewX, viewY);
            }
            if (direction > 5 && direction < 12) {
                super.render(graphics, viewX, viewY);
                drawTurret(graphics, viewX, viewY);
            } else {
                drawTurret(graphics, viewX, viewY);
                super.render(graphics, viewX, viewY);
            }
        }

        // Allies draw the health bar unless dying. Every ally also draws the shared revive bar,
        // which drawBar skips when it is null.
        if (kind == 9) {
            if (actionState != 1) {
                drawBar(healthBar, graphics, viewX, viewY);
            }
            drawBar(reviveBar, graphics, viewX, viewY);
        }

        GameObject.drawStatBar(progressBar, graphics, viewX, viewY);
    }

    /**
     * Returns true when it started a stagger; a unit already staggered or dying is left alone.
     * Only the hero changes animation here.
     */
    public final boolean stagger() {
        if (actionState != 131 && actionState != 1) {
            if (kind == 1) {
                setSequence(44);
            }
            actionState = 131;
            return true;
        }
        return false;
    }

    public final void reset() {
        resetState();
    }

    /**
     * True when the hit box, moved by the offset, does not touch a blocked area.
     */
    private boolean isFreeAt(int offsetX, int offsetY) {
        int[] box = getBoundsBox();
        checkBox[0] = box[0] + offsetX;
        checkBox[1] = box[1] + offsetY;
        checkBox[2] = box[2] + offsetX;
        checkBox[3] = box[3] + offsetY;

        if (!GameObject.isBlockedArea(checkBox)) {
            return true;
        }
        return false;
    }

    /**
     * Climb over from a ladder. It needs the key for the heading's entry in directionKeys held,
     * flag 32 one tile ahead, room for the box moved by climbStep in that direction, and no flag
     * 128 under the unit. Example: heading 2 checks the pixel 16 to the right and the box moved
     * climbStep units in +x.
     */
    private boolean tryClimbUp() {
        int pixelX = position[0] >> 8;
        int pixelY = position[1] >> 8;
        int stepX = 0;
        int stepY = 0;

        switch (heading) {
            case 0:
                if (!GameScreen.hasBit(1028, GameScreen.heldKeys)) {
                    return false;
                }
                stepY = -16;
                break;
            case 2:
                if (!GameScreen.hasBit(8256, GameScreen.heldKeys)) {
                    return false;
                }
                stepX = 16;
                break;
            case 4:
                if (!GameScreen.hasBit(2304, GameScreen.heldKeys)) {
                    return false;
                }
                stepY = 16;
                break;
            case 6:
                if (!GameScreen.hasBit(4112, GameScreen.heldKeys)) {
                    return false;
                }
                stepX = -16;
                break;
            default:
                break;
        }

        if (GameScreen.hasFlagsAtPixel(pixelX + stepX, pixelY + stepY, 32) && isFreeAt(climbStep * stepX / 16, climbStep * stepY / 16)
                && !GameScreen.hasFlagsAtPixel(pixelX, pixelY, 128)) {
            pendingAction = 5;
            actionState = 141;
            direction = heading;
            return true;
        }

        return false;
    }

    /**
     * Climb over from walking in a cardinal targetDir; diagonals return false. Unlike tryClimbUp,
     * it needs no held key and ignores flag 128.
     */
    private boolean tryClimbStart() {
        int pixelX = position[0] >> 8;
        int pixelY = position[1] >> 8;
        int stepX = 0;
        int stepY = 0;

        switch (targetDir) {
            case 0:
                stepY = -16;
                break;
            case 2:
                stepX = 16;
                break;
            case 4:
                stepY = 16;
                break;
            case 6:
                stepX = -16;
                break;
            default:
                return false;
        }

        if (GameScreen.hasFlagsAtPixel(pixelX + stepX, pixelY + stepY, 32) && isFreeAt(climbStep * stepX / 16, climbStep * stepY / 16)) {
            pendingAction = 5;
            actionState = 141;
            moving = false;
            return true;
        }
        return false;
    }

    /**
     * Sideways jump to a ladder. For targetDir 2 or 6 it looks 1280 units (5 pixels) that way. If
     * hasFlagsAtPixel reports false for mask 76 there, and the box fits jumpStep away where
     * directionAt finds a ladder, state 153 starts and true is returned; otherwise the unit walks
     * off the ladder. If mask 76 is reported, nothing changes. For other directions the offset is
     * 0, so both probes use the current spot.
     */
    private boolean tryJump() {
        int offset = 0;

        switch (targetDir) {
            case 2:
                offset = 1280;
                break;
            case 6:
                offset = -1280;
                break;
            default:
                break;
        }
        if (!GameScreen.hasFlagsAtPixel(position[0] + offset >> 8, position[1] + 0 >> 8, 76)) {
            if (isFreeAt(jumpStep * (offset == 0 ? 0 : offset > 0 ? 1 : -1), jumpStep * 0)
                    && directionAt(position[0] + jumpStep * (offset == 0 ? 0 : offset > 0 ? 1 : -1), position[1] + jumpStep * 0) != -1) {
                pendingAction = 10;
                actionState = 153;
                setState(96);
                direction = targetDir;
                GameScreen.clearInput();
                return true;
            }
            pendingAction = 2;
            clearQueued();
            actionState = 129;
            setSequence(10);
        }

        return false;
    }

    /**
     * Applies the unit's velocity through moveAxes, passing moving.
     */
    public final void updateMovement() {
        moveAxes(moving);
    }

    /**
     * Sets the low byte of the cursor's direction to 0x32, keeps the new target's hit chance in
     * lastValue and restarts the cursor animation.
     */
    private void markTarget(GameObject other) {
        cursor.direction = cursor.direction & ~0xff | 0x32;
        other.copyStateTo(cursor);
        lastValue = hitChance;
        cursor.frameIndex = 0;
    }

    /**
     * Faces and strikes other; returns true when the hit was dealt to other or to its owner. Mode
     * 0 plays the attack animation; for the hero on foot, stepStat on attributes must also
     * succeed, or the unit resets and false is returned. Damage is computed only for type 1 or 205
     * targets; other types get the base damage. Grab, stomp and a hit on an attached object return
     * false.
     */
    private boolean attack(GameObject other, int mode) {
        if (mountMode && !escorting) {
            this.direction = GameScreen.dirOctant(other.position, position);
        } else if (other.type != 2 && !GameObject.holdCamera && !mountMode && !burrowed) {
            this.direction = directionTo(other.position[0], other.position[1], true);
        }

        int damage = GameObject.statValue(attributes[0], 1);

        switch (mode) {
            case 0:
                if (!mountMode && !burrowed && kind == 1 && !GameObject.stepStat(attributes)) {
                    resetState();
                    return false;
                }
                actionState = 130;
                if (!mountMode && !burrowed) {
                    setSequence(15);
                    break;
                }
                setSequence(78);
                break;
            default:
                break;
        }

        if (other.type != 1 && other.type != 205) {
            if (other.type == 2) {
                GameObject.notifyAttack(this);
            }
        } else {
            // The selected ally in a script hits at a tenth of its chance. Other units scale the
            // chance by getAttackScale (200 on a ladder) and by the target's getWeight; a weight
            // of -1 makes the chance negative, so it becomes 0.
            if (this == selectedUnit && scripted) {
                hitChance /= 10;
            } else {
                hitChance = hitChance * getAttackScale() / 100;
                hitChance = hitChance * other.getWeight() / 100;

                if (hitChance < 0) {
                    hitChance = 0;
                } else if (hitChance > 100) {
                    hitChance = 100;
                }
            }

            // Works in damage times percent. Example: damage 10 at chance 80 gives 800; a side hit
            // removes 10 percent, leaving 720, and dividing by 100 gives 7.
            int raw = damage * hitChance;

            // A kind 101 target above the unit, or a kind 100 target in its state 15, takes one
            // fifteenth. A kind 107 target takes one fifteenth from a burrowed unit and one
            // thirtieth otherwise.
            if (other.kind == 101 && other.position[1] < position[1] || other.kind == 100 && other.actionState == 15) {
                raw /= 15;
            }

            if (other.kind == 107) {
                if (burrowed) {
                    raw /= 15;
                } else {
                    raw /= 30;
                }
            }

            int reduced;
            // Facing rule: same direction within one step (struck from behind) loses 2 percent,
            // facing each other loses 20 percent, and anything else loses 10 percent.
            if (Math.abs(this.direction - other.direction) > 1 && Math.abs(this.direction - other.direction) != 7) {
                if (Math.abs((other.direction + 4) % 8 - this.direction) > 1 && Math.abs((other.direction + 4) % 8 - this.direction) != 7) {
                    reduced = raw - raw * 10 / 100;
                } else {
                    reduced = raw - raw * 20 / 100;
                }
            } else {
                reduced = raw - raw * 2 / 100;
            }

            if ((damage = reduced / 100) < 0) {
                damage = 0;
            }

            // Hidden targets always take 99999 at full chance.
            if (other.isHidden()) {
                damage = 99999;
                hitChance = 100;
            }

            // The roll sets critical, and a miss zeroes the damage. A miss still runs the rest of
            // the method, including the tracer and the redirects.
            if (GameScreen.randomRange(0, 99) <= hitChance && damage != 0) {
                critical = true;
            } else {
                critical = false;
                damage = 0;
            }

            // Mounted or burrowed units never grab or stomp, since canGrab and canStomp refuse
            // them too.
            if (mountMode || burrowed) {
                mode = 0;
            }

            if (canGrab(other)) {
                mode = 2;
                this.lockedTarget = other;
            } else if (canStomp(other)) {
                mode = 3;
            }

            switch (mode) {
                case 2:
                    actionState = 146;
                    setSequence(55);
                    this.lockedTarget.setHeld(true);
                    return false;
                case 3:
                    actionState = 144;
                    setSequence(60);
                    other.onHurt(this, 90001);
                    GameScreen.playSoundSimple(1);
                    return false;
                default:
                    GameObject.notifyAttack(this);
                    if (this == hero) {
                        alertSelected();
                    }
                    break;
            }
        }

        // On every other tick a tracer line is added from the muzzle, the point that dirOffsets
        // gives for the facing: table 0 on foot, table 3 with the turret. origin packs the muzzle
        // x in pixels above bit 16 and y below it. Type 1 targets are aimed 20 pixels higher.
        int parity = GameScreen.tick & 1;
        if (mode != 2 && mode != 3 && parity == 0) {
            int facing = this.direction;
            int extraX = 0;
            int extraY = 0;

            int offsetX;
            int offsetY;
            if (!GameObject.holdCamera && !mountMode && !burrowed) {
                offsetX = GameObject.dirOffsets[0][facing * 2] << 8;
                offsetY = GameObject.dirOffsets[0][facing * 2 + 1] << 8;
            } else {
                offsetX = GameObject.dirOffsets[3][facing * 2] << 8;
                offsetY = GameObject.dirOffsets[3][facing * 2 + 1] << 8;
                if (GameObject.getFrameOffset(mountRef) != null) {
                    offsetX += GameObject.frameOffset[0] << 8;
                    offsetY += GameObject.frameOffset[1] << 8;
                }
            }

            int deltaX = other.position[0] - (position[0] + offsetX) >> 8;
            int deltaY = other.position[1] - (position[1] + offsetY) >> 8;
            int origin = (position[0] + offsetX >> 8 << 16) + (position[1] + offsetY >> 8);

            if (other.type == 1) {
                deltaY -= 20;
            }

            GameScreen.addLine(2, deltaX, deltaY, origin);
        }

        // An attached object takes the whole hit, with the same sounds performAttack plays, and
        // the attack counts as not done.
        GameObject redirect;
        if ((redirect = other.getAttached()) != null) {
            redirect.onHurt(this, damage);
            if (burrowed) {
                GameScreen.playSoundSimple(0);
            } else {
                GameScreen.playSoundSimple(3);
            }
            return false;
        }

        GameObject vehicle;
        // An owner takes the hit even at 0 damage; otherwise only a positive hit reaches other.
        if ((vehicle = other.getOwner()) != null) {
            vehicle.onHurt(this, damage);
        } else if (damage > 0) {
            other.onHurt(this, damage);
        }

        return true;
    }

    /**
     * Fires the manual aim shot when the hero is aiming, and does nothing while a spawn exists.
     * Otherwise it attacks the target with routeMode, or the cursor point in mode 0. After a
     * completed hit it plays the sound, shows a hit mark and sets hasMoved.
     */
    private void performAttack() {
        if (aiming && this == hero) {
            fireAimed();
            GameScreen.clearInput();
            aiming = false;
            markerBlocked = false;
            return;
        }
        if (spawn != null) {
            return;
        }
        if (target != null && !aiming) {
            if (attack(target, routeMode)) {
                GameObject.notifyAttack(this);

                if (burrowed) {
                    GameScreen.playSoundSimple(0);
                } else {
                    GameScreen.playSoundSimple(3);
                }

                cursor.direction = 271;

                // Kind 107 targets show mark 0 only on a critical hit and nothing otherwise; other
                // targets show 3 on a critical hit and 0 otherwise.
                if (critical) {
                    if (target.kind == 107) {
                        target.showHit(0);
                    } else {
                        target.showHit(3);
                    }
                } else if (target.kind != 107) {
                    target.showHit(0);
                }

                hasMoved = true;
                return;
            }
        } else if (attack(cursor, 0)) {
            GameObject.notifyAttack(this);

            if (burrowed) {
                GameScreen.playSoundSimple(0);
            } else {
                GameScreen.playSoundSimple(3);
            }

            if (!mountMode && !burrowed) {
                cursor.showHit(aimBlocked ? 4 : 0);
            } else {
                cursor.showHit(6);
            }

            hasMoved = true;
        }
    }

    // Puts the cursor ahead of the unit; returns true when the line is blocked.
    private boolean placeCursor(int distance) {
        // On foot, the cursor goes distance pixels along the eight-way direction from the
        // dirOffsets muzzle; with the turret, sixteen-way rotateX and rotateY are used. The line
        // from the unit is then tested with isPathClear, and a blocked line pulls the cursor back
        // to the hit pixel.
        if (!GameObject.holdCamera && !mountMode && !burrowed) {
            cursor.position[0] = GameObject.shiftX(position[0] + (GameObject.dirOffsets[0][direction * 2] << 8), direction, distance << 8);
            cursor.position[1] = GameObject.shiftY(position[1] + (GameObject.dirOffsets[0][direction * 2 + 1] << 8), direction, distance << 8);
        } else {
            cursor.position[0] = GameObject.rotateX(position[0] + (GameObject.dirOffsets[3][direction * 2] << 8), direction, distance << 8);
            cursor.position[1] = GameObject.rotateY(position[1] + (GameObject.dirOffsets[3][direction * 2 + 1] << 8), direction, distance << 8);
        }
        if (!GameScreen.isPathClear(position[0] >> 8, position[1] >> 8, cursor.position[0] >> 8, cursor.position[1] >> 8, 4, hitPoint)) {
            cursor.position[0] = hitPoint[0] << 8;
            cursor.position[1] = hitPoint[1] << 8;
            return true;
        }
        return false;
    }

    // Moves the marker with accelerating steps while a direction key is held.
    private void moveCursor(GameObject marker, boolean checkMarker) {
        // Only a fresh press counts, and the first match in directionKeys order wins.
        int direction = -1;

        if (GameScreen.isKeyJustPressed(1028)) {
            direction = 0;
        } else if (GameScreen.isKeyJustPressed(8)) {
            direction = 1;
        } else if (GameScreen.isKeyJustPressed(8256)) {
            direction = 2;
        } else if (GameScreen.isKeyJustPressed(512)) {
            direction = 3;
        } else if (GameScreen.isKeyJustPressed(2304)) {
            direction = 4;
        } else if (GameScreen.isKeyJustPressed(128)) {
            direction = 5;
        } else if (GameScreen.isKeyJustPressed(4112)) {
            direction = 6;
        } else if (GameScreen.isKeyJustPressed(2)) {
            direction = 7;
        }

        if (direction == -1) {
            return;
        }

        // The code below reads the marker's velocity after setScale(1280) with the new direction,
        // adds the rangeX and rangeY acceleration to it, and treats the sum plus the position as
        // the next position.
        marker.direction = direction;
        marker.setScale(1280);

        // Example on x: four presses toward negative x take rangeX through -256, -512, -768 and
        // -1024, each added to that press's step. A stop, or a press the other way, resets it to 0
        // first; the cap is 2304 either way.
        if (marker.velocityX == 0) {
            rangeX = 0;
        } else {
            if (marker.velocityX < 0) {
                if (rangeX > 0) {
                    rangeX = 0;
                }
                if (rangeX > -2304) {
                    rangeX -= 256;
                }
            } else {
                if (rangeX < 0) {
                    rangeX = 0;
                }
                if (rangeX < 2304) {
                    rangeX += 256;
                }
            }
            marker.velocityX += rangeX;
        }

        if (marker.velocityY == 0) {
            rangeY = 0;
        } else {
            if (marker.velocityY < 0) {
                if (rangeY > 0) {
                    rangeY = 0;
                }
                if (rangeY > -2304) {
                    rangeY -= 256;
                }
            } else {
                if (rangeY < 0) {
                    rangeY = 0;
                }
                if (rangeY < 2304) {
                    rangeY += 256;
                }
            }
            marker.velocityY += rangeY;
        }

        // The velocity now holds the proposed position. It is accepted only inside the camera
        // bounds; otherwise the marker is clamped to the 320 by 240 view.
        marker.velocityX += marker.position[0];
        marker.velocityY += marker.position[1];

        if (GameScreen.containsPoint(GameScreen.cameraBounds, cursor.velocityX, cursor.velocityY)) {
            // With checkMarker, aimMarker moves to where the line from the unit is cut off and
            // markerBlocked is set; sequences 11 and 12 show blocked and clear.
            if (checkMarker) {
                if (!GameScreen.isPathClear(position[0] >> 8, position[1] >> 8, marker.velocityX >> 8, marker.velocityY >> 8, 2, hitPoint)) {
                    aimMarker.position[0] = hitPoint[0] << 8;
                    aimMarker.position[1] = hitPoint[1] << 8;
                    markerBlocked = true;
                    aimMarker.setSequence(11);
                } else {
                    markerBlocked = false;
                    aimMarker.setSequence(12);
                }
            }

            marker.position[0] = marker.velocityX;
            marker.position[1] = marker.velocityY;
        } else {
            marker.position[0] = Math.max(marker.position[0], GameScreen.cameraX << 8);
            marker.position[0] = Math.min(marker.position[0], GameScreen.cameraX + 320 << 8);
            marker.position[1] = Math.max(marker.position[1], GameScreen.cameraY << 8);
            marker.position[1] = Math.min(marker.position[1], GameScreen.cameraY + 240 << 8);
        }
        // The velocity was only scratch space here, so it is zeroed after use.
        marker.velocityX = 0;
        marker.velocityY = 0;
    }

    /**
     * Faces the cursor and scrolls the camera, in pixels, toward the midpoint of hero and cursor.
     * x stays within 150 pixels of the hero. In y, the 240-pixel view, whose top is the centre
     * minus 120, keeps the hero at least 24 pixels below its top edge. Example: hero y 100 and
     * cursor y 500 give midpoint 300; 100 is not greater than 204, so centerY becomes 196 and the
     * top is at 76.
     */
    private void updateAim(boolean checkMarker) {
        moveCursor(cursor, checkMarker);
        direction = directionTo(cursor.position[0], cursor.position[1], true);

        cursor.setSequence(12);

        int centerX = hero.position[0] + cursor.position[0] >> 8 >> 1;
        int centerY = hero.position[1] + cursor.position[1] >> 8 >> 1;

        if (Math.abs(centerX - (hero.position[0] >> 8)) > 150) {
            centerX = (hero.position[0] >> 8) + (centerX > hero.position[0] >> 8 ? 150 : -150);
        }

        if (hero.position[1] >> 8 > centerY - 120 + 24) {
            if (hero.position[1] > GameScreen.cameraBounds[3]) {
                centerY += hero.position[1] - GameScreen.cameraBounds[3] >> 8;
            }
        } else {
            centerY = (hero.position[1] >> 8) - 24 + 120;
        }

        GameScreen.setCameraMode(2);

        GameScreen.startScroll(centerX, centerY, 3);
    }

    /**
     * Records whether the unit is on a ladder and when it got there; the stance value changes
     * getWeight and getAttackScale.
     */
    private void updateStance() {
        if (actionState != 135 && actionState != 137 && actionState != 135) {
            if (actionState != 136 && actionState != 138) {
                // Off the ladder, the view that the climb held follows the hero again.
                if (stance != 0 && GameScreen.cameraMode == 2) {
                    GameScreen.setCameraMode(0);
                }
                stance = 0;
                stanceStartTime = -1;
            } else {
                stance = 2;
                if (stanceStartTime < 0) {
                    stanceStartTime = GameScreen.frameCounter;
                    return;
                }
            }
        } else {
            stance = 1;
            if (stanceStartTime < 0) {
                stanceStartTime = GameScreen.frameCounter;
                return;
            }
        }
    }

    public static void disableSkills() {
        selectedSkill = -2;
    }

    public static void enableSkills() {
        selectedSkill = -1;
    }

    public final GameObject getAttached() {
        return attached;
    }

    public final GameObject[] getChildren() {
        return slots;
    }

    /**
     * Returns 50 on a ladder; -1 while jumping, climbing over, burrowed or escorting; 100
     * otherwise. attack scales the hit chance by this value, so -1 brings it down to 0.
     */
    public final int getWeight() {
        if (stance != 1 && stance != 2) {
            if (actionState != 153 && actionState != 141 && !burrowed && !escorting) {
                return 100;
            }
            return -1;
        }
        return 50;
    }

    /**
     * The ladder stance doubles the hit chance factor in attack.
     */
    private int getAttackScale() {
        if (stance != 1 && stance != 2) {
            return 100;
        }
        return 200;
    }

    /**
     * Slot 2 changes extraStats, the aim stat; any other slot changes attributes.
     */
    public final void onPickup(int value, int slot) {
        switch (slot) {
            case 2:
                GameObject.applyStatDelta(extraStats, value, slot);
                return;
            default:
                GameObject.applyStatDelta(attributes, value, slot);
                return;
        }
    }

    /**
     * Hits land only when invulnTimer is 0 or less and the unit is neither jumping (153) nor
     * climbing over (141). A landed hit gives four ticks of immunity.
     */
    public final void takeDamage(int amount) {
        if (!invulnerable && invulnTimer <= 0 && actionState != 153 && actionState != 141) {
            invulnTimer = 4;
            super.takeDamage(amount);
            return;
        }
    }

    /**
     * Steps the rescue bar. When the bar is done, it starts a timer effect, drops the held item,
     * frees carriedItem's slot, removes carriedItem and returns true so state 149 can end.
     */
    private boolean updateRescue() {
        GameObject.stepBar(progressBar);
        if (GameObject.isBarDone(progressBar)) {
            GameObject.createTimer(2, 34, position[0], position[1], 3000, 3, effectParam);
            releaseHeldItem();
            progressBar = null;
            GameObject.releaseSlot(carriedItem.params[4]);
            carriedItem.deactivate();
            carriedItem = null;
            return true;
        }

        return false;
    }

    /**
     * Draws heldItem centred over the box, 10 pixels above its top, advancing one animation frame
     * every 2 frames. It then clears the reference, so heldItem must be set again before each
     * draw.
     */
    public final void drawHeldItem(Graphics graphics, int viewX, int viewY) {
        if (heldItem != null) {
            SpriteSheet sheet = GameObject.getSheet(heldItem.params[1]);
            int frame = GameScreen.frameCounter / 2 % sheet.getAnimFrameCount(heldItem.params[0]);
            sheet.drawPart(graphics, heldItem.params[0], frame, ((bounds[0] + bounds[2]) / 2 >> 8) - viewX + heldItem.params[4], (bounds[1] >> 8) - viewY - 10, 0, 0, 0);
        }
        heldItem = null;
    }

    private void releaseHeldItem() {
        if (heldItem != null) {
            heldItem.deactivate();
            heldItem = null;
        }
    }

    /**
     * An ally with no target turns toward the object that hit it and goes idle. Every hit alerts
     * allies and adds to the hero's damageTaken, even when the hit is then ignored in state 141 or
     * passed to the vehicle.
     */
    public final void onHurt(GameObject attacker, int amount) {
        if (target == null && kind == 9) {
            target = attacker;
            direction = directionTo(attacker.position[0], attacker.position[1], true);
            actionState = 128;
            setSequence(0);
        }

        alertSelected();

        if (kind == 1) {
            GameScreen.damageTaken += amount;
        }

        if (actionState == 141) {
            return;
        }

        if (mountMode) {
            mountRef.takeDamage(amount);
            return;
        }
        takeDamage(amount);
    }

    /**
     * Gives allies in inputMode 0 fifteen ticks to keep a target, if a selected unit exists.
     */
    private static void alertSelected() {
        if (selectedUnit != null) {
            scrollCooldown2 = 15;
        }
    }

    /**
     * Runs the entry action for state, then stores state, so the stored value overrides any state
     * the entry action set. Example: 135 snaps through tryClimb, which may pick 136, and then 135
     * is stored. Scripted units refuse routing states 129 and 151 unless they are dying.
     */
    private void setState(int state) {
        if (scripted && this.actionState != 1 && (state == 129 || state == 151)) {
            return;
        }
        switch (state) {
            case 1:
                stateFlags |= 0x10;
                startRevive();
                break;
            case 128:
                resetState();
                break;
            case 129:
                routeTo(hero.position);
                break;
            case 135:
                tryClimb(false);
                break;
            case 151:
                routeTo(targetPos);
                break;
            default:
                break;
        }

        this.actionState = state;
    }

    // Searches rings around the hero for a climbable tile.
    private boolean findClimbSpot() {
        int tileX = (hero.position[0] >> 8) / 16;
        int tileY = (hero.position[1] >> 8) / 16;

        if (targetPos == null) {
            targetPos = new int[2];
        }

        // Rings 1 to 3 and steps 0 to 3 are tried in a fixed order, eight tiles per ring and step,
        // and the first tile with flag 64 wins; targetPos gets its centre. Example: a hero at
        // pixel (100, 50) is on tile (6, 3), so the first test is tile (5, 2), with centre (88,
        // 40) pixels.
        for (int ring = 1; ring < 4; ring++) {
            for (int step = 0; step < 4; step++) {
                if (GameScreen.hasTileFlags(tileX - ring + step, tileY - ring, 64)) {
                    targetPos[0] = (tileX - ring + step) * 16 + 8 << 8;
                    targetPos[1] = (tileY - ring) * 16 + 8 << 8;
                    return true;
                }
                if (GameScreen.hasTileFlags(tileX - ring - step, tileY - ring, 64)) {
                    targetPos[0] = (tileX - ring - step) * 16 + 8 << 8;
                    targetPos[1] = (tileY - ring) * 16 + 8 << 8;
                    return true;
                }
                if (GameScreen.hasTileFlags(tileX - ring + step, tileY + ring, 64)) {
                    targetPos[0] = (tileX - ring + step) * 16 + 8 << 8;
                    targetPos[1] = (tileY + ring) * 16 + 8 << 8;
                    return true;
                }
                if (GameScreen.hasTileFlags(tileX - ring - step, tileY + ring, 64)) {
                    targetPos[0] = (tileX - ring - step) * 16 + 8 << 8;
                    targetPos[1] = (tileY + ring) * 16 + 8 << 8;
                    return true;
                }
                if (GameScreen.hasTileFlags(tileX + step, tileY - ring + step, 64)) {
                    targetPos[0] = (tileX + step) * 16 + 8 << 8;
                    targetPos[1] = (tileY - ring + step) * 16 + 8 << 8;
                    return true;
                }
                if (GameScreen.hasTileFlags(tileX + step, tileY - ring - step, 64)) {
                    targetPos[0] = (tileX + step) * 16 + 8 << 8;
                    targetPos[1] = (tileY - ring - step) * 16 + 8 << 8;
                    return true;
                }
                if (GameScreen.hasTileFlags(tileX - step, tileY - ring + step, 64)) {
                    targetPos[0] = (tileX - step) * 16 + 8 << 8;
                    targetPos[1] = (tileY - ring + step) * 16 + 8 << 8;
                    return true;
                }
                if (GameScreen.hasTileFlags(tileX - step, tileY - ring - step, 64)) {
                    targetPos[0] = (tileX - step) * 16 + 8 << 8;
                    targetPos[1] = (tileY - ring - step) * 16 + 8 << 8;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Puts the selected ally into inputMode 1 and state 128, sets scripted and tries a ladder snap
     * for this unit. Nothing happens without a selected ally.
     */
    public final void startScript() {
        if (selectedUnit != null) {
            selectedUnit.inputMode = 1;
            selectedUnit.setState(128);
            scripted = true;
            tryClimb(false);
        }
    }

    public static void endScript() {
        scripted = false;
    }

    /**
     * Places the selected ally on the actor at index; selectedUnit must be non-null.
     */
    public static void moveSelectedTo(int index) {
        selectedUnit.setPositionFrom(GameScreen.makePoint(GameScreen.actors[index].position[0], GameScreen.actors[index].position[1]));
    }

    /**
     * Steps 1280 units (5 pixels) along the route per tick. The unit goes idle when the route ends
     * or failed (unless scripted), or when it is within 8192 units (32 pixels) of the hero.
     */
    private void followRoute() {
        int[] waypoint = GameScreen.newPoint();

        if ((routeResult == 2 || GameObject.stepAlongPath(lastRoute, 1280, routeBuffer, waypoint) == 1 || lastRoute == null && routeResult == 3) && !scripted) {
            setState(128);
            return;
        }
        if (GameScreen.vecLength(GameScreen.diffVec(hero.position, position)) < 8192) {
            setState(128);
            return;
        }
        direction = GameScreen.dirIndex8(GameScreen.diffVec(waypoint, position));
        setSequence(10);
        setPositionFrom(waypoint);
    }

    /**
     * Ally update per tick: pick a target by inputMode, handle hits and death, run the state
     * machine, then attack whenever a target exists and the state allows it.
     */
    private void updateAlly() {
        GameObject found = findTarget();

        switch (inputMode) {
            case 0:
                // Mode 0 counts the alert down, keeps or takes a target only while it lasts, and
                // drops the target afterwards.
                if (scrollCooldown2 > 0) {
                    scrollCooldown2--;
                }
                if (scrollCooldown2 > 0) {
                    if (target == null) {
                        target = found;
                    }
                    break;
                }
                target = null;
                break;
            case 1:
                // Mode 1 looks for a climb spot near the hero when the ally is not on a ladder and
                // not already heading to one; finding one starts state 151.
                if (pathing) {
                    if (target == null) {
                        target = found;
                    }
                    break;
                }
                if (actionState == 151) {
                    target = null;
                    break;
                }
                if (findClimbSpot()) {
                    setState(151);
                    break;
                }
                if (target == null) {
                    target = found;
                }
                break;
            default:
                break;
        }

        if (pendingHit) {
            pendingHit = false;
            checkDeath();
            if (health <= 0) {
                direction = 0;
                setSequence(39);
                setState(1);
                return;
            }
            if (actionState != 131) {
                setState(131);
                setSequence(44);
                return;
            }
        }

        // An ally at 0 health that is still active is forced into the dying state, even without
        // the hit signal.
        if (health <= 0 && actionState != 1 && active) {
            setSequence(39);
            setState(1);
            return;
        }

        switch (actionState) {
            case 1:
                if (animationEnded) {
                    stateFlags |= 0x10;
                }
                return;
            case 128:
                // Modes 0 and 1 face the hero (mode 1 the opposite way) and start following once
                // more than 32 pixels away.
                switch (inputMode) {
                    case 0:
                    case 1:
                        direction = GameScreen.dirIndex8(GameScreen.diffVec(hero.position, position));
                        if (inputMode == 1) {
                            direction = (direction + 4) % 8;
                        }
                        if (GameScreen.vecLength(GameScreen.diffVec(hero.position, position)) > 8192) {
                            setState(129);
                        }
                        break;
                    case 2:
                        resetState();
                        break;
                    default:
                        break;
                }
                break;
            case 129: {
                // When the hero is more than 32 pixels from the route end, setState(129) plans a
                // new route to the hero before the step.
                int[] routeEnd = GameScreen.makePoint(routeBuffer[5], routeBuffer[6]);
                int distance;
                if ((distance = GameScreen.vecLength(GameScreen.diffVec(hero.position, routeEnd))) > 8192) {
                    setState(129);
                    followRoute();
                    return;
                }
                followRoute();
                break;
            }
            // Keeps attacking a living target and drops a dead one.
            case 130:
                routeMode = 0;
                if (target != null) {
                    if (target.health > 0) {
                        performAttack();
                        return;
                    }
                    target = null;
                    return;
                }
                if (animationEnded) {
                    resetState();
                }
                return;
            case 131:
                if (animationEnded) {
                    resetState();
                }
                break;
            // On a ladder, mode 0 leaves to follow the hero. Mode 1 stays unless the hero is more
            // than 80 pixels (20480 units) away or the ally is off camera; in a script it stays
            // regardless.
            case 135:
                switch (inputMode) {
                    case 0:
                        setState(129);
                        clearQueued();
                        break;
                    case 1:
                        direction = GameScreen.dirIndex8(GameScreen.diffVec(hero.position, position));
                        if (inputMode == 1) {
                            direction = (direction + 4) % 8;
                        }
                        if (!scripted && (GameScreen.vecLength(GameScreen.diffVec(hero.position, position)) > 20480 || !GameObject.overlapsBox(this, GameScreen.cameraBounds))) {
                            setState(129);
                            clearQueued();
                        }
                        break;
                    case 2:
                        resetState();
                        break;
                    default:
                        break;
                }
                break;
            // Walks to the climb spot, switching to 129 when the hero gets too far or the ally
            // leaves the camera. When the route ends, the ally snaps to targetPos and enters state
            // 135.
            case 151: {
                int[] waypoint = GameScreen.newPoint();
                if (GameObject.stepAlongPath(lastRoute, 1280, routeBuffer, waypoint) != 1 && (lastRoute != null || routeResult != 3)) {
                    direction = GameScreen.dirIndex8(GameScreen.diffVec(waypoint, position));
                    setSequence(10);
                    setPositionFrom(waypoint);
                    if (GameScreen.vecLength(GameScreen.diffVec(hero.position, position)) <= 20480 && GameObject.overlapsBox(this, GameScreen.cameraBounds)) {
                        break;
                    }
                    setState(129);
                    clearQueued();
                    break;
                }
                setPositionFrom(targetPos);
                setState(135);
                return;
            }
            default:
                resetState();
                break;
        }

        // Any ally with a target attacks as soon as its state allows, whatever its mode.
        if ((animationEnded || !isWaiting()) && target != null) {
            actionState = 130;
            performAttack();
        }
    }

    /**
     * Plans only when the grid is ready and a destination is given. Results 1 and 3 store the path
     * and set routeBuffer from the current position to the destination.
     */
    private boolean planRoute(int[] destination) {
        if (!GameObject.gridReady) {
            return false;
        }
        if (destination == null) {
            return false;
        }

        routeResult = GameObject.findPath(position, destination);

        if (routeResult != 1 && routeResult != 3) {
            return false;
        }
        lastRoute = GameObject.takePath();

        GameObject.initPathCursor(routeBuffer, position, destination);
        return true;
    }

    /**
     * After a successful plan, faces along the cardinal direction toward the destination; scripts
     * block it.
     */
    private void routeTo(int[] destination) {
        if (scripted) {
            return;
        }
        if (planRoute(destination)) {
            direction = GameScreen.dirCardinal(destination, position);
        }
    }

    /**
     * Lays out a bar 18 by 4 pixels, centred on x and 3 pixels above the box top. The fill in
     * index 0 is value/max on a 0..25600 scale, so max must not be 0, or the integer division
     * throws. Example: 30 of 60 gives 12800, which drawBar shows as 9 of 18 pixels.
     */
    public static void layoutBar(int[] bar, int[] box, int value, int max, int x) {
        bar[4] = 18;
        bar[5] = 4;
        bar[0] = 25600 * value / max;

        bar[2] = (x >> 8) - (bar[4] >> 1);
        bar[3] = (box[1] >> 8) - bar[5] - 3;
    }

    /**
     * Draws the fill in the colour from bar[6] and the outline in 65492, offset by the view; a
     * null bar draws nothing.
     */
    public static void drawBar(int[] bar, Graphics graphics, int viewX, int viewY) {
        if (bar == null) {
            return;
        }
        graphics.setColor(bar[6]);
        graphics.fillRoundRect(bar[2] - viewX, bar[3] - viewY, bar[4] * bar[0] / 25600, bar[5], 2, 2);
        graphics.setColor(65492);
        graphics.drawRoundRect(bar[2] - viewX, bar[3] - viewY, bar[4], bar[5], 2, 2);
    }

    /**
     * Builds the shared revive bar under this unit, plus a marker object linked both ways through
     * parent. A second call while the bar exists does nothing.
     */
    private void startRevive() {
        if (reviveBar == null) {
            reviveBar = GameObject.createStatBar(25600, 768, bounds, 16711680);
            reviveBar[2] = bounds[0] >> 8;
            reviveBar[3] = (bounds[3] >> 8) - reviveBar[5] + 3;
            reviveBar[4] = 24;
            reviveBar[5] = 4;

            parent = new GameObject(2, 45, position[0], position[1], 0, 47);
            GameObject.addExtraObject(parent);
            parent.parent = this;
        }
    }

    /**
     * On each tick in state 152 when the action key is just pressed, the bar steps up; otherwise
     * it drains by 181, so a full bar empties in about 141 ticks. A full bar revives rescueTarget,
     * and either end removes the marker and finishes the revive.
     */
    private void updateRevive() {
        if (reviveBar == null) {
            return;
        }

        if (GameScreen.isKeyJustPressed(16416) && actionState == 152) {
            GameObject.stepBar(reviveBar);
            pendingAction = 0;
        } else {
            int value = (int) (reviveBar[0] - 181L);
            GameObject.setBarValue(reviveBar, value);
        }

        if (reviveBar[0] >= 25600 || reviveBar[0] <= 0) {
            if (reviveBar[0] >= 25600) {
                ((Unit) rescueTarget).revive();
            }

            if (rescueTarget != null) {
                rescueTarget.parent.deactivate();
                rescueTarget.parent = null;
            }
            reviveBar = null;
            reviving = false;
            rescueTarget = null;
        }
    }

    /**
     * Returns the unit at half health, in follow state 129, with the dying bit 0x10 cleared.
     */
    public final void revive() {
        health = maxHealth / 2;
        setState(129);
        reviveBar = null;
        stateFlags &= ~0x10;
    }

    /**
     * Moves the hero to team -1 and drops its target, then resets shared targets, paths and the
     * HUD.
     */
    final void enterAutoMode() {
        autoMode = true;
        team = -1;
        GameScreen.resetTargets();
        GameScreen.resetPaths();
        target = null;
        GameScreen.refreshHud();
    }

    final void exitAutoMode() {
        autoMode = false;
        team = 0;
        GameScreen.resetTargets();
        GameScreen.resetPaths();
        GameScreen.refreshHud();
    }

    /**
     * Clears the vehicle hit signal with a blink. Vehicle sequence groups (sequence / 16) 1 and 4
     * end the ride through dismount; other groups steer through handleFollower. Group 2, or a
     * detached vehicle, skips adjustScale.
     */
    private void updateMount() {
        if (mountRef.pendingHit) {
            GameScreen.blinkCount = 7;
            mountRef.pendingHit = false;
        }
        if (mountRef.sequence / 16 != 2 && !detached) {
            mountRef.adjustScale(1);
        }
        if (mountRef.sequence / 16 != 1 && mountRef.sequence / 16 != 4) {
            handleFollower();
            if (mountRef.scale != 0) {
                if (idleTicks < 8) {
                    idleTicks++;
                    return;
                }
                idleTicks = 0;
            }
            return;
        }
        dismount(mountRef.sequence / 16);
        mountRef.scale = 3000;
    }

    /**
     * Idles the ally and sets inputMode 2, which keeps it idle.
     */
    public final void stopFollowing() {
        setState(128);
        inputMode = 2;
    }

    final boolean isFollower() {
        if (this != hero) {
            return true;
        }
        return false;
    }

    /**
     * Clears per-level shared state; hero must exist. A mounted hero is only marked with
     * dismountState 2, not dismounted here.
     */
    static void resetLevel() {
        scrollCooldown2 = 0;
        turnDelay = 0;
        cameraTarget = null;
        reviveBar = null;
        scripted = false;
        hero.target = null;
        if (selectedUnit != null) {
            selectedUnit.target = null;
        }
        GameScreen.blinkCount = 0;
        hero.home = null;
        flags = 0;
        autoMode = false;
        aiming = false;
        reviving = false;
        hero.carriedItem = null;
        GameScreen.clearEffects();

        if (hero.mountMode) {
            hero.dismountState = 2;
        }

        GameScreen.setCameraMode(0);
        clearCamera();
        detached = false;
    }

    private static void initCamera() {
        cameraState = 0;
        cameraOffset = new int[2];
    }

    public static void clearCamera() {
        flags = GameScreen.bitClear(flags, 16);
        cameraState = 0;
        cameraOffset = null;
        cameraAnchor = null;
    }

    /**
     * Axis 1 puts the vertical scan line on the target's screen x, and axis 2 puts the horizontal
     * line on its screen y. Nothing happens without offsets and a target.
     */
    private static void trackTarget(int axis) {
        if (cameraOffset != null && cameraTarget != null) {
            if (axis == 1) {
                cameraOffset[0] = (cameraTarget.position[0] >> 8) - GameScreen.cameraX;
                return;
            }
            if (axis == 2) {
                cameraOffset[1] = (cameraTarget.position[1] >> 8) - GameScreen.cameraY;
            }
            return;
        }
    }

    /**
     * Spawns the focus effect 100 pixels above the scan crossing and moves to state 3. When the
     * anchor's params[4] is 1, it also locks input for the effect length plus 15 ticks.
     * cameraAnchor must be set.
     */
    private void spawnFocus() {
        focuscursor = new GameObject(12, 8, GameScreen.cameraX + cameraOffset[0] << 8, (GameScreen.cameraY + cameraOffset[1] << 8) - 25600, 0, 49);
        GameObject.addExtraObject(focuscursor);
        cameraState = 3;

        GameScreen.playSoundSimple(8);

        if (cameraAnchor.params[4] == 1) {
            GameScreen.lockInput(GameObject.countSequenceParts(12, 8, false) + 15);
        }
    }

    /**
     * Each action key press advances the scan. From state 0: focusUnit 0 or 1 starts the
     * horizontal sweep (state 1), focusUnit 2 the vertical sweep (state 2), and a missing or dead
     * target falls back to focusUnit 0. Later presses: focusUnit 0 goes from state 1 to 2 and then
     * fires the focus, 1 fires from state 1, and 2 fires from state 2.
     */
    private void stepCameraMode() {
        switch (cameraState) {
            case 0:
                initCamera();
                switch (focusUnit) {
                    case 0:
                        cameraState = 1;
                        break;
                    case 1:
                        if (cameraTarget != null && cameraTarget.health > 0) {
                            trackTarget(focusUnit);
                            cameraState = 1;
                            break;
                        }
                        focusUnit = 0;
                        cameraState = 1;
                        break;
                    case 2:
                        if (cameraTarget != null && cameraTarget.health > 0) {
                            trackTarget(focusUnit);
                            cameraState = 2;
                            break;
                        }
                        focusUnit = 0;
                        cameraState = 1;
                        break;
                    default:
                        break;
                }
                return;
            case 1:
                switch (focusUnit) {
                    case 0:
                        cameraState = 2;
                        break;
                    case 1:
                        spawnFocus();
                        break;
                    default:
                        break;
                }
                return;
            case 2:
                switch (focusUnit) {
                    case 0:
                        spawnFocus();
                        return;
                    case 1:
                        return;
                    case 2:
                        spawnFocus();
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Ends the scan if the anchor went inactive. Otherwise the tracked axis follows the target and
     * the free line moves 4 pixels per tick, wrapping at 240 or 320. State 3 waits for the focus
     * effect to end.
     */
    private void updateCameraScan() {
        if (cameraAnchor != null && !cameraAnchor.active) {
            clearCamera();
            return;
        }

        trackTarget(focusUnit);

        switch (cameraState) {
            case 0:
                return;
            case 1:
                cameraOffset[1] = (cameraOffset[1] + 4) % 240;
                return;
            case 2:
                cameraOffset[0] = (cameraOffset[0] + 4) % 320;
                return;
            case 3:
                if (!focuscursor.active) {
                    focuscursor = null;
                    cameraState = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws the scan lines for the current state; a line that has stopped sweeping blinks between
     * white and red on alternate ticks.
     */
    public final void drawCameraOverlay(Graphics graphics) {
        switch (cameraState) {
            case 0:
                return;
            case 1:
                switch (focusUnit) {
                    case 0:
                        drawScanLine(true, 1, 0, graphics);
                        break;
                    case 1:
                        drawScanLine(true, 0, GameScreen.tick % 2, graphics);
                        drawScanLine(true, 1, 0, graphics);
                        break;
                    default:
                        break;
                }
                drawFocus(graphics);
                return;
            case 2:
                switch (focusUnit) {
                    case 0:
                        drawScanLine(true, 1, GameScreen.tick % 2, graphics);
                        drawScanLine(true, 0, 0, graphics);
                        break;
                    case 2:
                        drawScanLine(true, 0, 0, graphics);
                        drawScanLine(true, 1, GameScreen.tick % 2, graphics);
                        break;
                    default:
                        break;
                }
                drawFocus(graphics);
                return;
            case 3:
                drawFocus(graphics);
                break;
            default:
                break;
        }
    }

    /**
     * Axis 0 draws a full-height vertical line at the x offset, and axis 1 a full-width horizontal
     * line, both sized for a 320 by 240 screen.
     */
    private static void drawScanLine(boolean visible, int axis, int colorIndex, Graphics graphics) {
        if (visible) {
            graphics.setColor(colorPair[colorIndex]);

            if (axis == 0) {
                graphics.drawLine(cameraOffset[0], 0, cameraOffset[0], 240);
                return;
            }
            if (axis == 1) {
                graphics.drawLine(0, cameraOffset[1], 320, cameraOffset[1]);
            }
        }
    }

    /**
     * Draws the focus sprite on a living target, and the target's mark on any target.
     */
    private void drawFocus(Graphics graphics) {
        if (cameraTarget != null && cameraTarget.health > 0) {
            GameScreen.drawSprite(graphics, 12, 9, GameScreen.tick % GameObject.countSequenceParts(12, 9, true), (cameraTarget.position[0] >> 8) - GameScreen.cameraX,
                    (cameraTarget.position[1] >> 8) - GameScreen.cameraY, 0, 0);
        }

        if (cameraTarget != null) {
            cameraTarget.drawMark(graphics);
        }
    }

    /**
     * Holds the camera and starts escorting, so the turret rules apply; the unit faces 0.
     */
    public final void lockView() {
        GameObject.holdCamera = true;
        escorting = true;
        direction = 0;
    }

    /**
     * Puts the unit 3072 units (12 pixels) left of the vehicle's box and gives it new base stats.
     * The vehicle gets a position array of its own through makePoint.
     */
    public final void dismountVehicle() {
        mountMode = false;
        GameObject.holdCamera = false;
        direction = 0;
        escorting = false;
        attributes = GameObject.createStats(0);

        setPosition(mountRef.getBoundsBox()[0] - 3072, position[1]);
        mountRef.position = GameScreen.makePoint(mountRef.position[0], mountRef.position[1]);
        mountRef = null;
        dismountState = 0;
    }

    /**
     * Marks the vehicle detached and halts it by zeroing its velocity and scale; does nothing when
     * no vehicle is set.
     */
    public final void stopVehicle() {
        if (mountRef != null) {
            detached = true;
            GameObject first = mountRef;
            GameObject second = mountRef;
            mountRef.velocityY = 0;
            second.velocityX = 0;
            first.scale = 0;
        }
    }

    void command() {
        startScript();
    }

    static void clearDragging() {
        selectedUnit = null;
    }

    void snapToGround() {
        setPosition(position[0], position[1]);
    }

    static void clearDanger() {
        dangerArea = null;
        dangerTarget = null;
    }

    static void triggerStun() {
        hero.stunned = true;
    }

    private void dismount(int mode) {
        dismountState = mode;
    }

    /**
     * Enters the dying state at 0 health or less.
     */
    private void checkDeath() {
        if (health <= 0)
            setState(1);
    }

    private int directionTo(int x, int y, boolean fine) {
        return GameScreen.dirOctant(new int[] {x, y}, position);
    }

    private void fireShot(int x, int y, int targetX, int targetY, int dir) {
        GameObject.spawnBurstAt(targetX, targetY, dir);
    }
}
