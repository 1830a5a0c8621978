/*
 * Simulates one helicopter in a two-craft tile-map game. A static initializer loads the shared
 * sprite sheets and precomputes center-relative collision points for both facings, while each
 * instance holds its own physics, fuel, hit points, missile pools and optional computer control.
 * Each frame, update runs think when AI is enabled. think only sets the same movement and fire
 * flags that player keys set, and update turns those flags into velocity, moves X and Y separately
 * against the map and the other chopper, launches pooled missiles, and runs the death countdown
 * and respawn. reset must assign the level before update or paint run, because both read it.
 */
package unnamed;

import galdetra.GaldetraMidlet;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Chopper extends PositionedObject {
	/**
	 * Shared by every chopper and seeded with the square of the current time in milliseconds;
	 * randomInt draws from it.
	 */
	private static Random random =
			new Random(
					System.currentTimeMillis() * System.currentTimeMillis());


	/**
	 * Selects the frame column drawn from the chopper sheet and the spawn point used by reset, and
	 * determines opponentIndex.
	 */
	public int chopperIndex;

	private static CachedImage chopperSprites;

	private static CachedImage rotorSprites;

	/** frame size of the chopper image */
	private static int chopperWidth, chopperHeight;

	/**
	 * Center-relative sample points of the body outline. rotatedBodyPoints holds the same points
	 * transformed for the left-facing sprite, and getCollisionPoints and moveAndCollide choose
	 * between the two sets by facingLeft.
	 */
	private static ShortPoint[] bodyPoints;
	private static ShortPoint[] rotatedBodyPoints;

	private static ShortPoint rotorOffset, rotorOffsetRotated,
			bombOffset, bombOffsetRotated;

	public static ShortPoint tailOffset;

	private static int rotorFrameCount = 0, rotorFrameWidth = 0,
			rotorFrameHeight = 0;

	/** frame of rotorSprites */
	private int frameIndex = 0;

	/** current direction the chopper is facing */
	public boolean facingLeft = false;

	/**
	 * Half the frame size, subtracted from frame coordinates so that stored points are relative to
	 * the chopper's center.
	 */
	private static int chopperCenterX, chopperCenterY;

	/** rotor animation delay */
	private double animationDelay = 0.0;

	/**
	 * Counts animate calls since the last rotor frame change; animationDelay grows while the
	 * chopper is out of fuel, which slows the rotor.
	 */
	private int animationCounter = 0;


	/**
	 * Used for collision lookups and the fuel bar. Only reset assigns it, so reset must run before
	 * update, paint or moveAndCollide.
	 */
	public TileMap level;


	/** maximum speed for each axis */
	public static double maxSpeed = 3.5;

	/**
	 * Added to one velocity component per frame while a direction is held, then clamped to plus or
	 * minus maxSpeed; from rest, 14 frames of thrust reach 3.5.
	 */
	private static double acceleration = 0.25;

	private static double bulletSpeed = 3.5;

	private static double rocketSpeed = 2.5;

	/** speed tolerance */
	private static double tolerance = 0.375;


	/**
	 * Set by the AI through moveLeft, moveRight, climb and descend, and combined in update with
	 * the key flags; each pair is kept mutually exclusive by its setters.
	 */
	public boolean movingRight = false;

	public boolean movingLeft = false;

	public boolean climbing = false;

	public boolean descending = false;

	/**
	 * In update, A and B each combine up with a side and C and D combine down with a side, so a
	 * single key gives a diagonal.
	 */
	public boolean pressedB = false;

	public boolean pressedA = false;

	public boolean pressedC = false;

	public boolean pressedD = false;

	/** fire state */
	public int fireState = 0;

	/** drop state */
	public int dropState = 0;



	public int urgent = 0;

	/**
	 * The wanted facing. update copies it into facingLeft only if the other point set collides
	 * with nothing. descend and downward thrust set it to true, and climb and upward thrust set it
	 * to false.
	 */
	public boolean facingTarget = false;

	/**
	 * Minimum frames between Bullet shots, multiplied by zoom in update. bombTimer counts frames
	 * since the last shot.
	 */
	public int bombDelay = 6;

	public int bombTimer = 0;

	/**
	 * The same scheme for Rocket launches: 30 frames at zoom 1.
	 */
	public int rocketDelay = 30;

	public int rocketTimer = 0;


	/** normal state or countdown to rebirth */
	public int state = 0;

	public static CachedImage explosionSprites;

	/**
	 * Pool of eight Bullet objects. A shot reuses the first inactive one; when none is free, only
	 * sound 0 plays.
	 */
	public Bullet[] rockets;

	/**
	 * Pool of one Rocket, aimed at the leader by setLeader; a launch also needs rocketAmmo.
	 */
	public Rocket[] baskets;


	/**
	 * The other chopper, which this one chases, shoots at and collides with. think and the respawn
	 * in update dereference it, so setLeader must run before update.
	 */
	public Chopper leader;


	/**
	 * Runs from 0 to 1000. damage ends the life at 0 or below, and paint scales the red bar by
	 * hitPoints/1000.
	 */
	private int hitPoints = 1000;

	/**
	 * A full tank is 10000. Each frame burns 10/zoom on maps with hAnchors, so a full tank lasts
	 * 1000 frames at zoom 1.
	 */
	private double fuel = 10000.0;

	private boolean aiEnabled;

	/** opponent index */
	private int opponentIndex;

	/**
	 * Rocket launches left. reset and respawn give 1 to a team of 0 or below and 0 to any team
	 * above 0.
	 */
	private int rocketAmmo = 0;


	public GaldetraMidlet midlet;

	private GameScreen game;


	private int team;

	/**
	 * AI mode set by think: 0 picks a new plan, 1 chases the leader, 2 travels to targetAnchor, 3
	 * goes to the nearest hAnchor, 4 waits there until fuel exceeds 8000, 7 heads to the pad
	 * object, 8 heads to its drop tile, 9 visits a gate and then the rest tile, and 10 flees to
	 * the nearest rail anchor.
	 */
	public int aiState = 0;


	// ai state variables


	/** ai state timeout timer */
	public int aiTicks = 0;

	/**
	 * Counts arrivals in mode 1 while the chopper is steering straight at the leader; past 125 the
	 * AI switches to a random anchor.
	 */
	public int searchTicks = 0;

	/**
	 * Anchors nearest the leader and nearest this chopper, refreshed at the start of every think.
	 */
	private int leaderAnchor = -1;
	private int ownAnchor = -1;
	/**
	 * -1 means steer at the leader, -2 means steer at the pad's object, and any other value is a
	 * map anchor index.
	 */
	public int targetIndex = -1;
	private int targetAnchor = -1;

	/**
	 * Rounded straight-line distance to the leader, refreshed every think and compared in
	 * chooseTarget and pursuit.
	 */
	private int leaderDistance = 0;

	/**
	 * Scratch object reused to predict where a shot fired now would travel.
	 */
	private PositionedObject probeSprite = new PositionedObject(0, 0);

	/**
	 * Goal point, recomputed only on action thinks but steered toward on every think.
	 */
	private int goalX;
	private int goalY;

	/**
	 * Hysteresis for climb and descend: the value must cross zero before the other flag can take
	 * over, and it then jumps to plus or minus 10. From -10 at zoom 1, the twelfth consecutive
	 * climb call sets climbing.
	 */
	private float climbLevel = 0.0F;

	/**
	 * Falls by 1/zoom per update; at zero or below, think runs with action and the timer reloads
	 * from game.difficulty.
	 */
	private float thinkTimer = 0.0F;

	/**
	 * Set by a shot and cleared by the next update that does not shoot, so two shots are always at
	 * least one frame apart; rocketLatched works the same way.
	 */
	private boolean bombLatched = false;

	private boolean rocketLatched = false;


	public boolean pendingReset = false;


	static {
		try {
			// Any failure here is logged below and leaves the statics that follow it unset.
			Chopper.chopperSprites =
					new CachedImage("/objects/chopper.gof");

			Chopper.rotorSprites =
					new CachedImage("/objects/rotor.gof");

			Chopper.explosionSprites =
					new CachedImage("/objects/bang.gof");

			SpriteMetadata rotorReader =
					new SpriteMetadata("/objects/rotor.gof");

			Chopper.rotorFrameCount = rotorReader.count;
			Chopper.rotorFrameWidth = rotorReader.frameWidth;
			Chopper.rotorFrameHeight = rotorReader.frameHeight;

			SpriteMetadata chopperReader =
					new SpriteMetadata("/objects/chopper.gof");

			Chopper.chopperWidth = chopperReader.frameWidth;
			Chopper.chopperHeight = chopperReader.frameHeight;

			chopperCenterX = chopperWidth / 2;
			chopperCenterY = chopperHeight / 2;

			// The first primary rect list is taken as the body outline.
			Chopper.bodyPoints = chopperReader.primaryRects[0];

			rotatedBodyPoints =
					new ShortPoint[bodyPoints.length];

			// Each point is transformed with mode 2 from its frame coordinates first, and only
			// then are both copies shifted to center-relative, so the transform works on frame
			// coordinates.
			for (int i = 0; i < Chopper.bodyPoints.length; ++i) {
				ShortPoint point = Chopper.bodyPoints[i];
				short x = point.offsetX;
				short y = point.offsetY;
				int x1 =
						GeometryUtil.transformX(x, y, chopperCenterX, chopperCenterY,
								2);

				int y1 =
						GeometryUtil.transformY(x, y, chopperCenterX, chopperCenterY,
								2);

				Chopper.bodyPoints[i] =
						new ShortPoint(x - chopperCenterX, y - chopperCenterY);

				Chopper.rotatedBodyPoints[i] =
						new ShortPoint(x1 - chopperCenterX, y1 - chopperCenterY);
			}

			// The secondary rect list holds, in order, the rotor mount, the muzzle used by both
			// missile types, and the tail point.
			ShortPoint[] offsets = chopperReader.secondaryRects[0];

			Chopper.rotorOffset = offsets[0];

			// The left-facing copy is built from frame coordinates before translate shifts the
			// original to center-relative.
			Chopper.rotorOffsetRotated =
					new ShortPoint(
					GeometryUtil.transformX(rotorOffset.offsetX,
					rotorOffset.offsetY, chopperCenterX, chopperCenterY,
					2),
					GeometryUtil.transformY(rotorOffset.offsetX,
					rotorOffset.offsetY, chopperCenterX, chopperCenterY,
					2));

			Chopper.rotorOffset.translate(-chopperCenterX, -chopperCenterY);
			Chopper.rotorOffsetRotated.translate(-chopperCenterX,
					-chopperCenterY);

			Chopper.bombOffset = offsets[1];

			Chopper.bombOffsetRotated =
					new ShortPoint(
					GeometryUtil.transformX(bombOffset.offsetX,
					bombOffset.offsetY, chopperCenterX, chopperCenterY,
					2),
					GeometryUtil.transformY(bombOffset.offsetX,
					bombOffset.offsetY, chopperCenterX, chopperCenterY,
					2));

			Chopper.bombOffset.translate(-chopperCenterX, -chopperCenterY);
			Chopper.bombOffsetRotated.translate(-chopperCenterX,
					-chopperCenterY);

			Chopper.tailOffset = offsets[2];

			Chopper.tailOffset.translate(-chopperCenterX, -chopperCenterY);
		}
		catch (Exception e) {
			LogCollector.logError("Can't load choppers", e);
		}
		String[] stateNames =
				new String[] { "1 - Initialization", "3 - Pursuit",
						"3.5 - Walk", "4 - Go refueling",
						"4.1 - Refueling", "5 - Rocket danger",
						"5.1 - Rocket shooting", "6 - Take bomb",
						"7 - Defence basket", "8 - Atack basket",
						"69 - Run away from press" };
	}


	/**
	 * opponentIndex assumes two players, so index 0 gets 1 and index 1 gets 0; it is the scorer
	 * credited when contact with the leader kills this chopper. Position and level stay unset
	 * until reset.
	 */
	public Chopper(int chopperIndex, boolean aiEnabled, GaldetraMidlet midlet,
			GameScreen game, int team) {
		super(0, 0);

		this.team = team;

		this.midlet = midlet;

		this.game = game;

		this.chopperIndex = chopperIndex;

		opponentIndex = (chopperIndex + 1) % 2;

		rockets = new Bullet[8];
		for (int i = 0; i < rockets.length; ++i) {
			rockets[i] = new Bullet(this);
		}

		baskets = new Rocket[1];
		for (int i = 0; i < baskets.length; ++i) {
			baskets[i] = new Rocket(this, bulletSpeed);
		}

		this.aiEnabled = aiEnabled;
	}


	/**
	 * Also points every Rocket at the new leader, so call it again whenever the opponent object
	 * changes.
	 */
	public final void setLeader(Chopper leader) {
		this.leader = leader;
		for (int i = 0; i < baskets.length; ++i) {
			baskets[i].target = leader;
		}
	}


	/**
	 * Draws the body from column chopperIndex of the sheet, starting half a width left of the
	 * center and vertically centered, then draws the rotor at the mount for the current facing.
	 * While state is positive, the explosion image is drawn on top. Otherwise a 3-pixel red bar is
	 * drawn, scaled by hit points; a 40-wide frame at 500 HP fills 20.
	 */
	public final void paint(Graphics g, int cameraX, int cameraY) {
		Image image = chopperSprites.getImage();

		int mirror = getMirrorFlag();

		g.drawRegion(image, chopperIndex * getWidth(), 0, getWidth(),
				getHeight(), mirror, -cameraX + getCellX() - getWidth() / 2,
				-cameraY + getCellY(), Graphics.VCENTER | Graphics.LEFT);

		ShortPoint offset;
		if (facingLeft) {
			offset = rotorOffsetRotated;
		} else {
			offset = rotorOffset;
		}

		g.drawRegion(rotorSprites.getImage(), frameIndex * rotorFrameWidth, 0,
				rotorFrameWidth, rotorFrameHeight, mirror, -cameraX
				+ getCellX() - rotorFrameWidth / 2 + offset.offsetX, -cameraY
				+ getCellY() + offset.offsetY, Graphics.VCENTER
				| Graphics.LEFT);

		g.setColor(0xFF0000);

		if (state > 0) {
			g.drawImage(explosionSprites.getImage(), getCellX() - cameraX,
					getCellY() - cameraY, Graphics.VCENTER | Graphics.HCENTER);
		} else {
			g.setColor(0xFF0000);

			g.fillRect(getCellX() - getWidth() / 2 - cameraX, getCellY() -
					getHeight() / 2 - cameraY, getWidth() * hitPoints /
					1000, 3);

			g.drawRect(getCellX() - getWidth() / 2 - cameraX, getCellY() -
					getHeight() / 2 - cameraY, getWidth(), 3);

			// The fuel bar sits 5 pixels above the hit-point bar and is shown only where update
			// burns fuel, which is also tied to hasHAnchors.
			if (level.hasHAnchors()) {
				g.setColor(0x0000FF);

				g.fillRect(getCellX() - getWidth() / 2 - cameraX, getCellY() -
						getHeight() / 2 - cameraY - 5,
						MathUtil.round(getWidth() * fuel / 10000.0),
						3);

				g.drawRect(getCellX() - getWidth() / 2 - cameraX, getCellY() -
						getHeight() / 2 - cameraY - 5, getWidth(), 3);
			}
		}
	}


	private int getMirrorFlag() {
		if (facingLeft) {
			return Sprite.TRANS_MIRROR;
		}
		return Sprite.TRANS_NONE;
	}


	public final int getWidth() {
		return Chopper.chopperWidth;
	}


	public final int getHeight() {
		return Chopper.chopperHeight;
	}


	/**
	 * Returns the next anchor toward a goal, which is candidateIndex or leaderAnchor when
	 * candidateIndex is -1. Farther than 40 units from its nearest anchor, the chopper first
	 * returns to that anchor. Otherwise it takes the map's next path step, returning
	 * candidateIndex unchanged when there is none or when that step is the goal and lies nearer
	 * than leaderDistance, so -1 then means fly straight at the leader.
	 */
	private int chooseTarget(int candidateIndex) {

		// -1 means heading for the leader's anchor
		int goalAnchor = candidateIndex == -1 ? leaderAnchor : candidateIndex;

		int current = ownAnchor;

		ShortPoint point = level.getAnchor(current);

		int distance =
				MathUtil.round(GeometryUtil.distance(getCellX(), getCellY(),
				point.offsetX, point.offsetY));

		if (distance > 40) {
			return current;
		}

		int nextCandidate = level.getPathNext(current, goalAnchor);

		if (nextCandidate == -1) {
			return candidateIndex;
		}

		point = level.getAnchor(nextCandidate);

		int distanceToCandidate =
				MathUtil.round(GeometryUtil.distance(getCellX(), getCellY(),
				point.offsetX, point.offsetY));

		if (nextCandidate == goalAnchor && distanceToCandidate < leaderDistance) {
			return candidateIndex;
		}

		return nextCandidate;
	}


	/**
	 * Predicts both objects dt steps ahead at velocity divided by zoom and tests box overlap on
	 * each axis. Widths 20 and 30 give W = 25, so centers 25 apart still collide and centers 26
	 * apart do not.
	 */
	private static boolean collides(PositionedObject p1, PositionedObject p2, int dt) {
		double zoom = GeometryUtil.getZoom();

		int x1 = MathUtil.round(p1.getX() + p1.getDx() * dt / zoom);
		int x2 = MathUtil.round(p2.getX() + p2.getDx() * dt / zoom);

		int W = (p1.getWidth() + p2.getWidth()) / 2;

		if (Math.abs(x1 - x2) > W) {
			return false;
		}

		int y1 = MathUtil.round(p1.getY() + p1.getDy() * dt / zoom);
		int y2 = MathUtil.round(p2.getY() + p2.getDy() * dt / zoom);

		int H = (p1.getHeight() + p2.getHeight()) / 2;

		if (Math.abs(y1 - y2) > H) {
			return false;
		}
		return true;
	}


	/**
	 * Checks every body point at the predicted position against the map, counting only collision
	 * types 1, 3 and 4. It uses bodyPoints whatever the facing.
	 */
	private boolean wouldCollideAhead(int dt) {
		double zoom = GeometryUtil.getZoom();

		int x = MathUtil.round(getX() + getDx() * dt / zoom);
		int y = MathUtil.round(getY() + getDy() * dt / zoom);

		int count = Chopper.bodyPoints.length;
		for (int i = 0; i < count; ++i) {
			ShortPoint point = bodyPoints[i];
			int type = level.getCollisionType(x + point.offsetX, y + point.offsetY, true);
			if (type == 1
					|| type == 3
					|| type == 4) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Steers the AI by setting the same flags that input sets. Planning at the top runs on every
	 * call. When action is false, the goal point is kept and only the velocity steering near the
	 * end runs, so overlay handling, collision avoidance, firing and arrival happen once per
	 * thinkTimer period.
	 */
	private void think(TileMap map, boolean action) {
		// pad is non-null only when the score board is a Bomb. Modes 7 to 9 and targetIndex -2
		// dereference it, and they are entered only from branches that have a non-null pad.
		Bomb pad =
				(game.scoreBoard instanceof Bomb) ? (Bomb) game.scoreBoard
				: null;

		leaderAnchor =
				map.findNearestAnchor(leader.getCellX(), leader.getCellY());

		ownAnchor =
				map.findNearestAnchor(getCellX(), getCellY());

		leaderDistance =
				MathUtil.round(GeometryUtil.distance(getCellX(), getCellY(),
				leader.getCellX(), leader.getCellY()));

		// Any mode that lasts more than 250 think calls falls back to replanning.
		if (aiTicks++ > 250) {
			aiState = 0;
		}

		// Low fuel interrupts every mode except fuel seeking, waiting and evacuation, unless the
		// press is down.
		if (fuel < 2500.0
				&& (map.overlay == null || !map.overlay.isPressed())
				&& aiState != 3
				&& aiState != 4
				&& aiState != 10) {
			aiState = 0;
		}

		if (aiState == 0) {
			aiTicks = 0;

			if (fuel < 2500.0
					&& (map.overlay == null || !map.overlay.isPressed())) {
				aiState = 3;

				// Picks the nearest hAnchor by straight-line distance, and indexMapping converts
				// its position in hAnchors into a map anchor index. With no hAnchors, nearest
				// stays -1 and targetIndex keeps its old value.
				ShortPoint[] anchors = map.hAnchors;
				int nearest = -1;
				int shortest = Integer.MAX_VALUE;
				for (int i = 0; i < anchors.length; ++i) {
					ShortPoint point = anchors[i];
					int distance =
							MathUtil
							.round(GeometryUtil.distance(point.offsetX, point.offsetY, getCellX(), getCellY()));
					if (distance < shortest) {
						shortest = distance;
						nearest = i;
					}
				}

				if (nearest != -1) {
					targetAnchor = map.indexMapping[nearest];
					targetIndex = chooseTarget(targetAnchor);
				}
			}

			else if (pad != null) {
				// A negative frame index sends the AI to the drop tile, and otherwise it heads
				// straight for the object with -2. If this chopper holds the object, a random gate
				// anchor overrides both.
				if (pad.getFrameIndex() < 0) {
					aiState = 8;
					targetIndex = chooseTarget(pad.dropTileId);
				} else {
					aiState = 7;
					targetIndex = -2;
				}

				if (pad.caughtBy == this) {
					aiState = 9;
					int[] anchors = pad.gateTileIds;
					targetAnchor = anchors[randomInt(anchors.length)];
					targetIndex = chooseTarget(targetAnchor);
				}
			}

			else if ((randomInt(6) == 2)
					&& leaderDistance > 100.0 * map.scale) {

				aiState = 2;
				targetAnchor = randomInt(map.getAnchorCount());
				targetIndex = chooseTarget(targetAnchor);
			} else {
				aiState = 1;
				targetIndex = chooseTarget(-1);
			}
		}

		int x0 = getCellX();
		int y0 = getCellY();

		if (action) {

			// The goal follows targetIndex: an anchor's position, the leader's cell for -1, or the
			// object's cell for -2.
			if (targetIndex >= 0) {
				goalX = (int) map.getAnchor(targetIndex).offsetX;
			}

			else if (targetIndex != -2) {
				goalX = leader.getCellX();
			} else {
				goalX = pad.position.getCellX();
			}

			if (targetIndex >= 0) {
				goalY = (int) map.getAnchor(targetIndex).offsetY;
			}

			else if (targetIndex != -2) {
				goalY = leader.getCellY();
			} else {
				goalY = pad.position.getCellY();
			}
		}

		// Measured to the goal as last stored, which may come from an earlier action think.
		int goalDistance =
				MathUtil.round(GeometryUtil.distance(x0, y0, goalX, goalY));

		if (action) {

			PressPlate overlay = map.overlay;

			if (overlay != null) {

				// While pressTimer is above -1 and the plate is pressed, an AI on or heading to a
				// paddle anchor runs to the nearest rail anchor. For the first paddle it targets
				// that rail anchor directly instead of going through chooseTarget.
				if (PressPlate.pressTimer > -1.0F) {
					boolean evacuate = aiState != 10 && overlay.isPressed();

					if (evacuate) {

						int[] paddles = map.paddleIndices;
						for (int i = 0; i < paddles.length; ++i) {
							int paddleIndex = paddles[i];
							if (ownAnchor == paddleIndex || targetIndex == paddleIndex) {
								int shortestDistance = Integer.MAX_VALUE;
								int nearestRailIndex = -1;
								int[] indices = map.railIndices;
								for (int j = 0; j < indices.length; ++j) {
									int index = indices[j];
									ShortPoint point = map.getAnchor(index);
									int distance =
											MathUtil
											.round(GeometryUtil.distance(x0, y0, point.offsetX, point.offsetY));
									if (distance < shortestDistance) {
										shortestDistance = distance;
										nearestRailIndex = indices[j];
									}
								}
								if (nearestRailIndex != -1) {
									targetAnchor = nearestRailIndex;
									targetIndex =
											i == 0 ? targetAnchor
											: chooseTarget(targetAnchor);
									aiState = 10;
								}
								break;
							}
						}
					}
				} else {
					// Otherwise, if the leader sits on a paddle anchor, the AI travels to bpIndex.
					int[] paddles = map.paddleIndices;
					for (int i = 0; i < paddles.length; ++i) {
						int paddleIndex = paddles[i];
						if (leaderAnchor == paddleIndex) {
							targetAnchor = map.bpIndex;
							aiState = 2;
							targetIndex = chooseTarget(targetAnchor);
							break;
						}
					}
				}
			}

			if (pad != null) {
				// Holding the object while its frame index is negative forces a trip to the drop
				// tile.
				if ((pad.caughtBy == this) && (pad.getFrameIndex() < 0)) {
					urgent = 1;
					targetIndex = chooseTarget(pad.dropTileId);
					aiState = 8;
				}
			}

			if (pad != null) {
				if (pad.caughtBy == leader) {
					if (aiState != 8) {
						aiState = 8;
						targetIndex = chooseTarget(pad.dropTileId);
					}
				}

				// When nobody holds the object and it lies within 100 scaled units of the drop
				// tile's anchor, the AI goes straight for it.
				ShortPoint nukeAnchor = map.getAnchor(pad.dropTileId);

				PositionedObject nuke = pad.position;
				int distance =
						MathUtil.round(GeometryUtil.distance(nuke.getCellX(),
						nuke.getCellY(), nukeAnchor.offsetX, nukeAnchor.offsetY));
				if (distance < 100.0 * map.scale && aiState != 7
						&& pad.caughtBy == null) {
					aiState = 7;
					targetIndex = -2;
				}
			}


			// steer out of collisions

			boolean leaderCollides =
					collides(this, leader, 1)
					|| collides(this, leader, 5)
					|| collides(this, leader, 10);

			// Contact with the leader or the map is predicted 1, 5 and 10 steps ahead.
			boolean collidable =
					leaderCollides
					|| wouldCollideAhead(1)
					|| wouldCollideAhead(5)
					|| wouldCollideAhead(10);

			// Each push opposes the current velocity beyond a 1.0 dead zone: climb lowers dx,
			// descend raises it, moveRight lowers dy and moveLeft raises it, although climb and
			// descend may lag through climbLevel. Once any push is applied, the method returns,
			// skipping shooting, goal steering and arrival for this call.
			if (collidable) {
				boolean steered = false;
				if (getDx() > 1.0) {
					climb();
					steered = true;
				}

				if (getDx() < -1.0) {
					descend();
					steered = true;
				}

				if (getDy() > 1.0) {
					moveRight();
					steered = true;
				}

				if (getDy() < -1.0) {
					moveLeft();
					steered = true;
				}

				if (steered) {
					return;
				}
			}



			boolean shouldFire = false;
			boolean shouldBomb = false;

			// Shots travel toward larger X when facingLeft is true, so within 40 scaled units
			// vertically, a leader at smaller X calls for fire only while facingLeft is false. A
			// Rocket launch is added with a chance of 1 in 40 when ammo remains.
			if (Math.abs(leader.getCellY() - getCellY()) < 40.0 * map.scale) {

				if (leader.getCellX() < getCellX()) {
					if (!facingLeft) {
						shouldFire = true;
					}
				} else {
					if (facingLeft) {
						shouldFire = true;
					}
				}

				if ((randomInt(40) == 1) && (rocketAmmo > 0)) {
					shouldBomb = true;
				}
			}

			// Otherwise, a virtual shot from this chopper, moving at shot speed along X with the
			// chopper's own dy, is traced from step 0 to step 24. The first overlap with the
			// leader's predicted box triggers fire and turns the chopper toward the leader through
			// descend or climb.
			if (!shouldFire && !shouldBomb) {
				double dx =
						(facingLeft) ? Chopper.bulletSpeed
						: -Chopper.bulletSpeed;

				probeSprite.setX(getX());
				probeSprite.setY(getY());
				probeSprite.setDx(dx);
				probeSprite.setDy(getDy());
				for (int i = 0; i < 25; ++i) {
					if (Chopper.collides(leader, probeSprite, i)) {
						if (!facingLeft && leader.getCellX() > x0) {
							descend();
						}

						if (facingLeft && leader.getCellX() < x0) {
							climb();
						}

						shouldFire = true;

						if (randomInt(20) == 1 && rocketAmmo > 0) {
							shouldBomb = true;
						}
						break;
					}
				}
			}

			// fireRocket requests a shot, stopFiring releases the request, and update consumes it.
			if (shouldFire) {
				fireRocket();
			} else {
				stopFiring();
			}

			if (shouldBomb) {
				dropBomb();
			} else {
				stopDropping();
			}
		}



		double tx;
		double ty;

		// The axis with the larger displacement gets maxSpeed and the other is scaled to keep the
		// direction; a goal 30 away in X and 60 in Y gives tx = 1.75 and ty = 3.5, each signed
		// toward the goal. Exactly on the goal, 0/0 makes ty NaN, every comparison with NaN is
		// false, and so no side flag is set.
		double displacementX = Math.abs(goalX - x0);
		double displacementY = Math.abs(goalY - y0);

		if (displacementX < displacementY) {
			tx = (displacementX * Chopper.maxSpeed) / displacementY;
			ty = Chopper.maxSpeed;
		} else {
			tx = Chopper.maxSpeed;
			ty = (displacementY * Chopper.maxSpeed) / displacementX;
		}

		tx *= MathUtil.signum(goalX - x0);
		ty *= MathUtil.signum(goalY - y0);

		// X uses a plus-or-minus tolerance band so small errors do not flip climb and descend,
		// while Y has no band.
		if (getDx() < tx - Chopper.tolerance) {
			descend();
		}

		if (getDx() > tx + Chopper.tolerance) {
			climb();
		}

		if (getDy() < ty) {
			moveLeft();
		}

		if (getDy() > ty) {
			moveRight();
		}


		// Arriving within 35 scaled units of the goal advances the plan according to the mode.
		if (action && goalDistance < 35.0 * map.scale) {

			// process goal arrival

			switch (aiState) {
				case 1:
					// While steering straight at the leader, arrivals only raise the search
					// counter; reaching an intermediate anchor triggers replanning instead.
					if (targetIndex == -1) {
						if (searchTicks++ > 125) {
							targetAnchor = randomInt(map.getAnchorCount());
							targetIndex =
									chooseTarget(targetAnchor);
							aiState = 2;
							searchTicks = 0;
						}
					} else {
						aiState = 0;
					}
					break;
				case 2:
					// Reaching the final anchor ends the trip, and reaching an intermediate one
					// picks the next step.
					if (targetIndex == targetAnchor) {
						aiState = 0;
					} else {
						targetIndex = chooseTarget(targetAnchor);
					}
					break;
				case 3:
					// At the fuel anchor the AI waits in mode 4, while arriving at a different
					// anchor means replanning.
					if (ownAnchor == targetAnchor) {
						aiState = 4;
					} else {
						aiState = 0;
					}
					break;
				case 4:
					// Until fuel passes 8000, action calls clear the side flags that the steering
					// above just set.
					if (fuel > 8000.0) {
						aiState = 0;
					} else {
						movingLeft = false;
						movingRight = false;
					}
					break;
				case 5:
					break;

				case 7:
					if (targetIndex == -2
							&& pad.caughtBy == this) {
						aiState = 0;
					} else {
						if (targetIndex != -2) {
							aiState = 0;
						}
					}
					break;
				case 8:
					// Reaching the drop tile switches to heading straight for the object.
					if (targetIndex == pad.dropTileId) {
						aiState = 7;
						targetIndex = -2;
					} else {
						targetIndex = chooseTarget(pad.dropTileId);
					}
					break;
				case 9:
					// The gate leads to the rest tile, which leads back to the gate in mode 7.
					if (targetIndex == targetAnchor) {
						targetIndex = pad.restTileId;
					} else if (targetIndex == pad.restTileId) {
						urgent = 1;
						targetIndex = targetAnchor;
						aiState = 7;
					} else {
						aiState = 0;
					}
					break;
				case 10:
					// Evacuation ends once the nearest anchor is the rail target.
					if (targetAnchor == ownAnchor) {
						aiState = 0;
					} else {
						targetIndex = chooseTarget(targetAnchor);
					}
					break;
				default:
			}
		}
	}

	/**
	 * Sets climbing only when climbLevel is above zero; until then each call adds 1/zoom. A
	 * successful call clears descending and sets facingTarget to false, and the flags stay until
	 * the opposite call or reset.
	 */
	private void climb() {
		if (climbLevel > 0.0F) {
			facingTarget = false;
			climbing = true;
			descending = false; // override
			climbLevel = 10.0F;
			return;
		} else {
			climbLevel += 1.0 / GeometryUtil.getZoom();
		}
	}


	/**
	 * Mirrors climb with the sign reversed; a successful call sets facingTarget to true.
	 */
	private void descend() {
		if (climbLevel < 0.0F) {
			facingTarget = true;
			descending = true;
			climbing = false; // override
			climbLevel = -10.0F;
			return;
		} else {
			climbLevel -= 1.0 / GeometryUtil.getZoom();
		}
	}


	private void moveRight() {
		movingRight = true;
		movingLeft = false; // override
	}


	private void moveLeft() {
		movingLeft = true;
		movingRight = false; // override
	}


	private void fireRocket() {
		fireState = 1;
	}


	/**
	 * 3 marks a released request, and update fires only on 1.
	 */
	private void stopFiring() {
		if (fireState > 0) {
			fireState = 3;
		}
	}


	private void dropBomb() {
		dropState = 1;
	}


	private void stopDropping() {
		if (dropState > 0) {
			dropState = 3;
		}
	}


	/**
	 * Runs one frame. A live chopper (state 0) thinks, may flip its facing, turns flags into
	 * velocity, moves X and Y separately with collision, then applies friction and gravity and
	 * launches missiles. A dead one counts down and respawns. Missiles update in both cases unless
	 * a fatal collision returns early.
	 */
	public final void update(TileMap map) {
		double zoom = GeometryUtil.getZoom();

		if (state == 0) {
			if (aiEnabled) {

				// Difficulty 5 at zoom 1 gives an action think every fifth frame.
				thinkTimer -= 1.0 / zoom;

				if (thinkTimer <= 0.0F) {
					think(map, true);
					thinkTimer = game.difficulty;
				} else {
					think(map, false);
				}
			}

			// The facing flips only if the other point set is clear, but moveAndCollide may still
			// apply damage when it reports a hit.
			if (facingLeft != facingTarget) {
				facingLeft = facingTarget;

				if (moveAndCollide(true)) {
					facingLeft = !facingLeft;
				}
			}

			double dy = getDy();
			double dx = getDx();

			double x = getX();
			double y = getY();

			// Both the fuel burn per frame and the minimum fuel needed for any thrust.
			double compensation = 10.0 / zoom;

			boolean flyUp =
					pressedA || climbing || pressedB;

			boolean flyDown =
					pressedD || descending || pressedC;

			boolean flyRight =
					pressedB || movingRight || pressedC;

			boolean flyLeft = pressedA || movingLeft || pressedD;

			if (fuel >= compensation) {
				// The side flags change dy, which is later added to Y, and the up/down flags
				// change dx, which is added to X; each is clamped to plus or minus maxSpeed, and a
				// pair pressed together cancels through XOR.
				if (flyRight ^ flyLeft) {
					if (flyRight) {
						dy -= Chopper.acceleration;
						if (dy < -Chopper.maxSpeed) {
							dy = -Chopper.maxSpeed;
						}
					} else {
						dy += Chopper.acceleration;
						if (dy > Chopper.maxSpeed) {
							dy = Chopper.maxSpeed;
						}
					}
				}


				if (flyUp ^ flyDown) {
					if (flyUp) {
						facingTarget = false;
						dx -= Chopper.acceleration;
						if (dx < -Chopper.maxSpeed) {
							dx = -Chopper.maxSpeed;
						}
					} else {
						facingTarget = true;
						dx += Chopper.acceleration;
						if (dx > Chopper.maxSpeed) {
							dx = Chopper.maxSpeed;
						}
					}
				}

				if (map.hasHAnchors()) {
					fuel -= compensation;
				}
			} else {
				// Out of fuel, thrust stops, animationDelay rises by 0.08/zoom per frame up to 20,
				// and 1 hit point drains per frame credited to -3, so 1000 HP lasts 1000 frames.
				fuel = 0.0;

				if (animationDelay < 20.0) {
					animationDelay += 0.08 / zoom;
				} else {
					animationCounter = 0;
				}

				damage(1, -3);
			}

			// Each axis moves on its own. On a hit the move is undone and that speed reverses at a
			// third, so dx 3.0 becomes -1.0. If the hit killed the chopper, the method returns at
			// once and skips this frame's missile updates.
			setX(x + dx / zoom * map.scale);

			if (moveAndCollide(true)) {
				if (state != 0) {
					return;
				}
				dx = -dx / 3.0;
				setX(x);
			}

			setY(y + dy / zoom * map.scale);

			if (moveAndCollide(true)) {
				if (state != 0) {
					return;
				}
				dy = -dy / 3.0;
				setY(y);
			}


			// Friction slows only dx, and gravity adds 0.05/zoom to dy every frame, even during
			// thrust.
			double friction = 0.005 / zoom;

			dx -= friction * MathUtil.signum(dx);

			double GRAVITY_ACCELERATION = 0.05 / zoom;

			dy += GRAVITY_ACCELERATION;

			setDy(dy);
			setDx(dx);

			// Both timers stop at Integer.MAX_VALUE instead of wrapping negative.
			if (bombTimer < Integer.MAX_VALUE) {
				++bombTimer;
			}

			// A request is consumed even when the cooldown blocks it, so steady fire needs
			// fireState set to 1 again. At zoom 1, framesPerBomb is 6 and a shot needs bombTimer
			// to reach 7.
			if (fireState == 1 && !bombLatched) {
				int framesPerBomb = (int) (bombDelay * zoom);

				fireState = 0;

				if (bombTimer > framesPerBomb) {
					Bullet bullet = null;
					for (int i = 0; i < rockets.length; ++i) {
						Bullet current = rockets[i];
						if (!current.isActive()) {
							bullet = current;
							break;
						}
					}

					if (bullet != null) {
						ShortPoint point;

						if (facingLeft) {
							point = bombOffsetRotated;
						} else {
							point = bombOffset;
						}

						double dx1;

						if (facingLeft) {
							dx1 = bulletSpeed;
						} else {
							dx1 = -bulletSpeed;
						}
						// The shot leaves from the muzzle for the current facing at bulletSpeed,
						// toward larger X when facingLeft is true, and inherits the chopper's dy.
						bullet.fire(getX() + point.offsetX, getY() + point.offsetY, dx1, dy);
						game.playSound(1);

						bombTimer = 0;
						bombLatched = true;
					} else {
						game.playSound(0);
					}
				}
			} else {
				bombLatched = false;
			}



			if (rocketTimer < Integer.MAX_VALUE) {
				++rocketTimer;
			}

			// Rocket launches follow the same request, cooldown and latch rules, and each passing
			// launch spends one rocketAmmo.
			if (dropState == 1 && !rocketLatched) {
				int framesPerRocket = (int) (rocketDelay * zoom);

				dropState = 0;

				if (rocketTimer > framesPerRocket) {
					if (rocketAmmo > 0) {
						--rocketAmmo;

						Rocket basket = null;
						for (int i = 0; i < baskets.length; ++i) {
							Rocket current = baskets[i];
							if (!current.isActive()) {
								basket = current;
								break;
							}
						}

						if (basket != null) {
							ShortPoint point;

							if (facingLeft) {
								point = bombOffsetRotated;
							} else {
								point = bombOffset;
							}

							double rdx;

							if (facingLeft) {
								rdx = rocketSpeed;
							} else {
								rdx = -rocketSpeed;
							}

							basket.fire(getX() + point.offsetX, getY() + point.offsetY,
									rdx, dy);

							rocketTimer = 0;
							rocketLatched = true;

							game.playSound(3);
						} else {
							game.playSound(0);
						}
					}
				}
			} else {
				rocketLatched = false;
			}
		} else {
			// The countdown from 400 drops by 10/zoom per frame, truncated, so it lasts 40 frames
			// at zoom 1, while the wreck drifts at its last velocity.
			state -= (int) (10.0 / zoom);

			if (state <= 0) {
				int teamIndex;

				// A leader in the left half of the map gives respawn point 1, and otherwise point
				// 0; the facing comes from that index's parity.
				if (leader.getCellX() < map.pixelWidth / 2) {
					teamIndex = 1;
				} else {
					teamIndex = 0;
				}

				ShortPoint response = map.getResponse(teamIndex);
				setX(response.offsetX);
				setY(response.offsetY);
				setDx(0.0);
				setDy(0.0);

				state = 0;

				fuel = 10000.0;

				facingTarget = TileMap.isEven(teamIndex);
				facingLeft = facingTarget;

				hitPoints = 1000;

				targetIndex = -1;

				fireState = 0;

				dropState = 0;

				pendingReset = false;
				rocketLatched = false;
				bombLatched = false;

				rocketAmmo = (team > 0) ? 0 : 1;

			} else {
				setX(getX() + getDx() / zoom * map.scale);
				setY(getY() + getDy() / zoom * map.scale);
			}
		}

		// update missiles anyway

		for (int i = 0; i < rockets.length; ++i) {
			Bullet rocket = rockets[i];
			rocket.update(map.scale);
		}

		for (int i = 0; i < baskets.length; ++i) {
			Rocket basket = baskets[i];
			basket.update(map.scale);
		}
	}


	/**
	 * Advances the rotor frame once animationCounter reaches animationDelay, wrapping at
	 * rotorFrameCount, so with a delay of 0 it advances on every call. It also calls fire and
	 * resetTrail on each Rocket on every call.
	 */
	public final void animate() {
		if (animationCounter++ >= animationDelay) {
			animationCounter = 0;

			frameIndex = (frameIndex + 1) % Chopper.rotorFrameCount;
		}

		for (int i = 0; i < baskets.length; ++i) {
			Rocket basket = baskets[i];
			basket.fire();
			basket.resetTrail();
		}
	}


	/**
	 * Reports blocking contact at the current position and leaves undoing the move to the caller.
	 * When the boxes overlap the leader's, each side's body points are tested against the other's
	 * sprite mask, and a hit deals distanceTo(leader) damage credited to opponentIndex. After
	 * that, any nonzero map type at a body point blocks.
	 */
	public final boolean moveAndCollide(boolean headOn) {
		ShortPoint[] points = (facingLeft) ? rotatedBodyPoints : bodyPoints;

		// check collision with opponent

		if (leader != null && GeometryUtil.overlaps(this, leader)) {

			// The leader's top-left corner relative to this chopper's center; subtracting it turns
			// a center-relative point into leader image coordinates.
			int offsetX = leader.getCellX()
					- leader.getWidth() / 2
					- getCellX();

			int offsetY = leader.getCellY()
					- leader.getHeight() / 2
					- getCellY();

			for (int i = 0; i < points.length; ++i) {
				ShortPoint point = points[i];
				if (leader.isSolidAt(point.offsetX - offsetX, point.offsetY - offsetY)) {
					damage(distanceTo(leader), opponentIndex);
					return true;
				}
			}

			offsetX = getCellX()
					- getWidth() / 2
					- leader.getCellX();

			offsetY = getCellY()
					- getHeight() / 2
					- leader.getCellY();

			ShortPoint[] leaderPoints = leader.facingLeft ? rotatedBodyPoints : bodyPoints;

			for (int i = 0; i < leaderPoints.length; ++i) {
				ShortPoint point = leaderPoints[i];
				if (isSolidAt(point.offsetX - offsetX, point.offsetY - offsetY)) {
					damage(distanceTo(leader), opponentIndex);
					return true;
				}
			}
		}

		// check collision with map

		for (int i = 0; i < points.length; ++i) {
			ShortPoint point = points[i];
			int type = level.getCollisionType(getCellX() + point.offsetX, getCellY() + point.offsetY, headOn);
			if (type != 0) {
				if (type == 1
						|| type == 3
						|| type == 4) {
					// The damage amount comes from getDefaultState, which returns 0.
					damage(getDefaultState(), -1);
				}
				return true;
			}
		}

		return false;
	}


	/**
	 * Ignored while already dead. At 0 HP or below it credits lastDamager against chopperIndex,
	 * starts the 400 countdown and sets the wreck falling at dy 1. The negative damagers -1 and -3
	 * come from map hits and from running out of fuel.
	 */
	public final void damage(int damage, int lastDamager) {
		if (state == 0) {
			hitPoints -= damage;
			if (hitPoints <= 0) {
				game.scoreBoard.increment(lastDamager, chopperIndex);

				state = 400;

				setDx(0.0);
				setDy(1.0);

				game.playSound(4);
			}
		}
	}


	private static int getDefaultState() {
		return 0;
	}


	/**
	 * Works from velocities, not positions: it returns the magnitude of the summed velocities
	 * divided by zoom, or 0 when half that magnitude is 0.5 or less. dx 3 and 3 with dy 0 give 6
	 * at zoom 1, while equal and opposite velocities give 0.
	 */
	private int distanceTo(Chopper opponent) {
		double dx = getDx() + opponent.getDx();
		double dy = getDy() + opponent.getDy();

		double dv = Math.sqrt(dx * dx + dy * dy) / 2.0;

		if (dv > 0.5) {
			double zoom = GeometryUtil.getZoom();
			return MathUtil.round(dv * 2.0 / zoom);
		}

		return 0;
	}


	/**
	 * x and y are image coordinates; when the chopper faces left they pass through the mode-2
	 * transform before the mask lookup.
	 */
	public final boolean isSolidAt(int x, int y) {
		if (facingLeft) {
			x = GeometryUtil.transformX(x, y, chopperCenterX, chopperCenterY, 2);
			y = GeometryUtil.transformY(x, y, chopperCenterX, chopperCenterY, 2);
		}
		return CachedImage.isSolidAt(chopperSprites.getImage(), x, y, false, false);
	}


	/**
	 * Writes in this order: x and y as floats, state, a facing byte, the Rocket count and states,
	 * the Bullet count and states, hit points, fuel, then fireState, dropState and urgent. load
	 * and loadScaled read the same order.
	 */
	public final void save(DataBuffer stream) throws IOException {
		stream.writeFloat((float) getX());
		stream.writeFloat((float) getY());
		stream.writeShort(state);
		stream.writeByte(facingLeft ? 1 : 0);
		int basketCount = baskets.length;
		stream.writeByte(basketCount);
		for (int i = 0; i < basketCount; ++i) {
			Rocket basket = baskets[i];
			basket.writeState(stream);
		}
		int rocketCount = rockets.length;
		stream.writeByte(rocketCount);
		for (int i = 0; i < rocketCount; ++i) {
			Bullet rocket = rockets[i];
			rocket.writeState(stream);
		}
		stream.writeShort(hitPoints);
		stream.writeFloat((float) fuel);
		stream.writeByte(fireState);
		stream.writeByte(dropState);
		stream.writeByte(urgent);
	}


	/**
	 * The stored counts index the pools, so they must not exceed 1 Rocket and 8 Bullets. The last
	 * three bytes are read only to stay aligned, and the AI state, timers and ammo are not
	 * restored.
	 */
	public final void load(DataBuffer stream) throws IOException {
		float posX = stream.readFloat();
		float posY = stream.readFloat();
		setX(posX);
		setY(posY);
		state = stream.readShort();
		facingLeft = (stream.readByte() == 1);
		int basketCount = stream.readByte();
		for (int i = 0; i < basketCount; ++i) {
			Rocket basket = baskets[i];
			basket.readState(stream);
		}
		int rocketCount = stream.readByte();
		for (int i = 0; i < rocketCount; ++i) {
			Bullet rocket = rockets[i];
			rocket.readState(stream);
		}
		hitPoints = stream.readShort();
		fuel = stream.readFloat();
		stream.readByte();
		stream.readByte();
		stream.readByte();
	}


	/**
	 * Uses the same layout as load, but multiplies positions by scale; missiles rescale through
	 * readStateScaled, while hit points and fuel are taken as stored.
	 */
	public final void loadScaled(DataBuffer stream, float scale) throws IOException {
		float posX = stream.readFloat() * scale;
		float posY = stream.readFloat() * scale;
		setX(posX);
		setY(posY);
		state = stream.readShort();
		facingLeft = (stream.readByte() == 1);
		int basketCount = stream.readByte();
		for (int i = 0; i < basketCount; ++i) {
			Rocket basket = baskets[i];
			basket.readStateScaled(stream, scale);
		}
		int rocketCount = stream.readByte();
		for (int i = 0; i < rocketCount; ++i) {
			Bullet rocket = rockets[i];
			rocket.readStateScaled(stream, scale);
		}
		hitPoints = stream.readShort();
		fuel = stream.readFloat();
		stream.readByte();
		stream.readByte();
		stream.readByte();
	}


	/**
	 * Starts a round on map: spawn at the point for chopperIndex with facing from its parity, full
	 * HP and fuel, ammo by team, flags and velocity cleared, and missiles deactivated. AI planning
	 * fields such as aiState and climbLevel are kept.
	 */
	public final void reset(TileMap map) {
		level = map;

		setX(map.getResponse(chopperIndex).offsetX);
		setY(map.getResponse(chopperIndex).offsetY);

		facingTarget = TileMap.isEven(chopperIndex);
		facingLeft = facingTarget;

		state = 0;
		hitPoints = 1000;
		fuel = 10000.0;
		rocketAmmo = (team > 0) ? 0 : 1;
		movingRight = false;
		movingLeft = false;
		climbing = false;
		descending = false;
		fireState = 0;
		dropState = 0;
		setDx(0.0);
		setDy(0.0);
		for (int i = 0; i < rockets.length; ++i) {
			rockets[i].state = 0;
		}
		for (int i = 0; i < baskets.length; ++i) {
			baskets[i].deactivate();
		}
	}


	/**
	 * Adds 100/zoom per call, capped at 10000; at zoom 1, an empty tank fills in 100 calls.
	 */
	public final void refuel() {
		fuel += 100.0 / GeometryUtil.getZoom();
		if (fuel > 10000.0) {
			fuel = 10000.0;
		}
	}


	public final String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("Chopper ");
		buffer.append(chopperIndex);
		buffer.append(" x = ");
		buffer.append(getX());
		buffer.append(" y = ");
		buffer.append(getY());
		buffer.append(" hp = ");
		buffer.append(hitPoints);
		buffer.append(" state = ");
		buffer.append(state);
		return buffer.toString();
	}


	/**
	 * range must be positive, because % 0 throws.
	 */
	private static int randomInt(int range) {
		return Math.abs(Chopper.random.nextInt()) % range;
	}


	/**
	 * Returns the static array for the current facing itself, so callers share it.
	 */
	public final ShortPoint[] getCollisionPoints() {
		if (facingLeft) {
			return rotatedBodyPoints;
		}
		return bodyPoints;
	}
}
