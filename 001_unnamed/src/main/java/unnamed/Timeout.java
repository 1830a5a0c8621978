/*
 * Holds a one-shot deadline where -1 means idle and 0 means waiting to be armed; armDeadline
 * replaces only 0 with the current time.
 */
package unnamed;

public class Timeout {
    public int slot; // Time-slot for this timeout.
    public long deadline = -1; // Time when this timeout expires.

    public Timeout(int defaultTicks) {
        this(defaultTicks, 0);
    }

    public Timeout(int defaultTicks, long defaultDeadline) {
        slot = defaultTicks;
        deadline = defaultDeadline;
    }

    public final void armDeadline(long currentTime) {
        if (deadline == 0) deadline = currentTime;
    }

    /**
     * Idle (-1) reports expired; 0 never does; a passed deadline fires once and resets to -1.
     */
    public final boolean isExpired(long currentTime) {
        if (deadline != -1) {
            if (deadline != 0 && currentTime > deadline) {
                deadline = -1;
                return true;
            }
            else return false;
        }
        else return true;
    }

}
