import harness.Emulator;

/** Starts GloftGRAW on the 320x240 device and reads GameScreen's state, as the tests share it. */
final class Game {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static Emulator start(java.io.File rms) {
        return rms == null ? Emulator.start("target/003_part.jar", "--device", "device/device.xml")
                : Emulator.start("target/003_part.jar", rms, "--device", "device/device.xml");
    }

    static int state(Emulator emu) {
        return (Integer) emu.getStatic("GameScreen", "currentMusic");
    }

    static Object get(Emulator emu, String field) {
        return emu.getStatic("GameScreen", field);
    }

    static void waitState(Emulator emu, int state, long millis) {
        emu.waitFor("state " + state + " (at " + state(emu) + " step " + get(emu, "introStep") + " timer " + get(emu, "textTimer") + " blocks " + emu.getStatic("SpriteSheet", "lineBlockCount") + ")", millis, () -> state(emu) == state);
    }

    /** Boot, story text, the sound prompt (Select) and the title, to the main menu. */
    static Emulator toMenu(java.io.File rms) {
        Emulator emu = start(rms);
        waitState(emu, 11, 60000);
        tap(emu, SELECT);
        waitState(emu, 12, 5000);
        tap(emu, SELECT);
        waitState(emu, 13, 5000);
        return emu;
    }

    /** Waits until KEYPRESSED takes keys: no frames of locked input left. */
    static void ready(Emulator emu) {
        emu.waitFor("input to be taken", 5000, () -> (Integer) get(emu, "lockFrames") == 0);
    }

    /**
     * Taps {@code key} once the game takes input, held until the frame that commits it has run: two
     * taps within one frame would make one press, and a key read as held needs a frame with it down.
     */
    static void tap(Emulator emu, int key) {
        ready(emu);
        emu.press(key);
        emu.handled();
        int frame = (Integer) get(emu, "frameCount");
        emu.waitFor("two frames with the key down", 3000, () -> (Integer) get(emu, "frameCount") > frame + 1);
        emu.release(key);
        emu.handled();
    }

    /** Select through the mission's opening dialogs until the leader takes the keys. */
    static void skipDialogs(Emulator emu) {
        emu.waitFor("the leader under the keys", 20000, () -> {
            if ((Boolean) get(emu, "dialogActive")) tap(emu, SELECT);
            return !(Boolean) get(emu, "busy") && !(Boolean) get(emu, "dialogActive")
                    && (Integer) Emulator.get(emu.getStatic("Unit", "hero"), "actionState") >= 128;
        });
    }

    /** Walks the leader with {@code key} held until {@code what} holds; a dialog that opens on the way holds him until it is closed. */
    static void walk(Emulator emu, int key, String what, java.util.function.BooleanSupplier cond) {
        emu.waitFor(what, 10000, () -> {
            if ((Boolean) get(emu, "dialogActive")) tap(emu, SELECT);
            else emu.press(key);
            return cond.getAsBoolean();
        });
        emu.release(key);
    }

    /** Moves the main menu cursor to item {@code item} and selects it. */
    static void pick(Emulator emu, int item) {
        for (int i = 0; i < 10 && (Integer) get(emu, "subState") != item; i++) {
            tap(emu, DOWN);
        }
        tap(emu, SELECT);
    }
}
