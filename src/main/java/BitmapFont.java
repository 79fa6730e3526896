/*
 * Draws and measures text with a font held as one strip image, where each glyph is a column range
 * of that strip. The constructor sorts the key array in place and reorders the caller's offset and
 * width arrays to match. indexOfChar can then binary-search the keys and use the same index into
 * widths and offsets. measureWidth and measureChars add glyph widths plus letter spacing. drawText
 * clips to each glyph's cell and draws the whole strip shifted left by that glyph's offset. All
 * three skip a backslash and the character after it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    private Image fontImage;
    private byte[] glyphWidths;
    private short[] glyphKeys;

    private byte[] charWidths;
    private short[] charKeys;
    private short[] charOffsets;

    public int lineHeight;
    private int spacing;
    private int maxDigitWidth;
    private int maxGlyphWidth;
    private int letterSpacing;

    /**
     * Sorts the keys in place and returns the original index of each sorted key.
     */
    private static short[] sortByKey(short[] keys, boolean descending) {
        short[] sorted = null;
        int i = 0;
        int j = keys.length;
        sorted = new short[j];
        while (j-- != 0) {
            sorted[j] = (short) j;
        }

        // Selection sort: each pass finds the smallest remaining key and swaps both it and its
        // index into position i, so sorted[i] ends as the original position of the i-th smallest
        // key. For keys {66, 65, 67} the keys become {65, 66, 67} and the result is {1, 0, 2}.
        for (i = 0; i < keys.length - 1; i++) {
            int min = i;

            for (int k = i + 1; k < keys.length; k++) {
                if (keys[k] < keys[min]) {
                    min = k;
                }
            }

            if (min == i) {
                continue;
            }

            // j is reused here as a swap temporary, since the index fill above has already counted
            // it down.
            j = keys[min];
            keys[min] = keys[i];
            keys[i] = (short) j;
            j = sorted[min];
            sorted[min] = sorted[i];
            sorted[i] = (short) j;
        }

        return sorted;
    }

    public BitmapFont(Image image, short glyphKeys[], short glyphOffsets[], byte glyphWidths[],
            int letterSpacing, boolean removeBestStripFirst) {
        fontImage = image;
        lineHeight = image.getHeight();
        this.letterSpacing = letterSpacing;
        // These fields hold the caller's own arrays, which the sort below rewrites in place.
        this.charKeys = glyphKeys;
        this.charOffsets = glyphOffsets;
        this.charWidths = glyphWidths;

        maxGlyphWidth = maxDigitWidth = 0;

        short[] temp = null;
        short[] tmpOffsets = null;
        byte[] tmpWidths = null;

        // Sort by key ascending
        temp = sortByKey(glyphKeys, true);
        tmpOffsets = new short[temp.length];
        tmpWidths = new byte[temp.length];

        // Copies are taken first because the loop below writes the permuted values back into the
        // same arrays it reads from. The offset and width arrays must hold at least as many
        // entries as there are keys, or arraycopy throws.
        System.arraycopy(glyphOffsets, 0, tmpOffsets, 0, temp.length);
        System.arraycopy(glyphWidths, 0, tmpWidths, 0, temp.length);

        int i = temp.length;
        while (i-- != 0) {
            // Entry i takes the offset and width of the key that now sits at sorted position i.
            // With temp {1, 0, 2}, widths {7, 5, 9} become {5, 7, 9}.
            charOffsets[i] = tmpOffsets[temp[i]];
            charWidths[i] = tmpWidths[temp[i]];
        }

        i = charKeys.length;
        int key = 0;
        int width = 0;
        while (i-- != 0) {
            width = charWidths[i];
            key = charKeys[i];

            // Keys '0' to '9' feed only maxDigitWidth; every other glyph, space included, feeds
            // maxGlyphWidth.
            if (key >= 0x0030 && key <= 0x0039) {// numbers
                if (width > maxDigitWidth) {
                    maxDigitWidth = width;
                }
                continue;
            } else {

                if (width > maxGlyphWidth) {
                    maxGlyphWidth = width;
                }
            }
        }

        spacing = letterSpacing;
        // The glyph* fields and spacing refer to the same arrays and value as the char* fields and
        // letterSpacing, so measureChars agrees with measureWidth.
        this.glyphWidths = glyphWidths;
        this.glyphKeys = glyphKeys;
    }

    /**
     * Binary search over ascending keys. It returns the index of key, or -(insertion point + 1)
     * when the key is absent, so any miss is negative. For keys {65, 66, 67} and key 68, low ends
     * at 3 and the result is -4.
     */
    private static int indexOfChar(short[] charKeys, short key) {
        int mid = 0;
        int low = 0;
        int high = charKeys.length - 1;
        while (low <= high) {
            mid = (low + high) >>> 1;
            short cur = charKeys[mid];
            if (cur < key) {
                low = mid + 1;
            } else if (cur <= key) {
                return mid;
            } else {
                high = mid - 1;
            }
        }
        return -(low + 1);
    }

    public final int measureWidth(String s) {
        int i = s.length();
        int j = 0, k = 0, l = 0;
        short c = 0;
        while (i-- > 0) {
            c = (short) s.charAt(j++);
            // A backslash skips itself and the next character; characters with no glyph add
            // nothing.
            if (c == '\\') {
                j++;
                i--;
                continue;
            }

            k = indexOfChar(this.charKeys, c);
            if (k >= 0) {
                l += this.charWidths[k] + this.letterSpacing;
            }
        }

        // The last glyph's trailing spacing is removed: widths 5 and 6 with spacing 1 give
        // (5+1)+(6+1)-1 = 12. An empty string, or one with no known glyphs, returns
        // -letterSpacing.
        return l - this.letterSpacing;
    }

    public final int drawText(Graphics g, int posX, int posY, String s) {
        int i = s.length();
        int j = 0;
        short c = 0;
        int k = posX;
        int l = 0;
        int l5 = 0;
        // The current clip is saved because each glyph narrows it; it is restored after the loop.
        int y1 = g.getClipY();
        int y2 = g.getClipHeight();
        int x1 = g.getClipX();
        int x2 = g.getClipWidth();

        for (; i-- > 0;) {
            c = (short) s.charAt(j++);
            if (c == '\\') {
                j++;
                i--;
                continue;
            }

            l = indexOfChar(this.charKeys, c);
            if (l >= 0) {
                l5 = this.charWidths[l];
                // Spaces advance the pen without drawing.
                if (c != ' ') {
                    // Clipping to the glyph's width and the line height lets the whole strip be
                    // drawn with only this glyph's columns visible at x = k.
                    g.setClip(k, posY, l5, this.lineHeight);

                    g.drawImage(this.fontImage, k - this.charOffsets[l], posY, Graphics.LEFT | Graphics.TOP);
                }

                k += l5 + this.letterSpacing;
            }
        }

        g.setClip(x1, y1, x2, y2);

        // Unlike measureWidth, the returned pen position keeps the spacing after the last glyph.
        return k;
    }

    /**
     * Measures the length of a string of characters from a specified array.
     *
     * @param s     the array of characters
     * @param off   the offset to start reading characters from
     * @param count number of characters to measure
     * @return string width including letter spacing
     */
    public final int measureChars(char s[], int off, int count) {
        int len = 0;

        int i = 0;
        short c = 0;

        // A backslash uses up two of the count characters, since count is decremented twice for
        // the escape pair.
        while (count-- > 0) {
            c = (short) s[off++];
            if (c == '\\') {
                off++;
                count--;
            } else if ((i = indexOfChar(glyphKeys, c)) >= 0) {
                len += glyphWidths[i] + spacing;
            }
        }
        return len - spacing;
    }

}
