/*
 * Animates smoke puffs from one horizontal strip of square frames, loaded once for the class.
 * spawn picks a lifetime and an animation variant. tick lowers the frame index toward zero over
 * that lifetime, and draw shows the current frame while any ticks remain.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final public class SmokeParticle
{
    private static int frameWidth, frameHeight, fadeFrames, variantCount;
    public static int frameCount;
    private static CachedImage smokeImage;
    private static Random random = new Random(System.currentTimeMillis()*System.currentTimeMillis());

    static
    {
        try
        {
            smokeImage = new CachedImage("/objects/smoke.gof");
            Image image = smokeImage.getImage();
            frameWidth = image.getWidth(); // all frames are combined in one image horizontally
            frameHeight = image.getHeight();
            // A 160x16 strip gives 10 frames, round(4) = 4 fade frames and 6 variants.
            frameCount = frameWidth/frameHeight; // images are square
            fadeFrames = MathUtil.round(0.4*frameCount);
            variantCount = frameCount - fadeFrames;
        }
        catch(Exception e)
        {
            LogCollector.logError("Can't create rocket smoke", e);
        }
    }

    private float lifeRemaining;
    private byte framesLeft, frameIndex; // maximum frame count 127
    private float decayPerTick = 1; // positive value
    private float posX, posY;

    public final void draw(Graphics g, int scrollX, int scrollY)
    {
        if(framesLeft > 0)
        {
            int x = (int)posX, y = (int)posY;
            // Frames are square, so frameHeight serves as both frame width and strip offset. The
            // frame is centered horizontally on x and vertically on y.
            g.drawRegion(smokeImage.getImage(), frameIndex * frameHeight, 0, frameHeight, frameHeight, Sprite.TRANS_NONE,
                         x - scrollX - frameHeight/2, y - scrollY, Graphics.VCENTER | Graphics.LEFT);
        }
    }

    public final void tick()
    {
        if(framesLeft > 0)
        {
            lifeRemaining -= decayPerTick;
            frameIndex = (byte)lifeRemaining;
            if(frameIndex < 0) frameIndex = 0;

            --framesLeft;
        }
    }

    public final int spawn(double x, double y)
    {
        // The lifetime is 30 to 34 ticks. Variant i sets the starting frame to fadeFrames + i, and
        // decayPerTick spreads the drop to frame 0 evenly: 4 fade frames, i 2 and 32 ticks start
        // at frame 6 and drop 0.1875 per tick.
        framesLeft = (byte)(30 + Math.abs(random.nextInt() % 5));
        int i = Math.abs(random.nextInt()) % variantCount; // which smoke animation
        lifeRemaining = fadeFrames + i;
        decayPerTick = lifeRemaining/framesLeft;
        frameIndex = (byte)lifeRemaining;
        posX = (float)x;
        posY = (float)y;

        return i;
    }

    public final void kill()
    {
        framesLeft = 0;
    }
}
