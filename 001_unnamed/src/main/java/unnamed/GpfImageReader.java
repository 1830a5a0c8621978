/*
 * Reads a container whose header holds three signature characters, a one-byte entry count and, for
 * each entry, x, y, flags, offset and size fields, which are stored in per-frame arrays sized at
 * construction. When compression is on, the bytes before the first frame offset are read as one
 * block and passed to readCompressed, and the offsets are then rebased. With decoding on, the
 * stream is skipped to one entry's offset and the image is decoded from there. readCompressed does
 * nothing here, and a subclass can override it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class GpfImageReader {
	private char[] signature = {
		'G', 'P', 'F'}
	;
	private byte entryCount;

	// frame descriptors
	private short frameX[];
	private short frameY[];
	private byte frameFlags[];
	private int frameOffsets[];
	private int frameSizes[];	
	
	// temp
	private char header[] = new char[3];

	/**
	 * frameNumber must be at least the entry count stored in the header, since readImage writes
	 * one slot per entry.
	 */
	public GpfImageReader(int frameNumber) {
		frameX = new short[frameNumber];
		frameY = new short[frameNumber];
		frameFlags = new byte[frameNumber];
		frameOffsets = new int[frameNumber];
		frameSizes = new int[frameNumber];
	}

	public final Image readImage(InputStream is, boolean isCompressed, boolean decodeImages, int index, boolean validSignature) throws IOException {
		int i;
		// read the file signature
		for (i = 0; i < header.length; i++) {
			header[i] = (char) is.read();
		}
		if (validSignature) {
			checkSignature(header);
		}
		entryCount = (byte) is.read();

		// read image descriptor
		for (i = 0; i < entryCount; i++) {
			// Fields are big-endian, so each entry takes 13 bytes (2 + 2 + 1 + 4 + 4); a header
			// with 3 entries is 4 + 39 = 43 bytes.
			frameX[i] = (short) ((is.read() << 8) | is.read());
			frameY[i] = (short) ((is.read() << 8) | is.read());
			frameFlags[i] = (byte) is.read();
			frameOffsets[i] = is.read() << 24 | is.read() << 16 | is.read()
							  << 8 | is.read();
			frameSizes[i] = is.read() << 24 | is.read() << 16 | is.read()
							<< 8 | is.read();
		}

		// compression offset search
		int fOffset;
		// The block is read only when the first offset is positive. With offsets 100 and 250 the
		// block is 100 bytes long, and rebasing turns the offsets into 0 and 150.
		if (isCompressed && (fOffset = frameOffsets[0]) > 0) {
			// read compressed block
			byte[] data = new byte[fOffset];
			new DataInputStream(is).readFully(data);
			ByteArrayInputStream bin = new ByteArrayInputStream(data);

			// let's (try to) decompress
			readCompressed(bin);

			// reduce offset values to match compressed stream results
			for (int j = 0; j < entryCount; j++) {
				frameOffsets[j] -= fOffset;
			}
		}

		if (decodeImages) {
			// The offset counts from the current stream position after the header and any
			// compressed block. skip may move fewer bytes than asked, so it is repeated until the
			// full count is consumed.
			int skipCount = frameOffsets[index];
			// use an own implementation of {@link DataInputStream#skipBytes}
			while (skipCount > 0) {
				skipCount -= is.skip(skipCount);
			}
			return Image.createImage(is);
		} else {
			return null;
		}
	}

	/**
	 * Only signature.length characters are compared, and the raw header text is included in the
	 * thrown message.
	 */
	public final void checkSignature(char[] header) throws IOException {
		boolean valid = true;

		for (int i = 0; i < signature.length; i++) {
			if (signature[i] != header[i]) {
				valid = false;
				break;
			}
		}

		if (!valid) {
			throw new IOException("Bad file signature: " + new String(header));

		}
	}

	public void readCompressed(InputStream is) throws IOException {
		// do nothing
	}

	public final int getX(int index) {
		return frameX[index];
	}

	public final int getY(int index) {
		return frameY[index];
	}

	public final int getFlags(int index) {
		return frameFlags[index];
	}

	/**
	 * Copies the first three characters of sig into this reader's signature, so sig must have at
	 * least three characters.
	 */
	public final void setSignature(String sig) {
		for (int i = 0; i < signature.length; i++) {
			signature[i] = sig.charAt(i);
		}
	}
}
