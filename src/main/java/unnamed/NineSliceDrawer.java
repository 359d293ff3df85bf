package unnamed;

import java.util.Random;

public final class NineSliceDrawer {

    static {
        new Random();
    }

    /**
     * Draw a tiled nine-slice image.
     *
     * @param graphics target painter
     * @param screenX  destination x
     * @param screenY  destination y
     * @param width    destination width (not used; a fixed 243 is used)
     * @param height   destination height (not used; a fixed 84 is used)
     * @param image    source image (must have at least 3x3 slices)
     */
    public static void drawNineSlice(Painter graphics, int screenX, int screenY, int width, int height, Image image) {
        // Compute slice widths and heights from fixed frame dimensions
        int sliceWidth = image.getWidth() / 3;
        // The right column takes the last slice plus what is left of 243 after whole tiles, so the
        // edge ends flush. Example: a 30 px image gives slice 10 and rightWidth 10 + 223 % 10 =
        // 13; the tiles cover 10..230 and the right column covers 230..243.
        int rightWidth = image.getWidth() - sliceWidth - sliceWidth + (243 - sliceWidth - sliceWidth) % sliceWidth;

        // An image under 3 px in either direction gives a slice of 0, and the % throws
        // ArithmeticException.
        int sliceHeight = image.getHeight() / 3;
        int bottomHeight = image.getHeight() - sliceHeight - sliceHeight + (243 - sliceHeight - sliceHeight) % sliceHeight;
        // With a 30 px tall image, bottomHeight is 13, so the bottom row starts at 71. The middle
        // rows reach 80, but the bottom row is drawn later and covers the overlap.
        int bottomStart = screenY + 84 - bottomHeight;
        int rightStart = screenX + 243 - rightWidth;

        // Draw top row
        // Top-left corner
        graphics.drawImageTransform(image, 0, 0, sliceWidth, sliceHeight, 0, screenX, screenY, 0);

        for (int x = screenX + sliceWidth; x < rightStart; x += sliceWidth) {
            graphics.drawImageTransform(image, sliceWidth, 0, sliceWidth, sliceHeight, 0, x, screenY, 0);
        }

        graphics.drawImageTransform(image, image.getWidth() - rightWidth, 0, rightWidth, sliceHeight, 0, rightStart, screenY, 0);

        // Left side slices
        for (int y = screenY + sliceHeight; y < bottomStart; y += sliceHeight) {
            graphics.drawImageTransform(image, 0, sliceHeight, sliceWidth, sliceHeight, 0, screenX, y, 0);
        }

        // Center fill
        for (int y = screenY + sliceHeight; y < bottomStart; y += sliceHeight) {
            for (int x = screenX + sliceWidth; x < rightStart; x += sliceWidth) {
                graphics.drawImageTransform(image, sliceWidth, sliceHeight, sliceWidth, sliceHeight, 0, x, y, 0);
            }
        }

        // Right side slices
        for (int y = screenY + sliceHeight; y < bottomStart; y += sliceHeight) {
            graphics.drawImageTransform(image, image.getWidth() - rightWidth, sliceHeight, rightWidth, sliceHeight, 0, rightStart, y, 0);
        }

        // Bottom row
        // Bottom-left corner
        graphics.drawImageTransform(image, 0, image.getHeight() - bottomHeight, sliceWidth, bottomHeight, 0, screenX, bottomStart, 0);

        // Bottom edge slices
        int bottomSourceY = image.getHeight() - bottomHeight;
        for (int x = screenX + sliceWidth; x < rightStart; x += sliceWidth) {
            graphics.drawImageTransform(image, sliceWidth, bottomSourceY, sliceWidth, bottomHeight, 0, x, bottomStart, 0);
        }

        // Bottom-right corner
        graphics.drawImageTransform(image, image.getWidth() - rightWidth, image.getHeight() - bottomHeight, rightWidth, bottomHeight, 0, rightStart, bottomStart, 0);
    }
}
