/*
 * Static helpers shared by screens: key-code to bit-mask mapping, lazy image loading, text
 * wrapping and splitting, bitmap-font number drawing, and a looping particle background. Images
 * are loaded on first use through loadImage and kept in static fields. drawEffects keeps its
 * particle lists, spawn counter and scroll positions in static state, so each call by any caller
 * advances the same animation by one step.
 */
package unnamed;

import java.util.Vector;

public final class GameUtils {
    /**
     * Design size 240x320, the same pixel values as the spawn point in drawEffects (61440 >> 8 =
     * 240, 81920 >> 8 = 320).
     */
    public static int designWidth = 240;
    public static int designHeight = 320;
    /**
     * Each spark is int[3] {x, y, speed} and each burst is int[4] {x, y, x speed, y speed}.
     * Positions are fixed point with 8 fraction bits, so 256 is one pixel.
     */
    private static Vector sparks = new Vector();
    private static Vector bursts = new Vector();
    private static int frameCount;
    /**
     * These start at 0, so the first drawEffects call draws the points at -2,-3 and -3,-2 and then
     * resets them.
     */
    private static int scrollX;
    private static int scrollY;
    private static int scrollX2;
    private static int scrollY2;
    private static Image pointImage;
    private static Image numberImage;
    private static Image smallNumberImage;

    /**
     * Key codes for '0' to '9' (48 to 57), '*' (42) and '#' (35) each map to one bit: '0' gives
     * 1<<7 up to '9' 1<<16, '*' 1<<17 and '#' 1<<18. Any other code gives 0, so masks from several
     * keys can be OR-ed together.
     */
    public static int keyMask(final int keyCode) {
        switch (keyCode) {
            default: {
                return 0;
            }
            case 48: {
                return 128;
            }
            case 49: {
                return 256;
            }
            case 50: {
                return 512;
            }
            case 51: {
                return 1024;
            }
            case 52: {
                return 2048;
            }
            case 53: {
                return 4096;
            }
            case 54: {
                return 8192;
            }
            case 55: {
                return 16384;
            }
            case 56: {
                return 32768;
            }
            case 57: {
                return 65536;
            }
            case 42: {
                return 131072;
            }
            case 35: {
                return 262144;
            }
        }
    }

    /**
     * A non-null image comes back unchanged, so callers pass and store back a static field to load
     * each asset once. On an exception the path is printed and null is returned, and the next call
     * tries again.
     */
    public static Image loadImage(final Image image, final String path) {
        Image loaded = image;
        try {
            if (loaded == null) {
                loaded = Image.loadAsset(path);
            }
            return loaded;
        } catch (Exception ex) {
            System.out.println(new StringBuffer("createImage ").append(path).append(" error").toString());
            return loaded;
        }
    }

