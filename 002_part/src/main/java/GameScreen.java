import com.hellomoto.fullscreen.FullCn;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Full-screen canvas that owns the input flags, screen metrics and the one game-loop thread. All
 * state is static, and the last constructed instance is kept in instance.
 */
public final class GameScreen extends FullCn implements Runnable {

    /**
     * Set by the constructor; the splash scene reads the screen height through it.
     */
    static GameScreen instance;
    static boolean running;
    static int scene;  // 1=game, 2=pause menu, 3=main menu, 4=loading, 5=splash, 6=level end, 7=help, 8=after death, 9=intro
    static int sizeTier;  // size tier: 0=big(w>220), 1=mid(140..220), 2=small(<140)
    public static boolean soundOn;
    public static boolean wavFailed;
    public static boolean midiFailed;  // the MIDI track could not be loaded
    private static boolean altKeyCodes;
    static int screenWidth;
    static int screenHeight;
    static int halfWidth;
    static int halfHeight;
    static int thirdHeight;
    static int sixthHeight;
    /**
     * Indexed by key slot (0..13); set on a key press and cleared with clearKeyPresses, so one
     * press is handled once.
     */
    static boolean[] keysPressed = new boolean[14];
    /**
     * Same slots as keysPressed but held while the key stays down; the drag logic also sets
     * entries here to fake held directions.
     */
    static boolean[] keysDown = new boolean[14];
    /**
     * A drag is turned into direction or action keys each frame in the game scene; some states
     * clear it once used.
     */
    static boolean pointerDragged;
    /**
     * A single tap; each scene that handles it clears it so it is not seen twice.
     */
    static boolean pointerTapped;
    public static int pointerX;
    public static int pointerY;

