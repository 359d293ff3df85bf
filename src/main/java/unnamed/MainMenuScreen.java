/*
 * Shows a scrolling story text (phase 1) and then a five-item main menu (phase 2). onPointer reads
 * input and changes phase, selection and scroll speed, while render draws the current phase and
 * also advances the story scroll on every call. The menu's tap boxes in onPointer and the label
 * strips drawn in render use the same coordinates. Activating item 0 pushes a level-select screen
 * through the engine, and items 1 to 4 append overlay screens on top of this one.
 */
package unnamed;

public final class MainMenuScreen extends Screen {

    /**
     * 1 while the story scrolls, 2 once the menu is shown.
     */
    private int phase;
    /**
     * Baseline of the first visible story line; it starts at 280, the bottom edge of the text
     * clip, and moves up by scrollSpeed on each render.
     */
    private int textY;
    /**
     * How many lines render draws starting from textIndex; it grows by one per render, and the
     * lines.length bound together with the clip keeps extra lines from showing.
     */
    private int lineCount;
    private int scrollSpeed;
    /**
     * Index of the first story line drawn; render advances it as lines leave the top, and skipping
     * sets it to 600.
     */
    private int textIndex;
    /**
     * Menu row 0 to 4; keys wrap it around at both ends.
     */
    private int selectedItem;
    /**
     * Set on every pointer event and cleared after a menu item is activated; while set, render
     * also calls drawEffects.
     */
    private boolean repaint;
    private TextStyle font;
    private Image bgImage;
    private Image charImage;
    private Image marqueeImage;
    private Image arrowImage;
    private GameEngine screen;
    private String[] lines;
    private String storyText;

    public MainMenuScreen(GameEngine game, int i) {
        phase = 1;
        font = TextStyle.getInstance(32, 3, 0);
        repaint = true;
        textY = 280;
        lineCount = 1;
        scrollSpeed = 1;
        screen = game;
        textIndex = i;
        bgImage = GameUtils.loadImage(bgImage, "/image/welcome2.png");
        charImage = GameUtils.loadImage(charImage, "/image/char1.png");
        marqueeImage = GameUtils.loadImage(marqueeImage, "/image/Marquee.png");
        arrowImage = GameUtils.loadImage(arrowImage, "/image/jiantou.png");
        storyText = "        \u8f9b\u5409\u65af\u662f\u4f4d\u4e8e\u6cf0\u4f26\u5927\u9646\u4e0a\u7684\u8fb9\u5883\u56fd\u5ea6\uff0c\u5728\u4e0a\u4e00\u6b21\u5723\u6218\u7684\u6700\u540e\u795e\u9b54\u7684\u9ab8\u9aa8\u88ab\u57cb\u85cf\u5728\u4e86\u8fd9\u91cc\uff0c\u4e3a\u4e86\u5c06\u4e0a\u53e4\u795e\u660e\u590d\u6d3b\uff0c\u5f71\u6cd5\u5e08\u53d1\u52a8\u4e86\u8840\u5492\u7981\u672f\uff0c\u5404\u5730\u9b54\u7269\u53d7\u5230\u7981\u672f\u7275\u52a8\u7eb7\u7eb7\u9a9a\u52a8\uff0c\u4e00\u573a\u5f02\u53d8\u6084\u65e0\u58f0\u606f\u7684\u6765\u4e34\uff0c\u9a71\u9b54\u672f\u58eb\u8fea\u6069\u4e5f\u56e0\u6b64\u8e0f\u4e0a\u4e86\u5c60\u9b54\u7684\u65c5\u7a0b\u3002";
        // The story is wrapped to a width of 190 so its lines fit inside the 220-wide clip set in
        // render.
        lines = GameUtils.wrapText(storyText, 190);
    }

