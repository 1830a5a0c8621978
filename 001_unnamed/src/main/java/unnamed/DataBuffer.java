/*
 * Serializes primitives into and out of a fixed-size byte array in big-endian order, using
 * separate read and write cursors that only move forward until reset() rewinds both to zero.
 * Multi-byte writes are built from writeByte and multi-byte reads from readUnsignedByte, so values
 * read back through the matching readX calls in the same order. Nothing grows the array: going
 * past its end throws ArrayIndexOutOfBoundsException, not IOException.
 */
package unnamed;

import java.io.IOException;

public final class DataBuffer
{
    public static int defaultWidth = 384, defaultHeight = 48;
    public byte[] buffer;
    /**
     * Independent cursors: writing never moves readPos, so data written after a reset can be read
     * from the start without rewinding.
     */
    private int readPos, writePos;

    public DataBuffer(int len)
    {
        buffer = new byte[len];
        reset();
    }

    public final void reset() { writePos = readPos = 0; }
    /**
     * Returns the stored byte sign-extended, so 0xFF reads as -1; readUnsignedByte masks it to 255
     * instead.
     */
    public final int readByte() throws IOException { return buffer[readPos++]; }
    private int readUnsignedByte() throws IOException
    {
        return (int) buffer[readPos++] & 0xff;
    }

    public final short readShort() throws IOException
    {
        // Big-endian: bytes 0x12, 0x34 give 0x1234; the cast keeps the sign, so 0xFF, 0xFE gives
        // -2.
        return (short) ((readUnsignedByte() << 8) + (readUnsignedByte() << 0));
    }
    public final int readInt() throws IOException
    {
        return (readUnsignedByte() << 24) +
                (readUnsignedByte() << 16) +
                (readUnsignedByte() << 8) +
                (readUnsignedByte() << 0);
    }
    public final long readLong() throws IOException
    {
        return (((long) readUnsignedByte()) << 56) +
                (((long) readUnsignedByte()&0xff) << 48) +
                (((long) readUnsignedByte()&0xff) << 40) +
                (((long) readUnsignedByte()&0xff) << 32) +
                (((long) readUnsignedByte()&0xff) << 24) +
                ((readUnsignedByte()&0xff) << 16) +
                ((readUnsignedByte()&0xff) << 8) +
                ((readUnsignedByte()&0xff) << 0);
    }

    public final void writeByte(int value) throws IOException { buffer[writePos++] = (byte) value; }
    public final void writeShort(int value) throws IOException
    {
        writeByte((value >>> 8) & 0xFF);
        writeByte((value >>> 0) & 0xFF);
    }
    public final void writeInt(int value) throws IOException
    {
        writeByte((value >>> 24) & 0xFF);
        writeByte((value >>> 16) & 0xFF);
        writeByte((value >>> 8) & 0xFF);
        writeByte((value >>> 0) & 0xFF);
    }
    public final void writeLong(long value) throws IOException
    {
        writeByte((int) (value >>> 56));
        writeByte((int) (value >>> 48));
        writeByte((int) (value >>> 40));
        writeByte((int) (value >>> 32));
        writeByte((int) (value >>> 24));
        writeByte((int) (value >>> 16));
        writeByte((int) (value >>> 8));
        writeByte((int) (value >>> 0));
    }
    /**
     * Layout is a 16-bit char count followed by each char as 16 bits, the same order readChars
     * consumes.
     */
    public final void writeChars(TextBuffer textBuffer) throws IOException
    {
        char[] charArray = textBuffer.chars;
        writeShort(charArray.length);
        for (int i = 0; i < charArray.length; i++) writeShort(charArray[i]);
    }
    public final void readChars(TextBuffer textBuffer) throws IOException
    {
        short size = readShort();
        textBuffer.setLength(size);
        for(int i = 0; i < size; i++) textBuffer.setCharAt(i, (char)readShort());
    }

    public final void writeBytes(byte[] ba, int offset, int length) throws IOException
    {
        for (int i = 0; i < length; i++) writeByte(ba[offset+i]);
    }

    public final void writeFloat(float value) throws IOException
    {
        // Stores the float's IEEE 754 bit pattern as an int, so readFloat restores the same value
        // from the four bytes.
        writeInt(Float.floatToIntBits(value));
    }

    public final float readFloat() throws IOException
    {
        int value = readInt();
        return Float.intBitsToFloat(value);
    }
}
