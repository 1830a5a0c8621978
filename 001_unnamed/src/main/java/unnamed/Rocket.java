package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Homing rocket that turns toward its target Chopper by a limited amount per move and leaves a
 * ring of smoke particles.
 */
public final class Rocket extends Bullet
{
  private static CachedImage rocketSprite;
  private static ShortPoint[][] hitboxes;
  private static int frameCount2 = 0;
  private static int directionCount = 0;
  private static int frameWidth2;
  private static int frameHeight2;
  private int frame2;
  private double angle;
  public Chopper target;
  private double speed = 0;
  
  /**
   * Turn limit per move, divided by the frame time in move.
   */
  private double turnRate = Math.toRadians(4.0);
  public static int particleCount;
  private SmokeParticle[] particles;
  private int cooldown = 0;
  private int particleIndex = 0;
  private float sinAngle;
  private float cosAngle;

  /**
   * Creates a Rocket Object with the described data
   * @param Chopper chopper
   * @param double speed2
   */
  public Rocket(Chopper chopper, double speed2) {
    super(chopper);
    this.speed = speed2;
    // Starts at 0 (pointing right) when the chopper faces left, else at PI.
    this.angle = (chopper.facingLeft ? 0.0 : Math.PI);
    
    // particleCount is set in the static block, which runs before any constructor, so the trail
    // always gets 35 particles.
    particles = new SmokeParticle[particleCount];
    for (int i = 0; i < particles.length; i++)
      particles[i] = new SmokeParticle();
    
    updateFrame();
  }

  /**
   * Called to render the Rocket Object
   * @param Graphics g
   * @param int cameraX
   * @param int cameraY
   */
  public final void render(Graphics g, int cameraX, int cameraY) {
    // state 1: flying, state 2: exploded
    if (state == 1) {
      Image image = rocketSprite.getImage();
      
      // The sheet holds one quarter turn of images; the rest come from mirroring the column and a
      // sprite transform.
      int row = GeometryUtil.getMirroredOffset(frame2, directionCount);
      int transform = GeometryUtil.mapRotationIndex(frame2, directionCount);
      
      g.drawRegion(image, row * frameWidth2, 0, frameWidth2, frameHeight2, transform, getCellX() - frameWidth2 / 2 - cameraX, getCellY() - cameraY - frameHeight2 / 2, Graphics.TOP | Graphics.LEFT);
    }
    else if (state == 2)
      g.drawImage(Chopper.explosionSprites.getImage(), getCellX() - cameraX, getCellY() - cameraY, Graphics.HCENTER | Graphics.VCENTER);

    for (int i = 0; i < particles.length; i++)
      particles[i].draw(g, cameraX, cameraY);
  }

  /**
   * Moves the Rocket
   * @param double frameTimeMs
   * @param double targetTimeMs
   */
  public final void move(double frameTimeMs, double targetTimeMs) {
    if (target != null) {
      double targetAngle = GeometryUtil.angleBetween((int)this.getX(), (int)this.getY(), (int) target.getX(), (int) target.getY());
      // Example: 4 degrees and frameTimeMs 2 gives a 2 degree step.
      double maxTurn = turnRate / frameTimeMs;
      
      if (this.angle > targetAngle)
        this.angle -= maxTurn;

      if (this.angle < targetAngle)
        this.angle += maxTurn;

      // When the shorter way round crosses 0 / 2 PI, the two corrections together turn the other
      // way; then the angle is wrapped back into 0..2 PI.
      if (targetAngle - this.angle > Math.PI)
        this.angle -= 2 * maxTurn;

      if (this.angle - targetAngle > Math.PI)
        this.angle += 2 * maxTurn;

      if (this.angle < 0.0)
        this.angle += 2 * Math.PI;

      if (this.angle > 2 * Math.PI)
        this.angle -= 2 * Math.PI;

      // set frame for drawing
      int frame = MathUtil.round(frameCount2 * angle / (2 * Math.PI)) % frameCount2;
      if (frame != frame2) {
        frame2 = frame;
        // sin and cos are only recalculated when the frame changes, so the velocity follows the
        // drawn direction, not the exact angle.
        updateFrame();
      }
      
      double dx = speed * cosAngle;
      // Screen y grows downward, so a positive sine moves the rocket up.
      double dy = -speed * sinAngle;
      
      setDx(dx);
      setDy(dy);
    }
    
    super.move(frameTimeMs, targetTimeMs);
  }

  private void updateFrame() {
    sinAngle = (float)Math.sin(angle);
    cosAngle = (float)Math.cos(angle);
  }

  public final void fire() {
    if (state == 1) {
      if (cooldown == 0) {
        particleIndex = (particleIndex + 1) % particles.length;
        // Smoke is emitted behind the rocket, a third of its size back along its heading; the next
        // spawn waits a fifth of what spawn returns, plus one move.
        cooldown = 1 + particles[particleIndex].spawn(getCellX() - getWidth() * cosAngle / 3, getCellY() + getHeight() * sinAngle / 3) / 5;
      }
      else
        cooldown--;
    }
  }

