package unnamed;

public final class Stopwatch extends Timeout {
    /** Creates a new instance of Stopwatch */
    public Stopwatch(Chopper hemsSupplier) {
        // The deadline starts at -1; reset sets it to 0.
        super(12);
        this.deadline = -1;
    }

    public final void reset() {
        deadline = 0;
    }
}
