/*
 * Static helpers that round doubles to ints and take signs.
 */
package unnamed;

public final class MathUtil {

    private MathUtil() {}

    public static int round(double f) {
        return (int) Math.floor(f + 0.5);
    }

    public static int signum(double f) {
        // Zero counts as positive, giving +1.
        return (f >= 0)? +1 : -1;
    }

    public static int signum(int i) {
        return (i >= 0)? +1 : -1;
    }
}
