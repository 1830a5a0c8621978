/*
 * Checks the byte layout of network packets with no connection: a packet is built as a header
 * followed by command blocks in a DataBuffer, then read back field by field in the order the
 * receivers read it. A change to any block's encoding shifts every later read, so the fault shows
 * as a wrong command byte further on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The command framing both ways. Packets are built with the blocks the two sides queue
 * (ByteBlock.writeTo into a DataBuffer of the sender's size) and read back in the order the
 * receivers' handleCommand reads them: every command must start where the one before it ends.
 */
public class NetworkFramingTest {

    static ByteBlock block(int command, DataBuffer payload) {
        ByteBlock b = new ByteBlock(command);
        // The payload is the DataBuffer's backing array; a null payload gives a block that writes
        // only its command byte, as block(5, null) shows at the end of each packet.
        b.data = payload == null ? null : payload.buffer;
        return b;
    }

    static DataBuffer packet(int size, ByteBlock... blocks) throws Exception {
        DataBuffer out = new DataBuffer(size);
        // Two longs and a flag byte form the header that each reader takes before the blocks.
        out.writeLong(1700000000123L);
        out.writeLong(42L);
        out.writeByte(0); // no snapshot
        // The block count goes in one byte, so the reader knows how many commands follow.
        out.writeByte(blocks.length);
        for (ByteBlock b : blocks) b.writeTo(out);
        return out;
    }

    @Test
    public void hostToClientHandshakeRestartScoreAndPause() throws Exception {
        ByteBlock handshake = new ByteBlock(1);
        // The reads below show this encoding's order: the names as chars, then a byte, a short and
        // a float.
        handshake.encode(new TextBuffer[] { new TextBuffer("SERVER"), new TextBuffer("cave") }, 1, 3, 1.25F);
        DataBuffer counter = new DataBuffer(4);
        counter.writeInt(2);
        // Command 7 with a 3-byte payload, set to 1, 0, 2.
        ByteBlock score = new ByteBlock(7, 3);
        score.data[0] = 1;
        score.data[2] = 2;
        DataBuffer in = packet(DataBuffer.defaultWidth, handshake, block(8, counter), score, block(5, null));

        assertEquals(1700000000123L, in.readLong());
        assertEquals(42L, in.readLong());
        assertEquals(0, in.readByte());
        // Four blocks follow the header.
        assertEquals(4, in.readByte());
        // GameConnection.handleCommand
        assertEquals(1, in.readByte());
        TextBuffer server = new TextBuffer(0), map = new TextBuffer(0);
        in.readChars(server);
        in.readChars(map);
        assertEquals("SERVER", new String(server.chars));
        assertEquals("cave", new String(map.chars));
        assertEquals(1, in.readByte());
        assertEquals(3, in.readShort());
        assertEquals(1.25F, in.readFloat(), 0F);
        assertEquals(8, in.readByte());
        assertEquals(2, in.readInt());
        assertEquals(7, in.readByte());
        assertEquals(1, in.readByte());
        assertEquals(0, in.readByte());
        assertEquals(2, in.readByte());
        // Command 5 carries no payload, so its byte ends the packet.
        assertEquals(5, in.readByte());
    }

    @Test
    public void clientToHostHelloStartThenInputPauseRestart() throws Exception {
        ByteBlock hello = new ByteBlock(1);
        // The hello uses the same encoding with one name and zeros, so the host still has to read
        // past the byte, short and float.
        hello.encode(new TextBuffer[] { new TextBuffer("CLIENT") }, 0, 0, 0.0F);
        DataBuffer start = new DataBuffer(8);
        start.writeLong(1700000004000L);
        DataBuffer in = new DataBuffer(DataBuffer.defaultHeight);
        in.writeLong(7L);
        // Two blocks follow this header.
        in.writeByte(2);
        hello.writeTo(in);
        block(3, start).writeTo(in);

        // ServerConnection.update and handleCommand
        assertEquals(7L, in.readLong());
        assertEquals(2, in.readByte());
        assertEquals(1, in.readByte());
        TextBuffer name = new TextBuffer(0);
        in.readChars(name);
        assertEquals("CLIENT", new String(name.chars));
        // Zero values are read only to stay aligned with the next command.
        in.readByte();
        in.readShort();
        in.readFloat();
        assertEquals(3, in.readByte());
        assertEquals(1700000004000L, in.readLong());

        // In game the input state (cmd 12, 11 bytes) leads the queued blocks.
        DataBuffer counter = new DataBuffer(4);
        counter.writeInt(1);
        in = new DataBuffer(DataBuffer.defaultHeight);
        in.writeLong(8L);
        in.writeByte(3);
        in.writeByte(12);
        // Eleven input bytes, with 1 at positions 0 and 8, so the checks below fix each byte's
        // position.
        for (int i = 0; i < 11; i++) in.writeByte(i == 0 || i == 8 ? 1 : 0);
        block(5, null).writeTo(in);
        block(8, counter).writeTo(in);

        assertEquals(8L, in.readLong());
        assertEquals(3, in.readByte());
        assertEquals(12, in.readByte());
        assertEquals(1, in.readByte());
        for (int i = 1; i < 8; i++) assertEquals(0, in.readByte());
        assertEquals(1, in.readByte());
        // The last two input bytes are read past to reach the queued blocks.
        in.readByte();
        in.readByte();
        assertEquals(5, in.readByte());
        assertEquals(8, in.readByte());
        assertEquals(1, in.readInt());
    }
}
