/*
 * Reads per-frame rectangle data for a sprite resource through an anonymous GpfImageReader whose
 * readCompressed override fills count, frame size and two point arrays per frame. A read failure
 * is logged and leaves the fields at their defaults.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SpriteMetadata
{
    public byte count;
    public ShortPoint[][] primaryRects;
    public ShortPoint[][] secondaryRects;
    public int frameWidth, frameHeight;

    public SpriteMetadata(String gfnName)
    {
        try {
            InputStream inputStream = getClass().getResourceAsStream(gfnName);
            GpfImageReader gcfReader = new GpfImageReader(1) {
                public final void readCompressed(InputStream gcfStream) throws IOException {
                    DataInputStream gcfInput = new DataInputStream(gcfStream);
                    gcfInput.readUTF();
                    gcfInput.readByte();
                    gcfInput.readByte();
                    // Read as a short but narrowed to byte; it sizes both rect arrays, and each
                    // frame then reads its primary points before its secondary ones.
                    count = (byte) gcfInput.readShort();
                    frameWidth = gcfInput.readShort();
                    frameHeight = gcfInput.readShort();
                    gcfInput.readUTF();

                    /* Read in metadata rects */
                    primaryRects = new ShortPoint[count][];
                    secondaryRects = new ShortPoint[count][];
                    for (int i = 0; i < count; i++) {
                        primaryRects[i] = GeometryUtil.readPoints(gcfInput);
                        secondaryRects[i] = GeometryUtil.readPoints(gcfInput);
                    }
                }
            };

            gcfReader.readImage(inputStream, true, false, 0, false);
        } catch (IOException readE) {
            LogCollector.logError("Can't read metadata: bad metadata in file " + gfnName, readE);
        }
    }
}
