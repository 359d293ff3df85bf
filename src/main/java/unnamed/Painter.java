package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

public final class Painter {
    public Canvas canvas;
    public TextStyle textMetrics;
    public Paint paint;
    public RectF rect;
    private Rect clipRect;
    private Matrix matrix = new Matrix();

    public Painter() {
        new Paint();
        this.paint = new Paint();
        this.textMetrics = new TextStyle(this.paint);
        this.rect = new RectF();
        this.clipRect = new Rect();
    }

    public final void useSmallFont() {
        this.paint.setTextSize(12.0f);
    }

    /**
     * The alpha is forced to 0xFF, so every color is opaque. For example -1 becomes opaque white.
     */
    public final void setColor(final int n) {
        this.paint.setColor(-16777216 | n);
    }

    public final void setRgb(final int n, final int n2, final int n3) {
        this.setColor(0 + n3 + (n2 << 8) + (n << 16));
    }

    /**
     * Takes width and height rather than right and bottom, and restores the caller's paint style
     * afterwards.
     */
    public final void fillRect(final int n, final int n2, final int n3, final int n4) {
        final Paint.Style style = this.paint.getStyle();
        this.paint.setStyle(Paint.Style.FILL);
        this.rect.set((float) n, (float) n2, (float) (n + n3), (float) (n2 + n4));
        this.canvas.drawRect(this.rect, this.paint);
        this.paint.setStyle(style);
    }

    public final void strokeRoundRect(final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        final Paint.Style style = this.paint.getStyle();
        this.paint.setStyle(Paint.Style.STROKE);
        this.rect.set((float) n, (float) n2, (float) (n + n3), (float) (n2 + n4));
        // Arc sizes are diameters halved into radii, so an arc of 10 gives a corner radius of 5.
        this.canvas.drawRoundRect(this.rect, (float) (n5 >> 1), (float) (n6 >> 1), this.paint);
        this.paint.setStyle(style);
    }

    public final void drawImageAt(final Image spriteImage, final int n, final int n2, final int n3) {
        final int width = spriteImage.getWidth();
        final int height = spriteImage.getHeight();
        // Anchor flags: 0x20 bottom, 0x2 vertical center, 0x8 right, 0x1 horizontal center
        int top = n2;
        if ((n3 & 0x20) != 0x0) {
            top = n2 - height;
        } else if ((n3 & 0x2) != 0x0) {
            top = n2 - (height >> 1);
        }
        int left = n;
        if ((n3 & 0x8) != 0x0) {
            left = n - width;
        } else if ((n3 & 0x1) != 0x0) {
            left = n - (width >> 1);
        }
        this.canvas.drawBitmap(spriteImage.bitmap, (float) left, (float) top, (Paint) null);
    }

