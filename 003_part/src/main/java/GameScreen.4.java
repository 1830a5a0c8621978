import com.hellomoto.fullscreen.FullCn;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCn implements Runnable {
    public static final byte[][] frameTable = {{0, 16, 1}, {1, 16, 1}, {2, 16, 1}, {3, 16, 1}, {4, 16, 1}, {5, 16, 1},
            {6, 16, 1}, {7, 16, 1}};
    public static final byte[][] emptyFrames = new byte[0][];
    public static final byte[][] animFramesB = {{0, 16, 1}, {1, 16, 1}, {2, 16, 1}, {3, 16, 1}};
    public static final byte[][] bonusFrames = new byte[0][];
    public static final byte[][][] frameSetTable = {GameScreen.frameTable, GameScreen.frameSetB, GameScreen.frameSetC,
            GameScreen.frameSetD, GameScreen.frameSetE, GameScreen.emptyFrames, GameScreen.animFramesB,
            GameScreen.bonusFrames};
    public static int[] buffer2;
    static SpriteSheet[] fontSprites = new SpriteSheet[2];
    static SpriteSheet textRenderer = null;
    public static boolean enabled;
    public static String[] menuTexts;
    public static int selectedItem = -1;
    public static String[] texts;
    public static long startTime;
    public static int gameState;
    public static int previousState;
    public static int stateTimer;
    public static int frameCount;
    static int[] levelData;
    static byte[][] blobs;
    public static int maxObjects = 400;
    public static int cameraX;
    public static int cameraY;
    public static int levelIndex;
    static int[] counters = new int[3];
    static int tickCount;
    public static final int[][] dirs8 = {{0, -256}, {181, -181}, {256, 0}, {181, 181}, {0, 256}, {-181, 181}, {-256, 0},
            {-181, -181}};
    public static final int[][] directionVectors = {{0, -256}, {98, -237}, {181, -181}, {237, -98}, {256, 0}, {237, 98}, {181, 181},
            {98, 237}, {0, 256}, {-98, 237}, {-181, 181}, {-237, 98}, {-256, 0}, {-237, -98}, {-181, -181}, {-98, -237}};
    public static final int[] emptyPair = {0, 0};
    // Sine of 0..90 degrees in 9 degree steps, scaled to 256
    public static final int[] scrollSteps = {0, 40, 79, 116, 150, 181, 207, 228, 243, 253, 256};
    public static Random rng = new Random(System.currentTimeMillis());
    static int introStep = -1;
    static int[] introColors = {3355392, 6697728, 13395456, 16737843, 16777215, 16777215, 16777215, 16777215};
    static int[] introLines;
    public static Image titleImage;
    static GameObject dialog;
    static GameObject effect;
    static int pool[] = new int[31];
    static int lines[] = new int[31];
    static int menuLines[] = new int[31];
    public static final int[] lineColors = {0xffffff, 0xffffff, 0xffffff, 0xffffff
            , 0xffffff, 0xffffff, 0xffffff, 0xffffff
            , 0xffffff};
    public static final int lineSizes[] = {0xa, 0xa, 0x1e, 0xa
            , 0xa, 0x1e, 0xa, 0xa
            , 0xa};
    static byte jitter;
    private static int[] savedState;
    private static boolean savedNoticeVisible = false;
    private static int savedNoticeTimer = 0;
    public static int labelX = 310;
    public static int labelY = 70;
    private static Image publisherLogo = null;
    public static int stageScore;
    public static int stageTime;

    public static int[] rotatedCopy(int[] p) {
        int[] result = newPoint();
        a(result, p);
        return result;
    }

    public static final void addVec(int[] a, int[] b, int[] c) {
        c[0] = a[0] + b[0];
        c[1] = a[1] + b[1];
    }

    public static final void subVec(int[] a, int[] b, int[] c) {
        c[0] = a[0] - b[0];
        c[1] = a[1] - b[1];
    }

    public static final int[] diffVec(int[] a, int[] b) {
        int[] result = newPoint();
        result[0] = a[0] - b[0];
        result[1] = a[1] - b[1];
        return result;
    }

    public static final void scaleVec(int factor, int[] v) {
        v[0] = fixedMul(factor, v[0]);
        v[1] = fixedMul(factor, v[1]);
    }

    private static int dot(int[] a, int[] b) {
        return fixedMul(a[0], b[0]) + fixedMul(a[1], b[1]);
    }

    public static final int vecLength(int[] v) {
        return approxDist(v[0], v[1]);
    }

    /**
     * This divides by the approximate length to bring the vector to unit scale. Lengths under 4
     * are left alone so a near-zero vector is never divided.
     */
    public static final void shrinkVec(int[] v) {
        int len = approxDist(v[0], v[1]);
        if (len < 4) return;
        v[0] = fixedDiv(v[0], len);
        v[1] = fixedDiv(v[1], len);
    }

    public static boolean isNearZero(int d) {
        return Math.abs(d) < 4;
    }

    /**
     * The vector runs from b to a. Index 0 is up (y negative), then the indices go clockwise, with
     * 2 right, 4 down and 6 left. 237 is about 256 * cos 22.5, so a dot product above it lies
     * within 22.5 degrees of that axis.
     */
    public static int dirOctant(int[] a, int[] b) {
        int[] v = diffVec(a, b);
        shrinkVec(v);
        int dotR = dot(dirs8[2], v);
        int dotD = dot(dirs8[4], v);
        int dotL = dot(dirs8[6], v);
        int dotU = dot(dirs8[0], v);
        int bestD = 237;
        if (dotR > bestD) return 2;
        if (dotD > bestD) return 4;
        if (dotL > bestD) return 6;
        if (dotU > bestD) return 0;
        if (dotR > 0 && dotD > 0) return 3;
        if (dotR > 0 && dotD < 0) return 1;
        if (dotR < 0 && dotD > 0) return 5;
        if (dotR < 0 && dotD < 0) return 7;
        // This is reached when a dot product is exactly zero, for example for a zero vector, and
        // defaults to right.
        return 2;
    }

    public static int dirCardinal(int[] a, int[] b) {
        int[] v = diffVec(a, b);
        shrinkVec(v);
        int dotR = dot(dirs8[2], v);
        int dotD = dot(dirs8[4], v);
        int dotL = dot(dirs8[6], v);
        int dotU = dot(dirs8[0], v);
        // 181 is about 256 * cos 45. Directions outside every 45 degree cone fall back to right.
        int bestD = 181;
        if (dotR > bestD) return 2;
        if (dotD > bestD) return 4;
        if (dotL > bestD) return 6;
        if (dotU > bestD) return 0;
        return 2;
    }

    /**
     * This returns 0-15. It starts from the octant, then moves one step toward whichever neighbour
     * aligns better. A tie keeps the octant's direction.
     */
    public static int dirIndex16Coarse(int[] a, int[] b) {
        int oct = dirOctant(a, b);
        int[] v = diffVec(a, b);
        shrinkVec(v);
        int base = oct << 1;
        int bestD = 251;
        if (dot(directionVectors[base], v) >= bestD) return base;
        int prev = (base + 15) % 16;
        int next = (base + 1) % 16;
        int dotPrev = dot(directionVectors[prev], v);
        int dotNext = dot(directionVectors[next], v);
        if (dotPrev > dotNext) {
            base = prev;
        } else if (dotPrev < dotNext) {
            base = next;
        }
        return base;
    }

    /**
     * This returns 0-31 at half the step of directionVectors. When the better neighbour is still
     * not within the threshold, the result sits halfway between that neighbour and the octant
     * direction.
     */
    public static int dirIndex16(int[] a, int[] b) {
        int oct = dirOctant(a, b);
        int[] v = diffVec(a, b);
        shrinkVec(v);
        int base = oct << 1;
        int bestD = 254;
        if (dot(directionVectors[base], v) >= bestD) return base << 1;
        int prev = (base + 15) % 16;
        int next = (base + 1) % 16;
        int dotPrev = dot(directionVectors[prev], v);
        int dotNext = dot(directionVectors[next], v);
        int which;
        int dotBest;
        if (dotPrev > dotNext) {
            dotBest = dotPrev;
            which = prev;
        } else if (dotPrev < dotNext) {
            dotBest = dotNext;
            which = next;
        } else {
            return base << 1;
        }
        if (dotBest >= bestD) return which << 1;
        int sector = which << 1;
        return which == prev ? (sector + 1) % 32 : (sector + 31) % 32;
    }

    public static final int dirIndex8(int[] v) {
        return dirOctant(v, emptyPair);
    }

    /**
     * The angle is folded into 0-90 and looked up in the table. So 0 gives 0, 90 gives 256 and 270
     * gives -256.
     */
    public static int cosDeg(int deg) {
        int angle = deg % 360;
        if (angle < 0) angle += 360;
        if (angle <= 90) return sinTableLookup(angle);
        if (angle <= 180) return sinTableLookup(180 - angle);
        if (angle <= 270) return -sinTableLookup(angle - 180);
        return -sinTableLookup(360 - angle);
    }


    /**
     * The argument must be 0-90. Values between table entries are interpolated linearly. For
     * example, 50 gives idx 5 and mod 5, so 181 + 5 * 26 / 9 = 195.
     */
    private static int sinTableLookup(int deg) {
        if (deg == 90) return scrollSteps[10];
        int idx = deg / 9;
        int mod = deg % 9;
        int diff = scrollSteps[idx + 1] - scrollSteps[idx];
        return scrollSteps[idx] + mod * diff / 9;
    }

    /**
     * This is the table value at 90 - deg, so 0 gives 256.
     */
    public static int sinDeg(int deg) {
        return cosDeg(90 - deg);
    }

    public static final boolean hasBit(int value, int mask) {
        return (value & mask) != 0;
    }

    public static final int bitOr(int value, int mask) {
        return value | mask;
    }

    public static final int bitClear(int value, int mask) {
        return value & (~mask);
    }

    /**
     * This is an octagonal estimate: x + y - 0.6875 * min. For (256, 256) it gives 512 - 128 - 64
     * + 16 = 336, against a true 362. For an axis-aligned vector it is exact.
     */
    public static int approxDist(int x, int y) {
        x = Math.abs(x);
        y = Math.abs(y);
        int mx = Math.min(x, y);
        return x + y - (mx >> 1) - (mx >> 2) + (mx >> 4);
    }

    public static boolean withinRadius(int[] p1, int[] p2, int radius) {
        return withinRadiusXY(p1[0], p1[1], p2[0], p2[1], radius);
    }

    /**
     * The test is strict: points exactly at the radius are outside.
     */
    public static boolean withinRadiusXY(int x1, int y1, int x2, int y2, int radius) {
        int dist;
        if ((dist = approxDist(x1 - x2, y1 - y2)) < radius) {
            return true;
        }
        return false;
    }

    // Swept box test: returns the entry time of obj1 moving by vel into obj2, or -1 if they never overlap
    public static int sweepHit(int[] obj1, int[] obj2, int[] vel) {
        long tMin = toFixedHigh(0);
        long tMax = toFixedHigh(1);
        if (vel[0] != 0) {
            long tEnter = ((long) (obj1[0] - (vel[0] > 0 ? 256 : -256) - obj2[2]) << 16) / (long) vel[0];
            long tExit = ((long) (obj1[2] - (vel[0] > 0 ? 256 : -256) - obj2[0]) << 16) / (long) vel[0];
            if (tEnter > tExit) {
                long tmp = tEnter;
                tEnter = tExit;
                tExit = tmp;
            }
            if (tEnter > tMin) tMin = tEnter;
            if (tExit < tMax) tMax = tExit;
            if (tMin > tMax) return -1;
        } else if (obj1[0] >= obj2[2] || obj1[2] <= obj2[0]) {
            return -1;
        }
        if (vel[1] != 0) {
            long tEnter = ((long) (obj1[1] - (vel[1] > 0 ? 256 : -256) - obj2[3]) << 16) / (long) vel[1];
            long tExit = ((long) (obj1[3] - (vel[1] > 0 ? 256 : -256) - obj2[1]) << 16) / (long) vel[1];
            if (tEnter > tExit) {
                long tmp = tEnter;
                tEnter = tExit;
                tExit = tmp;
            }
            if (tEnter > tMin) tMin = tEnter;
            if (tExit < tMax) tMax = tExit;
            if (tMin > tMax) return -1;
        } else if (obj1[1] >= obj2[3] || obj1[3] <= obj2[1]) {
            return -1;
        }
        // Dropping 8 bits returns the entry time scaled so that 256 is the full move. For example,
        // half the move, 0x8000, comes back as 128.
        return (int) (tMin >> 8);
    }

    /**
     * Both bounds are included. hi must be at least lo, since hi = lo - 1 divides by zero.
     */
    public static final int randomRange(int lo, int hi) {
        return Math.abs(rng.nextInt()) % (hi - lo + 1) + lo;
    }

    /**
     * If either image fails to load, the exception is swallowed. titleImage or publisherLogo then
     * stays null, and callers must allow for that.
     */
    private static void loadLogos() {
        try {
            titleImage = Image.createImage("/logo.png");
            publisherLogo = Image.createImage("/ubi.png");
        } catch (Exception e) {
        }
    }

    /**
     * The table holds 8 bands of 20 rows, with two inset values (left and right) per row, 320 ints
     * in all. The dist^2 term, up to 100, pulls row ends inward toward the top and bottom of each
     * band.
     */
    private static void initIntroLines() {
        introLines = new int[320];
        int k = 0;
        for (int band = 0; band < 8; band++) {
            for (int line = 0; line < 20; line++) {
                int dist;
                if ((dist = line - 10) < 0) {
                    dist = -dist;
                }
                int curve = dist * dist;
                introLines[k++] = Math.abs(randomRange(0, 49)) + band * 20 + curve;
                introLines[k++] = Math.abs(randomRange(0, 49)) + band * 20 + curve;
            }
        }
    }

    private static void drawIntroLines(Graphics graphics, int bands, int shift) {
        int k = 0;
        for (int band = 0; band < bands; band++) {
            graphics.setColor(introColors[band]);
            for (int line = 0; line < 20; line++) {
                // Each unit of shift moves both ends 10 pixels outward. Rows whose ends cross are
                // skipped.
                int left = introLines[k++] - shift * 10;
                int right = 320 - introLines[k++] + shift * 10;
                if (left < right) {
                    graphics.drawLine(left, 110 + line, right, 110 + line);
                }
            }
        }
    }

    private static boolean drawIntro(Graphics graphics) {
        if (introStep == 10) {
            advanceIntro();
        }
        if (introStep == 10) {
            initIntroLines();
        }
        if (introStep >= 11 && introStep <= 19) {
            advanceIntro();
        }
        // Steps 11-14 draw 2, 4, 6 and 8 bands with shifts 14, 10, 6 and 2. Steps 15-18 draw them
        // again with shifts 2, 4, 6 and 8.
        if (introStep >= 11 && introStep <= 14) {
            int bands = (introStep - 10) * 2;
            drawIntroLines(graphics, bands, 2 * (9 - bands));
        }
        if (introStep >= 15 && introStep <= 18) {
            int bands = (introStep - 14) * 2;
            drawIntroLines(graphics, bands, bands);
        }
        // Past step 19 the line table is released and false tells the caller the intro is over.
        if (introStep > 19) {
            introLines = null;
            advanceIntro();
            return false;
        }
        return true;
    }

    /**
     * All four edges are inclusive.
     */
    public static boolean containsPoint(int[] rect, int x, int y) {
        if (x < rect[0]) return false;
        if (x > rect[2]) return false;
        if (y < rect[1]) return false;
        if (y > rect[3]) return false;
        return true;
    }

    /**
     * Each list is a count in word 0, then ten 3-word slots (31 = 1 + 10 * 3). A slot is free when
     * its third word is -1. When no slot is free the entry is silently dropped.
     */
    public static void addLine(int type, int ox, int oy, int length) {
        int[] arr;
        if (type == 0) {
            arr = pool;
        } else if (type == 3) {
            // While a dialog is open, type 3 entries are ignored.
            if (dialog != null) return;
            arr = menuLines;
        } else {
            arr = lines;
        }
        int i = 0;
        while (i < 30) {
            if (arr[i + 3] == -1) {
                arr[i + 1] = ox;
                arr[i + 2] = oy;
                arr[i + 3] = length;
                int idx0 = 0;
                arr[idx0]++;
                return;
            }
            i += 3;
        }
    }

    /**
     * The third word of a slot is a state word. Bits 8-15 pick the frame set and the low bits
     * count ticks. The slot is freed and the count reduced once the animation ends.
     */
    private static void updateParticles(int[] arr, GameObject obj, int max) {
        if (arr[0] <= 0) return;
        int i = 0;
        while (i < max) {
            int offset = ++i;
            int ox = arr[offset];
            int oy = arr[++i];
            int state = arr[++i];
            if (state != -1) {
                obj.setFrame((state & 0xff00) >> 8);
                obj.position[0] = ox;
                obj.position[1] = oy;
                obj.refresh();
                obj.advanceFrame();
                int idx = i;
                arr[idx]++;
                if (obj.animationEnded) {
                    arr[i] = -1;
                    arr[0]--;
                }
            }
        }
    }

    private static void drawEffects(Graphics graphics) {
        if (effect == null) {
            effect = new GameObject(12, 0, 0, 0, 0, 0);
        }
        updateParticles(pool, effect, 10);
        // jitter is 0-3. It shifts each line along its own direction so lines flicker from frame
        // to frame.
        jitter = (byte) (Math.abs(rng.nextInt()) & 3);
        if (lines[0] > 0) {
            for (int i = 0; i < 30; i += 3) {
                int slot = i + 3;
                if (lines[slot] != -1) {
                    int dx = lines[i + 1];
                    int dy = lines[i + 2];
                    int absX = Math.abs(dx);
                    int absY = Math.abs(dy);
                    int min = Math.min(absX, absY);
                    int len;
                    // This is the same octagonal length estimate as approxDist, but with +min/8
                    // where approxDist uses +min/16.
                    if ((len = absX + absY - (min >> 1) - (min >> 2) + (min >> 3)) != 0) {
                        int x1;
                        int y1;
                        int x2;
                        int y2;
                        // The third word packs x in bits 16-30 and y in bits 0-15. With the top
                        // bit set, the alternate form is drawn only on frames where jitter is 2.
                        if ((lines[slot] & 0x80000000) != 0 && jitter == 2) {
                            x1 = ((lines[slot] & 0x7fff0000) >> 16) - cameraX + dx;
                            y1 = (lines[slot] & 0xffff) - cameraY + dy;
                            x2 = x1 + dx;
                            y2 = y1 + dy;
                        } else {
                            int size;
                            // lineSizes and lineColors have 9 entries. Levels outside that range
                            // fall back to size 10 and a fixed grey.
                            if (levelIndex < lineSizes.length && levelIndex >= 0) {
                                size = lineSizes[levelIndex];
                            } else {
                                size = 10;
                            }
                            int scaledX = dx * size;
                            int scaledY = dy * size;
                            x2 = (x1 = (lines[slot] >> 16) + scaledX * jitter / len - cameraX) + scaledX / len;
                            y2 = (y1 = (lines[slot] & 0xffff) + scaledY * jitter / len - cameraY) + scaledY / len;
                        }
                        if (levelIndex < lineColors.length && levelIndex >= 0) {
                            graphics.setColor(lineColors[levelIndex]);
                        } else {
                            graphics.setColor(15658734);
                        }
                        graphics.drawLine(x1, y1, x2, y2);
                    }
                    // Every line is drawn for one frame only and then its slot is freed.
                    lines[0]--;
                    lines[slot] = -1;
                }
            }
        }
    }

    // Saved state layout: 0-1 player position, 2-3 held item, 4 health, 5-7 companion,
    // 8-12 flags and counters, then two bits per object (1 = status set, 2 = active)
    public static void saveCheckpoint() {
        savedState = null;
        savedState = new int[13 + GameObject.objects.length / 16 + 1];
        savedState[0] = World.player.position[0];
        savedState[1] = World.player.position[1];
        savedState[2] = -1;
        savedState[3] = -1;
        savedState[4] = World.player.health;
        savedState[8] = GameObject.levelFlag ? 1 : 0;
        savedState[9] = World.player.isCarrying ? 1 : 0;
        savedState[12] = World.levelSwitch ? 1 : 0;
        if (World.companion != null && World.companion.active) {
            savedState[5] = 1;
            savedState[6] = World.companion.position[0];
            savedState[7] = World.companion.position[1];
        } else {
            savedState[5] = -1;
            savedState[6] = -1;
            savedState[7] = -1;
        }
        if (World.player.heldItem != null) {
            savedState[2] = World.player.heldItem[0];
            savedState[3] = World.player.heldItem[1];
        }
        savedState[10] = stageScore;
        savedState[11] = stageTime;
        for (int i = 0; i < GameObject.objects.length; i++) {
            int word = 13 + i / 16;
            // i * 2 % 32 is the same as (i % 16) * 2, the slot within the word.
            int shift = i * 2 % 32;
            GameObject obj;
            if ((obj = GameObject.objects[i]) != null) {
                if (obj.status != 0) {
                    savedState[word] |= 1 << shift;
                }
                if (obj.active) {
                    savedState[word] |= 2 << shift;
                }
            }
        }
        savedNoticeVisible = true;
    }

    private static void drawSavedNotice(Graphics graphics) {
        if (!savedNoticeVisible) {
            return;
        }
        savedNoticeTimer++;
        // The notice blinks 5 ticks on and 5 off, and hides after 30 ticks, which is three blinks.
        if (savedNoticeTimer % 10 < 5) {
            textRenderer.setPalette(0);
            textRenderer.drawString(graphics, texts[64], labelX, labelY, 24);
        }
        if (savedNoticeTimer >= 30) {
            savedNoticeTimer = 0;
            savedNoticeVisible = false;
        }
    }

    private static boolean savedFlag(int index, int mask) {
        int word = 13 + index / 16;
        int shift = index * 2 % 32;
        if ((savedState[word] >> shift & mask) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Fields 0-3 and 10-12 come from state, but 4-9 and the object bits come from savedState.
     * Callers that pass a non-null state should pass savedState itself, or the two sources mix.
     */
    private static void restoreCheckpoint(int[] state) {
        resetLevel();
        if (state != null) {
            World.player.position[0] = state[0];
            World.player.position[1] = state[1];
            World.player.moveTo(World.player.position[0], World.player.position[1]);
            World.levelSwitch = state[12] != 0;
            stageScore = state[10];
            stageTime = state[11];
            GameObject.levelFlag = savedState[8] != 0;
            World.player.isCarrying = savedState[9] != 0;
            if (World.player.isCarrying) {
                World.player.carried.position = World.player.position;
            } else {
                World.player.carried = null;
                World.carryActive = false;
                World.player.moveState = GameObject.stateFor(0);
            }
            if (savedState[5] > 0 && World.companion != null) {
                World.companion.active = true;
                World.companion.position[0] = savedState[6];
                World.companion.position[1] = savedState[7];
            }
            World.player.health = savedState[4];
            if (state[2] >= 0) {
                GameObject.assignItem(World.player.heldItem, state[3], 2);
            }
            rebuildLevel();
            World.player.resetState();
            // This assumes GameObject.objects has at least maxObjects entries. Kind 101, kind 28,
            // and kind 55 on level 7 are always kept and only get their active bit back. Other
            // objects are dropped unless their status bit was saved.
            for (int i = 0; i < maxObjects; i++) {
                if (GameObject.objects[i] != null && (GameObject.objects[i].kind == 101
                        || GameObject.objects[i].kind == 55 && levelIndex == 7 || GameObject.objects[i].kind == 28)) {
                    // A kind 101 saved without its status bit is kept but marked -1 and put in
                    // mode 5, not removed.
                    if (GameObject.objects[i].kind == 101 && !savedFlag(i, 1)) {
                        GameObject.objects[i].status = -1;
                        ((Enemy) GameObject.objects[i]).setMode(5);
                    }
                    GameObject.objects[i].active = savedFlag(i, 2);
                } else if (!savedFlag(i, 1)) {
                    GameObject.objects[i] = null;
                } else {
                    GameObject.objects[i].active = savedFlag(i, 2);
                }
            }
        }
        for (int i = 0; i < maxObjects; i++) {
            if (GameObject.objects[i] != null && GameObject.objects[i].active) {
                GameObject.objects[i].spawn();
            }
        }
        // objectCount becomes one past the highest live slot. If every slot is null it is left
        // unchanged.
        for (int i = maxObjects - 1; i >= 0; i--) {
            if (GameObject.objects[i] != null) {
                GameObject.objectCount = i + 1;
                return;
            }
        }
    }
}