    @Override
    public final void onPointer(int action, int x, int y) {
        repaint = true;
        switch (phase) {
        default:
            break;

        case 1: // '\001'
            // A tap in the 45 by 30 box at the bottom-right corner, or the right soft key, skips
            // the story by pushing textIndex past the end of any story shorter than 600 lines;
            // holding up raises the scroll speed from 1 to 8 pixels per render.
            if (GameUtils.isInside(x, y, screen.getWidth() - 45, screen.getHeight() - 30, 45, 30) || InputState.isRightSoft())
                textIndex = 600;
            else
            if (InputState.isUpHeld())
                scrollSpeed = 8;
            else
                scrollSpeed = 1;
            // The switch to the menu only happens here, so after render has scrolled textIndex
            // past the last line, the menu waits for the next pointer event; textIndex equal to
            // lines.length is not yet enough.
            if (textIndex > lines.length)
                phase = 2;
            break;

        case 2: // '\002'
            if (InputState.isDown()) {
                selectedItem++;
                if (selectedItem > 4)
                    selectedItem = 0;
            } else
            if (InputState.isUp()) {
                selectedItem--;
                if (selectedItem < 0)
                    selectedItem = 4;
            }
            // Hovering picks a row from five 100 by 20 boxes centred horizontally and spaced 25
            // apart, starting 20 above the vertical centre; on a 320-high screen their tops are at
            // 140, 165, 190, 215 and 240.
            for (int i = 0; i < 5; i++)
                if (GameUtils.isInside(x, y, (screen.getWidth() >> 1) - 50, (screen.getHeight() >> 1) - 20 + i * 25, 100, 20))
                    selectedItem = i;

            // The bitwise OR evaluates both key checks. Without fire or the left soft key, only a
            // tap on a label box activates an item.
            if (!(InputState.isFire() | InputState.isLeftSoft())) {
                // a tap on one of the menu entries selects and activates it
                boolean hit = true;
                // The label boxes are 80 by 20, at x (width - 240) / 2 + 82 and at y offsets 140
                // to 240 in steps of 25 from (height - 320) / 2; on a 240 by 320 screen the first
                // box starts at (82, 140).
                if (GameUtils.isInside(x, y, (screen.getWidth() - 240 >> 1) + 82, (screen.getHeight() - 320 >> 1) + 140, 80, 20))
                    selectedItem = 0;
                else
                if (GameUtils.isInside(x, y, (screen.getWidth() - 240 >> 1) + 82, (screen.getHeight() - 320 >> 1) + 165, 80, 20))
                    selectedItem = 1;
                else
                if (GameUtils.isInside(x, y, (screen.getWidth() - 240 >> 1) + 82, (screen.getHeight() - 320 >> 1) + 190, 80, 20))
                    selectedItem = 2;
                else
                if (GameUtils.isInside(x, y, (screen.getWidth() - 240 >> 1) + 82, (screen.getHeight() - 320 >> 1) + 215, 80, 20))
                    selectedItem = 3;
                else
                if (GameUtils.isInside(x, y, (screen.getWidth() - 240 >> 1) + 82, (screen.getHeight() - 320 >> 1) + 240, 80, 20))
                    selectedItem = 4;
                else
                    hit = false;
                // A tap outside every label leaves the phase without activating anything, so
                // repaint stays true.
                if (!hit)
                    break;
            }
            // Activates the current selection: 0 pushes a new screen through the engine, while 1
            // to 4 append an overlay to this screen.
            switch (selectedItem) {
            default:
                break;

            case 0: // '\0'
                screen.pushScreen(new LevelSelectScreen(screen));
                break;

            case 1: // '\001'
                append(new MusicOptionScreen(screen));
                break;

            case 2: // '\002'
                append(new AboutScreen(screen, "\u3010\u6e38\u620f\u8bf4\u660e\u3011", "\u8fde\u7eed\u5355\u51fb\u5de6\u79fb\u52a8\u6216\u53f3\u79fb\u52a8\u952e\u4e3a\u52a0\u901f\uff0c\u8fde\u7eed\u6309\u8df3\u8dc3\u6309\u94ae\u4e3a\u8fde\u8df3\uff0c\u5de6\u79fb\u52a8\u952e\u6216\u53f3\u79fb\u52a8\u952e\u52a0\u653b\u51fb\u6309\u94ae\u540c\u65f6\u6309\u4e3a\u8fde\u7eed\u653b\u51fb\u3002\n\u5728\u6e38\u620f\u4e2d\u6bcf\u5173\u5f53\u6253\u6b7b\u4e00\u5b9a\u602a\u7269\u65f6\u4f1a\u6709\u4e0d\u540c\u7684\u5956\u52b1\u3002\n\u6e38\u620f\u4e2d\u7684\u6280\u80fd\u9700\u8981\u914d\u7f6e\u5feb\u6377\u952e\u624d\u80fd\u91ca\u653e\uff0c\u70b9\u51fb\u53f3\u4e0a\u89d2\u7684\u83dc\u5355\u56fe\u6807\u6253\u5f00\u7cfb\u7edf\u83dc\u5355\u53ef\u4ee5\u8bbe\u7f6e\u3002\n\u60f3\u8981\u83b7\u5f97\u66f4\u591a\u6280\u80fd\uff0c\u9700\u8981\u82b1\u8d39\u91d1\u5e01\u5b66\u4e60\u3002\u73a9\u5bb6\u53ef\u4ee5\u901a\u8fc7\u6253\u602a\uff0c\u5f00\u542f\u5b9d\u7bb1\u6765\u83b7\u5f97\u91d1\u5e01\u3002\n\u73a9\u5bb6\u53ef\u4ee5\u4f7f\u7528\u91d1\u5e01\u63d0\u9ad8\u81ea\u8eab\u7684\u80fd\u529b\u3002\u73a9\u5bb6\u53ef\u4ee5\u901a\u8fc7\u6253\u602a\uff0c\u5f00\u542f\u5b9d\u7bb1\u6765\u83b7\u5f97\u91d1\u5e01\u3002", 0, 0));
                break;

            case 3: // '\003'
                append(new AboutScreen(screen, "\u5173\u4e8e\u6076\u9b54\u730e\u624b", "\u7248\u672c V1.2.1\n \u6076\u9b54\u730e\u624b\u662f\u4e00\u6b3e\u95ef\u8fc7\u6e38\u620f\uff0c\u5145\u5206\u53d1\u6325\u4f60\u7684\u6218\u6597\u529b\u6467\u6bc1\u602a\u7269\u5427", 200, 1));
                break;

            case 4: // '\004'
                append(new ConfirmExitScreen(screen, 0));
                break;
            }
            // Cleared only after an activation, so drawEffects stops until the next pointer event
            // sets it again.
            repaint = false;
            break;
        }
    }

