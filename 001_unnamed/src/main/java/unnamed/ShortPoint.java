/*
 * Mutable point storing both coordinates as shorts, with value equality and a bracketed text form.
 */
package unnamed;

public final class ShortPoint {

    public short offsetX, offsetY;

    public ShortPoint(int x, int y) {
        this.offsetX = (short) x;
        this.offsetY = (short) y;
    }

    /**
     * Compound assignment narrows each sum to short, so moving past 32767 wraps to negative
     * values.
     */
    public final void translate(int dx, int dy) {
        offsetX += dx;
        offsetY += dy;
    }

    public final boolean equals(Object o) {
        ShortPoint p;
        return ((p = (ShortPoint) o).offsetX == offsetX) && (p.offsetY == offsetY);
    }

    public final String toString() {
        return new StringBuffer().append("(").append(offsetX).append(";").append(offsetY).append(")").toString();
    }
}
