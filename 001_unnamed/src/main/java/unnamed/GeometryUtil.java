/*
 * Static geometry helpers for sprites and movement: reading point lists from a data stream,
 * mirroring or swapping coordinates for sprite transforms, splitting a rotation frame index into a
 * sheet column and a transform, an angle function built on a polynomial arctangent, bounding-box
 * overlap, and shortest paths over a point graph. The zoom value is shared static state that
 * setZoom moves toward a clamped target on each call, so it settles only over repeated calls.
 * dijkstra weighs edges with distance, and angleBetween relies on fastAtan.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class GeometryUtil
{
  private static double zoom = 5.0D;
  private static double zoomTarget = ((double) (5));
  private static double zoomEpsilon = 0.1;
  
  private static int[] rotationMap = { 0, 2, 3, 1 };
  private static final float SQRT3 = (float)Math.sqrt(3.0);


  /**
   * Reads a list of points from the stream
   * @param DataInputStream in
   */
  public static ShortPoint[] readPoints(DataInputStream in) throws IOException {
    // The count is a signed short, followed by count pairs of shorts, x then y; a negative count
    // makes the array allocation throw.
    int count = in.readShort();
    ShortPoint[] points = new ShortPoint[count];
    for (int i = 0; i < count; i++) {
      short x = in.readShort();
      short y = in.readShort();
      points[i] = new ShortPoint(x, y);
    }
    return points;
  }

  // transform is one of the MIDP sprite transforms (0..7)
  public static int transformX(int x, int y, int offsetX, int offsetY, int transform) {
    // Cases 2 and 3 mirror x about offsetX, e.g. offsetX 8 and x 3 give 13; cases 4 to 7 read from
    // y, so together with transformY they swap the axes.
    switch (transform) {
      case 0:
      case 1:
        return x;
      case 2:
      case 3:
        return 2 * offsetX - x;
      case 4:
      case 6:
        return y;
      case 5:
      case 7:
        return 2 * offsetY - y;
      default:
        throw new IllegalArgumentException("Bad transform");
    }
  }

  public static int transformY(int x, int y, int offsetX, int offsetY, int transform) {
    switch (transform) {
      case 0:
      case 2:
        return y;
      case 1:
      case 3:
        return 2 * offsetY - y;
      case 4:
      case 5:
        return x;
      case 6:
      case 7:
        return 2 * offsetX - x;
      default:
        throw new IllegalArgumentException("Bad transform");
    }
  }

  /**
   * @return the current zoom
   */
  public static double getZoom() {
    return zoom;
  }

  /**
   * Moves the zoom a step towards the clamped target value
   * @param zoomValue
   */
  public static void setZoom(double zoomValue) {
    // The target is clamped to 0.4..6, then zoom snaps to it when within zoomEpsilon or else
    // closes a tenth of the gap; e.g. zoom 5 and a request of 8 give target 6 and zoom 5.1.
    GeometryUtil.zoomTarget = zoomValue;
    
    if (GeometryUtil.zoomTarget > 6)
      GeometryUtil.zoomTarget = 6;
    
    if (GeometryUtil.zoomTarget < 0.4)
      GeometryUtil.zoomTarget = 0.4;

    if (Math.abs(GeometryUtil.zoomTarget - GeometryUtil.zoom) < GeometryUtil.zoomEpsilon)
      GeometryUtil.zoom = GeometryUtil.zoomTarget;
    else
      GeometryUtil.zoom += (GeometryUtil.zoomTarget - GeometryUtil.zoom) / 10;
  }


  public static int mapRotationIndex(int stage, int transformStage) {
    int viewIndex = stage / transformStage;
    return rotationMap[viewIndex];
  }


  /**
   * The quadrant is stage divided by transformStage and must be 0 to 3 for rotationMap. Even
   * quadrants count forward and odd ones backward, so stage 4 with transformStage 3 is quadrant 1,
   * offset 1, column 2.
   */
  public static int getMirroredOffset(int stage, int transformStage) {
    int viewIndex = stage / transformStage;
    int offset = stage % transformStage;

    if (viewIndex % 2 == 0) {
      return offset;
    }
    return transformStage - offset;
  }
  
  private static float fastAtan(float value) {
    int switchCount = 0;
    int nextStage = 0;
    
    // Odd symmetry and atan(v) = pi/2 - atan(1/v) bring the argument into 0..1; each step sets a
    // bit in switchCount and is undone at the end.
    if (value < 0) {
      value = -value;
      switchCount = 1;
    }
    
    if (value > 1) {
      value = 1 / value;
      switchCount |= 2;
    }
    
    // Each pass applies tan(a - 30 degrees) = (t*sqrt3 - 1)/(t + sqrt3), and the loop below adds
    // 0.5235988 rad back once per pass.
    while (value > 0.2617994f) {
      nextStage++;
      value = ((value * SQRT3) - 1) * (1.0f / (value + SQRT3));
    }
    
    float distance = ((0.5591371f / ((value * value) + 1.4087812f)) + 0.6031058f) - (value * value) * 0.05160454f;
    distance *= value;
    
    while (nextStage > 0) {
      distance += 0.5235988f;
      nextStage--;
    }
    
    if ((switchCount & 2) != 0)
      distance = ((float)Math.PI) / 2.0f - distance;
    
    if ((switchCount & 1) != 0)
      distance = -distance;
    
    return distance;
  }

  /**
   * Euclidean distance between two points
   * @param x
   * @param y
   * @param destX
   * @param destY
   * @return
   */
  public static double distance(int x, int y, int destX, int destY) {
    int dx = (x - destX);
    int dy = (y - destY);
    return Math.sqrt(dx * dx + dy * dy);
  }

  /**
   * Angle from the first point to the second, in radians from 0 to 2 PI
   * @param x
   * @param y
   * @param destX
   * @param destY
   * @return
   */
  public static double angleBetween(int x, int y, int destX, int destY) {
    int dx = destX - x;
    // dy is taken as y minus destY, so a smaller destination y counts as positive, and the
    // branches below map the 0..pi/2 reference angle onto 0..2pi; e.g. dx -1 and dy 1 give pi/4,
    // then 3pi/4. With dx 0 the ratio is infinite and fastAtan returns pi/2.
    int dy = y - destY;

    double angle = fastAtan((float)Math.abs((double)dy / (double) dx));
    
    if (dy >= 0) {
      if (dx >= 0) {
        return angle;
      }
      return Math.PI - angle;
    }

    if (dx >= 0) {
      return Math.PI * 2 - angle;
    }

    return Math.PI + angle;
  }

  /**
   * Checks whether the bounding boxes of two objects overlap
   * @param obj1
   * @param obj2
   * @return
   */
  public static boolean overlaps(PositionedObject obj1, PositionedObject obj2) {
    if (obj1 == null || obj2 == null)
      return false;

    // Centres are compared against half the summed sizes, inclusive, so touching boxes count; e.g.
    // widths 10 and 6 overlap in x while the centres are at most 8 apart.
    int minDistX = (obj1.getWidth() + obj2.getWidth()) / 2;
    int minDistY = (obj1.getHeight() + obj2.getHeight()) / 2;
    int distX = obj1.getCellX() - obj2.getCellX();
    int distY = obj1.getCellY() - obj2.getCellY();

    if (Math.abs(distX) <= minDistX && Math.abs(distY) <= minDistY)
      return true;

    return false;
  }

  /**
   * The three output arrays are indexed up to points.length and are overwritten. lines[i] lists
   * the neighbour indexes of point i as bytes, and each edge weighs the rounded Euclidean distance
   * between its points. Afterwards parents[i] is the previous point on a shortest path from start,
   * or -1 for start and unreached points.
   */
  public static void dijkstra(ShortPoint[] points, byte[][] lines, int start, int[] parents, int[] distance, boolean[] visitedStates) {
    int count = points.length;
    int currentPos;
    for (int i = 0; i < count; i++) {
      parents[i] = -1;
      distance[i] = Integer.MAX_VALUE;
      visitedStates[i] = false;
    }
    distance[start] = 0;
    visitedStates[start] = true;
    currentPos = start;
    
    while (currentPos != -1) {
      ShortPoint currentPoint = points[currentPos];
      byte[] excluded = lines[currentPos];
      
      for (int i = 0; i < excluded.length; i++) {
        byte nextPos = excluded[i];
        ShortPoint nextPoint = points[nextPos];
        if (!visitedStates[nextPos]) {
          int nextDelta = MathUtil.round(distance(currentPoint.offsetX, currentPoint.offsetY, nextPoint.offsetX, nextPoint.offsetY));
          // An unreached node keeps MAX_VALUE, so the next pick can be such a node; it relaxes
          // no neighbours.
          if (distance[currentPos] != Integer.MAX_VALUE && distance[currentPos] + nextDelta < distance[nextPos]) {
            parents[nextPos] = currentPos;
            distance[nextPos] = distance[currentPos] + nextDelta;
          }
        }
      }
      
      // The strict comparison keeps the lowest index on ties; once every point is visited,
      // currentPos stays -1 and the outer loop ends.
      currentPos = -1;
      for (int i = 0; i < count; i++) {
        if (!visitedStates[i] && (currentPos == -1 || distance[i] < distance[currentPos])) {
          currentPos = i;
        }
      }
      
      if (currentPos != -1) {
        visitedStates[currentPos] = true;
      }
    }
  }
}
