import com.hellomoto.fullscreen.FullCn;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.lcdui.Graphics;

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
    public static boolean soundFailed;
    public static boolean loopFailed;  // the MIDI track could not be loaded
    private static boolean backKeyHeld;
    static int width;
    static int height;
    static int centerX;
    static int halfHeight;
    static int thirdHeight;
    static int sixthHeight;
    /**
     * Indexed by key slot (0..13); set on a key press and cleared with clearKeyPresses, so one
     * press is handled once.
     */
    static boolean[] keyPressed = new boolean[14];
    /**
     * Same slots as keyPressed but held while the key stays down; the drag logic also sets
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
        backKeyHeld = getKeyCode(8) == -20;
        width = getWidth();
        height = getHeight();
        // Example: a 176-pixel-wide screen gives tier 1, a 240-pixel one tier 0, a 128-pixel one
        // tier 2. Exactly 220 counts as mid and 140 as mid.
        if (width > 220) {
            sizeTier = 0;
        } else if (width >= 140) {
            sizeTier = 1;
        } else {
            sizeTier = 2;
        }
        // Integer division drops the remainder: a 176x208 screen gives 88, 104, 69 and 34.
        centerX = width / 2;
        halfHeight = height / 2;
        thirdHeight = height / 3;
        sixthHeight = height / 6;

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
            // If any effect fails, the rest are skipped and soundFailed is set; slots already made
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
            soundFailed = true;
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
            loopFailed = true;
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
                    if (pointerTapped && pointerY > height - 20) {
                        if (pointerX < 40) {
                            pointerTapped = false;
                            keyPressed[12] = true;
                        } else if (pointerX > width - 20) {
                            pointerTapped = false;
                            keyPressed[13] = true;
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
                            if (GameData.paused) {
                                // undo the perspective stretch of the 3D view
                                depthShift = (touchY - GameData.cameraY - GameData.vanishY) * (GameData.scaledTileSize - GameData.tileSize2) / (GameData.tileSize2 << 1);
                            }
                            int mapY = touchY - depthShift;
                            // Bit 0x10 on the touched tile with a near-vertical drag (less than 8
                            // pixels sideways) is taken as the up key below; anything else looks
                            // for an object to use.
                            if ((GameData.tileFlags(touchX, mapY) & 0x10) != 16 || GameData.abs(GameData.dragDeltaX) >= 8) {
                                GameData.loopIndex = 0;
                                while (GameData.loopIndex < GameData.bossPhaseC) {
                                    // Soldier hit box: 30 pixels wide and 30 pixels tall above the
                                    // feet.
                                    if (touchX > GameData.gemX[GameData.loopIndex] - 15 && touchX < GameData.gemX[GameData.loopIndex] + 15 && mapY > GameData.gemY[GameData.loopIndex] - 30
                                            && mapY < GameData.gemY[GameData.loopIndex]) {
                                        keysDown[5] = true;
                                        break dragCheck;
                                    }
                                    GameData.loopIndex++;
                                }
                                GameData.loopIndex = 0;
                                while (GameData.loopIndex < GameData.doorCount) {
                                    // Lever hit box: 16 pixels wide and 15 pixels above its base.
                                    if (touchX > GameData.doorX[GameData.loopIndex] - 8 && touchX < GameData.doorX[GameData.loopIndex] + 8 && mapY > GameData.doorY[GameData.loopIndex] - 15
                                            && mapY < GameData.doorY[GameData.loopIndex]) {
                                        keysDown[5] = true;
                                        break dragCheck;
                                    }
                                    GameData.loopIndex++;
                                }
                                // Exit hit box: within 10 pixels sideways and up to 50 pixels
                                // below its top.
                                if (GameData.abs(touchX - GameData.checkpointA) < 10 && mapY > GameData.checkpointB && mapY < GameData.checkpointB + 50) {
                                    keysDown[5] = true;
                                } else {
                                    GameData.loopIndex = 0;
                                    while (GameData.loopIndex < GameData.hazardCount) {
                                        if (GameData.abs(touchX - GameData.animTable[GameData.loopIndex]) < 10 && mapY > GameData.animFrameTable[GameData.loopIndex] && mapY < GameData.animFrameTable[GameData.loopIndex] + 50) {
                                            keysDown[5] = true;
                                            break dragCheck;
                                        }
                                        GameData.loopIndex++;
                                    }
                                    GameData.loopIndex = 0;
                                    while (GameData.loopIndex < GameData.coinCount2) {
                                        // Bomb hit box: 24 pixels wide, 19 pixels above its base.
                                        if (touchX > GameData.coinXs[GameData.loopIndex] - 12 && touchX < GameData.coinXs[GameData.loopIndex] + 12 && mapY > GameData.coinYs[GameData.loopIndex] - 19
                                                && mapY < GameData.coinYs[GameData.loopIndex]) {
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
                        if (keyPressed[12]) {
                            Midlet.nextSound = 5;
                            MenuScreen2.loadMenu();
                            scene = 2;
                            clearKeys();
                            clearKeyPresses();
                        } else if (keyPressed[13]) {
                            Midlet.nextSound = 5;
                            // Clearing hintPending keeps a pending hint from popping up over the
                            // help page this opens.
                            GameData.hintPending = 0;
                            GameData.hudDirty = true;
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
                                    GameData.hudDirty = true;
                                    GameData.playerState = 30;
                                    GameData.stateTimer = 0;
                                    break stateInput;
                                }
                                GameData.loopIndex = 0;
                                while (GameData.loopIndex < GameData.hazardCount) {
                                    // The teleport top sits 38 pixels above the player's feet, so
                                    // the row must match exactly and the pad must be fully open
                                    // (state 2).
                                    if (GameData.playerY - 38 == GameData.animFrameTable[GameData.loopIndex] && GameData.animDelayTable[GameData.loopIndex] == 2 && GameData.abs(GameData.playerX - GameData.animTable[GameData.loopIndex]) < 15) {
                                        GameData.activeTeleport = GameData.loopIndex;
                                        GameData.playerState = 37;
                                        GameData.playerFrame = 53;
                                        break stateInput;
                                    }
                                    GameData.loopIndex++;
                                }
                                // The exit is used only when fully open (state 2) and within 25
                                // pixels sideways.
                                if (GameData.playerY - 38 == GameData.checkpointB && GameData.flagPhase == 2 && GameData.abs(GameData.playerX - GameData.checkpointA) < 25) {
                                    GameData.playerState = 40;
                                    GameData.playerFrame = 53;
                                    break stateInput;
                                }
                                GameData.loopIndex = 0;
                                while (GameData.loopIndex < GameData.bossPhaseC) {
                                    // A soldier on the same row and 15 to 60 pixels ahead, and not
                                    // dead (10), starts a run-up to kick it (state 35).
                                    if (GameData.playerY == GameData.gemY[GameData.loopIndex] && GameData.gemValue[GameData.loopIndex] != 10 && (GameData.facing > 0 && GameData.playerX > GameData.gemX[GameData.loopIndex] - 60
                                            && GameData.playerX < GameData.gemX[GameData.loopIndex] - 15
                                            || GameData.facing < 0 && GameData.playerX > GameData.gemX[GameData.loopIndex] + 15 && GameData.playerX < GameData.gemX[GameData.loopIndex] + 60)) {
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
                                while (GameData.loopIndex < GameData.doorCount) {
                                    // The reach point is the player's front edge; a lever within
                                    // 14 pixels of it on the same row is pulled (state 7).
                                    if (GameData.abs(GameData.playerX + GameData.facing * GameData.bodyHalfWidth - GameData.doorX[GameData.loopIndex] - 4) < 14 && GameData.playerY == GameData.doorY[GameData.loopIndex]) {
                                        GameData.playerState = 7;
                                        GameData.stateTimer = 0;
                                        GameData.activeLever = GameData.loopIndex;
                                        clearKeys();
                                        break stateInput;
                                    }
                                    GameData.loopIndex++;
                                }
                                GameData.loopIndex = 0;
                                while (GameData.loopIndex < GameData.coinCount2) {
                                    // A bomb at the front edge within 12 pixels and 2 rows is
                                    // armed or defused (state 14), unless it has already gone off
                                    // (81).
                                    if (GameData.playerX + GameData.facing * GameData.bodyHalfWidth >= GameData.coinXs[GameData.loopIndex] - 12 && GameData.playerX + GameData.facing * GameData.bodyHalfWidth <= GameData.coinXs[GameData.loopIndex] + 12
                                            && GameData.playerY >= GameData.coinYs[GameData.loopIndex] - 2 && GameData.playerY <= GameData.coinYs[GameData.loopIndex] + 2 && GameData.coinTypes[GameData.loopIndex] != 81) {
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
                                    GameData.hudDirty = true;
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
                                    while (GameData.loopIndex < GameData.bossPhaseC) {
                                        if (GameData.playerY == GameData.gemY[GameData.loopIndex] && GameData.gemValue[GameData.loopIndex] != 10 && (GameData.facing > 0
                                                && GameData.playerX > GameData.gemX[GameData.loopIndex] - 60 && GameData.playerX < GameData.gemX[GameData.loopIndex] - 15
                                                || GameData.facing < 0 && GameData.playerX > GameData.gemX[GameData.loopIndex] + 15 && GameData.playerX < GameData.gemX[GameData.loopIndex] + 60)) {
                                            GameData.targetSoldier = GameData.loopIndex;
                                            GameData.playerState = 35;
                                            GameData.speedX = GameData.facing << 2;
                                            GameData.playerFrame = 0;
                                            break stateInput;
                                        }
                                        GameData.loopIndex++;
                                    }
                                    GameData.loopIndex = 0;
                                    while (GameData.loopIndex < GameData.hazardCount) {
                                        if (GameData.playerY - 38 == GameData.animFrameTable[GameData.loopIndex] && GameData.animDelayTable[GameData.loopIndex] == 2 && GameData.abs(GameData.playerX - GameData.animTable[GameData.loopIndex]) < 15) {
                                            GameData.activeTeleport = GameData.loopIndex;
                                            GameData.playerState = 37;
                                            GameData.playerFrame = 53;
                                            break stateInput;
                                        }
                                        GameData.loopIndex++;
                                    }
                                    if (GameData.playerY - 38 == GameData.checkpointB && GameData.flagPhase == 2 && GameData.abs(GameData.playerX - GameData.checkpointA) < 25) {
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
                            } else if (keysDown[8] && (GameData.tileFlags(GameData.playerX, GameData.playerY - 1) & 0x10) == 16) {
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
                                            while (GameData.loopIndex < GameData.bossPhaseB) {
                                                // A live dog standing where the box would go blocks
                                                // the push and leaves the state as it is.
                                                if (GameData.coinValue[GameData.loopIndex] != 10 && GameData.playerY == GameData.dogY[GameData.loopIndex]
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
                                            while (GameData.loopIndex < GameData.bossPhaseB) {
                                                if (GameData.coinValue[GameData.loopIndex] != 10 && GameData.playerY == GameData.dogY[GameData.loopIndex]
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
                                        GameData.cornerWs[GameData.heldRope] = GameData.cornerEs[GameData.heldRope];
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
                                        GameData.cornerWs[GameData.heldRope] = GameData.cornerEs[GameData.heldRope];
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
                                        GameData.groundStartX[GameData.heldGrenade] -= GameData.facing * 6;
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
                    GameData.updateScroll();
                    GameData.loopIndex = 0;
                    // Each rope swings along its table: the index bounces between 0 and the last
                    // entry, and the end point is the anchor plus the table offset.
                    while (GameData.loopIndex < GameData.ringCount) {
                        GameData.cornerBs[GameData.loopIndex] += GameData.cornerCs[GameData.loopIndex];
                        if (GameData.cornerBs[GameData.loopIndex] == 0 || GameData.cornerBs[GameData.loopIndex] == GameData.swingTable[GameData.cornerDs[GameData.loopIndex]].length - 1) {
                            GameData.cornerCs[GameData.loopIndex] = -GameData.cornerCs[GameData.loopIndex];
                        }
                        GameData.cornerZs[GameData.loopIndex] = GameData.collisionTable[GameData.loopIndex] + GameData.swingTable[GameData.cornerDs[GameData.loopIndex]][GameData.cornerBs[GameData.loopIndex]];
                        // The rope end rises by one pixel per step from the middle of the table,
                        // giving a shallow arc.
                        GameData.cornerUs[GameData.loopIndex] = GameData.cornerYs[GameData.loopIndex] + GameData.cornerWs[GameData.loopIndex] - GameData.abs(GameData.cornerBs[GameData.loopIndex] - (GameData.swingTable[GameData.cornerDs[GameData.loopIndex]].length >> 1));
                        // More than 2 steps from the middle leans the rope drawing one way or the
                        // other.
                        if (GameData.cornerBs[GameData.loopIndex] - (GameData.swingTable[GameData.cornerDs[GameData.loopIndex]].length >> 1) < -2) {
                            GameData.cornerAs[GameData.loopIndex] = 1;
                        } else if (GameData.cornerBs[GameData.loopIndex] - (GameData.swingTable[GameData.cornerDs[GameData.loopIndex]].length >> 1) > 2) {
                            GameData.cornerAs[GameData.loopIndex] = 2;
                        } else {
                            GameData.cornerAs[GameData.loopIndex] = 0;
                        }
                        // Passing just past the middle is the only time the table changes, so the
                        // swing switches length classes smoothly: under 40 pixels uses table 0,
                        // under 60 table 1, longer table 2.
                        if (GameData.cornerBs[GameData.loopIndex] == (GameData.swingTable[GameData.cornerDs[GameData.loopIndex]].length >> 1) + 1) {
                            // the swing table follows the rope length
                            if (GameData.cornerWs[GameData.loopIndex] < 40) {
                                GameData.cornerDs[GameData.loopIndex] = 0;
                            } else if (GameData.cornerWs[GameData.loopIndex] < 60) {
                                GameData.cornerDs[GameData.loopIndex] = 1;
                            } else {
                                GameData.cornerDs[GameData.loopIndex] = 2;
                            }
                            GameData.cornerBs[GameData.loopIndex] = GameData.swingTable[GameData.cornerDs[GameData.loopIndex]].length / 2 + 1;
                        }
                        // The player on this rope hangs 10 pixels below its end, offset towards
                        // the facing side.
                        if (GameData.heldRope == GameData.loopIndex) {
                            GameData.playerY = GameData.cornerUs[GameData.loopIndex] + 10;
                            GameData.playerX = GameData.cornerZs[GameData.loopIndex] + 3 - (GameData.facing << 3) - GameData.facing;
                        }
                        GameData.loopIndex++;
                    }
                    GameData.loopIndex = 0;
                    while (GameData.loopIndex < GameData.enemyCount) {
                        // Lifts in state 0 are stopped; otherwise state cycles 1,2 and the lift
                        // moves 2 pixels per frame.
                        if (GameData.defTable[GameData.loopIndex] != 0) {
                            if (++GameData.defTable[GameData.loopIndex] > 2) {
                                GameData.defTable[GameData.loopIndex] = 1;
                            }
                            // The player riding this lift moves with it before the lift itself
                            // moves.
                            if (GameData.currentLift == GameData.loopIndex) {
                                GameData.playerY += GameData.atkTable[GameData.loopIndex] << 1;
                            }
                            GameData.enemyY[GameData.loopIndex] += GameData.atkTable[GameData.loopIndex] << 1;
                            // The direction flips only after the lift passes a limit, so it can
                            // overshoot by up to 2 pixels.
                            if (GameData.enemyY[GameData.loopIndex] > GameData.costTable[GameData.loopIndex] || GameData.enemyY[GameData.loopIndex] < GameData.enemyFrame[GameData.loopIndex]) {
                                GameData.atkTable[GameData.loopIndex] = -GameData.atkTable[GameData.loopIndex];
                            }
                        }
                        GameData.loopIndex++;
                    }
                    GameData.loopIndex = 0;
                    while (GameData.loopIndex < GameData.itemCount) {
                        // Platforms move 1 unit per frame in state 1, then wait 30 frames in state
                        // 2 at each end.
                        if (GameData.itemFrame[GameData.loopIndex] == 1) {
                            if (GameData.currentPlatform == GameData.loopIndex) {
                                GameData.playerX += GameData.expTable[GameData.loopIndex];
                            }
                            GameData.itemX[GameData.loopIndex] += GameData.expTable[GameData.loopIndex];
                            if (GameData.itemX[GameData.loopIndex] > GameData.itemMaxX[GameData.loopIndex] || GameData.itemX[GameData.loopIndex] < GameData.itemMinX[GameData.loopIndex]) {
                                GameData.expTable[GameData.loopIndex] = -GameData.expTable[GameData.loopIndex];
                                GameData.itemFrame[GameData.loopIndex] = 2;
                                GameData.itemState[GameData.loopIndex] = 30;
                            }
                        } else if (GameData.itemFrame[GameData.loopIndex] == 2) {
                            GameData.itemState[GameData.loopIndex]--;
                            if (GameData.itemState[GameData.loopIndex] <= 0) {
                                GameData.itemFrame[GameData.loopIndex] = 1;
                            }
                        }
                        GameData.loopIndex++;
                    }
                    GameData.loopIndex = 0;
                    while (GameData.loopIndex < GameData.spriteCount) {
                        // Active lasers blink between states 1 and 2 each frame; state 0 stays
                        // off.
                        if (GameData.fanZs[GameData.loopIndex] == 1) {
                            GameData.fanZs[GameData.loopIndex] = 2;
                        } else if (GameData.fanZs[GameData.loopIndex] == 2) {
                            GameData.fanZs[GameData.loopIndex] = 1;
                        }
                        GameData.loopIndex++;
                    }
                    GameData.loopIndex = 0;
                    while (GameData.loopIndex < GameData.trapCount) {
                        for (int part = 0; part < GameData.patchRowsA[GameData.loopIndex].length; part++) {
                            // Trap parts slide back and forth between the trap's limits unless a
                            // player is standing on them (pressed = 1).
                            if (GameData.patchRowsC[GameData.loopIndex][part] != 1) {
                                GameData.patchRowsA[GameData.loopIndex][part] += GameData.patchRowsB[GameData.loopIndex][part];
                                if (GameData.patchRowsA[GameData.loopIndex][part] >= GameData.bulletTypeTable[GameData.loopIndex] || GameData.patchRowsA[GameData.loopIndex][part] <= GameData.bulletDirTable[GameData.loopIndex]) {
                                    GameData.patchRowsB[GameData.loopIndex][part] = -GameData.patchRowsB[GameData.loopIndex][part];
                                }
                            }
                        }
                        GameData.loopIndex++;
                    }
                    GameData.loopIndex = 0;
                    while (GameData.loopIndex < GameData.coinCount2) {
                        // Bomb timers count 0..79 and wrap; 80 is the defused value and 81 means
                        // it has gone off, and neither advances here.
                        if (GameData.coinTypes[GameData.loopIndex] < 80) {
                            GameData.coinTypes[GameData.loopIndex]++;
                            if (GameData.coinTypes[GameData.loopIndex] == 80) {
                                GameData.coinTypes[GameData.loopIndex] = 0;
                            }
                        }
                        GameData.loopIndex++;
                    }
                    GameData.loopIndex = 0;
                    while (GameData.loopIndex < GameData.bombCount) {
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
                                    GameData.fireBullet(GameData.bombY[GameData.loopIndex], GameData.bombTimer[GameData.loopIndex] + 2, GameData.bombRadius[GameData.loopIndex] == 0 ? -10 : 10, 0);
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
                    if (GameData.bonusCount < 7) {
                        GameData.bonusCount++;
                        GameData.continueCount++;
                        if (GameData.bonusCount == 1) {
                            // Hit box around the player: 24 pixels each side, from 50 above to 10
                            // below the feet.
                            if (GameData.playerX - 24 < GameData.effectIndex && GameData.playerX + 24 > GameData.effectIndex && GameData.playerY - 50 < GameData.continueCount && GameData.playerY + 10 > GameData.continueCount) {
                                GameData.playerState = 23;
                                GameData.playerFrame = 40;
                                GameData.speedY = -2;
                            }
                            GameData.loopIndex = 0;
                            while (GameData.loopIndex < GameData.bossPhaseB) {
                                if (GameData.dogX[GameData.loopIndex] - 15 < GameData.effectIndex && GameData.dogX[GameData.loopIndex] + 15 > GameData.effectIndex && GameData.dogY[GameData.loopIndex] - 50 < GameData.continueCount
                                        && GameData.dogY[GameData.loopIndex] + 10 > GameData.continueCount) {
                                    GameData.coinValue[GameData.loopIndex] = 10;
                                }
                                GameData.loopIndex++;
                            }
                            GameData.loopIndex = 0;
                            while (GameData.loopIndex < GameData.bossPhaseC) {
                                if (GameData.gemX[GameData.loopIndex] - 25 < GameData.effectIndex && GameData.gemX[GameData.loopIndex] + 25 > GameData.effectIndex && GameData.gemY[GameData.loopIndex] - 50 < GameData.continueCount
                                        && GameData.gemY[GameData.loopIndex] + 10 > GameData.continueCount) {
                                    GameData.gemValue[GameData.loopIndex] = 10;
                                }
                                GameData.loopIndex++;
                            }
                        }
                    }
                    GameData.loopIndex = 0;
                    // The bullet pool has a fixed 20 slots; life 0 is a free slot.
                    while (GameData.loopIndex < 20) {
                        if (GameData.bulletStates[GameData.loopIndex] != 0) {
                            // A bullet inside the player's box kills the player (state 23) unless
                            // already dying (23) or dead (10).
                            if (GameData.bulletXs[GameData.loopIndex] > GameData.playerX - GameData.reachWidth && GameData.bulletXs[GameData.loopIndex] < GameData.playerX + GameData.reachWidth && GameData.bulletYs[GameData.loopIndex] < GameData.playerY
                                    && GameData.bulletYs[GameData.loopIndex] > GameData.playerY - GameData.playerHeight && GameData.playerState != 23 && GameData.playerState != 10) {
                                GameData.playerState = 23;
                                GameData.heldRope = -1;
                                GameData.playerFrame = 40;
                                // Setting life to 1000 keeps the slot busy after the hit.
                                GameData.bulletStates[GameData.loopIndex] = 1000;
                            } else {
                                GameData.bulletStates[GameData.loopIndex]++;
                                GameData.bulletXs[GameData.loopIndex] += GameData.bulletDxs[GameData.loopIndex];
                                GameData.bulletYs[GameData.loopIndex] += GameData.bulletDys[GameData.loopIndex];
                                // Bullets leaving the view in their direction of travel free their
                                // slot.
                                if (GameData.bulletXs[GameData.loopIndex] > GameData.cameraX + GameData.scrollX && GameData.bulletDxs[GameData.loopIndex] > 0) {
                                    GameData.bulletStates[GameData.loopIndex] = 0;
                                } else if (GameData.bulletXs[GameData.loopIndex] < GameData.cameraX && GameData.bulletDxs[GameData.loopIndex] < 0) {
                                    GameData.bulletStates[GameData.loopIndex] = 0;
                                } else if (GameData.bulletYs[GameData.loopIndex] > GameData.cameraY + GameData.scrollY && GameData.bulletDys[GameData.loopIndex] > 0) {
                                    GameData.bulletStates[GameData.loopIndex] = 0;
                                } else if (GameData.bulletYs[GameData.loopIndex] < GameData.cameraY && GameData.bulletDys[GameData.loopIndex] < 0) {
                                    GameData.bulletStates[GameData.loopIndex] = 0;
                                } else if ((GameData.tileFlags(GameData.bulletXs[GameData.loopIndex], GameData.bulletYs[GameData.loopIndex]) & 0x2000) != 8192 && GameData.bulletStates[GameData.loopIndex] > 0) {
                                    GameData.bulletStates[GameData.loopIndex] = -1;
                                }
                            }
                        }
                        GameData.loopIndex++;
                    }
                    GameData.loopIndex = 0;
                    while (GameData.loopIndex < GameData.bossPhaseA) {
                        // Drone lamp blinks between 1 and 2 each frame.
                        if (GameData.blobEs[GameData.loopIndex] == 1) {
                            GameData.blobEs[GameData.loopIndex] = 2;
                        } else {
                            GameData.blobEs[GameData.loopIndex] = 1;
                        }
                        // A 21-frame bob: one pixel down at frame 5 and back up at frame 15.
                        GameData.blobRs[GameData.loopIndex]++;
                        if (GameData.blobRs[GameData.loopIndex] == 5) {
                            GameData.blobYs[GameData.loopIndex]++;
                        }
                        if (GameData.blobRs[GameData.loopIndex] == 15) {
                            GameData.blobYs[GameData.loopIndex]--;
                        }
                        if (GameData.blobRs[GameData.loopIndex] > 20) {
                            GameData.blobRs[GameData.loopIndex] = 0;
                        }
                        droneUpdate: {
                            // State 25 is shooting: the drone shakes one pixel each frame, fires
                            // every third frame and after 10 frames returns to the state saved
                            // when it started.
                            if (GameData.blobDs[GameData.loopIndex] == 25) {
                                // shooting: shake and fire every third tick
                                GameData.blobOs[GameData.loopIndex]++;
                                if (GameData.blobOs[GameData.loopIndex] % 2 == 0) {
                                    GameData.blobXs[GameData.loopIndex]++;
                                } else {
                                    GameData.blobXs[GameData.loopIndex]--;
                                }
                                if (GameData.blobOs[GameData.loopIndex] % 3 == 0) {
                                    GameData.fireBullet(GameData.blobXs[GameData.loopIndex], GameData.blobYs[GameData.loopIndex] + 22, GameData.blobPs[GameData.loopIndex], GameData.blobQs[GameData.loopIndex]);
                                }
                                if (GameData.blobOs[GameData.loopIndex] > 10) {
                                    GameData.blobDs[GameData.loopIndex] = GameData.blobJs[GameData.loopIndex];
                                }
                            } else {
                                if (GameData.blobNs[GameData.loopIndex] > 0) {
                                    GameData.achievementTable[GameData.loopIndex] = 1;
                                    // The drone sees the player ahead within sightRange and a band
                                    // from its body to 50 pixels below, unless the player is
                                    // climbing (20) or dead (10).
                                    if (GameData.playerState != 20 && GameData.playerState != 10 && GameData.playerX > GameData.blobXs[GameData.loopIndex] && GameData.playerX < GameData.blobXs[GameData.loopIndex] + GameData.halfHeight
                                            && GameData.playerY - GameData.playerHeight > GameData.blobYs[GameData.loopIndex] && GameData.playerY - GameData.playerHeight < GameData.blobYs[GameData.loopIndex] + 50) {
                                        GameData.blobJs[GameData.loopIndex] = GameData.blobDs[GameData.loopIndex];
                                        GameData.blobDs[GameData.loopIndex] = 25;
                                        GameData.blobPs[GameData.loopIndex] = 10;
                                        // Vertical speed is scaled so the shot heads at the player
                                        // with 10 pixels of horizontal speed; for example 30
                                        // pixels down over 60 across gives 5. Steep shots are
                                        // capped at 20 with only 2 pixels across.
                                        GameData.blobQs[GameData.loopIndex] = 10 * (GameData.playerY - (GameData.blobYs[GameData.loopIndex] + 22)) / (GameData.playerX - GameData.blobXs[GameData.loopIndex]);
                                        if (GameData.blobQs[GameData.loopIndex] > 20) {
                                            GameData.blobQs[GameData.loopIndex] = 20;
                                            GameData.blobPs[GameData.loopIndex] = 2;
                                        }
                                        GameData.blobOs[GameData.loopIndex] = 0;
                                        if (GameData.blobNs[GameData.loopIndex] > 0) {
                                            GameData.achievementTable[GameData.loopIndex] = 2;
                                            break droneUpdate;
                                        }
                                        GameData.achievementTable[GameData.loopIndex] = 3;
                                        break droneUpdate;
                                    }
                                } else if (GameData.blobNs[GameData.loopIndex] < 0) {
                                    GameData.achievementTable[GameData.loopIndex] = 4;
                                    if (GameData.playerState != 20 && GameData.playerState != 10 && GameData.playerX > GameData.blobXs[GameData.loopIndex] - GameData.halfHeight && GameData.playerX < GameData.blobXs[GameData.loopIndex]
                                            && GameData.playerY - GameData.playerHeight > GameData.blobYs[GameData.loopIndex] && GameData.playerY - GameData.playerHeight < GameData.blobYs[GameData.loopIndex] + 50) {
                                        GameData.blobJs[GameData.loopIndex] = GameData.blobDs[GameData.loopIndex];
                                        GameData.blobDs[GameData.loopIndex] = 25;
                                        GameData.blobPs[GameData.loopIndex] = -10;
                                        // Facing left the same slope is worked out with both
                                        // differences negated, so the sign of the vertical speed
                                        // matches the direction to the player.
                                        GameData.blobQs[GameData.loopIndex] = 10 * (GameData.blobYs[GameData.loopIndex] + 22 - GameData.playerY) / (GameData.playerX - GameData.blobXs[GameData.loopIndex]);
                                        if (GameData.blobQs[GameData.loopIndex] > 20) {
                                            GameData.blobQs[GameData.loopIndex] = 20;
                                            GameData.blobPs[GameData.loopIndex] = -2;
                                        }
                                        GameData.blobOs[GameData.loopIndex] = 0;
                                        if (GameData.blobNs[GameData.loopIndex] > 0) {
                                            GameData.achievementTable[GameData.loopIndex] = 2;
                                            break droneUpdate;
                                        }
                                        GameData.achievementTable[GameData.loopIndex] = 3;
                                        break droneUpdate;
                                    }
                                } else {
                                    GameData.achievementTable[GameData.loopIndex] = 0;
                                }
                                // States 1 and 2 move the drone between waypoints: 1 chooses the
                                // next leg, 2 follows the precomputed path of that leg point by
                                // point.
                                switch (GameData.blobDs[GameData.loopIndex]) {
                                    case 1:
                                        {
                                            // A walking or falling player (2 or 9) near the drone
                                            // sends it to the waypoint closest to the player by
                                            // city-block distance, waiting 30 frames there.
                                            if ((GameData.playerState == 2 || GameData.playerState == 9) && GameData.playerX > GameData.blobXs[GameData.loopIndex] - 60
                                                    && GameData.playerX < GameData.blobXs[GameData.loopIndex] + 60 && GameData.playerY > GameData.blobYs[GameData.loopIndex] - 40
                                                    && GameData.playerY < GameData.blobYs[GameData.loopIndex] + 100) {
                                                // head for the waypoint closest to the player
                                                int bestDistance = 1000;
                                                int nearest = 0;
                                                for (int point = 0; point < GameData.blobRowsA[GameData.loopIndex].length; point++) {
                                                    int distance;
                                                    if ((distance = GameData.abs(GameData.blobRowsA[GameData.loopIndex][point] - GameData.playerX) + GameData.abs(GameData.blobRowsB[GameData.loopIndex][point] - GameData.playerY))
                                                            < bestDistance) {
                                                        bestDistance = distance;
                                                        nearest = point;
                                                    }
                                                }
                                                GameData.blobBs[GameData.loopIndex] = nearest;
                                                GameData.blobMs[GameData.loopIndex] = 30;
                                                GameData.blobIs[GameData.loopIndex] = GameData.playerX > GameData.blobRowsA[GameData.loopIndex][nearest] ? 1 : -1;
                                            }
                                            int fromX = GameData.blobRowsA[GameData.loopIndex][GameData.blobZs[GameData.loopIndex]];
                                            int toX;
                                            // Moving forward starts the leg at its first point;
                                            // moving back starts the previous leg at its last
                                            // point.
                                            if (GameData.blobBs[GameData.loopIndex] > GameData.blobZs[GameData.loopIndex]) {
                                                toX = GameData.blobRowsA[GameData.loopIndex][GameData.blobZs[GameData.loopIndex] + 1];
                                                GameData.blobGs[GameData.loopIndex] = 1;
                                                GameData.blobFs[GameData.loopIndex] = 0;
                                            } else {
                                                // Target equal to the current waypoint: nothing to
                                                // move, fall through to the idle logic.
                                                if (GameData.blobBs[GameData.loopIndex] >= GameData.blobZs[GameData.loopIndex]) {
                                                    break;
                                                }
                                                toX = GameData.blobRowsA[GameData.loopIndex][GameData.blobZs[GameData.loopIndex] - 1];
                                                GameData.blobZs[GameData.loopIndex]--;
                                                GameData.blobGs[GameData.loopIndex] = -1;
                                                GameData.blobFs[GameData.loopIndex] = GameData.mapLayersA[GameData.loopIndex][GameData.blobZs[GameData.loopIndex]].length - 1;
                                            }
                                            // Turning round resets the sprite and nudges the drone
                                            // one pixel.
                                            if (toX > fromX) {
                                                if (GameData.blobNs[GameData.loopIndex] < 0) {
                                                    GameData.achievementTable[GameData.loopIndex] = 0;
                                                    GameData.blobXs[GameData.loopIndex]++;
                                                }
                                                GameData.blobNs[GameData.loopIndex] = 1;
                                            } else {
                                                if (GameData.blobNs[GameData.loopIndex] > 0) {
                                                    GameData.achievementTable[GameData.loopIndex] = 0;
                                                    GameData.blobXs[GameData.loopIndex]++;
                                                }
                                                GameData.blobNs[GameData.loopIndex] = -1;
                                            }
                                            GameData.blobDs[GameData.loopIndex] = 2;
                                            break droneUpdate;
                                        }
                                    case 2:
                                        GameData.blobXs[GameData.loopIndex] = GameData.mapLayersA[GameData.loopIndex][GameData.blobZs[GameData.loopIndex]][GameData.blobFs[GameData.loopIndex]];
                                        GameData.blobYs[GameData.loopIndex] = GameData.mapLayersB[GameData.loopIndex][GameData.blobZs[GameData.loopIndex]][GameData.blobFs[GameData.loopIndex]];
                                        GameData.blobFs[GameData.loopIndex] += GameData.blobGs[GameData.loopIndex];
                                        // Reaching the end of a forward leg or the start of a
                                        // backward one ends the move; at the target the drone
                                        // waits and faces droneNextDir, where 5 means keep the
                                        // current facing.
                                        if (GameData.blobFs[GameData.loopIndex] == GameData.mapLayersA[GameData.loopIndex][GameData.blobZs[GameData.loopIndex]].length) {
                                            GameData.blobZs[GameData.loopIndex]++;
                                            GameData.blobDs[GameData.loopIndex] = 1;
                                            if (GameData.blobZs[GameData.loopIndex] == GameData.blobBs[GameData.loopIndex]) {
                                                GameData.blobHs[GameData.loopIndex] = GameData.blobMs[GameData.loopIndex];
                                                if (GameData.blobIs[GameData.loopIndex] != 5) {
                                                    GameData.blobNs[GameData.loopIndex] = GameData.blobIs[GameData.loopIndex];
                                                }
                                            }
                                            break;
                                        }
                                        if (GameData.blobFs[GameData.loopIndex] == 0) {
                                            GameData.blobDs[GameData.loopIndex] = 1;
                                            if (GameData.blobZs[GameData.loopIndex] == GameData.blobBs[GameData.loopIndex]) {
                                                GameData.blobHs[GameData.loopIndex] = GameData.blobMs[GameData.loopIndex];
                                                if (GameData.blobIs[GameData.loopIndex] != 5) {
                                                    GameData.blobNs[GameData.loopIndex] = GameData.blobIs[GameData.loopIndex];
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
                                if (GameData.blobHs[GameData.loopIndex] > 0) {
                                    GameData.blobHs[GameData.loopIndex]--;
                                } else if (GameData.blobZs[GameData.loopIndex] != GameData.blobKs[GameData.loopIndex]) {
                                    GameData.blobBs[GameData.loopIndex] = GameData.blobKs[GameData.loopIndex];
                                    GameData.blobMs[GameData.loopIndex] = 30;
                                    GameData.blobIs[GameData.loopIndex] = 5;
                                } else if (GameData.blobCs[GameData.loopIndex] == 24) {
                                    GameData.blobBs[GameData.loopIndex] = GameData.blobLs[GameData.loopIndex];
                                    GameData.blobMs[GameData.loopIndex] = 20;
                                    GameData.blobIs[GameData.loopIndex] = 5;
                                }
                            }
                        }
                        GameData.loopIndex++;
                    }
                    GameData.loopIndex = 0;
                    while (GameData.loopIndex < GameData.bossPhaseC) {
                        soldierUpdate: {
                            // Soldier state 10 is dead; dead soldiers are skipped entirely.
                            if (GameData.gemValue[GameData.loopIndex] != 10) {
                                // While not shooting (25) or knocked back (9), a soldier sees the
                                // player in line ahead on the same row and starts shooting.
                                if (GameData.gemValue[GameData.loopIndex] != 25 && GameData.gemValue[GameData.loopIndex] != 9) {
                                    if (GameData.crateTable[GameData.loopIndex] > 0) {
                                        if (GameData.playerState != 10 && GameData.playerState != 20 && GameData.playerX > GameData.gemX[GameData.loopIndex] && GameData.playerX < GameData.gemX[GameData.loopIndex] + GameData.halfHeight
                                                && GameData.playerY == GameData.gemY[GameData.loopIndex]) {
                                            // The current state is kept so shooting returns to it
                                            // after 10 frames.
                                            GameData.gateTable[GameData.loopIndex] = GameData.gemValue[GameData.loopIndex];
                                            GameData.lavaTable[GameData.loopIndex] = 0;
                                            GameData.gemValue[GameData.loopIndex] = 25;
                                            GameData.iceTable[GameData.loopIndex] = -4;
                                            GameData.gemState[GameData.loopIndex] = 2;
                                            GameData.motionSteps[GameData.loopIndex] = 0;
                                            break soldierUpdate;
                                        }
                                    } else if (GameData.crateTable[GameData.loopIndex] < 0 && GameData.playerState != 10 && GameData.playerState != 20 && GameData.playerX > GameData.gemX[GameData.loopIndex] - GameData.halfHeight
                                            && GameData.playerX < GameData.gemX[GameData.loopIndex] && GameData.playerY == GameData.gemY[GameData.loopIndex]) {
                                        GameData.gateTable[GameData.loopIndex] = GameData.gemValue[GameData.loopIndex];
                                        GameData.lavaTable[GameData.loopIndex] = 0;
                                        GameData.gemValue[GameData.loopIndex] = 25;
                                        GameData.iceTable[GameData.loopIndex] = 4;
                                        GameData.gemState[GameData.loopIndex] = 3;
                                        GameData.motionSteps[GameData.loopIndex] = 5;
                                        break soldierUpdate;
                                    }
                                    // A player within 30 pixels on the same row makes the soldier
                                    // turn towards them (state 13), unless the player is kicking
                                    // or dead or climbing.
                                    if (GameData.playerY == GameData.gemY[GameData.loopIndex] && GameData.abs(GameData.playerX - GameData.gemX[GameData.loopIndex]) < 30 && GameData.playerState != 36 && GameData.playerState != 10
                                            && GameData.playerState != 35 && GameData.playerState != 20) {
                                        if (GameData.playerX < GameData.gemX[GameData.loopIndex]) {
                                            GameData.crateTable[GameData.loopIndex] = -1;
                                            GameData.gemState[GameData.loopIndex] = 0;
                                            GameData.iceTable[GameData.loopIndex] = 0;
                                            GameData.lavaTable[GameData.loopIndex] = 0;
                                        } else {
                                            GameData.crateTable[GameData.loopIndex] = 1;
                                            GameData.gemState[GameData.loopIndex] = 0;
                                            GameData.iceTable[GameData.loopIndex] = 0;
                                            GameData.lavaTable[GameData.loopIndex] = 0;
                                        }
                                        GameData.gemValue[GameData.loopIndex] = 13;
                                        break soldierUpdate;
                                    }
                                }
                                switch (GameData.gemValue[GameData.loopIndex]) {
                                    // State 1 idle: waits out the cooldown, then turns round and
                                    // patrols again if on its home row with mode 24.
                                    case 1:
                                        GameData.lavaTable[GameData.loopIndex]++;
                                        if (GameData.lavaTable[GameData.loopIndex] == 10) {
                                            GameData.lavaTable[GameData.loopIndex] = 0;
                                        }
                                        if (GameData.lavaTable[GameData.loopIndex] > 7) {
                                            GameData.barrelTable[GameData.loopIndex] = 7;
                                        } else {
                                            GameData.barrelTable[GameData.loopIndex] = 8;
                                        }
                                        if (GameData.motionJs[GameData.loopIndex] > 0) {
                                            GameData.motionJs[GameData.loopIndex]--;
                                            break;
                                        }
                                        if (GameData.motionEs[GameData.loopIndex] == GameData.gemY[GameData.loopIndex] && GameData.hintTable[GameData.loopIndex] == 24) {
                                            GameData.gemValue[GameData.loopIndex] = 24;
                                            GameData.crateTable[GameData.loopIndex] = -GameData.crateTable[GameData.loopIndex];
                                            GameData.gemState[GameData.loopIndex] = 0;
                                            GameData.iceTable[GameData.loopIndex] = 0;
                                            GameData.lavaTable[GameData.loopIndex] = 0;
                                        }
                                        break;
                                    // State 9 knocked back: the soldier flies with decaying
                                    // sideways speed and gravity capped at 10, firing every third
                                    // frame.
                                    case 9:
                                        GameData.lavaTable[GameData.loopIndex]++;
                                        if (GameData.lavaTable[GameData.loopIndex] == 5) {
                                            GameData.lavaTable[GameData.loopIndex] = 1;
                                        }
                                        GameData.motionJs[GameData.loopIndex]++;
                                        if (GameData.crateTable[GameData.loopIndex] > 0) {
                                            GameData.motionSteps[GameData.loopIndex] = GameData.lavaTable[GameData.loopIndex];
                                        } else {
                                            GameData.motionSteps[GameData.loopIndex] = GameData.lavaTable[GameData.loopIndex] + 5;
                                        }
                                        GameData.gemX[GameData.loopIndex] += GameData.motionBs[GameData.loopIndex];
                                        GameData.gemY[GameData.loopIndex] += GameData.motionGs[GameData.loopIndex];
                                        if (GameData.motionGs[GameData.loopIndex]++ > 10) {
                                            GameData.motionGs[GameData.loopIndex] = 10;
                                        }
                                        if (GameData.motionBs[GameData.loopIndex] > 0) {
                                            GameData.motionBs[GameData.loopIndex]--;
                                        } else if (GameData.motionBs[GameData.loopIndex] < 0) {
                                            GameData.motionBs[GameData.loopIndex]++;
                                        }
                                        if (GameData.lavaTable[GameData.loopIndex] % 3 == 0) {
                                            GameData.fireBullet(GameData.gemX[GameData.loopIndex] + (GameData.crateTable[GameData.loopIndex] << 3), GameData.gemY[GameData.loopIndex] - 12, GameData.crateTable[GameData.loopIndex] << 3,
                                                    10 - GameData.gemY[GameData.loopIndex] % 20);
                                        }
                                        // Landing snaps the soldier to the tile row; a flight of
                                        // more than 10 frames kills it with an explosion.
                                        if ((GameData.tileFlags(GameData.gemX[GameData.loopIndex], GameData.gemY[GameData.loopIndex]) & 1) == 1) {
                                            GameData.gemY[GameData.loopIndex] = GameData.gemY[GameData.loopIndex] / 24 * 24;
                                            GameData.gemValue[GameData.loopIndex] = 1;
                                            GameData.crateTable[GameData.loopIndex] = -GameData.crateTable[GameData.loopIndex];
                                            if (GameData.crateTable[GameData.loopIndex] > 0) {
                                                GameData.gemState[GameData.loopIndex] = 2;
                                                GameData.motionSteps[GameData.loopIndex] = 0;
                                                GameData.iceTable[GameData.loopIndex] = -4;
                                            } else {
                                                GameData.gemState[GameData.loopIndex] = 3;
                                                GameData.motionSteps[GameData.loopIndex] = 5;
                                                GameData.iceTable[GameData.loopIndex] = 4;
                                            }
                                            if (GameData.motionJs[GameData.loopIndex] > 10) {
                                                GameData.gemValue[GameData.loopIndex] = 10;
                                                GameData.spawnExplosion(GameData.gemX[GameData.loopIndex], GameData.gemY[GameData.loopIndex] - 10);
                                            }
                                            GameData.motionJs[GameData.loopIndex] = 0;
                                        }
                                        break;
                                    // State 13 sets the pose for the new facing and starts
                                    // patrolling in mode 24.
                                    case 13:
                                        if (GameData.crateTable[GameData.loopIndex] > 0) {
                                            GameData.gemState[GameData.loopIndex] = 2;
                                            GameData.motionSteps[GameData.loopIndex] = 0;
                                            GameData.iceTable[GameData.loopIndex] = -4;
                                        } else {
                                            GameData.gemState[GameData.loopIndex] = 3;
                                            GameData.motionSteps[GameData.loopIndex] = 5;
                                            GameData.iceTable[GameData.loopIndex] = 4;
                                        }
                                        GameData.gemValue[GameData.loopIndex] = 24;
                                        GameData.hintTable[GameData.loopIndex] = 24;
                                        break;
                                    // State 24 patrols 4 pixels per frame and idles 70 frames at
                                    // each limit.
                                    case 24:
                                        GameData.iceTable[GameData.loopIndex] = -GameData.crateTable[GameData.loopIndex] << 2;
                                        GameData.gemX[GameData.loopIndex] += GameData.crateTable[GameData.loopIndex] << 2;
                                        GameData.lavaTable[GameData.loopIndex]++;
                                        if (GameData.lavaTable[GameData.loopIndex] == 5) {
                                            GameData.lavaTable[GameData.loopIndex] = 1;
                                        }
                                        if (GameData.lavaTable[GameData.loopIndex] % 2 == 0) {
                                            GameData.barrelTable[GameData.loopIndex] = 7;
                                        } else {
                                            GameData.barrelTable[GameData.loopIndex] = 8;
                                        }
                                        if (GameData.crateTable[GameData.loopIndex] > 0) {
                                            GameData.gemState[GameData.loopIndex] = 1;
                                            GameData.motionSteps[GameData.loopIndex] = GameData.lavaTable[GameData.loopIndex];
                                            if (GameData.gemX[GameData.loopIndex] >= GameData.motionAs[GameData.loopIndex]) {
                                                GameData.gemValue[GameData.loopIndex] = 1;
                                                GameData.gemState[GameData.loopIndex] = 1;
                                                GameData.motionSteps[GameData.loopIndex] = 0;
                                                GameData.lavaTable[GameData.loopIndex] = 0;
                                                GameData.motionJs[GameData.loopIndex] = 70;
                                            }
                                            break;
                                        }
                                        GameData.gemState[GameData.loopIndex] = 4;
                                        GameData.motionSteps[GameData.loopIndex] = GameData.lavaTable[GameData.loopIndex] + 5;
                                        if (GameData.gemX[GameData.loopIndex] <= GameData.ladderTable[GameData.loopIndex]) {
                                            GameData.gemValue[GameData.loopIndex] = 1;
                                            GameData.gemState[GameData.loopIndex] = 4;
                                            GameData.motionSteps[GameData.loopIndex] = 5;
                                            GameData.lavaTable[GameData.loopIndex] = 0;
                                            GameData.motionJs[GameData.loopIndex] = 70;
                                        }
                                        break;
                                    // State 25 fires every third frame, then restores the saved
                                    // state after 10 frames.
                                    case 25:
                                        GameData.lavaTable[GameData.loopIndex]++;
                                        if (GameData.lavaTable[GameData.loopIndex] % 3 == 0) {
                                            GameData.fireBullet(GameData.gemX[GameData.loopIndex] + (GameData.crateTable[GameData.loopIndex] << 3), GameData.gemY[GameData.loopIndex] - 12, GameData.crateTable[GameData.loopIndex] << 3, 0);
                                        }
                                        if (GameData.lavaTable[GameData.loopIndex] > 10) {
                                            GameData.gemValue[GameData.loopIndex] = GameData.gateTable[GameData.loopIndex];
                                            GameData.lavaTable[GameData.loopIndex] = 0;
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
                    while (GameData.loopIndex < GameData.bossPhaseB) {
                        dogUpdate: {
                            // Dogs: 1 waiting, 9 falling, 10 dead, 24 patrolling, 26 charging.
                            switch (GameData.coinValue[GameData.loopIndex]) {
                                case 1:
                                    GameData.dogTimer[GameData.loopIndex]++;
                                    if (GameData.dogTimer[GameData.loopIndex] > 5) {
                                        GameData.coinState[GameData.loopIndex] = 1;
                                    } else {
                                        GameData.coinState[GameData.loopIndex] = 0;
                                    }
                                    if (GameData.dogTimer[GameData.loopIndex] == 10) {
                                        GameData.dogTimer[GameData.loopIndex] = 0;
                                    }
                                    // After the wait a dog on its home row turns and patrols
                                    // again.
                                    if (GameData.beamAngle[GameData.loopIndex] > 0) {
                                        GameData.beamAngle[GameData.loopIndex]--;
                                        break;
                                    }
                                    if (GameData.beamState[GameData.loopIndex] == GameData.dogY[GameData.loopIndex]) {
                                        GameData.beamLength[GameData.loopIndex] = -GameData.beamLength[GameData.loopIndex];
                                        GameData.coinValue[GameData.loopIndex] = 24;
                                        GameData.dogTimer[GameData.loopIndex] = 0;
                                    }
                                    break;
                                case 9:
                                    GameData.dogTimer[GameData.loopIndex]++;
                                    if (GameData.dogTimer[GameData.loopIndex] > 5) {
                                        GameData.dogTimer[GameData.loopIndex] = 2;
                                    }
                                    GameData.coinState[GameData.loopIndex] = GameData.dogTimer[GameData.loopIndex];
                                    GameData.dogX[GameData.loopIndex] += GameData.beamLength[GameData.loopIndex] << 2;
                                    GameData.dogY[GameData.loopIndex] += GameData.beamTimer[GameData.loopIndex];
                                    if (GameData.beamTimer[GameData.loopIndex]++ > 10) {
                                        GameData.beamTimer[GameData.loopIndex] = 10;
                                    }
                                    // A falling dog that lands snaps to the row and charges.
                                    if ((GameData.tileFlags(GameData.dogX[GameData.loopIndex], GameData.dogY[GameData.loopIndex]) & 1) == 1) {
                                        GameData.dogY[GameData.loopIndex] = GameData.dogY[GameData.loopIndex] / 24 * 24;
                                        GameData.coinValue[GameData.loopIndex] = 26;
                                    }
                                    break;
                                case 10:
                                    break dogUpdate;
                                case 24:
                                    GameData.dogTimer[GameData.loopIndex]++;
                                    if (GameData.dogTimer[GameData.loopIndex] > 5) {
                                        GameData.dogTimer[GameData.loopIndex] = 2;
                                    }
                                    GameData.coinState[GameData.loopIndex] = GameData.dogTimer[GameData.loopIndex];
                                    GameData.dogX[GameData.loopIndex] += GameData.beamLength[GameData.loopIndex] << 2;
                                    // Walking into a box stops the patrol for 50 frames.
                                    for (int box = 0; box < GameData.boxCount; box++) {
                                        if (GameData.dogX[GameData.loopIndex] + 12 > GameData.boxX[box] && GameData.dogX[GameData.loopIndex] - 12 < GameData.boxX[box] + 24
                                                && GameData.dogY[GameData.loopIndex] - 32 < GameData.boxY[box] + 24 && GameData.dogY[GameData.loopIndex] > GameData.boxY[box]) {
                                            GameData.coinValue[GameData.loopIndex] = 1;
                                            GameData.coinState[GameData.loopIndex] = 0;
                                            GameData.dogTimer[GameData.loopIndex] = 0;
                                            GameData.beamAngle[GameData.loopIndex] = 50;
                                        }
                                    }
                                    if (GameData.dogX[GameData.loopIndex] > GameData.coinTimer[GameData.loopIndex] && GameData.dogX[GameData.loopIndex] < GameData.beamX[GameData.loopIndex]) {
                                        break;
                                    }
                                    GameData.coinValue[GameData.loopIndex] = 1;
                                    GameData.coinState[GameData.loopIndex] = 0;
                                    GameData.dogTimer[GameData.loopIndex] = 0;
                                    GameData.beamAngle[GameData.loopIndex] = 50;
                                    break;
                                case 26:
                                    GameData.dogTimer[GameData.loopIndex]++;
                                    if (GameData.dogTimer[GameData.loopIndex] > 5) {
                                        GameData.dogTimer[GameData.loopIndex] = 2;
                                    }
                                    GameData.coinState[GameData.loopIndex] = GameData.dogTimer[GameData.loopIndex];
                                    // Charging moves 8 pixels per frame and bounces off boxes.
                                    GameData.dogX[GameData.loopIndex] += GameData.beamLength[GameData.loopIndex] << 3;
                                    for (int box = 0; box < GameData.boxCount; box++) {
                                        if (GameData.dogX[GameData.loopIndex] + 12 > GameData.boxX[box] && GameData.dogX[GameData.loopIndex] - 12 < GameData.boxX[box] + 24
                                                && GameData.dogY[GameData.loopIndex] - 32 < GameData.boxY[box] + 24 && GameData.dogY[GameData.loopIndex] > GameData.boxY[box]) {
                                            GameData.dogX[GameData.loopIndex] -= GameData.beamLength[GameData.loopIndex] << 3;
                                            GameData.beamLength[GameData.loopIndex] = -GameData.beamLength[GameData.loopIndex];
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // Touching the player blows the dog up, unless the player is climbing.
                            if (GameData.playerState != 20 && GameData.abs(GameData.playerX - GameData.dogX[GameData.loopIndex]) < 10 && GameData.abs(GameData.playerY - GameData.dogY[GameData.loopIndex]) < 24) {
                                GameData.coinValue[GameData.loopIndex] = 10;
                                GameData.spawnExplosion(GameData.dogX[GameData.loopIndex], GameData.dogY[GameData.loopIndex] - 18);
                            }
                            // No floor under a live, not-falling dog makes it fall with a starting
                            // speed of 3.
                            if (GameData.coinValue[GameData.loopIndex] != 9 && (GameData.tileFlags(GameData.dogX[GameData.loopIndex], GameData.dogY[GameData.loopIndex] + 1) & 1) != 1) {
                                GameData.coinValue[GameData.loopIndex] = 9;
                                GameData.beamTimer[GameData.loopIndex] = 3;
                            } else {
                                if (GameData.beamLength[GameData.loopIndex] < 0) {
                                    // Bits 4 and 2 on the tile ahead are hazards that blow up the
                                    // dog at that tile.
                                    if ((GameData.tileFlags(GameData.dogX[GameData.loopIndex] - 10, GameData.dogY[GameData.loopIndex] - 10) & 4) == 4) {
                                        GameData.coinValue[GameData.loopIndex] = 10;
                                        GameData.spawnExplosion((GameData.dogX[GameData.loopIndex] - 10) / 24 * 24 + GameData.tileSize2 + 3,
                                                (GameData.dogY[GameData.loopIndex] - 10) / 24 * 24 + 5);
                                    }
                                } else if (GameData.beamLength[GameData.loopIndex] > 0 && (GameData.tileFlags(GameData.dogX[GameData.loopIndex] + 10, GameData.dogY[GameData.loopIndex] - 10) & 2) == 2) {
                                    GameData.coinValue[GameData.loopIndex] = 10;
                                    GameData.spawnExplosion((GameData.dogX[GameData.loopIndex] + 10) / 24 * 24 - 3, (GameData.dogY[GameData.loopIndex] - 10) / 24 * 24 + 5);
                                }
                                if (GameData.beamLength[GameData.loopIndex] < 0) {
                                    // Left-facing frames follow the right-facing ones, 6 entries
                                    // later.
                                    GameData.coinState[GameData.loopIndex] += 6;
                                    // A dog sees the player on the same row up to 80 pixels ahead
                                    // and starts charging.
                                    if (GameData.playerState != 20 && GameData.coinValue[GameData.loopIndex] != 26 && GameData.dogY[GameData.loopIndex] == GameData.playerY && GameData.playerX < GameData.dogX[GameData.loopIndex]
                                            && GameData.playerX > GameData.dogX[GameData.loopIndex] - 80) {
                                        GameData.coinValue[GameData.loopIndex] = 26;
                                        GameData.dogTimer[GameData.loopIndex] = 0;
                                    }
                                } else if (GameData.beamLength[GameData.loopIndex] > 0 && GameData.playerState != 20 && GameData.coinValue[GameData.loopIndex] != 26 && GameData.dogY[GameData.loopIndex] == GameData.playerY
                                        && GameData.playerX < GameData.dogX[GameData.loopIndex] + 80 && GameData.playerX > GameData.dogX[GameData.loopIndex]) {
                                    GameData.coinValue[GameData.loopIndex] = 26;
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
                        if (GameData.boxStateA[GameData.loopIndex] == 9) {
                            // falling box
                            GameData.boxY[GameData.loopIndex] += GameData.boxStateB[GameData.loopIndex];
                            if (++GameData.boxStateB[GameData.loopIndex] > 20) {
                                GameData.boxStateB[GameData.loopIndex] = 20;
                            }
                            // The box lands only when both its corners, 2 and 22 pixels in, are
                            // over solid tiles; then it snaps to the row above that tile.
                            if ((GameData.tileFlags(GameData.boxX[GameData.loopIndex] + 2, GameData.boxY[GameData.loopIndex] + 24) & 1) == 1
                                    && (GameData.tileFlags(GameData.boxX[GameData.loopIndex] + 22, GameData.boxY[GameData.loopIndex] + 24) & 1) == 1) {
                                Midlet.nextSound = 4;
                                GameData.boxY[GameData.loopIndex] = (GameData.boxY[GameData.loopIndex] + 24) / 24 * 24 - 24;
                                GameData.boxStateA[GameData.loopIndex] = 1;
                            }
                            for (int dog = 0; dog < GameData.bossPhaseB; dog++) {
                                if (GameData.coinValue[dog] != 10 && GameData.dogX[dog] + 4 > GameData.boxX[GameData.loopIndex] && GameData.dogX[dog] - 4 < GameData.boxX[GameData.loopIndex] + 24
                                        && GameData.dogY[dog] - 32 < GameData.boxY[GameData.loopIndex] + 24 && GameData.dogY[dog] > GameData.boxY[GameData.loopIndex]) {
                                    GameData.spawnExplosion(GameData.dogX[dog], GameData.dogY[dog] - 10);
                                    GameData.coinValue[dog] = 10;
                                }
                            }
                            for (int soldier = 0; soldier < GameData.bossPhaseC; soldier++) {
                                if (GameData.gemValue[soldier] != 10 && GameData.gemX[soldier] + 4 > GameData.boxX[GameData.loopIndex] && GameData.gemX[soldier] - 4 < GameData.boxX[GameData.loopIndex] + 24
                                        && GameData.gemY[soldier] - 32 < GameData.boxY[GameData.loopIndex] + 24 && GameData.gemY[soldier] > GameData.boxY[GameData.loopIndex]) {
                                    GameData.spawnExplosion(GameData.gemX[soldier], GameData.gemY[soldier] - 10);
                                    GameData.gemValue[soldier] = 10;
                                }
                            }
                        }
                        GameData.loopIndex++;
                    }
                    // The exit opens 2 pixels per frame; past 26 it is open (2). State 3 closes it
                    // back to 0.
                    if (GameData.flagPhase == 1 && (GameData.flagTimer += 2) > 26) {
                        GameData.flagPhase = 2;
                    }
                    if (GameData.flagPhase == 3 && (GameData.flagTimer -= 2) <= 0) {
                        GameData.flagPhase = 0;
                    }
                    GameData.updateScenery();
                    // The key bobs between -3 and 3 while still lying on the map (state 0).
                    if (GameData.keyState == 0 && ((GameData.animTimerB += GameData.animTimerC) == 3 || GameData.animTimerB == -3)) {
                        GameData.animTimerC = -GameData.animTimerC;
                    }
                    GameData.loopIndex = 0;
                    while (GameData.loopIndex < GameData.boneCount) {
                        // Grenade states: 0 lying, 1 held, 3 aiming, 5 thrown, 6 respawning.
                        if (GameData.grenadeState[GameData.loopIndex] == 0) {
                            GameData.groundModeB[GameData.loopIndex] += GameData.groundStep[GameData.loopIndex];
                            if (GameData.groundModeB[GameData.loopIndex] == 3 || GameData.groundModeB[GameData.loopIndex] == -3) {
                                GameData.groundStep[GameData.loopIndex] = -GameData.groundStep[GameData.loopIndex];
                            }
                        } else if (GameData.grenadeState[GameData.loopIndex] == 5) {
                            // thrown grenade in flight
                            GameData.groundStartX[GameData.loopIndex] += GameData.groundFrames[GameData.loopIndex];
                            GameData.groundStartY[GameData.loopIndex] += GameData.groundSpeed[GameData.loopIndex];
                            GameData.groundSpeed[GameData.loopIndex]++;
                            if (GameData.groundSpeed[GameData.loopIndex] > 10) {
                                GameData.groundSpeed[GameData.loopIndex] = 10;
                            }
                            // A grenade explodes on the first tile without bit 0x2000 and goes
                            // back home for 50 frames.
                            if ((GameData.tileFlags(GameData.groundStartX[GameData.loopIndex], GameData.groundStartY[GameData.loopIndex]) & 0x2000) != 8192) {
                                GameData.spawnExplosion(GameData.groundStartX[GameData.loopIndex], GameData.groundStartY[GameData.loopIndex] - 20);
                                GameData.bonusCount = 0;
                                GameData.grenadeState[GameData.loopIndex] = 6;
                                GameData.groundModeB[GameData.loopIndex] = 0;
                                GameData.groundStartX[GameData.loopIndex] = GameData.groundX[GameData.loopIndex];
                                GameData.groundStartY[GameData.loopIndex] = GameData.groundY[GameData.loopIndex];
                            }
                        } else if (GameData.grenadeState[GameData.loopIndex] == 6) {
                            GameData.groundModeB[GameData.loopIndex]++;
                            if (GameData.groundModeB[GameData.loopIndex] == 50) {
                                GameData.grenadeState[GameData.loopIndex] = 0;
                                GameData.groundModeB[GameData.loopIndex] = 0;
                            }
                        }
                        GameData.loopIndex++;
                    }
                    if (GameData.bossDefeated) {
                        GameData.effectFrames[GameData.currentNode]++;
                        if (GameData.effectFrames[GameData.currentNode] >= 3) {
                            GameData.effectFrames[GameData.currentNode] = 0;
                        }
                    }
                    // The blink frame cycles 0..2 while active.
                    if (GameData.gameOver && ++GameData.hazardIndex >= 3) {
                        GameData.hazardIndex = 0;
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
                            while (GameData.loopIndex < GameData.cursorX) {
                                if (GameData.flagsA[GameData.loopIndex]) {
                                    GameData.loopIndex++;
                                    continue;
                                }
                                if (GameData.playerX / GameData.tileSize2 == GameData.hudSlots[GameData.loopIndex] && (GameData.playerY - 1) / GameData.tileSize2 == GameData.colOffsets[GameData.loopIndex]) {
                                    GameData.flagsA[GameData.loopIndex] = true;
                                    GameData.collectPickup();
                                }
                                break;
                            }
                            GameData.loopIndex = 0;
                            // Only the first hint still available is compared with the player's
                            // tile.
                            while (GameData.loopIndex < GameData.cursorY) {
                                if (GameData.activeFlags[GameData.loopIndex]) {
                                    if (GameData.playerX / GameData.tileSize2 == GameData.tileIds[GameData.loopIndex] && (GameData.playerY - 1) / GameData.tileSize2 == GameData.indexC[GameData.loopIndex]) {
                                        GameData.activeFlags[GameData.loopIndex] = false;
                                        HelpScreen.phase = GameData.indexD[GameData.loopIndex];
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
                                if (GameData.playerX < GameData.enemyX[GameData.currentLift] || GameData.playerX > GameData.enemyX[GameData.currentLift] + 48) {
                                    GameData.playerState = 9;
                                    GameData.stateTimer = 0;
                                    GameData.speedX = 3 * GameData.facing;
                                    GameData.playerFrame = 8;
                                    GameData.speedY = 4;
                                    GameData.currentLift = -1;
                                }
                            } else if (GameData.currentPlatform != -1) {
                                if (GameData.playerX < GameData.itemX[GameData.currentPlatform] - 12 || GameData.playerX > GameData.itemX[GameData.currentPlatform] + 12) {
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
                                while (GameData.loopIndex < GameData.cursorX) {
                                    if (GameData.flagsA[GameData.loopIndex]) {
                                        GameData.loopIndex++;
                                        continue;
                                    }
                                    if (GameData.playerX / GameData.tileSize2 == GameData.hudSlots[GameData.loopIndex] && (GameData.playerY - 1) / GameData.tileSize2 == GameData.colOffsets[GameData.loopIndex]) {
                                        GameData.flagsA[GameData.loopIndex] = true;
                                        GameData.collectPickup();
                                    }
                                    break;
                                }
                                GameData.loopIndex = 0;
                                while (GameData.loopIndex < GameData.cursorY) {
                                    if (!GameData.activeFlags[GameData.loopIndex]) {
                                        GameData.loopIndex++;
                                        continue;
                                    }
                                    if (GameData.playerX / GameData.tileSize2 == GameData.tileIds[GameData.loopIndex] && (GameData.playerY - 1) / GameData.tileSize2 == GameData.indexC[GameData.loopIndex]) {
                                        GameData.activeFlags[GameData.loopIndex] = false;
                                        HelpScreen.phase = GameData.indexD[GameData.loopIndex];
                                        GameData.hintPending = 1;
                                    }
                                    break;
                                }
                                // The key is taken from 12 or 24 pixels below its position, within
                                // 5 pixels sideways.
                                if (GameData.keyState == 0 && GameData.playerX > GameData.animSpeedA - 5 && GameData.playerX < GameData.animSpeedA + 5
                                        && (GameData.playerY == GameData.animSpeedB + 12 || GameData.playerY == GameData.animSpeedB + 24)) {
                                    GameData.animCountA = GameData.animSpeedA - GameData.cameraX;
                                    GameData.animCountB = GameData.animSpeedB - GameData.cameraY;
                                    GameData.keyState = 1;
                                    GameData.hasKey = true;
                                    Midlet.nextSound = 5;
                                }
                                GameData.loopIndex = 0;
                                while (GameData.loopIndex < GameData.boneCount) {
                                    if (GameData.grenadeState[GameData.loopIndex] != 0 || GameData.playerX <= GameData.groundStartX[GameData.loopIndex] - 5 || GameData.playerX >= GameData.groundStartX[GameData.loopIndex] + 5
                                            || GameData.playerY != GameData.groundStartY[GameData.loopIndex] + 22) {
                                        GameData.loopIndex++;
                                        continue;
                                    }
                                    GameData.groundLen[GameData.loopIndex] = GameData.groundStartX[GameData.loopIndex] - GameData.cameraX;
                                    GameData.groundLenB[GameData.loopIndex] = GameData.groundStartY[GameData.loopIndex] - GameData.cameraY;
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
                                while (GameData.loopIndex < GameData.spriteCount) {
                                    // A laser column spans 48 pixels plus the player height below
                                    // its top.
                                    if (GameData.fanZs[GameData.loopIndex] != 0 && GameData.playerY >= GameData.fanYs[GameData.loopIndex] && GameData.playerY <= GameData.fanYs[GameData.loopIndex] + 48 + GameData.playerHeight
                                            && GameData.playerX > GameData.fanXs[GameData.loopIndex] - 6 && GameData.playerX < GameData.fanXs[GameData.loopIndex] + 10) {
                                        GameData.playerState = 22;
                                        GameData.playerFrame = 32;
                                        break;
                                    }
                                    GameData.loopIndex++;
                                }
                                GameData.loopIndex = 0;
                                while (GameData.loopIndex < GameData.coinCount2) {
                                    // Walking onto a live bomb sets it off (81) at once.
                                    if (GameData.coinTypes[GameData.loopIndex] >= 80 || GameData.playerY <= GameData.coinYs[GameData.loopIndex] - 12 || GameData.playerY >= GameData.coinYs[GameData.loopIndex] + 2
                                            || GameData.playerX <= GameData.coinXs[GameData.loopIndex] - 10 || GameData.playerX >= GameData.coinXs[GameData.loopIndex] + 10) {
                                        GameData.loopIndex++;
                                        continue;
                                    }
                                    GameData.effectIndex = GameData.coinXs[GameData.loopIndex];
                                    GameData.continueCount = GameData.coinYs[GameData.loopIndex] - 15;
                                    GameData.bonusCount = 0;
                                    GameData.coinTypes[GameData.loopIndex] = 81;
                                    break;
                                }
                                GameData.loopIndex = 0;
                                while (GameData.loopIndex < GameData.trapCount) {
                                    for (int part = 0; part < GameData.patchRowsA[GameData.loopIndex].length; part++) {
                                        // Standing on a trap part presses it and wakes its turret
                                        // if the turret is idle.
                                        if (GameData.barrierY[GameData.loopIndex] + 1 == GameData.playerY && GameData.patchRowsA[GameData.loopIndex][part] > GameData.playerX - GameData.bodyHalfWidth
                                                && GameData.patchRowsA[GameData.loopIndex][part] < GameData.playerX + GameData.bodyHalfWidth) {
                                            GameData.patchRowsC[GameData.loopIndex][part] = 1;
                                            if (GameData.turretTimer[GameData.tileFlagTable[GameData.loopIndex]] < 11) {
                                                GameData.turretTimer[GameData.tileFlagTable[GameData.loopIndex]] = 11;
                                            }
                                        } else {
                                            GameData.patchRowsC[GameData.loopIndex][part] = 0;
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
                                if ((GameData.tileFlags(GameData.playerX - GameData.facing * GameData.footHalfWidth, GameData.playerY + GameData.tileSize2) & 1) != 1) {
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
                                GameData.groundStartX[GameData.heldGrenade] += GameData.facing << 1;
                                GameData.groundStartY[GameData.heldGrenade]++;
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
                            while (GameData.loopIndex < GameData.spriteCount) {
                                if (GameData.fanZs[GameData.loopIndex] != 0 && GameData.playerY >= GameData.fanYs[GameData.loopIndex] && GameData.playerY <= GameData.fanYs[GameData.loopIndex] + 48 + GameData.playerHeight
                                        && GameData.playerX > GameData.fanXs[GameData.loopIndex] - 6 && GameData.playerX < GameData.fanXs[GameData.loopIndex] + 10) {
                                    GameData.playerState = 22;
                                    GameData.playerFrame = 32;
                                }
                                GameData.loopIndex++;
                            }
                            GameData.loopIndex = 0;
                            while (GameData.loopIndex < GameData.coinCount2) {
                                if (GameData.coinTypes[GameData.loopIndex] < 80 && GameData.playerY > GameData.coinYs[GameData.loopIndex] - 15 && GameData.playerY < GameData.coinYs[GameData.loopIndex] + 2
                                        && GameData.playerX > GameData.coinXs[GameData.loopIndex] - 6 && GameData.playerX < GameData.coinXs[GameData.loopIndex] + 6) {
                                    GameData.effectIndex = GameData.coinXs[GameData.loopIndex];
                                    GameData.continueCount = GameData.coinYs[GameData.loopIndex] - 6;
                                    GameData.bonusCount = 0;
                                    GameData.coinTypes[GameData.loopIndex] = 81;
                                }
                                GameData.loopIndex++;
                            }
                            GameData.loopIndex = 0;
                            while (GameData.loopIndex < GameData.trapCount) {
                                for (int part = 0; part < GameData.patchRowsA[GameData.loopIndex].length; part++) {
                                    if (GameData.barrierY[GameData.loopIndex] > GameData.playerY && GameData.barrierY[GameData.loopIndex] - 20 < GameData.playerY && GameData.patchRowsA[GameData.loopIndex][part] > GameData.playerX - GameData.bodyHalfWidth
                                            && GameData.patchRowsA[GameData.loopIndex][part] < GameData.playerX + GameData.bodyHalfWidth) {
                                        GameData.patchRowsC[GameData.loopIndex][part] = 1;
                                        if (GameData.turretTimer[GameData.tileFlagTable[GameData.loopIndex]] < 11) {
                                            GameData.turretTimer[GameData.tileFlagTable[GameData.loopIndex]] = 11;
                                        }
                                    } else {
                                        GameData.patchRowsC[GameData.loopIndex][part] = 0;
                                    }
                                }
                                GameData.loopIndex++;
                            }
                            // Counts the rope cooldown set when jumping off a rope up towards 0.
                            if (GameData.stateParam < 0) {
                                GameData.stateParam++;
                            }
                            GameData.loopIndex = 0;
                            while (GameData.loopIndex < GameData.ringCount) {
                                if (GameData.stateParam >= 0) {
                                    // The rope span is taken between anchor and end in whichever
                                    // order they lie, so a grab works on both sides of the swing.
                                    if (GameData.cornerZs[GameData.loopIndex] < GameData.collisionTable[GameData.loopIndex]) {
                                        if (GameData.playerX > GameData.cornerZs[GameData.loopIndex] - GameData.bodyHalfWidth && GameData.playerX < GameData.collisionTable[GameData.loopIndex] + GameData.bodyHalfWidth
                                                && GameData.playerY - GameData.playerHeight > GameData.cornerYs[GameData.loopIndex] && GameData.playerY - GameData.playerHeight < GameData.cornerUs[GameData.loopIndex] - 20) {
                                            GameData.playerState = 31;
                                            Midlet.nextSound = 0;
                                            clearKeys();
                                            GameData.playerFrame = 57;
                                            GameData.stateTimer = 0;
                                            GameData.heldRope = GameData.loopIndex;
                                            // The rope length becomes the distance from the anchor
                                            // to the player's feet.
                                            GameData.cornerWs[GameData.loopIndex] = GameData.playerY - GameData.cornerYs[GameData.loopIndex];
                                            break;
                                        }
                                    } else if (GameData.playerX > GameData.collisionTable[GameData.loopIndex] - GameData.bodyHalfWidth && GameData.playerX < GameData.cornerZs[GameData.loopIndex] + GameData.bodyHalfWidth
                                            && GameData.playerY - GameData.playerHeight > GameData.cornerYs[GameData.loopIndex] && GameData.playerY - GameData.playerHeight < GameData.cornerUs[GameData.loopIndex] - 20) {
                                        GameData.playerState = 31;
                                        Midlet.nextSound = 0;
                                        clearKeys();
                                        GameData.playerFrame = 57;
                                        GameData.stateTimer = 0;
                                        GameData.heldRope = GameData.loopIndex;
                                        GameData.cornerWs[GameData.loopIndex] = GameData.playerY - GameData.cornerYs[GameData.loopIndex];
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
                                if (GameData.doorOpen[GameData.activeLever] == 0) {
                                    // Pulled facing right the lever goes to state 1 and its sprite
                                    // moves 4 pixels left; pulling it back moves it 4 right again.
                                    if (GameData.facing > 0) {
                                        GameData.doorOpen[GameData.activeLever] = 1;
                                        GameData.doorX[GameData.activeLever] -= 4;
                                    } else {
                                        GameData.doorOpen[GameData.activeLever] = 2;
                                    }
                                    // leverAction picks what the lever drives; leverTarget and
                                    // leverTarget2 index that object's array.
                                    switch (GameData.doorTile[GameData.activeLever]) {
                                        case 0:
                                            GameData.fanZs[GameData.doorState[GameData.activeLever]] = 0;
                                            break;
                                        case 1:
                                            GameData.defTable[GameData.doorState[GameData.activeLever]] = 1;
                                            break;
                                        case 2:
                                            // Teleport pairs are opened from state 0 and closed
                                            // from state 2; a pad part-way through (1 or 3) is
                                            // left alone.
                                            if (GameData.animDelayTable[GameData.doorState[GameData.activeLever]] == 0) {
                                                GameData.animDelayTable[GameData.doorState[GameData.activeLever]] = 1;
                                                GameData.animDelayTable[GameData.bulletXTable[GameData.activeLever]] = 1;
                                                break;
                                            }
                                            if (GameData.animDelayTable[GameData.doorState[GameData.activeLever]] == 2) {
                                                GameData.animDelayTable[GameData.doorState[GameData.activeLever]] = 3;
                                                GameData.animDelayTable[GameData.bulletXTable[GameData.activeLever]] = 3;
                                            }
                                            break;
                                        case 3:
                                            if (GameData.itemFrame[GameData.doorState[GameData.activeLever]] == 0) {
                                                GameData.itemFrame[GameData.doorState[GameData.activeLever]] = 1;
                                                break;
                                            }
                                            GameData.itemFrame[GameData.doorState[GameData.activeLever]] = 0;
                                            break;
                                        case 4:
                                            GameData.stepPath(GameData.doorState[GameData.activeLever]);
                                            break;
                                        case 5:
                                            GameData.initGrid();
                                            break;
                                        case 6:
                                            GameData.toggleCells(GameData.doorState[GameData.activeLever]);
                                            break;
                                        case 7:
                                            if (GameData.fanZs[GameData.doorState[GameData.activeLever]] != 0) {
                                                GameData.fanZs[GameData.doorState[GameData.activeLever]] = 0;
                                            } else {
                                                GameData.fanZs[GameData.doorState[GameData.activeLever]] = 1;
                                            }
                                            if (GameData.fanZs[GameData.bulletXTable[GameData.activeLever]] != 0) {
                                                GameData.fanZs[GameData.bulletXTable[GameData.activeLever]] = 0;
                                                break;
                                            }
                                            GameData.fanZs[GameData.bulletXTable[GameData.activeLever]] = 1;
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    // Pulling back runs the same actions: most toggle, while
                                    // action 0 turns its laser on and action 1 stops its lift.
                                    if (GameData.doorOpen[GameData.activeLever] == 1) {
                                        GameData.doorOpen[GameData.activeLever] = 0;
                                        GameData.doorX[GameData.activeLever] += 4;
                                    } else {
                                        GameData.doorOpen[GameData.activeLever] = 0;
                                    }
                                    switch (GameData.doorTile[GameData.activeLever]) {
                                        case 0:
                                            GameData.fanZs[GameData.doorState[GameData.activeLever]] = 1;
                                            break;
                                        case 1:
                                            GameData.defTable[GameData.doorState[GameData.activeLever]] = 0;
                                            break;
                                        case 2:
                                            if (GameData.animDelayTable[GameData.doorState[GameData.activeLever]] == 0) {
                                                GameData.animDelayTable[GameData.doorState[GameData.activeLever]] = 1;
                                                GameData.animDelayTable[GameData.bulletXTable[GameData.activeLever]] = 1;
                                                break;
                                            }
                                            if (GameData.animDelayTable[GameData.doorState[GameData.activeLever]] == 2) {
                                                GameData.animDelayTable[GameData.doorState[GameData.activeLever]] = 3;
                                                GameData.animDelayTable[GameData.bulletXTable[GameData.activeLever]] = 3;
                                            }
                                            break;
                                        case 3:
                                            if (GameData.itemFrame[GameData.doorState[GameData.activeLever]] == 0) {
                                                GameData.itemFrame[GameData.doorState[GameData.activeLever]] = 1;
                                                break;
                                            }
                                            GameData.itemFrame[GameData.doorState[GameData.activeLever]] = 0;
                                            break;
                                        case 4:
                                            GameData.stepPath(GameData.doorState[GameData.activeLever]);
                                            break;
                                        case 5:
                                            GameData.initGrid();
                                            break;
                                        case 6:
                                            GameData.toggleCells(GameData.doorState[GameData.activeLever]);
                                            break;
                                        case 7:
                                            if (GameData.fanZs[GameData.doorState[GameData.activeLever]] != 0) {
                                                GameData.fanZs[GameData.doorState[GameData.activeLever]] = 0;
                                            } else {
                                                GameData.fanZs[GameData.doorState[GameData.activeLever]] = 1;
                                            }
                                            if (GameData.fanZs[GameData.bulletXTable[GameData.activeLever]] != 0) {
                                                GameData.fanZs[GameData.bulletXTable[GameData.activeLever]] = 0;
                                                break;
                                            }
                                            GameData.fanZs[GameData.bulletXTable[GameData.activeLever]] = 1;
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
                            while (GameData.loopIndex < GameData.itemCount) {
                                // A platform catches the player from 3 above to 20 below its
                                // surface and the player rides it.
                                if (GameData.playerX >= GameData.itemX[GameData.loopIndex] - 12 && GameData.playerX <= GameData.itemX[GameData.loopIndex] + 12 && GameData.playerY >= GameData.itemY[GameData.loopIndex] - 3
                                        && GameData.playerY <= GameData.itemY[GameData.loopIndex] + 20) {
                                    GameData.playerY = GameData.itemY[GameData.loopIndex];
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
                            while (GameData.loopIndex < GameData.enemyCount) {
                                if (GameData.playerX >= GameData.enemyX[GameData.loopIndex] && GameData.playerX <= GameData.enemyX[GameData.loopIndex] + 48 && GameData.playerY >= GameData.enemyY[GameData.loopIndex] - 1
                                        && GameData.playerY - GameData.playerHeight <= GameData.enemyY[GameData.loopIndex]) {
                                    GameData.playerY = GameData.enemyY[GameData.loopIndex];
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
                            while (GameData.loopIndex < GameData.spriteCount) {
                                if (GameData.fanZs[GameData.loopIndex] != 0 && GameData.playerY >= GameData.fanYs[GameData.loopIndex] && GameData.playerY <= GameData.fanYs[GameData.loopIndex] + 48 + GameData.playerHeight
                                        && GameData.playerX > GameData.fanXs[GameData.loopIndex] - 6 && GameData.playerX < GameData.fanXs[GameData.loopIndex] + 10) {
                                    GameData.playerState = 22;
                                    GameData.playerFrame = 32;
                                }
                                GameData.loopIndex++;
                            }
                            GameData.loopIndex = 0;
                            while (GameData.loopIndex < GameData.coinCount2) {
                                if (GameData.coinTypes[GameData.loopIndex] < 80 && GameData.playerY > GameData.coinYs[GameData.loopIndex] - 15 && GameData.playerY < GameData.coinYs[GameData.loopIndex] + 2
                                        && GameData.playerX > GameData.coinXs[GameData.loopIndex] - 6 && GameData.playerX < GameData.coinXs[GameData.loopIndex] + 6) {
                                    GameData.effectIndex = GameData.coinXs[GameData.loopIndex];
                                    GameData.continueCount = GameData.coinYs[GameData.loopIndex] - 6;
                                    GameData.bonusCount = 0;
                                    GameData.coinTypes[GameData.loopIndex] = 81;
                                }
                                GameData.loopIndex++;
                            }
                            GameData.loopIndex = 0;
                            while (GameData.loopIndex < GameData.trapCount) {
                                for (int part = 0; part < GameData.patchRowsA[GameData.loopIndex].length; part++) {
                                    if (GameData.barrierY[GameData.loopIndex] > GameData.playerY && GameData.barrierY[GameData.loopIndex] - 20 < GameData.playerY && GameData.patchRowsA[GameData.loopIndex][part] > GameData.playerX - GameData.bodyHalfWidth
                                            && GameData.patchRowsA[GameData.loopIndex][part] < GameData.playerX + GameData.bodyHalfWidth) {
                                        GameData.patchRowsC[GameData.loopIndex][part] = 1;
                                        if (GameData.turretTimer[GameData.tileFlagTable[GameData.loopIndex]] < 11) {
                                            GameData.turretTimer[GameData.tileFlagTable[GameData.loopIndex]] = 11;
                                        }
                                    } else {
                                        GameData.patchRowsC[GameData.loopIndex][part] = 0;
                                    }
                                }
                                GameData.loopIndex++;
                            }
                            if (GameData.stateParam < 0) {
                                GameData.stateParam++;
                            }
                            GameData.loopIndex = 0;
                            while (GameData.loopIndex < GameData.ringCount) {
                                // No rope grab while dying or during the cooldown after leaving a
                                // rope.
                                if (GameData.playerState != 23 && GameData.stateParam >= 0) {
                                    if (GameData.cornerZs[GameData.loopIndex] < GameData.collisionTable[GameData.loopIndex]) {
                                        if (GameData.playerX > GameData.cornerZs[GameData.loopIndex] - GameData.bodyHalfWidth && GameData.playerX < GameData.collisionTable[GameData.loopIndex] + GameData.bodyHalfWidth
                                                && GameData.playerY - GameData.playerHeight > GameData.cornerYs[GameData.loopIndex] && GameData.playerY - GameData.playerHeight < GameData.cornerUs[GameData.loopIndex] - 20) {
                                            GameData.playerState = 31;
                                            clearKeys();
                                            GameData.playerFrame = 57;
                                            GameData.stateTimer = 0;
                                            GameData.heldRope = GameData.loopIndex;
                                            GameData.cornerWs[GameData.loopIndex] = GameData.playerY - GameData.cornerYs[GameData.loopIndex];
                                            break;
                                        }
                                    } else if (GameData.playerX > GameData.collisionTable[GameData.loopIndex] - GameData.bodyHalfWidth && GameData.playerX < GameData.cornerZs[GameData.loopIndex] + GameData.bodyHalfWidth
                                            && GameData.playerY - GameData.playerHeight > GameData.cornerYs[GameData.loopIndex] && GameData.playerY - GameData.playerHeight < GameData.cornerUs[GameData.loopIndex] - 20) {
                                        GameData.playerState = 31;
                                        clearKeys();
                                        GameData.playerFrame = 57;
                                        GameData.stateTimer = 0;
                                        GameData.heldRope = GameData.loopIndex;
                                        GameData.cornerWs[GameData.loopIndex] = GameData.playerY - GameData.cornerYs[GameData.loopIndex];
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
                            while (GameData.loopIndex < GameData.enemyCount) {
                                // A lift coming up to the hands knocks the player off; a lift
                                // rising under the feet carries them.
                                if (GameData.playerX > GameData.enemyX[GameData.loopIndex] && GameData.playerX < GameData.enemyX[GameData.loopIndex] + 48) {
                                    if (GameData.enemyY[GameData.loopIndex] == GameData.playerY - GameData.playerHeight) {
                                        GameData.playerFrame = 14;
                                        GameData.playerState = 9;
                                        GameData.gaugeValue = 0;
                                        GameData.gaugeMax = 0;
                                        GameData.stateTimer = 0;
                                        GameData.speedY = 4;
                                        GameData.speedX = -GameData.facing;
                                    } else if (GameData.enemyY[GameData.loopIndex] < GameData.playerY && GameData.enemyY[GameData.loopIndex] > GameData.playerY - 12) {
                                        GameData.playerY = GameData.enemyY[GameData.loopIndex];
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
                            while (GameData.loopIndex < GameData.itemCount) {
                                // A platform moving into the hands knocks the player off.
                                if (GameData.playerX == GameData.itemX[GameData.loopIndex] + 16 || GameData.playerX == GameData.itemX[GameData.loopIndex] - 16) {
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
                                if (GameData.coinTypes[GameData.activeBomb] < 40) {
                                    GameData.spawnExplosion(GameData.coinXs[GameData.activeBomb], GameData.coinYs[GameData.activeBomb] - 12);
                                    GameData.coinTypes[GameData.activeBomb] = 81;
                                    break;
                                }
                                if (GameData.coinTypes[GameData.activeBomb] == 80) {
                                    GameData.coinTypes[GameData.activeBomb] = 0;
                                } else {
                                    GameData.coinTypes[GameData.activeBomb] = 80;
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
                            if (GameData.keyState == 0 && GameData.playerX > GameData.animSpeedA - 5 && GameData.playerX < GameData.animSpeedA + 5
                                    && (GameData.playerY == GameData.animSpeedB + 12 || GameData.playerY == GameData.animSpeedB + 24)) {
                                GameData.animCountA = GameData.animSpeedA - GameData.cameraX;
                                GameData.animCountB = GameData.animSpeedB - GameData.cameraY;
                                GameData.keyState = 1;
                                GameData.hasKey = true;
                                Midlet.nextSound = 5;
                            }
                            GameData.loopIndex = 0;
                            while (GameData.loopIndex < GameData.cursorY) {
                                if (!GameData.activeFlags[GameData.loopIndex]) {
                                    GameData.loopIndex++;
                                    continue;
                                }
                                if (GameData.playerX / GameData.tileSize2 == GameData.tileIds[GameData.loopIndex] && (GameData.playerY - 1) / GameData.tileSize2 == GameData.indexC[GameData.loopIndex]) {
                                    GameData.activeFlags[GameData.loopIndex] = false;
                                    HelpScreen.phase = GameData.indexD[GameData.loopIndex];
                                    GameData.hintPending = 1;
                                }
                                break;
                            }
                            GameData.loopIndex = 0;
                            while (GameData.loopIndex < GameData.boneCount) {
                                if (GameData.grenadeState[GameData.loopIndex] != 0 || GameData.playerX <= GameData.groundStartX[GameData.loopIndex] - 5 || GameData.playerX >= GameData.groundStartX[GameData.loopIndex] + 5
                                        || GameData.playerY != GameData.groundStartY[GameData.loopIndex] + 22) {
                                    GameData.loopIndex++;
                                    continue;
                                }
                                GameData.groundLen[GameData.loopIndex] = GameData.groundStartX[GameData.loopIndex] - GameData.cameraX;
                                GameData.groundLenB[GameData.loopIndex] = GameData.groundStartY[GameData.loopIndex] - GameData.cameraY;
                                GameData.grenadeState[GameData.loopIndex] = 1;
                                GameData.heldGrenade = GameData.loopIndex;
                                Midlet.nextSound = 5;
                                break;
                            }
                            GameData.loopIndex = 0;
                            while (GameData.loopIndex < GameData.spriteCount) {
                                if (GameData.fanZs[GameData.loopIndex] != 0 && GameData.playerY >= GameData.fanYs[GameData.loopIndex] && GameData.playerY <= GameData.fanYs[GameData.loopIndex] + 48 + GameData.playerHeight
                                        && GameData.playerX > GameData.fanXs[GameData.loopIndex] - 8 && GameData.playerX < GameData.fanXs[GameData.loopIndex] + 12) {
                                    GameData.playerState = 22;
                                    GameData.playerFrame = 36;
                                }
                                GameData.loopIndex++;
                            }
                            GameData.loopIndex = 0;
                            while (GameData.loopIndex < GameData.coinCount2) {
                                if (GameData.coinTypes[GameData.loopIndex] < 80 && GameData.playerY > GameData.coinYs[GameData.loopIndex] - 12 && GameData.playerY < GameData.coinYs[GameData.loopIndex] + 2
                                        && GameData.playerX > GameData.coinXs[GameData.loopIndex] - 6 && GameData.playerX < GameData.coinXs[GameData.loopIndex] + 6) {
                                    GameData.effectIndex = GameData.coinXs[GameData.loopIndex];
                                    GameData.continueCount = GameData.coinYs[GameData.loopIndex] - 6;
                                    GameData.bonusCount = 0;
                                    GameData.coinTypes[GameData.loopIndex] = 81;
                                }
                                GameData.loopIndex++;
                            }
                            GameData.loopIndex = 0;
                            while (GameData.loopIndex < GameData.trapCount) {
                                for (int part = 0; part < GameData.patchRowsA[GameData.loopIndex].length; part++) {
                                    if (GameData.barrierY[GameData.loopIndex] + 1 == GameData.playerY && GameData.patchRowsA[GameData.loopIndex][part] > GameData.playerX - GameData.bodyHalfWidth
                                            && GameData.patchRowsA[GameData.loopIndex][part] < GameData.playerX + GameData.bodyHalfWidth) {
                                        GameData.patchRowsC[GameData.loopIndex][part] = 1;
                                        if (GameData.turretTimer[GameData.tileFlagTable[GameData.loopIndex]] < 11) {
                                            GameData.turretTimer[GameData.tileFlagTable[GameData.loopIndex]] = 11;
                                        }
                                    } else {
                                        GameData.patchRowsC[GameData.loopIndex][part] = 0;
                                    }
                                }
                                GameData.loopIndex++;
                            }
                            GameData.loopIndex = 0;
                            // Crawling into a box pushes the player back against its side.
                            while (GameData.loopIndex < GameData.boxCount) {
                                if (GameData.playerY == GameData.boxY[GameData.loopIndex] + 24 && GameData.playerX + GameData.holdTime > GameData.boxX[GameData.loopIndex] && GameData.playerX - GameData.holdTime < GameData.boxX[GameData.loopIndex] + 24) {
                                    if (GameData.playerX < GameData.boxX[GameData.loopIndex]) {
                                        GameData.playerX = GameData.boxX[GameData.loopIndex] - GameData.holdTime;
                                        break;
                                    }
                                    GameData.playerX = GameData.boxX[GameData.loopIndex] + 24 + GameData.holdTime;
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
                                while (GameData.loopIndex < GameData.itemCount) {
                                    if (GameData.playerX >= GameData.itemX[GameData.loopIndex] - 12 && GameData.playerX <= GameData.itemX[GameData.loopIndex] + 12 && GameData.playerY >= GameData.itemY[GameData.loopIndex] - 3
                                            && GameData.playerY <= GameData.itemY[GameData.loopIndex] + 20) {
                                        GameData.playerY = GameData.itemY[GameData.loopIndex];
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
                            while (GameData.loopIndex < GameData.cursorY) {
                                if (!GameData.activeFlags[GameData.loopIndex]) {
                                    GameData.loopIndex++;
                                    continue;
                                }
                                if (GameData.playerX / GameData.tileSize2 == GameData.tileIds[GameData.loopIndex] && (GameData.playerY - 1) / GameData.tileSize2 == GameData.indexC[GameData.loopIndex]) {
                                    GameData.activeFlags[GameData.loopIndex] = false;
                                    HelpScreen.phase = GameData.indexD[GameData.loopIndex];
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
                                GameData.boxStateA[GameData.stateParam] = 9;
                                GameData.boxStateB[GameData.stateParam] = 6;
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
                            GameData.playerFrame = GameData.baseOffsets[GameData.stateTimer];
                            if (++GameData.stateTimer == 10) {
                                Midlet.nextSound = 4;
                                GameData.flagPhase = 1;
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
                            GameData.cornerWs[GameData.heldRope] += GameData.speedY;
                            if (GameData.cornerVs[GameData.heldRope] - GameData.cornerWs[GameData.heldRope] < 0) {
                                GameData.cornerWs[GameData.heldRope] = GameData.cornerEs[GameData.heldRope];
                                GameData.heldRope = -1;
                                GameData.playerState = 9;
                                GameData.stateTimer = 0;
                                GameData.speedX = 3 * GameData.facing;
                                GameData.playerFrame = 8;
                                GameData.speedY = 4;
                            } else if (GameData.playerY - GameData.playerHeight < GameData.cornerYs[GameData.heldRope]) {
                                GameData.playerY = GameData.cornerYs[GameData.heldRope] + GameData.playerHeight;
                                GameData.cornerWs[GameData.heldRope] = GameData.playerY - 10 - GameData.cornerYs[GameData.heldRope];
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
                                    GameData.groundStartY[GameData.heldGrenade] = GameData.playerY - 21;
                                    GameData.groundStartX[GameData.heldGrenade] = GameData.playerX;
                                    break;
                                }
                                GameData.playerFrame = 63;
                                GameData.groundStartY[GameData.heldGrenade] = GameData.playerY - 20;
                                GameData.groundStartX[GameData.heldGrenade] = GameData.playerX - 1;
                                break;
                            }
                            GameData.playerFrame = 64;
                            // Holding past the gauge maximum blows the grenade up in the hand.
                            if (++GameData.gaugeValue > GameData.gaugeMax) {
                                GameData.gaugeMax = 0;
                                GameData.gaugeValue = 0;
                                GameData.effectIndex = GameData.playerX;
                                GameData.continueCount = GameData.playerY - 10;
                                GameData.bonusCount = 0;
                                GameData.grenadeState[GameData.heldGrenade] = 6;
                                GameData.groundModeB[GameData.heldGrenade] = 0;
                                GameData.groundStartX[GameData.heldGrenade] = GameData.groundX[GameData.heldGrenade];
                                GameData.groundStartY[GameData.heldGrenade] = GameData.groundY[GameData.heldGrenade];
                                break;
                            }
                            if (!keysDown[5]) {
                                // Releasing throws: a gauge of 20 gives 10 pixels per frame across
                                // and -4 up.
                                GameData.groundFrames[GameData.heldGrenade] = GameData.facing * ((GameData.gaugeValue >> 2) + 5);
                                GameData.groundSpeed[GameData.heldGrenade] = -(GameData.gaugeValue >> 4) - 3;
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
                            if (GameData.abs((GameData.playerX += GameData.speedX) - GameData.gemX[GameData.targetSoldier]) <= 20) {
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
                                GameData.motionBs[GameData.targetSoldier] = GameData.facing * 7;
                                GameData.motionGs[GameData.targetSoldier] = -3;
                                GameData.gemValue[GameData.targetSoldier] = 9;
                                GameData.motionJs[GameData.targetSoldier] = 0;
                                GameData.lavaTable[GameData.targetSoldier] = 0;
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
                                GameData.animDelayTable[GameData.activeTeleport] = 3;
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
                                GameData.playerX = GameData.animTable[GameData.animIndexTable[GameData.activeTeleport]];
                                GameData.playerY = GameData.animFrameTable[GameData.animIndexTable[GameData.activeTeleport]] + 30;
                                GameData.animDelayTable[GameData.animIndexTable[GameData.activeTeleport]] = 3;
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
                                GameData.flagPhase = 3;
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
                            GameData.elapsedTime = (System.currentTimeMillis() - GameData.elapsedTime) / 1000L;
                            // The unlocked level goes up only when finishing the highest unlocked
                            // one and never past 9.
                            if (GameData.unlockedLevel <= GameData.lifeCount) {
                                if ((GameData.unlockedLevel = GameData.lifeCount + 1) > 9) {
                                    GameData.unlockedLevel = 9;
                                }
                                byte[] levelData = new byte[1];
                                levelData[0] = (byte) GameData.unlockedLevel;
                                Midlet.saveRecord("level", levelData);
                            }
                            // Level data is released before the end screen loads its images.
                            GameData.resetLoaders();
                            EndScreen.loadImages();
                            scene = 6;
                            break;
                        default:
                            break;
                    }
                    // The view leads the player by lookAhead pixels in the facing direction.
                    GameData.viewX = GameData.playerX - GameData.halfWidth + GameData.menuState * GameData.facing;
                    GameData.viewY = GameData.playerY - GameData.anchorY;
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
                        if (pointerY > GameAssets.textY - 20 && pointerY < GameAssets.textY && GameAssets.levelSelect == 1) {
                            keyPressed[2] = true;
                        }
                        if (pointerY > GameAssets.textY - 2 && pointerY < GameAssets.textY + 20) {
                            if (pointerX < centerX - 40) {
                                keyPressed[4] = true;
                            } else if (pointerX > centerX + 40) {
                                keyPressed[6] = true;
                            } else {
                                keyPressed[5] = true;
                            }
                        }
                        pointerTapped = false;
                    }
                    // New input is taken only while the menu is not scrolling.
                    if (GameAssets.scrollOffset == 0) {
                        if (keyPressed[6]) {
                            GameAssets.scrollOffset = -10;
                            GameAssets.scrollStep = -10;
                        } else if (keyPressed[4]) {
                            GameAssets.scrollOffset = 10;
                            GameAssets.scrollStep = 10;
                        } else if (!keyPressed[2] && !keyPressed[8]) {
                            // Selection is decided by the label text shown for the current
                            // language.
                            if (keyPressed[5] || keyPressed[12] || keyPressed[13]) {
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
                                        GameData.paused = false;
                                        GameAssets.labelTable[GameAssets.menuPage][GameAssets.menuIndex] = GameAssets.threeDOffLabels[Midlet.language];
                                        Midlet.save3DSetting(GameData.paused);
                                    } else if (GameAssets.labelTable[GameAssets.menuPage][GameAssets.menuIndex].equals(GameAssets.threeDOffLabels[Midlet.language])) {
                                        GameData.paused = true;
                                        GameAssets.labelTable[GameAssets.menuPage][GameAssets.menuIndex] = GameAssets.threeDOnLabels[Midlet.language];
                                        Midlet.save3DSetting(GameData.paused);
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
                        GameData.paused = mode == 1;
                        byte[] levelData;
                        // Without a stored level only level 1 is unlocked; sound defaults to on.
                        GameData.unlockedLevel = (levelData = Midlet.loadRecord("level")) == null ? (byte) 1 : levelData[0];
                        byte[] soundData;
                        soundOn = (soundData = Midlet.loadRecord("Sound")) == null ? true : soundData[0] == 1;
                    }
                    // Height is read again because it can change after full screen mode is set.
                    height = instance.getHeight();
                    // The splash ends on tick 65: metrics are worked out again, splash images
                    // dropped and loading starts.
                    if (MenuScreen.tick >= 65) {
                        halfHeight = height / 2;
                        thirdHeight = height / 3;
                        sixthHeight = height / 6;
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
                        keyPressed[5] = true;
                    }
                    if (keyPressed[5] || keyPressed[12] || keyPressed[13]) {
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
                            Messages.currentText = new StringBuffer(String.valueOf(Messages.stageLabels[Midlet.language])).append(" ").append(GameData.lifeCount + 1)
                                    .append(" - ").append(Messages.loadingLabels[Midlet.language]).toString();
                            scene = 4;
                            EndScreen.titleImage = null;
                            EndScreen.endBackgroundImage = null;
                            EndScreen.arrowImage = null;
                            System.gc();
                            GameData.loadLevel(GameData.lifeCount + 1);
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
                                keyPressed[4] = true;
                            } else if (pointerX > width - 40) {
                                keyPressed[6] = true;
                            }
                        } else {
                            keyPressed[5] = true;
                        }
                    }
                    if (!keyPressed[8] && !keyPressed[4]) {
                        if (!keyPressed[6] && !keyPressed[2]) {
                            if (keyPressed[5] || keyPressed[12] || keyPressed[13]) {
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
                        keyPressed[5] = true;
                    }
                    if (!keyPressed[5] && !keyPressed[12] && !keyPressed[13]) {
                        break;
                    }
                    // Any confirm key restarts the level.
                    GameData.restoreState();
                    GameData.hudDirty = true;
                    scene = 1;
                    clearKeys();
                    clearKeyPresses();
                    break;
                case 9:  // intro story, driven by a frame counter
                    if (pointerTapped) {
                        keyPressed[5] = true;
                        pointerTapped = false;
                    }
                    if (!keyPressed[12] && !keyPressed[13] && !keyPressed[5]) {
                        GameData.updateScroll();
                        // The intro runs on introTimer: each range of frames moves the camera or
                        // actors, and each exact frame loads the next line of story text.
                        if (++GameData.introTimer == 1) {
                            GameData.introFade = 50;
                            GameData.textLine = 0;
                            GameData.textChar = 0;
                            GameData.textLines = Midlet.wrapText(HelpScreen.storyTexts[Midlet.language][0], width - 20);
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
                            GameData.textLines = Midlet.wrapText(HelpScreen.storyTexts[Midlet.language][1], width - 20);
                            GameData.textY = halfHeight + 30 + (halfHeight - 30) / 2 - (GameData.textLines.length << 4) / 2;
                            GameData.playerX = 34 * GameData.tileSize2;
                            GameData.playerY = 13 * GameData.tileSize2 + 20;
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
                            GameData.textLines = Midlet.wrapText(HelpScreen.storyTexts[Midlet.language][2], width - 20);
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
                            GameData.textLines = Midlet.wrapText(HelpScreen.storyTexts[Midlet.language][3], width - 20);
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
                            GameData.textLines = Midlet.wrapText(HelpScreen.storyTexts[Midlet.language][4], width - 20);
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
                            GameData.textLines = Midlet.wrapText(HelpScreen.storyTexts[Midlet.language][5], width - 20);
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
                            GameData.textLines = Midlet.wrapText(HelpScreen.storyTexts[Midlet.language][6], width - 20);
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
                            GameData.textLines = Midlet.wrapText(HelpScreen.storyTexts[Midlet.language][7], width - 20);
                            GameData.textY = halfHeight + 30 + (halfHeight - 30) / 2 - (GameData.textLines.length << 4) / 2;
                            GameData.actorVisible[0] = true;
                            break;
                        }
                        if (GameData.introTimer < 440) {
                            if (GameData.textLine < GameData.textLines.length && ++GameData.textChar >= GameData.textLines[GameData.textLine].length()) {
                                GameData.textChar = 0;
                                GameData.textLine++;
                            }
                            GameData.fxXB[0] -= 8;
                            break;
                        }
                        if (GameData.introTimer == 440) {
                            GameData.textLine = 0;
                            GameData.textChar = 0;
                            GameData.textLines = Midlet.wrapText(HelpScreen.storyTexts[Midlet.language][8], width - 20);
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
                            GameData.fxXB[1] -= 8;
                            break;
                        }
                        if (GameData.introTimer == 460) {
                            GameData.textLine = 0;
                            GameData.textChar = 0;
                            GameData.actorVisible[0] = false;
                            GameData.actorVisible[1] = false;
                            GameData.fxYB[1] = 0;
                            GameData.fxYB[0] = 0;
                            break;
                        }
                        if (GameData.introTimer < 486) {
                            GameData.introFade -= 2;
                            break;
                        }
                        if (GameData.introTimer == 486) {
                            GameData.playerX = 15 * GameData.tileSize2;
                            GameData.playerY = 9 * GameData.tileSize2;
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
                            GameData.textLines = Midlet.wrapText(HelpScreen.storyTexts[Midlet.language][9], width - 20);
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
                            GameData.textLines = Midlet.wrapText(HelpScreen.storyTexts[Midlet.language][10], width - 20);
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
                            GameData.slotDone[0] = true;
                            GameData.textLine = 0;
                            GameData.textChar = 0;
                            GameData.textLines = Midlet.wrapText(HelpScreen.storyTexts[Midlet.language][11], width - 20);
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
                            GameData.sceneMode = 1;
                            GameData.actorX[0] = GameData.scrollX + 40;
                            GameData.fxYA[0] = 50;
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
                            GameData.loadMap(1);
                            GameData.sceneMode = 2;
                            break;
                        }
                        if (GameData.introTimer < 816) {
                            GameData.introFade += 2;
                            GameData.viewX = 17 * GameData.tileSize2 - width;
                            GameData.viewY = 2 * GameData.tileSize2 - 100;
                            break;
                        }
                        if (GameData.introTimer == 816) {
                            GameData.actorX[0] = 13 * GameData.tileSize2 + 12;
                            GameData.fxYA[0] = 0;
                            break;
                        }
                        if (GameData.introTimer < 850) {
                            GameData.fxYA[0] += 5;
                            GameData.viewY += 5;
                            break;
                        }
                        if (GameData.introTimer == 850) {
                            GameData.playerX = 13 * GameData.tileSize2 + 12;
                            GameData.playerY = 8 * GameData.tileSize2 + 1;
                            break;
                        }
                        if (GameData.introTimer < 870) {
                            GameData.fxYA[0] -= 5;
                            break;
                        }
                        if (GameData.introTimer == 870) {
                            GameData.textLine = 0;
                            GameData.textChar = 0;
                            GameData.textLines = Midlet.wrapText(HelpScreen.storyTexts[Midlet.language][12], width - 20);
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
                            GameData.animDelayTable[0] = 3;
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



    /**
     * Maps a key press to slots in actionFlags (held state) and keyPressed (one-shot press
     * events); each slot is set once and the method returns.
     */
    protected final void KEYPRESSED(int key)
    {
        // While backKeyHeld is true, game actions are checked before raw key codes, so a key that
        // maps to UP, LEFT, RIGHT, DOWN or FIRE never reaches the softkey or digit cases.
        if (backKeyHeld)
        {
            switch (getGameAction(key))
            {
            case UP: // '\001'
                keysDown[2] = keyPressed[2] = true;
                return;

            case LEFT: // '\002'
                keysDown[4] = keyPressed[4] = true;
                return;

            case RIGHT: // '\005'
                keysDown[6] = keyPressed[6] = true;
                return;

            case DOWN: // '\006'
                keysDown[8] = keyPressed[8] = true;
                return;

            case FIRE: // '\b'
                keysDown[5] = keyPressed[5] = true;
                return;

            default:
                // Codes -21 and -22 are folded into -6 and -7, so they drive slots 12 and 13 the
                // same way those keys do.
                if (key == -21)
                    key = -6;
                else
                if (key == -22)
                    key = -7;
                break;
            }
        }
        // Raw codes are checked before getGameAction, so the digit and softkey slots win whenever
        // a key also maps to a game action.
        switch (key)
        {
        case -5: // '\uFFFB'
            keysDown[5] = keyPressed[5] = true;
            return;

        case -7: // '\uFFF9'
            keysDown[13] = keyPressed[13] = true;
            return;

        case -6: // '\uFFFA'
            keysDown[12] = keyPressed[12] = true;
            return;

        // '#' and '*' set only held state; keyPressed is never set for slots 10 and 11.
        case 35: // '#'
            keysDown[11] = true;
            return;

        case 42: // '*'
            keysDown[10] = true;
            return;

        case 48: // '0'
        case 49: // '1'
        case 50: // '2'
        case 51: // '3'
        case 52: // '4'
        case 53: // '5'
        case 54: // '6'
        case 55: // '7'
        case 56: // '8'
        case 57: // '9'
            // Digits 0 to 9 use slots 0 to 9; for example '5' (53) gives 53 - 48 = 5, the same
            // slot FIRE uses.
            keysDown[key - 48] = true;
            return;
        }
        switch (getGameAction(key))
        {
        case UP: // '\001'
            keysDown[2] = keyPressed[2] = true;
            return;

        case LEFT: // '\002'
            keysDown[4] = keyPressed[4] = true;
            return;

        case RIGHT: // '\005'
            keysDown[6] = keyPressed[6] = true;
            return;

        case DOWN: // '\006'
            keysDown[8] = keyPressed[8] = true;
            return;

        case FIRE: // '\b'
            keysDown[5] = keyPressed[5] = true;
            return;
        }
    }


    /**
     * Clears only keysDown; keyPressed is left set until clearPressedEvents runs.
     */
    protected final void KEYRELEASED(int key)
    {
        if (backKeyHeld)
        {
            switch (getGameAction(key))
            {
            case UP: // '\001'
                keysDown[2] = false;
                return;

            case LEFT: // '\002'
                keysDown[4] = false;
                return;

            case RIGHT: // '\005'
                keysDown[6] = false;
                return;

            case DOWN: // '\006'
                keysDown[8] = false;
                return;

            case FIRE: // '\b'
                keysDown[5] = false;
                return;

            default:
                if (key == -21)
                    key = -6;
                else
                if (key == -22)
                    key = -7;
                break;
            }
        }
        switch (key)
        {
        case -7: // '\uFFF9'
            keysDown[13] = false;
            return;

        case -6: // '\uFFFA'
            keysDown[12] = false;
            return;

        case -5: // '\uFFFB'
            keysDown[5] = false;
            return;

        case 35: // '#'
            keysDown[11] = false;
            return;

        case 42: // '*'
            keysDown[10] = false;
            return;

        case 48: // '0'
        case 49: // '1'
        case 50: // '2'
        case 51: // '3'
        case 52: // '4'
        case 53: // '5'
        case 54: // '6'
        case 55: // '7'
        case 56: // '8'
        case 57: // '9'
            keysDown[key - 48] = false;
            return;
        }
        switch (getGameAction(key))
        {
        case UP: // '\001'
            keysDown[2] = false;
            return;

        case LEFT: // '\002'
            keysDown[4] = false;
            return;

        case RIGHT: // '\005'
            keysDown[6] = false;
            return;

        case DOWN: // '\006'
            keysDown[8] = false;
            return;

        case FIRE: // '\b'
            keysDown[5] = false;
            return;
        }
    }


    protected final void pointerDragged(int x, int y)
    {
        pointerX = x;
        pointerY = y;
    }


    protected final void pointerPressed(int x, int y)
    {
        pointerDragged = true;
        pointerX = x;
        pointerY = y;
    }


    protected final void pointerReleased(int x, int y)
    {
        pointerDragged = false;
        // Stays true after release until other code clears it; nothing in this class resets it.
        pointerTapped = true;
        pointerX = x;
        pointerY = y;
    }


    /**
     * Slot count 14 must match the length of both arrays: digits take slots 0 to 9, then '*', '#'
     * and the two softkeys take 10 to 13.
     */
    static void clearKeys()
    {
        for (int i = 0; i < 14; i++)
            keysDown[i] = false;

    }


    static void clearKeyPresses()
    {
        for (int i = 0; i < 14; i++)
            keyPressed[i] = false;

    }

    
    /*
     * Full-screen canvas that paints whichever scene is active. Most of the state it reads is static
     * and lives in GameData and the other scene classes.
     */

    /**
     * Paints one frame for the current scene. Scene 1 paints the world in layers, so the order of
     * the blocks below decides what covers what.
     */
    protected final void paint(Graphics g) 
    {
        switch (scene)
        {
            case 1:
                // Clips to the view. The extra row keeps the bottom edge inside the clip.
                g.setClip(0, 0, GameData.scrollX, GameData.scrollY + 1); // sets clip rectangle
                // From here on, drawing uses world coordinates. Screen coordinates computed later
                // must have the camera added back before they are drawn.
                g.translate(-GameData.cameraX, -GameData.cameraY); // translates the scene coordinate
                // The end values are exclusive. All three tile loops below share this range, so it
                // must be set before them.
                GameData.tileEndX = GameData.tileStartX + GameData.cameraZoom; // scene loop range
                GameData.tileEndY = GameData.tileStartY + GameData.shakeAmount; // scene loop range
                // Draws the exit only when its box overlaps the view. The margins of 27 to each
                // side and 38 below match the area the exit drawing covers.
                if (GameData.cameraX <= GameData.checkpointA + 27
                    && GameData.cameraX + GameData.scrollX >= GameData.checkpointA - 27
                    && GameData.cameraY <= GameData.checkpointB + 38
                    && GameData.cameraY + GameData.scrollY >= GameData.checkpointB) 
                {
                    g.setColor(0);
                    // Fills the opening black first, so the two side images are drawn over a solid
                    // background.
                    g.fillRect(GameData.checkpointA - GameData.flagTimer, GameData.checkpointB, GameData.flagTimer << 1, 38);
                    // The left half is anchored by its right edge and the right half by its left
                    // edge, so the two halves meet the filled gap from outside.
                    g.drawImage(GameData.flagImages[0], GameData.checkpointA - GameData.flagTimer, GameData.checkpointB, Graphics.TOP | Graphics.RIGHT);
                    g.drawImage(GameData.flagImages[1], GameData.checkpointA + GameData.flagTimer, GameData.checkpointB, 0);
                }
                // The background goes first so the tiles drawn next cover it.
                GameData.paintFlyerShadows(g);
                for (int tileX = GameData.tileStartX; tileX < GameData.tileEndX; tileX++) 
                {
                    for (int tileY = GameData.tileStartY; tileY < GameData.tileEndY; tileY++) 
                    {
                        // Map cells are stored one-based, so subtracting one gives the image
                        // index. Rows are mapWidth cells long.
                        GameData.tileValue = GameData.mapData[tileY * GameData.mapWidth + tileX] - 1;
                        if (GameData.paused)
                        {
                            // flag 0x20 selects the alternate tile image
                            if ((GameData.heightAt(tileX, tileY) & 0X20) == 32) 
                            {
                                // In perspective mode, tiles with the 0x20 height flag use the
                                // image ten places further along, and the normal image is skipped.
                                g.drawImage(GameData.tileImages[GameData.tileValue + 10], GameData.tileSize2 * tileX, GameData.tileSize2 * tileY, 0);
                                continue;
                            }
                        }
                        g.drawImage(GameData.tileImages[GameData.tileValue], GameData.tileSize2 * tileX, GameData.tileSize2 * tileY, 0);
                    }
                }
                // Flat pass for lasers. States 1 and 2 (the blink) have their own images, and an
                // inactive laser shows image 6. The perspective pass further down draws these again as
                // projected layers.
                for (GameData.loopIndex = 0; GameData.loopIndex < GameData.spriteCount; GameData.loopIndex++) 
                {
                    // A block is culled by its top-left corner only, so one whose corner is just
                    // off the left or top edge is not drawn.
                    if (GameData.fanXs[GameData.loopIndex] <= GameData.cameraX + GameData.scrollX
                        && GameData.cameraX <= GameData.fanXs[GameData.loopIndex]
                        && GameData.fanYs[GameData.loopIndex] <= GameData.cameraY + GameData.scrollY
                        && GameData.cameraY <= GameData.fanYs[GameData.loopIndex]) 
                    {
                        if (GameData.fanZs[GameData.loopIndex] == 1) 
                        {
                            g.drawImage(GameData.groundImages[0], GameData.fanXs[GameData.loopIndex],
                                        GameData.fanYs[GameData.loopIndex], 0);
                            continue;
                        }
                        if (GameData.fanZs[GameData.loopIndex] == 2) 
                        {
                            g.drawImage(GameData.groundImages[1], GameData.fanXs[GameData.loopIndex],
                                        GameData.fanYs[GameData.loopIndex], 0);
                            continue;
                        }
                        g.drawImage(GameData.groundImages[6], GameData.fanXs[GameData.loopIndex], GameData.fanYs[GameData.loopIndex], 0);
                    }
                }
                // Flat pass for carts. The wheel pair for state 1 or state 2 goes down first. The
                // body is drawn here only without perspective, because the perspective pass draws
                // its own body.
                for (GameData.loopIndex = 0; GameData.loopIndex < GameData.enemyCount; GameData.loopIndex++) 
                {
                    // Cull box: 28 pixels to the right of the cart's x and 5 below its y.
                    if (GameData.enemyX[GameData.loopIndex] <= GameData.cameraX + GameData.scrollX
                        && GameData.cameraX <= GameData.enemyX[GameData.loopIndex] + 28
                        && GameData.enemyY[GameData.loopIndex] <= GameData.cameraY + GameData.scrollY
                        && GameData.cameraY <= GameData.enemyY[GameData.loopIndex] + 5) 
                    {
                        if (GameData.defTable[GameData.loopIndex] == 1) 
                        {
                            g.drawImage(GameData.cartImages[1],
                                        GameData.enemyX[GameData.loopIndex] + 6, GameData.enemyY[GameData.loopIndex] + 10, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(GameData.cartImages[1],
                                        GameData.enemyX[GameData.loopIndex] + 38, GameData.enemyY[GameData.loopIndex] + 10, Graphics.TOP | Graphics.LEFT);
                        }
                        else if (GameData.defTable[GameData.loopIndex] == 2) 
                        {
                            g.drawImage
                                (GameData.cartImages[2], GameData.enemyX[GameData.loopIndex] + 6, GameData.enemyY[GameData.loopIndex] + 10, Graphics.TOP | Graphics.LEFT);
                            g.drawImage
                                (GameData.cartImages[2], GameData.enemyX[GameData.loopIndex] + 38, GameData.enemyY[GameData.loopIndex] + 10, Graphics.TOP | Graphics.LEFT);
                        }
                        if (!GameData.paused)
                            g.drawImage
                                (GameData.cartImages[0], GameData.enemyX[GameData.loopIndex], GameData.enemyY[GameData.loopIndex], Graphics.TOP | Graphics.LEFT);
                    }
                }
                // Barrier posts in the flat layer. Each barrier spans barrierLeft to barrierRight
                // and reaches 48 pixels above barrierY.
                for (GameData.loopIndex = 0; GameData.loopIndex < GameData.trapCount; GameData.loopIndex++) 
                {
                    if (GameData.bulletDirTable[GameData.loopIndex] <= GameData.cameraX + GameData.scrollX
                        && GameData.cameraX <= GameData.bulletTypeTable[GameData.loopIndex]
                        && GameData.barrierY[GameData.loopIndex] - 48 <= GameData.cameraY + GameData.scrollY
                        && GameData.cameraY <= GameData.barrierY[GameData.loopIndex]) 
                    {
                        for (int post = 0;
                             post < GameData.patchRowsA[GameData.loopIndex].length; post++) 
                        {
                            // The line colour depends on the post state: state 0 gets one colour
                            // and any other state gets the second.
                            if (GameData.patchRowsC[GameData.loopIndex][post] == 0)
                                g.setColor(47872);
                            else
                                g.setColor(12255232);
                            g.drawImage(GameData.logoImage, GameData.patchRowsA[GameData.loopIndex][post],
                                        GameData.barrierY[GameData.loopIndex] - 3, 0);
                            // The vertical line runs from 47 to 3 pixels above the barrier base,
                            // offset 2 pixels into the post image.
                            g.drawLine(GameData.patchRowsA[GameData.loopIndex][post] + 2,
                                       GameData.barrierY[GameData.loopIndex] - 47,
                                       GameData.patchRowsA[GameData.loopIndex][post] + 2,
                                       GameData.barrierY[GameData.loopIndex] - 3);
                        }
                    }
                }
                // The key is drawn only while it has not been taken (keyState 0). It is raised by
                // keyBounce, and the second image is added only when keyBounce is 1.
                if (GameData.cameraX <= GameData.animSpeedA && GameData.cameraX + GameData.scrollX >= GameData.animSpeedA
                    && GameData.cameraY <= GameData.animSpeedB && GameData.cameraY + GameData.scrollY >= GameData.animSpeedB
                    && GameData.keyState == 0) 
                {
                    g.drawImage(GameData.iconImagesA[0], GameData.animSpeedA, GameData.animSpeedB - GameData.animTimerB,
                                Graphics.TOP | Graphics.HCENTER);
                    if (GameData.animTimerB == 1)
                        g.drawImage(GameData.iconImagesA[1], GameData.animSpeedA, GameData.animSpeedB - GameData.animTimerB,
                                    Graphics.TOP | Graphics.HCENTER);
                }
                // A rope runs at a slant from its start to its end point, then hangs straight down
                // for ropeLength minus ropeUsed.
                for (GameData.loopIndex = 0; GameData.loopIndex < GameData.ringCount; GameData.loopIndex++) 
                {
                    if (GameData.cameraY <= GameData.cornerYs[GameData.loopIndex] + GameData.cornerVs[GameData.loopIndex]
                        && GameData.cameraY + GameData.scrollY >= GameData.cornerYs[GameData.loopIndex]
                        && GameData.cameraX + GameData.scrollX >= GameData.collisionTable[GameData.loopIndex] - 24
                        && GameData.cameraX <= GameData.collisionTable[GameData.loopIndex] + 24) 
                    {
                        if (GameData.paused) 
                        {
                            // The slanted part is drawn as an image every 12 pixels, with x
                            // interpolated linearly along the slant. For example, a start of (100,
                            // 0), an end of (124, 48) and ropeY 24 give x = 100 + 24 * 24 / 48 =
                            // 112. If startY equals endY, the loop does not run, so the division
                            // is never reached.
                            for (int ropeY = GameData.cornerYs[GameData.loopIndex];
                                 ropeY < GameData.cornerUs[GameData.loopIndex]; ropeY += 12) 
                            {
                                g.drawImage
                                    (GameData.iconImagesB[GameData.cornerAs[GameData.loopIndex]], GameData.collisionTable[GameData.loopIndex]
                                     + (GameData.cornerZs[GameData.loopIndex] - GameData.collisionTable[GameData.loopIndex])
                                     * (ropeY - GameData.cornerYs[GameData.loopIndex]) / (GameData.cornerUs[GameData.loopIndex]
                                                                               - GameData.cornerYs[GameData.loopIndex]),
                                     ropeY, Graphics.TOP | Graphics.LEFT);
                            }
                            // The hanging part is drawn in the same 12-pixel steps, straight below
                            // the end point.
                            for (int ropeY = GameData.cornerUs[GameData.loopIndex];
                                 ropeY < (GameData.cornerUs[GameData.loopIndex] + GameData.cornerVs[GameData.loopIndex]
                                          - GameData.cornerWs[GameData.loopIndex]); ropeY += 12)
                                g.drawImage(GameData.iconImagesB[GameData.cornerAs[GameData.loopIndex]], GameData.cornerZs[GameData.loopIndex], ropeY, 
                                            Graphics.TOP | Graphics.LEFT);
                        } 
                        else 
                        {
                            // Without perspective, the rope is two 1-pixel lines side by side in
                            // two colours, giving a 2-pixel rope.
                            g.setColor(723200);
                            g.drawLine(GameData.collisionTable[GameData.loopIndex], GameData.cornerYs[GameData.loopIndex], GameData.cornerZs[GameData.loopIndex], GameData.cornerUs[GameData.loopIndex]);
                            g.drawLine(GameData.cornerZs[GameData.loopIndex], GameData.cornerUs[GameData.loopIndex], GameData.cornerZs[GameData.loopIndex], 
                                       (GameData.cornerUs[GameData.loopIndex] + (GameData.cornerVs[GameData.loopIndex] - GameData.cornerWs[GameData.loopIndex])));
                            g.setColor(2564882);
                            g.drawLine(GameData.collisionTable[GameData.loopIndex] + 1, GameData.cornerYs[GameData.loopIndex], GameData.cornerZs[GameData.loopIndex] + 1, 
                                       GameData.cornerUs[GameData.loopIndex]);
                            g.drawLine(GameData.cornerZs[GameData.loopIndex] + 1, GameData.cornerUs[GameData.loopIndex], GameData.cornerZs[GameData.loopIndex] + 1, 
                                       (GameData.cornerUs[GameData.loopIndex] + (GameData.cornerVs[GameData.loopIndex] - GameData.cornerWs[GameData.loopIndex])));
                        }
                    }
                }
                if (GameData.bossDefeated) 
                {
                    // Every pair of the five nodes is visited once (other > index). A link value
                    // of 0 means the pair is not connected, 1 picks the first colour and anything
                    // else the second.
                    for (GameData.loopIndex = 0; GameData.loopIndex < 5; GameData.loopIndex++) 
                    {
                        for (int other = GameData.loopIndex + 1; other < 5;
                             other++) 
                        {
                            if (GameData.adjacency[GameData.loopIndex][other] != 0) 
                            {
                                if (GameData.flagPhase >= 1)
                                    g.setColor(10288896);
                                if (GameData.adjacency[GameData.loopIndex][other] == 1)
                                    g.setColor(2903622);
                                else
                                    g.setColor(16734549);
                                g.drawLine(GameData.effectX[GameData.loopIndex],
                                           GameData.effectY[GameData.loopIndex],
                                           GameData.effectX[other],
                                           GameData.effectY[other]);
                            }
                        }
                    }
                    // Node images are culled against the full screen size, not the view size.
                    for (GameData.loopIndex = 0; GameData.loopIndex < 5; GameData.loopIndex++) 
                    {
                        if (GameData.effectX[GameData.loopIndex] >= GameData.cameraX
                            && GameData.effectX[GameData.loopIndex] <= GameData.cameraX + width
                            && GameData.effectY[GameData.loopIndex] >= GameData.cameraY
                            && GameData.effectY[GameData.loopIndex] <= GameData.cameraY + height) 
                        {
                            g.drawImage(GameData.effectImages[GameData.effectFrames[GameData.loopIndex]],
                                        GameData.effectX[GameData.loopIndex], GameData.effectY[GameData.loopIndex], Graphics.VCENTER | Graphics.HCENTER);
                        }
                    }
                }
                if (GameData.gameOver) 
                {
                    // Each of the five stars has two links. A link is drawn in the lit colour only
                    // when the stars at both of its ends are lit.
                    for (GameData.loopIndex = 0; GameData.loopIndex < 5; GameData.loopIndex++) 
                    {
                        for (int link = 0; link < 2; link++) 
                        {
                            if (GameData.cellLit[GameData.loopIndex] && GameData.cellLit[GameData.edgePairs[GameData.loopIndex][link]])
                                g.setColor(10288896);
                            else
                                g.setColor(2903622);
                            g.drawLine(GameData.enemyCounts[GameData.loopIndex], GameData.enemyLimits[GameData.loopIndex],
                                       GameData.enemyCounts[GameData.edgePairs[GameData.loopIndex][link]],
                                       GameData.enemyLimits[GameData.edgePairs[GameData.loopIndex][link]]);
                        }
                    }
                    // A lit star shows the current animation frame. An unlit star always shows
                    // image 0.
                    for (GameData.loopIndex = 0; GameData.loopIndex < 5; GameData.loopIndex++) 
                    {
                        if (GameData.enemyCounts[GameData.loopIndex] >= GameData.cameraX
                            && GameData.enemyCounts[GameData.loopIndex] <= GameData.cameraX + width
                            && GameData.enemyLimits[GameData.loopIndex] >= GameData.cameraY
                            && GameData.enemyLimits[GameData.loopIndex] <= GameData.cameraY + height)
                            g.drawImage(GameData.cellLit[GameData.loopIndex] ? GameData.chestImages[GameData.hazardIndex] : GameData.chestImages[0], GameData.enemyCounts[GameData.loopIndex], GameData.enemyLimits[GameData.loopIndex], Graphics.VCENTER | Graphics.HCENTER);
                    }
                }
                // Perspective pass, drawn roughly far to near: actors, cart sides, tile walls, far
                // pole tops, block middles, box sides, far barriers, the shared layers, box tops,
                // near barriers, pole caps, tile tops, then cart and block tops. Reordering it
                // changes which faces cover which.
                if (GameData.paused) 
                {
                    GameData.drawActors(g);
                    for (GameData.loopIndex = 0; GameData.loopIndex < GameData.enemyCount; GameData.loopIndex++) 
                    {
                        if (GameData.enemyX[GameData.loopIndex] <= GameData.cameraX + GameData.scrollX
                            && GameData.cameraX <= GameData.enemyX[GameData.loopIndex] + 28
                            && GameData.enemyY[GameData.loopIndex] <= GameData.cameraY + GameData.scrollY
                            && GameData.cameraY <= GameData.enemyY[GameData.loopIndex] + 5) 
                        {
                            // project the corner towards the vanishing point
                            GameData.screenX = GameData.enemyX[GameData.loopIndex] - GameData.cameraX;
                            // Every projection below follows the same steps. Take a point relative
                            // to the screen, measure its offset from the vanishing point, scale
                            // that offset by scaledTileSize / tileSize and add it back. For
                            // example, with tileSize 24, scaledTileSize 28 and an offset of -48,
                            // scaledX is -56, so the top edge sits 8 pixels further out. The
                            // integer division rounds toward zero.
                            GameData.screenY = GameData.enemyY[GameData.loopIndex] - GameData.cameraY;
                            GameData.offsetX = GameData.screenX - GameData.vanishX;
                            GameData.offsetY = GameData.screenY - GameData.vanishY;
                            GameData.scaledX = GameData.scaledTileSize * GameData.offsetX / GameData.tileSize2;
                            GameData.scaledY = GameData.scaledTileSize * GameData.offsetY / GameData.tileSize2;
                            GameData.projectedX = GameData.vanishX + GameData.scaledX;
                            GameData.projectedY = GameData.vanishY + GameData.scaledY;
                            // Only the side facing the vanishing point is drawn. An object left of
                            // it shows its right side, one right of it shows its left side, and
                            // one at offset 0 shows neither.
                            if (GameData.offsetX < 0) 
                            {
                                // drawQuad takes world coordinates, because the translation is
                                // still active, so the camera is added back to each corner. The
                                // floor edge is 48 wide and the projected edge 56.
                                GameData.drawQuad(GameData.screenX + 48 + GameData.cameraX,
                                              GameData.screenY + GameData.cameraY,
                                              GameData.screenX + 48 + GameData.cameraX,
                                              GameData.screenY + 4 + GameData.cameraY,
                                              GameData.projectedX + 56 + GameData.cameraX,
                                              GameData.projectedY + 5 + GameData.cameraY,
                                              GameData.projectedX + 56 + GameData.cameraX,
                                              GameData.projectedY + GameData.cameraY, 5403, g);
                            }
                            else if (GameData.offsetX > 0) 
                            {
                                GameData.drawQuad(GameData.screenX + GameData.cameraX,
                                              GameData.screenY + 4 + GameData.cameraY,
                                              GameData.screenX + GameData.cameraX,
                                              GameData.screenY + GameData.cameraY,
                                              GameData.projectedX + GameData.cameraX,
                                              GameData.projectedY + GameData.cameraY,
                                              GameData.projectedX + GameData.cameraX,
                                              GameData.projectedY + 5 + GameData.cameraY, 5403, g); 
                            }
                            // The same rule applies vertically. Objects below the vanishing point
                            // show their top face, and objects above it show their bottom face.
                            if (GameData.offsetY > 0)
                            {
                                GameData.drawQuad(GameData.screenX + GameData.cameraX,
                                              GameData.screenY + GameData.cameraY,
                                              GameData.screenX + 48 + GameData.cameraX,
                                              GameData.screenY + GameData.cameraY,
                                              GameData.projectedX + 56 + GameData.cameraX,
                                              GameData.projectedY + GameData.cameraY,
                                              GameData.projectedX + GameData.cameraX,
                                              GameData.projectedY + GameData.cameraY, 5403, g);
                            }
                            else if (GameData.offsetY < 0)
                            {
                                GameData.drawQuad(GameData.screenX + 48 + GameData.cameraX,
                                              GameData.screenY + 4 + GameData.cameraY,
                                              GameData.screenX + GameData.cameraX,
                                              GameData.screenY + 4 + GameData.cameraY,
                                              GameData.projectedX + GameData.cameraX,
                                              GameData.projectedY + 5 + GameData.cameraY,
                                              GameData.projectedX + 56 + GameData.cameraX,
                                              GameData.projectedY + 5 + GameData.cameraY, 3328, g);
                            }
                        }
                    }
                    // Tile walls use the flag bits from heightAt. 0x4 and 0x2 are full-height
                    // right and left walls, and 0x80 and 0x40 are their short versions, 7 to 8
                    // pixels high. 0x1 is a full top edge. 0x8 is a full bottom edge, and 0x100 is
                    // its short version.
                    for (int tileX = GameData.tileStartX; tileX < GameData.tileEndX; tileX++) 
                    {
                        for (int tileY = GameData.tileStartY; tileY < GameData.tileEndY;
                             tileY++) 
                        {
                            GameData.screenX = tileX * GameData.tileSize2 - GameData.cameraX;
                            GameData.screenY = tileY * GameData.tileSize2 - GameData.cameraY;
                            GameData.offsetX = GameData.screenX - GameData.vanishX;
                            GameData.offsetY = GameData.screenY - GameData.vanishY;
                            GameData.scaledX = GameData.scaledTileSize * GameData.offsetX / GameData.tileSize2;
                            GameData.scaledY = GameData.scaledTileSize * GameData.offsetY / GameData.tileSize2;
                            GameData.projectedX = GameData.vanishX + GameData.scaledX;
                            GameData.projectedY = GameData.vanishY + GameData.scaledY;
                            // tileValue is reused here for the height flags, which replaces the
                            // map value it held in the flat pass.
                            GameData.tileValue = GameData.heightAt(tileX, tileY);
                            if (GameData.offsetX < 0) 
                            {
                                if ((GameData.tileValue & 0x4) == 4) 
                                {
                                    // The colour of a side wall comes from the neighbour it faces.
                                    // Its 0x800 flag switches to the second colour.
                                    GameData.drawQuad(GameData.screenX + GameData.tileSize2 + GameData.cameraX,
                                                  GameData.screenY + GameData.cameraY,
                                                  GameData.screenX + GameData.tileSize2 + GameData.cameraX,
                                                  GameData.screenY + GameData.tileSize2 + GameData.cameraY,
                                                  GameData.projectedX + GameData.scaledTileSize + GameData.cameraX,
                                                  GameData.projectedY + GameData.scaledTileSize + GameData.cameraY,
                                                  GameData.projectedX + GameData.scaledTileSize + GameData.cameraX,
                                                  GameData.projectedY + GameData.cameraY,
                                                  ((GameData.heightAt(tileX + 1,
                                                                  tileY) & 0X800) != 2048)
                                                  ? 5403 : 536859, g);
                                } 
                                else if ((GameData.tileValue & 0x80) == 128) 
                                {
                                    GameData.drawQuad(GameData.screenX + GameData.tileSize2 + GameData.cameraX,
                                                  GameData.screenY + GameData.cameraY,
                                                  GameData.screenX + GameData.tileSize2 + GameData.cameraX,
                                                  GameData.screenY + 7 + GameData.cameraY,
                                                  GameData.projectedX + GameData.scaledTileSize + GameData.cameraX,
                                                  GameData.projectedY + 8 + GameData.cameraY,
                                                  GameData.projectedX + GameData.scaledTileSize + GameData.cameraX,
                                                  GameData.projectedY + GameData.cameraY,
                                                  ((GameData.heightAt(tileX + 1,
                                                                  tileY) & 0X800) != 2048)
                                                  ? 5403 : 536859, g);
                                }
                            }
                            else if (GameData.offsetX > 0) 
                            {
                                if ((GameData.tileValue & 0x2) == 2) 
                                {
                                    GameData.drawQuad(GameData.screenX + GameData.cameraX,
                                                  GameData.screenY + GameData.tileSize2 + GameData.cameraY,
                                                  GameData.screenX + GameData.cameraX,
                                                  GameData.screenY + GameData.cameraY,
                                                  GameData.projectedX + GameData.cameraX,
                                                  GameData.projectedY + GameData.cameraY,
                                                  GameData.projectedX + GameData.cameraX,
                                                  GameData.projectedY + GameData.scaledTileSize + GameData.cameraY,
                                                  ((GameData.heightAt(tileX - 1,
                                                                  tileY) & 0X800) != 2048)
                                                  ? 5403 : 536859, g);
                                } 
                                else if ((GameData.tileValue & 0x40) == 64) 
                                {
                                    GameData.drawQuad(GameData.screenX + GameData.cameraX,
                                                  GameData.screenY + 7 + GameData.cameraY,
                                                  GameData.screenX + GameData.cameraX,
                                                  GameData.screenY + GameData.cameraY,
                                                  GameData.projectedX + GameData.cameraX,
                                                  GameData.projectedY + GameData.cameraY,
                                                  GameData.projectedX + GameData.cameraX,
                                                  GameData.projectedY + 8 + GameData.cameraY,
                                                  ((GameData.heightAt(tileX - 1,
                                                                  tileY) & 0X800) != 2048)
                                                  ? 5403 : 536859, g);
                                }
                            }
                            if (GameData.offsetY > 0) 
                            {
                                // For the top face, the colour comes from the tile above, using
                                // its 0x400 flag.
                                if ((GameData.tileValue & 0x1) == 1)
                                {
                                    GameData.drawQuad(GameData.screenX + GameData.cameraX,
                                                  GameData.screenY + GameData.cameraY,
                                                  GameData.screenX + GameData.tileSize2 + GameData.cameraX,
                                                  GameData.screenY + GameData.cameraY,
                                                  GameData.projectedX + GameData.scaledTileSize + GameData.cameraX,
                                                  GameData.projectedY + GameData.cameraY,
                                                  GameData.projectedX + GameData.cameraX,
                                                  GameData.projectedY + GameData.cameraY,
                                                  ((GameData.heightAt(tileX,
                                                                  tileY - 1) & 0X400) != 1024)
                                                  ? 4553094 : 1609549, g);
                                }
                            } 
                            else if (GameData.offsetY < 0) 
                            {
                                if ((GameData.tileValue & 0x8) == 8) 
                                {
                                    GameData.drawQuad(GameData.screenX + GameData.tileSize2 + GameData.cameraX,
                                                  GameData.screenY + GameData.tileSize2 + GameData.cameraY,
                                                  GameData.screenX + GameData.cameraX,
                                                  GameData.screenY + GameData.tileSize2 + GameData.cameraY,
                                                  GameData.projectedX + GameData.cameraX,
                                                  GameData.projectedY + GameData.scaledTileSize + GameData.cameraY,
                                                  GameData.projectedX + GameData.scaledTileSize + GameData.cameraX,
                                                  GameData.projectedY + GameData.scaledTileSize + GameData.cameraY, 3328,
                                                  g);
                                } else if ((GameData.tileValue & 0X100) == 256) 
                                {
                                    GameData.drawQuad(GameData.screenX + GameData.tileSize2 + GameData.cameraX,
                                                  GameData.screenY + 7 + GameData.cameraY,
                                                  GameData.screenX + GameData.cameraX,
                                                  GameData.screenY + 7 + GameData.cameraY,
                                                  GameData.projectedX + GameData.cameraX,
                                                  GameData.projectedY + 8 + GameData.cameraY,
                                                  GameData.projectedX + GameData.scaledTileSize + GameData.cameraX,
                                                  GameData.projectedY + 8 + GameData.cameraY, 3328,
                                                  g);
                                }
                            }
                        }
                    }
                    // Far ends of the poles. The pole base starts 12 pixels left of poleX. The
                    // near cap is drawn at 24 pixels wide and the projected one at 28, the lower
                    // at the base and the upper 49 and 57 pixels higher.
                    for (GameData.loopIndex = 0; GameData.loopIndex < GameData.itemCount; GameData.loopIndex++) 
                    {
                        if (GameData.itemX[GameData.loopIndex] <= GameData.cameraX + GameData.scrollX
                            && GameData.cameraX <= GameData.itemX[GameData.loopIndex]
                            && GameData.cameraY <= GameData.itemY[GameData.loopIndex]
                            && GameData.itemY[GameData.loopIndex] - 48 <= GameData.cameraY + GameData.scrollY) 
                        {
                            GameData.screenX = GameData.itemX[GameData.loopIndex] - 12 - GameData.cameraX;
                            GameData.screenY = GameData.itemY[GameData.loopIndex] - GameData.cameraY;
                            GameData.offsetX = GameData.screenX - GameData.vanishX;
                            GameData.offsetY = GameData.screenY - GameData.vanishY;
                            GameData.scaledX = GameData.scaledTileSize * GameData.offsetX / GameData.tileSize2;
                            GameData.scaledY = GameData.scaledTileSize * GameData.offsetY / GameData.tileSize2;
                            GameData.projectedX = GameData.vanishX + GameData.scaledX;
                            GameData.projectedY = GameData.vanishY + GameData.scaledY;
                            GameData.drawQuad(GameData.screenX + GameData.cameraX, GameData.screenY + GameData.cameraY,
                                          GameData.screenX + 24 + GameData.cameraX, GameData.screenY + GameData.cameraY,
                                          GameData.projectedX + 28 + GameData.cameraX, GameData.projectedY + GameData.cameraY,
                                          GameData.projectedX + GameData.cameraX, GameData.projectedY + GameData.cameraY, 5403, g);

                            GameData.drawQuad(GameData.screenX + GameData.cameraX, GameData.screenY + GameData.cameraY - 49,
                                          GameData.screenX + 24 + GameData.cameraX, GameData.screenY + GameData.cameraY - 49,
                                          GameData.projectedX + 28 + GameData.cameraX, GameData.projectedY + GameData.cameraY - 57,
                                          GameData.projectedX + GameData.cameraX, GameData.projectedY + GameData.cameraY - 57, 5403, g);
                        }
                    }
                    // Blocks get a middle layer placed halfway between the floor position and the
                    // fully projected top. For example, an offset of 48 scaled to 56 gives vanish
                    // + 56 - (56 - 48) / 2 = vanish + 52.
                    for (GameData.loopIndex = 0; GameData.loopIndex < GameData.spriteCount; GameData.loopIndex++) 
                    {
                        if (GameData.fanXs[GameData.loopIndex] <= GameData.cameraX + GameData.scrollX
                            && GameData.cameraX <= GameData.fanXs[GameData.loopIndex]
                            && GameData.fanYs[GameData.loopIndex] <= GameData.cameraY + GameData.scrollY
                            && GameData.cameraY <= GameData.fanYs[GameData.loopIndex]) 
                        {
                            GameData.screenX = GameData.fanXs[GameData.loopIndex] - GameData.cameraX;
                            GameData.screenY = GameData.fanYs[GameData.loopIndex] - GameData.cameraY;
                            GameData.offsetX = GameData.screenX - GameData.vanishX;
                            GameData.offsetY = GameData.screenY - GameData.vanishY;
                            GameData.scaledX = GameData.scaledTileSize * GameData.offsetX / GameData.tileSize2;
                            GameData.scaledY = GameData.scaledTileSize * GameData.offsetY / GameData.tileSize2;
                            // halfway between the floor and the projected top
                            GameData.projectedX = GameData.vanishX + GameData.scaledX - (GameData.scaledX - GameData.offsetX) / 2;
                            GameData.projectedY = GameData.vanishY + GameData.scaledY - (GameData.scaledY - GameData.offsetY) / 2;
                            if (GameData.fanZs[GameData.loopIndex] == 1) 
                            {
                                g.drawImage(GameData.groundImages[4], GameData.projectedX + GameData.cameraX,
                                            GameData.projectedY + GameData.cameraY, 0);
                            } 
                            else if (GameData.fanZs[GameData.loopIndex] == 2) 
                            {
                                g.drawImage(GameData.groundImages[5], GameData.projectedX + GameData.cameraX,
                                            GameData.projectedY + GameData.cameraY, 0);
                            } 
                            else
                            {
                                g.drawImage(GameData.groundImages[7], GameData.projectedX + GameData.cameraX,
                                            GameData.projectedY + GameData.cameraY, 0);
                            }
                        } 
                    }
                    // Box sides use a fixed 26 / 24 scale instead of the tile sizes. The floor
                    // point is moved 3 pixels down, and the same offset must be used again where
                    // the box top is drawn.
                    for (GameData.loopIndex = 0; GameData.loopIndex < GameData.boxCount; GameData.loopIndex++) 
                    {
                        if (GameData.boxX[GameData.loopIndex] <= GameData.cameraX + GameData.scrollX
                            && GameData.cameraX <= GameData.boxX[GameData.loopIndex] + 24
                            && GameData.cameraY <= GameData.boxY[GameData.loopIndex] + 24
                            && GameData.boxY[GameData.loopIndex] <= GameData.cameraY + GameData.scrollY) 
                        {
                            GameData.screenX = GameData.boxX[GameData.loopIndex] - GameData.cameraX;
                            GameData.screenY = GameData.boxY[GameData.loopIndex] - GameData.cameraY + 3;
                            GameData.offsetX = GameData.screenX - GameData.vanishX;
                            GameData.offsetY = GameData.screenY - GameData.vanishY;
                            GameData.scaledX = 26 * GameData.offsetX / 24;
                            GameData.scaledY = 26 * GameData.offsetY / 24;
                            GameData.projectedX = GameData.vanishX + GameData.scaledX;
                            GameData.projectedY = GameData.vanishY + GameData.scaledY;
                            if (GameData.offsetX < 0) 
                            {
                                GameData.drawQuad(GameData.screenX + GameData.tileSize2 + GameData.cameraX, GameData.screenY + GameData.cameraY,
                                              GameData.screenX + GameData.tileSize2 + GameData.cameraX, GameData.screenY + GameData.tileSize2 + GameData.cameraY,
                                              GameData.projectedX + 26 + GameData.cameraX, GameData.projectedY + 26 + GameData.cameraY,
                                              GameData.projectedX + 26 + GameData.cameraX, GameData.projectedY + GameData.cameraY,
                                              851968, g);
                            }
                            else if (GameData.offsetX > 0) 
                            {
                                GameData.drawQuad(GameData.screenX + GameData.cameraX, GameData.screenY + GameData.tileSize2 + GameData.cameraY,
                                              GameData.screenX + GameData.cameraX, GameData.screenY + GameData.cameraY,
                                              GameData.projectedX + GameData.cameraX, GameData.projectedY + GameData.cameraY,
                                              GameData.projectedX + GameData.cameraX, GameData.projectedY + 26 + GameData.cameraY,
                                              851968, g);
                            }
                            if (GameData.offsetY > 0) 
                            {
                                GameData.drawQuad(GameData.screenX + GameData.cameraX, GameData.screenY + GameData.cameraY,
                                              GameData.screenX + GameData.tileSize2 + GameData.cameraX, GameData.screenY + GameData.cameraY,
                                              GameData.projectedX + 26 + GameData.cameraX, GameData.projectedY + GameData.cameraY,
                                              GameData.projectedX + GameData.cameraX, GameData.projectedY + GameData.cameraY, 851968, g);
                            }
                        }
                    }
                    // Far barrier posts sit at the halfway projection, like the block middles, and
                    // use barrierHeightFar for the line length.
                    for (GameData.loopIndex = 0; GameData.loopIndex < GameData.trapCount; GameData.loopIndex++) 
                    {
                        if (GameData.bulletDirTable[GameData.loopIndex] <= GameData.cameraX + GameData.scrollX
                            && GameData.cameraX <= GameData.bulletTypeTable[GameData.loopIndex]
                            && GameData.barrierY[GameData.loopIndex] - 48 <= GameData.cameraY + GameData.scrollY
                            && GameData.cameraY <= GameData.barrierY[GameData.loopIndex])
                        {
                            for (int post = 0;
                                 post < GameData.patchRowsA[GameData.loopIndex].length; post++) 
                            {
                                GameData.screenX = GameData.patchRowsA[GameData.loopIndex][post] - GameData.cameraX;
                                GameData.screenY = GameData.barrierY[GameData.loopIndex] - GameData.cameraY;
                                GameData.offsetX = GameData.screenX - GameData.vanishX;
                                GameData.offsetY = GameData.screenY - GameData.vanishY;
                                GameData.scaledX = GameData.scaledTileSize * GameData.offsetX / GameData.tileSize2;
                                GameData.scaledY = GameData.scaledTileSize * GameData.offsetY / GameData.tileSize2;
                                GameData.projectedX = GameData.vanishX + GameData.scaledX - (GameData.scaledX - GameData.offsetX) / 2;
                                GameData.projectedY = GameData.vanishY + GameData.scaledY - (GameData.scaledY - GameData.offsetY) / 2;
                                if (GameData.patchRowsC[GameData.loopIndex][post] == 0)
                                    g.setColor(56576);
                                else
                                    g.setColor(14483456);
                                g.drawImage(GameData.logoImage, GameData.projectedX + GameData.cameraX,
                                            GameData.projectedY + GameData.cameraY - 3, 0);
                                g.drawLine(GameData.projectedX + GameData.cameraX + 2,
                                           GameData.projectedY + GameData.cameraY
                                           - GameData.tileIdTable[GameData.loopIndex],
                                           GameData.projectedX + GameData.cameraX + 2,
                                           GameData.projectedY + GameData.cameraY - 3);
                            }
                        }
                    }
                    // Shared layers are drawn between the far and near geometry. Their order
                    // differs slightly from the flat branch, where bullets come before flags.
                    GameData.drawItems(g);
                    GameData.drawGround(g);
                    GameData.drawSlots(g);
                    GameData.drawFlags(g);
                    GameData.drawBullets(g);
                    GameData.drawWalls(g);
                    // The box top image uses exactly the same projection as the box sides above,
                    // so it lines up with them.
                    for (GameData.loopIndex = 0; GameData.loopIndex < GameData.boxCount; GameData.loopIndex++) 
                    {
                        if (GameData.boxX[GameData.loopIndex] <= GameData.cameraX + GameData.scrollX
                            && GameData.cameraX <= GameData.boxX[GameData.loopIndex] + 24
                            && GameData.cameraY <= GameData.boxY[GameData.loopIndex] + 24
                            && GameData.boxY[GameData.loopIndex] <= GameData.cameraY + GameData.scrollY)
                        {
                            GameData.screenX = GameData.boxX[GameData.loopIndex] - GameData.cameraX;
                            GameData.screenY = GameData.boxY[GameData.loopIndex] - GameData.cameraY + 3;
                            GameData.offsetX = GameData.screenX - GameData.vanishX;
                            GameData.offsetY = GameData.screenY - GameData.vanishY;
                            GameData.scaledX = 26 * GameData.offsetX / 24;
                            GameData.scaledY = 26 * GameData.offsetY / 24;
                            GameData.projectedX = GameData.vanishX + GameData.scaledX;
                            GameData.projectedY = GameData.vanishY + GameData.scaledY;
                            g.drawImage(GameData.boxImage, GameData.cameraX + GameData.projectedX,
                                        GameData.cameraY + GameData.projectedY, 0);
                        }
                    }
                    GameData.drawCorners(g);
                    GameData.drawHud(g);
                    GameData.drawRings(g);
                    GameData.drawPlatforms(g);
                    // Near barrier posts sit at the full projection and use barrierHeightNear, so
                    // they are drawn over the far posts and the shared layers.
                    for (GameData.loopIndex = 0; GameData.loopIndex < GameData.trapCount; GameData.loopIndex++) 
                    {
                        if (GameData.bulletDirTable[GameData.loopIndex] <= GameData.cameraX + GameData.scrollX
                            && GameData.cameraX <= GameData.bulletTypeTable[GameData.loopIndex]
                            && GameData.barrierY[GameData.loopIndex] - 48 <= GameData.cameraY + GameData.scrollY
                            && GameData.cameraY <= GameData.barrierY[GameData.loopIndex])
                        {
                            for (int post = 0; post < GameData.patchRowsA[GameData.loopIndex].length; post++)
                            {
                                GameData.screenX = GameData.patchRowsA[GameData.loopIndex][post] - GameData.cameraX;
                                GameData.screenY = GameData.barrierY[GameData.loopIndex] - GameData.cameraY;
                                GameData.offsetX = GameData.screenX - GameData.vanishX;
                                GameData.offsetY = GameData.screenY - GameData.vanishY;
                                GameData.scaledX = GameData.scaledTileSize * GameData.offsetX / GameData.tileSize2;
                                GameData.scaledY = GameData.scaledTileSize * GameData.offsetY / GameData.tileSize2;
                                GameData.projectedX = GameData.vanishX + GameData.scaledX;
                                GameData.projectedY = GameData.vanishY + GameData.scaledY;
                                if (GameData.patchRowsC[GameData.loopIndex][post] == 0)
                                    g.setColor(65280);
                                else
                                    g.setColor(16711680);
                                g.drawImage(GameData.logoImage, GameData.projectedX + GameData.cameraX, GameData.projectedY + GameData.cameraY - 3, 0);
                                g.drawLine(GameData.projectedX + GameData.cameraX + 2,
                                           GameData.projectedY + GameData.cameraY
                                           - GameData.tileTypeTable[GameData.loopIndex],
                                           GameData.projectedX + GameData.cameraX + 2,
                                           GameData.projectedY + GameData.cameraY - 3);
                            }
                        }
                    }
                    for (GameData.loopIndex = 0; GameData.loopIndex < GameData.itemCount; GameData.loopIndex++) 
                    {
                        if (GameData.itemX[GameData.loopIndex] <= GameData.cameraX + GameData.scrollX
                            && GameData.cameraX <= GameData.itemX[GameData.loopIndex]
                            && GameData.cameraY <= GameData.itemY[GameData.loopIndex]
                            && GameData.itemY[GameData.loopIndex] - 48 <= GameData.cameraY + GameData.scrollY) 
                        {
                            GameData.screenX = GameData.itemX[GameData.loopIndex] - 12 - GameData.cameraX;
                            GameData.screenY = GameData.itemY[GameData.loopIndex] - GameData.cameraY;
                            GameData.offsetX = GameData.screenX - GameData.vanishX;
                            GameData.offsetY = GameData.screenY - GameData.vanishY;
                            GameData.scaledX = GameData.scaledTileSize * GameData.offsetX / GameData.tileSize2;
                            GameData.scaledY = GameData.scaledTileSize * GameData.offsetY / GameData.tileSize2;
                            GameData.projectedX = GameData.vanishX + GameData.scaledX;
                            GameData.projectedY = GameData.vanishY + GameData.scaledY;
                            // Pole cap: anchor 0x14 is TOP|LEFT, and the cap is raised 57 pixels
                            // to meet the upper projected quad.
                            g.drawImage(GameData.itemImages[1], GameData.cameraX + GameData.projectedX, GameData.cameraY + GameData.projectedY - 57, 0x14);
                        }
                    }
                    // Tile tops come last among the tiles, so they cover the walls. Only map
                    // values of 25 or less, after the minus one, have a top image.
                    for (int tileX = GameData.tileStartX;
                         tileX < GameData.tileEndX; tileX++)

                        for (int tileY = GameData.tileStartY; tileY < GameData.tileEndY;
                             tileY++) 
                        {
                            // The map value is stored in tileValue by the assignment inside the
                            // test, and the image lookup below uses it.
                            if ((GameData.tileValue = (GameData.mapData[(tileY * GameData.mapWidth
                                                                 + tileX)]
                                                   - 1)) <= 25)
                            {
                                GameData.screenX = GameData.tileSize2 * tileX - GameData.cameraX;
                                GameData.screenY = tileY * GameData.tileSize2 - GameData.cameraY;
                                GameData.offsetX = GameData.screenX - GameData.vanishX;
                                GameData.offsetY = GameData.screenY - GameData.vanishY;
                                GameData.scaledX = GameData.scaledTileSize * GameData.offsetX / GameData.tileSize2;
                                GameData.scaledY = GameData.scaledTileSize * GameData.offsetY / GameData.tileSize2;
                                GameData.projectedX = GameData.vanishX + GameData.scaledX;
                                GameData.projectedY = GameData.vanishY + GameData.scaledY;
                                g.drawImage(GameData.hudImagesC[GameData.tileValue],
                                            GameData.projectedX + GameData.cameraX,
                                            GameData.projectedY + GameData.cameraY, 0);
                            }
                        }
                    // Cart top: the body image is drawn at the projected position, then the wheel
                    // pairs at 5 and 46 pixels across, wider apart than the 6 and 38 of the flat
                    // layer.
                    for (GameData.loopIndex = 0; GameData.loopIndex < GameData.enemyCount; GameData.loopIndex++) 
                    {
                        if (GameData.enemyX[GameData.loopIndex] <= GameData.cameraX + GameData.scrollX
                            && GameData.cameraX <= GameData.enemyX[GameData.loopIndex] + 28
                            && GameData.enemyY[GameData.loopIndex] <= GameData.cameraY + GameData.scrollY
                            && GameData.cameraY <= GameData.enemyY[GameData.loopIndex] + 5) 
                        {
                            GameData.screenX = GameData.enemyX[GameData.loopIndex] - GameData.cameraX;
                            GameData.screenY = GameData.enemyY[GameData.loopIndex] - GameData.cameraY;
                            GameData.offsetX = GameData.screenX - GameData.vanishX;
                            GameData.offsetY = GameData.screenY - GameData.vanishY;
                            GameData.scaledX = GameData.scaledTileSize * GameData.offsetX / GameData.tileSize2;
                            GameData.scaledY = GameData.scaledTileSize * GameData.offsetY / GameData.tileSize2;
                            GameData.projectedX = GameData.vanishX + GameData.scaledX;
                            GameData.projectedY = GameData.vanishY + GameData.scaledY;
                            g.drawImage(GameData.cartImages[3], GameData.cameraX + GameData.projectedX, GameData.cameraY + GameData.projectedY, 0x14);
                            if (GameData.defTable[GameData.loopIndex] == 1) 
                            {
                                g.drawImage(GameData.cartImages[1],
                                            GameData.cameraX + GameData.projectedX + 5, GameData.cameraY + GameData.projectedY + 10, Graphics.TOP | Graphics.LEFT);

                                g.drawImage(GameData.cartImages[1],
                                            GameData.cameraX + GameData.projectedX + 46, GameData.cameraY + GameData.projectedY + 10, Graphics.TOP | Graphics.LEFT);
                            } 
                            else if (GameData.defTable[GameData.loopIndex] == 2) 
                            {
                                g.drawImage(GameData.cartImages[2],
                                            GameData.cameraX + GameData.projectedX + 5, GameData.cameraY + GameData.projectedY + 10, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(GameData.cartImages[2],
                                            GameData.cameraX + GameData.projectedX + 46, GameData.cameraY + GameData.projectedY + 10, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                    }
                    // Block tops at the full projection. They use images 2 and 3, and 8 for any
                    // other type.
                    for (GameData.loopIndex = 0; GameData.loopIndex < GameData.spriteCount; GameData.loopIndex++) 
                    {
                        if (GameData.fanXs[GameData.loopIndex] <= GameData.cameraX + GameData.scrollX
                            && GameData.cameraX <= GameData.fanXs[GameData.loopIndex]
                            && GameData.fanYs[GameData.loopIndex] <= GameData.cameraY + GameData.scrollY
                            && GameData.cameraY <= GameData.fanYs[GameData.loopIndex]) 
                        {
                            GameData.screenX = GameData.fanXs[GameData.loopIndex] - GameData.cameraX;
                            GameData.screenY = GameData.fanYs[GameData.loopIndex] - GameData.cameraY;
                            GameData.offsetX = GameData.screenX - GameData.vanishX;
                            GameData.offsetY = GameData.screenY - GameData.vanishY;
                            GameData.scaledX = GameData.scaledTileSize * GameData.offsetX / GameData.tileSize2;
                            GameData.scaledY = GameData.scaledTileSize * GameData.offsetY / GameData.tileSize2;
                            GameData.projectedX = GameData.vanishX + GameData.scaledX;
                            GameData.projectedY = GameData.vanishY + GameData.scaledY;
                            if (GameData.fanZs[GameData.loopIndex] == 1) 
                            {
                                g.drawImage(GameData.groundImages[2], GameData.cameraX + GameData.projectedX, GameData.cameraY + GameData.projectedY, 0);
                            } 
                            else if (GameData.fanZs[GameData.loopIndex] == 2) 
                            {
                                g.drawImage(GameData.groundImages[3],
                                            GameData.cameraX
                                            + GameData.projectedX,
                                            GameData.cameraY
                                            + GameData.projectedY, 0);
                            } else
                                g.drawImage(GameData.groundImages[8],
                                            GameData.cameraX
                                            + GameData.projectedX,
                                            GameData.cameraY
                                            + GameData.projectedY, 0);
                        }
                    }
                }
                else 
                {
                    // Without perspective, everything is drawn flat in one pass, and the actors go
                    // last so they sit on top.
                    for (GameData.loopIndex = 0; GameData.loopIndex < GameData.boxCount; GameData.loopIndex++) 
                    {
                        if (GameData.boxX[GameData.loopIndex] <= GameData.cameraX + GameData.scrollX
                            && GameData.cameraX <= GameData.boxX[GameData.loopIndex] + 24
                            && GameData.cameraY <= GameData.boxY[GameData.loopIndex] + 24
                            && GameData.boxY[GameData.loopIndex] <= GameData.cameraY + GameData.scrollY)
                            g.drawImage(GameData.boxImage, GameData.boxX[GameData.loopIndex],
                                        GameData.boxY[GameData.loopIndex], 0);
                    }
                    GameData.drawItems(g);
                    GameData.drawGround(g);
                    GameData.drawSlots(g);
                    GameData.drawBullets(g);
                    GameData.drawFlags(g);
                    GameData.drawWalls(g);
                    GameData.drawCorners(g);
                    GameData.drawHud(g);
                    GameData.drawRings(g);
                    GameData.drawPlatforms(g);
                    GameData.drawActors(g);
                }
                // Subtracting the current translation undoes every earlier translate, so the
                // overlays below use screen coordinates.
                g.translate(- g.getTranslateX(),
                            - g.getTranslateY());
                // the picked-up key flies to its HUD slot
                if (GameData.keyState == 1) 
                {
                    // Each frame the key moves a quarter of the remaining distance toward (40,
                    // height - 10). For example, x 120 becomes 120 - 80 / 4 = 100.
                    g.drawImage(GameData.buttonImage, GameData.animCountA, GameData.animCountB, Graphics.TOP | Graphics.HCENTER);
                    GameData.animCountA -= GameData.animCountA - 40 >> 2;
                    GameData.animCountB -= GameData.animCountB - (height - 10) >> 2;
                    // The arrival test only checks that the distance is under 8, so a key already
                    // left of or above the target counts as arrived.
                    if (GameData.animCountA - 40 < 8 && GameData.animCountB - (height - 10) < 8)
                    {
                        GameData.keyState = 2;
                        GameData.hudDirty = true;
                    }
                }
                for (GameData.loopIndex = 0; GameData.loopIndex < GameData.boneCount; GameData.loopIndex++) 
                {
                    if (GameData.grenadeState[GameData.loopIndex] == 1) 
                    {
                        g.drawImage(GameData.frameImage, GameData.groundLen[GameData.loopIndex],
                                    GameData.groundLenB[GameData.loopIndex], Graphics.TOP | Graphics.HCENTER);
                        // Items halve the distance each frame toward (20, height - 10). For
                        // example, x 100 becomes 100 - 80 / 2 = 60.
                        GameData.groundLen[GameData.loopIndex] -= GameData.groundLen[GameData.loopIndex] - 20 >> 1;
                        GameData.groundLenB[GameData.loopIndex] -= (GameData.groundLenB[GameData.loopIndex]
                                                      - (height - 10) >> 1);
                        if ((GameData.groundLen[GameData.loopIndex] - 20 < 8
                             && GameData.groundLenB[GameData.loopIndex] - height + 10 < 8))
                        {
                            GameData.grenadeState[GameData.loopIndex] = 2;
                            GameData.hudDirty = true;
                            // At most one item finishes its flight per frame. Any other item that
                            // is also close enough finishes on a later frame.
                            break;
                        }
                    }
                    else if (GameData.grenadeState[GameData.loopIndex] == 3) 
                    {
                        g.drawImage(GameData.frameImage, GameData.groundLen[GameData.loopIndex],
                                    GameData.groundLenB[GameData.loopIndex], Graphics.TOP | Graphics.HCENTER);
                        // State 3 flies the item back toward a point 20 pixels above the player's
                        // position on screen. When it arrives, the item is placed 23 pixels above
                        // the player in world coordinates.
                        GameData.groundLen[GameData.loopIndex] -= GameData.groundLen[GameData.loopIndex] - (GameData.playerX
                                                                                  - GameData.cameraX) >> 1;
                        GameData.groundLenB[GameData.loopIndex] -= GameData.groundLenB[GameData.loopIndex] - (GameData.playerY
                                                                                  - GameData.cameraY - 20) >> 1;
                        if ((GameData.groundLen[GameData.loopIndex] - (GameData.playerX - GameData.cameraX) < 8 && GameData.groundLenB[GameData.loopIndex] - (GameData.playerY - GameData.cameraY - 20) < 8))
                        {
                            GameData.grenadeState[GameData.loopIndex] = 4;
                            GameData.groundStartX[GameData.loopIndex] = GameData.playerX;
                            GameData.groundStartY[GameData.loopIndex] = GameData.playerY - 23;
                            GameData.hudDirty = true;
                            break;
                        }
                    }
                }
                // The energy bar uses 2 pixels per unit. The border is 1 + 2 * energyMax wide, and
                // the remainder after the filled part is drawn in the empty colour. With energyMax
                // 0 no bar is drawn.
                if (GameData.gaugeMax != 0) 
                {
                    g.setColor(7162112);
                    g.drawRect(5, 5, 1 + (GameData.gaugeMax << 1), 6);
                    g.setColor(GameData.gaugeColor);
                    g.fillRect(6, 6, GameData.gaugeValue << 1, 5);
                    g.setColor(2363648);
                    g.fillRect(6 + (GameData.gaugeValue << 1), 6,
                               GameData.gaugeMax - GameData.gaugeValue << 1, 5);
                }
                // The HUD strip is redrawn only when flagged. The clip keeps the redraw inside the
                // 21-pixel strip at hudY.
                if (GameData.hudDirty) 
                {
                    GameData.hudDirty = false;
                    g.setClip(0, GameData.hudY, GameData.scrollX, 21);
                    g.drawImage(GameData.cloudImages[0], 0, GameData.hudY + 1, 0);
                    g.drawImage(GameData.cloudImages[1], GameData.scrollX, GameData.hudY + 1, Graphics.TOP | Graphics.RIGHT);
                    g.setColor(19248);
                    g.drawLine(60, GameData.hudY + 1, GameData.scrollX - 60, GameData.hudY + 1);
                    g.setColor(16941);
                    g.drawLine(60, height, GameData.scrollX - 60, height);
                    g.setColor(0);
                    g.fillRect(60, GameData.hudY + 2, GameData.scrollX - 120, 18);
                    // The label is drawn in the current language, and the score sits just right of
                    // it.
                    Midlet.drawText(g, GameData.levelLabels[Midlet.language], GameData.scrollX - 45, GameData.hudY + 6, 2);
                    Midlet.drawText(g, new StringBuffer().append
                                    (GameData.lifeCount).toString(), GameData.scrollX - 32,
                                    GameData.hudY + 6, 0);
                    if (GameData.hasKey)
                        g.drawImage(GameData.buttonImage, 42, height - 12, 0);
                    // The held item icon appears only if an item is held (not -1) and its flight
                    // to the HUD has finished (state 2).
                    if (GameData.heldGrenade != -1 && GameData.grenadeState[GameData.heldGrenade] == 2)
                        g.drawImage(GameData.frameImage, 23, height - 15, 0);
                }
                if (GameData.hintPending != 0) 
                {
                    g.setClip(0, GameData.hudY, GameData.scrollX, 21);
                    // The two images alternate in blocks of five frames. Remainders 5 to 9 show
                    // the first image and 0 to 4 show the second.
                    if (GameData.hintPending % 10 > 4)
                        g.drawImage(GameData.cloudImages[2], width - 3,
                                    height - 1, Graphics.BOTTOM | Graphics.RIGHT);
                    else
                        g.drawImage(GameData.cloudImages[3], width - 3,
                                    height - 1, Graphics.BOTTOM | Graphics.RIGHT);
                }
                return;
            case 2: 
                MenuScreen2.drawMenu(g);
                return;
            case 3:
                // Scenes 3 to 8 reset the translation first, because another scene may have left
                // one in place.
                g.translate(- g.getTranslateX(),
                            - g.getTranslateY());
                g.setColor(0);
                g.setClip(0, 0, width + 1, height + 1);
                g.fillRect(0, 0, width + 1, height + 1);
                g.drawImage(GameAssets.mapBackgroundImage, centerX, halfHeight, Graphics.VCENTER | Graphics.HCENTER);
                g.drawImage(GameAssets.titleImage, width / 2, height / 12, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(GameAssets.arrowImages[0], centerX - 40 - GameAssets.arrowOffset, GameAssets.textY + 2, Graphics.TOP | Graphics.RIGHT);
                g.drawImage(GameAssets.arrowImages[1], centerX + 40 + GameAssets.arrowOffset, GameAssets.textY + 2, 0);
                // The narrow clip hides the option text as it slides, so only the 60-pixel window
                // around the centre shows it.
                g.setClip(centerX - 30, GameAssets.textY - 15, 60, 40);
                if (GameAssets.levelSelect == 0) 
                {
                    Midlet.drawText(g, GameAssets.labelTable[GameAssets.menuPage][GameAssets.menuIndex], centerX + GameAssets.scrollOffset, GameAssets.textY, 2);
                } else 
                {
                    Midlet.drawText(g, GameAssets.labelTable[GameAssets.menuPage][GameAssets.menuIndex], centerX, GameAssets.textY - 15, 2);
                    Midlet.drawText(g, GameAssets.levelNames[GameAssets.levelIndex], centerX + GameAssets.scrollOffset, GameAssets.textY, 2);
                }
                return;
            case 4: 
                g.translate(- g.getTranslateX(),
                            - g.getTranslateY());
                g.setColor(0);
                g.fillRect(0, 0, width + 1, height + 1);
                Midlet.drawText(g, Messages.currentText, centerX - 52,
                                Messages.panelWidth, 0);
                g.setColor(7162112);
                // Loading bar: a 103-pixel frame, a 102-pixel track and a fill Messages.frame
                // pixels wide. The fill stays inside the track while frame is at most 100.
                g.drawRect(centerX - 52, halfHeight - 5, 103, 10);
                g.setColor(2363648);
                g.fillRect(centerX - 51, halfHeight - 4, 102, 9);
                g.setColor(11964964);
                g.fillRect(centerX - 50, halfHeight - 3, Messages.frame, 7);
                return;
            case 5: 
                g.translate(- g.getTranslateX(),
                            - g.getTranslateY());
                // Splash stages by tick: below 25 a white screen with the first image, from 25 a
                // black screen with the second, and at exactly 64 the language choice.
                if (MenuScreen.tick == 64)
                {
                    g.setColor(0);
                    g.fillRect(0, 0, width + 1, height + 1);
                    Midlet.drawText(g, "Ti\u1ebfng Vi\u1ec7t", centerX - 30, halfHeight - 15, 0);
                    Midlet.drawText(g, "English", centerX - 30, halfHeight, 0);
                    // The arrow is placed at row selection (15 pixels per row) and is pushed left
                    // by MenuScreen.counter.
                    g.drawImage(MenuScreen.image, (centerX
                                               - 35 - MenuScreen.counter),
                                (halfHeight - 15
                                 + MenuScreen.selection * 15 + 2),
                                Graphics.TOP | Graphics.RIGHT);
                } 
                else if (MenuScreen.tick >= 25) 
                {
                    g.setColor(0);
                    g.fillRect(0, 0, width + 1, height + 1);
                    g.drawImage(MenuScreen.tileImage, centerX, MenuScreen.menuY - 10, Graphics.VCENTER | Graphics.HCENTER);
                }
                else
                {
                    g.setColor(16777215);
                    g.fillRect(0, 0, width + 1, height + 1);
                    g.drawImage(MenuScreen.sampleImage, centerX, MenuScreen.menuY, Graphics.VCENTER | Graphics.HCENTER);
                }
                return;
            case 6: 
                g.translate(- g.getTranslateX(),
                            - g.getTranslateY());
                g.setClip(0, 0, width + 1, height + 1);
                g.setColor(0);
                g.fillRect(0, 0, width + 1, height + 1);
                g.drawImage(EndScreen.endBackgroundImage, centerX,
                            height * 14 / 15, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawImage(EndScreen.titleImage, centerX,
                            height / 15,
                            Graphics.TOP | Graphics.HCENTER);
                // The arrow moves by arrowOffset, starting 25 pixels in from the right edge.
                g.drawImage(EndScreen.arrowImage, (width - 25 + EndScreen.frameCount),
                            height - 15, 0);
                if (EndScreen.finalLevel) 
                {
                    Midlet.drawText(g, EndScreen.congratulationLabels[Midlet.language], centerX, height / 15 + EndScreen.titleImage.getHeight() + 35, 2);
                    Midlet.drawText(g, EndScreen.youHaveLabels[Midlet.language], centerX, height / 15 + EndScreen.titleImage.getHeight() + 50, 2);
                    Midlet.drawText(g, EndScreen.completedLabels[Midlet.language], centerX, height / 15 + EndScreen.titleImage.getHeight() + 65, 2);
                }
                // Elapsed time is split into minutes and seconds. For example, 125 shows as 2 and
                // 5 with the localized labels.
                Midlet.drawText(g, (new StringBuffer
                                    (String.valueOf(GameData.elapsedTime / 60L))).append
                                (EndScreen.minutesLabels[Midlet.language]).append
                                (GameData.elapsedTime % 60L).append
                                (EndScreen.secondsLabels[Midlet.language]).toString(),
                                centerX, height / 15 + EndScreen.titleImage.getHeight() + 10, 2);
                return;
            case 7: 
                HelpScreen.paintHelp(g);
                return;
            case 8: 
                g.translate(- g.getTranslateX(),
                            - g.getTranslateY());
                // The game over scene draws the ground in world coordinates behind a black fill
                // covering the view, then resets the translation so the text uses screen
                // coordinates.
                g.translate(- GameData.cameraX, - GameData.cameraY);
                g.setColor(0);
                g.setClip(GameData.cameraX, GameData.cameraY, width + 1, height + 1);
                g.fillRect(GameData.cameraX, GameData.cameraY, width + 1, height + 1);
                GameData.drawGround(g);
                g.translate(- g.getTranslateX(), - g.getTranslateY());
                Midlet.drawText(g, "GAME OVER", centerX, sixthHeight, 2);
                // break and return act the same here, because nothing follows the switch.
                break;
            case 9: 
                GameData.paintMap(g);
                return;
            default:
                break;
        }
    }
}
