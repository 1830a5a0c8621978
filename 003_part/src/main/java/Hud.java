// The bar the units share and the HUD mode.
public final class Hud {
    static int[] sharedBar;
    static int mode;
}
