/*
 * A projectile fired by a Chopper. While flying, each update moves it by its velocity times
 * deltaSeconds divided by GeometryUtil.getZoom(). Hitting the leader chopper, one of the leader's
 * active rockets or a level cell with a nonzero collision type switches it to explosion state 2.
 * The state is 0 when idle and 1 when flying, and it counts from 2 up to 40 before returning to 0.
 * The images and frame size are loaded once in the static initializer and shared by every bullet.
 * writeState and the read methods move position and state through a DataBuffer.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Bullet
    extends PositionedObject
{
    /**
     * 0 idle, 1 flying, 2 to 40 exploding; render and update compare against these values
     * directly.
     */
    public byte state = 0;
    
    public Chopper game;
    
    private static CachedImage bulletImage;
    private static CachedImage bangImage;

    private static int frameWidth, frameHeight, frameCount;
    
    public Bullet(Chopper game)
    {
        super(0, 0);
        this.game = game;
        state = STATE_IDLE;
    }
    
    public void render(Graphics g, int viewportX, int viewportY)
    {
        // A flying bullet draws the current frame of a horizontal strip, centred on its cell
        // position minus the viewport.
        if (state == 1)
        {
            g.drawRegion(
                bulletImage.getImage(),
                frame * frameWidth,
                0,
                frameWidth,
                frameHeight,
                0,
                getCellX() - viewportX,
                getCellY() - viewportY,
                Graphics.HCENTER | Graphics.VCENTER);
        }
        else if (state == 2)
        {
            // Only state 2 draws the bang image; the later explosion states up to STATE_DEAD draw
            // nothing.
            g.drawImage(
                bangImage.getImage(),
                getCellX() - viewportX,
                getCellY() - viewportY,
                Graphics.HCENTER | Graphics.VCENTER);            
        }
    }

    public final void update(double deltaSeconds)
    {
        if (this.state == STATE_ALIVE)
        {
            double p = GeometryUtil.getZoom();
            
            // Cycles through the strip; frameCount is 0 if the static load failed, and the modulo
            // then throws.
            frame = (byte) ((frame + 1) % frameCount);
            
            // move may switch the state to 2, which ends flying in the same update.
            move(p, deltaSeconds);
        }
        else if (this.state >= STATE_ALIVE)
        {
            // Explosion animation counts up, then the bullet becomes idle
            if (this.state < STATE_DEAD)
            {
                // Entering state 2 takes 38 increments to reach 40 and one more update to become
                // idle.
                this.state++;
            }
            else
            {
                this.state = STATE_IDLE;
            }
        }
        
    }

    public static final byte STATE_IDLE = 0;

    public static final byte STATE_ALIVE = 1;
    
    public static final byte STATE_DEAD = 40;
    
    /**
     * Position is updated before the hit test, so the explosion happens at the new spot. For dx
     * 60, zoom 2 and deltaSeconds 0.5 the bullet moves 15 units in x.
     */
    public void move(double p, double deltaSeconds)
    {
        double dy = getDy();
        double dx = getDx();
        
        double oldX = getX();
        double oldY = getY();
        
        double bdx = deltaSeconds * (dx / p);
        double bdy = deltaSeconds * (dy / p); 
        
        setX(oldX + bdx);
        setY(oldY + bdy);
        
        if (hitTarget())
        {
            game.midlet.playSound(2);
            this.state = 2;
            return;
        }         
    }

    public final boolean isActive()
    {
        if (state == STATE_ALIVE)
        {
            return true;
        }
        return false;
    }

    /**
     * reset runs before the state and motion are set, so an overriding reset cannot clobber the
     * new shot.
     */
    public final void fire(double x, double y, double dx, double dy)
    {
        reset();
        this.state = STATE_ALIVE;
        setX(x);
        setY(y);
        setDx(dx);
        setDy(dy);
    }
    
    /**
     * Tests in this order and stops at the first hit: the leader, then the leader's active
     * rockets, then the level cell. A leader hit deals 500 damage credited to this game's
     * chopperIndex, and a rocket hit makes that rocket explode.
     */
    public boolean hitTarget()
    {
        Chopper leader = game.leader;
        if (collidesWith(leader))
        {
            leader.damage(500, game.chopperIndex);
            return true;
        }
        
        Rocket[] baskets = leader.baskets;
        for (int i = 0; i < baskets.length; i++)
        {
            Rocket rocket;
            if ((rocket = baskets[i]).isActive())
            {
                if (collidesWith(rocket))
                {
                    rocket.explode();
                    return true;
                }
            }
        }
        
        int cellX, cellY;
        // Any nonzero collision type at the bullet's cell counts as a hit.
        if (game.level.getCollisionType(
            (cellX = getCellX()), (cellY = getCellY()), true) != 0)
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * First a box test on the other object's half extents around its cell position, inclusive on
     * the left and top and exclusive on the right and bottom. Then a per-point test in the other
     * object's local coordinates. For an object at x 100 with width 20, x 90 to 109 pass, and a
     * bullet at 95 is checked at local x 5.
     */
    public final boolean collidesWith(PositionedObject other)
    {
        if (other != null)
        {
            int x = other.getWidth() / 2;
            int y = other.getHeight() / 2;
            int cellX, cellY;
            if (other.getCellX() - x <= (cellX = getCellX()) &&
                other.getCellX() + x > cellX &&
                other.getCellY() - y <= (cellY = getCellY()) &&
                other.getCellY() + y > cellY)
            {
                if (other.isSolidAt(
                    cellX - (other.getCellX() - other.getWidth() / 2),
                    cellY - (other.getCellY() - other.getHeight() / 2)))
                {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    public void reset()
    {
        
    }
    
    /**
     * Writes x, y and state in that order; readState and readStateScaled read the same order.
     */
    public void writeState(DataBuffer buffer) throws IOException
    {
        buffer.writeFloat((float) getX());
        buffer.writeFloat((float) getY());
        buffer.writeByte(state);
    }
    
    public void readState(DataBuffer dataBuffer) throws IOException
    {
        setX(dataBuffer.readFloat());
        setY(dataBuffer.readFloat());
        state = (byte) dataBuffer.readByte();
    }        
    
    /**
     * Multiplies only the position by scale; the state byte is copied as is.
     */
    public void readStateScaled(DataBuffer dataBuffer, float scale) throws IOException
    {
        setX(dataBuffer.readFloat() * scale);
        setY(dataBuffer.readFloat() * scale);
        state = (byte) dataBuffer.readByte();
    }    

    
    /**
     * Shared by every bullet; a load failure is only logged, which leaves the images null and the
     * frame sizes 0.
     */
    static
    {
        try
        {
            SpriteMetadata md = new SpriteMetadata("/objects/bullet.gof");
            frameCount = md.count;
            frameWidth = md.frameWidth;
            frameHeight = md.frameHeight;
            bulletImage = new CachedImage("/objects/bullet.gof");
            bangImage = new CachedImage("/objects/bullet_bang.gof");
        }
        catch (Exception e)
        {
            LogCollector.logError("Error loading bullets", e);
        }
    }    
    
    private byte frame = 0;
}
