/*
 * Shows four stage thumbnails in a list three rows tall that scrolls. It reads saved player
 * progress to decide which stages are locked and opens a StageDetailScreen for an unlocked stage
 * the player picks. The constructor decodes the saved record before loadImages runs, because
 * loadImages sets the lock flags from unlockedCount. onPointer moves selectedIndex and scrollTop
 * in response to keys or taps. render draws the rows from scrollTop to scrollTop+2 inside a
 * 240x320 area centred on the screen.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class LevelSelectScreen extends Screen {
    /**
     * Controls whether render draws the cursor effects. It is cleared when this screen hands over
     * to the detail screen or pops itself, and set again on the next pointer event.
     */
    private boolean showCursor;
    /**
     * Index of the first visible row. It is moved so that selectedIndex always lies between
     * scrollTop and scrollTop+visibleCount-1. With four stages and three visible rows, it only
     * ever takes the values 0 and 1.
     */
    private int scrollTop;
    /**
     * One flag per stage: 0 means unlocked and 1 means locked, which draws the lock icon.
     */
    private int[] unlockedFlags;
    private Image[] sceneImages;
    private Image selectFrame;
    private Image marqueeImage;
    private Image arrowImage;
    private Image sceneNameImage;
    private Image lockIcon;
    private int selectedIndex;
    /**
     * Source y of each stage's 17-pixel title strip in sceneNameImage. The same value is passed on
     * to StageDetailScreen.
     */
    private int[] stageIndexes;
    private int visibleCount;
    /**
     * Highest stage index the player may enter. Every stage whose index is at most this value is
     * unlocked, so the default of 0 leaves only the first stage open.
     */
    private int unlockedCount;
    private int bestStage;
    private int[] savedStats;
    private int[] scores;
    private int[] times;
    private int[] levelStars;
    private byte[] savedData;
    private GameEngine game;
    public LevelSelectScreen(GameEngine game) {
    	this.sceneImages = new Image[4];
        this.stageIndexes = new int[]{0, 17, 34, 51};
        this.scrollTop = 0;
        this.visibleCount = 3;
        this.unlockedCount = 0;
        this.bestStage = 0;
        this.unlockedFlags = new int[4];
        this.savedStats = new int[27];
        this.scores = new int[6];
        this.times = new int[6];
        this.levelStars = new int[6];
        this.showCursor = true;
        this.game = game;
        // The record holds 27 stat ints, then unlockedCount, bestStage, 6 scores, 6 times and 6
        // star values, read in that order as big-endian ints. A missing record keeps the defaults.
        // A record that is too short throws partway through, and the values read before that point
        // are kept.
        savedData = PreferenceStore.loadBytes("playerInformation");
        if (savedData != null) {
        	ByteArrayInputStream byteStream = new ByteArrayInputStream(savedData);
        	DataInputStream dataStream = new DataInputStream(byteStream);
        	try {
        		int index = 0;
				while (index < this.savedStats.length) {
					this.savedStats[index] = dataStream.readInt();
					index++;
				}

				this.unlockedCount = dataStream.readInt();
				this.bestStage = dataStream.readInt();
				this.scores[0] = dataStream.readInt();
				this.scores[1] = dataStream.readInt();
				this.scores[2] = dataStream.readInt();
				this.scores[3] = dataStream.readInt();
				this.scores[4] = dataStream.readInt();
				this.scores[5] = dataStream.readInt();
				this.times[0] = dataStream.readInt();
				this.times[1] = dataStream.readInt();
				this.times[2] = dataStream.readInt();
				this.times[3] = dataStream.readInt();
				this.times[4] = dataStream.readInt();
				this.times[5] = dataStream.readInt();
				index = 0;
				while (index < this.levelStars.length) {
					this.levelStars[index] = dataStream.readInt();
					index++;
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}


        }
        // Each tap is dispatched for one frame only, so tapping a row does not re-enter the stage
        // on every frame.
        game.setResetTouchOnFrame(true);
        loadImages();
    }

    /**
     * Loads all sprite images used in this screen.
     */
    private void loadImages() {
        // Load UI element images
        this.lockIcon = GameUtils.loadImage(this.lockIcon, "/image/wqt.png");
        this.selectFrame = GameUtils.loadImage(this.selectFrame, "/image/select.png");
        this.sceneNameImage = GameUtils.loadImage(this.sceneNameImage, "/image/sceneName.png");
        this.marqueeImage = GameUtils.loadImage(this.marqueeImage, "/image/Marquee.png");
        this.arrowImage = GameUtils.loadImage(this.arrowImage, "/image/jiantou.png");

        // Load scene thumbnail images
        for (int i = 0; i < this.sceneImages.length; i++) {
            // Loads the thumbnails scene0 to scene3, one per stage.
            this.sceneImages[i] = GameUtils.loadImage(this.sceneImages[i], "/image/scene" + i + ".png");

            // Initialize lock flag: stages <= unlockedCount are unlocked
            if (i <= this.unlockedCount) {
                this.unlockedFlags[i] = 0;
            } else {
                this.unlockedFlags[i] = 1;
            }
        }
    }

    /**
     * Enter the selected stage's detail screen.
     */
    private void enterStage() {
        // Requests for locked stages are ignored. The image array hands over the chosen thumbnail
        // together with the shared sprites.
        if (this.selectedIndex <= this.unlockedCount) {
            Image[] images = new Image[]{
                this.sceneImages[this.selectedIndex], this.lockIcon, this.sceneNameImage, this.marqueeImage, this.arrowImage
            };
            this.showCursor = false;
            this.game.pushScreen(new StageDetailScreen(
                this.game,
                this.selectedIndex,
                this.stageIndexes[this.selectedIndex],
                this.unlockedCount,
                this.bestStage,
                images
            ));
        }
    }

    @Override
    public final void onPointer(int event, int x, int y) {
       this.showCursor = true;
        // There are three 240x75 tap rows at y 50, 130 and 210. With scrollTop 0 they stand for
        // stages 0 to 2; otherwise scrollTop is 1 and they stand for stages 1 to 3.
        if (GameUtils.isInside(x, y, (game.getWidth() >> 1) - 120, 50, 240, 75)) {
            this.selectedIndex = this.scrollTop == 0 ? 0 : 1;
            this.enterStage();
        } else if (GameUtils.isInside(x, y, (game.getWidth() >> 1) - 120, 130, 240, 75)) {
            this.selectedIndex = this.scrollTop == 0 ? 1 : 2;
            this.enterStage();
        } else if (GameUtils.isInside(x, y, (game.getWidth() >> 1) - 120, 210, 240, 75)) {
            this.selectedIndex = this.scrollTop == 0 ? 2 : 3;
            this.enterStage();
        }
        // Pressing up at the first stage wraps to stage 3 and scrolls it into the last visible
        // row: scrollTop becomes 3-3+1 = 1.
        if (InputState.isUp() || GameUtils.isInside(x, y, (game.getWidth() - 240 >> 1) + 105, 30, 32, 20)) {
            if (this.selectedIndex > 0) {
                --this.selectedIndex;
                if (this.selectedIndex < this.scrollTop) {
                    this.scrollTop = this.selectedIndex;
                }
            } else {
                this.selectedIndex = 3;
                this.scrollTop = this.selectedIndex - this.visibleCount + 1;
                if (this.scrollTop < 0) {
                    this.scrollTop = 0;
                }
            }
        } else if (InputState.isDown() || GameUtils.isInside(x, y, (game.getWidth() - 240 >> 1) + 105, game.getHeight() - 35, 32, 20)) {
            // Pressing down at stage 3 wraps to the first stage and resets the scroll.
            if (this.selectedIndex < 3) {
                ++this.selectedIndex;
                if (this.selectedIndex >= this.scrollTop + this.visibleCount) {
                    this.scrollTop = this.selectedIndex - this.visibleCount + 1;
                }
            } else {
                this.selectedIndex = 0;
                this.scrollTop = 0;
            }
        } else if (InputState.isRightSoft() || GameUtils.isInside(x, y, (game.getWidth() + 240 >> 1) - 50, (game.getHeight() + 320 >> 1) - 30, 45, 30)) {
            this.showCursor = false;
            this.game.popScreen();
        } else if (InputState.isFire() || InputState.isLeftSoft() || GameUtils.isInside(x, y, (game.getWidth() - 240 >> 1) + 5, (game.getHeight() + 320 >> 1) - 30, 45, 30)) {
            this.enterStage();
        }
    }

    @Override
    public final void render(Painter graphics) {
        // Draw black background
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.game.getWidth(), this.game.getHeight());
        graphics.setColor(-1); // white

        // Draw stage title text
        GameUtils.drawImageArea(graphics, this.sceneNameImage, 0, this.stageIndexes[this.selectedIndex], 71, 17, 0,
            (game.getWidth() >> 1) - (this.sceneNameImage.getWidth() >> 1), (game.getHeight() - 320 >> 1) + 11, 0);

        // Cache to avoid repeated lookups
        Image[] images = this.sceneImages;
        int[] unlocked = this.unlockedFlags;

        // Render visible stage list
        int startIndex = scrollTop;
        int endIndex = startIndex + visibleCount;
        int yOffset = 50;

        // Draws at most visibleCount rows, 80 pixels apart, and stops early after the last stage.
        for (int i = startIndex; i < endIndex && i < images.length; i++, yOffset += 80) {
            // Set color to blue (#0000FF)
            graphics.setRgb(0, 0, 0xFF);
            graphics.drawImageAt(images[i],
                (game.getWidth() - 240 >> 1) + 3,
                (game.getHeight() - 320 >> 1) + yOffset,
                0);

            // Draw lock icon if stage is locked
            if (unlocked[i] == 1) {
                // The lock is drawn at the same position as the thumbnail, on top of it.
                graphics.drawImageAt(lockIcon,
                    (game.getWidth() - 240 >> 1) + 3,
                    (game.getHeight() - 320 >> 1) + yOffset,
                    0);
            }

            // Draw stage info frame
            graphics.setColor(-1);
            graphics.strokeRoundRect((game.getWidth() - 240 >> 1) + 70, (game.getHeight() - 320 >> 1) + 5, 100, 28, 5, 8);

            graphics.strokeRoundRect((game.getWidth() - 240 >> 1) + 2, (game.getHeight() - 320 >> 1) + yOffset, 236, 75, 5, 8);

            // If not selected, draw marquee border; if selected, use selectFrame
            if (i != selectedIndex) {
                // Unselected rows are tiled from marqueeImage. It supplies 5x5 corners, 38x5 top
                // and bottom edges, 5x11 sides and a 38x11 interior, each repeated six times. The
                // tiles cover 5+6*38+5 = 238 by 5+6*11+5 = 76 pixels.
                int px = (game.getWidth() - 240 >> 1) + 1;
                int py = (game.getHeight() - 320 >> 1) + yOffset;

                // Top-left corner
                GameUtils.drawImageArea(graphics, marqueeImage, 0, 0, 5, 5, 0, px, py, 0);
                // Top-right corner
                GameUtils.drawImageArea(graphics, marqueeImage, 43, 0, 5, 5, 0, px + 5 + 228, py, 0);
                // Bottom-right corner
                GameUtils.drawImageArea(graphics, marqueeImage, 43, 24, 5, 5, 0, px + 5 + 228, py + 5 + 66, 0);
                // Bottom-left corner
                GameUtils.drawImageArea(graphics, marqueeImage, 0, 24, 5, 5, 0, px, py + 5 + 66, 0);
                // Top & bottom edges
                for (int col = 0; col < 6; col++) {
                    GameUtils.drawImageArea(graphics, marqueeImage, 5, 0, 38, 5, 0, px + 5 + col * 38, py, 0);
                    GameUtils.drawImageArea(graphics, marqueeImage, 5, 24, 38, 5, 0, px + 5 + col * 38, py + 5 + 66, 0);
                }
                // Left & right edges
                for (int row = 0; row < 6; row++) {
                    GameUtils.drawImageArea(graphics, marqueeImage, 0, 5, 5, 11, 0, px, py + 5 + row * 11, 0);
                    GameUtils.drawImageArea(graphics, marqueeImage, 43, 5, 5, 11, 0, px + 5 + 228, py + 5 + row * 11, 0);
                }
                // Fill interior
                for (int row = 0; row < 6; row++) {
                    for (int col = 0; col < 6; col++) {
                        GameUtils.drawImageArea(graphics, marqueeImage, 5, 5, 38, 11, 0, px + 5 + col * 38, py + 5 + row * 11, 0);
                    }
                }
            } else {
                // Selected item: use selectFrame
                NineSliceDrawer.drawNineSlice(graphics,
                    (game.getWidth() - 240 >> 1) - 1,
                    (game.getHeight() - 320 >> 1) + yOffset - 4,
                    243,
                    84,
                    this.selectFrame);
            }
        }

        // Draw up arrow
        graphics.drawImageTransform(arrowImage, 0, 0, 19, 11, 1,
            (game.getWidth() >> 1) - 7, (game.getHeight() - 320 >> 1) + 35, 0);
        // Draw down arrow
        graphics.drawImageTransform(arrowImage, 0, 0, 19, 11, 0,
            (game.getWidth() >> 1) - 7, (game.getHeight() + 320 >> 1) - 30, 0);
        // Bottom buttons

        GameUtils.drawImageArea(graphics, marqueeImage, 0, 32, 50, 24, 0,
            (game.getWidth() - 240 >> 1) + 2, (game.getHeight() + 320 >> 1) - 22, 0);

        // Three 44-wide strips and one 5-wide strip fill the bar from x 52 to 189, between the two
        // 50x24 button pieces.
        GameUtils.drawImageArea(graphics, marqueeImage, 50, 44, 44, 12, 0,
            (game.getWidth() - 240 >> 1) + 52, (game.getHeight() + 320 >> 1) - 10, 0);

        GameUtils.drawImageArea(graphics, marqueeImage, 50, 44, 44, 12, 0,
            (game.getWidth() - 240 >> 1) + 96, (game.getHeight() + 320 >> 1) - 10, 0);

        GameUtils.drawImageArea(graphics, marqueeImage, 50, 44, 44, 12, 0,
            (game.getWidth() - 240 >> 1) + 140, (game.getHeight() + 320 >> 1) - 10, 0);

        GameUtils.drawImageArea(graphics, marqueeImage, 50, 44, 5, 12, 0,
            (game.getWidth() - 240 >> 1) + 184, (game.getHeight() + 320 >> 1) - 10, 0);

        GameUtils.drawImageArea(graphics, marqueeImage, 94, 32, 50, 24, 0,
            (game.getWidth() + 240 >> 1) - 52, (game.getHeight() + 320 >> 1) - 22, 0);

        // Bottom button text labels
        GameUtils.drawImageArea(graphics, this.sceneNameImage, 0, 85, 27, 13, 0,
            (game.getWidth() - 240 >> 1) + 15, (game.getHeight() + 320 >> 1) - 15, 0);
        // The two soft-button labels are 27x13 strips taken from y 85 of sceneNameImage.
        GameUtils.drawImageArea(graphics, this.sceneNameImage, 27, 85, 27, 13, 0,
            (game.getWidth() + 240 >> 1) - 37, (game.getHeight() + 320 >> 1) - 15, 0);

        // Cursor (if enabled)
        if (this.showCursor) {
            // Effects are drawn only while showCursor is set.
            GameUtils.drawEffects(graphics, this.game);
        }
    }
}
