/*
 * A fixed-size char array for building text in place, with numbers written right-aligned into a
 * field of the array.
 */
package unnamed;

public final class TextBuffer
{
    public char[] chars;
    private static char[] DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

    public TextBuffer(String source) {
        if (source != null) {
            this.chars = source.toCharArray();
        } else {
            throw new IllegalArgumentException("Empty string");
        }
    }

    /**
     * Starts filled with spaces, whereas slots added by setLength hold the zero char.
     */
    public TextBuffer(int length) {
        this.chars = new char[length];

        for (int i = 0; i < this.chars.length; i++) {
            this.chars[i] = ' ';
        }
    }

    public final char charAt(int position) {
        return this.chars[position];
    }

    public final void setCharAt(int position, char value) {
        this.chars[position] = value;
    }


    public final int length() {
        return this.chars.length;
    }


    public final void setLength(int newLength) {
        if (this.chars.length != newLength) {
            char[] newArr = new char[newLength];
            System.arraycopy(this.chars, 0, newArr, 0, Math.min(this.chars.length, newLength));
            this.chars = newArr;
        }
    }


    public final String toString() {
        return new String(chars);
    }

    /**
     * Fills offset..offset+maxDigits-1 from the right. With exactDigits -1 it stops after the last
     * significant digit and blanks the rest, so 42 in 4 places gives "  42", and a longer number
     * keeps its lowest maxDigits digits; otherwise it writes exactly exactDigits digits with
     * leading zeros, so 42 with 3 of 4 gives " 042". Taking abs of each remainder drops the sign.
     */
    public final void writeNumber(int value, int exactDigits, int offset, int maxDigits) {
        char[] arrBuffer = this.chars;
        int endpoint = (exactDigits == -1) ? maxDigits : exactDigits;
        int counter = 0;

        while (counter < endpoint) {
            int ind = Math.abs(value % 10);
            arrBuffer[offset + maxDigits - 1 - counter] = DIGITS[ind];

            value /= 10;

            if ((value == 0) && (exactDigits == -1)) {
                break;
            }

            counter++;
        }

        for (int k = offset + maxDigits - counter - ((exactDigits == -1) ? 2 : 1); k >= offset; k--) {
            arrBuffer[k] = ' ';
        }
    }
}