    /**
     * Wraps s to width n and cuts each line into segments at '#'. Returns a Vector of lines, each
     * a Vector of TextSegment. Widths come from textStyle.measureChar, and '#' characters are
     * measured too.
     */
    public static Vector wrapTextLines(final TextStyle textStyle, final String s, final int n) {
        final Vector<Vector<TextSegment>> vector = new Vector<Vector<TextSegment>>();
        Vector<TextSegment> vector2 = null;
        int n2 = 0;
        int n3 = 0;
        int lineWidth = 0;
        for (int i = 0; i < s.length(); ++i) {
            final char char1 = s.charAt(i);
            // '#' closes the current segment and toggles a marked segment
            if (char1 == '#') {
                final TextSegment textSegment = new TextSegment();
                textSegment.text = s.substring(n2, i);
                // An opening '#' skips itself and the next character (n2 = i + 2). A closing '#'
                // skips only itself. n3 records whether a marked part is open.
                if (n3 == 0) {
                    n3 = 1;
                    n2 = i + 2;
                } else {
                    n2 = i + 1;
                    n3 = 0;
                }
                if (vector2 == null) {
                    vector.addElement(vector2 = new Vector<TextSegment>());
                }
                vector2.addElement(textSegment);
            }
            final int measureChar = textStyle.measureChar(char1);
            lineWidth += measureChar;
            // The segment ends before char i and the next one starts at i, so the overflowing char
            // or the '\n' begins the next line. Example with n 20 and 8-wide chars: widths 8, 16,
            // then 24 at i = 2, so "ab" ends the line and "c" opens the next.
            if (lineWidth >= n || char1 == '\n') {
                final TextSegment textSegment2 = new TextSegment();
                textSegment2.text = s.substring(n2, i);
                if (vector2 == null) {
                    vector.addElement(vector2 = new Vector<TextSegment>());
                }
                vector2.addElement(textSegment2);
                vector2 = null;
                n2 = i;
                lineWidth = 0;
            }
        }
        // For positive n this always holds, since lineWidth is reset on a break and is below n
        // otherwise. The text from n2 to the end becomes the last segment.
        if (lineWidth < n) {
            final TextSegment textSegment3 = new TextSegment();
            textSegment3.text = s.substring(n2, s.length());
            if (vector2 == null) {
                vector.addElement(vector2 = new Vector<TextSegment>());
            }
            vector2.addElement(textSegment3);
        }
        return vector;
    }

    /**
     * Mode 1 maps to transform 2, mode 2 to transform 1, mode 3 to transform 3, and any other mode
     * to 0 (untransformed). The anchor is always 0, so x,y is the top-left corner.
     */
    public static void drawImageMode(final Painter painter, final Image image, final int mode, final int srcX, final int srcY, final int width, final int height, final int x, final int y) {
        switch (mode) {
            case 1: {
                drawImageArea(painter, image, srcX, srcY, width, height, 2, x, y, 0);
                break;
            }
            case 2: {
                drawImageArea(painter, image, srcX, srcY, width, height, 1, x, y, 0);
                break;
            }
            case 3: {
                drawImageArea(painter, image, srcX, srcY, width, height, 3, x, y, 0);
                break;
            }
            default: {
                drawImageArea(painter, image, srcX, srcY, width, height, 0, x, y, 0);
                break;
            }
        }
    }

    public static void drawImageArea(final Painter painter, final Image image, final int srcX, final int srcY, final int width, final int height, final int transform, final int x, final int y, final int anchor) {
        painter.drawImageTransform(image, srcX, srcY, width, height, transform, x, y, anchor);
    }

