/*
 * Serializes a slot number and a byte payload, and chains blocks through next. encode packs texts
 * and three values into data, and writeTo sends the slot byte and then that payload.
 */
package unnamed;

import java.io.IOException;

final public class ByteBlock
    extends Timeout
{
    public byte[] data;
    public ByteBlock next;

    public ByteBlock(int timeOut, int length)
    {
        super(timeOut);
        data = new byte[length];
    }

    public ByteBlock(int timeOut)
    {
        super(timeOut);
    }

    public final void reset()
    {
        deadline = 0;
    }

    /**
     * Blocks built without a length keep data null, so only the slot byte is written.
     */
    public final void writeTo(DataBuffer packet)
        throws IOException
    {
        packet.writeByte(slot);

        // send bytes
        if(data != null)
            packet.writeBytes(data, 0, data.length);
    }

    public final void encode(TextBuffer[] objects, int netType, int netState, float time)
        throws IOException
    {
        int len = 0;
        for(int i = 0; i < objects.length; i++)
        {
            // Each text needs two bytes plus two per character, so texts of lengths 3 and 5 take 8
            // + 12 = 20 bytes, and the fixed fields bring the total to 27.
            len += 2 + objects[i].length()*2;
        }

        len += 1/*type*/ + 2/*state*/ + 4/*time*/;

        DataBuffer out = new DataBuffer(len);
        for(int i = 0; i < objects.length; i++)
            out.writeChars(objects[i]);
        out.writeByte(netType);
        out.writeShort(netState);
        out.writeFloat(time);

        data = out.buffer;
    }
}
