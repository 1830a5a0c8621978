// The actor records of type 1, 5 and 205. Kind 100 is an enemy soldier.
public final class EventActor extends GameObject {

    EventActor(int type, int x, int y, int[] params) {
        super(type, x, y, params);
        // Bits 1 and 2: the squad's findTarget takes these records as targets.
        stateFlags |= 3;
    }

    // A soldier walks toward a live squad unit within 160 pixels, one pixel a tick, and from 48
    // pixels fires at it every 20 frames for 10 through the unit's onHurt. Shot to no health, it
    // drops out like any spent object.
    public void updateBehaviour() {
        if (kind != 100) {
            super.updateBehaviour();
            return;
        }
        if (health <= 0) {
            deactivate();
            return;
        }
        velocityX = velocityY = 0;
        for (int i = 0; i < activeCount; i++) {
            GameObject unit = activeObjects[i];
            if (unit instanceof Unit && unit.health > 0 && GameScreen.withinRadius(position, unit.position, 40960)) {
                // Status 6 shows it as an enemy on the minimap.
                status = 6;
                direction = GameScreen.dirOctant(unit.position, position);
                setDirectionSequence(0, 2);
                if (!GameScreen.withinRadius(position, unit.position, 12288)) {
                    // moveStep then moves it by this velocity, stopped by blocked tiles.
                    velocityX = directionTable[direction << 1][0];
                    velocityY = directionTable[direction << 1][1];
                } else if (GameScreen.frameCounter % 20 == 0) {
                    GameScreen.addLine(2, unit.position[0] - position[0] >> 8, unit.position[1] - position[1] >> 8, (position[0] >> 8 << 16) + (position[1] >> 8));
                    unit.onHurt(this, 10);
                }
                return;
            }
        }
    }

    static void reset() {
    }

    void link() {
    }
}
