/*
 * Parses a packed little-endian sprite resource into raw frames (palette-indexed pixel chunks),
 * composites built from positioned parts, and animations made of frame records, then draws them
 * with optional mirroring. Drawing flows from an animation record through drawPart, drawAnimation
 * and drawPartFrame to drawFrame, which uses a cached Image for the current palette or else
 * decodes pixels into a shared buffer. The same sheet also serves as a bitmap font: each character
 * maps to a composite index. drawText, measureText and wrapText walk strings using shared static
 * clip and size fields, while splitLines and drawLine page long text in blocks.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Sprite sheet object.

final class SpriteSheet {

    // Shared scratch buffer for decoded frame pixels.
    static int[] pixelBuffer = new int[64 * 64];

    /**
     * Number of raw pixel frames; when zero, parseData stops before palettes and pixels, and
     * cacheImages does nothing.
     */
    int frameCount;
    /**
     * Raw frame widths, read unsigned; a zero width or height makes drawFrame and createFrameImage
     * skip the frame.
     */
    byte[] frameWidths;
    byte[] frameHeights;
    byte[] animPartCounts; // Part count per anim
    /**
     * Each value is the composite's first record in partOffsets, counted in 4-byte records.
     */
    short[] partFrameIndex; // Part frame index per anim

    /**
     * Indexed by composite: bytes 0 and 1 are signed origin x and y, bytes 2 and 3 are unsigned
     * width and height, which also give each font glyph's advance.
     */
    byte[] frameBounds; // Four bytes per frame
    /**
     * Four bytes per part: frame index low byte, signed x offset, signed y offset, and flags whose
     * bits 6-7 extend the frame index and whose low four bits hold the flip flags.
     */
    byte[] partOffsets;
    /**
     * Number of frame records in each animation, read unsigned by getAnimFrameCount.
     */
    byte[] animFrameCounts;
    /**
     * Index of each animation's first 5-byte record in frameRecords.
     */
    short[] animFrameStart;
    /**
     * Layout per record: byte 0 is the composite index low byte, bytes 2 and 3 are signed x and y
     * offsets, and byte 4 carries two index bits (6-7) and flip flags (low four bits).
     */
    byte[] frameRecords; // Five bytes per part frame
    /**
     * Always sized to 16 slots; only the first paletteCount are filled, and setPalette ignores
     * null slots.
     */
    int[][] palettes;

    int paletteCount;
    /**
     * Palette used by every decode; cacheImages and drawText change it temporarily and put it
     * back.
     */
    private int currentPalette;

    /**
     * Format tag compared against two known values in decodeFramePixels; with any other value, no
     * pixels are written.
     */
    short compressionType;
    /**
     * Derived in parseData from the color count: the low paletteShift bits of a run byte pick the
     * color and the remaining high bits give the run length.
     */
    int paletteMask, paletteShift;
    /**
     * All frames' pixel chunks laid end to end; pixelDataOffsets gives each frame's start, read
     * back unsigned.
     */
    byte[] pixelData;
    short[] pixelDataOffsets;
    /**
     * Indexed [palette][frame]; a palette row stays null until cacheImages fills it.
     */
    Image[][] cachedImages;

    /**
     * Output of measureText, in pixels; drawText reads it right after measuring to apply its
     * anchors.
     */
    static int textWidth, textHeight;
    /**
     * Glyph lookup: a character code minus 32 is its composite index, so every character from the
     * space up to the last entry maps directly.
     */
    public static String charTable = " !\"#$%&\'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz";
    public static final int charTableLength = charTable.length();
    /**
     * A character above the last charTable entry is found here, and its position is added after
     * the charTable glyphs.
     */
    public static String accentTable = "ÄÁÀÂÃǍßÇÉÈÊÍÌÎÏÑÖÓÒÕÔŞŢÜÚÙÛŒ¿×àáâãäåçèéêëìíîïñòóôõöùúûü¡";
    public static final int accentTableLength = accentTable.length();
    /**
     * Extra pixels added to the height of frame 0 for each new line.
     */
    private int lineSpacing = 0;

    // Global variables for text clipping.
    static int clipStart = -1;
    /**
     * A value of -1 means no bound; drawWrappedText sets both fields for each line and must reset
     * them, otherwise later drawText calls would draw only that slice.
     */
    static int clipEnd = -1;

    /**
     * Pairs per block: [2b] is the block's start index and [2b+1] its end index in the string, so
     * at most 50 blocks fit.
     */
    static short[] lineOffsets = new short[101];
    /**
     * Number of blocks the last splitLines call produced.
     */
    static int lineBlockCount;
    /**
     * splitLines uses this as a counter and leaves it at 0, ready for callers to step through the
     * blocks.
     */
    static int blockIndex;

    SpriteSheet() {
    }

    SpriteSheet(int ignored) {
    }

    /**
     * Parses with transparentIndex 0, so palette alpha values are kept exactly as stored.
     */
    final void loadData(byte[] data, int offset) {
        parseData(data, offset, 0);
    }

    /**
     * Reads the sections in fixed order (frame sizes, part offsets, composites with their bounds,
     * frame records, animations, palettes, pixel chunks); each section starts with a 16-bit
     * little-endian count, and a zero count skips the section. Any exception ends parsing quietly,
     * keeping whatever fields were set before it.
     */
    final void parseData(byte[] spriteData, int dataStartOffset, int transparentIndex) {
        try {
            System.gc();
            int combinedValue;
            int colorCount;
            int pixelOffset;
            int chunkSize;
            int totalSize;

            // Skip the six header bytes
            int currentDataIndex = dataStartOffset + 1;
            currentDataIndex++;
            currentDataIndex++;
            currentDataIndex++;
            currentDataIndex++;
            currentDataIndex++;

            // Little-endian 16-bit count: low byte first, high byte shifted by 8.
            frameCount = (spriteData[currentDataIndex++] & 255) + ((spriteData[currentDataIndex++] & 255) << 8);
            if (frameCount > 0) {
                frameWidths = new byte[frameCount];
                frameHeights = new byte[frameCount];

                for (int frameIndex = 0; frameIndex < frameCount; ++frameIndex) {
                    frameWidths[frameIndex] = spriteData[currentDataIndex++];
                    frameHeights[frameIndex] = spriteData[currentDataIndex++];
                }
            }

            int partOffsetCount;
            // Four bytes per part offset, hence the shift by two when sizing the array.
            if ((partOffsetCount = (spriteData[currentDataIndex++] & 255) + ((spriteData[currentDataIndex++] & 255) << 8)) > 0) {
                partOffsets = new byte[partOffsetCount << 2];
                System.arraycopy(spriteData, currentDataIndex, partOffsets, 0, partOffsets.length);
                currentDataIndex += partOffsets.length;
            }

            int partFrameCount;
            // Sizes both the composite table and the 4-byte bounds that follow it.
            if ((partFrameCount = (spriteData[currentDataIndex++] & 255) + ((spriteData[currentDataIndex++] & 255) << 8)) > 0) {
                this.animPartCounts = new byte[partFrameCount];
                partFrameIndex = new short[partFrameCount];

                for (int animIndex = 0; animIndex < partFrameCount; ++animIndex) {
                    this.animPartCounts[animIndex] = spriteData[currentDataIndex++]; // Animation Part Count
                    // Skips the second byte of each 4-byte composite entry.
                    currentDataIndex++;
                    partFrameIndex[animIndex] = (short) ((spriteData[currentDataIndex++] & 255) + ((spriteData[currentDataIndex++] & 255) << 8)); // Part Frame Index
                }

                int totalFrameBoundsSize = partFrameCount << 2;
                this.frameBounds = new byte[totalFrameBoundsSize];

                for (int animIndex = 0; animIndex < totalFrameBoundsSize; ++animIndex) {
                    frameBounds[animIndex] = spriteData[currentDataIndex++];
                }
            }

            int frameRecordCount;
            // Copied in bulk because frameRecords keeps the file's 5-byte layout.
            if ((frameRecordCount = (spriteData[currentDataIndex++] & 255) + ((spriteData[currentDataIndex++] & 255) << 8)) > 0) {
                frameRecords = new byte[5 * frameRecordCount];
                System.arraycopy(spriteData, currentDataIndex, frameRecords, 0, frameRecords.length);
                currentDataIndex += frameRecords.length;
            }

            int pixelDataSize;
            // Despite its name, this count sizes the animation table (a count byte, a skipped byte
            // and a 16-bit start per entry).
            if ((pixelDataSize = (spriteData[currentDataIndex++] & 255) + ((spriteData[currentDataIndex++] & 255) << 8)) > 0) {
                this.animFrameCounts = new byte[pixelDataSize];
                animFrameStart = new short[pixelDataSize];

                for (int frameIndex = 0; frameIndex < pixelDataSize; ++frameIndex) {
                    this.animFrameCounts[frameIndex] = spriteData[currentDataIndex++]; // Part Count
                    currentDataIndex++;
                    animFrameStart[frameIndex] = (short) ((spriteData[currentDataIndex++] & 255) + ((spriteData[currentDataIndex++] & 255) << 8)); // Start Index
                }
            }

            // Without raw frames, no palette or pixel section follows.
            if (frameCount <= 0) {
                System.gc();
                return;
            }

            // Palette and transparency processing
            short paletteFormat = (short) ((spriteData[currentDataIndex++] & 255) + ((spriteData[currentDataIndex++] & 255) << 8));
            // Number of palettes, from 0 to 255, although only 16 slots exist.
            paletteCount = spriteData[currentDataIndex++] & 255;
            // A stored color count of 0 stands for 256, because one byte cannot hold 256.
            if ((colorCount = spriteData[currentDataIndex++] & 255) == 0) {
                colorCount = 256;
            }

            palettes = new int[16][];

            for (int paletteIndex = 0; paletteIndex < paletteCount; ++paletteIndex) {
                palettes[paletteIndex] = new int[colorCount];

                // Only this format tag consumes palette bytes; otherwise each palette stays all
                // zero.
                if (paletteFormat == -30584) { // 32-bit ARGB palette entries
                    for (int colorIndex = 0; colorIndex < colorCount; ++colorIndex) {
                        combinedValue = (spriteData[currentDataIndex++] & 255) + ((spriteData[currentDataIndex++] & 255) << 8) + ((spriteData[currentDataIndex++] & 255) << 16) + ((spriteData[currentDataIndex++] & 255) << 24);
                        // Only fully opaque entries are changed, and only when transparentIndex is
                        // positive; its value becomes the new alpha byte, so 128 would make opaque
                        // colors about half transparent.
                        if ((combinedValue & 0xFF000000) == 0xFF000000 && transparentIndex > 0) {
                            // Apply transparency
                            combinedValue = (combinedValue & 0x00FFFFFF) | (transparentIndex << 24);
                        }
                        palettes[paletteIndex][colorIndex] = combinedValue;
                    }
                }
            }

            compressionType = (short) ((spriteData[currentDataIndex++] & 255) + ((spriteData[currentDataIndex++] & 255) << 8));
            if (compressionType == 25840) { // Run-length encoded
                // Example: 16 colors gives bitMask 15, the loop runs four times, so paletteShift
                // is 4 and paletteMask is 16 - 1 = 15; with 256 colors the shift is 8, so every
                // run is one pixel.
                int bitMask = colorCount - 1;
                paletteMask = 1;
                for (paletteShift = 0; bitMask != 0; ++paletteShift) {
                    bitMask >>= 1;
                    paletteMask <<= 1;
                }
                --paletteMask;
            }

            if (frameCount > 0) {
                // First pass, using a separate cursor: walk the chunk length prefixes to record
                // each frame's offset and the total size, so pixelData is allocated once.
                pixelDataOffsets = new short[frameCount];
                totalSize = 0;
                pixelOffset = currentDataIndex;

                for (int frameIndex = 0; frameIndex < frameCount; ++frameIndex) {
                    chunkSize = (spriteData[pixelOffset++] & 255) + ((spriteData[pixelOffset++] & 255) << 8);
                    pixelDataOffsets[frameIndex] = (short) totalSize;
                    pixelOffset += chunkSize;
                    totalSize += chunkSize;
                }

                pixelData = new byte[totalSize];
                for (int frameIndex = 0; frameIndex < frameCount; ++frameIndex) {
                    chunkSize = (spriteData[currentDataIndex++] & 255) + ((spriteData[currentDataIndex++] & 255) << 8);
                    // Second pass copies each chunk to the offset computed for it, skipping its
                    // 2-byte length prefix.
                    System.arraycopy(spriteData, currentDataIndex, pixelData, pixelDataOffsets[frameIndex] & '\uffff', chunkSize);
                    currentDataIndex += chunkSize;
                }
            }

            System.gc();
        } catch (Exception ex) {

        }
    }

    /**
     * After this, decodeFramePixels returns null, so only frames already in cachedImages can still
     * be drawn.
     */
    final void releaseData() {
        pixelData = null;
        pixelDataOffsets = null;
        palettes = null;
        System.gc();
    }

    /**
     * Builds one Image from a frame using the current palette, or returns null for an empty frame
     * or when pixel data has been released.
     */
    final Image createFrameImage(int frameIdx) {
        int imgWidth = frameWidths[frameIdx] & 255;
        int imgHeight = frameHeights[frameIdx] & 255;

        if (imgWidth <= 0 || imgHeight <= 0) {
            return null;
        }

        // Returns the shared decode buffer, which is overwritten by the next decode.
        int[] colorData = getFramePixelsAt(frameIdx, 0);
        if (colorData == null) {
            return null;
        }

        boolean hasTransparency = false;
        int numPixels = imgWidth * imgHeight;

        // The alpha channel is processed only if some pixel is not fully opaque; -16777216 is the
        // 0xFF000000 alpha mask.
        for (int pixIdx = 0; pixIdx < numPixels; ++pixIdx) {
            if ((colorData[pixIdx] & -16777216) != -16777216) {
                hasTransparency = true;
                break;
            }
        }

        return Image.createRGBImage(colorData, imgWidth, imgHeight, hasTransparency);
    }

    /**
     * Fills cachedImages[paletteIdx] for frames startFrame through endFrame inclusive; an endFrame
     * of -1 means the last frame. A non-negative sourcePaletteIdx shares that row's Image objects
     * instead of decoding, so that row must already be cached.
     */
    final void cacheImages(int paletteIdx, int startFrame, int endFrame, int sourcePaletteIdx) {
        if (frameCount == 0) {
            return;
        }
        if (endFrame == -1) {
            endFrame = frameCount - 1;
        }
        if (cachedImages == null) {
            // The outer array has paletteCount rows, so paletteIdx must be below that count.
            cachedImages = new Image[paletteCount][];
        }
        if (cachedImages[paletteIdx] == null) {
            cachedImages[paletteIdx] = new Image[frameCount];
        }

        if (sourcePaletteIdx >= 0) {
            // Simple copy
            for (int i = startFrame; i <= endFrame; i++) {
                cachedImages[paletteIdx][i] = cachedImages[sourcePaletteIdx][i];
            }
        } else {
            // Generate images
            int prevPalette = currentPalette;
            // decodeFramePixels always reads currentPalette, so it is switched to the target
            // palette for this loop and restored afterwards.
            currentPalette = paletteIdx;
            System.gc();

            for (int frameIdx = startFrame; frameIdx <= endFrame; ++frameIdx) {
                int imgWidth = frameWidths[frameIdx] & 255;
                int imgHeight = frameHeights[frameIdx] & 255;
                if (imgWidth > 0 && imgHeight > 0) {
                    int[] pixels = getFramePixelsAt(frameIdx, 0);
                    if (pixels != null) {
                        boolean hasTransparency = false;
                        int totalPixels = imgWidth * imgHeight;

                        for (int pixIndex = 0; pixIndex < totalPixels; ++pixIndex) {
                            if ((pixels[pixIndex] & -16777216) != -16777216) {
                                hasTransparency = true;
                                break;
                            }
                        }

                        Image image = Image.createRGBImage(pixels, imgWidth, imgHeight, hasTransparency);
                        cachedImages[paletteIdx][frameIdx] = image;
                    }
                }
            }

            System.gc();
            currentPalette = prevPalette;
        }
        System.gc();
    }

    /**
     * A paletteIdx of -1 clears every palette row; a negative endFrame means the last frame, and
     * startFrame is clamped so it never exceeds endFrame.
     */
    final void uncacheImages(int paletteIdx, int startFrame, int endFrame) {
        if (endFrame < 0) {
            endFrame = this.frameCount - 1;
        }

        if (startFrame > endFrame) {
            startFrame = endFrame;
        }

        if (cachedImages == null) {
            return;
        }

        for (int palette = 0; palette < cachedImages.length; ++palette) {
            // Each matching row is dropped entirely after its entries are cleared, so frames
            // outside the range are released as well.
            if ((paletteIdx == -1 || palette == paletteIdx) && cachedImages[palette] != null) {
                for (int frame = startFrame; frame <= endFrame; ++frame) {
                    this.cachedImages[palette][frame] = null;
                }

                cachedImages[palette] = null;
            }
        }
    }

    /**
     * Returns true when nothing is cached or the row is empty, but false for an index beyond the
     * table, so callers then skip caching.
     */
    final boolean isNotCached(int paletteIdx) {
        if (cachedImages == null) {
            return true;
        }
        if (paletteIdx >= cachedImages.length) {
            return false;
        }
        if (cachedImages[paletteIdx] == null) {
            return true;
        }
        return false;
    }

    /**
     * Reads byte 1 of the record at animFrameStart plus frame.
     */
    final int getPartFrameIndex(int animIndex, int frame) {
        return this.frameRecords[1 + 5 * (this.animFrameStart[animIndex] + frame)] & 255;
    }

    final int getAnimFrameCount(int animIndex) {
        return this.animFrameCounts[animIndex] & 255;
    }

    /**
     * Indexed by composite, not by raw frame: reads the bounds width byte.
     */
    final int getFrameWidth(int index) {
        return this.frameBounds[index * 4 + 2] & 255;
    }

    final int getFrameHeight(int index) {
        return this.frameBounds[index * 4 + 3] & 255;
    }

    /**
     * Returns only the low 8 bits of the composite index; drawPart adds the high bits from byte 4.
     */
    final int getPartImageIndex(int animIndex, int frame) {
        int recordOffset = 5 * (this.animFrameStart[animIndex] + frame);
        return this.frameRecords[recordOffset] & 255;
    }

    /**
     * Works out the screen box of one animation record and writes it through fillFrameBounds;
     * frameIndex selects the animation and numFrames the record within it.
     */
    final void fillPartBuffer(int[] frameBuffer, int frameIndex, int numFrames, int totalWidth, int totalHeight, int direction, int width, int height) {
        int recordIndex = this.animFrameStart[frameIndex] + numFrames;
        int animType = recordIndex * 5;

        int flags = this.frameRecords[animType] & 255;
        // Bits 6-7 of byte 4 become bits 8-9 of the index, for example byte 0 = 10 with byte 4 =
        // 0x40 gives 10 + 256 = 266.
        flags |= (this.frameRecords[animType + 4] & 192) << 2;
        int flagsb = this.frameRecords[animType + 4];
        // The record offset is applied only when bit 32 is set, and is mirrored by flip bits 1 (x)
        // and 2 (y).
        if ((direction & 32) != 0) {
            // Apply the part's offset.
            if ((direction & 1) != 0) {
                width += this.frameRecords[animType + 2];
            } else {
                width -= this.frameRecords[animType + 2];
            }
            if ((direction & 2) != 0) {
                height += this.frameRecords[animType + 3];
            } else {
                height -= this.frameRecords[animType + 3];
            }
        }

        // Because & binds tighter than ^, the record's low four flip bits toggle the caller's
        // direction.
        fillFrameBounds(frameBuffer, flags, totalWidth, totalHeight, direction ^ flagsb & 15, width, height);
    }

    /**
     * Writes left, top, right and bottom into the array parameter, which shadows the field, so the
     * field is reached through this. Positions use 8 fractional bits: example with an origin x of
     * 2 and a width of 10 at an offset of 0, the box is +2..+12 pixels unflipped and -12..-2
     * pixels when mirrored.
     */
    final void fillFrameBounds(int[] frameBounds, int frameIndex, int totalWidth, int totalHeight, int direction, int width, int height) {
        // Each composite has 4 bytes of bounds.
        frameIndex <<= 2;
        byte originX = this.frameBounds[frameIndex++];
        byte originY = this.frameBounds[frameIndex++];
        int animWidth = this.frameBounds[frameIndex++] & 255;
        int animHeight = this.frameBounds[frameIndex] & 255;

        if ((direction & 1) != 0) {
            width += originX + animWidth;
        } else {
            width -= originX;
        }

        if ((direction & 2) != 0) {
            height += originY + animHeight;
        } else {
            height -= originY;
        }

        // Pixel offsets are shifted left by 8 to match the fixed-point positions passed in.
        frameBounds[0] = totalWidth - (width << 8);
        frameBounds[1] = totalHeight - (height << 8);
        frameBounds[2] = frameBounds[0] + (animWidth << 8);
        frameBounds[3] = frameBounds[1] + (animHeight << 8);
    }

    /**
     * Gives a raw frame's box at the given fixed-point position, unflipped, with its size shifted
     * left by 8.
     */
    final void fillFrameRect(int[] frameRect, int frameIndex, int totalWidth, int totalHeight) {
        frameRect[0] = totalWidth;
        frameRect[1] = totalHeight;
        frameRect[2] = totalWidth + ((this.frameWidths[frameIndex] & 255) << 8);
        frameRect[3] = totalHeight + ((this.frameHeights[frameIndex] & 255) << 8);
    }

    /**
     * Draws one animation record: it mirrors the record's offset by the direction bits and then
     * draws its composite, with the record's flip bits combined.
     */
    final void drawPart(Graphics g, int animIndex, int frame, int x, int y, int direction, int offsetX, int offsetY) {
        int recordIndex = this.animFrameStart[animIndex] + frame;
        int recordOffset = recordIndex * 5;
        int partAnim = this.frameRecords[recordOffset] & 255;
        partAnim |= (this.frameRecords[recordOffset + 4] & 192) << 2;
        int partX;

        if ((direction & 1) != 0) {
            partX = offsetX + this.frameRecords[recordOffset + 2];
        } else {
            partX = offsetX - this.frameRecords[recordOffset + 2];
        }

        int partY;
        if ((direction & 2) != 0) {
            partY = offsetY + this.frameRecords[recordOffset + 3];
        } else {
            partY = offsetY - this.frameRecords[recordOffset + 3];
        }

        // The record's low four flip bits are XORed into the caller's direction, so a flipped part
        // inside a flipped record is drawn unflipped.
        drawAnimation(g, partAnim, x - partX, y - partY, direction ^ this.frameRecords[recordOffset + 4] & 15, partX, partY);
    }

    /**
     * Parts are drawn in stored order, so later parts cover earlier ones.
     */
    final void drawAnimation(Graphics g, int animIndex, int startX, int startY, int direction, int width, int height) {
        int partCount = animPartCounts[animIndex] & 255;
        for (int partIdx = 0; partIdx < partCount; ++partIdx) {
            drawPartFrame(g, animIndex, partIdx, startX, startY, direction);
        }
    }

    /**
     * Places one part of a composite and draws its raw frame.
     */
    private void drawPartFrame(Graphics g, int animIndex, int partIdx, int startX, int startY, int direction) {
        int offsetIndex = (partFrameIndex[animIndex] + partIdx) << 2;
        int flags = partOffsets[offsetIndex + 3] & 255;
        int frameIndex = partOffsets[offsetIndex] & 255;
        // The two high flag bits extend the frame index past 255, the same as for frame records.
        frameIndex |= (flags & 192) << 2;

        int partX;
        if ((direction & 1) != 0) {
            partX = startX - partOffsets[offsetIndex + 1];
        } else {
            partX = startX + partOffsets[offsetIndex + 1];
        }

        int partY;
        if ((direction & 2) != 0) {
            partY = startY - partOffsets[offsetIndex + 2];
        } else {
            partY = startY + partOffsets[offsetIndex + 2];
        }

        // When mirrored, the frame must end at the mirrored offset, so its size is subtracted.
        // Example: start 50, offset 5, width 8 gives 55..63 normally and 37..45 when flipped.
        if ((direction & 1) != 0) {
            partX -= this.frameWidths[frameIndex] & 255;
        }

        if ((direction & 2) != 0) {
            partY -= this.frameHeights[frameIndex] & 255;
        }

        drawFrame(g, frameIndex, partX, partY, direction ^ flags & 15);
    }

    /**
     * Draws a raw frame with its top-left corner at x,y; transform bit 1 mirrors it horizontally
     * and bit 2 mirrors it vertically.
     */
    final void drawFrame(Graphics g, int frameIdx, int x, int y, int transform) {
        int imgWidth = frameWidths[frameIdx] & 255;
        int imgHeight = frameHeights[frameIdx] & 255;

        if (imgWidth <= 0 || imgHeight <= 0) {
            return;
        }

        Image img = null;
        // The cached image is used only when the current palette's row exists; otherwise the frame
        // is decoded on every call.
        if (cachedImages != null && currentPalette < cachedImages.length && cachedImages[currentPalette] != null) {
            img = cachedImages[currentPalette][frameIdx];
        }

        if (img == null) {
            int[] pixelData = decodeFramePixels(frameIdx);
            if (pixelData == null) {
                return;
            }

            // The flips are done in the decode buffer, which is refilled on every call, so
            // flipping it in place does no harm.
            if ((transform & 1) != 0) {
                flipHorizontal(pixelData, imgWidth, imgHeight);
            }
            if ((transform & 2) != 0) {
                flipVertical(pixelData, imgWidth, imgHeight);
            }

            g.drawRGB(pixelData, 0, imgWidth, x, y, imgWidth, imgHeight, true);
        } else {
            int imgWidthFinal = img.getWidth();
            int imgHeightFinal = img.getHeight();

            // MIDP region transforms: both flips give TRANS_ROT180 (3), horizontal only gives
            // TRANS_MIRROR (2), and vertical only gives TRANS_MIRROR_ROT180 (1).
            if ((transform & 1) != 0) {
                if ((transform & 2) != 0) {
                    g.drawRegion(img, 0, 0, imgWidthFinal, imgHeightFinal, 3, x, y, 0);
                } else {
                    g.drawRegion(img, 0, 0, imgWidthFinal, imgHeightFinal, 2, x, y, 0);
                }
            } else if ((transform & 2) != 0) {
                g.drawRegion(img, 0, 0, imgWidthFinal, imgHeightFinal, 1, x, y, 0);
            } else {
                g.drawImage(img, x, y, 0);
            }
        }
    }

    /**
     * The transform argument is not used; it simply returns the decoded pixels.
     */
    private int[] getFramePixelsAt(int frameIdx, int transform) {
        int[] pixels = decodeFramePixels(frameIdx);
        return pixels;
    }

    /**
     * Expands one frame into ARGB ints using the current palette, returning null once data has
     * been released. Frames smaller than 64x64 reuse the static buffer, so callers must use the
     * result before the next decode.
     */
    private int[] decodeFramePixels(int frameIdx) {
        if (pixelData == null || pixelDataOffsets == null) {
            return null;
        }

        int imgWidth = frameWidths[frameIdx] & 255;
        int imgHeight = frameHeights[frameIdx] & 255;
        int numPixels = imgWidth * imgHeight;

        // Ensure buffer size
        int[] pixels = (numPixels >= pixelBuffer.length) ? new int[numPixels] : pixelBuffer;
        // Reading the palette from this array requires parseData to have filled palettes.
        int[] currentPaletteData = palettes[currentPalette];

        if (currentPaletteData == null) {
            return null;
        }

        byte[] data = pixelData;
        // The offset is stored as a short, so it is masked to read it back as unsigned 0-65535.
        int offset = pixelDataOffsets[frameIdx] & 65535;
        int pixelIdx = 0;
        int totalPixels = imgWidth * imgHeight;

        if (compressionType == 25840) { // RLE
            while (pixelIdx < totalPixels) {
                int runData = data[offset++] & 255;
                int color = currentPaletteData[runData & paletteMask];
                // The post-decrement loop writes count + 1 pixels, for example a byte of 53 with
                // shift 4 is color 5 repeated 4 times.
                int count = runData >> paletteShift;

                while (count-- >= 0) {
                    pixels[pixelIdx++] = color;
                }
            }
        } else if (compressionType == 22018) { // Uncompressed
            // One index byte per pixel, with no run lengths.
            while (pixelIdx < totalPixels) {
                pixels[pixelIdx++] = currentPaletteData[data[offset++] & 255];
            }
        }

        return pixels;
    }

    /**
     * Requests for palettes that were never loaded are ignored, so the previous palette stays
     * active.
     */
    final void setPalette(int paletteIndex) {
        if (palettes == null) {
            return;
        }
        if (palettes[paletteIndex] != null) {
            currentPalette = paletteIndex;
        }
    }

    final void setLineSpacing(int spacing) {
        lineSpacing = spacing;
    }

    /**
     * Sets textWidth to the widest line and textHeight to the total height, over the clip range if
     * one is set, using the same character rules as drawText.
     */
    private void measureText(String text) {
        textWidth = 0;
        // The first line's height is the height of frame 0; each newline adds lineSpacing on top.
        textHeight = frameHeights[0] & 255;
        int currentLineWidth = 0;

        int start = (clipStart >= 0) ? clipStart : 0;
        int end = (clipEnd >= 0) ? clipEnd : text.length();

        for (int i = start; i < end; ++i) {
            char c = text.charAt(i);
            int index;
            if (c > 32) {
                // A character above the last charTable entry is looked up in accentTable; when it
                // is not found, it becomes code 32, so it measures as glyph 0 rather than as a
                // space.
                if (c > charTableLength + 32 - 1) {
                    for (index = 0; index < accentTableLength && c != accentTable.charAt(index); ++index) {

                    }
                    if (index >= accentTableLength) {
                        c = 32;
                    } else {
                        c = (char) (charTableLength + index + 32);
                    }
                }
                c -= 32;
            } else if (c == 32) {
                // A space adds frame 0's width plus the signed extra value in partOffsets byte 1.
                currentLineWidth += (frameWidths[0] & 255) + partOffsets[1];
                continue;
            } else if (c == 10) {
                if (currentLineWidth > textWidth) {
                    textWidth = currentLineWidth;
                }
                currentLineWidth = 0;
                textHeight += lineSpacing + (frameHeights[0] & 255);
                continue;
            } else if ((GameScreen.currentMusic == 16 || (c != 1)) && (GameScreen.currentMusic != 16 || (c != 0))) {
                if (c != 2) {
                    continue;
                }
                // With code 2, the next character is used directly as a glyph index, without
                // subtracting 32.
                c = text.charAt(++i);
            } else {
                ++i;
                continue;
            }

            // A glyph advances by its bounds width plus one pixel.
            currentLineWidth += (frameBounds[c * 4 + 2] & 255) + 1;
        }

        if (currentLineWidth > textWidth) {
            textWidth = currentLineWidth;
        }
        // Removes one space-extra amount from any non-empty width.
        if (textWidth > 0) {
            textWidth -= partOffsets[1];
        }
    }

    /**
     * The anchor uses MIDP Graphics bits: 0x2b covers HCENTER, VCENTER, RIGHT and BOTTOM, the only
     * cases that need measuring; for example, a 40-pixel string centered horizontally starts at x
     * - 20.
     */
    final void drawText(Graphics g, String text, int x, int y, int anchor) {
        // Signed partOffsets byte 2 raises or lowers the whole run of text.
        int baseY = y - partOffsets[2];
        if ((anchor & 0x2b) != 0) {
            measureText(text);
            if ((anchor & 8) != 0) {
                x -= textWidth;
            } else if ((anchor & 1) != 0) {
                x -= textWidth >> 1;
            }

            if ((anchor & 32) != 0) {
                baseY -= textHeight;
            } else if ((anchor & 2) != 0) {
                baseY -= textHeight >> 1;
            }
        }

        int currentX = x;
        int currentY = baseY;
        int prevPalette = currentPalette;

        int start = (clipStart >= 0) ? clipStart : 0;
        int end = (clipEnd >= 0) ? clipEnd : text.length();

        for (int i = start; i < end; ++i) {
            char ch = text.charAt(i);
            int accentIdx;

            if (ch > 32) {
                if (ch > charTableLength + 32 - 1) {
                    for (accentIdx = 0; accentIdx < accentTableLength && ch != accentTable.charAt(accentIdx); ++accentIdx) {
                    }

                    if (accentIdx >= accentTableLength) {
                        ch = 32;
                    } else {
                        ch = (char) (charTableLength + accentIdx + 32);
                    }
                }

                ch -= 32;
            } else if (ch == 32) {
                currentX += (frameWidths[0] & 255) + partOffsets[1];
                continue;
            } else if (ch == 10) {
                currentX = x;
                currentY += lineSpacing + (frameHeights[0] & 255);
                continue;
            } else if ((GameScreen.currentMusic == 16 || ch != 1) && (GameScreen.currentMusic != 16 || ch != 0)) {
                if (ch != 2) {
                    continue;
                }

                ++i;
                ch = text.charAt(i);
            } else {
                // The next character selects the palette
                ++i;
                // The selector character's code becomes the palette index for the glyphs after it,
                // without a check that the palette exists.
                currentPalette = text.charAt(i);
                continue;
            }

            drawAnimation(g, ch, currentX, currentY, 0, 0, 0);
            currentX += (frameBounds[ch * 4 + 2] & 255) + 1;
        }

        // The palette is restored so that color codes within the text do not affect later draws.
        currentPalette = prevPalette;
    }

    /**
     * Groups the string's lines into blocks of linesPerBlock and writes each block's start and end
     * into lineOffsets. Example: five lines with 2 per block give three blocks, the last holding
     * one line.
     */
    static void splitLines(String text, int linesPerBlock) {
        int lineIndex = 0;
        int textLength = text.length();
        short[] lineEnds = new short[50];

        for (short i = 0; i < textLength; ++i) {
            if (text.charAt(i) == '\n') {
                lineEnds[lineIndex++] = i;
            }
        }

        // The string's end closes the final line; the newline array holds 50 entries, including
        // this one.
        lineEnds[lineIndex++] = (short) textLength;
        blockIndex = 0;
        lineOffsets[0] = 0;

        for (int i = 0; i < lineIndex; ++i) {
            // Each block ends at a newline; the next block starts one character after it.
            if ((i + 1) % linesPerBlock == 0) {
                lineOffsets[blockIndex * 2 + 1] = lineEnds[i];
                lineOffsets[blockIndex * 2 + 2] = (short) (lineEnds[i] + 1);
                ++blockIndex;
            }
        }

        // Leftover lines form a shorter final block that ends at the string's end.
        if (lineIndex % linesPerBlock != 0) {
            lineOffsets[blockIndex * 2 + 1] = lineEnds[lineIndex - 1];
            lineOffsets[blockIndex * 2 + 2] = (short) (lineEnds[lineIndex - 1] + 1);
            ++blockIndex;
        }

        lineBlockCount = blockIndex;
        blockIndex = 0;
    }

    /**
     * Needs splitLines to have run on the same string, since it reads the block bounds that call
     * left behind.
     */
    final void drawLine(Graphics g, String text, int blockIndex, int x, int y, int anchor) {
        drawWrappedText(g, text, lineOffsets[blockIndex * 2], lineOffsets[blockIndex * 2 + 1], x, y, anchor, false);
    }

    /**
     * Draws the range from startIndex to endIndex line by line through drawText, narrowing the
     * static clip bounds to each line. The range may hold up to 99 newlines.
     */
    final void drawWrappedText(Graphics g, String text, int startIndex, int endIndex, int x, int y, int anchor, boolean clipCheck) {
        int lineIndex = 0;
        int endIdx = endIndex;
        int[] lineEnds = new int[100];

        for (int pos = startIndex; pos < endIdx; ++pos) {
            if (text.charAt(pos) == '\n') {
                lineEnds[lineIndex++] = pos;
            }
        }

        lineEnds[lineIndex++] = endIdx;
        int lineHeight = lineSpacing + (frameHeights[0] & 255);

        // BOTTOM raises the block by the height of all lines after the first, and VCENTER by half
        // of it; drawText then applies its anchor to each line.
        if ((anchor & 32) != 0) {
            y -= lineHeight * (lineIndex - 1);
        } else if ((anchor & 2) != 0) {
            y -= (lineHeight * (lineIndex - 1)) >> 1;
        }

        for (int currentLine = 0; currentLine < lineIndex; ++currentLine) {
            // The first line starts at startIndex; each later line starts one past the previous
            // newline.
            int lineStart = (currentLine > 0 && lineEnds[currentLine - 1] + 1 > startIndex) ? lineEnds[currentLine - 1] + 1 : startIndex;
            clipStart = lineStart;
            int lineEnd = (lineEnds[currentLine] > endIndex) ? endIndex : lineEnds[currentLine];
            clipEnd = lineEnd;
            int drawY = y + currentLine * lineHeight;

            // When clipCheck is set, a line is skipped if it lies outside the clip area by more
            // than one line height.
            if (clipCheck) {
                int clipY = g.getClipY();
                int clipHeight = g.getClipHeight();
                if (drawY < clipY - lineHeight || drawY > clipY + clipHeight + lineHeight) {
                    continue;
                }
            }

            drawText(g, text, x, drawY, anchor);
        }

        // Resets the clip bounds so later drawText and measureText calls cover the whole string
        // again.
        clipStart = -1;
        clipEnd = -1;
    }

    /**
     * Returns a copy with a newline inserted after the last space before any glyph that would push
     * a line past maxWidth. A line without such a space is left unbroken and simply overflows.
     */
    public final String wrapText(String text, int maxWidth) {
        int lineWidth = 0;
        int textLen = text.length();
        StringBuffer wrappedText = new StringBuffer(text);

        for (int i = 0; i < textLen; ++i) {
            char ch;
            int accentIdx;
            if ((ch = wrappedText.charAt(i)) > 32) {
                if (ch > charTableLength + 32 - 1) {
                    for (accentIdx = 0; accentIdx < accentTableLength && ch != accentTable.charAt(accentIdx); ++accentIdx) {
                    }

                    if (accentIdx >= accentTableLength) {
                        ch = 32;
                    } else {
                        ch = (char) (charTableLength + accentIdx + 32);
                    }
                }

                ch = (char) (ch - 32);
            } else if (ch == 32) {
                lineWidth += (frameWidths[0] & 255) + partOffsets[1];
                continue;
            } else if (ch == 10) {
                lineWidth = 0;
                continue;
            } else if ((GameScreen.currentMusic == 16 || (ch != 1)) && (GameScreen.currentMusic != 16 || (ch != 0))) {
                if (ch != 2) {
                    continue;
                }

                ch = wrappedText.charAt(++i);
            } else {
                ++i;
                continue;
            }

            // Uses the same advance as drawText, so the wrap matches the drawn width.
            if ((lineWidth += (frameBounds[ch * 4 + 2] & 255) + 1) > maxWidth) {
                // Step back to the last space on this line and break the line after it
                int breakAt = i;
                for (; breakAt > 0 && wrappedText.charAt(breakAt) != 32 && wrappedText.charAt(breakAt) != 10; --breakAt) {
                }

                // A break happens only at a space; if the search reached a newline or index 0,
                // nothing is inserted.
                if (wrappedText.charAt(breakAt) == 32) {
                    // Moving i back to the inserted newline makes the loop re-measure the words
                    // carried onto the new line from zero width.
                    i = breakAt + 1;
                    wrappedText.insert(i, '\n');
                    ++textLen;
                    lineWidth = 0;
                }
            }
        }

        return wrappedText.toString();
    }

    /**
     * Swaps columns in place; for odd widths the middle column stays put.
     */
    private static void flipHorizontal(int[] pixelBuffer, int width, int height) {
        for (int x = 0; x < width / 2; ++x) {
            for (int y = 0; y < height; ++y) {
                int idx1 = y * width + x;
                int idx2 = y * width + width - x - 1;
                int temp = pixelBuffer[idx1];
                pixelBuffer[idx1] = pixelBuffer[idx2];
                pixelBuffer[idx2] = temp;
            }
        }

    }

    /**
     * Swaps rows in place; for odd heights the middle row stays put.
     */
    private static void flipVertical(int[] pixelBuffer, int width, int height) {
        for (int y = 0; y < height / 2; ++y) {
            for (int x = 0; x < width; ++x) {
                int idx1 = y * width + x;
                int idx2 = (height - y - 1) * width + x;
                int temp = pixelBuffer[idx1];
                pixelBuffer[idx1] = pixelBuffer[idx2];
                pixelBuffer[idx2] = temp;
            }
        }

    }
}
