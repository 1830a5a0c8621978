package escape;

import java.util.function.BooleanSupplier;

import harness.Emulator;

/** Steps a player takes through the real Midlet: to the main menu, through menu items, into a level. */
final class Play {
    static final String JAR = "target/002_part.jar";

    static int scene(Emulator emu) {
        return (Integer) emu.getStatic("GameScreen", "scene");
    }

    static Object get(Emulator emu, String field) {
        return emu.getStatic("GameData", field);
    }

    /** Starts the suite, picks the language offered on the splash and waits for the main menu. */
    static Emulator toMenu(Emulator emu, int languageKey) {
        emu.waitFor("language choice", 20000, () -> scene(emu) == 5 && (Integer) emu.getStatic("MenuScreen", "tick") == 64);
        if (languageKey != 0) {
            int selection = (Integer) emu.getStatic("MenuScreen", "selection");
            tap(emu, languageKey, () -> (Integer) emu.getStatic("MenuScreen", "selection") != selection);
        }
        tap(emu, -5, () -> (Integer) emu.getStatic("MenuScreen", "tick") != 64);
        emu.waitFor("main menu", 20000, () -> scene(emu) == 3);
        return emu;
    }

    /**
     * Taps a key on a menu scene and waits until the game loop has taken it: each frame clears the
     * presses it read. A press that lands between that read and the clear is lost, as a user's
     * would be, so the tap is given again while {@code moved} shows nothing came of it.
     */
    static void tap(Emulator emu, int code, BooleanSupplier moved) {
        boolean[] pressed = (boolean[]) emu.getStatic("GameScreen", "keyPressed");
        for (int tap = 0; tap < 3; tap++) {
            emu.press(code);
            emu.handled();
            emu.waitFor("the game loop to take the key", 3000, () -> {
                for (boolean p : pressed) if (p) return false;
                return true;
            });
            boolean done = moved.getAsBoolean();
            if ((Boolean) emu.getStatic("GameScreen", "running")) emu.release(code); // exit ends the loop
            if (done) return;
        }
        throw new AssertionError("three taps of key " + code + " came to nothing");
    }

    static String item(Emulator emu) {
        String[][] labels = (String[][]) emu.getStatic("GameAssets", "labelTable");
        return labels[(Integer) emu.getStatic("GameAssets", "menuPage")][(Integer) emu.getStatic("GameAssets", "menuIndex")];
    }

    /** Slides the main menu right to the item. */
    static void moveTo(Emulator emu, String label) {
        for (int i = 0; i < 8 && !item(emu).equals(label); i++) {
            String before = item(emu);
            tap(emu, -4, () -> (Integer) emu.getStatic("GameAssets", "scrollOffset") != 0);
            emu.waitFor("menu slide", 3000, () -> !item(emu).equals(before) && (Integer) emu.getStatic("GameAssets", "scrollOffset") == 0);
        }
    }

    /** Slides the main menu right to the item and selects it. */
    static void choose(Emulator emu, String label) {
        moveTo(emu, label);
        tap(emu, -5, () -> scene(emu) != 3 || (Integer) emu.getStatic("GameAssets", "levelSelect") != 0 || !item(emu).equals(label));
    }

    /**
     * Puts the game loop on the loading scene, as the game does before it drops or loads a level,
     * and waits until a loading frame has run (the bar moves 5 a frame up to the progress), so no
     * frame of the level runs on while the test changes it.
     */
    static void toLoading(Emulator emu) {
        emu.setStatic("Messages", "frame", 0);
        emu.setStatic("Messages", "progress", 5);
        emu.setStatic("GameScreen", "scene", 4);
        emu.waitFor("a loading frame", 3000, () -> (Integer) emu.getStatic("Messages", "frame") == 5);
    }

    /** Loads a level the way the menu and the level end do, and waits until it plays. */
    static void level(Emulator emu, int n) {
        emu.callStatic("GameData", "loadLevel", n);
        emu.waitFor("level " + n + " playing", 20000, () -> scene(emu) == 1 && (Integer) get(emu, "lifeCount") == n);
    }

    private Play() {
    }
}
