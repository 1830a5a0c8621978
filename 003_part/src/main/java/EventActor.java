// The actor records of type 1, 5 and 205.
public final class EventActor extends GameObject {

    EventActor(int type, int x, int y, int[] params) {
        super(type, x, y, params);
    }

    static void reset() {
    }

    void link() {
    }
}