  /**
   * Checks whether the Rocket hit the Chopper, the terrain or one of the Chopper's rockets
   * @return
   */
  public final boolean hitTarget() {
    // Hitbox points for the current frame are relative to the rocket centre.
    ShortPoint[] points = hitboxes[frame2];

    // check if colliding with the Chopper
    if (GeometryUtil.overlaps(this, target)) {
      int baseX = target.getCellX() - target.getWidth() / 2 - this.getCellX();
      int baseY = target.getCellY() - target.getHeight() / 2 - this.getCellY();
      
      for (int i = 0; i < points.length; i++) {
        ShortPoint offset = points[i];
        
        // Points are turned into coordinates relative to the target's top left corner before
        // asking its sprite.
        if (target.isSolidAt(offset.offsetX - baseX, offset.offsetY - baseY)) {
          target.damage(1000, game.chopperIndex);
          return true;
        }
      }
    }
    
    for (int i = 0; i < points.length; i++) {
      ShortPoint offset = points[i];
      int tile = game.level.getCollisionType(this.getCellX() + offset.offsetX,  this.getCellY() + offset.offsetY, true);
      
      // Tile types 1, 3 and 4 stop the rocket.
      if (tile == 1 || tile == 3 || tile == 4)
        return true;
    }

    Rocket[] fixpos = target.baskets;
    
    for (int i = 0; i < fixpos.length; i++) {
      if (this.collidesWith(fixpos[i]))
        return true;
    }
    
    return false;
  }

  /**
   * Get the Width of the Rocket
   */
  public final int getWidth() {
    return frameWidth2;
  }

  /**
   * Get height of the Rocket
   */
  public final int getHeight() {
    return frameHeight2;
  }

  /**
   * Points the Rocket in its starting direction
   */
  public final void reset() {
    // Same direction rule as the constructor, taken from the owning chopper.
    angle = (game.facingLeft ? 0.0 : Math.PI);
    updateFrame();
  }

  /**
   * Updates the smoke particles
   */
  public final void resetTrail() {
    for (int i = 0; i < particles.length; i++)
      particles[i].tick();
  }

  /**
   * Marks the Rocket as exploded
   */
  public final void explode() {
    state = 2;
  }

  /**
   * Checks whether the Rocket sprite is solid at the given point
   * @param x
   * @param y
   */
  public final boolean isSolidAt(int x, int y) {
    int row = GeometryUtil.getMirroredOffset(frame2, directionCount);
    int transform = GeometryUtil.mapRotationIndex(frame2, directionCount);
    
    int sx2 = GeometryUtil.transformX(x, y, getWidth() / 2, getHeight() / 2, transform);
    int sy2 = GeometryUtil.transformY(x, y, getWidth() / 2, getHeight() / 2, transform);
    
    // The sheet column is picked with row times frameWidth2, as render steps columns by
    // frameWidth2.
    return CachedImage.isSolidAt(rocketSprite.getImage(), row * frameWidth2 + sx2, sy2, false, false);
  }
  
  /**
   * Writes the current Rocket to a Buffer
   * @param DataBuffer buffer
   */
  public final void writeState(DataBuffer buffer) throws IOException {
    super.writeState(buffer);
    
    buffer.writeByte(frame2);
  }

  /**
   * Reads the Rocket from a buffer object
   * @param DataBuffer buffer
   */
  public final void readState(DataBuffer buffer) throws IOException {
    super.readState(buffer);

    // Only the frame is sent, so the receiver rebuilds the angle from it; a flying rocket's angle
    // snaps to the frame centre.
    int frame = buffer.readByte();
    if (state == 1 && frame != frame2) {
      frame2 = frame;
      angle = 2 * frame2 * Math.PI / frameCount2;
      
      updateFrame();
    }
  }

  /**
   * Reads the scaled Rocket from a buffer
   * @param DataBuffer buffer
   * @param float zoom
   */
  public final void readStateScaled(DataBuffer buffer, float zoom) throws IOException {
    super.readStateScaled(buffer, zoom);

    int frame = buffer.readByte();
    if (state == 1 && frame != frame2) {
      frame2 = frame;
      angle = 2 * frame2 * Math.PI / frameCount2;
      
      updateFrame();
    }
  }

  /**
   * Deactivates the Rocket
   */
  public final void deactivate() {
    state = 0;
    
    for (int i = 0; i < particles.length; i++)
      particles[i].kill();
  }

  static {
    try {
      rocketSprite = new CachedImage("/objects/rocket.gof");
      SpriteMetadata metadata = new SpriteMetadata("/objects/rocket.gof");
      // The sheet holds directionCount+1 images, both end angles of a quarter turn included, so
      // four quarters give 4 * directionCount frames.
      directionCount = (metadata.count - 1);
      frameCount2 = directionCount * 4;
      
      int offsetX = metadata.frameWidth / 2;
      int offsetY = metadata.frameHeight / 2;
      
      frameWidth2 = metadata.frameWidth;
      frameHeight2 = metadata.frameHeight;
      hitboxes = new ShortPoint[frameCount2][];
      
      for (int i = 0; i < frameCount2; i++) {
        int col = GeometryUtil.getMirroredOffset(i, directionCount);
        int transform = GeometryUtil.mapRotationIndex(i, directionCount);
        int hitboxCount = metadata.primaryRects[col].length;
        
        hitboxes[i] = new ShortPoint[hitboxCount];
        for (int k = 0; k < hitboxCount; k++) {
          ShortPoint originalOffset = metadata.primaryRects[col][k];
          
          ShortPoint transformedOffset = new ShortPoint(
              GeometryUtil.transformX(originalOffset.offsetX, originalOffset.offsetY, offsetX, offsetY, transform),
              GeometryUtil.transformY(originalOffset.offsetX, originalOffset.offsetY, offsetX, offsetY, transform));
          
          // Stored relative to the sprite centre, as used by hitTarget.
          transformedOffset.translate(-offsetX, -offsetY);
          
          hitboxes[i][k] = transformedOffset;
        }
      }
    }
    catch (Exception e) {
      LogCollector.logError("Error creating rockets", e);
    }
    
    // Assigned even if loading failed above.
    particleCount = 35;
  }
}
