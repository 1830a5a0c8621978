// The actor records of type 1, 5 and 205.
public final class EventActor extends GameObject {

    EventActor(int type, int x, int y, int[] params) {
        super(type, x, y, params);
        // Bits 1 and 2: the squad's findTarget takes these records as targets.
        stateFlags |= 3;
    }

    static void reset() {
    }

    void link() {
    }
}
