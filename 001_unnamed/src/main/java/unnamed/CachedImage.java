/*
 * Loads images from resources through one shared reader and keeps decoded images in a static cache
 * with a byte budget, evicting the least recently used first. Construction reads only the header,
 * to get the frame size and estimate its memory. loadImage decodes on first use, evicts entries
 * with the smallest lastUsed stamp until the estimate fits under maxCacheMemory, then registers
 * the image. A global clock stamps each access and is compacted before it would overflow. Static
 * helpers test single pixels of any image for solidity or blackness; on emulators they read a
 * whole row per test.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

final public class CachedImage
{
    /**
     * Budget in estimated bytes. loadImage lowers it after a failed decode, so later loads evict
     * more.
     */
    public static int maxCacheMemory = 5*1000*1000;

    public short width = 0, height = 0;
    public int byteSize = 0;

    public Image image;
    public String path;
    /**
     * Access stamp taken from clock; eviction picks the cached entry with the smallest value.
     */
    private int lastUsed;

    private static boolean isEmulator;
    private static GpfImageReader gpfLoader;
    private static int clock;
    private static int[] pixelRow;

    private static CachedImage[] cache;
    private static int cacheCount, cacheBytes;

    /**
     * A platform string containing wtk, emu or sdk marks an emulator. There the pixel tests read a
     * full image row, so the buffer holds 64*64 ints; elsewhere one pixel is read into a
     * one-element buffer.
     */
    static
    {
        isEmulator = false;
        try
        {
            String p = System.getProperty("microedition.platform");
            System.out.println("Starting GALDETRA v. 1.2 platform is \"" + p + "\"");
            if(p != null)
            {
                p = p.toLowerCase();
                if(p.indexOf("wtk") != -1 || p.indexOf("emu") != -1 || p.indexOf("sdk") != -1)
                {
                    isEmulator = true;
                    pixelRow = new int[64*64];
                }
                else
                {
                    pixelRow = new int[1];
                }
            }
            else
            {
                pixelRow = new int[1];
            }
        }
        catch(Exception e)
        {
            pixelRow = new int[1];
        }

        gpfLoader = new GpfImageReader(5);
        clock = 0;
        cache = new CachedImage[32];
        cacheCount = 0;
        cacheBytes = 0;
    }

    public CachedImage()
    {
    }

    public CachedImage(String path)
    {
        this(path, 0);
    }

    /**
     * Reads only the resource header to fill width, height and byteSize for frame index, and
     * leaves image null until loadImage. A null path, a missing resource or a read failure throws
     * IllegalArgumentException; the stream is closed before an IOException is converted.
     */
    public CachedImage(String path, int index)
    {
        if(path != null)
        {
            this.path = path;
            InputStream in;
            if((in = getClass().getResourceAsStream(path)) != null)
            {
                try
                {
                    try
                    {
                        // Every instance shares the reader object, so header reads and decodes are
                        // serialized on it.
                        synchronized(gpfLoader)
                        {
                            gpfLoader.readImage(in, true, false, 0, false); // don't read image, just the header
                            width = (short)gpfLoader.getX(index);
                            height = (short)gpfLoader.getY(index);
                            int type = gpfLoader.getFlags(index);

                            setByteSize(width, height, type);
                        }
                    }
                    finally
                    {
                        in.close();
                    }
                }
                catch(IOException ioe)
                {
                    throw new IllegalArgumentException("Bad GPF file name: " + path + "(" + ioe.getClass() + " with message " + ioe.getMessage() + ")");
                }
            }
            else throw new IllegalArgumentException("Bad file name: " + path);
        }
        else throw new IllegalArgumentException("Empty file name");
    }

    public final Image getImage()
    {
        return loadImage(0,0);
    }

    /**
     * Stamps this entry as most recently used before returning a cached image, so each hit also
     * protects it from eviction.
     */
    public final Image loadImage(int index, int chopperLevel)
    {
        // Renumbering compacts the stamps to 0..cacheCount-1 before clock would overflow.
        if(clock == Integer.MAX_VALUE) renumberCache();
        lastUsed = clock++;

        if(image != null) return image;
        else
        {
            try
            {
                int imageSize = byteSize;
                // Once the cache holds at least 100000 bytes, a memory or read failure triggers a
                // retry. The budget shrinks to the current total plus 1000 and the requested size
                // doubles, so the next ensureMemory evicts more. With cacheBytes 400000 and
                // byteSize 50000, the retry evicts until at most 401000 - 100000 = 301000 bytes
                // remain.
                while(image == null)
                {
                    try
                    {
                        image = readImage(index, imageSize);
                    }
                    catch(OutOfMemoryError e)
                    {
                        // Below 100000 cached bytes, eviction cannot free enough, so the failure
                        // goes to the outer handler.
                        if(cacheBytes < 100000) throw e;
                        maxCacheMemory = cacheBytes + 1000;
                        imageSize *= 2;
                        LogCollector.logWarning("Processing out of memory error", null);
                    }
                    catch(IOException ioe)
                    {
                        if(cacheBytes < 100000) throw ioe;
                        maxCacheMemory = cacheBytes + 1000;
                        imageSize *= 2;
                        LogCollector.logWarning("Processing IOexception", ioe);
                    }
                }
                // Only images that decoded successfully enter the cache and count toward
                // cacheBytes.
                addToCache(this);
                return this.image;
            }
            catch(Throwable t)
            {
                // Any failure is logged and rethrown unchecked, so callers of getImage handle no
                // checked exceptions.
                LogCollector.logError("Can't load image from file: " + path + "(" + t.getClass() + " with message " + t.getMessage() + ")", (t instanceof Exception) ? ((Exception)t) : null);
                throw new RuntimeException(t.toString());
            }
        }
    }
    /**
     * Makes room for byteSize, then decodes frame index with the shared reader. The stream is
     * closed whatever the outcome, and close errors are ignored.
     */
    private Image readImage(int index, int byteSize)
        throws IOException
    {
        InputStream in = getClass().getResourceAsStream(path);
        try
        {
            ensureMemory(byteSize, maxCacheMemory);
            Image decoded;
            synchronized(gpfLoader)
            {
                decoded = gpfLoader.readImage(in, false, true, index, false);
            }
            if(!isEmulator) return decoded;
            // An emulator may decode the image again on every getRGB call (and can stall in it),
            // so the pixels the collision tests read are copied once into an RGB image.
            int[] rgb = new int[decoded.getWidth() * decoded.getHeight()];
            decoded.getRGB(rgb, 0, decoded.getWidth(), 0, 0, decoded.getWidth(), decoded.getHeight());
            return Image.createRGBImage(rgb, decoded.getWidth(), decoded.getHeight(), true);
        }
        finally
        {
            try{ in.close(); } catch(IOException e) {}
        }
    }

    /**
     * Estimates memory as one byte per pixel plus 1024 for types up to 8, and four bytes per pixel
     * otherwise; a 32x32 frame costs 2048 or 4096 bytes.
     */
    private void setByteSize(int x, int y, int type)
    {
        this.byteSize = (type <= 8) ? ((x*y) + 1024)/*8-bit image*/ : 4*x*y;/*32-bit image*/
    }

    /**
     * Maps flipped coordinates back onto the unflipped image before the bounds check; with width
     * 20, x 3 and flipX, pixel 16 is tested. A null image or an outside point counts as not solid.
     * All calls share the static pixelRow buffer.
     */
    public static boolean isSolidAt(Image image, int x, int y, boolean flipX, boolean flipY)
    {
        if(image == null) return false;
        if(flipX) x = image.getWidth() - 1 - x;
        if(flipY) y = image.getHeight() - 1 - y;
        if(x < 0 || x >= image.getWidth() || y < 0 || y >= image.getHeight()) return false;

        if(isEmulator)
        {
            image.getRGB(pixelRow, 0, image.getWidth(), 0, y, image.getWidth(), 1);
            return !isTransparentColor(pixelRow[x]);
        }
        else
        {
            image.getRGB(pixelRow, 0, image.getWidth(), x, y, 1, 1);
            return !isTransparentColor(pixelRow[0]);
        }
    }

    /**
     * A pixel counts as black when its red, green and blue bits are zero, whatever its alpha.
     * Points outside the image return false.
     */
    public static boolean isBlackAt(Image image, int x, int y)
    {
        if(x < 0 || x >= image.getWidth() || y < 0 || y >= image.getHeight()) return false;
        if(isEmulator)
        {
            image.getRGB(pixelRow, 0, image.getWidth(), 0, y, image.getWidth(), 1);
            return (pixelRow[x] & 0x00FFFFFF) == 0;
        }
        else
        {
            image.getRGB(pixelRow, 0, image.getWidth(), x, y, 1, 1);
            return (pixelRow[0] & 0x00FFFFFF) == 0;
        }
    }

    /**
     * Both a zero alpha and the exact value 0xFF00FFFF count as empty.
     */
    private static boolean isTransparentColor(int color)
    {
        return ((color & 0xFF000000/*alpha*/) == 0) || (color == 0xFF00FFFF);
    }

    /**
     * Removes this instance from the cache and drops its image, so the next loadImage decodes it
     * again. Does nothing if the instance is not cached.
     */
    public final void release()
    {
        for(int i = 0; i < cacheCount; i++)
        {
            CachedImage ci = cache[i];
            if(ci == this)
            {
                removeFromCache(i);
                return;
            }
        }
    }

    /**
     * Sorting first keeps the age order while the stamps are rewritten as 0, 1, 2 and so on. The
     * clock then continues just above them.
     */
    private static void renumberCache()
    {
        synchronized(cache)
        {
            sortCacheByUse();
            for(int i = 0; i < cacheCount; i++)
            {
                CachedImage ci = cache[i];
                ci.lastUsed = i;
            }
            clock = cacheCount;
        }
    }

    /**
     * Grows the array by 32 slots when it is full and adds the entry's estimated size to the
     * running total.
     */
    private static void addToCache(final CachedImage ci)
    {
        synchronized(cache)
        {
            if(cacheCount >= cache.length)
            {
                CachedImage[] temp = new CachedImage[cache.length + 32];
                for(int i = 0; i < cache.length; i++) temp[i] = cache[i];
                cache = temp;
            }
            cache[cacheCount++] = ci;
            cacheBytes += ci.byteSize;
        }
    }

    /**
     * Returns the position of the smallest lastUsed stamp, taking the first one on ties, or -1
     * when the cache is empty.
     */
    private static int findOldestIndex()
    {
        if(cacheCount > 0)
        {
            int oldestI = 0;
            CachedImage ci = cache[0];
            int oldest = ci.lastUsed;
            for(int i = 1; i < cacheCount; i++)
            {
                ci = cache[i];
                if(ci.lastUsed < oldest)
                {
                    oldest = ci.lastUsed;
                    oldestI = i;
                }
            }
            return oldestI;
        }
        return -1;
    }

    private static void evictOldest()
    {
        synchronized(cache)
        {
            int index = findOldestIndex();
            if(index != -1) removeFromCache(index);
        }
    }

    /**
     * Shifts later entries left to keep their order, subtracts the entry's size and drops its
     * image so the object reloads on next use. Out-of-range indexes are ignored.
     */
    private static void removeFromCache(int index)
    {
        synchronized(cache)
        {
            if(cacheCount > 0 && index < cacheCount)
            {
                CachedImage ci = cache[index];

                for(int i = index, n = cacheCount - 1; i < n; i++) cache[i] = cache[i+1];
                cacheBytes -= ci.byteSize;
                ci.image = null;
                cache[--cacheCount] = null;
            }
        }
    }

    /**
     * Bubble sort into ascending lastUsed order, repeating passes until one pass makes no swap.
     */
    private static void sortCacheByUse()
    {
        synchronized(cache)
        {
            boolean reallocate = true;
            int n = cacheCount - 1;
            while(reallocate)
            {
                reallocate = false;
                for(int i = 0; i < n; i++)
                {
                    CachedImage ci1 = cache[i], ci2 = cache[i+1];
                    if(ci1.lastUsed > ci2.lastUsed)
                    {
                        cache[i] = ci2;
                        cache[i+1] = ci1;
                        reallocate = true;
                    }
                }
            }
        }
    }

    /**
     * Evicts the oldest entries until cacheBytes + byteSize fits in maxSize or the cache is empty,
     * then requests garbage collection. With maxSize 5000000, cacheBytes 4990000 and byteSize
     * 20000, 4990000 > 4980000, so at least one entry is evicted.
     */
    private static void ensureMemory(int byteSize, int maxSize)
    {
        if(cacheBytes > 0 && cacheBytes > maxSize - byteSize)
        {
            while(cacheBytes > 0 && cacheBytes > maxSize - byteSize) evictOldest();

            System.gc();
        }
    }

    /**
     * Drops every cached image and resets the count, byte total and clock. The CachedImage objects
     * stay usable and reload when next asked.
     */
    public static void clearCache()
    {
        synchronized(cache)
        {
            for(int i = 0; i < cacheCount; i++)
            {
                if(cache[i] != null) cache[i].image = null;
                cache[i] = null;
            }
            cacheCount = 0;
            clock = 0;
            cacheBytes = 0;
        }
    }
}
