/*
 * Wraps an Android Paint for text measurement, either around a given Paint or as a cached style
 * built from style, color and shadow codes. getInstance looks up the packed key in a static
 * HashMap and constructs an instance only on a miss. Construction throws IllegalArgumentException
 * unless style is 0, 32 or 64 and shadow is 0, 8 or 16. getHeight computes descent minus top,
 * rounded up, plus 2 once, and caches it; -1 means not yet computed.
 */
package unnamed;

import android.graphics.Paint;

import java.util.HashMap;

public final class TextStyle {
	private static final TextStyle EMPTY = new TextStyle(0, 0, 0);
	private static HashMap cache = new HashMap();
	private int color;
	private int cachedHeight = -1;
	private int shadow;
	private int style;
	private Paint paint;

	public TextStyle(Paint paint) {
		this.paint = paint;
	}
	private TextStyle(int style, int color, int shadow) {
		if (style == 0) {
		} else if (style != 32) {
			if (style != 64) {
				throw new IllegalArgumentException();
			}
		}
		// checks the field, which is still 0 here
		if (this.color == 0 || (this.color & 1) != 0 || (this.color & 2) != 0
				|| (this.color & 4) != 0) {
		} else {
			throw new IllegalArgumentException();
		}
		if (shadow == 8 || shadow == 0 || shadow == 16) {
		} else {
			throw new IllegalArgumentException();
		}
		this.style = style;
		this.color = color;
		this.shadow = shadow;
		paint = new Paint();
	}

	public static TextStyle getInstance(int style, int color, int shadow) {
		// The cache key packs style, color and shadow into separate bytes, so no two requests share
		// one.
		Integer key = new Integer((style << 16) + (color << 8) + shadow);
		TextStyle s = (TextStyle) cache.get(key);
		if (s == null) {
			s = new TextStyle(style, color, shadow);
			cache.put(key, s);
		}
		return s;
	}

	public final int getHeight() {
		if (cachedHeight == -1) {
			Paint.FontMetrics fm = paint.getFontMetrics();
			cachedHeight = (int) (Math.ceil(fm.descent - fm.top) + 2);
		}
		return cachedHeight;
	}

	public final int measureChar(char ch) {
		// The float width from Paint is truncated toward zero, so a 7.9 px glyph measures as 7.
		return (int) paint.measureText(new char[] { ch }, 0, 1);
	}

	public final int measureText(String s) {
		return (int) paint.measureText(s);
	}

	@Override
	public final int hashCode() {
		// The sum depends only on the three codes, so the Paint-wrapping constructor, which sets
		// none of them, always yields 0.
		return color + shadow + style;
	}
}
