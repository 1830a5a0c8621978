/*
 * A bomb falls from the map's start anchor. Choppers can catch and carry it, it bounces off walls
 * and choppers, and it scores when it drops through a player's basket line. init reads sprite
 * metadata and map anchors; onStart resets; onStop advances one tick. In onStop, altitude acts as
 * a countdown: above -70 the bomb moves, between -80 and -70 it explodes and damages overlapping
 * choppers, and below -100 it respawns. paint draws the phase altitude is in. readState,
 * writeState and update carry altitude and position through a DataBuffer in the same order.
 * Per-player arrays built in init are indexed in step with the inherited items array.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Bomb extends CounterGrid {
    private CachedImage bombImage;
    private int frameWidth;
    private int frameHeight;
    private int framesPerRow;
    private ShortPoint startPoint;
    private ShortPoint[] hitPoints;
    public PositionedObject position = new PositionedObject(0, 0);
    /**
     * Counts down each tick; a score sets it to -68 and leaving the map sets it to -80, and these
     * thresholds pick the phase in onStop and paint.
     */
    private float altitude = 150.0F;
    private float initialFallSpeed = 0.1F;
    private float fallSpeed = 0.01F;
    private float acceleration = 0.001F;
    /**
     * Ticks after a release during which tryCatch ignores the last carrier entirely and no chopper
     * can catch the bomb.
     */
    private float catchCooldown = 0.0F;
    private Chopper lastCaught = null;
    public Chopper caughtBy = null;
    private boolean[] isVertical;
    private int[] basketEdge;
    private ShortPoint[][] basketSegments;
    public int dropTileId;
    public int restTileId;
    public int[] gateTileIds;

    public final void init(TileMap map, Chopper[] choppers, GameScreen game, int threshold) {
        super.init(map, choppers, game, threshold);

        try {
            SpriteMetadata metadata = new SpriteMetadata("/objects/bomb.gof");
            this.frameWidth = metadata.frameWidth;
            this.frameHeight = metadata.frameHeight;
            // The strip is split into two halves of framesPerRow frames each; paint uses the
            // second half once altitude is negative.
            this.framesPerRow = metadata.count / 2;
            this.bombImage = new CachedImage("/objects/bomb.gof");
            this.startPoint = map.getBlueAnchor();
            ShortPoint[] anchors = map.getColorAnchors();
            this.basketSegments = new ShortPoint[choppers.length][];
            this.isVertical = new boolean[choppers.length];
            this.basketEdge = new int[choppers.length];

            // two anchors per player describe the basket
            for(int i = 0; i < choppers.length; ++i) {
                ShortPoint[] segment = new ShortPoint[2];

                for(int j = 0; j < 2; ++j) {
                    segment[j] = anchors[i * 2 + j];
                }

                ShortPoint first = segment[0];
                ShortPoint second = segment[1];
                int dx = first.offsetX - second.offsetX;
                int dy = first.offsetY - second.offsetY;
                // Anchors (10,50) and (60,52) give dx -50 and dy -2, so isVertical is true and
                // basketEdge is the mean y, 51; otherwise the edge is the mean x.
                this.isVertical[i] = Math.abs(dx) > Math.abs(dy);
                this.basketEdge[i] = this.isVertical[i] ? (first.offsetY + second.offsetY) / 2 : (first.offsetX + second.offsetX) / 2;
                this.basketSegments[i] = segment;
            }

            this.hitPoints = metadata.primaryRects[0];

            for(int i = 0; i < this.hitPoints.length; ++i) {
                // Shifting by half a frame makes hit points relative to the bomb's center, which
                // is what position holds; a point at (3,4) in a 16x16 frame becomes (-5,-4).
                this.hitPoints[i].translate(-this.frameWidth / 2, -this.frameHeight / 2);
            }

            // Tile indexes of the first anchors named GD and RD, and of every anchor named GA,
            // looked up through map.indexOf.
            this.dropTileId = map.indexOf(map.findAnchorsByName("GD")[0]);
            this.restTileId = map.indexOf(map.findAnchorsByName("RD")[0]);
            ShortPoint[] gateAnchors = map.findAnchorsByName("GA");
            this.gateTileIds = new int[gateAnchors.length];

            for(int i = 0; i < this.gateTileIds.length; ++i) {
                this.gateTileIds[i] = map.indexOf(gateAnchors[i]);
            }
        } catch (Exception e) {
            // A failure while loading is only logged, so fields set after the failing step keep
            // their defaults.
            game.logCollector.logError("Can't load bomb", e);
        }

    }

    public final void onStart() {
        this.reset2();
    }

    private void reset2() {
        this.altitude = 150.0F;
        this.position.setX(this.startPoint.offsetX);
        this.position.setY(this.startPoint.offsetY);
        this.position.setDx(0.0);
        // Starts with no sideways motion and a small downward speed.
        this.position.setDy(0.1);
        this.fallSpeed = this.initialFallSpeed;
        this.caughtBy = null;
        this.lastCaught = null;
    }

    public final void onStop() {
        double zoom = GeometryUtil.getZoom();
        // Fall speed grows by acceleration/zoom per tick up to 1; at zoom 1 it climbs from 0.1 by
        // 0.001 and reaches the cap after 900 ticks.
        this.fallSpeed = (float)((double)this.fallSpeed + (double)this.acceleration / zoom);
        if (this.fallSpeed > 1.0F) {
            this.fallSpeed = 1.0F;
        }

        this.altitude = (float)((double)this.altitude - (double)this.fallSpeed / zoom);
        if (this.caughtBy != null) {
            // A carrier with urgent 1 and an unlocked basket lets go. The bomb takes the
            // chopper's velocity, the basket locks, and a 30-tick cooldown starts.
            if (this.caughtBy.urgent == 1 && !this.caughtBy.pendingReset) {
                this.caughtBy.urgent = 0;
                this.position.setDx(this.caughtBy.getDx());
                this.position.setDy(this.caughtBy.getDy());
                this.lastCaught = this.caughtBy;
                this.caughtBy.pendingReset = true;
                this.caughtBy = null;
                this.catchCooldown = 30.0F;
            }
        } else if (this.catchCooldown > 0.0F) {
            // The cooldown falls by 1/zoom per tick, so 30 lasts 30 ticks at zoom 1 and 60 at zoom
            // 0.5; each cooling tick clears the last carrier's pendingReset.
            this.catchCooldown = (float)((double)this.catchCooldown - 1.0 / zoom);
            if (this.lastCaught != null) {
                this.lastCaught.pendingReset = false;
            }
        }

        Chopper chopper;
        if (this.altitude > -70.0F) {
            // Runs before the move, so a contact this tick both changes velocity and counts as
            // blocked below.
            boolean blocked = this.tryCatch();
            double dx = this.position.getDx();
            double dy = this.position.getDy();
            double x = this.position.getX();
            double y = this.position.getY();
            if (this.caughtBy == null) {
                // X and Y move separately so a wall on one axis undoes only that axis; a blocked
                // axis returns to its old coordinate and reverses at half speed, e.g. dx 0.6
                // becomes -0.3.
                double stepX = dx / zoom * (double)this.model.scale;
                this.position.setX(x + stepX);
                if (blocked || this.hitsWall()) {
                    dx = -dx / 2.0;
                    this.position.setX(x);
                }

                double stepY = dy / zoom * (double)this.model.scale;
                this.position.setY(y + stepY);
                if (blocked || this.hitsWall()) {
                    dy = -dy / 2.0;
                    this.position.setY(y);
                }

                // Gravity adds 0.1/zoom while the vertical speed is below Chopper.maxSpeed in
                // size.
                if (Math.abs(dy) < (double)Chopper.maxSpeed) {
                    this.position.setDy(dy + 0.1 / zoom);
                }

                // Drag of 0.02/zoom toward zero each tick: dx 0.5 becomes 0.48 at zoom 1.
                this.position.setDx(dx - (double)MathUtil.signum(dx) * 0.02 / zoom);
            } else {
                ShortPoint tail = Chopper.tailOffset;
                // While carried, the bomb hangs at the carrier's tail offset and its own velocity
                // is not applied.
                this.position.setX((double)this.caughtBy.getX() + tail.offsetX);
                this.position.setY((double)this.caughtBy.getY() + tail.offsetY);
            }

            // Uses the x from before this tick's move; going more than 20 pixels past either side
            // sets altitude to -80, which skips the explosion branch and waits for the respawn
            // below -100.
            if (x < -20.0 || x > (double)(this.model.pixelWidth + 20)) {
                this.altitude = -80.0F;
            }

            if (this.caughtBy == null) {
                for(int i = 0; i < this.items.length; ++i) {
                    boolean vertical = this.isVertical[i];
                    int edge = this.basketEdge[i];
                    ShortPoint start = this.basketSegments[i][0];
                    ShortPoint end = this.basketSegments[i][1];
                    if (!vertical) {
                        throw new IllegalStateException("TODO: Vertical oriented basket");
                    }

                    // the bomb crossed the basket line from above between its ends
                    if (y < (double)edge && this.position.getY() >= (double)edge && this.position.getCellX() > start.offsetX && this.position.getCellX() < end.offsetX) {
                        // Each crossing adds one to that basket's count; refresh runs before the
                        // threshold check, and reaching the threshold reports the basket index as
                        // winner.
                        int basket = i;
                        ++this.counts[basket];
                        this.refresh();
                        if (this.counts[basket] >= this.threshold) {
                            this.listener.showWinner(basket);
                        }

                        // -68 keeps the bomb active until the countdown passes -70; at fall speed
                        // 0.5 and zoom 1 it stays active three more ticks (-68.5, -69, -69.5)
                        // before the explosion.
                        this.altitude = -68.0F;
                    }
                }
            }
        } else if (this.altitude < -100.0F) {
            // After the pause below -80 the bomb respawns at the start anchor with a fresh
            // countdown.
            this.reset2();
        } else if (this.altitude > -80.0F) {
            for(int i = 0; i < this.items.length; ++i) {
                chopper = this.items[i];
                // Every chopper in state 0 that overlaps the blast gets damage(1000, -1) on each
                // tick of this phase.
                if (chopper.state == 0 && GeometryUtil.overlaps(this.position, chopper)) {
                    chopper.damage(1000, -1);
                }

                // Inside the loop, the position moves down 0.4/zoom once per chopper, 0.8 per tick
                // with two choppers at zoom 1.
                this.position.setY(this.position.getY() + 0.4 / zoom);
            }
        }

    }

    public final void paint(Graphics graphics, int offsetX, int offsetY) {
        if (this.altitude > -70.0F) {
            // framesPerRow 8 and a rounded altitude of 38 give frame 6; a negative altitude adds 8
            // to pick from the second half.
            int frame = Math.abs(MathUtil.round(this.altitude) % this.framesPerRow);
            int row = this.altitude < 0.0F ? this.framesPerRow : 0;
            graphics.drawRegion(this.bombImage.getImage(), (frame + row) * this.frameWidth, 0, this.frameWidth, this.frameHeight, 0, this.position.getCellX() - offsetX - this.frameWidth / 2, this.position.getCellY() - offsetY - this.frameHeight / 2, 20);
        } else if (this.altitude > -80.0F) {
            // Anchor 3 centers the explosion image on the bomb's position.
            graphics.drawImage(Chopper.explosionSprites.getImage(), this.position.getCellX() - offsetX, this.position.getCellY() - offsetY, 3);
        }

    }

    private boolean tryCatch() {
        ShortPoint[] points = this.hitPoints;

        for(int i = 0; i < this.items.length; ++i) {
            Chopper chopper;
            // Skips choppers not in state 0, and the last carrier while the cooldown runs, before
            // the bounding overlap test.
            if ((chopper = this.items[i]).state == 0 && (chopper != this.lastCaught || !(this.catchCooldown > 0.0F)) && GeometryUtil.overlaps((PositionedObject)chopper, (PositionedObject)this.position)) {
                // Chopper position minus half its size, relative to the bomb; subtracting it maps
                // each centered hit point into the chopper's own coordinates for isSolidAt.
                int relX = chopper.getCellX() - chopper.getWidth() / 2 - this.position.getCellX();
                int relY = chopper.getCellY() - chopper.getHeight() / 2 - this.position.getCellY();

                for(int j = 0; j < points.length; ++j) {
                    ShortPoint point;
                    if (chopper.isSolidAt((point = points[j]).offsetX - relX, point.offsetY - relY)) {
                        // touching the lower half catches the bomb, otherwise it bounces off
                        if (point.offsetY - relY > chopper.getHeight() / 2 && this.catchCooldown <= 0.0F && this.caughtBy == null) {
                            this.caughtBy = chopper;
                            this.lastCaught = chopper;
                        } else {
                            // A bounce adds the chopper's velocity to the bomb's and clamps each
                            // axis to plus or minus Chopper.maxSpeed; with maxSpeed 2, dx 1.5 plus
                            // 1 becomes 2.
                            double dx = this.position.getDx() + chopper.getDx();
                            double dy = this.position.getDy() + chopper.getDy();
                            if (dx > (double)Chopper.maxSpeed) {
                                dx = (double)Chopper.maxSpeed;
                            } else if (dx < (double)(-Chopper.maxSpeed)) {
                                dx = (double)(-Chopper.maxSpeed);
                            }

                            if (dy > (double)Chopper.maxSpeed) {
                                dy = (double)Chopper.maxSpeed;
                            } else if (dy < (double)(-Chopper.maxSpeed)) {
                                dy = (double)(-Chopper.maxSpeed);
                            }

                            this.position.setDy(dy);
                            this.position.setDx(dx);
                        }

                        // The first solid hit point ends the search, so at most one chopper
                        // catches or deflects the bomb per tick; onStop treats true as blocked on
                        // both axes.
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public final void increment(int value, int index) {
        // Releases the bomb when the indexed chopper is carrying it: it takes that chopper's
        // velocity and the 30-tick cooldown starts, without setting pendingReset as the release in
        // onStop does.
        if (this.items[index] == this.caughtBy && this.caughtBy != null) {
            this.position.setDx(this.caughtBy.getDx());
            this.position.setDy(this.caughtBy.getDy());
            this.caughtBy = null;
            this.catchCooldown = 30.0F;
        }

    }

    private boolean hitsWall() {
        ShortPoint[] points = this.hitPoints;

        for(int i = 0; i < points.length; ++i) {
            ShortPoint point;
            int type = this.model.getCollisionType(this.position.getCellX() + (point = points[i]).offsetX, this.position.getCellY() + point.offsetY, true);
            // Collision types 1, 3 and 4 block; the first blocking hit point returns true.
            if (type == 1 || type == 3 || type == 4) {
                return true;
            }
        }

        return false;
    }

    public final void readState(DataBuffer in) throws IOException {
        // Reads the three floats in the order writeState wrote them.
        this.altitude = in.readFloat();
        this.position.setX((double)in.readFloat());
        this.position.setY((double)in.readFloat());
    }

    public final void writeState(DataBuffer out) throws IOException {
        out.writeFloat(this.altitude);
        out.writeFloat((float)this.position.getX());
        out.writeFloat((float)this.position.getY());
    }

    public final void update(DataBuffer in, float scale) throws IOException {
        this.altitude = in.readFloat();
        // Same as readState, but coordinates are multiplied by scale; 40 with scale 1.5 gives 60.
        this.position.setX((double)(in.readFloat() * scale));
        this.position.setY((double)(in.readFloat() * scale));
    }

    public final int getFrameIndex() {
        // The rounded altitude, the same value paint uses to choose its frame.
        return MathUtil.round(this.altitude);
    }
}