    @Override
    public final void render(Painter g) {
        // The small font is selected first because phase 1 uses textMetrics heights to space and
        // scroll its lines.
        g.useSmallFont();
        switch (phase) {
        default:
            break;

        case 1: // '\001'
            g.setColor(0);
            g.fillRect(0, 0, screen.getWidth(), screen.getHeight());
            g.useSmallFont();
            g.setColor(-1);
            g.drawText("\u6545\u4e8b\u4ecb\u7ecd", screen.getWidth() >> 1, 50, 65);
            g.setRgb(255, 0, 0);
            g.useSmallFont();
            g.drawText("\u8df3\u8fc7", screen.getWidth(), screen.getHeight() - g.textMetrics.getHeight(), 24);
            if (repaint)
                GameUtils.drawEffects(g, screen);
            // Clips the text to a 220 by 200 area starting at y 80, so lines fade in at y 280 and
            // vanish above y 80.
            g.setClip((screen.getWidth() - 240 >> 1) + 18, 80, 220, 200);
            g.setColor(-1);
            // Draws lines textIndex to textIndex + lineCount - 1, each one text height plus 10
            // pixels below the previous.
            int line = textIndex;
            int end = line + lineCount;
            for (int lineY = textY; line < end && line < lines.length; line++) {
                g.drawText(lines[line], (screen.getWidth() - 240 >> 1) + 20, lineY, 0);
                lineY += g.textMetrics.getHeight() + 10;
            }

            // When the first line has risen fully above the clip top, it is dropped and textY
            // moves down by one line step, so the remaining lines keep their places. With a text
            // height of 12 the threshold is 68, and a textY of 67 becomes 89, where the next line
            // already was.
            textY -= scrollSpeed;
            if (textY < 80 - g.textMetrics.getHeight()) {
                textY += g.textMetrics.getHeight() + 10;
                textIndex++;
            }
            lineCount++;
            break;

        case 2: // '\002'
            g.setColor(0);
            g.fillRect(0, 0, screen.getWidth(), screen.getHeight());
            g.drawImageAt(bgImage, 0, 0, 20);
            // Builds a panel from Marquee.png pieces: 5 by 5 corners, 38-wide top and bottom
            // edges, 19-high side edges and 38 by 19 fill tiles, so the inner area is 3 × 38 = 114
            // wide and 8 × 19 = 152 high, offset 5 from x and y.
            int x = (screen.getWidth() - 240 >> 1) + 60;
            int y = (screen.getHeight() - 320 >> 1) + 120;
            GameUtils.drawImageArea(g, marqueeImage, 0, 0, 5, 5, 0, x, y, 0);
            GameUtils.drawImageArea(g, marqueeImage, 43, 0, 5, 5, 0, x + 5 + 114, y, 0);
            GameUtils.drawImageArea(g, marqueeImage, 43, 24, 5, 5, 0, x + 5 + 114, y + 5 + 152, 0);
            GameUtils.drawImageArea(g, marqueeImage, 0, 24, 5, 5, 0, x, y + 5 + 152, 0);
            for (int col = 0; col < 3; col++) {
                GameUtils.drawImageArea(g, marqueeImage, 5, 0, 38, 5, 0, x + 5 + col * 38, y, 0);
                GameUtils.drawImageArea(g, marqueeImage, 5, 24, 38, 5, 0, x + 5 + col * 38, y + 5 + 152, 0);
            }

            for (int row = 0; row < 8; row++) {
                GameUtils.drawImageArea(g, marqueeImage, 0, 5, 5, 19, 0, x, y + 5 + row * 19, 0);
                GameUtils.drawImageArea(g, marqueeImage, 43, 5, 5, 19, 0, x + 5 + 114, y + 5 + row * 19, 0);
            }

            for (int col = 0; col < 3; col++) {
                for (int row = 0; row < 8; row++)
                    GameUtils.drawImageArea(g, marqueeImage, 5, 5, 38, 19, 0, x + 5 + col * 38, y + 5 + row * 19, 0);

            }

            Image image = arrowImage;
            int arrowX = (screen.getWidth() - 240 >> 1) + 70;
            int arrowY = (screen.getHeight() >> 1) - 10;
            // The arrow moves 25 pixels per selected row, the same spacing as the hover boxes in
            // onPointer.
            g.drawImageTransform(image, 0, 0, 19, 11, 4, arrowX, selectedItem * 25 + arrowY, 3);
            // Each label is a horizontal strip cut from char1.png at source rows 0, 18, 36, 55 and
            // 74, with heights 18, 18, 19, 19 and 20, and is placed on the same boxes that
            // onPointer hit-tests.
            GameUtils.drawImageArea(g, charImage, 0, 0, 80, 18, 0, (screen.getWidth() - 240 >> 1) + 82, (screen.getHeight() - 320 >> 1) + 140, 0);
            GameUtils.drawImageArea(g, charImage, 0, 18, 80, 18, 0, (screen.getWidth() - 240 >> 1) + 82, (screen.getHeight() - 320 >> 1) + 165, 0);
            GameUtils.drawImageArea(g, charImage, 0, 36, 80, 19, 0, (screen.getWidth() - 240 >> 1) + 82, (screen.getHeight() - 320 >> 1) + 190, 0);
            GameUtils.drawImageArea(g, charImage, 0, 55, 80, 19, 0, (screen.getWidth() - 240 >> 1) + 82, (screen.getHeight() - 320 >> 1) + 215, 0);
            GameUtils.drawImageArea(g, charImage, 0, 74, 80, 20, 0, (screen.getWidth() - 240 >> 1) + 82, (screen.getHeight() - 320 >> 1) + 240, 0);
            g.setColor(-1);
            if (repaint)
                GameUtils.drawEffects(g, screen);
            break;
        }
    }
}
