/*
 * Runs a vertical crushing press and its trigger button on a tile map. The first two player spawns
 * fix the press column and its top and bottom stops, and a named anchor places the button. Each
 * update either starts the cycle when a player overlaps the button, or moves the press down and
 * then back up. Touching players are carried along, and any that collide while pushed take heavy
 * damage. The cycle timer is static, so all plates share one cycle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final public class PressPlate
    extends PositionedObject
{
    private int topY, bottomY, triggerY;
    public int width, height;
    private CachedImage pressImage;
    /**
     * -1 means idle; otherwise it is the time since the cycle began, advanced by 1/fps per update.
     */
    public static float pressTimer = -1;
    private CachedImage buttonImage;
    private ShortPoint buttonPoint;

    private int centerX;

    public PressPlate(TileMap tiles)
    {
        super(0,0);
        ShortPoint[] spawns = tiles.getPlayerSpawns();
        if(spawns != null)
        {
            // The first spawn is the top stop and the second the bottom stop. A pair further apart
            // horizontally than vertically is rejected.
            ShortPoint a = spawns[0], b = spawns[1];
            int dx = Math.abs(a.offsetX-b.offsetX), dy = Math.abs(a.offsetY-b.offsetY);
            if(dx >= dy) throw new IllegalStateException("Horizontal press is not supported yet");

            centerX = (a.offsetX + b.offsetX)/2;
            topY = a.offsetY;
            bottomY = b.offsetY;
            // The trigger height is a quarter of the way down: with stops at 40 and 200 it is 80.
            triggerY = topY + (bottomY-topY)/4;

            SpriteMetadata meta = new SpriteMetadata("/objects/press.gof");
            width = meta.frameWidth;
            height = meta.frameHeight;

            setX(centerX);
            setY(topY);

            ShortPoint mainRect = meta.secondaryRects[0][0];
            mainRect.translate(0, -height/2); // change y-coordinate of rectangle to point at the top
                                              // of press

            pressImage = new CachedImage("/objects/press.gof");
            buttonImage = new CachedImage("/objects/button.gof");
            buttonPoint = tiles.getNamedAnchor("PB");
        }
    }

    public final void draw(Graphics g, int scrollX, int scrollY)
    {
        // Both images are drawn centered on their points. The button image holds two frames side
        // by side, and the right one is shown while a cycle runs.
        g.drawImage(pressImage.getImage(), getCellX()-scrollX - width/2, getCellY()-scrollY - height/2, Graphics.TOP | Graphics.LEFT);
        Image buttonImg = buttonImage.getImage();
        int i = (pressTimer > -1) ? 1 : 0, w = buttonImg.getWidth()/2, h = buttonImg.getHeight();
        g.drawRegion(buttonImg, i*w, 0, w, h, Sprite.TRANS_NONE, buttonPoint.offsetX - scrollX - w/2, buttonPoint.offsetY - scrollY - h/2, Graphics.TOP | Graphics.LEFT);
    }

    public final int getWidth()
    {
        return width;
    }

    public final int getHeight()
    {
        return height;
    }

    public final void update(double fps, Chopper[] players, double speed)
    {
        // Timer values below AT_SPEED move the press down, higher values move it up, and reaching
        // TOTAL_TIME ends the cycle.
        final float AT_SPEED = 200F, TOTAL_TIME = 500F;
        double move = 0;
        if(pressTimer > -1)
        {
            double y1 = getY();
            if(pressTimer < AT_SPEED) // going down
            {
                // Moves speed/fps per update; fps 20 and speed 40 give 2 units. Once the rounded
                // position reaches a stop it is clamped there, the press stops changing, and
                // changed becomes false.
                move = 1/fps * speed;
                if(getCellY() < bottomY) setY(getY() + move);
                else setY(bottomY);
            }
            else // going up
            {
                move = -1/fps * speed;
                if(getCellY() > topY) setY(getY() + move);
                else setY(topY);
            }

            // Players are pushed only on updates where the press actually moved.
            boolean changed = y1 != getY();

            if(pressTimer < TOTAL_TIME)
            {
                pressTimer += 1/fps;
                for(int i = 0; i < players.length; i++)
                {
                    Chopper player = players[i];
                    if(isTouching(player))
                    {
                        if(changed)
                        {
                            // A touching player moves by the same amount. If moveAndCollide then
                            // reports a collision, the player takes 1000 damage.
                            player.setY(player.getY() + move);
                            if(player.moveAndCollide(false))
                            {
                                player.damage(1000, -1);
                            }
                        }
                    }
                }
            }
            else
            {
                pressTimer = -1;
            }
        }
        else
        {
            // When idle, a player starts the cycle if its box overlaps the button box: the center
            // distance on each axis must be within half the summed sizes. With widths 16 and 10,
            // centers up to 13 apart count.
            for(int i = 0; i < players.length; i++)
            {
                Chopper player = players[i];
                int w1 = (player.getWidth() + buttonImage.width)/2;
                if(Math.abs(player.getCellX() - buttonPoint.offsetX) <= w1)
                {
                    int h1 = (player.getHeight() + buttonImage.height)/2;
                    if(Math.abs(player.getCellY() - buttonPoint.offsetY) <= h1)
                    {
                        pressTimer = 0;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Tests the bounding boxes first. Then each chopper collision point, an offset from the
     * chopper's cell, is moved into press image coordinates and tested against the press's opaque
     * pixels.
     */
    private boolean isTouching(Chopper chopper)
    {
        if(GeometryUtil.overlaps(this, chopper))
        {
            int offsetX = getCellX() - width/2 - chopper.getCellX(),
                offsetY = getCellY() - height/2 - chopper.getCellY();

            ShortPoint[] collisionPoints = chopper.getCollisionPoints();
            for(int i = 0; i < collisionPoints.length; i++)
            {
                ShortPoint point = collisionPoints[i];
                if(isSolidAt(point.offsetX-offsetX, point.offsetY-offsetY)) return true;
            }
        }
        return false;
    }

    public final boolean isSolidAt(int x, int y)
    {
        return CachedImage.isSolidAt(pressImage.getImage(), x,y, false, false);
    }

    /**
     * Pressed during the downward phase, and after it while the press is still below the trigger
     * height.
     */
    public final boolean isPressed()
    {
        if((pressTimer >= 0 && pressTimer < 200) || (pressTimer >= 0 && getY() > triggerY)) return true;
        return false;
    }
}