    /**
     * Both lists draw halves of point.png: the left half is one sprite and the right half another.
     */
    public static void drawEffects(final Painter painter, final GameEngine gameEngine) {
        pointImage = loadImage(pointImage, "/image/point.png");
        int i = 0;
        while (i < sparks.size()) {
            final int[] array = (int[]) sparks.elementAt(i);
            final int[] array2 = array;
            final int n = 0;
            // Each step moves the spark up and left by its speed, then the speed grows by 30.
            // Speeds 0, 30, 60 move it 90 units, about 0.35 px, over three calls, so motion
            // accelerates.
            array2[n] -= array[2];
            final int[] array3 = array;
            final int n2 = 1;
            array3[n2] -= array[2];
            final int[] array4 = array;
            final int n3 = 2;
            array4[n3] += 30;
            // The pixel position is the fixed value >> 8, shifted 70 right. Three sprites are
            // drawn: the left half 160 above it, and the right half at it and 160 to its left.
            final int n4 = (array[0] >> 8) + 70;
            final int n5 = array[1] >> 8;
            drawImageArea(painter, pointImage, 0, 0, pointImage.getWidth() >> 1, pointImage.getHeight(), 0, n4, n5 - 160, 0);
            drawImageArea(painter, pointImage, pointImage.getWidth() >> 1, 0, pointImage.getWidth() >> 1, pointImage.getHeight(), 0, n4, n5, 0);
            drawImageArea(painter, pointImage, pointImage.getWidth() >> 1, 0, pointImage.getWidth() >> 1, pointImage.getHeight(), 0, n4 - 160, n5, 0);
            // An entry is removed once its pixel y is above the top. --i cancels the ++i so the
            // element that slides into slot i is not skipped.
            if (n5 < 0) {
                sparks.removeElementAt(i);
                --i;
            }
            ++i;
        }
        int n6 = 0;
        while (n6 < bursts.size()) {
            final int[] array5 = (int[]) bursts.elementAt(n6);
            final int[] array6 = array5;
            final int n7 = 0;
            array6[n7] -= array5[2];
            final int[] array7 = array5;
            final int n8 = 1;
            // Here the x speed grows by 5 and the y speed by 20 per call, so bursts climb faster
            // than they drift left.
            array7[n8] -= array5[3];
            final int[] array8 = array5;
            final int n9 = 2;
            array8[n9] += 5;
            final int[] array9 = array5;
            final int n10 = 3;
            array9[n10] += 20;
            final int n11 = (array5[0] >> 8) + 150;
            final int n12 = array5[1] >> 8;
            drawImageArea(painter, pointImage, 0, 0, pointImage.getWidth() >> 1, pointImage.getHeight(), 0, n11 - 60, n12 + 60, 0);
            drawImageArea(painter, pointImage, pointImage.getWidth() >> 1, 0, pointImage.getWidth() >> 1, pointImage.getHeight(), 0, n11, n12, 0);
            drawImageArea(painter, pointImage, 0, 0, pointImage.getWidth() >> 1, pointImage.getHeight(), 0, n11 + 120, n12 - 200, 0);
            drawImageArea(painter, pointImage, 0, 0, pointImage.getWidth() >> 1, pointImage.getHeight(), 0, n11 + 120, n12, 0);
            if (n12 < 0) {
                bursts.removeElementAt(n6);
                --n6;
            }
            ++n6;
        }
        // The post-increment compares the old value. Old values 0 to 30 fail, 31 passes and resets
        // the counter, so a spark and a burst are added every 32 calls. They start at rest at
        // pixel 240,320 and 120,320.
        if (GameUtils.frameCount++ > 30) {
            GameUtils.frameCount = 0;
            final Vector sparks = GameUtils.sparks;
            final int[] array10 = new int[3];
            final int n13 = 0;
            array10[n13] = 61440;
            final int[] array11 = array10;
            final int n14 = 1;
            array11[n14] = 81920;
            array11[2] = 0;
            sparks.addElement(array10);
            final Vector bursts = GameUtils.bursts;
            final int[] array12 = new int[4];
            final int n15 = 0;
            array12[n15] = 30720;
            final int[] array13 = array12;
            final int n16 = 1;
            array13[n16] = 81920;
            array13[2] = 0;
            array13[3] = 0;
            bursts.addElement(array12);
        }
        final Image pointImage2 = GameUtils.pointImage;
        // The first point moves 2 left and 3 up per call. As soon as either coordinate is
        // negative, both restart at the engine's width and height.
        drawImageArea(painter, pointImage2, 0, 0, pointImage2.getWidth() >> 1, GameUtils.pointImage.getHeight(), 0, GameUtils.scrollX -= 2, GameUtils.scrollY -= 3, 0);
        if (GameUtils.scrollX < 0 || GameUtils.scrollY < 0) {
            GameUtils.scrollX = gameEngine.getWidth();
            GameUtils.scrollY = gameEngine.getHeight();
        }
        // The second point moves 3 left and 2 up per call and restarts at the engine width and y
        // 180.
        drawImageArea(painter, GameUtils.pointImage, GameUtils.pointImage.getWidth() >> 1, 0, GameUtils.pointImage.getWidth() >> 1, GameUtils.pointImage.getHeight(), 0, GameUtils.scrollX2 -= 3, GameUtils.scrollY2 -= 2, 0);
        if (GameUtils.scrollX2 < 0 || GameUtils.scrollY2 < 0) {
            GameUtils.scrollX2 = gameEngine.getWidth();
            GameUtils.scrollY2 = 180;
        }
    }

