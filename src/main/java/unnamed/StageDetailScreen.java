/*
 * Shows one chapter's stage-select page: five stage cards stepped through with left and right
 * arrows, a slowly scrolling story passage for the chapter, and buttons to start a stage or leave.
 * The constructor loads the saved player record into fields before chooseCards decides which cards
 * are open, so that order matters. Starting a stage copies the loaded values into stats and passes
 * them with the unlock arrays to a new LevelScreen whose id is (level + 1) * 10 + selectedLevel;
 * for example, level 1 and card 2 give 22. render draws the page and moves the story scroll once
 * per frame.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class StageDetailScreen extends Screen {
	private int scrollIndex;
	private int visibleRows;
	/**
	 * Holds one image per stage card, filled by chooseCards with sprites[0] or sprites[1].
	 */
	private Image[] levelCards = new Image[5];
	/**
	 * Holds the shown card index, 0 to 4; onPointer wraps it at both ends.
	 */
	private int selectedLevel = 0;
	private int[] unlockA = new int[6];
	private int[] unlockB = new int[6];
	private int[] unlockC = new int[6];
	/**
	 * Holds the values handed to LevelScreen. Indexes 0 to 10 are overwritten from the fields when
	 * a stage starts with a record loaded, and index 11 comes straight from the record.
	 */
	private int[] stats = new int[]{500, 30, 80, 5, 15, 60, 80, 248, 0, 0, 0, 0};
	private GameEngine canvas;
	private int coins = 500;
	private int energy = 150;
	private int power = 30;
	private int[] inventory = new int[16];
	private int level;
	private Image[] sprites;
	private byte[] saveData;
	private int theme;
	private int saveSlot = 0;
	private int maxLevel;
	private String[] storyTexts;
	private String[] storyLines;
	private int cardRows;
	/**
	 * Holds the y of the first drawn story line; render lowers it by scrollSpeed each frame.
	 */
	private int listY = 280;
	private int scrollSpeed = 1;
	private int bonus;
	private int bonusU;
	private int bonusV;
	private int bonusW;
	private int bonusX;
	private int bonusY;
	private Animation[] effects;

	public StageDetailScreen(GameEngine canvas, int level, int selection, int maxLevel, int cardRows, Image[] sprites) {
		this.canvas = canvas;
		this.level = level;
		this.theme = selection;
		// stats[8] and stats[9] take the caller's values here; a loaded record replaces the
		// fields, but stats only picks that up when a stage starts.
		this.stats[8] = maxLevel;
		this.maxLevel = maxLevel;
		this.stats[9] = cardRows;
		this.cardRows = cardRows;
		this.sprites = sprites;
		// With no bytes (null), every field keeps its default.
		this.saveData = PreferenceStore.loadBytes("playerInformation");
		if (this.saveData != null) {
			ByteArrayInputStream inStream = new ByteArrayInputStream(this.saveData);
			DataInputStream inData = new DataInputStream(inStream);

			// The record is read as 48 big-endian ints in a fixed order, 192 bytes, and the first
			// int is skipped. A shorter record throws EOFException, caught below, which keeps the
			// fields read so far and leaves the rest at their defaults.
			try {
				inData.readInt();
				this.saveSlot = inData.readInt();
				this.bonus = inData.readInt();
				this.coins = inData.readInt();
				this.power = inData.readInt();
				this.energy = inData.readInt();
				this.inventory[0] = inData.readInt();
				this.inventory[1] = inData.readInt();
				this.inventory[2] = inData.readInt();
				this.inventory[3] = inData.readInt();
				this.inventory[4] = inData.readInt();
				this.inventory[5] = inData.readInt();
				this.inventory[6] = inData.readInt();
				this.inventory[7] = inData.readInt();
				this.inventory[8] = inData.readInt();
				this.bonusW = inData.readInt();
				this.bonusX = inData.readInt();
				this.bonusY = inData.readInt();
				this.inventory[9] = inData.readInt();
				this.inventory[10] = inData.readInt();
				this.inventory[11] = inData.readInt();
				this.inventory[12] = inData.readInt();
				this.inventory[13] = inData.readInt();
				this.inventory[14] = inData.readInt();
				this.inventory[15] = inData.readInt();
				this.bonusU = inData.readInt();
				this.bonusV = inData.readInt();
				// These two reads keep the stream aligned. The fields are then set to 3 and 4, so
				// once these lines run, chooseCards opens all five cards for any level.
				this.maxLevel = inData.readInt();
				this.cardRows = inData.readInt();
				this.maxLevel = 3;
				this.cardRows = 4;
				this.unlockA[0] = inData.readInt();
				this.unlockA[1] = inData.readInt();
				this.unlockA[2] = inData.readInt();
				this.unlockA[3] = inData.readInt();
				this.unlockA[4] = inData.readInt();
				this.unlockA[5] = inData.readInt();
				this.unlockB[0] = inData.readInt();
				this.unlockB[1] = inData.readInt();
				this.unlockB[2] = inData.readInt();
				this.unlockB[3] = inData.readInt();
				this.unlockB[4] = inData.readInt();
				this.unlockB[5] = inData.readInt();

				for (int i = 0; i < this.unlockC.length; ++i) {
					this.unlockC[i] = inData.readInt();
				}

				this.stats[11] = inData.readInt();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// This call must follow the load so the loaded maxLevel and cardRows decide which cards
		// are open.
		this.chooseCards();
		this.storyTexts = new String[]{
				"\u6cf0\u4f26\u5927\u9646\u4e1c\u90e8\u7684\u539f\u59cb\u68ee\u6797\uff0c\u9ad8\u5927\u7684\u6811\u6728\u5f62\u6210\u4e86\u4e00\u9053\u5929\u7136\u7684\u5c4f\u969c\u3002\u7e41\u8302\u7684\u679d\u53f6\u906e\u853d\u4e86\u9633\u5149\u3002\u4f20\u95fb\u68ee\u6797\u4e2d\u7684\u9b54\u7269\u53d7\u5230\u9f13\u52a8\u7eb7\u7eb7\u66b4\u4e71\uff0c\u8868\u9762\u7684\u5b81\u9759\u4e5f\u8bb8\u53ea\u662f\u98ce\u66b4\u6765\u4e34\u7684\u524d\u5146\u3002",
				"\u6b7b\u8005\u7684\u4e50\u56ed\uff0c\u751f\u8005\u7684\u5730\u72f1\uff0c\u4f4d\u4e8e\u5927\u9646\u897f\u5357\u65b9\u7684\u5893\u5730\u66fe\u57cb\u846c\u4e86\u65e0\u6570\u7684\u751f\u7075\u3002\u5982\u4eca\u6b7b\u8005\u7684\u5f52\u6765\u9884\u793a\u7740\u707e\u96be\u7684\u6765\u4e34\uff0c\u54c0\u9e23\u58f0\u5df2\u7ecf\u4f20\u904d\u5927\u9646\u3002",
				"\u6e29\u6696\u7684\u9633\u5149\uff0c\u4e00\u671b\u65e0\u5c3d\u7684\u9ea6\u7530\u3002\u7a7f\u8fc7\u8fd9\u4e00\u5207\uff0c\u5374\u662f\u901a\u5411\u9b54\u9053\u7684\u7ec8\u7ed3\u3002",
				"\u96c6\u5408\u4e86\u4eba\u7c7b\u6587\u660e\u4e0e\u7cbe\u7075\u9b54\u6cd5\u7684\u4e16\u754c\u5947\u8ff9\uff0c\u4e0a\u53e4\u4e4b\u795e\u865a\u7a7a\u7684\u57cb\u846c\u5730\u3002\u718a\u718a\u706b\u7130\u7684\u80cc\u540e\uff0c\u7b3c\u7f69\u7740\u6765\u81ea\u5730\u72f1\u7684\u9634\u5f71\u3002"};
		// With height 320 the story starts at y 280, below the clip that spans y 180 to 270, and
		// rises into it.
		this.listY = (canvas.getHeight() - 320 >> 1) + 280;
		GameEngine.debugControls = false;
		// level picks the story text, so it must be 0 to 3; any other value throws
		// ArrayIndexOutOfBoundsException.
		this.storyLines = GameUtils.wrapText(this.storyTexts[level], 200);
		// Only slots 4 and 5 are filled; the other slots stay null.
		this.effects = new Animation[10];
		this.effects[4] = Animation.load("loading_1");
		this.effects[5] = Animation.load("loadingPoint_1");
	}

	/**
	 * Chapters below maxLevel show every card with sprites[0]. Otherwise cards up to index
	 * cardRows use sprites[0] and later ones use sprites[1]; for example, cardRows 2 gives cards 0
	 * to 2 sprites[0] and cards 3 and 4 sprites[1].
	 */
	private void chooseCards() {
		if (this.level < this.maxLevel) {
			for (int i = 0; i < 5; ++i) {
				this.levelCards[i] = this.sprites[0];
			}
		} else {
			for (int j = 0; j < 5; ++j) {
				if (j <= this.cardRows) {
					this.levelCards[j] = this.sprites[0];
				} else {
					this.levelCards[j] = this.sprites[1];
				}
			}
		}

	}

	@Override
	public final void onPointer(int type, int x, int y) {
		// A tap on the 240x75 card box starts the selected stage: always below maxLevel, otherwise
		// only when the card index is at most cardRows.
		if (GameUtils.isInside(x, y, (this.canvas.getWidth() >> 1) - 120, (this.canvas.getHeight() - 320 >> 1) + 50, 240, 75)) {
			if (this.level < this.maxLevel) {
				if (this.saveData != null) {
					// With a record, all eleven values go into stats. This branch copies nothing
					// without one, so stats keeps its defaults, including 80 at index 2.
					this.stats[0] = this.coins;
					this.stats[1] = this.power;
					this.stats[2] = this.energy;
					this.stats[3] = this.bonusW;
					this.stats[4] = this.bonusX;
					this.stats[5] = this.bonusY;
					this.stats[6] = this.bonusU;
					this.stats[7] = this.bonusV;
					this.stats[8] = this.maxLevel;
					this.stats[9] = this.cardRows;
					this.stats[10] = this.bonus;
				}

				this.canvas.setScreen(new LevelScreen(this.canvas, (this.level + 1) * 10 + this.selectedLevel, this.saveSlot, this.stats, this.unlockA, this.unlockB, this.unlockC));
			} else if (this.selectedLevel <= this.cardRows) {
				if (this.saveData != null) {
					this.stats[0] = this.coins;
					this.stats[1] = this.power;
					this.stats[2] = this.energy;
					this.stats[3] = this.bonusW;
					this.stats[4] = this.bonusX;
					this.stats[5] = this.bonusY;
					this.stats[6] = this.bonusU;
					this.stats[7] = this.bonusV;
					this.stats[8] = this.maxLevel;
					this.stats[9] = this.cardRows;
					this.stats[10] = this.bonus;
				} else {
					// Without a record only coins, power and energy are copied, so index 2 takes
					// the field's 150 instead of the array default 80.
					this.stats[0] = this.coins;
					this.stats[1] = this.power;
					this.stats[2] = this.energy;
				}

				this.canvas.setScreen(new LevelScreen(this.canvas, (this.level + 1) * 10 + this.selectedLevel, this.saveSlot, this.stats, this.unlockA, this.unlockB, this.unlockC));
			}
		}

		// There is no return after a card tap, so checking goes on; a tap in the card box matches
		// none of the boxes below and reaches the scroll-speed branch.
		if (InputState.isRightSoft() || GameUtils.isInside(x, y, (this.canvas.getWidth() + 240 >> 1) - 50, (this.canvas.getHeight() + 320 >> 1) - 30, 40, 30)) {
			this.canvas.popScreen();
		} else if (!InputState.isLeft() && !GameUtils.isInside(x, y, this.canvas.getWidth() - 240 >> 1, (this.canvas.getHeight() - 320 >> 1) + 10, 30, 30)) {
			if (!InputState.isRight() && !GameUtils.isInside(x, y, (this.canvas.getWidth() + 240 >> 1) - 30, (this.canvas.getHeight() - 320 >> 1) + 10, 30, 30)) {
				// Holding up scrolls the story at 5 pixels per frame. Fire, the left soft key or
				// the bottom-left box starts the stage as a card tap does; anything else resets
				// the speed to 1.
				if (InputState.isUpHeld()) {
					this.scrollSpeed = 5;
				} else if (!InputState.isFire() && !InputState.isLeftSoft() && !GameUtils.isInside(x, y, (this.canvas.getWidth() - 240 >> 1) + 5, (this.canvas.getHeight() + 320 >> 1) - 30, 40, 30)) {
					this.scrollSpeed = 1;
				} else {
					// This branch uses the same start rules and stats copying as the card-box tap.
					if (this.level < this.maxLevel) {
						if (this.saveData != null) {
							this.stats[0] = this.coins;
							this.stats[1] = this.power;
							this.stats[2] = this.energy;
							this.stats[3] = this.bonusW;
							this.stats[4] = this.bonusX;
							this.stats[5] = this.bonusY;
							this.stats[6] = this.bonusU;
							this.stats[7] = this.bonusV;
							this.stats[8] = this.maxLevel;
							this.stats[9] = this.cardRows;
							this.stats[10] = this.bonus;
						}

						this.canvas.setScreen(new LevelScreen(this.canvas, (this.level + 1) * 10 + this.selectedLevel, this.saveSlot, this.stats, this.unlockA, this.unlockB, this.unlockC));
					} else if (this.selectedLevel <= this.cardRows) {
						if (this.saveData != null) {
							this.stats[0] = this.coins;
							this.stats[1] = this.power;
							this.stats[2] = this.energy;
							this.stats[3] = this.bonusW;
							this.stats[4] = this.bonusX;
							this.stats[5] = this.bonusY;
							this.stats[6] = this.bonusU;
							this.stats[7] = this.bonusV;
							this.stats[8] = this.maxLevel;
							this.stats[9] = this.cardRows;
							this.stats[10] = this.bonus;
						} else {
							this.stats[0] = this.coins;
							this.stats[1] = this.power;
							this.stats[2] = this.energy;
						}

						this.canvas.setScreen(new LevelScreen(this.canvas, (this.level + 1) * 10 + this.selectedLevel, this.saveSlot, this.stats, this.unlockA, this.unlockB, this.unlockC));
					}
				}
			} else if (this.selectedLevel < 4) {
				++this.selectedLevel;
			} else {
				this.selectedLevel = 0;
			}
		} else if (this.selectedLevel > 0) {
			--this.selectedLevel;
		} else {
			this.selectedLevel = 4;
		}

	}

	@Override
	public final void render(Painter painter) {
		painter.setColor(0);
		painter.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
		painter.setColor( -1);
		GameUtils.drawImageArea(painter, this.sprites[2], 0, this.theme, 69, 17, 0, (this.canvas.getWidth() >> 1) - (this.sprites[2].getWidth() >> 1) - 15, (this.canvas.getHeight() - 320 >> 1) + 17, 0);
		GameUtils.drawImageArea(painter, this.sprites[4], 0, 0, 19, 11, 5, (this.canvas.getWidth() - 240 >> 1) + 10, (this.canvas.getHeight() - 320 >> 1) + 17, 0);
		GameUtils.drawImageArea(painter, this.sprites[4], 0, 0, 19, 11, 4, (this.canvas.getWidth() + 240 >> 1) - 20, (this.canvas.getHeight() - 320 >> 1) + 17, 0);
		painter.useSmallFont();
		// level + 1 is added as numbers before the string joins, so level 0 with card 2 draws "1 -
		// 3".
		painter.drawText(this.level + 1 + " - " + (this.selectedLevel + 1), (this.canvas.getWidth() >> 1) + 20, (this.canvas.getHeight() - 320 >> 1) + 17, 0);
		painter.strokeRoundRect((this.canvas.getWidth() - 240 >> 1) + 50, (this.canvas.getHeight() - 320 >> 1) + 10, 135, 30, 5, 8);
		// levelCards has five entries, matching selectedLevel's range of 0 to 4.
		painter.drawImageAt(this.levelCards[this.selectedLevel], (this.canvas.getWidth() - 240 >> 1) + 2, (this.canvas.getHeight() - 320 >> 1) + 50, 0);
		painter.strokeRoundRect((this.canvas.getWidth() - 240 >> 1) + 2, (this.canvas.getHeight() - 320 >> 1) + 50, 235, 75, 5, 8);
		painter.strokeRoundRect((this.canvas.getWidth() - 240 >> 1) + 2, (this.canvas.getHeight() - 320 >> 1) + 140, 235, 150, 5, 8);
		painter.useSmallFont();
		GameUtils.drawImageArea(painter, this.sprites[2], 0, 68, 71, 17, 0, (this.canvas.getWidth() >> 1) - (this.sprites[2].getWidth() >> 1), (this.canvas.getHeight() >> 1) - 10, 0);
		// The bottom bar is pieced together from sprites[3] slices: two 50-wide ends, plus 44-wide
		// middle pieces at +52, +96 and +140 and a 5-wide piece at +184.
		GameUtils.drawImageArea(painter, this.sprites[3], 0, 32, 50, 24, 0, (this.canvas.getWidth() - 240 >> 1) + 2, (this.canvas.getHeight() + 320 >> 1) - 22, 0);
		GameUtils.drawImageArea(painter, this.sprites[3], 50, 44, 44, 12, 0, (this.canvas.getWidth() - 240 >> 1) + 52, (this.canvas.getHeight() + 320 >> 1) - 10, 0);
		GameUtils.drawImageArea(painter, this.sprites[3], 50, 44, 44, 12, 0, (this.canvas.getWidth() - 240 >> 1) + 96, (this.canvas.getHeight() + 320 >> 1) - 10, 0);
		GameUtils.drawImageArea(painter, this.sprites[3], 50, 44, 44, 12, 0, (this.canvas.getWidth() - 240 >> 1) + 140, (this.canvas.getHeight() + 320 >> 1) - 10, 0);
		GameUtils.drawImageArea(painter, this.sprites[3], 50, 44, 5, 12, 0, (this.canvas.getWidth() - 240 >> 1) + 184, (this.canvas.getHeight() + 320 >> 1) - 10, 0);
		GameUtils.drawImageArea(painter, this.sprites[3], 94, 32, 50, 24, 0, (this.canvas.getWidth() + 240 >> 1) - 52, (this.canvas.getHeight() + 320 >> 1) - 22, 0);
		GameUtils.drawImageArea(painter, this.sprites[2], 0, 85, 27, 13, 0, (this.canvas.getWidth() - 240 >> 1) + 14, (this.canvas.getHeight() + 320 >> 1) - 17, 0);
		GameUtils.drawImageArea(painter, this.sprites[2], 27, 85, 27, 13, 0, (this.canvas.getWidth() + 240 >> 1) - 39, (this.canvas.getHeight() + 320 >> 1) - 17, 0);
		GameUtils.drawEffects(painter, this.canvas);
		painter.setColor( -1);
		// The story is clipped to a 220x90 window starting 180 pixels below the centered area's
		// top.
		painter.setClip((this.canvas.getWidth() - 240 >> 1) + 20, (this.canvas.getHeight() - 320 >> 1) + 180, 220, 90);
		// Lines from scrollIndex to scrollIndex + visibleRows - 1 are drawn one text height apart,
		// starting at listY; visibleRows grows every frame, so the drawn range widens until the
		// story runs out.
		int startLine = this.scrollIndex;
		int endLine = this.visibleRows + startLine;
		int drawY = this.listY;

		int clipBottom;
		// clipBottom holds the clip's top edge, which is the threshold for dropping the first
		// line.
		for(clipBottom = (this.canvas.getHeight() - 320 >> 1) + 180; startLine < endLine && startLine < this.storyLines.length; drawY += painter.textMetrics.getHeight()) {
			painter.drawText(this.storyLines[startLine], (this.canvas.getWidth() - 240 >> 1) + 22, drawY, 0);
			++startLine;
		}

		this.listY -= this.scrollSpeed;
		++this.visibleRows;
		// Once scrollIndex passes the line count, the story restarts at its first line from 260
		// below the area's top, 20 pixels higher than the constructor's start.
		if (this.scrollIndex > this.storyLines.length) {
			this.scrollIndex = 0;
			this.listY = (this.canvas.getHeight() - 320 >> 1) + 260;
		}

		// When listY rises more than one text height above the clip top, the first line is out of
		// view, so listY drops by one text height and scrollIndex moves on. With height 320, text
		// height 20 and speed 1, listY 280 falls to 159 after 121 frames, then becomes 179.
		if (this.listY < clipBottom - painter.textMetrics.getHeight()) {
			this.listY += painter.textMetrics.getHeight();
			++this.scrollIndex;
		}

	}
}
