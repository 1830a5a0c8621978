/*
 * Stores a position and a velocity as floats behind double accessors. Subclasses get a default
 * size of zero and no solid pixels, which they can override.
 */
package unnamed;

public class PositionedObject
{
    private float x, y, dx, dy;

    public PositionedObject(int startX, int startY)
    {
        setX(startX);
        setY(startY);
    }

    public final double getX()
    {
        return x;
    }

    public final double getY()
    {
        return y;
    }

    /**
     * Values are narrowed to float, so precision beyond float is lost on each store.
     */
    final public void setX(double x)
    {
        this.x = (float)x;
    }

    final public void setY(double y)
    {
        this.y = (float)y;
    }

    public final double getDx()
    {
        return dx;
    }

    public final double getDy()
    {
        return dy;
    }

    public final void setDx(double dx)
    {
        this.dx = (float)dx;
    }

    public final void setDy(double dy)
    {
        this.dy = (float)dy;
    }

    public int getWidth()
    {
        return 0;
    }

    public int getHeight()
    {
        return 0;
    }

    /**
     * Rounds the float position to the integer pixel used for drawing and for collision offsets.
     */
    public final int getCellX()
    {
        return MathUtil.round(x);
    }

    public final int getCellY()
    {
        return MathUtil.round(y);
    }

    public boolean isSolidAt(int x, int y)
    {
        return false;
    }
}
