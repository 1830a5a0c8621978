import com.hellomoto.fullscreen.FullCn;

public final class GameScreen extends FullCn implements Runnable
{
    private static boolean backKeyHeld;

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
                actionFlags[2] = keyPressed[2] = true;
                return;

            case LEFT: // '\002'
                actionFlags[4] = keyPressed[4] = true;
                return;

            case RIGHT: // '\005'
                actionFlags[6] = keyPressed[6] = true;
                return;

            case DOWN: // '\006'
                actionFlags[8] = keyPressed[8] = true;
                return;

            case FIRE: // '\b'
                actionFlags[5] = keyPressed[5] = true;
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
            actionFlags[5] = keyPressed[5] = true;
            return;

        case -7: // '\uFFF9'
            actionFlags[13] = keyPressed[13] = true;
            return;

        case -6: // '\uFFFA'
            actionFlags[12] = keyPressed[12] = true;
            return;

        // '#' and '*' set only held state; keyPressed is never set for slots 10 and 11.
        case 35: // '#'
            actionFlags[11] = true;
            return;

        case 42: // '*'
            actionFlags[10] = true;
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
            actionFlags[key - 48] = true;
            return;
        }
        switch (getGameAction(key))
        {
        case UP: // '\001'
            actionFlags[2] = keyPressed[2] = true;
            return;

        case LEFT: // '\002'
            actionFlags[4] = keyPressed[4] = true;
            return;

        case RIGHT: // '\005'
            actionFlags[6] = keyPressed[6] = true;
            return;

        case DOWN: // '\006'
            actionFlags[8] = keyPressed[8] = true;
            return;

        case FIRE: // '\b'
            actionFlags[5] = keyPressed[5] = true;
            return;
        }
    }

    /**
     * Clears only actionFlags; keyPressed is left set until clearPressedEvents runs.
     */
    protected final void KEYRELEASED(int key)
    {
        if (backKeyHeld)
        {
            switch (getGameAction(key))
            {
            case UP: // '\001'
                actionFlags[2] = false;
                return;

            case LEFT: // '\002'
                actionFlags[4] = false;
                return;

            case RIGHT: // '\005'
                actionFlags[6] = false;
                return;

            case DOWN: // '\006'
                actionFlags[8] = false;
                return;

            case FIRE: // '\b'
                actionFlags[5] = false;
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
            actionFlags[13] = false;
            return;

        case -6: // '\uFFFA'
            actionFlags[12] = false;
            return;

        case -5: // '\uFFFB'
            actionFlags[5] = false;
            return;

        case 35: // '#'
            actionFlags[11] = false;
            return;

        case 42: // '*'
            actionFlags[10] = false;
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
            actionFlags[key - 48] = false;
            return;
        }
        switch (getGameAction(key))
        {
        case UP: // '\001'
            actionFlags[2] = false;
            return;

        case LEFT: // '\002'
            actionFlags[4] = false;
            return;

        case RIGHT: // '\005'
            actionFlags[6] = false;
            return;

        case DOWN: // '\006'
            actionFlags[8] = false;
            return;

        case FIRE: // '\b'
            actionFlags[5] = false;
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
        pointerDown = true;
        pointerX = x;
        pointerY = y;
    }

    protected final void pointerReleased(int x, int y)
    {
        pointerDown = false;
        // Stays true after release until other code clears it; nothing in this class resets it.
        pointerReleased = true;
        pointerX = x;
        pointerY = y;
    }

    /**
     * Slot count 14 must match the length of both arrays: digits take slots 0 to 9, then '*', '#'
     * and the two softkeys take 10 to 13.
     */
    static void clearHeldKeys()
    {
        for (int i = 0; i < 14; i++)
            actionFlags[i] = false;

    }

    static void clearPressedEvents()
    {
        for (int i = 0; i < 14; i++)
            keyPressed[i] = false;

    }

    static GameScreen instance;
    static boolean running;
    // Set on key press only; cleared by clearPressedEvents
    static boolean keyPressed[] = new boolean[14];
    // Set while a key is held down
    static boolean actionFlags[] = new boolean[14];
    static boolean pointerDown;
    static boolean pointerReleased;
    public static int pointerX;
    public static int pointerY;
}