    /**
     * Draws 8x11 glyphs from number.png, moving 8 px right per char from x n. '1' to '9' give
     * indexes 0 to 8 and '0' gives 9. Lowercase letters use c - 'a' on the row at source y 8.
     * Example: "10" reads '1' at source x 0 and '0' at source x 72.
     */
    public static void drawScore(final Painter painter, final String s, int n, final int n2) {
        numberImage = loadImage(numberImage, "/image/number.png");
        for (int i = 0; i < s.length(); ++i) {
            final char char1 = s.charAt(i);
            int n3 = 0;
            int n4 = 0;
            // Digits 1-9 then 0 in the first row, letters in the second row
            if (char1 == '0') {
                n3 = char1 - 48 + 9;
            } else if (char1 < ':') {
                n3 = char1 - 48 - 1;
            } else {
                n4 = 8;
                n3 = char1 - 97;
            }
            drawImageArea(painter, numberImage, n3 << 3, n4, 8, 11, 0, n, 20, 0);
            n += 8;
        }
    }

    /**
     * Four copies are drawn one pixel off in outlineColor, then one copy on top in opaque white
     * from setColor(-1).
     */
    public static void drawOutlinedText(final Painter painter, final String text, final int textColor, final int outlineColor, final int x, final int y, final int anchor) {
        painter.setColor(outlineColor);
        painter.drawText(text, x + 1, y, anchor);
        painter.drawText(text, x - 1, y, anchor);
        painter.drawText(text, x, y + 1, anchor);
        painter.drawText(text, x, y - 1, anchor);
        painter.setColor(-1);
        painter.drawText(text, x, y, anchor);
    }

    /**
     * Uses the same digit and letter indexing as drawScore, on spriteImage. Glyphs are 18x32 at a
     * 20 px stride, letters come from source y 6, and output is drawn at y 145 starting at x n.
     */
    public static void drawBannerText(final Painter painter, final String s, final Image spriteImage, int n, final int n2, final int n3, final int n4) {
        for (int i = 0; i < s.length(); ++i) {
            final char char1 = s.charAt(i);
            int n5 = 0;
            int n6 = 0;
            if (char1 == '0') {
                n5 = char1 - 48 + 9;
            } else if (char1 < ':') {
                n5 = char1 - 48 - 1;
            } else {
                n6 = 6;
                n5 = char1 - 97;
            }
            drawImageArea(painter, spriteImage, n5 * 20, n6, 18, 32, 0, n, 145, 0);
            n += 20;
        }
    }

    /**
     * Strict comparisons leave out the edges. With left 10 and width 20, x 10 and x 30 are outside
     * and 11 to 29 are inside.
     */
    public static boolean isInside(final int x, final int y, final int left, final int top, final int width, final int height) {
        return x > left && x < left + width && y > top && y < top + height;
    }

    /**
     * Splits at every ',' with no quoting into a fixed array of five. Missing fields stay null, so
     * "a,b" gives a, b, null, null, null. A fifth comma throws ArrayIndexOutOfBoundsException.
     */
    public static String[] splitCsv(final String line) {
        final String[] fields = new String[5];
        final StringBuilder field = new StringBuilder();
        int fieldIndex = 0;
        for (int i = 0; i < line.length(); ++i) {
            final char c = line.charAt(i);
            if (c != ',') {
                field.append(c);
            } else {
                fields[fieldIndex] = field.toString();
                field.setLength(0);
                ++fieldIndex;
            }
        }
        fields[fieldIndex] = field.toString();
        field.setLength(0);
        return fields;
    }

