import javax.microedition.lcdui.Graphics;

// The alert level of the stage and the unit whose health bar the HUD shows on the last stage.
public final class Unit2 extends GameObject {

    public static GameObject activeHero;
    public static int alertLevel;
    public static boolean alarmed;

    Unit2(int type, int x, int y, int[] params) {
        super(type, x, y, params);
    }

    public static void resetAlert() {
        activeHero = GameObject.player;
        alertLevel = 0;
        alarmed = false;
    }

    public static void drawHealthBar(Graphics g) {
        g.setColor(0xff0000);
        g.fillRect(110, 4, 100 * activeHero.health / activeHero.maxHealth, 4);
    }
}
