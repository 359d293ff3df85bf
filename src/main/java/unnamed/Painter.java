/*
 * Draws onto whatever Canvas is placed in the public canvas field, sharing one Paint for color,
 * style, text size and alignment. Anchor flags move the point x,y: 0x1 centers horizontally, 0x8
 * right-aligns, 0x2 centers vertically, 0x20 bottom-aligns, and for text 0x10 means top. Methods
 * that change paint style or alignment put the old value back. Image calls wrap their clipping in
 * canvas save/restore. setClip changes the canvas clip directly.
 */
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
    /**
     * Reset and reused by every matrix-based image draw, so two draws through one Painter must not
     * run at once.
     */
    private Matrix matrix = new Matrix();

    public Painter() {
        this.paint = new Paint();
        this.textMetrics = new TextStyle(this.paint);
        this.rect = new RectF();
        this.clipRect = new Rect();
    }

    public final void useSmallFont() {
        // Sets a 12 px text size on the shared paint, which stays until it is changed.
        this.paint.setTextSize(12.0f);
    }

    public final void setColor(final int color) {
        // OR-ing 0xFF000000 forces full opacity, so callers pass 0xRRGGBB. -1 stays opaque white.
        this.paint.setColor(-16777216 | color);
    }

    public final void setRgb(final int red, final int green, final int blue) {
        // Packs the components as 0xRRGGBB, so (255, 128, 0) gives 0xFF8000. Components are not
        // masked, so a value above 255 spills into the next one.
        this.setColor(blue + (green << 8) + (red << 16));
    }

    public final void fillRect(final int x, final int y, final int width, final int height) {
        final Paint.Style style = this.paint.getStyle();
        this.paint.setStyle(Paint.Style.FILL);
        this.rect.set(x, y, x + width, y + height);
        this.canvas.drawRect(this.rect, this.paint);
        this.paint.setStyle(style);
    }

    public final void strokeRoundRect(final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight) {
        final Paint.Style style = this.paint.getStyle();
        this.paint.setStyle(Paint.Style.STROKE);
        this.rect.set(x, y, x + width, y + height);
        // The arc arguments are full diameters, and halving them gives the radii drawRoundRect
        // expects.
        this.canvas.drawRoundRect(this.rect, arcWidth >> 1, arcHeight >> 1, this.paint);
        this.paint.setStyle(style);
    }

    /**
     * Draws the whole bitmap with the anchor moving its top-left corner. A 40x20 image with anchor
     * 3 at 100,50 lands at 80,40.
     */
    public final void drawImageAt(final Image image, final int x, final int y, final int anchor) {
        final int width = image.getWidth();
        final int height = image.getHeight();
        // Anchor flags: 0x20 bottom, 0x2 vertical center, 0x8 right, 0x1 horizontal center
        int top = y;
        if ((anchor & 0x20) != 0x0) {
            top = y - height;
        } else if ((anchor & 0x2) != 0x0) {
            top = y - (height >> 1);
        }
        int left = x;
        if ((anchor & 0x8) != 0x0) {
            left = x - width;
        } else if ((anchor & 0x1) != 0x0) {
            left = x - (width >> 1);
        }
        this.canvas.drawBitmap(image.bitmap, left, top, null);
    }

    /**
     * Draws the width x height area at srcX,srcY with the given transform at x,y, placed by the
     * anchor flags. Transforms 0, 2 and 5 clip the destination and offset a whole bitmap.
     * The rest use a matrix on the original bitmap.
     */
    public final void drawImageTransform(final Image image, final int srcX, final int srcY, final int width, final int height, final int transform, int x, int y, final int anchor) {
        if (transform == 0) {
            int left = x;
            if ((anchor & 0x8) != 0x0) {
                left = x - width;
            } else if ((anchor & 0x1) != 0x0) {
                left = x - (width >> 1);
            }
            int top = y;
            if ((anchor & 0x20) != 0x0) {
                top = y - height;
            } else if ((anchor & 0x2) != 0x0) {
                top = y - (height >> 1);
            }
            // The destination rectangle is clipped and the whole bitmap is drawn shifted by
            // -srcX,-srcY, so only the source area shows. With srcX 16, width 8 and left 100, the
            // clip is 100 to 108 and the bitmap is drawn at 84.
            this.canvas.save();
            this.canvas.clipRect(left, top, left + width, top + height);
            this.canvas.drawBitmap(image.bitmap, left - srcX, top - srcY, null);
            this.canvas.restore();
        } else if (transform == 2) {
            this.matrix.reset();
            final Bitmap flipped = image.getFlipped(this.matrix);
            // In the mirrored bitmap the area is counted from the other side. Bitmap width 64,
            // width 8 and srcX 0 give 56.
            final int mirroredSrcX = flipped.getWidth() - width - srcX;
            int left = x;
            if ((anchor & 0x8) != 0x0) {
                left = x - width;
            } else if ((anchor & 0x1) != 0x0) {
                left = x - (width >> 1);
            }
            int top = y;
            if ((anchor & 0x20) != 0x0) {
                top = y - height;
            } else if ((anchor & 0x2) != 0x0) {
                top = y - (height >> 1);
            }
            this.canvas.save();
            this.canvas.clipRect(left, top, left + width, top + height);
            this.canvas.drawBitmap(flipped, left - mirroredSrcX, top - srcY, null);
            this.canvas.restore();
        } else if (transform == 5) {
            final int bitmapHeight = image.bitmap.getHeight();
            // In the rotated bitmap, srcY counted from the bottom becomes the x offset and srcX
            // becomes the y offset. The clip is height wide and width tall.
            final int mirroredSrcY = bitmapHeight - height - srcY;
            this.matrix.reset();
            final Bitmap rotated = image.getRotated(this.matrix);
            // Width and height swap for the rotated image
            int left = x;
            if ((anchor & 0x8) != 0x0) {
                left = x - height;
            } else if ((anchor & 0x1) != 0x0) {
                left = x - (height >> 1);
            }
            int top = y;
            if ((anchor & 0x20) != 0x0) {
                top = y - width;
            } else if ((anchor & 0x2) != 0x0) {
                top = y - (width >> 1);
            }
            this.canvas.save();
            this.canvas.clipRect(left, top, left + height, top + width);
            this.canvas.drawBitmap(rotated, left - mirroredSrcY, top - srcX, null);
            this.canvas.restore();
        } else {
            final Bitmap bitmap = image.bitmap;
            // Transforms 1, 3, 4, 6 and 7 end up here and need the source area inside the bitmap.
            // Any other value reaching here throws "Bad transform".
            if (srcX + width > bitmap.getWidth() || srcY + height > bitmap.getHeight() || width < 0 || height < 0 || srcX < 0 || srcY < 0) {
                throw new IllegalArgumentException("Area out of Image");
            }
            this.matrix.reset();
            int drawHeight = 0;
            int drawWidth = 0;
            switch (transform) {
                default: {
                    throw new IllegalArgumentException("Bad transform");
                }
                case 7: {
                    // Quarter-turn transforms 4, 6 and 7 draw a box height wide and width tall.
                    // Transforms 1 and 3 keep width and height.
                    drawHeight = width;
                    drawWidth = height;
                    this.matrix.setScale(-1.0f, 1.0f);
                    this.matrix.postRotate(90.0f);
                    this.matrix.postTranslate(x + srcY + height, y + srcX + width);
                    break;
                }
                case 3: {
                    drawHeight = height;
                    drawWidth = width;
                    this.matrix.setRotate(180.0f);
                    this.matrix.postTranslate(x + width + srcX, y + height + srcY);
                    break;
                }
                case 6: {
                    drawHeight = width;
                    drawWidth = height;
                    this.matrix.setRotate(270.0f);
                    this.matrix.postTranslate(x - srcY, y + width + srcX);
                    break;
                }
                case 1: {
                    drawWidth = width;
                    drawHeight = height;
                    this.matrix.setScale(-1.0f, 1.0f);
                    this.matrix.postRotate(180.0f);
                    this.matrix.postTranslate(x - srcX, y + height + srcY);
                    break;
                }
                case 4: {
                    drawHeight = width;
                    drawWidth = height;
                    this.matrix.setScale(-1.0f, 1.0f);
                    this.matrix.postRotate(270.0f);
                    this.matrix.postTranslate(x - srcY, y - srcX);
                    break;
                }
            }
            // The anchor shift goes into both the matrix and x,y, so the clip rectangle follows
            // the drawn area.
            if ((anchor & 0x20) != 0x0) {
                this.matrix.postTranslate(0.0f, -drawHeight);
                y -= drawHeight;
            } else if ((anchor & 0x2) != 0x0) {
                this.matrix.postTranslate(0.0f, -(drawHeight >> 1));
                y -= drawHeight >> 1;
            }
            if ((anchor & 0x8) != 0x0) {
                this.matrix.postTranslate(-drawWidth, 0.0f);
                x -= drawWidth;
            } else if ((anchor & 0x1) != 0x0) {
                this.matrix.postTranslate(-(drawWidth >> 1), 0.0f);
                x -= drawWidth >> 1;
            }
            this.canvas.save();
            this.canvas.clipRect(x, y, x + drawWidth, y + drawHeight);
            this.canvas.drawBitmap(bitmap, this.matrix, null);
            this.canvas.restore();
        }
    }

    /**
     * y is the baseline unless the anchor is 0 or has 0x10, in which case it is the top: ascent is
     * negative, so y - ascent moves it down by that size. With 0x2, half the ascent is added, so
     * an ascent of -11 adds -6. Right or center alignment from 0x8 or 0x1 lasts only for this
     * call.
     */
    public final void drawText(final String text, final int x, int y, final int anchor) {
        if (anchor != 0 && (anchor & 0x10) == 0x0) {
            if ((anchor & 0x2) != 0x0) {
                y += (int)this.paint.ascent() >> 1;
            }
        }
        else {
            // Top anchor: shift the baseline down by the ascent
            y = (int) (y - this.paint.ascent());
        }
        final Paint.Align textAlign = this.paint.getTextAlign();
        if ((anchor & 0x8) != 0x0) {
            this.paint.setTextAlign(Paint.Align.RIGHT);
        }
        else if ((anchor & 0x1) != 0x0) {
            this.paint.setTextAlign(Paint.Align.CENTER);
        }
        this.canvas.drawText(text, x, y, this.paint);
        this.paint.setTextAlign(textAlign);
    }

    public final void setClip(final int left, final int top, final int right, final int bottom) {
        // right and bottom are added to left and top, so they act as width and height. REPLACE
        // discards any earlier clip instead of intersecting with it, and nothing here restores it.
        this.clipRect.set(left, top, left + right, top + bottom);
        this.canvas.clipRect(this.clipRect, Region.Op.REPLACE);
    }
}