    /**
     * n,n2 is the source corner, n3,n4 the area size, n5 the transform, n6,n7 the destination and
     * n8 the anchor flags. Transforms 0, 2 and 5 clip the destination and offset a whole bitmap.
     * The rest use a matrix on the original bitmap.
     */
    public final void drawImageTransform(final Image spriteImage, final int n, final int n2, final int n3, final int n4, final int n5, int n6, int n7, final int n8) {
        if (n5 == 0) {
            int n9 = n6;
            if ((n8 & 0x8) != 0x0) {
                n9 = n6 - n3;
            } else if ((n8 & 0x1) != 0x0) {
                n9 = n6 - (n3 >> 1);
            }
            int n10 = n7;
            if ((n8 & 0x20) != 0x0) {
                n10 = n7 - n4;
            } else if ((n8 & 0x2) != 0x0) {
                n10 = n7 - (n4 >> 1);
            }
            // Save and restore keep this clip from narrowing later drawing.
            this.canvas.save();
            this.canvas.clipRect(n9, n10, n9 + n3, n10 + n4);
            this.canvas.drawBitmap(spriteImage.bitmap, (float) (n9 - n), (float) (n10 - n2), (Paint) null);
            this.canvas.restore();
        } else if (n5 == 2) {
            this.matrix.reset();
            final Bitmap flipped = spriteImage.getFlipped(this.matrix);
            // Mirrors the source x. For example, a width of 100, x 10 and w 20 give 70.
            final int n11 = flipped.getWidth() - n3 - n;
            int n12 = n6;
            if ((n8 & 0x8) != 0x0) {
                n12 = n6 - n3;
            } else if ((n8 & 0x1) != 0x0) {
                n12 = n6 - (n3 >> 1);
            }
            int n13 = n7;
            if ((n8 & 0x20) != 0x0) {
                n13 = n7 - n4;
            } else if ((n8 & 0x2) != 0x0) {
                n13 = n7 - (n4 >> 1);
            }
            this.canvas.save();
            this.canvas.clipRect(n12, n13, n12 + n3, n13 + n4);
            this.canvas.drawBitmap(flipped, (float) (n12 - n11), (float) (n13 - n2), (Paint) null);
            this.canvas.restore();
        } else if (n5 == 5) {
            final int height = spriteImage.bitmap.getHeight();
            // Source y is mirrored against the bitmap height to match the rotated bitmap.
            final int n14 = height - n4 - n2;
            this.matrix.reset();
            final Bitmap rotated = spriteImage.getRotated(this.matrix);
            // Width and height swap for the rotated image
            int n16 = n6;
            if ((n8 & 0x8) != 0x0) {
                n16 = n6 - n4;
            } else if ((n8 & 0x1) != 0x0) {
                n16 = n6 - (n4 >> 1);
            }
            int n17 = n7;
            if ((n8 & 0x20) != 0x0) {
                n17 = n7 - n3;
            } else if ((n8 & 0x2) != 0x0) {
                n17 = n7 - (n3 >> 1);
            }
            this.canvas.save();
            this.canvas.clipRect(n16, n17, n16 + n4, n17 + n3);
            this.canvas.drawBitmap(rotated, (float) (n16 - n14), (float) (n17 - n), (Paint) null);
            this.canvas.restore();
        } else {
            final Bitmap bitmap2 = spriteImage.bitmap;
            // Only the matrix path checks the area against the bitmap. Transform codes other than
            // 1, 3, 4, 6 and 7 throw below.
            if (n + n3 > bitmap2.getWidth() || n2 + n4 > bitmap2.getHeight() || n3 < 0 || n4 < 0 || n < 0 || n2 < 0) {
                throw new IllegalArgumentException("Area out of Image");
            }
            this.matrix.reset();
            // n23 is the drawn height, n24 the drawn width
            int n23 = 0;
            int n24 = 0;
            switch (n5) {
                default: {
                    throw new IllegalArgumentException("Bad transform");
                }
                case 7: {
                    n23 = 0 + n3;
                    n24 = 0 + n4;
                    this.matrix.setScale(-1.0f, 1.0f);
                    this.matrix.postRotate(90.0f);
                    this.matrix.postTranslate((float) (n6 + n2 + n4), (float) (n7 + n + n3));
                    break;
                }
                case 3: {
                    n23 = 0 + n4;
                    n24 = 0 + n3;
                    this.matrix.setRotate(180.0f);
                    this.matrix.postTranslate((float) (n6 + n3 + n), (float) (n7 + n4 + n2));
                    break;
                }
                case 6: {
                    n23 = 0 + n3;
                    n24 = 0 + n4;
                    this.matrix.setRotate(270.0f);
                    this.matrix.postTranslate((float) (n6 - n2), (float) (n7 + n3 + n));
                    break;
                }
                case 1: {
                    n24 = 0 + n3;
                    n23 = 0 + n4;
                    this.matrix.setScale(-1.0f, 1.0f);
                    this.matrix.postRotate(180.0f);
                    this.matrix.postTranslate((float) (n6 - n), (float) (n7 + n4 + n2));
                    break;
                }
                case 4: {
                    n23 = 0 + n3;
                    n24 = 0 + n4;
                    this.matrix.setScale(-1.0f, 1.0f);
                    this.matrix.postRotate(270.0f);
                    this.matrix.postTranslate((float) (n6 - n2), (float) (n7 - n));
                    break;
                }
            }
            // Each anchor shift is applied to both the matrix and the clip origin so the two stay
            // aligned.
            if ((n8 & 0x20) != 0x0) {
                this.matrix.postTranslate(0.0f, (float) (-n23));
                n7 -= n23;
            } else if ((n8 & 0x2) != 0x0) {
                this.matrix.postTranslate(0.0f, (float) (-(n23 >> 1)));
                n7 -= n23 >> 1;
            }
            if ((n8 & 0x8) != 0x0) {
                this.matrix.postTranslate((float) (-n24), 0.0f);
                n6 -= n24;
            } else if ((n8 & 0x1) != 0x0) {
                this.matrix.postTranslate((float) (-(n24 >> 1)), 0.0f);
                n6 -= n24 >> 1;
            }
            this.canvas.save();
            this.canvas.clipRect(n6, n7, n6 + n24, n7 + n23);
            this.canvas.drawBitmap(bitmap2, this.matrix, (Paint) null);
            this.canvas.restore();
        }
    }

    public final void drawText(final String text, final int x, int n, final int n2) {
        // Ascent is negative, so adding half of it moves a vertically centered baseline up.
        if (n2 != 0 && (n2 & 0x10) == 0x0) {
            if ((n2 & 0x2) != 0x0) {
                n += (int)this.paint.ascent() >> 1;
            }
        }
        else {
            // Top anchor: shift the baseline down by the ascent
            n = (int) (n - this.paint.ascent());
        }
        final Paint.Align textAlign = this.paint.getTextAlign();
        if ((n2 & 0x8) != 0x0) {
            this.paint.setTextAlign(Paint.Align.RIGHT);
        }
        else if ((n2 & 0x1) != 0x0) {
            this.paint.setTextAlign(Paint.Align.CENTER);
        }
        this.canvas.drawText(text, (float) x, (float) n, this.paint);
        // Restores the caller's alignment, because the paint is shared.
        this.paint.setTextAlign(textAlign);
    }

    /**
     * Takes width and height. REPLACE discards any earlier clip instead of intersecting with it.
     */
    public final void setClip(final int left, final int top, final int right, final int bottom) {
        this.clipRect.set(left, top, left + right, top + bottom);
        this.canvas.clipRect(this.clipRect, Region.Op.REPLACE);
    }
}