    /**
     * Breaks s at '\n' and wherever the width measured by GameEngine.noneState would pass n.
     */
    public static String[] wrapText(final String s, final int n) {
        final ObjectList list = new ObjectList();
        int n2 = 0;
        int n3 = 0;
        for (int i = 0; i < s.length(); ++i) {
            final char char1 = s.charAt(i);
            // The '\n' itself is dropped: the line ends before it and n3 moves past it.
            if (char1 == '\n') {
                if (n2 == 0) {
                    list.add("");
                } else {
                    list.add(s.substring(n3, i));
                    n2 = 0;
                }
                n3 = i + 1;
            } else {
                final int measureChar = GameEngine.noneState.measureChar(char1);
                n2 += measureChar;
                // A normal char that overflows starts the next line with its own width. With n 20
                // and 8-wide chars, the third char makes 24, so two chars stay and the next line
                // starts at width 8.
                if (n2 > n) {
                    // Punctuation stays at the end of the full line
                    if (char1 != ',' && char1 != '\uff0c' && char1 != '\u3002' && char1 != '.') {
                        list.add(s.substring(n3, i));
                        n3 = i;
                        n2 = measureChar;
                    } else {
                        list.add(s.substring(n3, i + 1));
                        n3 = i + 1;
                        n2 = 0;
                    }
                }
            }
        }
        // This adds the text after the last break. A string ending in '\n' gets no trailing empty
        // line.
        if (n3 < s.length()) {
            list.add(s.substring(n3));
        }
        final String[] array = new String[list.size];
        int length = array.length;
        if (length > list.size) {
            length = list.size;
        }
        for (int j = 0; j < length; ++j) {
            array[j] = (String) list.items[j];
        }
        return array;
    }

    /**
     * The tail starts one character after the match and only the head is trimmed, so the separator
     * is expected to be one character.
     */
    public static String[] splitFirst(final String text, final String separator) {
        String[] parts;
        final int index = text.indexOf(separator);
        // With no match, the text is returned alone and untrimmed.
        if (index < 0) {
            parts = new String[]{text};
        } else {
            parts = new String[2];
            parts[0] = text.substring(0, index).trim();
            parts[1] = text.substring(index + 1);
        }
        return parts;
    }

    /**
     * Draws 5x7 glyphs from number3.png at a 5 px stride starting at (n, n2). Digits are indexed
     * as in drawScore, and letters come from source y 5.
     */
    public static void drawSmallNumber(final Painter painter, final String s, int n, final int n2) {
        smallNumberImage = loadImage(smallNumberImage, "/image/number3.png");
        for (int i = 0; i < s.length(); ++i) {
            final char char1 = s.charAt(i);
            int n3 = 0;
            int n4 = 0;
            if (char1 == '0') {
                n3 = char1 - 48 + 9;
            } else if (char1 < ':') {
                n3 = char1 - 48 - 1;
            } else {
                n4 = 5;
                n3 = char1 - 97;
            }
            drawImageArea(painter, smallNumberImage, n3 * 5, n4, 5, 7, 0, n, n2, 0);
            n += 5;
        }
    }

    /**
     * Splits at every occurrence and keeps empty pieces. "a,,b" gives a, "", b. "a," gives a, "".
     * With no match the text comes back alone, so the result always has at least one element.
     */
    public static String[] splitBy(final String text, final String separator) {
        final Vector<String> parts = new Vector<String>();
        int indexOf = text.indexOf(separator);
        int start = 0;
        while (indexOf < text.length()) {
            if (indexOf == -1) {
                break;
            }
            parts.addElement(text.substring(start, indexOf));
            indexOf = (start = indexOf + separator.length());
            indexOf = text.indexOf(separator, indexOf);
        }
        parts.addElement(text.substring(start));
        final String[] result = new String[parts.size()];
        for (int i = 0; i < parts.size(); ++i) {
            result[i] = parts.elementAt(i);
        }
        return result;
    }
}
