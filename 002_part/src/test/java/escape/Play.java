package escape;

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
            emu.key(languageKey);
        }
        emu.key(-5);
        emu.waitFor("main menu", 20000, () -> scene(emu) == 3);
        return emu;
    }

    static String item(Emulator emu) {
        String[][] labels = (String[][]) emu.getStatic("GameAssets", "labelTable");
        return labels[(Integer) emu.getStatic("GameAssets", "menuPage")][(Integer) emu.getStatic("GameAssets", "menuIndex")];
    }

    /** Scrolls the main menu right to the item and selects it. */
    static void choose(Emulator emu, String label) {
        for (int i = 0; i < 8 && !item(emu).equals(label); i++) {
            String before = item(emu);
            // A tap landing between the frame's key read and its clearKeyPresses() is dropped, so it is repeated.
            for (int tap = 0; tap < 3 && item(emu).equals(before) && (Integer) emu.getStatic("GameAssets", "scrollOffset") == 0; tap++) {
                emu.key(-4);
                Emulator.sleep(500);
            }
            emu.waitFor("menu slide", 3000, () -> !item(emu).equals(before) && (Integer) emu.getStatic("GameAssets", "scrollOffset") == 0);
        }
        emu.key(-5);
    }

    /** Loads a level the way the menu and the level end do, and waits until it plays. */
    static void level(Emulator emu, int n) {
        emu.callStatic("GameData", "loadLevel", n);
        emu.waitFor("level " + n + " playing", 20000, () -> scene(emu) == 1 && (Integer) get(emu, "lifeCount") == n);
    }

    private Play() {
    }
}