    /**
     * Sets up screen metrics and sounds and starts the game thread; the constructor returns while
     * that thread already runs, so every field it uses must be set before start.
     */
    public GameScreen() {
        // Collect garbage before the large image and sound loads to leave as much heap as possible
        // for them.
        System.gc();
        setFullScreenMode(true);
        instance = this;
        // Some handsets report a different key code for the same game action; this flag records
        // which set of codes is in use.
        altKeyCodes = getKeyCode(8) == -20;
        screenWidth = getWidth();
        screenHeight = getHeight();
        // Example: a 176-pixel-wide screen gives tier 1, a 240-pixel one tier 0, a 128-pixel one
        // tier 2. Exactly 220 counts as mid and 140 as mid.
        if (screenWidth > 220) {
            sizeTier = 0;
        } else if (screenWidth >= 140) {
            sizeTier = 1;
        } else {
            sizeTier = 2;
        }
        // Integer division drops the remainder: a 176x208 screen gives 88, 104, 69 and 34.
        halfWidth = screenWidth / 2;
        halfHeight = screenHeight / 2;
        thirdHeight = screenHeight / 3;
        sixthHeight = screenHeight / 6;

        // Load UI images
        try {
            // A missing image leaves the later fields null; the empty catch means loading goes on
            // without them.
            MenuScreen.sampleImage = Image.createImage("/u/sp.png");
            MenuScreen.tileImage = Image.createImage("/u/t.png");
            MenuScreen.image = Image.createImage("/u/arr1.png");
        } catch (IOException ex) {
        }

        byte[] lang;
        // With no stored language record the first language (0) is used; otherwise the first
        // stored byte is both the language and the starting menu selection.
        MenuScreen.selection = Midlet.language = (lang = Midlet.loadRecord("lang")) == null ? 0 : (int) lang[0];
        // Start on the splash scene; settings are read there on its first tick.
        scene = 5;

        // Load WAV sounds (index 0-5)
        try {
            // Seven slots: six WAV effects at 0..5 and the looped MIDI track at 6.
            Midlet.players = new Player[7];
            // If any effect fails, the rest are skipped and wavFailed is set; slots already made
            // stay filled, later ones stay null.
            for (int i = 0; i < 6; i++) {
                // The resource is opened through a String class object so the path is resolved
                // from the root of the JAR.
                Midlet.players[i] = Manager.createPlayer(
                        "".getClass().getResourceAsStream(new StringBuffer("/s/").append(i).append(".wav").toString()),
                        "audio/x-wav");
                // realize then prefetch acquires the decoder and buffers now, so playback later
                // starts without a load delay.
                Midlet.players[i].realize();
                // Volume is forced to full; a player without a VolumeControl throws here and ends
                // up in the catch below.
                VolumeControl vc = (VolumeControl) Midlet.players[i].getControl("VolumeControl");
                vc.setLevel(100);
                Midlet.players[i].prefetch();
            }
        } catch (Exception ex) {
            // Free what the failed load left before going on with the MIDI track.
            System.gc();
            wavFailed = true;
        }

        // Load looped MIDI track (index 6)
        try {
            // The MIDI load is tried even when the effects failed, so music and effects fail
            // independently.
            Midlet.players[6] = Manager.createPlayer("".getClass().getResourceAsStream("/s/6.mid"), "audio/midi");
            Midlet.players[6].realize();
            VolumeControl vc = (VolumeControl) Midlet.players[6].getControl("VolumeControl");
            vc.setLevel(100);
            Midlet.players[6].prefetch();
            // Loops the track 100 times rather than without end.
            Midlet.players[6].setLoopCount(100);
        } catch (Exception ex) {
            System.gc();
            midiFailed = true;
        }

        // The loop must start last: it reads the players, images and screen fields set above.
        Thread gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Game loop on its own thread: each pass updates the current scene, paints, then waits out the
     * rest of a 50 ms frame. It stops only when running is cleared elsewhere.
     */
    public final void run() {
        // Cleared elsewhere to stop the loop; the flag is checked once per frame, so the current
        // frame always finishes.
        running = true;

        // Every scene keeps its state in static fields, so the scene number alone decides what the
        // next pass does; setting scene inside a case takes effect on the next frame.
        while (running) {
            // Frame start time, used by the wait at the end of the pass.
            long frameStart = System.currentTimeMillis();

            switch (scene) {
                case 1:  // game
                    // A tap in the bottom 20-pixel strip acts as a soft key: the left 40 pixels
                    // open the pause menu (slot 12), the right 20 pixels open help (slot 13).
                    if (pointerTapped && pointerY > screenHeight - 20) {
                        if (pointerX < 40) {
                            pointerTapped = false;
                            keysPressed[12] = true;
                        } else if (pointerX > screenWidth - 20) {
                            pointerTapped = false;
                            keysPressed[13] = true;
                        }
                    }
                    // Turns a drag into actions: tapping on a soldier, lever, exit, teleport or
                    // bomb acts as the action key (slot 5); otherwise the drag is read as movement
                    // further down.
                    dragCheck: {
                        if (pointerDragged) {
                            // Held keys are dropped first so only the drag decides this frame's
                            // input.
                            clearKeys();
                            // Screen position of the player; drag deltas are measured from it, so
                            // a drag right of the player gives a positive dragDeltaX.
                            GameData.screenPlayerX = GameData.playerX - GameData.cameraX;
                            GameData.screenPlayerY = GameData.playerY - GameData.cameraY;
                            GameData.dragDeltaX = pointerX - GameData.screenPlayerX;
                            GameData.dragDeltaY = pointerY - GameData.screenPlayerY;
                            // Adding the camera turns the screen touch into map coordinates.
                            int touchX = pointerX + GameData.cameraX;
                            int touchY = pointerY + GameData.cameraY;
                            int depthShift = 0;
                            if (GameData.threeD) {
                                // undo the perspective stretch of the 3D view
                                depthShift = (touchY - GameData.cameraY - GameData.horizonY) * (GameData.nearTileSize - GameData.tileSize) / (GameData.tileSize << 1);
                            }
                            int mapY = touchY - depthShift;
                            // Bit 0x10 on the touched tile with a near-vertical drag (less than 8
                            // pixels sideways) is taken as the up key below; anything else looks
                            // for an object to use.
                            if ((GameData.tileFlags(touchX, mapY) & 0x10) != 16 || GameData.abs(GameData.dragDeltaX) >= 8) {
                                GameData.loopIndex = 0;
                                while (GameData.loopIndex < GameData.soldierCount) {
                                    // Soldier hit box: 30 pixels wide and 30 pixels tall above the
                                    // feet.
                                    if (touchX > GameData.soldierX[GameData.loopIndex] - 15 && touchX < GameData.soldierX[GameData.loopIndex] + 15 && mapY > GameData.soldierY[GameData.loopIndex] - 30
                                            && mapY < GameData.soldierY[GameData.loopIndex]) {
                                        keysDown[5] = true;
                                        break dragCheck;
                                    }
                                    GameData.loopIndex++;
                                }
                                GameData.loopIndex = 0;
                                while (GameData.loopIndex < GameData.leverCount) {
                                    // Lever hit box: 16 pixels wide and 15 pixels above its base.
                                    if (touchX > GameData.leverX[GameData.loopIndex] - 8 && touchX < GameData.leverX[GameData.loopIndex] + 8 && mapY > GameData.leverY[GameData.loopIndex] - 15
                                            && mapY < GameData.leverY[GameData.loopIndex]) {
                                        keysDown[5] = true;
                                        break dragCheck;
                                    }
                                    GameData.loopIndex++;
                                }
                                // Exit hit box: within 10 pixels sideways and up to 50 pixels
                                // below its top.
                                if (GameData.abs(touchX - GameData.exitX) < 10 && mapY > GameData.exitY && mapY < GameData.exitY + 50) {
                                    keysDown[5] = true;
                                } else {
                                    GameData.loopIndex = 0;
                                    while (GameData.loopIndex < GameData.teleportCount) {
                                        if (GameData.abs(touchX - GameData.teleportX[GameData.loopIndex]) < 10 && mapY > GameData.teleportY[GameData.loopIndex] && mapY < GameData.teleportY[GameData.loopIndex] + 50
                                                && GameData.abs(touchX) < 20) {
                                            keysDown[5] = true;
                                            break dragCheck;
                                        }
                                        GameData.loopIndex++;
                                    }
                                    GameData.loopIndex = 0;
                                    while (GameData.loopIndex < GameData.bombCount) {
                                        // Bomb hit box: 24 pixels wide, 19 pixels above its base.
                                        if (touchX > GameData.bombX[GameData.loopIndex] - 12 && touchX < GameData.bombX[GameData.loopIndex] + 12 && mapY > GameData.bombY[GameData.loopIndex] - 19
                                                && mapY < GameData.bombY[GameData.loopIndex]) {
                                            keysDown[5] = true;
                                            break;
                                        }
                                        GameData.loopIndex++;
                                    }
                                }
                            } else {
                                // The pointer flags are cleared so the same drag is not read again
                                // as movement.
                                keysDown[2] = true;
                                pointerDragged = false;
                                pointerTapped = false;
                            }
                        }
                    }
                    // A tap that hit no soft key or object only clears the held keys.
                    if (pointerTapped) {
                        pointerTapped = false;
                        clearKeys();
                    }
                    // Turns this frame's keys into a player state change. Only the branch for the
                    // current state runs, and breaking out of the block ends the input handling
                    // for this frame.
                    stateInput: {
                        // Pause opens the menu scene; keys are cleared so the press does not carry
                        // into the menu.
                        if (keysPressed[12]) {
                            Midlet.nextSound = 5;
                            MenuScreen2.loadMenu();
                            scene = 2;
                            clearKeys();
                            clearKeyPresses();
                        } else if (keysPressed[13]) {
                            Midlet.nextSound = 5;
                            // Clearing hintPending keeps a pending hint from popping up over the
                            // help page this opens.
                            GameData.hintPending = 0;
                            GameData.fullRedraw = true;
                            HelpScreen.loadStage(HelpScreen.phase);
                            // Help returns to the game scene when closed.
                            HelpScreen.returnScene = 1;
                            HelpScreen.hideArrows = true;
                            scene = 7;
                            clearKeys();
                            clearKeyPresses();
                        } else if (GameData.playerState == 1) {
                            if (pointerDragged) {
                                // A drag more than 30 pixels up towards the facing side is a jump;
                                // any other drag walks left or right.
                                if (GameData.dragDeltaY < -30 && (GameData.facing > 0 && GameData.dragDeltaX > 0 || GameData.facing < 0 && GameData.dragDeltaX < 0)) {
                                    keysDown[2] = true;
                                } else if (GameData.dragDeltaX > 0) {
                                    keysDown[6] = true;
                                } else if (GameData.dragDeltaX < 0) {
                                    keysDown[4] = true;
                                }
                            }
                            if (keysDown[5]) {
                                // Bit 0x200 on the tile at the player's feet with the key in hand
                                // starts the unlock animation (state 30) and uses up the key.
                                if ((GameData.tileFlags(GameData.playerX, GameData.playerY - 1) & 0x200) == 512 && GameData.hasKey) {
                                    GameData.hasKey = false;
                                    GameData.fullRedraw = true;
                                    GameData.playerState = 30;
                                    GameData.stateTimer = 0;
                                    break stateInput;
                                }
                                GameData.loopIndex = 0;
                                while (GameData.loopIndex < GameData.teleportCount) {
                                    // The teleport top sits 38 pixels above the player's feet, so
                                    // the row must match exactly and the pad must be fully open
                                    // (state 2).
                                    if (GameData.playerY - 38 == GameData.teleportY[GameData.loopIndex] && GameData.teleportState[GameData.loopIndex] == 2 && GameData.abs(GameData.playerX - GameData.teleportX[GameData.loopIndex]) < 15) {
                                        GameData.activeTeleport = GameData.loopIndex;
                                        GameData.playerState = 37;
                                        GameData.playerFrame = 53;
                                        break stateInput;
                                    }
                                    GameData.loopIndex++;
                                }
                                // The exit is used only when fully open (state 2) and within 25
                                // pixels sideways.
                                if (GameData.playerY - 38 == GameData.exitY && GameData.exitState == 2 && GameData.abs(GameData.playerX - GameData.exitX) < 25) {
                                    GameData.playerState = 40;
                                    GameData.playerFrame = 53;
                                    break stateInput;
                                }
                                GameData.loopIndex = 0;
                                while (GameData.loopIndex < GameData.soldierCount) {
                                    // A soldier on the same row and 15 to 60 pixels ahead, and not
                                    // dead (10), starts a run-up to kick it (state 35).
                                    if (GameData.playerY == GameData.soldierY[GameData.loopIndex] && GameData.soldierState[GameData.loopIndex] != 10 && (GameData.facing > 0 && GameData.playerX > GameData.soldierX[GameData.loopIndex] - 60
                                            && GameData.playerX < GameData.soldierX[GameData.loopIndex] - 15
                                            || GameData.facing < 0 && GameData.playerX > GameData.soldierX[GameData.loopIndex] + 15 && GameData.playerX < GameData.soldierX[GameData.loopIndex] + 60)) {
                                        GameData.targetSoldier = GameData.loopIndex;
                                        GameData.playerState = 35;
                                        // Run-up speed is 4 pixels per frame towards the soldier.
                                        GameData.speedX = GameData.facing << 2;
                                        GameData.playerFrame = 0;
                                        break stateInput;
                                    }
                                    GameData.loopIndex++;
                                }
                                GameData.loopIndex = 0;
                                while (GameData.loopIndex < GameData.leverCount) {
                                    // The reach point is the player's front edge; a lever within
                                    // 14 pixels of it on the same row is pulled (state 7).
                                    if (GameData.abs(GameData.playerX + GameData.facing * GameData.bodyHalfWidth - GameData.leverX[GameData.loopIndex] - 4) < 14 && GameData.playerY == GameData.leverY[GameData.loopIndex]) {
                                        GameData.playerState = 7;
                                        GameData.stateTimer = 0;
                                        GameData.activeLever = GameData.loopIndex;
                                        clearKeys();
                                        break stateInput;
                                    }
                                    GameData.loopIndex++;
                                }
                                GameData.loopIndex = 0;
                                while (GameData.loopIndex < GameData.bombCount) {
                                    // A bomb at the front edge within 12 pixels and 2 rows is
                                    // armed or defused (state 14), unless it has already gone off
                                    // (81).
                                    if (GameData.playerX + GameData.facing * GameData.bodyHalfWidth >= GameData.bombX[GameData.loopIndex] - 12 && GameData.playerX + GameData.facing * GameData.bodyHalfWidth <= GameData.bombX[GameData.loopIndex] + 12
                                            && GameData.playerY >= GameData.bombY[GameData.loopIndex] - 2 && GameData.playerY <= GameData.bombY[GameData.loopIndex] + 2 && GameData.bombTimer[GameData.loopIndex] != 81) {
                                        GameData.playerState = 14;
                                        GameData.stateTimer = 0;
                                        GameData.activeBomb = GameData.loopIndex;
                                        break stateInput;
                                    }
                                    GameData.loopIndex++;
                                }
                                // Holding a grenade and pressing action starts aiming (state 34)
                                // with a gauge that runs up to 40.
                                if (GameData.heldGrenade != -1) {
                                    GameData.playerState = 34;
                                    GameData.stateTimer = 0;
                                    GameData.gaugeColor = 15597568;
                                    GameData.gaugeMax = 40;
                                    GameData.gaugeValue = 0;
                                    // The grenade goes to state 3 while held in the aim pose.
                                    GameData.grenadeState[GameData.heldGrenade] = 3;
                                    GameData.fullRedraw = true;
                                    clearKeys();
                                    break stateInput;
                                }
                            }
                            // Pressing the opposite way first plays a turn (state 13) instead of
                            // walking; speed and facing are set either way.
                            if (keysDown[6]) {
                                if (GameData.facing == -1) {
                                    GameData.playerState = 13;
                                } else {
                                    GameData.playerState = 2;
                                }
                                GameData.speedX = 4;
                                GameData.facing = 1;
                            } else if (keysDown[4]) {
                                if (GameData.facing == 1) {
                                    GameData.playerState = 13;
                                } else {
                                    GameData.playerState = 2;
                                }
                                GameData.speedX = -4;
                                GameData.facing = -1;
                            } else if (keysDown[2]) {
                                // Bit 0x10 under the player makes up a climb (state 21) instead of
                                // a jump; otherwise soldiers, teleports and the exit come before
                                // jumping.
                                if ((GameData.tileFlags(GameData.playerX, GameData.playerY - 1) & 0x10) != 16) {
                                    GameData.loopIndex = 0;
                                    while (GameData.loopIndex < GameData.soldierCount) {
                                        if (GameData.playerY == GameData.soldierY[GameData.loopIndex] && GameData.soldierState[GameData.loopIndex] != 10 && (GameData.facing > 0
                                                && GameData.playerX > GameData.soldierX[GameData.loopIndex] - 60 && GameData.playerX < GameData.soldierX[GameData.loopIndex] - 15
                                                || GameData.facing < 0 && GameData.playerX > GameData.soldierX[GameData.loopIndex] + 15 && GameData.playerX < GameData.soldierX[GameData.loopIndex] + 60)) {
                                            GameData.targetSoldier = GameData.loopIndex;
                                            GameData.playerState = 35;
                                            GameData.speedX = GameData.facing << 2;
                                            GameData.playerFrame = 0;
                                            break stateInput;
                                        }
                                        GameData.loopIndex++;
                                    }
                                    GameData.loopIndex = 0;
                                    while (GameData.loopIndex < GameData.teleportCount) {
                                        if (GameData.playerY - 38 == GameData.teleportY[GameData.loopIndex] && GameData.teleportState[GameData.loopIndex] == 2 && GameData.abs(GameData.playerX - GameData.teleportX[GameData.loopIndex]) < 15) {
                                            GameData.activeTeleport = GameData.loopIndex;
                                            GameData.playerState = 37;
                                            GameData.playerFrame = 53;
                                            break stateInput;
                                        }
                                        GameData.loopIndex++;
                                    }
                                    if (GameData.playerY - 38 == GameData.exitY && GameData.exitState == 2 && GameData.abs(GameData.playerX - GameData.exitX) < 25) {
                                        GameData.playerState = 40;
                                        GameData.playerFrame = 53;
                                    } else {
                                        // Jump (state 5): the starting speed depends on what the
                                        // player stands on.
                                        GameData.playerState = 5;
                                        // Jumping off a lift or platform drops the link so the
                                        // player no longer moves with it.
                                        if (GameData.currentLift != -1) {
                                            GameData.currentLift = -1;
                                            GameData.speedY = -7;
                                            GameData.speedX = GameData.facing;
                                            GameData.playerFrame = 14;
                                        } else if (GameData.currentPlatform != -1) {
                                            GameData.currentPlatform = -1;
                                            GameData.speedY = -4;
                                            GameData.speedX = GameData.facing;
                                            GameData.playerFrame = 14;
                                        } else if (GameData.currentBox != -1) {
                                            GameData.currentBox = -1;
                                            if (GameData.facing > 0) {
                                                // From a box, a jump towards a blocked tile goes
                                                // straight up; towards open space it goes as a long
                                                // 8-pixel leap.
                                                if ((GameData.tileFlags(GameData.playerX + GameData.reachWidth, GameData.playerY - 1) & 0x20) != 32
                                                        && GameData.tileFlags(GameData.playerX + GameData.reachWidth, GameData.playerY - 1) != 0) {
                                                    GameData.speedX = GameData.facing;
                                                    GameData.speedY = -7;
                                                } else {
                                                    GameData.speedY = -5;
                                                    GameData.speedX = 8;
                                                }
                                            } else if ((GameData.tileFlags(GameData.playerX - GameData.reachWidth, GameData.playerY - 1) & 0x20) != 32
                                                    && GameData.tileFlags(GameData.playerX - GameData.reachWidth, GameData.playerY - 1) != 0) {
                                                GameData.speedX = GameData.facing;
                                                GameData.speedY = -7;
                                            } else {
                                                GameData.speedY = -5;
                                                GameData.speedX = -8;
                                            }
                                            GameData.playerFrame = 14;
                                        } else if ((GameData.tileFlags(GameData.playerX + GameData.facing * GameData.reachWidth, GameData.playerY - GameData.playerHeight) & 1) == 1) {
                                            if (GameData.facing > 0 && (GameData.tileFlags(GameData.playerX + GameData.footHalfWidth, GameData.playerY - GameData.playerHeight) & 0x40) == 64
                                                    && (GameData.tileFlags(GameData.playerX - GameData.footHalfWidth, GameData.playerY - GameData.playerHeight) & 0x40) != 64) {
                                                GameData.speedX = -2;
                                                GameData.speedY = -3;
                                            } else if (GameData.facing < 0 && (GameData.tileFlags(GameData.playerX - GameData.footHalfWidth, GameData.playerY - GameData.playerHeight) & 0x80) == 128
                                                    && (GameData.tileFlags(GameData.playerX + GameData.footHalfWidth, GameData.playerY - GameData.playerHeight) & 0x80) != 128) {
                                                GameData.speedX = 2;
                                                GameData.speedY = -3;
                                            } else {
                                                GameData.speedY = -7;
                                                GameData.speedX = GameData.facing;
                                            }
                                            GameData.playerFrame = 14;
                                        } else {
                                            // Bit 0x2000 ahead at foot level allows a long jump of
                                            // 7 pixels per frame; otherwise a short 3-pixel hop.
                                            if ((GameData.tileFlags(GameData.playerX + GameData.facing * GameData.reachWidth, GameData.playerY) & 0x2000) == 8192) {
                                                GameData.speedY = -5;
                                                GameData.speedX = GameData.facing * 7;
                                            } else {
                                                GameData.speedY = -3;
                                                GameData.speedX = GameData.facing * 3;
                                            }
                                            GameData.playerFrame = 14;
                                        }
                                    }
                                } else {
                                    GameData.playerState = 21;
                                    // Snaps the player to the middle of a 24-pixel tile: x = 50
                                    // gives 2*24+11 = 59.
                                    GameData.playerX = GameData.playerX / 24 * 24 + 11;
                                    clearKeys();
                                }
                            } else if (keysDown[8] && (GameData.tileFlags(GameData.playerX + GameData.bodyHalfWidth, GameData.playerY) & 1) == 1 && (GameData.tileFlags(GameData.playerX - GameData.bodyHalfWidth, GameData.playerY) & 1) == 1) {
                                GameData.playerState = 15;
                                clearKeys();
                            }
                        } else if (GameData.playerState == 2) {
                            if (pointerDragged) {
                                if (GameData.dragDeltaY < -30 && (GameData.facing > 0 && GameData.dragDeltaX > 0 || GameData.facing < 0 && GameData.dragDeltaX < 0)) {
                                    keysDown[2] = true;
                                } else if (GameData.dragDeltaX > 0) {
                                    keysDown[6] = true;
                                } else if (GameData.dragDeltaX < 0) {
                                    keysDown[4] = true;
                                }
                            }
                            if (keysDown[2]) {
                                GameData.playerState = 5;
                                // Bit 0x10 under the player turns the jump into a climb instead.
                                if ((GameData.tileFlags(GameData.playerX, GameData.playerY - 1) & 0x10) == 16) {
                                    GameData.playerState = 21;
                                    GameData.playerX = GameData.playerX / 24 * 24 + 11;
                                    clearKeys();
                                }
                                if (GameData.currentLift != -1) {
                                    GameData.currentLift = -1;
                                }
                                if (GameData.currentPlatform != -1) {
                                    GameData.currentPlatform = -1;
                                }
                                if (GameData.currentBox != -1) {
                                    GameData.currentBox = -1;
                                }
                                // Bits 0x100 or 8 above the head allow only a lower jump of -4
                                // instead of -5.
                                if ((GameData.tileFlags(GameData.playerX, GameData.playerY - GameData.playerHeight) & 0x100) != 256 && (GameData.tileFlags(GameData.playerX, GameData.playerY - GameData.playerHeight) & 8) != 8) {
                                    GameData.speedY = -5;
                                } else {
                                    GameData.speedY = -4;
                                }
                                GameData.speedX = GameData.facing * 7;
                                GameData.playerFrame = 7;
                            } else if (keysDown[6]) {
                                if (GameData.facing == -1) {
                                    GameData.playerState = 13;
                                }
                                GameData.speedX = 4;
                                GameData.facing = 1;
                            } else if (keysDown[4]) {
                                if (GameData.facing == 1) {
                                    GameData.playerState = 13;
                                }
                                GameData.speedX = -4;
                                GameData.facing = -1;
                            } else if (keysDown[8] && (GameData.tileFlags(GameData.playerX + GameData.bodyHalfWidth, GameData.playerY) & 1) == 1 && (GameData.tileFlags(GameData.playerX - GameData.bodyHalfWidth, GameData.playerY) & 1) == 1) {
                                GameData.playerState = 15;
                                clearKeys();
                            }
                        } else if (GameData.playerState == 8) {
                            if (pointerDragged) {
                                if (GameData.dragDeltaY < -30) {
                                    keysDown[2] = true;
                                } else if (GameData.dragDeltaX > 0) {
                                    keysDown[6] = true;
                                } else if (GameData.dragDeltaX < 0) {
                                    keysDown[4] = true;
                                }
                                // The drag is used up at once so one drag gives one step.
                                pointerDragged = false;
                            }
                            if (keysDown[5]) {
                                if ((GameData.tileFlags(GameData.playerX, GameData.playerY - 32) & 8) != 8) {
                                    GameData.playerState = 16;
                                }
                            } else if (keysDown[2]) {
                                if ((GameData.tileFlags(GameData.playerX, GameData.playerY - 32) & 8) != 8) {
                                    GameData.playerState = 16;
                                }
                            } else if (keysDown[4]) {
                                GameData.speedX = -1;
                                GameData.playerState = 17;
                            } else if (keysDown[6]) {
                                GameData.speedX = 1;
                                GameData.playerState = 17;
                            } else if (keysDown[8] && (GameData.tileFlags(GameData.playerX, GameData.playerY - 1) & 0x10) == 41) {
                                GameData.playerState = 21;
                                GameData.playerX = GameData.playerX / 24 * 24 + 11;
                                clearKeys();
                            }
                        } else if (GameData.playerState == 17) {
                            if (pointerDragged) {
                                if (GameData.dragDeltaY < -30) {
                                    keysDown[2] = true;
                                } else if (GameData.dragDeltaX > 0) {
                                    keysDown[6] = true;
                                } else if (GameData.dragDeltaX < 0) {
                                    keysDown[4] = true;
                                }
                                pointerDragged = false;
                            }
                            if (keysDown[2]) {
                                if ((GameData.tileFlags(GameData.playerX, GameData.playerY - 32) & 8) != 8) {
                                    GameData.playerState = 16;
                                }
                            } else if (keysDown[4]) {
                                GameData.speedX = -3;
                            } else if (keysDown[6]) {
                                GameData.speedX = 3;
                            } else if (keysDown[5] && (GameData.tileFlags(GameData.playerX, GameData.playerY - 32) & 8) != 8) {
                                GameData.playerState = 16;
                            }
                        } else if (GameData.playerState == 6) {
                            if (keysDown[2]) {
                                GameData.speedY = -4;
                                GameData.playerState = 19;
                            } else if (keysDown[8]) {
                                GameData.speedY = 4;
                                GameData.playerState = 19;
                            }
                        } else if (GameData.playerState != 19) {
                            // State 11 hanging from a ledge: up climbs, down drops.
                            if (GameData.playerState == 11) {
                                if (pointerDragged) {
                                    if (GameData.dragDeltaY > 0) {
                                        keysDown[8] = true;
                                    } else if (GameData.dragDeltaY < 0) {
                                        keysDown[2] = true;
                                    }
                                }
                                // The climb is allowed only after 3 frames of hanging so the grab
                                // key does not climb at once.
                                if (keysDown[2] && GameData.stateTimer > 3) {
                                    // A ceiling tile directly above makes the climb fall back
                                    // (state 9) instead of going up.
                                    if ((GameData.tileFlags(GameData.playerX, GameData.playerY - GameData.playerHeight) & 1) == 1) {
                                        GameData.playerState = 9;
                                        GameData.gaugeValue = 0;
                                        GameData.gaugeMax = 0;
                                        GameData.stateTimer = 0;
                                        GameData.speedY = 0;
                                        GameData.playerFrame = 14;
                                        GameData.speedX = -GameData.facing;
                                    } else if ((GameData.tileFlags(GameData.playerX + GameData.reachWidth, GameData.playerY - GameData.playerHeight) & 1) == 1 && GameData.facing > 0) {
                                        GameData.playerState = 9;
                                        GameData.gaugeValue = 0;
                                        GameData.gaugeMax = 0;
                                        GameData.stateTimer = 0;
                                        GameData.speedY = 0;
                                        GameData.playerFrame = 14;
                                        GameData.speedX = -1;
                                    } else if ((GameData.tileFlags(GameData.playerX - GameData.reachWidth, GameData.playerY - GameData.playerHeight) & 1) == 1 && GameData.facing < 0) {
                                        GameData.playerState = 9;
                                        GameData.gaugeValue = 0;
                                        GameData.gaugeMax = 0;
                                        GameData.stateTimer = 0;
                                        GameData.speedY = 0;
                                        GameData.playerFrame = 14;
                                        GameData.speedX = 1;
                                    } else {
                                        // Open space above: climb up onto the ledge (state 12)
                                        // with an upward speed of 6.
                                        GameData.playerState = 12;
                                        GameData.gaugeValue = 0;
                                        GameData.gaugeMax = 0;
                                        GameData.speedY = -6;
                                        GameData.playerFrame = 14;
                                        GameData.speedX = GameData.facing << 1;
                                    }
                                }
                                // Dropping clears the gauge and falls at speed 6, away from the
                                // wall.
                                if (keysDown[8]) {
                                    GameData.playerState = 9;
                                    GameData.gaugeValue = 0;
                                    GameData.gaugeMax = 0;
                                    GameData.playerFrame = 8;
                                    GameData.speedY = 6;
                                    GameData.stateTimer = 0;
                                    GameData.speedX = -GameData.facing;
                                }
                            } else if (GameData.playerState == 28) {
                                if (pointerDragged) {
                                    if (GameData.dragDeltaY < -30) {
                                        keysDown[2] = true;
                                    } else if (GameData.dragDeltaX > 0) {
                                        keysDown[6] = true;
                                    } else if (GameData.dragDeltaX < 0) {
                                        keysDown[4] = true;
                                    }
                                }
                                if (!keysDown[2] && !keysDown[8] && !keysDown[5]) {
                                    if (keysDown[4]) {
                                        if (GameData.facing <= 0) {
                                            GameData.loopIndex = 0;
                                            while (GameData.loopIndex < GameData.dogCount) {
                                                // A live dog standing where the box would go blocks
                                                // the push and leaves the state as it is.
                                                if (GameData.dogState[GameData.loopIndex] != 10 && GameData.playerY == GameData.dogY[GameData.loopIndex]
                                                        && GameData.playerX - 24 - GameData.reachWidth > GameData.dogX[GameData.loopIndex] - 12
                                                        && GameData.playerX - 24 - GameData.reachWidth < GameData.dogX[GameData.loopIndex] + 12) {
                                                    break stateInput;
                                                }
                                                GameData.loopIndex++;
                                            }
                                            GameData.stateTimer = 0;
                                            GameData.playerState = 27;
                                        } else if ((GameData.tileFlags(GameData.playerX - GameData.reachWidth, GameData.playerY) & 1) == 1) {
                                            GameData.stateTimer = 0;
                                            GameData.playerState = 29;
                                        }
                                        Midlet.nextSound = 5;
                                    } else if (keysDown[6]) {
                                        if (GameData.facing >= 0) {
                                            GameData.loopIndex = 0;
                                            while (GameData.loopIndex < GameData.dogCount) {
                                                if (GameData.dogState[GameData.loopIndex] != 10 && GameData.playerY == GameData.dogY[GameData.loopIndex]
                                                        && GameData.playerX + 24 + GameData.reachWidth > GameData.dogX[GameData.loopIndex] - 12
                                                        && GameData.playerX + 24 + GameData.reachWidth < GameData.dogX[GameData.loopIndex] + 12) {
                                                    break stateInput;
                                                }
                                                GameData.loopIndex++;
                                            }
                                            GameData.stateTimer = 0;
                                            GameData.playerState = 27;
                                        } else if ((GameData.tileFlags(GameData.playerX + GameData.reachWidth, GameData.playerY) & 1) == 1) {
                                            GameData.stateTimer = 0;
                                            GameData.playerState = 29;
                                        }
                                        Midlet.nextSound = 5;
                                    }
                                } else {
                                    // Up, down or action let go of the box and return to standing.
                                    GameData.playerState = 1;
                                    GameData.playerFrame = 0;
                                    GameData.stateParam = 0;
                                    GameData.stateTimer = 0;
                                    clearKeys();
                                }
                            } else if (GameData.playerState == 31) {
                                if (pointerDragged) {
                                    if (GameData.dragDeltaY < 0 && GameData.abs(GameData.dragDeltaX) < 60) {
                                        keysDown[2] = true;
                                    } else if (GameData.dragDeltaY > 0 && GameData.abs(GameData.dragDeltaX) < 60) {
                                        keysDown[8] = true;
                                    } else if (GameData.dragDeltaX > 0) {
                                        keysDown[6] = true;
                                    } else if (GameData.dragDeltaX < 0) {
                                        keysDown[4] = true;
                                    }
                                }
                                if (keysDown[2]) {
                                    GameData.speedY = -3;
                                    GameData.playerState = 32;
                                }
                                if (keysDown[8]) {
                                    GameData.speedY = 5;
                                    GameData.playerState = 32;
                                }
                                if (keysDown[6]) {
                                    if (GameData.facing < 0) {
                                        GameData.playerState = 33;
                                        clearKeys();
                                    } else {
                                        GameData.playerFrame = 7;
                                        // Jumping off restores the rope to its rest length and
                                        // drops the link to it.
                                        GameData.ropeLength[GameData.heldRope] = GameData.ropeRestLength[GameData.heldRope];
                                        GameData.heldRope = -1;
                                        GameData.playerState = 5;
                                        GameData.speedX = 9;
                                        GameData.speedY = -2;
                                        // A negative stateParam counts up each frame in the jump;
                                        // rope grabs wait until it reaches 0, so the rope just
                                        // left is not caught again.
                                        GameData.stateParam = -6;
                                    }
                                }
                                if (keysDown[4]) {
                                    // The state is set to 33 before the facing test; the jump-off
                                    // branch then overwrites it.
                                    GameData.playerState = 33;
                                    if (GameData.facing > 0) {
                                        GameData.playerState = 33;
                                        clearKeys();
                                    } else {
                                        GameData.playerFrame = 7;
                                        GameData.ropeLength[GameData.heldRope] = GameData.ropeRestLength[GameData.heldRope];
                                        GameData.heldRope = -1;
                                        GameData.playerState = 5;
                                        GameData.speedX = -9;
                                        GameData.speedY = -2;
                                        GameData.stateParam = -6;
                                    }
                                }
                            } else if (GameData.playerState == 32) {
                                if (keysDown[2]) {
                                    GameData.speedY = -3;
                                    GameData.playerState = 32;
                                }
                                if (keysDown[8]) {
                                    GameData.speedY = 5;
                                    GameData.playerState = 32;
                                }
                            } else if (GameData.playerState == 34) {
                                if (!keysDown[2] && !keysDown[4] && !keysDown[6] && !keysDown[8]) {
                                    if (keysDown[5] && GameData.gaugeValue == 0) {
                                        GameData.gaugeValue = 1;
                                        // Starting the gauge moves the grenade 6 pixels behind the
                                        // player.
                                        GameData.grenadeX[GameData.heldGrenade] -= GameData.facing * 6;
                                    }
                                } else {
                                    GameData.playerState = 1;
                                    GameData.gaugeMax = 0;
                                    GameData.gaugeValue = 0;
                                    GameData.stateTimer = 0;
                                    // Cancelling returns the grenade to held state 1.
                                    GameData.grenadeState[GameData.heldGrenade] = 1;
                                    clearKeys();
                                }
                            } else if (GameData.playerState == 20) {
                                if (GameData.dragDeltaX > 0) {
                                    keysDown[6] = true;
                                } else if (GameData.dragDeltaX < 0) {
                                    keysDown[4] = true;
                                }
                                if (keysDown[2]) {
                                    GameData.playerState = 16;
                                }
                                if (keysDown[8]) {
                                    GameData.playerState = 16;
                                }
                                if (keysDown[4]) {
                                    GameData.facing = -1;
                                }
                                if (keysDown[6]) {
                                    GameData.facing = 1;
                                }
                            }
                        }
                    }
                    // World update: camera, ropes, lifts, platforms, lasers, traps, bombs,
                    // turrets, explosion, bullets, drones, soldiers, dogs, boxes, exit and
                    // pickups, then the player's own state.
                    GameData.updateCamera();
                    GameData.loopIndex = 0;
                    // Each rope swings along its table: the index bounces between 0 and the last
                    // entry, and the end point is the anchor plus the table offset.
                    while (GameData.loopIndex < GameData.ropeCount) {
                        GameData.ropeSwing[GameData.loopIndex] += GameData.ropeSwingStep[GameData.loopIndex];
                        if (GameData.ropeSwing[GameData.loopIndex] == 0 || GameData.ropeSwing[GameData.loopIndex] == GameData.swingTable[GameData.ropeSwingSet[GameData.loopIndex]].length - 1) {
                            GameData.ropeSwingStep[GameData.loopIndex] = -GameData.ropeSwingStep[GameData.loopIndex];
                        }
                        GameData.ropeEndX[GameData.loopIndex] = GameData.ropeX[GameData.loopIndex] + GameData.swingTable[GameData.ropeSwingSet[GameData.loopIndex]][GameData.ropeSwing[GameData.loopIndex]];
                        // The rope end rises by one pixel per step from the middle of the table,
                        // giving a shallow arc.
                        GameData.ropeEndY[GameData.loopIndex] = GameData.ropeY[GameData.loopIndex] + GameData.ropeLength[GameData.loopIndex] - GameData.abs(GameData.ropeSwing[GameData.loopIndex] - (GameData.swingTable[GameData.ropeSwingSet[GameData.loopIndex]].length >> 1));
                        // More than 2 steps from the middle leans the rope drawing one way or the
                        // other.
                        if (GameData.ropeSwing[GameData.loopIndex] - (GameData.swingTable[GameData.ropeSwingSet[GameData.loopIndex]].length >> 1) < -2) {
                            GameData.ropeLean[GameData.loopIndex] = 1;
                        } else if (GameData.ropeSwing[GameData.loopIndex] - (GameData.swingTable[GameData.ropeSwingSet[GameData.loopIndex]].length >> 1) > 2) {
                            GameData.ropeLean[GameData.loopIndex] = 2;
                        } else {
                            GameData.ropeLean[GameData.loopIndex] = 0;
                        }
                        // Passing just past the middle is the only time the table changes, so the
                        // swing switches length classes smoothly: under 40 pixels uses table 0,
                        // under 60 table 1, longer table 2.
                        if (GameData.ropeSwing[GameData.loopIndex] == (GameData.swingTable[GameData.ropeSwingSet[GameData.loopIndex]].length >> 1) + 1) {
                            // the swing table follows the rope length
                            if (GameData.ropeLength[GameData.loopIndex] < 40) {
                                GameData.ropeSwingSet[GameData.loopIndex] = 0;
                            } else if (GameData.ropeLength[GameData.loopIndex] < 60) {
                                GameData.ropeSwingSet[GameData.loopIndex] = 1;
                            } else {
                                GameData.ropeSwingSet[GameData.loopIndex] = 2;
                            }
                            GameData.ropeSwing[GameData.loopIndex] = GameData.swingTable[GameData.ropeSwingSet[GameData.loopIndex]].length / 2 + 1;
                        }
                        // The player on this rope hangs 10 pixels below its end, offset towards
                        // the facing side.
                        if (GameData.heldRope == GameData.loopIndex) {
                            GameData.playerY = GameData.ropeEndY[GameData.loopIndex] + 10;
                            GameData.playerX = GameData.ropeEndX[GameData.loopIndex] + 3 - (GameData.facing << 3) - GameData.facing;
                        }
                        GameData.loopIndex++;
                    }
                    GameData.loopIndex = 0;
                    while (GameData.loopIndex < GameData.liftCount) {
                        // Lifts in state 0 are stopped; otherwise state cycles 1,2 and the lift
                        // moves 2 pixels per frame.
                        if (GameData.liftState[GameData.loopIndex] != 0) {
                            if (++GameData.liftState[GameData.loopIndex] > 2) {
                                GameData.liftState[GameData.loopIndex] = 1;
                            }
                            // The player riding this lift moves with it before the lift itself
                            // moves.
                            if (GameData.currentLift == GameData.loopIndex) {
                                GameData.playerY += GameData.liftDir[GameData.loopIndex] << 1;
                            }
                            GameData.liftY[GameData.loopIndex] += GameData.liftDir[GameData.loopIndex] << 1;
                            // The direction flips only after the lift passes a limit, so it can
                            // overshoot by up to 2 pixels.
                            if (GameData.liftY[GameData.loopIndex] > GameData.liftMaxY[GameData.loopIndex] || GameData.liftY[GameData.loopIndex] < GameData.liftMinY[GameData.loopIndex]) {
                                GameData.liftDir[GameData.loopIndex] = -GameData.liftDir[GameData.loopIndex];
                            }
                        }
                        GameData.loopIndex++;
                    }
                    GameData.loopIndex = 0;
                    while (GameData.loopIndex < GameData.platformCount) {
                        // Platforms move 1 unit per frame in state 1, then wait 30 frames in state
                        // 2 at each end.
                        if (GameData.platformState[GameData.loopIndex] == 1) {
                            if (GameData.currentPlatform == GameData.loopIndex) {
                                GameData.playerX += GameData.platformDir[GameData.loopIndex];
                            }
                            GameData.platformX[GameData.loopIndex] += GameData.platformDir[GameData.loopIndex];
                            if (GameData.platformX[GameData.loopIndex] > GameData.platformMaxX[GameData.loopIndex] || GameData.platformX[GameData.loopIndex] < GameData.platformMinX[GameData.loopIndex]) {
                                GameData.platformDir[GameData.loopIndex] = -GameData.platformDir[GameData.loopIndex];
                                GameData.platformState[GameData.loopIndex] = 2;
                                GameData.platformPause[GameData.loopIndex] = 30;
                            }
                        } else if (GameData.platformState[GameData.loopIndex] == 2) {
                            GameData.platformPause[GameData.loopIndex]--;
                            if (GameData.platformPause[GameData.loopIndex] <= 0) {
                                GameData.platformState[GameData.loopIndex] = 1;
                            }
                        }
                        GameData.loopIndex++;
                    }
                    GameData.loopIndex = 0;
                    while (GameData.loopIndex < GameData.laserCount) {
                        // Active lasers blink between states 1 and 2 each frame; state 0 stays
                        // off.
                        if (GameData.laserState[GameData.loopIndex] == 1) {
                            GameData.laserState[GameData.loopIndex] = 2;
                        } else if (GameData.laserState[GameData.loopIndex] == 2) {
                            GameData.laserState[GameData.loopIndex] = 1;
                        }
                        GameData.loopIndex++;
                    }
                    GameData.loopIndex = 0;
                    while (GameData.loopIndex < GameData.trapCount) {
                        for (int part = 0; part < GameData.trapPartX[GameData.loopIndex].length; part++) {
                            // Trap parts slide back and forth between the trap's limits unless a
                            // player is standing on them (pressed = 1).
                            if (GameData.trapPartPressed[GameData.loopIndex][part] != 1) {
                                GameData.trapPartX[GameData.loopIndex][part] += GameData.trapPartStep[GameData.loopIndex][part];
                                if (GameData.trapPartX[GameData.loopIndex][part] >= GameData.trapMaxX[GameData.loopIndex] || GameData.trapPartX[GameData.loopIndex][part] <= GameData.trapMinX[GameData.loopIndex]) {
                                    GameData.trapPartStep[GameData.loopIndex][part] = -GameData.trapPartStep[GameData.loopIndex][part];
                                }
                            }
                        }
                        GameData.loopIndex++;
                    }
                    GameData.loopIndex = 0;
                    while (GameData.loopIndex < GameData.bombCount) {
                        // Bomb timers count 0..79 and wrap; 80 is the defused value and 81 means
                        // it has gone off, and neither advances here.
                        if (GameData.bombTimer[GameData.loopIndex] < 80) {
                            GameData.bombTimer[GameData.loopIndex]++;
                            if (GameData.bombTimer[GameData.loopIndex] == 80) {
                                GameData.bombTimer[GameData.loopIndex] = 0;
                            }
                        }
                        GameData.loopIndex++;
                    }
                    GameData.loopIndex = 0;
                    while (GameData.loopIndex < GameData.turretCount) {
                        // Turret timer 0 means off. 1..10 is the idle cycle; setting it to 11 or
                        // more by a trap starts firing until it reaches 30, then it returns to
                        // idle.
                        if (GameData.turretTimer[GameData.loopIndex] != 0) {
                            if (GameData.turretTimer[GameData.loopIndex] <= 10) {
                                GameData.turretTimer[GameData.loopIndex]++;
                                if (GameData.turretTimer[GameData.loopIndex] == 11) {
                                    GameData.turretTimer[GameData.loopIndex] = 1;
                                }
                            } else {
                                // triggered turret: fire every third tick
                                GameData.turretTimer[GameData.loopIndex]++;
                                if (GameData.turretTimer[GameData.loopIndex] % 3 == 0) {
                                    // Bullets leave at 10 pixels per frame, left when turretDir is
                                    // 0 and right otherwise.
                                    GameData.fireBullet(GameData.turretX[GameData.loopIndex], GameData.turretY[GameData.loopIndex] + 2, GameData.turretDir[GameData.loopIndex] == 0 ? -10 : 10, 0);
                                }
                                if (GameData.turretTimer[GameData.loopIndex] == 30) {
                                    GameData.turretTimer[GameData.loopIndex] = 1;
                                }
                            }
                        }
                        GameData.loopIndex++;
                    }
                    // The explosion runs for 7 frames and rises one pixel per frame; damage is
                    // checked only on its first frame.
                    if (GameData.explosionTimer < 7) {
                        GameData.explosionTimer++;
                        GameData.explosionY++;
                        if (GameData.explosionTimer == 1) {
                            // Hit box around the player: 24 pixels each side, from 50 above to 10
                            // below the feet.
                            if (GameData.playerX - 24 < GameData.explosionX && GameData.playerX + 24 > GameData.explosionX && GameData.playerY - 50 < GameData.explosionY && GameData.playerY + 10 > GameData.explosionY) {
                                GameData.playerState = 23;
                                GameData.playerFrame = 40;
                                GameData.speedY = -2;
                            }
                            GameData.loopIndex = 0;
                            while (GameData.loopIndex < GameData.dogCount) {
                                if (GameData.dogX[GameData.loopIndex] - 15 < GameData.explosionX && GameData.dogX[GameData.loopIndex] + 15 > GameData.explosionX && GameData.dogY[GameData.loopIndex] - 50 < GameData.explosionY
                                        && GameData.dogY[GameData.loopIndex] + 10 > GameData.explosionY) {
                                    GameData.dogState[GameData.loopIndex] = 10;
                                }
                                GameData.loopIndex++;
                            }
                            GameData.loopIndex = 0;
                            while (GameData.loopIndex < GameData.soldierCount) {
                                if (GameData.soldierX[GameData.loopIndex] - 25 < GameData.explosionX && GameData.soldierX[GameData.loopIndex] + 25 > GameData.explosionX && GameData.soldierY[GameData.loopIndex] - 50 < GameData.explosionY
                                        && GameData.soldierY[GameData.loopIndex] + 10 > GameData.explosionY) {
                                    GameData.soldierState[GameData.loopIndex] = 10;
                                }
                                GameData.loopIndex++;
                            }
                        }
                    }
                    GameData.loopIndex = 0;
                    // The bullet pool has a fixed 20 slots; life 0 is a free slot.
                    while (GameData.loopIndex < 20) {
                        if (GameData.bulletLife[GameData.loopIndex] != 0) {
                            // A bullet inside the player's box kills the player (state 23) unless
                            // already dying (23) or dead (10).
                            if (GameData.bulletX[GameData.loopIndex] > GameData.playerX - GameData.reachWidth && GameData.bulletX[GameData.loopIndex] < GameData.playerX + GameData.reachWidth && GameData.bulletY[GameData.loopIndex] < GameData.playerY
                                    && GameData.bulletY[GameData.loopIndex] > GameData.playerY - GameData.playerHeight && GameData.playerState != 23 && GameData.playerState != 10) {
                                GameData.playerState = 23;
                                GameData.heldRope = -1;
                                GameData.playerFrame = 40;
                                // Setting life to 1000 keeps the slot busy after the hit.
                                GameData.bulletLife[GameData.loopIndex] = 1000;
                            } else {
                                GameData.bulletLife[GameData.loopIndex]++;
                                GameData.bulletX[GameData.loopIndex] += GameData.bulletVelX[GameData.loopIndex];
                                GameData.bulletY[GameData.loopIndex] += GameData.bulletVelY[GameData.loopIndex];
                                // Bullets leaving the view in their direction of travel free their
                                // slot.
                                if (GameData.bulletX[GameData.loopIndex] > GameData.cameraX + GameData.viewWidth && GameData.bulletVelX[GameData.loopIndex] > 0) {
                                    GameData.bulletLife[GameData.loopIndex] = 0;
                                } else if (GameData.bulletX[GameData.loopIndex] < GameData.cameraX && GameData.bulletVelX[GameData.loopIndex] < 0) {
                                    GameData.bulletLife[GameData.loopIndex] = 0;
                                } else if (GameData.bulletY[GameData.loopIndex] > GameData.cameraY + GameData.viewHeight && GameData.bulletVelY[GameData.loopIndex] > 0) {
                                    GameData.bulletLife[GameData.loopIndex] = 0;
                                } else if (GameData.bulletY[GameData.loopIndex] < GameData.cameraY && GameData.bulletVelY[GameData.loopIndex] < 0) {
                                    GameData.bulletLife[GameData.loopIndex] = 0;
                                } else if ((GameData.tileFlags(GameData.bulletX[GameData.loopIndex], GameData.bulletY[GameData.loopIndex]) & 0x2000) != 8192 && GameData.bulletLife[GameData.loopIndex] > 0) {
                                    GameData.bulletLife[GameData.loopIndex] = -1;
                                }
                            }
                        }
                        GameData.loopIndex++;
                    }
                    GameData.loopIndex = 0;
                    while (GameData.loopIndex < GameData.droneCount) {
                        // Drone lamp blinks between 1 and 2 each frame.
                        if (GameData.droneBlink[GameData.loopIndex] == 1) {
                            GameData.droneBlink[GameData.loopIndex] = 2;
                        } else {
                            GameData.droneBlink[GameData.loopIndex] = 1;
                        }
                        // A 21-frame bob: one pixel down at frame 5 and back up at frame 15.
                        GameData.droneBobTimer[GameData.loopIndex]++;
                        if (GameData.droneBobTimer[GameData.loopIndex] == 5) {
                            GameData.droneY[GameData.loopIndex]++;
                        }
                        if (GameData.droneBobTimer[GameData.loopIndex] == 15) {
                            GameData.droneY[GameData.loopIndex]--;
                        }
                        if (GameData.droneBobTimer[GameData.loopIndex] > 20) {
                            GameData.droneBobTimer[GameData.loopIndex] = 0;
                        }
                        droneUpdate: {
                            // State 25 is shooting: the drone shakes one pixel each frame, fires
                            // every third frame and after 10 frames returns to the state saved
                            // when it started.
                            if (GameData.droneState[GameData.loopIndex] == 25) {
                                // shooting: shake and fire every third tick
                                GameData.droneShotTimer[GameData.loopIndex]++;
                                if (GameData.droneShotTimer[GameData.loopIndex] % 2 == 0) {
                                    GameData.droneX[GameData.loopIndex]++;
                                } else {
                                    GameData.droneX[GameData.loopIndex]--;
                                }
                                if (GameData.droneShotTimer[GameData.loopIndex] % 3 == 0) {
                                    GameData.fireBullet(GameData.droneX[GameData.loopIndex], GameData.droneY[GameData.loopIndex] + 22, GameData.droneShotVelX[GameData.loopIndex], GameData.droneShotVelY[GameData.loopIndex]);
                                }
                                if (GameData.droneShotTimer[GameData.loopIndex] > 10) {
                                    GameData.droneState[GameData.loopIndex] = GameData.droneSavedState[GameData.loopIndex];
                                }
                            } else {
                                if (GameData.droneDir[GameData.loopIndex] > 0) {
                                    GameData.droneSprite[GameData.loopIndex] = 1;
                                    // The drone sees the player ahead within sightRange and a band
                                    // from its body to 50 pixels below, unless the player is
                                    // climbing (20) or dead (10).
                                    if (GameData.playerState != 20 && GameData.playerState != 10 && GameData.playerX > GameData.droneX[GameData.loopIndex] && GameData.playerX < GameData.droneX[GameData.loopIndex] + GameData.sightRange
                                            && GameData.playerY - GameData.playerHeight > GameData.droneY[GameData.loopIndex] && GameData.playerY - GameData.playerHeight < GameData.droneY[GameData.loopIndex] + 50) {
                                        GameData.droneSavedState[GameData.loopIndex] = GameData.droneState[GameData.loopIndex];
                                        GameData.droneState[GameData.loopIndex] = 25;
                                        GameData.droneShotVelX[GameData.loopIndex] = 10;
                                        // Vertical speed is scaled so the shot heads at the player
                                        // with 10 pixels of horizontal speed; for example 30
                                        // pixels down over 60 across gives 5. Steep shots are
                                        // capped at 20 with only 2 pixels across.
                                        GameData.droneShotVelY[GameData.loopIndex] = 10 * (GameData.playerY - (GameData.droneY[GameData.loopIndex] + 22)) / (GameData.playerX - GameData.droneX[GameData.loopIndex]);
                                        if (GameData.droneShotVelY[GameData.loopIndex] > 20) {
                                            GameData.droneShotVelY[GameData.loopIndex] = 20;
                                            GameData.droneShotVelX[GameData.loopIndex] = 2;
                                        }
                                        GameData.droneShotTimer[GameData.loopIndex] = 0;
                                        if (GameData.droneDir[GameData.loopIndex] > 0) {
                                            GameData.droneSprite[GameData.loopIndex] = 2;
                                            break droneUpdate;
                                        }
                                        GameData.droneSprite[GameData.loopIndex] = 3;
                                        break droneUpdate;
                                    }
                                } else if (GameData.droneDir[GameData.loopIndex] < 0) {
                                    GameData.droneSprite[GameData.loopIndex] = 4;
                                    if (GameData.playerState != 20 && GameData.playerState != 10 && GameData.playerX > GameData.droneX[GameData.loopIndex] - GameData.sightRange && GameData.playerX < GameData.droneX[GameData.loopIndex]
                                            && GameData.playerY - GameData.playerHeight > GameData.droneY[GameData.loopIndex] && GameData.playerY - GameData.playerHeight < GameData.droneY[GameData.loopIndex] + 50) {
                                        GameData.droneSavedState[GameData.loopIndex] = GameData.droneState[GameData.loopIndex];
                                        GameData.droneState[GameData.loopIndex] = 25;
                                        GameData.droneShotVelX[GameData.loopIndex] = -10;
                                        // Facing left the same slope is worked out with both
                                        // differences negated, so the sign of the vertical speed
                                        // matches the direction to the player.
                                        GameData.droneShotVelY[GameData.loopIndex] = 10 * (GameData.droneY[GameData.loopIndex] + 22 - GameData.playerY) / (GameData.playerX - GameData.droneX[GameData.loopIndex]);
                                        if (GameData.droneShotVelY[GameData.loopIndex] > 20) {
                                            GameData.droneShotVelY[GameData.loopIndex] = 20;
                                            GameData.droneShotVelX[GameData.loopIndex] = -2;
                                        }
                                        GameData.droneShotTimer[GameData.loopIndex] = 0;
                                        if (GameData.droneDir[GameData.loopIndex] > 0) {
                                            GameData.droneSprite[GameData.loopIndex] = 2;
                                            break droneUpdate;
                                        }
                                        GameData.droneSprite[GameData.loopIndex] = 3;
                                        break droneUpdate;
                                    }
                                } else {
                                    GameData.droneSprite[GameData.loopIndex] = 0;
                                }
                                // States 1 and 2 move the drone between waypoints: 1 chooses the
                                // next leg, 2 follows the precomputed path of that leg point by
                                // point.
                                switch (GameData.droneState[GameData.loopIndex]) {
                                    case 1:
                                        {
                                            // A walking or falling player (2 or 9) near the drone
                                            // sends it to the waypoint closest to the player by
                                            // city-block distance, waiting 30 frames there.
                                            if ((GameData.playerState == 2 || GameData.playerState == 9) && GameData.playerX > GameData.droneX[GameData.loopIndex] - 60
                                                    && GameData.playerX < GameData.droneX[GameData.loopIndex] + 60 && GameData.playerY > GameData.droneY[GameData.loopIndex] - 40
                                                    && GameData.playerY < GameData.droneY[GameData.loopIndex] + 100) {
                                                // head for the waypoint closest to the player
                                                int bestDistance = 1000;
                                                int nearest = 0;
                                                for (int point = 0; point < GameData.droneWaypointX[GameData.loopIndex].length; point++) {
                                                    int distance;
                                                    if ((distance = GameData.abs(GameData.droneWaypointX[GameData.loopIndex][point] - GameData.playerX) + GameData.abs(GameData.droneWaypointY[GameData.loopIndex][point] - GameData.playerY))
                                                            < bestDistance) {
                                                        bestDistance = distance;
                                                        nearest = point;
                                                    }
                                                }
                                                GameData.droneTarget[GameData.loopIndex] = nearest;
                                                GameData.droneWait[GameData.loopIndex] = 30;
                                                GameData.droneNextDir[GameData.loopIndex] = GameData.playerX > GameData.droneWaypointX[GameData.loopIndex][nearest] ? 1 : -1;
                                            }
                                            int fromX = GameData.droneWaypointX[GameData.loopIndex][GameData.droneWaypoint[GameData.loopIndex]];
                                            int toX;
                                            // Moving forward starts the leg at its first point;
                                            // moving back starts the previous leg at its last
                                            // point.
                                            if (GameData.droneTarget[GameData.loopIndex] > GameData.droneWaypoint[GameData.loopIndex]) {
                                                toX = GameData.droneWaypointX[GameData.loopIndex][GameData.droneWaypoint[GameData.loopIndex] + 1];
                                                GameData.dronePathStep[GameData.loopIndex] = 1;
                                                GameData.dronePathPos[GameData.loopIndex] = 0;
                                            } else {
                                                // Target equal to the current waypoint: nothing to
                                                // move, fall through to the idle logic.
                                                if (GameData.droneTarget[GameData.loopIndex] >= GameData.droneWaypoint[GameData.loopIndex]) {
                                                    break;
                                                }
                                                toX = GameData.droneWaypointX[GameData.loopIndex][GameData.droneWaypoint[GameData.loopIndex] - 1];
                                                GameData.droneWaypoint[GameData.loopIndex]--;
                                                GameData.dronePathStep[GameData.loopIndex] = -1;
                                                GameData.dronePathPos[GameData.loopIndex] = GameData.dronePathX[GameData.loopIndex][GameData.droneWaypoint[GameData.loopIndex]].length - 1;
                                            }
                                            // Turning round resets the sprite and nudges the drone
                                            // one pixel.
                                            if (toX > fromX) {
                                                if (GameData.droneDir[GameData.loopIndex] < 0) {
                                                    GameData.droneSprite[GameData.loopIndex] = 0;
                                                    GameData.droneX[GameData.loopIndex]++;
                                                }
                                                GameData.droneDir[GameData.loopIndex] = 1;
                                            } else {
                                                if (GameData.droneDir[GameData.loopIndex] > 0) {
                                                    GameData.droneSprite[GameData.loopIndex] = 0;
                                                    GameData.droneX[GameData.loopIndex]++;
                                                }
                                                GameData.droneDir[GameData.loopIndex] = -1;
                                            }
                                            GameData.droneState[GameData.loopIndex] = 2;
                                            break droneUpdate;
                                        }
                                    case 2:
                                        GameData.droneX[GameData.loopIndex] = GameData.dronePathX[GameData.loopIndex][GameData.droneWaypoint[GameData.loopIndex]][GameData.dronePathPos[GameData.loopIndex]];
                                        GameData.droneY[GameData.loopIndex] = GameData.dronePathY[GameData.loopIndex][GameData.droneWaypoint[GameData.loopIndex]][GameData.dronePathPos[GameData.loopIndex]];
                                        GameData.dronePathPos[GameData.loopIndex] += GameData.dronePathStep[GameData.loopIndex];
                                        // Reaching the end of a forward leg or the start of a
                                        // backward one ends the move; at the target the drone
                                        // waits and faces droneNextDir, where 5 means keep the
                                        // current facing.
                                        if (GameData.dronePathPos[GameData.loopIndex] == GameData.dronePathX[GameData.loopIndex][GameData.droneWaypoint[GameData.loopIndex]].length) {
                                            GameData.droneWaypoint[GameData.loopIndex]++;
                                            GameData.droneState[GameData.loopIndex] = 1;
                                            if (GameData.droneWaypoint[GameData.loopIndex] == GameData.droneTarget[GameData.loopIndex]) {
                                                GameData.droneIdle[GameData.loopIndex] = GameData.droneWait[GameData.loopIndex];
                                                if (GameData.droneNextDir[GameData.loopIndex] != 5) {
                                                    GameData.droneDir[GameData.loopIndex] = GameData.droneNextDir[GameData.loopIndex];
                                                }
                                            }
                                            break;
                                        }
                                        if (GameData.dronePathPos[GameData.loopIndex] == 0) {
                                            GameData.droneState[GameData.loopIndex] = 1;
                                            if (GameData.droneWaypoint[GameData.loopIndex] == GameData.droneTarget[GameData.loopIndex]) {
                                                GameData.droneIdle[GameData.loopIndex] = GameData.droneWait[GameData.loopIndex];
                                                if (GameData.droneNextDir[GameData.loopIndex] != 5) {
                                                    GameData.droneDir[GameData.loopIndex] = GameData.droneNextDir[GameData.loopIndex];
                                                }
                                            }
                                            break;
                                        }
                                        break droneUpdate;
                                    default:
                                        break;
                                }
                                // When the wait ends the drone heads home, and a drone with mode
                                // 24 already at home goes to its other target next.
                                if (GameData.droneIdle[GameData.loopIndex] > 0) {
                                    GameData.droneIdle[GameData.loopIndex]--;
                                } else if (GameData.droneWaypoint[GameData.loopIndex] != GameData.droneHome[GameData.loopIndex]) {
                                    GameData.droneTarget[GameData.loopIndex] = GameData.droneHome[GameData.loopIndex];
                                    GameData.droneWait[GameData.loopIndex] = 30;
                                    GameData.droneNextDir[GameData.loopIndex] = 5;
                                } else if (GameData.droneMode[GameData.loopIndex] == 24) {
                                    GameData.droneTarget[GameData.loopIndex] = GameData.droneAltTarget[GameData.loopIndex];
                                    GameData.droneWait[GameData.loopIndex] = 20;
                                    GameData.droneNextDir[GameData.loopIndex] = 5;
                                }
                            }
                        }
                        GameData.loopIndex++;
                    }
                    GameData.loopIndex = 0;
                    while (GameData.loopIndex < GameData.soldierCount) {
                        soldierUpdate: {
                            // Soldier state 10 is dead; dead soldiers are skipped entirely.
                            if (GameData.soldierState[GameData.loopIndex] != 10) {
                                // While not shooting (25) or knocked back (9), a soldier sees the
                                // player in line ahead on the same row and starts shooting.
                                if (GameData.soldierState[GameData.loopIndex] != 25 && GameData.soldierState[GameData.loopIndex] != 9) {
                                    if (GameData.soldierDir[GameData.loopIndex] > 0) {
                                        if (GameData.playerState != 10 && GameData.playerState != 20 && GameData.playerX > GameData.soldierX[GameData.loopIndex] && GameData.playerX < GameData.soldierX[GameData.loopIndex] + GameData.sightRange
                                                && GameData.playerY == GameData.soldierY[GameData.loopIndex]) {
                                            // The current state is kept so shooting returns to it
                                            // after 10 frames.
                                            GameData.soldierSavedState[GameData.loopIndex] = GameData.soldierState[GameData.loopIndex];
                                            GameData.soldierTimer[GameData.loopIndex] = 0;
                                            GameData.soldierState[GameData.loopIndex] = 25;
                                            GameData.soldierOffset[GameData.loopIndex] = -4;
                                            GameData.soldierPose[GameData.loopIndex] = 2;
                                            GameData.soldierFrame[GameData.loopIndex] = 0;
                                            break soldierUpdate;
                                        }
                                    } else if (GameData.soldierDir[GameData.loopIndex] < 0 && GameData.playerState != 10 && GameData.playerState != 20 && GameData.playerX > GameData.soldierX[GameData.loopIndex] - GameData.sightRange
                                            && GameData.playerX < GameData.soldierX[GameData.loopIndex] && GameData.playerY == GameData.soldierY[GameData.loopIndex]) {
                                        GameData.soldierSavedState[GameData.loopIndex] = GameData.soldierState[GameData.loopIndex];
                                        GameData.soldierTimer[GameData.loopIndex] = 0;
                                        GameData.soldierState[GameData.loopIndex] = 25;
                                        GameData.soldierOffset[GameData.loopIndex] = 4;
                                        GameData.soldierPose[GameData.loopIndex] = 3;
                                        GameData.soldierFrame[GameData.loopIndex] = 5;
                                        break soldierUpdate;
                                    }
                                    // A player within 30 pixels on the same row makes the soldier
                                    // turn towards them (state 13), unless the player is kicking
                                    // or dead or climbing.
                                    if (GameData.playerY == GameData.soldierY[GameData.loopIndex] && GameData.abs(GameData.playerX - GameData.soldierX[GameData.loopIndex]) < 30 && GameData.playerState != 36 && GameData.playerState != 10
                                            && GameData.playerState != 35 && GameData.playerState != 20) {
                                        if (GameData.playerX < GameData.soldierX[GameData.loopIndex]) {
                                            GameData.soldierDir[GameData.loopIndex] = -1;
                                            GameData.soldierPose[GameData.loopIndex] = 0;
                                            GameData.soldierOffset[GameData.loopIndex] = 0;
                                            GameData.soldierTimer[GameData.loopIndex] = 0;
                                        } else {
                                            GameData.soldierDir[GameData.loopIndex] = 1;
                                            GameData.soldierPose[GameData.loopIndex] = 0;
                                            GameData.soldierOffset[GameData.loopIndex] = 0;
                                            GameData.soldierTimer[GameData.loopIndex] = 0;
                                        }
                                        GameData.soldierState[GameData.loopIndex] = 13;
                                        break soldierUpdate;
                                    }
                                }
                                switch (GameData.soldierState[GameData.loopIndex]) {
                                    // State 1 idle: waits out the cooldown, then turns round and
                                    // patrols again if on its home row with mode 24.
                                    case 1:
                                        GameData.soldierTimer[GameData.loopIndex]++;
                                        if (GameData.soldierTimer[GameData.loopIndex] == 10) {
                                            GameData.soldierTimer[GameData.loopIndex] = 0;
                                        }
                                        if (GameData.soldierTimer[GameData.loopIndex] > 7) {
                                            GameData.soldierSprite[GameData.loopIndex] = 7;
                                        } else {
                                            GameData.soldierSprite[GameData.loopIndex] = 8;
                                        }
                                        if (GameData.soldierCooldown[GameData.loopIndex] > 0) {
                                            GameData.soldierCooldown[GameData.loopIndex]--;
                                            break;
                                        }
                                        if (GameData.soldierHomeY[GameData.loopIndex] == GameData.soldierY[GameData.loopIndex] && GameData.soldierMode[GameData.loopIndex] == 24) {
                                            GameData.soldierState[GameData.loopIndex] = 24;
                                            GameData.soldierDir[GameData.loopIndex] = -GameData.soldierDir[GameData.loopIndex];
                                            GameData.soldierPose[GameData.loopIndex] = 0;
                                            GameData.soldierOffset[GameData.loopIndex] = 0;
                                            GameData.soldierTimer[GameData.loopIndex] = 0;
                                        }
                                        break;
                                    // State 9 knocked back: the soldier flies with decaying
                                    // sideways speed and gravity capped at 10, firing every third
                                    // frame.
                                    case 9:
                                        GameData.soldierTimer[GameData.loopIndex]++;
                                        if (GameData.soldierTimer[GameData.loopIndex] == 5) {
                                            GameData.soldierTimer[GameData.loopIndex] = 1;
                                        }
                                        GameData.soldierCooldown[GameData.loopIndex]++;
                                        if (GameData.soldierDir[GameData.loopIndex] > 0) {
                                            GameData.soldierFrame[GameData.loopIndex] = GameData.soldierTimer[GameData.loopIndex];
                                        } else {
                                            GameData.soldierFrame[GameData.loopIndex] = GameData.soldierTimer[GameData.loopIndex] + 5;
                                        }
                                        GameData.soldierX[GameData.loopIndex] += GameData.soldierVelX[GameData.loopIndex];
                                        GameData.soldierY[GameData.loopIndex] += GameData.soldierVelY[GameData.loopIndex];
                                        if (GameData.soldierVelY[GameData.loopIndex]++ > 10) {
                                            GameData.soldierVelY[GameData.loopIndex] = 10;
                                        }
                                        if (GameData.soldierVelX[GameData.loopIndex] > 0) {
                                            GameData.soldierVelX[GameData.loopIndex]--;
                                        } else if (GameData.soldierVelX[GameData.loopIndex] < 0) {
                                            GameData.soldierVelX[GameData.loopIndex]++;
                                        }
                                        if (GameData.soldierTimer[GameData.loopIndex] % 3 == 0) {
                                            GameData.fireBullet(GameData.soldierX[GameData.loopIndex] + (GameData.soldierDir[GameData.loopIndex] << 3), GameData.soldierY[GameData.loopIndex] - 12, GameData.soldierDir[GameData.loopIndex] << 3,
                                                    10 - GameData.soldierY[GameData.loopIndex] % 20);
                                        }
                                        // Landing snaps the soldier to the tile row; a flight of
                                        // more than 10 frames kills it with an explosion.
                                        if ((GameData.tileFlags(GameData.soldierX[GameData.loopIndex], GameData.soldierY[GameData.loopIndex]) & 1) == 1) {
                                            GameData.soldierY[GameData.loopIndex] = GameData.soldierY[GameData.loopIndex] / 24 * 24;
                                            GameData.soldierState[GameData.loopIndex] = 1;
                                            GameData.soldierDir[GameData.loopIndex] = -GameData.soldierDir[GameData.loopIndex];
                                            if (GameData.soldierDir[GameData.loopIndex] > 0) {
                                                GameData.soldierPose[GameData.loopIndex] = 2;
                                                GameData.soldierFrame[GameData.loopIndex] = 0;
                                                GameData.soldierOffset[GameData.loopIndex] = -4;
                                            } else {
                                                GameData.soldierPose[GameData.loopIndex] = 3;
                                                GameData.soldierFrame[GameData.loopIndex] = 5;
                                                GameData.soldierOffset[GameData.loopIndex] = 4;
                                            }
                                            if (GameData.soldierCooldown[GameData.loopIndex] > 10) {
                                                GameData.soldierState[GameData.loopIndex] = 10;
                                                GameData.spawnExplosion(GameData.soldierX[GameData.loopIndex], GameData.soldierY[GameData.loopIndex] - 10);
                                            }
                                            GameData.soldierCooldown[GameData.loopIndex] = 0;
                                        }
                                        break;
                                    // State 13 sets the pose for the new facing and starts
                                    // patrolling in mode 24.
                                    case 13:
                                        if (GameData.soldierDir[GameData.loopIndex] > 0) {
                                            GameData.soldierPose[GameData.loopIndex] = 2;
                                            GameData.soldierFrame[GameData.loopIndex] = 0;
                                            GameData.soldierOffset[GameData.loopIndex] = -4;
                                        } else {
                                            GameData.soldierPose[GameData.loopIndex] = 3;
                                            GameData.soldierFrame[GameData.loopIndex] = 5;
                                            GameData.soldierOffset[GameData.loopIndex] = 4;
                                        }
                                        GameData.soldierState[GameData.loopIndex] = 24;
                                        GameData.soldierMode[GameData.loopIndex] = 24;
                                        break;
                                    // State 24 patrols 4 pixels per frame and idles 70 frames at
                                    // each limit.
                                    case 24:
                                        GameData.soldierOffset[GameData.loopIndex] = -GameData.soldierDir[GameData.loopIndex] << 2;
                                        GameData.soldierX[GameData.loopIndex] += GameData.soldierDir[GameData.loopIndex] << 2;
                                        GameData.soldierTimer[GameData.loopIndex]++;
                                        if (GameData.soldierTimer[GameData.loopIndex] == 5) {
                                            GameData.soldierTimer[GameData.loopIndex] = 1;
                                        }
                                        if (GameData.soldierTimer[GameData.loopIndex] % 2 == 0) {
                                            GameData.soldierSprite[GameData.loopIndex] = 7;
                                        } else {
                                            GameData.soldierSprite[GameData.loopIndex] = 8;
                                        }
                                        if (GameData.soldierDir[GameData.loopIndex] > 0) {
                                            GameData.soldierPose[GameData.loopIndex] = 1;
                                            GameData.soldierFrame[GameData.loopIndex] = GameData.soldierTimer[GameData.loopIndex];
                                            if (GameData.soldierX[GameData.loopIndex] >= GameData.soldierMaxX[GameData.loopIndex]) {
                                                GameData.soldierState[GameData.loopIndex] = 1;
                                                GameData.soldierPose[GameData.loopIndex] = 1;
                                                GameData.soldierFrame[GameData.loopIndex] = 0;
                                                GameData.soldierTimer[GameData.loopIndex] = 0;
                                                GameData.soldierCooldown[GameData.loopIndex] = 70;
                                            }
                                            break;
                                        }
                                        GameData.soldierPose[GameData.loopIndex] = 4;
                                        GameData.soldierFrame[GameData.loopIndex] = GameData.soldierTimer[GameData.loopIndex] + 5;
                                        if (GameData.soldierX[GameData.loopIndex] <= GameData.soldierMinX[GameData.loopIndex]) {
                                            GameData.soldierState[GameData.loopIndex] = 1;
                                            GameData.soldierPose[GameData.loopIndex] = 4;
                                            GameData.soldierFrame[GameData.loopIndex] = 5;
                                            GameData.soldierTimer[GameData.loopIndex] = 0;
                                            GameData.soldierCooldown[GameData.loopIndex] = 70;
                                        }
                                        break;
                                    // State 25 fires every third frame, then restores the saved
                                    // state after 10 frames.
                                    case 25:
                                        GameData.soldierTimer[GameData.loopIndex]++;
                                        if (GameData.soldierTimer[GameData.loopIndex] % 3 == 0) {
                                            GameData.fireBullet(GameData.soldierX[GameData.loopIndex] + (GameData.soldierDir[GameData.loopIndex] << 3), GameData.soldierY[GameData.loopIndex] - 12, GameData.soldierDir[GameData.loopIndex] << 3, 0);
                                        }
                                        if (GameData.soldierTimer[GameData.loopIndex] > 10) {
                                            GameData.soldierState[GameData.loopIndex] = GameData.soldierSavedState[GameData.loopIndex];
                                            GameData.soldierTimer[GameData.loopIndex] = 0;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        GameData.loopIndex++;
                    }
                    GameData.loopIndex = 0;
                    while (GameData.loopIndex < GameData.dogCount) {
                        dogUpdate: {
                            // Dogs: 1 waiting, 9 falling, 10 dead, 24 patrolling, 26 charging.
                            switch (GameData.dogState[GameData.loopIndex]) {
                                case 1:
                                    GameData.dogTimer[GameData.loopIndex]++;
                                    if (GameData.dogTimer[GameData.loopIndex] > 5) {
                                        GameData.dogFrame[GameData.loopIndex] = 1;
                                    } else {
                                        GameData.dogFrame[GameData.loopIndex] = 0;
                                    }
                                    if (GameData.dogTimer[GameData.loopIndex] == 10) {
                                        GameData.dogTimer[GameData.loopIndex] = 0;
                                    }
                                    // After the wait a dog on its home row turns and patrols
                                    // again.
                                    if (GameData.dogWait[GameData.loopIndex] > 0) {
                                        GameData.dogWait[GameData.loopIndex]--;
                                        break;
                                    }
                                    if (GameData.dogHomeY[GameData.loopIndex] == GameData.dogY[GameData.loopIndex]) {
                                        GameData.dogDir[GameData.loopIndex] = -GameData.dogDir[GameData.loopIndex];
                                        GameData.dogState[GameData.loopIndex] = 24;
                                        GameData.dogTimer[GameData.loopIndex] = 0;
                                    }
                                    break;
                                case 9:
                                    GameData.dogTimer[GameData.loopIndex]++;
                                    if (GameData.dogTimer[GameData.loopIndex] > 5) {
                                        GameData.dogTimer[GameData.loopIndex] = 2;
                                    }
                                    GameData.dogFrame[GameData.loopIndex] = GameData.dogTimer[GameData.loopIndex];
                                    GameData.dogX[GameData.loopIndex] += GameData.dogDir[GameData.loopIndex] << 2;
                                    GameData.dogY[GameData.loopIndex] += GameData.dogVelY[GameData.loopIndex];
                                    if (GameData.dogVelY[GameData.loopIndex]++ > 10) {
                                        GameData.dogVelY[GameData.loopIndex] = 10;
                                    }
                                    // A falling dog that lands snaps to the row and charges.
                                    if ((GameData.tileFlags(GameData.dogX[GameData.loopIndex], GameData.dogY[GameData.loopIndex]) & 1) == 1) {
                                        GameData.dogY[GameData.loopIndex] = GameData.dogY[GameData.loopIndex] / 24 * 24;
                                        GameData.dogState[GameData.loopIndex] = 26;
                                    }
                                    break;
                                case 10:
                                    break dogUpdate;
                                case 24:
                                    GameData.dogTimer[GameData.loopIndex]++;
                                    if (GameData.dogTimer[GameData.loopIndex] > 5) {
                                        GameData.dogTimer[GameData.loopIndex] = 2;
                                    }
                                    GameData.dogFrame[GameData.loopIndex] = GameData.dogTimer[GameData.loopIndex];
                                    GameData.dogX[GameData.loopIndex] += GameData.dogDir[GameData.loopIndex] << 2;
                                    // Walking into a box stops the patrol for 50 frames.
                                    for (int box = 0; box < GameData.boxCount; box++) {
                                        if (GameData.dogX[GameData.loopIndex] + 12 > GameData.boxX[box] && GameData.dogX[GameData.loopIndex] - 12 < GameData.boxX[box] + 24
                                                && GameData.dogY[GameData.loopIndex] - 32 < GameData.boxY[box] + 24 && GameData.dogY[GameData.loopIndex] > GameData.boxY[box]) {
                                            GameData.dogState[GameData.loopIndex] = 1;
                                            GameData.dogFrame[GameData.loopIndex] = 0;
                                            GameData.dogTimer[GameData.loopIndex] = 0;
                                            GameData.dogWait[GameData.loopIndex] = 50;
                                        }
                                    }
                                    if (GameData.dogX[GameData.loopIndex] > GameData.dogMinX[GameData.loopIndex] && GameData.dogX[GameData.loopIndex] < GameData.dogMaxX[GameData.loopIndex]) {
                                        break;
                                    }
                                    GameData.dogState[GameData.loopIndex] = 1;
                                    GameData.dogFrame[GameData.loopIndex] = 0;
                                    GameData.dogTimer[GameData.loopIndex] = 0;
                                    GameData.dogWait[GameData.loopIndex] = 50;
                                    break;
                                case 26:
                                    GameData.dogTimer[GameData.loopIndex]++;
                                    if (GameData.dogTimer[GameData.loopIndex] > 5) {
                                        GameData.dogTimer[GameData.loopIndex] = 2;
                                    }
                                    GameData.dogFrame[GameData.loopIndex] = GameData.dogTimer[GameData.loopIndex];
                                    // Charging moves 8 pixels per frame and bounces off boxes.
                                    GameData.dogX[GameData.loopIndex] += GameData.dogDir[GameData.loopIndex] << 3;
                                    for (int box = 0; box < GameData.boxCount; box++) {
                                        if (GameData.dogX[GameData.loopIndex] + 12 > GameData.boxX[box] && GameData.dogX[GameData.loopIndex] - 12 < GameData.boxX[box] + 24
                                                && GameData.dogY[GameData.loopIndex] - 32 < GameData.boxY[box] + 24 && GameData.dogY[GameData.loopIndex] > GameData.boxY[box]) {
                                            GameData.dogX[GameData.loopIndex] -= GameData.dogDir[GameData.loopIndex] << 3;
                                            GameData.dogDir[GameData.loopIndex] = -GameData.dogDir[GameData.loopIndex];
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // Touching the player blows the dog up, unless the player is climbing.
                            if (GameData.playerState != 20 && GameData.abs(GameData.playerX - GameData.dogX[GameData.loopIndex]) < 10 && GameData.abs(GameData.playerY - GameData.dogY[GameData.loopIndex]) < 24) {
                                GameData.dogState[GameData.loopIndex] = 10;
                                GameData.spawnExplosion(GameData.dogX[GameData.loopIndex], GameData.dogY[GameData.loopIndex] - 18);
                            }
                            // No floor under a live, not-falling dog makes it fall with a starting
                            // speed of 3.
                            if (GameData.dogState[GameData.loopIndex] != 9 && (GameData.tileFlags(GameData.dogX[GameData.loopIndex], GameData.dogY[GameData.loopIndex] + 1) & 1) != 1) {
                                GameData.dogState[GameData.loopIndex] = 9;
                                GameData.dogVelY[GameData.loopIndex] = 3;
                            } else {
                                if (GameData.dogDir[GameData.loopIndex] < 0) {
                                    // Bits 4 and 2 on the tile ahead are hazards that blow up the
                                    // dog at that tile.
                                    if ((GameData.tileFlags(GameData.dogX[GameData.loopIndex] - 10, GameData.dogY[GameData.loopIndex] - 10) & 4) == 4) {
                                        GameData.dogState[GameData.loopIndex] = 10;
                                        GameData.spawnExplosion((GameData.dogX[GameData.loopIndex] - 10) / 24 * 24 + GameData.tileSize + 3,
                                                (GameData.dogY[GameData.loopIndex] - 10) / 24 * 24 + 5);
                                    }
                                } else if (GameData.dogDir[GameData.loopIndex] > 0 && (GameData.tileFlags(GameData.dogX[GameData.loopIndex] + 10, GameData.dogY[GameData.loopIndex] - 10) & 2) == 2) {
                                    GameData.dogState[GameData.loopIndex] = 10;
                                    GameData.spawnExplosion((GameData.dogX[GameData.loopIndex] + 10) / 24 * 24 - 3, (GameData.dogY[GameData.loopIndex] - 10) / 24 * 24 + 5);
                                }
                                if (GameData.dogDir[GameData.loopIndex] < 0) {
                                    // Left-facing frames follow the right-facing ones, 6 entries
                                    // later.
                                    GameData.dogFrame[GameData.loopIndex] += 6;
                                    // A dog sees the player on the same row up to 80 pixels ahead
                                    // and starts charging.
                                    if (GameData.playerState != 20 && GameData.dogState[GameData.loopIndex] != 26 && GameData.dogY[GameData.loopIndex] == GameData.playerY && GameData.playerX < GameData.dogX[GameData.loopIndex]
                                            && GameData.playerX > GameData.dogX[GameData.loopIndex] - 80) {
                                        GameData.dogState[GameData.loopIndex] = 26;
                                        GameData.dogTimer[GameData.loopIndex] = 0;
                                    }
                                } else if (GameData.dogDir[GameData.loopIndex] > 0 && GameData.playerState != 20 && GameData.dogState[GameData.loopIndex] != 26 && GameData.dogY[GameData.loopIndex] == GameData.playerY
                                        && GameData.playerX < GameData.dogX[GameData.loopIndex] + 80 && GameData.playerX > GameData.dogX[GameData.loopIndex]) {
                                    GameData.dogState[GameData.loopIndex] = 26;
                                    GameData.dogTimer[GameData.loopIndex] = 0;
                                }
                            }
                        }
                        GameData.loopIndex++;
                    }
                    GameData.loopIndex = 0;
                    while (GameData.loopIndex < GameData.boxCount) {
                        // Boxes in state 9 fall with speed capped at 20 and crush any live dog or
                        // soldier under them.
                        if (GameData.boxState[GameData.loopIndex] == 9) {
                            // falling box
                            GameData.boxY[GameData.loopIndex] += GameData.boxVelY[GameData.loopIndex];
                            if (++GameData.boxVelY[GameData.loopIndex] > 20) {
                                GameData.boxVelY[GameData.loopIndex] = 20;
                            }
                            // The box lands only when both its corners, 2 and 22 pixels in, are
                            // over solid tiles; then it snaps to the row above that tile.
                            if ((GameData.tileFlags(GameData.boxX[GameData.loopIndex] + 2, GameData.boxY[GameData.loopIndex] + 24) & 1) == 1
                                    && (GameData.tileFlags(GameData.boxX[GameData.loopIndex] + 22, GameData.boxY[GameData.loopIndex] + 24) & 1) == 1) {
                                Midlet.nextSound = 4;
                                GameData.boxY[GameData.loopIndex] = (GameData.boxY[GameData.loopIndex] + 24) / 24 * 24 - 24;
                                GameData.boxState[GameData.loopIndex] = 1;
                            }
                            for (int dog = 0; dog < GameData.dogCount; dog++) {
                                if (GameData.dogState[dog] != 10 && GameData.dogX[dog] + 4 > GameData.boxX[GameData.loopIndex] && GameData.dogX[dog] - 4 < GameData.boxX[GameData.loopIndex] + 24
                                        && GameData.dogY[dog] - 32 < GameData.boxY[GameData.loopIndex] + 24 && GameData.dogY[dog] > GameData.boxY[GameData.loopIndex]) {
                                    GameData.spawnExplosion(GameData.dogX[dog], GameData.dogY[dog] - 10);
                                    GameData.dogState[dog] = 10;
                                }
                            }
                            for (int soldier = 0; soldier < GameData.soldierCount; soldier++) {
                                if (GameData.soldierState[soldier] != 10 && GameData.soldierX[soldier] + 4 > GameData.boxX[GameData.loopIndex] && GameData.soldierX[soldier] - 4 < GameData.boxX[GameData.loopIndex] + 24
                                        && GameData.soldierY[soldier] - 32 < GameData.boxY[GameData.loopIndex] + 24 && GameData.soldierY[soldier] > GameData.boxY[GameData.loopIndex]) {
                                    GameData.spawnExplosion(GameData.soldierX[soldier], GameData.soldierY[soldier] - 10);
                                    GameData.soldierState[soldier] = 10;
                                }
                            }
                        }
                        GameData.loopIndex++;
                    }
                    // The exit opens 2 pixels per frame; past 26 it is open (2). State 3 closes it
                    // back to 0.
                    if (GameData.exitState == 1 && (GameData.exitOpening += 2) > 26) {
                        GameData.exitState = 2;
                    }
                    if (GameData.exitState == 3 && (GameData.exitOpening -= 2) <= 0) {
                        GameData.exitState = 0;
                    }
                    GameData.updateScenery();
                    // The key bobs between -3 and 3 while still lying on the map (state 0).
                    if (GameData.keyState == 0 && ((GameData.keyBob += GameData.keyBobStep) == 3 || GameData.keyBob == -3)) {
                        GameData.keyBobStep = -GameData.keyBobStep;
                    }
                    GameData.loopIndex = 0;
                    while (GameData.loopIndex < GameData.grenadeCount) {
                        // Grenade states: 0 lying, 1 held, 3 aiming, 5 thrown, 6 respawning.
                        if (GameData.grenadeState[GameData.loopIndex] == 0) {
                            GameData.grenadeTimer[GameData.loopIndex] += GameData.grenadeBobStep[GameData.loopIndex];
                            if (GameData.grenadeTimer[GameData.loopIndex] == 3 || GameData.grenadeTimer[GameData.loopIndex] == -3) {
                                GameData.grenadeBobStep[GameData.loopIndex] = -GameData.grenadeBobStep[GameData.loopIndex];
                            }
                        } else if (GameData.grenadeState[GameData.loopIndex] == 5) {
                            // thrown grenade in flight
                            GameData.grenadeX[GameData.loopIndex] += GameData.grenadeVelX[GameData.loopIndex];
                            GameData.grenadeY[GameData.loopIndex] += GameData.grenadeVelY[GameData.loopIndex];
                            GameData.grenadeVelY[GameData.loopIndex]++;
                            if (GameData.grenadeVelY[GameData.loopIndex] > 10) {
                                GameData.grenadeVelY[GameData.loopIndex] = 10;
                            }
                            // A grenade explodes on the first tile without bit 0x2000 and goes
                            // back home for 50 frames.
                            if ((GameData.tileFlags(GameData.grenadeX[GameData.loopIndex], GameData.grenadeY[GameData.loopIndex]) & 0x2000) != 8192) {
                                GameData.spawnExplosion(GameData.grenadeX[GameData.loopIndex], GameData.grenadeY[GameData.loopIndex] - 20);
                                GameData.explosionTimer = 0;
                                GameData.grenadeState[GameData.loopIndex] = 6;
                                GameData.grenadeTimer[GameData.loopIndex] = 0;
                                GameData.grenadeX[GameData.loopIndex] = GameData.grenadeHomeX[GameData.loopIndex];
                                GameData.grenadeY[GameData.loopIndex] = GameData.grenadeHomeY[GameData.loopIndex];
                            }
                        } else if (GameData.grenadeState[GameData.loopIndex] == 6) {
                            GameData.grenadeTimer[GameData.loopIndex]++;
                            if (GameData.grenadeTimer[GameData.loopIndex] == 50) {
                                GameData.grenadeState[GameData.loopIndex] = 0;
                                GameData.grenadeTimer[GameData.loopIndex] = 0;
                            }
                        }
                        GameData.loopIndex++;
                    }
                    if (GameData.effectActive) {
                        GameData.effectFrames[GameData.effectIndex]++;
                        if (GameData.effectFrames[GameData.effectIndex] >= 3) {
                            GameData.effectFrames[GameData.effectIndex] = 0;
                        }
                    }
                    // The blink frame cycles 0..2 while active.
                    if (GameData.blinkActive && ++GameData.blinkFrame >= 3) {
                        GameData.blinkFrame = 0;
                    }
                    // Per-state update of the player; breaking out of stateUpdate skips the rest
                    // of that state's checks for this frame.
                    stateUpdate: switch (GameData.playerState) {
                        case 1:
                            // Idle animation cycles over 121 frames with two special poses and a
                            // short blink every 16 frames.
                            if (++GameData.stateTimer > 120) {
                                GameData.stateTimer = 0;
                            }
                            if (GameData.stateTimer > 50 && GameData.stateTimer < 60) {
                                GameData.playerFrame = 13;
                            } else if (GameData.stateTimer > 100 && GameData.stateTimer < 110) {
                                GameData.playerFrame = 12;
                            } else if (GameData.stateTimer % 16 < 4) {
                                GameData.playerFrame = 11;
                            } else {
                                GameData.playerFrame = 0;
                            }
                            GameData.loopIndex = 0;
                            // Only the first untaken pickup is compared; the loop stops after one
                            // comparison.
                            while (GameData.loopIndex < GameData.pickupCount) {
                                if (GameData.pickupTaken[GameData.loopIndex]) {
                                    GameData.loopIndex++;
                                    continue;
                                }
                                if (GameData.playerX / GameData.tileSize == GameData.pickupCol[GameData.loopIndex] && (GameData.playerY - 1) / GameData.tileSize == GameData.pickupRow[GameData.loopIndex]) {
                                    GameData.pickupTaken[GameData.loopIndex] = true;
                                    GameData.collectPickup();
                                }
                                break;
                            }
                            GameData.loopIndex = 0;
                            // Only the first hint still available is compared with the player's
                            // tile.
                            while (GameData.loopIndex < GameData.hintCount) {
                                if (GameData.hintAvailable[GameData.loopIndex]) {
                                    if (GameData.playerX / GameData.tileSize == GameData.hintCol[GameData.loopIndex] && (GameData.playerY - 1) / GameData.tileSize == GameData.hintRow[GameData.loopIndex]) {
                                        GameData.hintAvailable[GameData.loopIndex] = false;
                                        HelpScreen.phase = GameData.hintPage[GameData.loopIndex];
                                        GameData.hintPending = 1;
                                    }
                                    break;
                                }
                                GameData.loopIndex++;
                            }
                            break;
                        case 2:
                            // Walk frames 0..5.
                            if (++GameData.playerFrame >= 6) {
                                GameData.playerFrame = 0;
                            } else {
                                GameData.stateParam = 0;
                            }
                            // Walking stops at wall bits 2 (right) and 4 (left) or slope bits 0x40
                            // and 0x80; when blocked the player snaps against the tile edge.
                            if ((GameData.tileFlags(GameData.playerX + GameData.bodyHalfWidth, GameData.playerY - 1) & 2) != 2 && (GameData.tileFlags(GameData.playerX + GameData.bodyHalfWidth, GameData.playerY - 8) & 0x40) != 64
                                    && GameData.facing > 0) {
                                GameData.playerX += GameData.speedX;
                            } else if ((GameData.tileFlags(GameData.playerX - GameData.bodyHalfWidth, GameData.playerY - 1) & 4) != 4
                                    && (GameData.tileFlags(GameData.playerX - GameData.bodyHalfWidth, GameData.playerY - 8) & 0x80) != 128 && GameData.facing < 0) {
                                GameData.playerX += GameData.speedX;
                            } else if (GameData.facing > 0) {
                                // Example: x = 40 with reach 10 and half width 8 gives 48 - 8 =
                                // 40.
                                GameData.playerX = (GameData.playerX + GameData.reachWidth) / 24 * 24 - GameData.bodyHalfWidth;
                            } else {
                                GameData.playerX = GameData.playerX / 24 * 24 + GameData.bodyHalfWidth - 1;
                            }
                            // Walking off a lift, platform or box starts a fall in the facing
                            // direction.
                            if (GameData.currentLift != -1) {
                                if (GameData.playerX < GameData.liftX[GameData.currentLift] || GameData.playerX > GameData.liftX[GameData.currentLift] + 48) {
                                    GameData.playerState = 9;
                                    GameData.stateTimer = 0;
                                    GameData.speedX = 3 * GameData.facing;
                                    GameData.playerFrame = 8;
                                    GameData.speedY = 4;
                                    GameData.currentLift = -1;
                                }
                            } else if (GameData.currentPlatform != -1) {
                                if (GameData.playerX < GameData.platformX[GameData.currentPlatform] - 12 || GameData.playerX > GameData.platformX[GameData.currentPlatform] + 12) {
                                    GameData.playerState = 9;
                                    GameData.stateTimer = 0;
                                    GameData.speedX = 5 * GameData.facing;
                                    GameData.playerFrame = 8;
                                    GameData.speedY = 4;
                                    GameData.currentPlatform = -1;
                                }
                            } else if (GameData.currentBox != -1) {
                                if (GameData.playerX + GameData.footHalfWidth < GameData.boxX[GameData.currentBox] || GameData.playerX - GameData.footHalfWidth > GameData.boxX[GameData.currentBox] + 24) {
                                    GameData.playerState = 9;
                                    GameData.stateTimer = 0;
                                    GameData.speedX = 4 * GameData.facing;
                                    GameData.playerFrame = 8;
                                    GameData.speedY = 4;
                                    GameData.currentBox = -1;
                                }
                            } else if ((GameData.tileFlags(GameData.playerX + GameData.bodyHalfWidth, GameData.playerY - GameData.playerHeight) & 0xa) == 10 && GameData.facing > 0) {
                                GameData.playerState = 15;
                            } else if ((GameData.tileFlags(GameData.playerX - GameData.bodyHalfWidth, GameData.playerY - GameData.playerHeight) & 0xc) == 12 && GameData.facing < 0) {
                                GameData.playerState = 15;
                            } else if ((GameData.tileFlags(GameData.playerX - GameData.facing * GameData.footHalfWidth, GameData.playerY) & 1) == 1) {
                                GameData.loopIndex = 0;
                                while (GameData.loopIndex < GameData.pickupCount) {
                                    if (GameData.pickupTaken[GameData.loopIndex]) {
                                        GameData.loopIndex++;
                                        continue;
                                    }
                                    if (GameData.playerX / GameData.tileSize == GameData.pickupCol[GameData.loopIndex] && (GameData.playerY - 1) / GameData.tileSize == GameData.pickupRow[GameData.loopIndex]) {
                                        GameData.pickupTaken[GameData.loopIndex] = true;
                                        GameData.collectPickup();
                                    }
                                    break;
                                }
                                GameData.loopIndex = 0;
                                while (GameData.loopIndex < GameData.hintCount) {
                                    if (!GameData.hintAvailable[GameData.loopIndex]) {
                                        GameData.loopIndex++;
                                        continue;
                                    }
                                    if (GameData.playerX / GameData.tileSize == GameData.hintCol[GameData.loopIndex] && (GameData.playerY - 1) / GameData.tileSize == GameData.hintRow[GameData.loopIndex]) {
                                        GameData.hintAvailable[GameData.loopIndex] = false;
                                        HelpScreen.phase = GameData.hintPage[GameData.loopIndex];
                                        GameData.hintPending = 1;
                                    }
                                    break;
                                }
                                // The key is taken from 12 or 24 pixels below its position, within
                                // 5 pixels sideways.
                                if (GameData.keyState == 0 && GameData.playerX > GameData.keyX - 5 && GameData.playerX < GameData.keyX + 5
                                        && (GameData.playerY == GameData.keyY + 12 || GameData.playerY == GameData.keyY + 24)) {
                                    GameData.keyScreenX = GameData.keyX - GameData.cameraX;
                                    GameData.keyScreenY = GameData.keyY - GameData.cameraY;
                                    GameData.keyState = 1;
                                    GameData.hasKey = true;
                                    Midlet.nextSound = 5;
                                }
                                GameData.loopIndex = 0;
                                while (GameData.loopIndex < GameData.grenadeCount) {
                                    if (GameData.grenadeState[GameData.loopIndex] != 0 || GameData.playerX <= GameData.grenadeX[GameData.loopIndex] - 5 || GameData.playerX >= GameData.grenadeX[GameData.loopIndex] + 5
                                            || GameData.playerY != GameData.grenadeY[GameData.loopIndex] + 22) {
                                        GameData.loopIndex++;
                                        continue;
                                    }
                                    GameData.grenadeScreenX[GameData.loopIndex] = GameData.grenadeX[GameData.loopIndex] - GameData.cameraX;
                                    GameData.grenadeScreenY[GameData.loopIndex] = GameData.grenadeY[GameData.loopIndex] - GameData.cameraY;
                                    GameData.grenadeState[GameData.loopIndex] = 1;
                                    GameData.heldGrenade = GameData.loopIndex;
                                    Midlet.nextSound = 5;
                                    break;
                                }
                                GameData.loopIndex = 0;
                                while (GameData.loopIndex < GameData.boxCount) {
                                    // Walking into the side of a box on the same floor lines the
                                    // player up against it and grabs it (state 28).
                                    if (GameData.playerY != GameData.boxY[GameData.loopIndex] + 24 || GameData.playerX + GameData.bodyHalfWidth - 3 <= GameData.boxX[GameData.loopIndex]
                                            || GameData.playerX - GameData.bodyHalfWidth + 3 >= GameData.boxX[GameData.loopIndex] + 24) {
                                        GameData.loopIndex++;
                                        continue;
                                    }
                                    if (GameData.facing > 0) {
                                        GameData.playerX = GameData.boxX[GameData.loopIndex] - GameData.bodyHalfWidth;
                                    } else {
                                        GameData.playerX = GameData.boxX[GameData.loopIndex] + 24 + GameData.bodyHalfWidth;
                                    }
                                    GameData.playerState = 28;
                                    GameData.stateTimer = 0;
                                    GameData.stateParam = GameData.loopIndex;
                                    GameData.playerFrame = 46;
                                    break;
                                }
                                GameData.loopIndex = 0;
                                while (GameData.loopIndex < GameData.laserCount) {
                                    // A laser column spans 48 pixels plus the player height below
                                    // its top.
                                    if (GameData.laserState[GameData.loopIndex] != 0 && GameData.playerY >= GameData.laserY[GameData.loopIndex] && GameData.playerY <= GameData.laserY[GameData.loopIndex] + 48 + GameData.playerHeight
                                            && GameData.playerX > GameData.laserX[GameData.loopIndex] - 6 && GameData.playerX < GameData.laserX[GameData.loopIndex] + 10) {
                                        GameData.playerState = 22;
                                        GameData.playerFrame = 32;
                                        break;
                                    }
                                    GameData.loopIndex++;
                                }
                                GameData.loopIndex = 0;
                                while (GameData.loopIndex < GameData.bombCount) {
                                    // Walking onto a live bomb sets it off (81) at once.
                                    if (GameData.bombTimer[GameData.loopIndex] >= 80 || GameData.playerY <= GameData.bombY[GameData.loopIndex] - 12 || GameData.playerY >= GameData.bombY[GameData.loopIndex] + 2
                                            || GameData.playerX <= GameData.bombX[GameData.loopIndex] - 10 || GameData.playerX >= GameData.bombX[GameData.loopIndex] + 10) {
                                        GameData.loopIndex++;
                                        continue;
                                    }
                                    GameData.explosionX = GameData.bombX[GameData.loopIndex];
                                    GameData.explosionY = GameData.bombY[GameData.loopIndex] - 15;
                                    GameData.explosionTimer = 0;
                                    GameData.bombTimer[GameData.loopIndex] = 81;
                                    break;
                                }
                                GameData.loopIndex = 0;
                                while (GameData.loopIndex < GameData.trapCount) {
                                    for (int part = 0; part < GameData.trapPartX[GameData.loopIndex].length; part++) {
                                        // Standing on a trap part presses it and wakes its turret
                                        // if the turret is idle.
                                        if (GameData.trapY[GameData.loopIndex] + 1 == GameData.playerY && GameData.trapPartX[GameData.loopIndex][part] > GameData.playerX - GameData.bodyHalfWidth
                                                && GameData.trapPartX[GameData.loopIndex][part] < GameData.playerX + GameData.bodyHalfWidth) {
                                            GameData.trapPartPressed[GameData.loopIndex][part] = 1;
                                            if (GameData.turretTimer[GameData.trapTurret[GameData.loopIndex]] < 11) {
                                                GameData.turretTimer[GameData.trapTurret[GameData.loopIndex]] = 11;
                                            }
                                        } else {
                                            GameData.trapPartPressed[GameData.loopIndex][part] = 0;
                                        }
                                    }
                                    GameData.loopIndex++;
                                }
                            } else {
                                GameData.playerState = 9;
                                GameData.stateTimer = 0;
                                GameData.playerFrame = 8;
                                GameData.speedY = 4;
                                // With no floor under the back foot one tile down, the player
                                // turns round as they fall.
                                if ((GameData.tileFlags(GameData.playerX - GameData.facing * GameData.footHalfWidth, GameData.playerY + GameData.tileSize) & 1) != 1) {
                                    GameData.speedX = GameData.facing = -GameData.facing;
                                    GameData.playerFrame = 9;
                                }
                            }
                            // Walking speed decays by one each frame; at 0 the player stands.
                            if (GameData.speedX > 0) {
                                GameData.speedX--;
                                break;
                            }
                            if (GameData.speedX < 0) {
                                GameData.speedX++;
                                break;
                            }
                            GameData.playerState = 1;
                            GameData.stateTimer = 0;
                            GameData.playerFrame = 0;
                            break;
                        case 3:
                            // Throw animation runs to frame 22; at frame 21 the grenade leaves the
                            // hand and flies.
                            if (++GameData.playerFrame > 22) {
                                GameData.stateTimer = 0;
                                GameData.playerFrame = 0;
                                GameData.playerState = 1;
                                break;
                            }
                            if (GameData.heldGrenade != -1) {
                                if (GameData.playerFrame > 20) {
                                    GameData.grenadeState[GameData.heldGrenade] = 5;
                                    GameData.heldGrenade = -1;
                                    break;
                                }
                                GameData.grenadeX[GameData.heldGrenade] += GameData.facing << 1;
                                GameData.grenadeY[GameData.heldGrenade]++;
                            }
                            break;
                        case 5:
                            // Jumping moves sideways only while both the foot and the head are
                            // clear of the wall bit.
                            if (GameData.facing > 0 && (GameData.tileFlags(GameData.playerX + GameData.bodyHalfWidth, GameData.playerY - 1) & 2) != 2
                                    && (GameData.tileFlags(GameData.playerX + GameData.bodyHalfWidth, GameData.playerY - GameData.playerHeight) & 2) != 2) {
                                GameData.playerX += GameData.speedX;
                            } else if (GameData.facing < 0 && (GameData.tileFlags(GameData.playerX - GameData.bodyHalfWidth, GameData.playerY - 1) & 4) != 4
                                    && (GameData.tileFlags(GameData.playerX - GameData.bodyHalfWidth, GameData.playerY - GameData.playerHeight) & 4) != 4) {
                                GameData.playerX += GameData.speedX;
                            } else if (GameData.facing > 0) {
                                GameData.playerX = (GameData.playerX + GameData.reachWidth) / 24 * 24 - GameData.bodyHalfWidth;
                            } else {
                                GameData.playerX = GameData.playerX / 24 * 24 + GameData.bodyHalfWidth - 1;
                            }
                            GameData.playerY += GameData.speedY;
                            // The jump rises until the speed reaches 0, then falls starting at
                            // speed 4.
                            if (++GameData.speedY == 0) {
                                GameData.playerState = 9;
                                GameData.stateTimer = 0;
                                GameData.playerFrame = 8;
                                GameData.speedY = 4;
                            }
                            // grab a ledge: free space above, wall below
                            if ((GameData.tileFlags(GameData.playerX + GameData.bodyHalfWidth, GameData.playerY - 24) & 1) != 1 && (GameData.tileFlags(GameData.playerX + GameData.bodyHalfWidth, GameData.playerY - 4) & 1) == 1
                                    && GameData.facing == 1 || (GameData.tileFlags(GameData.playerX - GameData.bodyHalfWidth, GameData.playerY - 24) & 1) != 1
                                    && (GameData.tileFlags(GameData.playerX - GameData.bodyHalfWidth, GameData.playerY - 4) & 1) == 1 && GameData.facing == -1) {
                                GameData.playerState = 11;
                                GameData.gaugeColor = 11760896;
                                GameData.gaugeMax = 20;
                                GameData.gaugeValue = 20;
                                // Ledge grab: the player's feet are placed 18 pixels into the
                                // ledge tile row and the body against its side.
                                GameData.playerY = (GameData.playerY - 4) / 24 * 24 + 18;
                                if (GameData.facing == 1) {
                                    GameData.playerX = (GameData.playerX + GameData.bodyHalfWidth) / 24 * 24 - GameData.bodyHalfWidth;
                                } else {
                                    GameData.playerX = GameData.playerX / 24 * 24 + GameData.bodyHalfWidth;
                                }
                                GameData.stateTimer = 0;
                                GameData.playerFrame = 15;
                            } else if ((GameData.tileFlags(GameData.playerX, GameData.playerY - GameData.playerHeight + 20) & 0x100) == 256) {
                                GameData.playerState = 9;
                                GameData.stateTimer = 0;
                                GameData.playerFrame = 8;
                                GameData.speedY = 4;
                            }
                            GameData.loopIndex = 0;
                            while (GameData.loopIndex < GameData.boxCount) {
                                // A box edge between 4 and 24 pixels above the feet can be grabbed
                                // like a ledge.
                                if (GameData.facing > 0 && GameData.playerX < GameData.boxX[GameData.loopIndex] && GameData.playerX + GameData.bodyHalfWidth > GameData.boxX[GameData.loopIndex] && GameData.playerY - 24 < GameData.boxY[GameData.loopIndex]
                                        && GameData.playerY - 4 > GameData.boxY[GameData.loopIndex]) {
                                    GameData.playerState = 11;
                                    GameData.gaugeColor = 11760896;
                                    GameData.gaugeMax = 20;
                                    GameData.gaugeValue = 20;
                                    GameData.playerY = GameData.boxY[GameData.loopIndex] + 18;
                                    GameData.playerX = GameData.boxX[GameData.loopIndex] - GameData.bodyHalfWidth;
                                    GameData.stateTimer = 0;
                                    GameData.playerFrame = 15;
                                } else if (GameData.facing < 0 && GameData.playerX > GameData.boxX[GameData.loopIndex] + 24 && GameData.playerX - GameData.bodyHalfWidth < GameData.boxX[GameData.loopIndex] + 24
                                        && GameData.playerY - 24 < GameData.boxY[GameData.loopIndex] && GameData.playerY - 4 > GameData.boxY[GameData.loopIndex]) {
                                    GameData.playerState = 11;
                                    GameData.gaugeColor = 11760896;
                                    GameData.gaugeMax = 20;
                                    GameData.gaugeValue = 20;
                                    GameData.playerY = GameData.boxY[GameData.loopIndex] + 18;
                                    GameData.playerX = GameData.boxX[GameData.loopIndex] + 24 + GameData.bodyHalfWidth;
                                    GameData.stateTimer = 0;
                                    GameData.playerFrame = 15;
                                }
                                GameData.loopIndex++;
                            }
                            GameData.loopIndex = 0;
                            while (GameData.loopIndex < GameData.laserCount) {
                                if (GameData.laserState[GameData.loopIndex] != 0 && GameData.playerY >= GameData.laserY[GameData.loopIndex] && GameData.playerY <= GameData.laserY[GameData.loopIndex] + 48 + GameData.playerHeight
                                        && GameData.playerX > GameData.laserX[GameData.loopIndex] - 6 && GameData.playerX < GameData.laserX[GameData.loopIndex] + 10) {
                                    GameData.playerState = 22;
                                    GameData.playerFrame = 32;
                                }
                                GameData.loopIndex++;
                            }
                            GameData.loopIndex = 0;
                            while (GameData.loopIndex < GameData.bombCount) {
                                if (GameData.bombTimer[GameData.loopIndex] < 80 && GameData.playerY > GameData.bombY[GameData.loopIndex] - 15 && GameData.playerY < GameData.bombY[GameData.loopIndex] + 2
                                        && GameData.playerX > GameData.bombX[GameData.loopIndex] - 6 && GameData.playerX < GameData.bombX[GameData.loopIndex] + 6) {
                                    GameData.explosionX = GameData.bombX[GameData.loopIndex];
                                    GameData.explosionY = GameData.bombY[GameData.loopIndex] - 6;
                                    GameData.explosionTimer = 0;
                                    GameData.bombTimer[GameData.loopIndex] = 81;
                                }
                                GameData.loopIndex++;
                            }
                            GameData.loopIndex = 0;
                            while (GameData.loopIndex < GameData.trapCount) {
                                for (int part = 0; part < GameData.trapPartX[GameData.loopIndex].length; part++) {
                                    if (GameData.trapY[GameData.loopIndex] > GameData.playerY && GameData.trapY[GameData.loopIndex] - 20 < GameData.playerY && GameData.trapPartX[GameData.loopIndex][part] > GameData.playerX - GameData.bodyHalfWidth
                                            && GameData.trapPartX[GameData.loopIndex][part] < GameData.playerX + GameData.bodyHalfWidth) {
                                        GameData.trapPartPressed[GameData.loopIndex][part] = 1;
                                        if (GameData.turretTimer[GameData.trapTurret[GameData.loopIndex]] < 11) {
                                            GameData.turretTimer[GameData.trapTurret[GameData.loopIndex]] = 11;
                                        }
                                    } else {
                                        GameData.trapPartPressed[GameData.loopIndex][part] = 0;
                                    }
                                }
                                GameData.loopIndex++;
                            }
                            // Counts the rope cooldown set when jumping off a rope up towards 0.
                            if (GameData.stateParam < 0) {
                                GameData.stateParam++;
                            }
                            GameData.loopIndex = 0;
                            while (GameData.loopIndex < GameData.ropeCount) {
                                if (GameData.stateParam >= 0) {
                                    // The rope span is taken between anchor and end in whichever
                                    // order they lie, so a grab works on both sides of the swing.
                                    if (GameData.ropeEndX[GameData.loopIndex] < GameData.ropeX[GameData.loopIndex]) {
                                        if (GameData.playerX > GameData.ropeEndX[GameData.loopIndex] - GameData.bodyHalfWidth && GameData.playerX < GameData.ropeX[GameData.loopIndex] + GameData.bodyHalfWidth
                                                && GameData.playerY - GameData.playerHeight > GameData.ropeY[GameData.loopIndex] && GameData.playerY - GameData.playerHeight < GameData.ropeEndY[GameData.loopIndex] - 20) {
                                            GameData.playerState = 31;
                                            Midlet.nextSound = 0;
                                            clearKeys();
                                            GameData.playerFrame = 57;
                                            GameData.stateTimer = 0;
                                            GameData.heldRope = GameData.loopIndex;
                                            // The rope length becomes the distance from the anchor
                                            // to the player's feet.
                                            GameData.ropeLength[GameData.loopIndex] = GameData.playerY - GameData.ropeY[GameData.loopIndex];
                                            break;
                                        }
                                    } else if (GameData.playerX > GameData.ropeX[GameData.loopIndex] - GameData.bodyHalfWidth && GameData.playerX < GameData.ropeEndX[GameData.loopIndex] + GameData.bodyHalfWidth
                                            && GameData.playerY - GameData.playerHeight > GameData.ropeY[GameData.loopIndex] && GameData.playerY - GameData.playerHeight < GameData.ropeEndY[GameData.loopIndex] - 20) {
                                        GameData.playerState = 31;
                                        Midlet.nextSound = 0;
                                        clearKeys();
                                        GameData.playerFrame = 57;
                                        GameData.stateTimer = 0;
                                        GameData.heldRope = GameData.loopIndex;
                                        GameData.ropeLength[GameData.loopIndex] = GameData.playerY - GameData.ropeY[GameData.loopIndex];
                                        break;
                                    }
                                }
                                GameData.loopIndex++;
                            }
                            break;
                        case 7:
                            // pulling a lever
                            if (GameData.stateTimer == 0) {
                                GameData.playerFrame = 43;
                                Midlet.nextSound = 4;
                            } else if (GameData.stateTimer == 1) {
                                GameData.playerFrame = 44;
                            } else if (GameData.stateTimer == 2) {
                                GameData.playerFrame = 45;
                                if (GameData.leverState[GameData.activeLever] == 0) {
                                    // Pulled facing right the lever goes to state 1 and its sprite
                                    // moves 4 pixels left; pulling it back moves it 4 right again.
                                    if (GameData.facing > 0) {
                                        GameData.leverState[GameData.activeLever] = 1;
                                        GameData.leverX[GameData.activeLever] -= 4;
                                    } else {
                                        GameData.leverState[GameData.activeLever] = 2;
                                    }
                                    // leverAction picks what the lever drives; leverTarget and
                                    // leverTarget2 index that object's array.
                                    switch (GameData.leverAction[GameData.activeLever]) {
                                        case 0:
                                            GameData.laserState[GameData.leverTarget[GameData.activeLever]] = 0;
                                            break;
                                        case 1:
                                            GameData.liftState[GameData.leverTarget[GameData.activeLever]] = 1;
                                            break;
                                        case 2:
                                            // Teleport pairs are opened from state 0 and closed
                                            // from state 2; a pad part-way through (1 or 3) is
                                            // left alone.
                                            if (GameData.teleportState[GameData.leverTarget[GameData.activeLever]] == 0) {
                                                GameData.teleportState[GameData.leverTarget[GameData.activeLever]] = 1;
                                                GameData.teleportState[GameData.leverTarget2[GameData.activeLever]] = 1;
                                                break;
                                            }
                                            if (GameData.teleportState[GameData.leverTarget[GameData.activeLever]] == 2) {
                                                GameData.teleportState[GameData.leverTarget[GameData.activeLever]] = 3;
                                                GameData.teleportState[GameData.leverTarget2[GameData.activeLever]] = 3;
                                            }
                                            break;
                                        case 3:
                                            if (GameData.platformState[GameData.leverTarget[GameData.activeLever]] == 0) {
                                                GameData.platformState[GameData.leverTarget[GameData.activeLever]] = 1;
                                                break;
                                            }
                                            GameData.platformState[GameData.leverTarget[GameData.activeLever]] = 0;
                                            break;
                                        case 4:
                                            GameData.toggleGate(GameData.leverTarget[GameData.activeLever]);
                                            break;
                                        case 5:
                                            GameData.toggleSwitches();
                                            break;
                                        case 6:
                                            GameData.toggleTiles(GameData.leverTarget[GameData.activeLever]);
                                            break;
                                        case 7:
                                            if (GameData.laserState[GameData.leverTarget[GameData.activeLever]] != 0) {
                                                GameData.laserState[GameData.leverTarget[GameData.activeLever]] = 0;
                                            } else {
                                                GameData.laserState[GameData.leverTarget[GameData.activeLever]] = 1;
                                            }
                                            if (GameData.laserState[GameData.leverTarget2[GameData.activeLever]] != 0) {
                                                GameData.laserState[GameData.leverTarget2[GameData.activeLever]] = 0;
                                                break;
                                            }
                                            GameData.laserState[GameData.leverTarget2[GameData.activeLever]] = 1;
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    // Pulling back runs the same actions: most toggle, while
                                    // action 0 turns its laser on and action 1 stops its lift.
                                    if (GameData.leverState[GameData.activeLever] == 1) {
                                        GameData.leverState[GameData.activeLever] = 0;
                                        GameData.leverX[GameData.activeLever] += 4;
                                    } else {
                                        GameData.leverState[GameData.activeLever] = 0;
                                    }
                                    switch (GameData.leverAction[GameData.activeLever]) {
                                        case 0:
                                            GameData.laserState[GameData.leverTarget[GameData.activeLever]] = 1;
                                            break;
                                        case 1:
                                            GameData.liftState[GameData.leverTarget[GameData.activeLever]] = 0;
                                            break;
                                        case 2:
                                            if (GameData.teleportState[GameData.leverTarget[GameData.activeLever]] == 0) {
                                                GameData.teleportState[GameData.leverTarget[GameData.activeLever]] = 1;
                                                GameData.teleportState[GameData.leverTarget2[GameData.activeLever]] = 1;
                                                break;
                                            }
                                            if (GameData.teleportState[GameData.leverTarget[GameData.activeLever]] == 2) {
                                                GameData.teleportState[GameData.leverTarget[GameData.activeLever]] = 3;
                                                GameData.teleportState[GameData.leverTarget2[GameData.activeLever]] = 3;
                                            }
                                            break;
                                        case 3:
                                            if (GameData.platformState[GameData.leverTarget[GameData.activeLever]] == 0) {
                                                GameData.platformState[GameData.leverTarget[GameData.activeLever]] = 1;
                                                break;
                                            }
                                            GameData.platformState[GameData.leverTarget[GameData.activeLever]] = 0;
                                            break;
                                        case 4:
                                            GameData.toggleGate(GameData.leverTarget[GameData.activeLever]);
                                            break;
                                        case 5:
                                            GameData.toggleSwitches();
                                            break;
                                        case 6:
                                            GameData.toggleTiles(GameData.leverTarget[GameData.activeLever]);
                                            break;
                                        case 7:
                                            if (GameData.laserState[GameData.leverTarget[GameData.activeLever]] != 0) {
                                                GameData.laserState[GameData.leverTarget[GameData.activeLever]] = 0;
                                            } else {
                                                GameData.laserState[GameData.leverTarget[GameData.activeLever]] = 1;
                                            }
                                            if (GameData.laserState[GameData.leverTarget2[GameData.activeLever]] != 0) {
                                                GameData.laserState[GameData.leverTarget2[GameData.activeLever]] = 0;
                                                break;
                                            }
                                            GameData.laserState[GameData.leverTarget2[GameData.activeLever]] = 1;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            } else if (GameData.stateTimer == 3) {
                                GameData.playerFrame = 43;
                            }
                            if (++GameData.stateTimer == 4) {
                                GameData.playerState = 1;
                                GameData.playerFrame = 0;
                                GameData.stateTimer = 0;
                            }
                            break;
                        case 8:
                            // Crouch animation loops over 61 frames with a blink every 16.
                            if (++GameData.stateTimer > 60) {
                                GameData.stateTimer = 0;
                            }
                            if (GameData.stateTimer % 16 < 4) {
                                GameData.playerFrame = 29;
                                break;
                            }
                            GameData.playerFrame = 25;
                            break;
                        case 9:
                            // falling
                            GameData.playerY += GameData.speedY;
                            GameData.stateTimer++;
                            if (GameData.facing > 0 && (GameData.tileFlags(GameData.playerX + GameData.bodyHalfWidth, GameData.playerY - 1) & 2) != 2
                                    && (GameData.tileFlags(GameData.playerX + GameData.bodyHalfWidth, GameData.playerY - GameData.playerHeight) & 2) != 2) {
                                GameData.playerX += GameData.speedX;
                            } else if (GameData.facing < 0 && (GameData.tileFlags(GameData.playerX - GameData.bodyHalfWidth, GameData.playerY - 1) & 4) != 4
                                    && (GameData.tileFlags(GameData.playerX - GameData.bodyHalfWidth, GameData.playerY - GameData.playerHeight) & 4) != 4) {
                                GameData.playerX += GameData.speedX;
                            }
                            if (GameData.speedX > 0) {
                                GameData.speedX--;
                            } else if (GameData.speedX < 0) {
                                GameData.speedX++;
                            }
                            // Falling speed caps at 20 pixels per frame.
                            if (++GameData.speedY > 20) {
                                GameData.speedY = 20;
                            }
                            if ((GameData.tileFlags(GameData.playerX, GameData.playerY) & 1) == 1) {
                                // A fall of fewer than 11 frames onto a tile without bit 0x4000
                                // lands safely; a longer one, or landing on that bit, kills.
                                if (GameData.stateTimer < 11 && (GameData.tileFlags(GameData.playerX, GameData.playerY) & 0x4000) != 16384) {
                                    GameData.playerFrame = 0;
                                    GameData.playerState = 1;
                                    Midlet.nextSound = 0;
                                } else {
                                    GameData.playerState = 23;
                                    GameData.playerFrame = 40;
                                }
                                // Snaps the feet to the top of the tile row: y = 53 gives 48.
                                GameData.playerY = GameData.playerY / 24 * 24;
                                GameData.stateTimer = 0;
                            }
                            GameData.loopIndex = 0;
                            while (GameData.loopIndex < GameData.platformCount) {
                                // A platform catches the player from 3 above to 20 below its
                                // surface and the player rides it.
                                if (GameData.playerX >= GameData.platformX[GameData.loopIndex] - 12 && GameData.playerX <= GameData.platformX[GameData.loopIndex] + 12 && GameData.playerY >= GameData.platformY[GameData.loopIndex] - 3
                                        && GameData.playerY <= GameData.platformY[GameData.loopIndex] + 20) {
                                    GameData.playerY = GameData.platformY[GameData.loopIndex];
                                    GameData.playerState = 1;
                                    Midlet.nextSound = 0;
                                    GameData.currentPlatform = GameData.loopIndex;
                                    GameData.stateTimer = 0;
                                    GameData.playerFrame = 0;
                                    break stateUpdate;
                                }
                                GameData.loopIndex++;
                            }
                            GameData.loopIndex = 0;
                            while (GameData.loopIndex < GameData.liftCount) {
                                if (GameData.playerX >= GameData.liftX[GameData.loopIndex] && GameData.playerX <= GameData.liftX[GameData.loopIndex] + 48 && GameData.playerY >= GameData.liftY[GameData.loopIndex] - 1
                                        && GameData.playerY - GameData.playerHeight <= GameData.liftY[GameData.loopIndex]) {
                                    GameData.playerY = GameData.liftY[GameData.loopIndex];
                                    GameData.currentLift = GameData.loopIndex;
                                    // A lift catches the player too, but a long fall onto it is
                                    // fatal.
                                    if (GameData.stateTimer >= 11) {
                                        GameData.playerFrame = 42;
                                        GameData.playerState = 10;
                                        Midlet.nextSound = 1;
                                    } else {
                                        GameData.playerState = 1;
                                        Midlet.nextSound = 0;
                                        GameData.playerFrame = 0;
                                    }
                                    GameData.stateTimer = 0;
                                    break stateUpdate;
                                }
                                GameData.loopIndex++;
                            }
                            if (((GameData.tileFlags(GameData.playerX + GameData.bodyHalfWidth, GameData.playerY - 24) & 1) != 1 && (GameData.tileFlags(GameData.playerX + GameData.bodyHalfWidth, GameData.playerY - 4) & 1) == 1
                                    && GameData.facing == 1 || (GameData.tileFlags(GameData.playerX - GameData.bodyHalfWidth, GameData.playerY - 24) & 1) != 1
                                    && (GameData.tileFlags(GameData.playerX - GameData.bodyHalfWidth, GameData.playerY - 4) & 1) == 1 && GameData.facing == -1) && GameData.stateTimer < 7) {
                                GameData.playerState = 11;
                                Midlet.nextSound = 0;
                                GameData.gaugeColor = 11760896;
                                GameData.gaugeMax = 20;
                                GameData.gaugeValue = 20;
                                GameData.playerY = (GameData.playerY - 4) / 24 * 24 + 18;
                                if (GameData.facing == 1) {
                                    GameData.playerX = (GameData.playerX + GameData.bodyHalfWidth) / 24 * 24 - GameData.bodyHalfWidth;
                                } else {
                                    GameData.playerX = GameData.playerX / 24 * 24 + GameData.bodyHalfWidth - 2;
                                }
                                GameData.stateTimer = 0;
                                GameData.playerFrame = 15;
                                break;
                            }
                            GameData.loopIndex = 0;
                            while (GameData.loopIndex < GameData.boxCount) {
                                // Landing on a box after 11 or more frames kills.
                                if (GameData.playerY > GameData.boxY[GameData.loopIndex] && GameData.playerY < GameData.boxY[GameData.loopIndex] + 24 && GameData.playerX + GameData.footHalfWidth > GameData.boxX[GameData.loopIndex]
                                        && GameData.playerX - GameData.footHalfWidth < GameData.boxX[GameData.loopIndex] + 24) {
                                    GameData.playerY = GameData.boxY[GameData.loopIndex];
                                    GameData.currentBox = GameData.loopIndex;
                                    if (GameData.stateTimer >= 11) {
                                        GameData.playerState = 23;
                                        GameData.playerFrame = 40;
                                        break stateUpdate;
                                    }
                                    GameData.playerFrame = 0;
                                    GameData.playerState = 1;
                                    Midlet.nextSound = 0;
                                    break stateUpdate;
                                }
                                GameData.loopIndex++;
                            }
                            GameData.loopIndex = 0;
                            while (GameData.loopIndex < GameData.laserCount) {
                                if (GameData.laserState[GameData.loopIndex] != 0 && GameData.playerY >= GameData.laserY[GameData.loopIndex] && GameData.playerY <= GameData.laserY[GameData.loopIndex] + 48 + GameData.playerHeight
                                        && GameData.playerX > GameData.laserX[GameData.loopIndex] - 6 && GameData.playerX < GameData.laserX[GameData.loopIndex] + 10) {
                                    GameData.playerState = 22;
                                    GameData.playerFrame = 32;
                                }
                                GameData.loopIndex++;
                            }
                            GameData.loopIndex = 0;
                            while (GameData.loopIndex < GameData.bombCount) {
                                if (GameData.bombTimer[GameData.loopIndex] < 80 && GameData.playerY > GameData.bombY[GameData.loopIndex] - 15 && GameData.playerY < GameData.bombY[GameData.loopIndex] + 2
                                        && GameData.playerX > GameData.bombX[GameData.loopIndex] - 6 && GameData.playerX < GameData.bombX[GameData.loopIndex] + 6) {
                                    GameData.explosionX = GameData.bombX[GameData.loopIndex];
                                    GameData.explosionY = GameData.bombY[GameData.loopIndex] - 6;
                                    GameData.explosionTimer = 0;
                                    GameData.bombTimer[GameData.loopIndex] = 81;
                                }
                                GameData.loopIndex++;
                            }
                            GameData.loopIndex = 0;
                            while (GameData.loopIndex < GameData.trapCount) {
                                for (int part = 0; part < GameData.trapPartX[GameData.loopIndex].length; part++) {
                                    if (GameData.trapY[GameData.loopIndex] > GameData.playerY && GameData.trapY[GameData.loopIndex] - 20 < GameData.playerY && GameData.trapPartX[GameData.loopIndex][part] > GameData.playerX - GameData.bodyHalfWidth
                                            && GameData.trapPartX[GameData.loopIndex][part] < GameData.playerX + GameData.bodyHalfWidth) {
                                        GameData.trapPartPressed[GameData.loopIndex][part] = 1;
                                        if (GameData.turretTimer[GameData.trapTurret[GameData.loopIndex]] < 11) {
                                            GameData.turretTimer[GameData.trapTurret[GameData.loopIndex]] = 11;
                                        }
                                    } else {
                                        GameData.trapPartPressed[GameData.loopIndex][part] = 0;
                                    }
                                }
                                GameData.loopIndex++;
                            }
                            if (GameData.stateParam < 0) {
                                GameData.stateParam++;
                            }
                            GameData.loopIndex = 0;
                            while (GameData.loopIndex < GameData.ropeCount) {
                                // No rope grab while dying or during the cooldown after leaving a
                                // rope.
                                if (GameData.playerState != 23 && GameData.stateParam >= 0) {
                                    if (GameData.ropeEndX[GameData.loopIndex] < GameData.ropeX[GameData.loopIndex]) {
                                        if (GameData.playerX > GameData.ropeEndX[GameData.loopIndex] - GameData.bodyHalfWidth && GameData.playerX < GameData.ropeX[GameData.loopIndex] + GameData.bodyHalfWidth
                                                && GameData.playerY - GameData.playerHeight > GameData.ropeY[GameData.loopIndex] && GameData.playerY - GameData.playerHeight < GameData.ropeEndY[GameData.loopIndex] - 20) {
                                            GameData.playerState = 31;
                                            clearKeys();
                                            GameData.playerFrame = 57;
                                            GameData.stateTimer = 0;
                                            GameData.heldRope = GameData.loopIndex;
                                            GameData.ropeLength[GameData.loopIndex] = GameData.playerY - GameData.ropeY[GameData.loopIndex];
                                            break;
                                        }
                                    } else if (GameData.playerX > GameData.ropeX[GameData.loopIndex] - GameData.bodyHalfWidth && GameData.playerX < GameData.ropeEndX[GameData.loopIndex] + GameData.bodyHalfWidth
                                            && GameData.playerY - GameData.playerHeight > GameData.ropeY[GameData.loopIndex] && GameData.playerY - GameData.playerHeight < GameData.ropeEndY[GameData.loopIndex] - 20) {
                                        GameData.playerState = 31;
                                        clearKeys();
                                        GameData.playerFrame = 57;
                                        GameData.stateTimer = 0;
                                        GameData.heldRope = GameData.loopIndex;
                                        GameData.ropeLength[GameData.loopIndex] = GameData.playerY - GameData.ropeY[GameData.loopIndex];
                                        break;
                                    }
                                }
                                GameData.loopIndex++;
                            }
                            break;
                        case 10:
                            // After death the game waits 10 frames before going to the death
                            // scene.
                            if (++GameData.stateParam > 10) {
                                clearKeys();
                                clearKeyPresses();
                                scene = 8;
                            }
                            break;
                        case 11:
                            // hanging on a ledge
                            if (GameData.stateTimer == 1) {
                                GameData.playerFrame = 16;
                            } else if (GameData.stateTimer % 3 == 0) {
                                GameData.playerFrame = 6;
                            } else if (GameData.stateTimer % 3 == 1) {
                                GameData.playerFrame = 17;
                            } else if (GameData.stateTimer % 3 == 2) {
                                GameData.playerFrame = 18;
                            }
                            GameData.stateTimer++;
                            // The gauge counts down the 20 frames the player can hang.
                            GameData.gaugeValue--;
                            GameData.loopIndex = 0;
                            while (GameData.loopIndex < GameData.liftCount) {
                                // A lift coming up to the hands knocks the player off; a lift
                                // rising under the feet carries them.
                                if (GameData.playerX > GameData.liftX[GameData.loopIndex] && GameData.playerX < GameData.liftX[GameData.loopIndex] + 48) {
                                    if (GameData.liftY[GameData.loopIndex] == GameData.playerY - GameData.playerHeight) {
                                        GameData.playerFrame = 14;
                                        GameData.playerState = 9;
                                        GameData.gaugeValue = 0;
                                        GameData.gaugeMax = 0;
                                        GameData.stateTimer = 0;
                                        GameData.speedY = 4;
                                        GameData.speedX = -GameData.facing;
                                    } else if (GameData.liftY[GameData.loopIndex] < GameData.playerY && GameData.liftY[GameData.loopIndex] > GameData.playerY - 12) {
                                        GameData.playerY = GameData.liftY[GameData.loopIndex];
                                        GameData.playerState = 1;
                                        GameData.gaugeValue = 0;
                                        GameData.gaugeMax = 0;
                                        GameData.currentLift = GameData.loopIndex;
                                        GameData.stateTimer = 0;
                                        GameData.playerFrame = 0;
                                    }
                                }
                                GameData.loopIndex++;
                            }
                            GameData.loopIndex = 0;
                            while (GameData.loopIndex < GameData.platformCount) {
                                // A platform moving into the hands knocks the player off.
                                if (GameData.playerX == GameData.platformX[GameData.loopIndex] + 16 || GameData.playerX == GameData.platformX[GameData.loopIndex] - 16) {
                                    GameData.playerFrame = 14;
                                    GameData.playerState = 9;
                                    GameData.gaugeValue = 0;
                                    GameData.gaugeMax = 0;
                                    GameData.stateTimer = 0;
                                    GameData.speedY = 4;
                                    GameData.speedX = -GameData.facing;
                                }
                                GameData.loopIndex++;
                            }
                            GameData.loopIndex = 0;
                            // A box at the player's hands knocks them off.
                            while (GameData.loopIndex < GameData.boxCount) {
                                if (GameData.facing > 0 && GameData.playerX < GameData.boxX[GameData.loopIndex] && GameData.playerX + GameData.reachWidth > GameData.boxX[GameData.loopIndex]
                                        && GameData.playerY - GameData.playerHeight > GameData.boxY[GameData.loopIndex] && GameData.playerY - GameData.playerHeight < GameData.boxY[GameData.loopIndex] + 24) {
                                    GameData.playerFrame = 14;
                                    GameData.playerState = 9;
                                    GameData.gaugeValue = 0;
                                    GameData.gaugeMax = 0;
                                    GameData.stateTimer = 0;
                                    GameData.speedY = 6;
                                    GameData.speedX = -GameData.facing;
                                } else if (GameData.facing < 0 && GameData.playerX > GameData.boxX[GameData.loopIndex] + 24 && GameData.playerX - GameData.reachWidth < GameData.boxX[GameData.loopIndex] + 24
                                        && GameData.playerY - GameData.playerHeight > GameData.boxY[GameData.loopIndex] && GameData.playerY - GameData.playerHeight < GameData.boxY[GameData.loopIndex] + 24) {
                                    GameData.playerFrame = 14;
                                    GameData.playerState = 9;
                                    GameData.gaugeValue = 0;
                                    GameData.gaugeMax = 0;
                                    GameData.stateTimer = 0;
                                    GameData.speedY = 6;
                                    GameData.speedX = -GameData.facing;
                                } else if (GameData.playerX > GameData.boxX[GameData.loopIndex] && GameData.playerX < GameData.boxX[GameData.loopIndex] + 24 && GameData.playerY - GameData.playerHeight > GameData.boxY[GameData.loopIndex]
                                        && GameData.playerY - GameData.playerHeight < GameData.boxY[GameData.loopIndex] + 24) {
                                    GameData.playerFrame = 14;
                                    GameData.playerState = 9;
                                    GameData.gaugeValue = 0;
                                    GameData.gaugeMax = 0;
                                    GameData.stateTimer = 0;
                                    GameData.speedY = 6;
                                    GameData.speedX = -GameData.facing;
                                }
                                GameData.loopIndex++;
                            }
                            // After 20 frames the player lets go.
                            if (GameData.stateTimer > 20) {
                                GameData.playerFrame = 14;
                                GameData.playerState = 9;
                                GameData.gaugeValue = 0;
                                GameData.gaugeMax = 0;
                                GameData.stateTimer = 0;
                                GameData.speedY = 6;
                                GameData.speedX = -GameData.facing;
                            }
                            break;
                        case 12:
                            // The climb sets frame 8 only when it has slowed to -4.
                            if (GameData.speedY == -4) {
                                GameData.playerFrame = 8;
                            }
                            GameData.playerY += GameData.speedY;
                            GameData.playerX += GameData.speedX;
                            if (++GameData.speedY == 0) {
                                GameData.playerState = 9;
                                GameData.stateTimer = 0;
                                GameData.playerFrame = 8;
                                GameData.speedY = 4;
                            }
                            break;
                        case 13:
                            GameData.playerFrame = 9;
                            GameData.playerState = 1;
                            break;
                        case 14:
                            // arming or defusing a bomb
                            if (GameData.stateTimer == 0) {
                                GameData.playerFrame = 43;
                            } else if (GameData.stateTimer == 1) {
                                GameData.playerFrame = 44;
                            } else if (GameData.stateTimer == 2) {
                                GameData.playerFrame = 45;
                                // A bomb in the first half of its cycle (timer under 40) blows up
                                // when touched; otherwise it toggles between defused (80) and
                                // running from 0.
                                if (GameData.bombTimer[GameData.activeBomb] < 40) {
                                    GameData.spawnExplosion(GameData.bombX[GameData.activeBomb], GameData.bombY[GameData.activeBomb] - 12);
                                    GameData.bombTimer[GameData.activeBomb] = 81;
                                    break;
                                }
                                if (GameData.bombTimer[GameData.activeBomb] == 80) {
                                    GameData.bombTimer[GameData.activeBomb] = 0;
                                } else {
                                    GameData.bombTimer[GameData.activeBomb] = 80;
                                }
                            } else if (GameData.stateTimer == 3) {
                                GameData.playerFrame = 43;
                            }
                            if (++GameData.stateTimer == 4) {
                                GameData.playerState = 1;
                                GameData.playerFrame = 0;
                                GameData.stateTimer = 0;
                            }
                            break;
                        case 15:
                            // Crouch drops the collision height to 14; standing back up restores
                            // 32.
                            GameData.playerFrame = 24;
                            GameData.playerState = 8;
                            GameData.stateTimer = 0;
                            GameData.playerHeight = 14;
                            break;
                        case 16:
                            GameData.playerFrame = 24;
                            GameData.playerState = 1;
                            GameData.playerHeight = 32;
                            clearKeys();
                            break;
                        case 17:
                            // crawling
                            if (++GameData.playerFrame < 25) {
                                GameData.playerFrame = 25;
                            }
                            if (GameData.playerFrame >= 29) {
                                GameData.playerFrame = 25;
                            }
                            // The crawl moves only where there is floor in the moving direction.
                            if (((GameData.tileFlags(GameData.playerX + GameData.reachWidth, GameData.playerY) & 1) == 1 || GameData.speedX <= 0)
                                    && ((GameData.tileFlags(GameData.playerX - GameData.reachWidth, GameData.playerY) & 1) == 1 || GameData.speedX >= 0)) {
                                GameData.playerX += GameData.speedX;
                            }
                            // Crawl speed decays each frame; at 0 the player is crouching still
                            // again.
                            if (GameData.speedX > 0) {
                                GameData.speedX--;
                            } else if (GameData.speedX < 0) {
                                GameData.speedX++;
                            } else {
                                GameData.playerState = 8;
                                GameData.stateTimer = 0;
                                GameData.playerFrame = 25;
                            }
                            if (GameData.keyState == 0 && GameData.playerX > GameData.keyX - 5 && GameData.playerX < GameData.keyX + 5
                                    && (GameData.playerY == GameData.keyY + 12 || GameData.playerY == GameData.keyY + 24)) {
                                GameData.keyScreenX = GameData.keyX - GameData.cameraX;
                                GameData.keyScreenY = GameData.keyY - GameData.cameraY;
                                GameData.keyState = 1;
                                GameData.hasKey = true;
                                Midlet.nextSound = 5;
                            }
                            GameData.loopIndex = 0;
                            while (GameData.loopIndex < GameData.hintCount) {
                                if (!GameData.hintAvailable[GameData.loopIndex]) {
                                    GameData.loopIndex++;
                                    continue;
                                }
                                if (GameData.playerX / GameData.tileSize == GameData.hintCol[GameData.loopIndex] && (GameData.playerY - 1) / GameData.tileSize == GameData.hintRow[GameData.loopIndex]) {
                                    GameData.hintAvailable[GameData.loopIndex] = false;
                                    HelpScreen.phase = GameData.hintPage[GameData.loopIndex];
                                    GameData.hintPending = 1;
                                }
                                break;
                            }
                            GameData.loopIndex = 0;
                            while (GameData.loopIndex < GameData.grenadeCount) {
                                if (GameData.grenadeState[GameData.loopIndex] != 0 || GameData.playerX <= GameData.grenadeX[GameData.loopIndex] - 5 || GameData.playerX >= GameData.grenadeX[GameData.loopIndex] + 5
                                        || GameData.playerY != GameData.grenadeY[GameData.loopIndex] + 22) {
                                    GameData.loopIndex++;
                                    continue;
                                }
                                GameData.grenadeScreenX[GameData.loopIndex] = GameData.grenadeX[GameData.loopIndex] - GameData.cameraX;
                                GameData.grenadeScreenY[GameData.loopIndex] = GameData.grenadeY[GameData.loopIndex] - GameData.cameraY;
                                GameData.grenadeState[GameData.loopIndex] = 1;
                                GameData.heldGrenade = GameData.loopIndex;
                                Midlet.nextSound = 5;
                                break;
                            }
                            GameData.loopIndex = 0;
                            while (GameData.loopIndex < GameData.laserCount) {
                                if (GameData.laserState[GameData.loopIndex] != 0 && GameData.playerY >= GameData.laserY[GameData.loopIndex] && GameData.playerY <= GameData.laserY[GameData.loopIndex] + 48 + GameData.playerHeight
                                        && GameData.playerX > GameData.laserX[GameData.loopIndex] - 8 && GameData.playerX < GameData.laserX[GameData.loopIndex] + 12) {
                                    GameData.playerState = 22;
                                    GameData.playerFrame = 36;
                                }
                                GameData.loopIndex++;
                            }
                            GameData.loopIndex = 0;
                            while (GameData.loopIndex < GameData.bombCount) {
                                if (GameData.bombTimer[GameData.loopIndex] < 80 && GameData.playerY > GameData.bombY[GameData.loopIndex] - 12 && GameData.playerY < GameData.bombY[GameData.loopIndex] + 2
                                        && GameData.playerX > GameData.bombX[GameData.loopIndex] - 6 && GameData.playerX < GameData.bombX[GameData.loopIndex] + 6) {
                                    GameData.explosionX = GameData.bombX[GameData.loopIndex];
                                    GameData.explosionY = GameData.bombY[GameData.loopIndex] - 6;
                                    GameData.explosionTimer = 0;
                                    GameData.bombTimer[GameData.loopIndex] = 81;
                                }
                                GameData.loopIndex++;
                            }
                            GameData.loopIndex = 0;
                            while (GameData.loopIndex < GameData.trapCount) {
                                for (int part = 0; part < GameData.trapPartX[GameData.loopIndex].length; part++) {
                                    if (GameData.trapY[GameData.loopIndex] + 1 == GameData.playerY && GameData.trapPartX[GameData.loopIndex][part] > GameData.playerX - GameData.bodyHalfWidth
                                            && GameData.trapPartX[GameData.loopIndex][part] < GameData.playerX + GameData.bodyHalfWidth) {
                                        GameData.trapPartPressed[GameData.loopIndex][part] = 1;
                                        if (GameData.turretTimer[GameData.trapTurret[GameData.loopIndex]] < 11) {
                                            GameData.turretTimer[GameData.trapTurret[GameData.loopIndex]] = 11;
                                        }
                                    } else {
                                        GameData.trapPartPressed[GameData.loopIndex][part] = 0;
                                    }
                                }
                                GameData.loopIndex++;
                            }
                            GameData.loopIndex = 0;
                            // Crawling into a box pushes the player back against its side.
                            while (GameData.loopIndex < GameData.boxCount) {
                                if (GameData.playerY == GameData.boxY[GameData.loopIndex] + 24 && GameData.playerX + GameData.crouchHalfWidth > GameData.boxX[GameData.loopIndex] && GameData.playerX - GameData.crouchHalfWidth < GameData.boxX[GameData.loopIndex] + 24) {
                                    if (GameData.playerX < GameData.boxX[GameData.loopIndex]) {
                                        GameData.playerX = GameData.boxX[GameData.loopIndex] - GameData.crouchHalfWidth;
                                        break;
                                    }
                                    GameData.playerX = GameData.boxX[GameData.loopIndex] + 24 + GameData.crouchHalfWidth;
                                    break;
                                }
                                GameData.loopIndex++;
                            }
                            break;
                        case 20:
                            GameData.playerFrame = 30;
                            break;
                        case 21:
                            GameData.playerFrame = 31;
                            GameData.playerState = 20;
                            break;
                        case 22:
                            // hit by a laser
                            if (++GameData.playerFrame == 36) {
                                Midlet.nextSound = 1;
                            }
                            if (GameData.playerFrame == 40) {
                                GameData.playerFrame = 38;
                            }
                            if ((GameData.tileFlags(GameData.playerX, GameData.playerY) & 1) != 1) {
                                GameData.playerY += GameData.speedY;
                                if (++GameData.speedY > 20) {
                                    GameData.speedY = 20;
                                }
                                break;
                            }
                            if (GameData.playerFrame == 39) {
                                GameData.playerY = GameData.playerY / 24 * 24;
                                GameData.playerState = 10;
                                clearKeys();
                            }
                            break;
                        case 23:
                            {
                                // dying fall
                                if (GameData.playerFrame == 40) {
                                    Midlet.nextSound = 1;
                                }
                                if (++GameData.playerFrame > 41) {
                                    GameData.playerFrame = 41;
                                }
                                GameData.loopIndex = 0;
                                while (GameData.loopIndex < GameData.platformCount) {
                                    if (GameData.playerX >= GameData.platformX[GameData.loopIndex] - 12 && GameData.playerX <= GameData.platformX[GameData.loopIndex] + 12 && GameData.playerY >= GameData.platformY[GameData.loopIndex] - 3
                                            && GameData.playerY <= GameData.platformY[GameData.loopIndex] + 20) {
                                        GameData.playerY = GameData.platformY[GameData.loopIndex];
                                        GameData.playerState = 10;
                                        GameData.stateTimer = 0;
                                        GameData.playerFrame = 42;
                                        break stateUpdate;
                                    }
                                    GameData.loopIndex++;
                                }
                                if ((GameData.tileFlags(GameData.playerX, GameData.playerY - 2) & 1) != 1) {
                                    GameData.playerY += GameData.speedY;
                                    GameData.speedY++;
                                    GameData.playerX += GameData.speedX;
                                    if (GameData.speedX < 0) {
                                        GameData.speedX++;
                                    } else if (GameData.speedX > 0) {
                                        GameData.speedX--;
                                    }
                                    if (GameData.speedY > 20) {
                                        GameData.speedY = 20;
                                    }
                                    break;
                                }
                                GameData.playerFrame = 42;
                                GameData.playerY = GameData.playerY / 24 * 24;
                                GameData.playerState = 10;
                                clearKeys();
                                break;
                            }
                        case 27:
                            // pushing a box
                            if (++GameData.playerFrame < 46 || GameData.playerFrame > 51) {
                                GameData.playerFrame = 46;
                            }
                            if (++GameData.stateTimer == 12) {
                                GameData.playerState = 28;
                                GameData.playerFrame = 46;
                                GameData.stateTimer = 0;
                            }
                            // Push is blocked by wall bits or bit 0x1000 on the tile ahead of the
                            // box.
                            if (GameData.facing == 1 && ((GameData.tileFlags(GameData.boxX[GameData.stateParam] + 24, GameData.boxY[GameData.stateParam] + 2) & 2) == 2
                                    || (GameData.tileFlags(GameData.boxX[GameData.stateParam] + 24, GameData.boxY[GameData.stateParam] + 2) & 0x1000) == 4096) || GameData.facing == -1
                                    && ((GameData.tileFlags(GameData.boxX[GameData.stateParam], GameData.boxY[GameData.stateParam] + 2) & 4) == 4
                                    || (GameData.tileFlags(GameData.boxX[GameData.stateParam], GameData.boxY[GameData.stateParam] + 2) & 0x1000) == 4096)) {
                                break;
                            }
                            GameData.boxX[GameData.stateParam] += GameData.facing;
                            GameData.loopIndex = 0;
                            while (GameData.loopIndex < GameData.hintCount) {
                                if (!GameData.hintAvailable[GameData.loopIndex]) {
                                    GameData.loopIndex++;
                                    continue;
                                }
                                if (GameData.playerX / GameData.tileSize == GameData.hintCol[GameData.loopIndex] && (GameData.playerY - 1) / GameData.tileSize == GameData.hintRow[GameData.loopIndex]) {
                                    GameData.hintAvailable[GameData.loopIndex] = false;
                                    HelpScreen.phase = GameData.hintPage[GameData.loopIndex];
                                    GameData.hintPending = 1;
                                }
                                break;
                            }
                            // With neither corner over a solid tile the box is snapped to a column
                            // and falls.
                            if ((GameData.tileFlags(GameData.boxX[GameData.stateParam] + 2, GameData.boxY[GameData.stateParam] + 24) & 1) != 1
                                    && (GameData.tileFlags(GameData.boxX[GameData.stateParam] + 22, GameData.boxY[GameData.stateParam] + 24) & 1) != 1) {
                                // pushed off an edge: the box starts falling
                                GameData.boxX[GameData.stateParam] = (GameData.boxX[GameData.stateParam] + 10) / 24 * 24;
                                GameData.boxState[GameData.stateParam] = 9;
                                GameData.boxVelY[GameData.stateParam] = 6;
                                GameData.playerState = 1;
                                GameData.playerFrame = 0;
                                GameData.stateTimer = 0;
                                break;
                            }
                            GameData.playerX += GameData.facing;
                            break;
                        case 28:
                            if (++GameData.stateTimer == 10) {
                                GameData.stateTimer = 0;
                                GameData.playerFrame = 46;
                                break;
                            }
                            if (GameData.stateTimer > 7) {
                                GameData.playerFrame = 52;
                            }
                            break;
                        case 29:
                            // pulling a box
                            if (++GameData.playerFrame < 46 || GameData.playerFrame > 51) {
                                GameData.playerFrame = 46;
                            }
                            if (++GameData.stateTimer == 12) {
                                GameData.playerState = 28;
                                GameData.playerFrame = 46;
                                GameData.stateTimer = 0;
                            }
                            GameData.boxX[GameData.stateParam] -= GameData.facing;
                            GameData.playerX -= GameData.facing;
                            break;
                        case 30:
                            // using the key
                            GameData.playerFrame = GameData.unlockFrames[GameData.stateTimer];
                            if (++GameData.stateTimer == 10) {
                                Midlet.nextSound = 4;
                                GameData.exitState = 1;
                                GameData.stateTimer = 0;
                                GameData.playerState = 1;
                            }
                            break;
                        case 31:
                            // Rope hang animation loops over 40 frames.
                            if (++GameData.stateTimer == 40) {
                                GameData.stateTimer = 0;
                            }
                            if (GameData.stateTimer < 10) {
                                GameData.playerFrame = 58;
                                break;
                            }
                            GameData.playerFrame = 59;
                            break;
                        case 32:
                            // climbing along a rope
                            if (GameData.speedY < 0) {
                                if (++GameData.stateTimer > 5) {
                                    GameData.stateTimer = 0;
                                }
                                if (GameData.stateTimer > 3) {
                                    GameData.playerFrame = 60;
                                } else {
                                    GameData.playerFrame = 58;
                                }
                            } else {
                                GameData.playerFrame = 59;
                            }
                            // Climbing changes the rope length with the player; past the maximum
                            // length the player falls off.
                            GameData.playerY += GameData.speedY;
                            GameData.ropeLength[GameData.heldRope] += GameData.speedY;
                            if (GameData.ropeMaxLength[GameData.heldRope] - GameData.ropeLength[GameData.heldRope] < 0) {
                                GameData.ropeLength[GameData.heldRope] = GameData.ropeRestLength[GameData.heldRope];
                                GameData.heldRope = -1;
                                GameData.playerState = 9;
                                GameData.stateTimer = 0;
                                GameData.speedX = 3 * GameData.facing;
                                GameData.playerFrame = 8;
                                GameData.speedY = 4;
                            } else if (GameData.playerY - GameData.playerHeight < GameData.ropeY[GameData.heldRope]) {
                                GameData.playerY = GameData.ropeY[GameData.heldRope] + GameData.playerHeight;
                                GameData.ropeLength[GameData.heldRope] = GameData.playerY - 10 - GameData.ropeY[GameData.heldRope];
                            }
                            // Climb speed decays each frame back to hanging (31).
                            if (GameData.speedY > 0) {
                                GameData.speedY--;
                                break;
                            }
                            if (GameData.speedY < 0) {
                                GameData.speedY++;
                                break;
                            }
                            GameData.playerState = 31;
                            GameData.stateTimer = 0;
                            break;
                        case 33:
                            GameData.playerFrame = 61;
                            // Swapping sides on the rope moves 4 pixels and turns round.
                            GameData.playerX += GameData.facing << 2;
                            GameData.facing = -GameData.facing;
                            GameData.playerState = 31;
                            GameData.stateTimer = 0;
                            break;
                        case 34:
                            // aiming a grenade; the gauge sets the throw strength
                            if (GameData.gaugeValue == 0) {
                                if (++GameData.stateTimer > 10) {
                                    GameData.stateTimer = 0;
                                }
                                if (GameData.stateTimer > 7) {
                                    GameData.playerFrame = 62;
                                    GameData.grenadeY[GameData.heldGrenade] = GameData.playerY - 21;
                                    GameData.grenadeX[GameData.heldGrenade] = GameData.playerX;
                                    break;
                                }
                                GameData.playerFrame = 63;
                                GameData.grenadeY[GameData.heldGrenade] = GameData.playerY - 20;
                                GameData.grenadeX[GameData.heldGrenade] = GameData.playerX - 1;
                                break;
                            }
                            GameData.playerFrame = 64;
                            // Holding past the gauge maximum blows the grenade up in the hand.
                            if (++GameData.gaugeValue > GameData.gaugeMax) {
                                GameData.gaugeMax = 0;
                                GameData.gaugeValue = 0;
                                GameData.explosionX = GameData.playerX;
                                GameData.explosionY = GameData.playerY - 10;
                                GameData.explosionTimer = 0;
                                GameData.grenadeState[GameData.heldGrenade] = 6;
                                GameData.grenadeTimer[GameData.heldGrenade] = 0;
                                GameData.grenadeX[GameData.heldGrenade] = GameData.grenadeHomeX[GameData.heldGrenade];
                                GameData.grenadeY[GameData.heldGrenade] = GameData.grenadeHomeY[GameData.heldGrenade];
                                break;
                            }
                            if (!keysDown[5]) {
                                // Releasing throws: a gauge of 20 gives 10 pixels per frame across
                                // and -4 up.
                                GameData.grenadeVelX[GameData.heldGrenade] = GameData.facing * ((GameData.gaugeValue >> 2) + 5);
                                GameData.grenadeVelY[GameData.heldGrenade] = -(GameData.gaugeValue >> 4) - 3;
                                GameData.gaugeMax = 0;
                                GameData.gaugeValue = 0;
                                GameData.playerState = 3;
                                GameData.playerFrame = 19;
                                clearKeys();
                            }
                            break;
                        case 35:
                            if (++GameData.playerFrame >= 6) {
                                GameData.playerFrame = 0;
                            }
                            // The run-up ends within 20 pixels of the soldier.
                            if (GameData.abs((GameData.playerX += GameData.speedX) - GameData.soldierX[GameData.targetSoldier]) <= 20) {
                                GameData.playerState = 36;
                                GameData.playerFrame = 65;
                            }
                            break;
                        case 36:
                            // kicking a soldier away
                            GameData.playerX += GameData.speedX;
                            // The kick moves the player with speed halving each frame.
                            GameData.speedX >>= 1;
                            // At frame 67 the soldier is knocked back 7 pixels per frame in the
                            // facing direction.
                            if (++GameData.playerFrame == 67) {
                                GameData.soldierVelX[GameData.targetSoldier] = GameData.facing * 7;
                                GameData.soldierVelY[GameData.targetSoldier] = -3;
                                GameData.soldierState[GameData.targetSoldier] = 9;
                                GameData.soldierCooldown[GameData.targetSoldier] = 0;
                                GameData.soldierTimer[GameData.targetSoldier] = 0;
                                GameData.targetSoldier = -1;
                            }
                            if (GameData.playerFrame == 69) {
                                GameData.playerState = 15;
                            }
                            break;
                        case 37:
                            // Entering the teleport rises 2 pixels per frame until frame 56.
                            GameData.playerFrame++;
                            GameData.playerY -= 2;
                            if (GameData.playerFrame >= 56) {
                                GameData.playerState = 38;
                                GameData.teleportState[GameData.activeTeleport] = 3;
                                GameData.playerFrame = 70;
                                GameData.stateTimer = 0;
                            }
                            break;
                        case 38:
                            if (++GameData.stateTimer == 14) {
                                // arrive at the paired teleport
                                GameData.playerState = 39;
                                // The player appears 30 pixels below the top of the paired pad,
                                // which is set to state 3.
                                GameData.playerX = GameData.teleportX[GameData.teleportTarget[GameData.activeTeleport]];
                                GameData.playerY = GameData.teleportY[GameData.teleportTarget[GameData.activeTeleport]] + 30;
                                GameData.teleportState[GameData.teleportTarget[GameData.activeTeleport]] = 3;
                                GameData.activeTeleport = -1;
                                GameData.playerFrame = 31;
                            }
                            break;
                        case 39:
                            GameData.playerFrame = 0;
                            GameData.stateTimer = 0;
                            GameData.playerState = 9;
                            break;
                        case 40:
                            GameData.playerFrame++;
                            GameData.playerY -= 2;
                            if (GameData.playerFrame >= 56) {
                                GameData.playerState = 41;
                                GameData.exitState = 3;
                                GameData.playerFrame = 70;
                                GameData.stateTimer = 0;
                            }
                            break;
                        case 41:
                            if (++GameData.stateTimer == 14) {
                                GameData.playerState = 42;
                            }
                            break;
                        case 42:
                            // level complete: store the time and unlock the next level
                            GameData.levelTime = (System.currentTimeMillis() - GameData.levelTime) / 1000L;
                            // The unlocked level goes up only when finishing the highest unlocked
                            // one and never past 9.
                            if (GameData.unlockedLevel <= GameData.currentLevel) {
                                if ((GameData.unlockedLevel = GameData.currentLevel + 1) > 9) {
                                    GameData.unlockedLevel = 9;
                                }
                                byte[] levelData = new byte[1];
                                levelData[0] = (byte) GameData.unlockedLevel;
                                Midlet.saveRecord("level", levelData);
                            }
                            // Level data is released before the end screen loads its images.
                            GameData.releaseLevel();
                            EndScreen.loadImages();
                            scene = 6;
                            break;
                        default:
                            break;
                    }
                    // The view leads the player by lookAhead pixels in the facing direction.
                    GameData.viewX = GameData.playerX - GameData.viewOffsetX + GameData.lookAhead * GameData.facing;
                    GameData.viewY = GameData.playerY - GameData.viewOffsetY;
                    break;
                case 2:  // pause menu
                    MenuScreen2.updateMenu();
                    // Arrow offset bounces between 0 and 4.
                    if ((MenuScreen2.cursorOffset += MenuScreen2.defaultTick) != 0 && MenuScreen2.cursorOffset != 4) {
                        break;
                    }
                    MenuScreen2.defaultTick = -MenuScreen2.defaultTick;
                    break;
                case 3:  // main menu
                    if (pointerTapped) {
                        clearKeyPresses();
                        clearKeys();
                        // Menu taps: just above the menu row goes up in level select, the left and
                        // right 40 pixels go back and forward, the middle selects.
                        if (pointerY > GameAssets.menuY - 20 && pointerY < GameAssets.menuY && GameAssets.levelSelect == 1) {
                            keysPressed[2] = true;
                        }
                        if (pointerY > GameAssets.menuY - 2 && pointerY < GameAssets.menuY + 20) {
                            if (pointerX < halfWidth - 40) {
                                keysPressed[4] = true;
                            } else if (pointerX > halfWidth + 40) {
                                keysPressed[6] = true;
                            } else {
                                keysPressed[5] = true;
                            }
                        }
                        pointerTapped = false;
                    }
                    // New input is taken only while the menu is not scrolling.
                    if (GameAssets.scrollOffset == 0) {
                        if (keysPressed[6]) {
                            GameAssets.scrollOffset = -10;
                            GameAssets.scrollStep = -10;
                        } else if (keysPressed[4]) {
                            GameAssets.scrollOffset = 10;
                            GameAssets.scrollStep = 10;
                        } else if (!keysPressed[2] && !keysPressed[8]) {
                            // Selection is decided by the label text shown for the current
                            // language.
                            if (keysPressed[5] || keysPressed[12] || keysPressed[13]) {
                                if (GameAssets.levelSelect == 0) {
                                    if (GameAssets.labelTable[GameAssets.menuPage][GameAssets.menuIndex].equals(GameAssets.newGameLabels[Midlet.language])) {
                                        Midlet.stopMusic();
                                        GameAssets.restartGame();
                                    } else if (GameAssets.labelTable[GameAssets.menuPage][GameAssets.menuIndex].equals(GameAssets.continueLabels[Midlet.language])) {
                                        Midlet.stopMusic();
                                        Messages.progress = 0;
                                        Messages.frame = 0;
                                        Messages.currentText = new StringBuffer(String.valueOf(Messages.stageLabels[Midlet.language])).append(" ").append(GameData.unlockedLevel)
                                                .append(" - ").append(Messages.loadingLabels[Midlet.language]).toString();
                                        scene = 4;
                                        GameAssets.releaseImages();
                                        GameData.loadLevel(GameData.unlockedLevel);
                                    } else if (GameAssets.labelTable[GameAssets.menuPage][GameAssets.menuIndex].equals(GameAssets.instructionLabels[Midlet.language])) {
                                        HelpScreen.returnScene = 3;
                                        HelpScreen.hideArrows = false;
                                        HelpScreen.loadStage(0);
                                        scene = 7;
                                    } else if (GameAssets.labelTable[GameAssets.menuPage][GameAssets.menuIndex].equals(GameAssets.selectLevelLabels[Midlet.language])) {
                                        GameAssets.levelSelect = 1;
                                    } else if (GameAssets.labelTable[GameAssets.menuPage][GameAssets.menuIndex].equals(GameAssets.exitLabels[Midlet.language])) {
                                        Midlet.instance.quit();
                                    } else if (GameAssets.labelTable[GameAssets.menuPage][GameAssets.menuIndex].equals(GameAssets.soundOnLabels[Midlet.language])) {
                                        soundOn = false;
                                        Midlet.stopMusic();
                                        GameAssets.labelTable[GameAssets.menuPage][GameAssets.menuIndex] = GameAssets.soundOffLabels[Midlet.language];
                                        Midlet.saveSoundSetting(soundOn);
                                    } else if (GameAssets.labelTable[GameAssets.menuPage][GameAssets.menuIndex].equals(GameAssets.soundOffLabels[Midlet.language])) {
                                        Midlet.playMusic();
                                        soundOn = true;
                                        GameAssets.labelTable[GameAssets.menuPage][GameAssets.menuIndex] = GameAssets.soundOnLabels[Midlet.language];
                                        Midlet.saveSoundSetting(soundOn);
                                    } else if (GameAssets.labelTable[GameAssets.menuPage][GameAssets.menuIndex].equals(GameAssets.threeDOnLabels[Midlet.language])) {
                                        GameData.threeD = false;
                                        GameAssets.labelTable[GameAssets.menuPage][GameAssets.menuIndex] = GameAssets.threeDOffLabels[Midlet.language];
                                        Midlet.save3DSetting(GameData.threeD);
                                    } else if (GameAssets.labelTable[GameAssets.menuPage][GameAssets.menuIndex].equals(GameAssets.threeDOffLabels[Midlet.language])) {
                                        GameData.threeD = true;
                                        GameAssets.labelTable[GameAssets.menuPage][GameAssets.menuIndex] = GameAssets.threeDOnLabels[Midlet.language];
                                        Midlet.save3DSetting(GameData.threeD);
                                    }
                                } else {
                                    Midlet.stopMusic();
                                    // Level index 0 restarts from the beginning; others load level
                                    // index + 1.
                                    if (GameAssets.levelIndex == 0) {
                                        GameAssets.restartGame();
                                    } else {
                                        Messages.progress = 0;
                                        Messages.frame = 0;
                                        Messages.currentText = new StringBuffer(String.valueOf(Messages.stageLabels[Midlet.language])).append(" ")
                                                .append(GameAssets.levelIndex + 1).append(" - ").append(Messages.loadingLabels[Midlet.language]).toString();
                                        scene = 4;
                                        GameAssets.releaseImages();
                                        GameData.loadLevel(GameAssets.levelIndex + 1);
                                    }
                                }
                            }
                        } else if (GameAssets.levelSelect == 1) {
                            GameAssets.levelSelect = 0;
                        } else if (GameAssets.labelTable[GameAssets.menuPage][GameAssets.menuIndex].equals(GameAssets.selectLevelLabels[Midlet.language])) {
                            GameAssets.levelSelect = 1;
                        }
                        clearKeyPresses();
                    }
                    if ((GameAssets.arrowOffset += GameAssets.arrowStep) == 0 || GameAssets.arrowOffset == 4) {
                        GameAssets.arrowStep = -GameAssets.arrowStep;
                    }
                    // Scrolling runs 10 pixels per frame to ±50, then the item changes and the
                    // scroll comes in from the other side.
                    if (GameAssets.scrollOffset != 0) {
                        GameAssets.scrollOffset += GameAssets.scrollStep;
                    }
                    if (GameAssets.scrollOffset == -50) {
                        if (GameAssets.levelSelect == 0) {
                            GameAssets.menuIndex = GameAssets.menuIndex != GameAssets.labelTable[GameAssets.menuPage].length - 1 ? GameAssets.menuIndex + 1 : 0;
                        } else {
                            GameAssets.levelIndex = GameAssets.levelIndex != GameAssets.levelNames.length - 1 ? GameAssets.levelIndex + 1 : 0;
                        }
                        GameAssets.scrollOffset = 50;
                        break;
                    }
                    if (GameAssets.scrollOffset == 50) {
                        if (GameAssets.levelSelect == 0) {
                            GameAssets.menuIndex = GameAssets.menuIndex != 0 ? GameAssets.menuIndex - 1 : GameAssets.labelTable[GameAssets.menuPage].length - 1;
                        } else {
                            GameAssets.levelIndex = GameAssets.levelIndex != 0 ? GameAssets.levelIndex - 1 : GameAssets.levelNames.length - 1;
                        }
                        GameAssets.scrollOffset = -50;
                    }
                    break;
                case 4:  // loading
                    clearKeyPresses();
                    // The loading bar catches up with progress 5 units per frame.
                    if (Messages.frame < Messages.progress) {
                        Messages.frame += 5;
                    }
                    break;
                case 5:  // splash
                    MenuScreen.updateMenu();
                    // The splash counts 64 ticks; after that the counter only bounces.
                    if (MenuScreen.tick == 64) {
                        if ((MenuScreen.counter += MenuScreen.step) == 0 || MenuScreen.counter == 4) {
                            MenuScreen.step = -MenuScreen.step;
                        }
                    } else {
                        MenuScreen.tick++;
                    }
                    if (MenuScreen.tick == 1) {
                        // load settings; without a stored 3D choice, benchmark the device
                        byte[] modeData;
                        byte mode;
                        // A missing 3D record reads as mode 2, which runs the benchmark and stores
                        // the result.
                        if ((mode = (modeData = Midlet.loadRecord("3D")) == null ? (byte) 2 : modeData[0]) == 2) {
                            MenuScreen.benchmark();
                            if (MenuScreen.fillTime <= 4000L && MenuScreen.arithmeticTime <= 200L && MenuScreen.imageTime <= 70000L) {
                                mode = 1;
                            } else {
                                mode = 0;
                            }
                            Midlet.save3DSetting(mode == 1);
                        }
                        GameData.threeD = mode == 1;
                        byte[] levelData;
                        // Without a stored level only level 1 is unlocked; sound defaults to on.
                        GameData.unlockedLevel = (levelData = Midlet.loadRecord("level")) == null ? (byte) 1 : levelData[0];
                        byte[] soundData;
                        soundOn = (soundData = Midlet.loadRecord("Sound")) == null ? true : soundData[0] == 1;
                    }
                    // Height is read again because it can change after full screen mode is set.
                    screenHeight = instance.getHeight();
                    // The splash ends on tick 65: metrics are worked out again, splash images
                    // dropped and loading starts.
                    if (MenuScreen.tick >= 65) {
                        halfHeight = screenHeight / 2;
                        thirdHeight = screenHeight / 3;
                        sixthHeight = screenHeight / 6;
                        Messages.currentText = Messages.waitMessages[Midlet.language];
                        scene = 4;
                        MenuScreen.sampleImage = null;
                        MenuScreen.tileImage = null;
                        MenuScreen.image = null;
                        System.gc();
                        GameAssets.startLoading();
                    }
                    break;
                case 6:  // level end
                    // A tap acts as the action key.
                    if (pointerTapped) {
                        keysPressed[5] = true;
                    }
                    if (keysPressed[5] || keysPressed[12] || keysPressed[13]) {
                        // After the final level the game reloads from the start; otherwise the
                        // end-screen images are dropped and the next level loads.
                        if (EndScreen.finalLevel) {
                            Messages.progress = 0;
                            Messages.frame = 0;
                            Messages.currentText = Messages.waitMessages[Midlet.language];
                            scene = 4;
                            GameAssets.startLoading();
                        } else {
                            Messages.progress = 0;
                            Messages.frame = 0;
                            Messages.currentText = new StringBuffer(String.valueOf(Messages.stageLabels[Midlet.language])).append(" ").append(GameData.currentLevel + 1)
                                    .append(" - ").append(Messages.loadingLabels[Midlet.language]).toString();
                            scene = 4;
                            EndScreen.egImage = null;
                            EndScreen.endBackgroundImage = null;
                            EndScreen.arrowImage = null;
                            System.gc();
                            GameData.loadLevel(GameData.currentLevel + 1);
                        }
                    }
                    clearKeyPresses();
                    if ((EndScreen.frameCount += EndScreen.displayFlag) != 0 && EndScreen.frameCount != 4) {
                        break;
                    }
                    EndScreen.displayFlag = -EndScreen.displayFlag;
                    break;
                case 7:  // help
                    if (pointerTapped) {
                        clearKeys();
                        pointerTapped = false;
                        // Help taps: the top 25 pixels turn pages at the left and right 40 pixels;
                        // anywhere else closes help.
                        if (pointerY < 25) {
                            if (pointerX < 40) {
                                keysPressed[4] = true;
                            } else if (pointerX > screenWidth - 40) {
                                keysPressed[6] = true;
                            }
                        } else {
                            keysPressed[5] = true;
                        }
                    }
                    if (!keysPressed[8] && !keysPressed[4]) {
                        if (!keysPressed[6] && !keysPressed[2]) {
                            if (keysPressed[5] || keysPressed[12] || keysPressed[13]) {
                                Messages.progress = 0;
                                Messages.frame = 0;
                                HelpScreen.releaseStage();
                                scene = HelpScreen.returnScene;
                                clearKeys();
                            }
                        } else if (HelpScreen.stage != HelpScreen.helpTexts[0].length - 1 && !HelpScreen.hideArrows) {
                            HelpScreen.releaseStage();
                            HelpScreen.loadStage(HelpScreen.stage + 1);
                        }
                    } else if (HelpScreen.stage != 0 && !HelpScreen.hideArrows) {
                        HelpScreen.releaseStage();
                        HelpScreen.loadStage(HelpScreen.stage - 1);
                    }
                    clearKeyPresses();
                    if ((HelpScreen.arrowOffset += HelpScreen.arrowStep) != 0 && HelpScreen.arrowOffset != 4) {
                        break;
                    }
                    HelpScreen.arrowStep = -HelpScreen.arrowStep;
                    break;
                case 8:  // after death
                    if (pointerTapped) {
                        keysPressed[5] = true;
                    }
                    if (!keysPressed[5] && !keysPressed[12] && !keysPressed[13]) {
                        break;
                    }
                    // Any confirm key restarts the level.
                    GameData.restartLevel();
                    GameData.fullRedraw = true;
                    scene = 1;
                    clearKeys();
                    clearKeyPresses();
                    break;
                case 9:  // intro story, driven by a frame counter
                    if (pointerTapped) {
                        keysPressed[5] = true;
                        pointerTapped = false;
                    }
                    if (!keysPressed[12] && !keysPressed[13] && !keysPressed[5]) {
                        GameData.updateCamera();
                        // The intro runs on introTimer: each range of frames moves the camera or
                        // actors, and each exact frame loads the next line of story text.
                        if (++GameData.introTimer == 1) {
                            GameData.introFade = 50;
                            GameData.textLine = 0;
                            GameData.textChar = 0;
                            GameData.textLines = Midlet.wrapText(HelpScreen.storyTexts[Midlet.language][0], screenWidth - 20);
                            // Text is centred in the lower half: each line takes 16 pixels, so 4
                            // lines at height 208 start at 104 + 30 + 37 - 32 = 139.
                            GameData.textY = halfHeight + 30 + (halfHeight - 30) / 2 - (GameData.textLines.length << 4) / 2;
                            break;
                        }
                        if (GameData.introTimer < 100) {
                            // Text types one character per frame and moves to the next line at its
                            // end.
                            if (GameData.textLine < GameData.textLines.length && ++GameData.textChar >= GameData.textLines[GameData.textLine].length()) {
                                GameData.textChar = 0;
                                GameData.textLine++;
                            }
                            GameData.viewY++;
                            break;
                        }
                        if (GameData.introTimer == 100) {
                            GameData.textLine = 0;
                            GameData.textChar = 0;
                            GameData.textLines = Midlet.wrapText(HelpScreen.storyTexts[Midlet.language][1], screenWidth - 20);
                            GameData.textY = halfHeight + 30 + (halfHeight - 30) / 2 - (GameData.textLines.length << 4) / 2;
                            GameData.playerX = 34 * GameData.tileSize;
                            GameData.playerY = 13 * GameData.tileSize + 20;
                            GameData.playerFrame = 25;
                            GameData.facing = -1;
                            GameData.playerState = 8;
                            break;
                        }
                        if (GameData.introTimer < 140) {
                            if (GameData.textLine < GameData.textLines.length && ++GameData.textChar >= GameData.textLines[GameData.textLine].length()) {
                                GameData.textChar = 0;
                                GameData.textLine++;
                            }
                            if (++GameData.playerFrame >= 29) {
                                GameData.playerFrame = 25;
                            }
                            GameData.playerX += GameData.facing << 1;
                            GameData.viewY += 4;
                            GameData.viewX -= GameData.introTimer % 2;
                            break;
                        }
                        if (GameData.introTimer < 180) {
                            if (GameData.textLine < GameData.textLines.length && ++GameData.textChar >= GameData.textLines[GameData.textLine].length()) {
                                GameData.textChar = 0;
                                GameData.textLine++;
                            }
                            if (++GameData.playerFrame >= 29) {
                                GameData.playerFrame = 25;
                            }
                            GameData.playerX += GameData.facing << 1;
                            GameData.viewX -= 3;
                            break;
                        }
                        if (GameData.introTimer == 180) {
                            GameData.textLine = 0;
                            GameData.textChar = 0;
                            GameData.textLines = Midlet.wrapText(HelpScreen.storyTexts[Midlet.language][2], screenWidth - 20);
                            GameData.textY = halfHeight + 30 + (halfHeight - 30) / 2 - (GameData.textLines.length << 4) / 2;
                            break;
                        }
                        if (GameData.introTimer < 230) {
                            if (GameData.textLine < GameData.textLines.length && ++GameData.textChar >= GameData.textLines[GameData.textLine].length()) {
                                GameData.textChar = 0;
                                GameData.textLine++;
                            }
                            if (++GameData.playerFrame >= 29) {
                                GameData.playerFrame = 25;
                            }
                            GameData.playerX += GameData.facing << 1;
                            GameData.viewX -= 4;
                            break;
                        }
                        if (GameData.introTimer == 230) {
                            GameData.textLine = 0;
                            GameData.textChar = 0;
                            GameData.textLines = Midlet.wrapText(HelpScreen.storyTexts[Midlet.language][3], screenWidth - 20);
                            GameData.textY = halfHeight + 30 + (halfHeight - 30) / 2 - (GameData.textLines.length << 4) / 2;
                            GameData.viewY -= 100;
                            break;
                        }
                        if (GameData.introTimer < 250) {
                            if (GameData.textLine < GameData.textLines.length && ++GameData.textChar >= GameData.textLines[GameData.textLine].length()) {
                                GameData.textChar = 0;
                                GameData.textLine++;
                            }
                            break;
                        }
                        if (GameData.introTimer == 250) {
                            GameData.textLine = 0;
                            GameData.textChar = 0;
                            GameData.textLines = Midlet.wrapText(HelpScreen.storyTexts[Midlet.language][4], screenWidth - 20);
                            GameData.textY = halfHeight + 30 + (halfHeight - 30) / 2 - (GameData.textLines.length << 4) / 2;
                            break;
                        }
                        if (GameData.introTimer < 320) {
                            if (GameData.textLine < GameData.textLines.length && ++GameData.textChar >= GameData.textLines[GameData.textLine].length()) {
                                GameData.textChar = 0;
                                GameData.textLine++;
                            }
                            GameData.viewX--;
                            break;
                        }
                        if (GameData.introTimer == 320) {
                            GameData.textLine = 0;
                            GameData.textChar = 0;
                            GameData.textLines = Midlet.wrapText(HelpScreen.storyTexts[Midlet.language][5], screenWidth - 20);
                            GameData.textY = halfHeight + 30 + (halfHeight - 30) / 2 - (GameData.textLines.length << 4) / 2;
                            break;
                        }
                        if (GameData.introTimer < 390) {
                            if (GameData.textLine < GameData.textLines.length && ++GameData.textChar >= GameData.textLines[GameData.textLine].length()) {
                                GameData.textChar = 0;
                                GameData.textLine++;
                            }
                            GameData.viewX++;
                            break;
                        }
                        if (GameData.introTimer == 390) {
                            GameData.textLine = 0;
                            GameData.textChar = 0;
                            GameData.textLines = Midlet.wrapText(HelpScreen.storyTexts[Midlet.language][6], screenWidth - 20);
                            GameData.textY = halfHeight + 30 + (halfHeight - 30) / 2 - (GameData.textLines.length << 4) / 2;
                            GameData.actorVisible[0] = true;
                            break;
                        }
                        if (GameData.introTimer < 420) {
                            if (GameData.textLine < GameData.textLines.length && ++GameData.textChar >= GameData.textLines[GameData.textLine].length()) {
                                GameData.textChar = 0;
                                GameData.textLine++;
                            }
                            break;
                        }
                        if (GameData.introTimer == 420) {
                            GameData.textLine = 0;
                            GameData.textChar = 0;
                            GameData.textLines = Midlet.wrapText(HelpScreen.storyTexts[Midlet.language][7], screenWidth - 20);
                            GameData.textY = halfHeight + 30 + (halfHeight - 30) / 2 - (GameData.textLines.length << 4) / 2;
                            GameData.actorVisible[0] = true;
                            break;
                        }
                        if (GameData.introTimer < 440) {
                            if (GameData.textLine < GameData.textLines.length && ++GameData.textChar >= GameData.textLines[GameData.textLine].length()) {
                                GameData.textChar = 0;
                                GameData.textLine++;
                            }
                            GameData.actorRise[0] -= 8;
                            break;
                        }
                        if (GameData.introTimer == 440) {
                            GameData.textLine = 0;
                            GameData.textChar = 0;
                            GameData.textLines = Midlet.wrapText(HelpScreen.storyTexts[Midlet.language][8], screenWidth - 20);
                            GameData.textY = halfHeight + 30 + (halfHeight - 30) / 2 - (GameData.textLines.length << 4) / 2;
                            GameData.actorVisible[0] = false;
                            GameData.actorVisible[1] = true;
                            break;
                        }
                        if (GameData.introTimer < 460) {
                            if (GameData.textLine < GameData.textLines.length && ++GameData.textChar >= GameData.textLines[GameData.textLine].length()) {
                                GameData.textChar = 0;
                                GameData.textLine++;
                            }
                            GameData.actorRise[1] -= 8;
                            break;
                        }
                        if (GameData.introTimer == 460) {
                            GameData.textLine = 0;
                            GameData.textChar = 0;
                            GameData.actorVisible[0] = false;
                            GameData.actorVisible[1] = false;
                            GameData.actorOffset[1] = 0;
                            GameData.actorOffset[0] = 0;
                            break;
                        }
                        if (GameData.introTimer < 486) {
                            GameData.introFade -= 2;
                            break;
                        }
                        if (GameData.introTimer == 486) {
                            GameData.playerX = 15 * GameData.tileSize;
                            GameData.playerY = 9 * GameData.tileSize;
                            GameData.playerState = 1;
                            GameData.playerFrame = 0;
                            break;
                        }
                        if (GameData.introTimer < 512) {
                            GameData.introFade += 2;
                            GameData.viewX -= 3;
                            break;
                        }
                        if (GameData.introTimer == 512) {
                            GameData.textLine = 0;
                            GameData.textChar = 0;
                            GameData.textLines = Midlet.wrapText(HelpScreen.storyTexts[Midlet.language][9], screenWidth - 20);
                            GameData.textY = halfHeight + 30 + (halfHeight - 30) / 2 - (GameData.textLines.length << 4) / 2;
                            break;
                        }
                        if (GameData.introTimer < 560) {
                            if (GameData.textLine < GameData.textLines.length && ++GameData.textChar >= GameData.textLines[GameData.textLine].length()) {
                                GameData.textChar = 0;
                                GameData.textLine++;
                            }
                            break;
                        }
                        if (GameData.introTimer == 560) {
                            GameData.textLine = 0;
                            GameData.textChar = 0;
                            GameData.playerState = 2;
                            break;
                        }
                        if (GameData.introTimer < 580) {
                            if (++GameData.playerFrame > 5) {
                                GameData.playerFrame = 0;
                            }
                            GameData.playerX -= 4;
                            GameData.viewX -= 4;
                            break;
                        }
                        if (GameData.introTimer == 580) {
                            GameData.actorVisible[0] = true;
                            GameData.actorX[0] = GameData.playerX;
                            break;
                        }
                        if (GameData.introTimer < 605) {
                            if (++GameData.playerFrame > 5) {
                                GameData.playerFrame = 0;
                            }
                            GameData.playerX -= 4;
                            GameData.viewX -= 4;
                            GameData.actorX[0] = GameData.playerX;
                            break;
                        }
                        if (GameData.introTimer == 605) {
                            GameData.playerFrame = 0;
                            GameData.playerState = 1;
                            GameData.actorX[0] = GameData.playerX;
                            GameData.textLine = 0;
                            GameData.textChar = 0;
                            GameData.textLines = Midlet.wrapText(HelpScreen.storyTexts[Midlet.language][10], screenWidth - 20);
                            GameData.textY = halfHeight + 30 + (halfHeight - 30) / 2 - (GameData.textLines.length << 4) / 2;
                            break;
                        }
                        if (GameData.introTimer < 630) {
                            if (GameData.textLine < GameData.textLines.length && ++GameData.textChar >= GameData.textLines[GameData.textLine].length()) {
                                GameData.textChar = 0;
                                GameData.textLine++;
                            }
                            break;
                        }
                        if (GameData.introTimer == 630) {
                            GameData.playerFrame = 0;
                            GameData.actorActive[0] = true;
                            GameData.textLine = 0;
                            GameData.textChar = 0;
                            GameData.textLines = Midlet.wrapText(HelpScreen.storyTexts[Midlet.language][11], screenWidth - 20);
                            GameData.textY = halfHeight + 30 + (halfHeight - 30) / 2 - (GameData.textLines.length << 4) / 2;
                            break;
                        }
                        if (GameData.introTimer < 653) {
                            if (GameData.textLine < GameData.textLines.length && ++GameData.textChar >= GameData.textLines[GameData.textLine].length()) {
                                GameData.textChar = 0;
                                GameData.textLine++;
                            }
                            GameData.playerY -= 8;
                            GameData.viewY -= 8;
                            break;
                        }
                        if (GameData.introTimer == 653) {
                            GameData.playerX = 0;
                            GameData.playerY = 0;
                            GameData.actorVisible[0] = false;
                            GameData.textLine = 0;
                            GameData.textChar = 0;
                            break;
                        }
                        if (GameData.introTimer < 664) {
                            GameData.viewY += 8;
                            GameData.viewX -= 4;
                            break;
                        }
                        if (GameData.introTimer < 690) {
                            GameData.introFade -= 2;
                            break;
                        }
                        if (GameData.introTimer == 690) {
                            GameData.viewX = 0;
                            GameData.cameraX = 0;
                            GameData.viewY = 0;
                            GameData.cameraY = 0;
                            GameData.mapOffsetY = 0;
                            GameData.mapOffsetX = 0;
                            GameData.introScene = 1;
                            GameData.actorX[0] = GameData.viewWidth + 40;
                            GameData.actorY[0] = 50;
                            break;
                        }
                        if (GameData.introTimer < 716) {
                            GameData.introFade += 2;
                            break;
                        }
                        if (GameData.introTimer < 765) {
                            GameData.actorX[0] -= 10;
                            break;
                        }
                        if (GameData.introTimer < 790) {
                            GameData.introFade -= 2;
                            break;
                        }
                        if (GameData.introTimer == 790) {
                            GameData.loadIntroMap(1);
                            GameData.introScene = 2;
                            break;
                        }
                        if (GameData.introTimer < 816) {
                            GameData.introFade += 2;
                            GameData.viewX = 17 * GameData.tileSize - screenWidth;
                            GameData.viewY = 2 * GameData.tileSize - 100;
                            break;
                        }
                        if (GameData.introTimer == 816) {
                            GameData.actorX[0] = 13 * GameData.tileSize + 12;
                            GameData.actorY[0] = 0;
                            break;
                        }
                        if (GameData.introTimer < 850) {
                            GameData.actorY[0] += 5;
                            GameData.viewY += 5;
                            break;
                        }
                        if (GameData.introTimer == 850) {
                            GameData.playerX = 13 * GameData.tileSize + 12;
                            GameData.playerY = 8 * GameData.tileSize + 1;
                            break;
                        }
                        if (GameData.introTimer < 870) {
                            GameData.actorY[0] -= 5;
                            break;
                        }
                        if (GameData.introTimer == 870) {
                            GameData.textLine = 0;
                            GameData.textChar = 0;
                            GameData.textLines = Midlet.wrapText(HelpScreen.storyTexts[Midlet.language][12], screenWidth - 20);
                            GameData.textY = halfHeight + 30 + (halfHeight - 30) / 2 - (GameData.textLines.length << 4) / 2;
                            GameData.facing = 1;
                            break;
                        }
                        if (GameData.introTimer < 890) {
                            if (GameData.textLine < GameData.textLines.length && ++GameData.textChar >= GameData.textLines[GameData.textLine].length()) {
                                GameData.textChar = 0;
                                GameData.textLine++;
                            }
                            GameData.viewX += 3;
                            GameData.playerX += 3;
                            if (++GameData.playerFrame > 5) {
                                GameData.playerFrame = 0;
                            }
                            break;
                        }
                        if (GameData.introTimer == 890) {
                            GameData.facing = -1;
                            break;
                        }
                        // Frames 931 and 932 fall to the later checks; frame 931 runs none of
                        // them.
                        if (GameData.introTimer < 931) {
                            GameData.viewX -= 4;
                            GameData.playerX -= 4;
                            if (++GameData.playerFrame > 5) {
                                GameData.playerFrame = 0;
                            }
                            break;
                        }
                        if (GameData.introTimer == 932) {
                            GameData.textLine = 0;
                            GameData.textChar = 0;
                            GameData.playerFrame = 0;
                            break;
                        }
                        if (GameData.introTimer == 933) {
                            GameData.playerFrame = 53;
                            break;
                        }
                        if (GameData.introTimer == 934) {
                            GameData.playerFrame = 54;
                            break;
                        }
                        if (GameData.introTimer == 935) {
                            GameData.playerFrame = 55;
                            break;
                        }
                        if (GameData.introTimer == 936) {
                            GameData.playerX = 0;
                            GameData.teleportState[0] = 3;
                            break;
                        }
                        if (GameData.introTimer < 970) {
                            GameData.updateScenery();
                            break;
                        }
                        if (GameData.introTimer < 996) {
                            GameData.introFade -= 2;
                            break;
                        }
                        if (GameData.introTimer == 996) {
                            GameData.releaseIntro();
                            Messages.frame = 0;
                            Messages.progress = 0;
                            scene = 4;
                            GameData.loadLevel(1);
                        }
                        break;
                    }
                    // skipped: go straight to the first level
                    GameData.releaseIntro();
                    Messages.frame = 0;
                    Messages.progress = 0;
                    scene = 4;
                    GameData.loadLevel(1);
                    break;
                default:
                    break;
            }

            // repaint followed by serviceRepaints makes the paint for this frame finish before the
            // timing wait, so each update is drawn once before the next.
            repaint();
            serviceRepaints();
            try {
                // The short sleep gives the painting and event threads a chance to run before the
                // busy-wait below; an interruption is ignored and the frame simply goes on.
                Thread.sleep(10L);
            } catch (Exception ex) {
            }

            // Busy-waits until at least 50 ms have passed since the frame began, which caps the
            // loop at about 20 updates per second; game speeds, timers and tick counts throughout
            // are written in these frames.
            while (System.currentTimeMillis() - frameStart < 50L) {
                Thread.yield();
            }
        }
    }
}
