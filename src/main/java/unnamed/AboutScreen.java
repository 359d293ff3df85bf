/*
 * Shows a full-screen text page: with page 0 it scrolls the wrapped text upward through a clipped
 * box, and otherwise it draws fixed centered lines. onPointer sets the scroll speed or closes the
 * screen through popScreen. render both draws and advances the scroll, so the text moves once per
 * rendered frame.
 */
package unnamed;

public final class AboutScreen extends Screen {
	private GameEngine canvas;
	private String title;
	private String text;
	private int frame;
	private int page;
	private String[] lines;
	private int pageStart;
	private int scrollStep;
	private int scrollY = 280;
	private int pageCount = 1;
	private boolean showing = true;

	public AboutScreen(GameEngine canvas, String title, String text, int frame, int page) {
		this.canvas = canvas;
		this.title = title;
		this.text = text;
		this.frame = frame;
		this.page = page;
		this.lines = GameUtils.wrapText(text, 190);
		canvas.setResetTouchOnFrame(false);
	}

	@Override
	public final void onPointer(int type, int x, int y) {
		// The bottom-right 40x25 box or the right soft key closes the screen; showing turns false
		// so render stops drawing effects.
		if (GameUtils.isInside(x, y, this.canvas.getWidth() - 40, this.canvas.getHeight() - 25, 40, 25) || InputState.isRightSoft()) {
			this.showing = false;
			this.canvas.popScreen();
		}

		// Holding up or touching above the bottom 50 pixels scrolls 8 pixels per frame;
		// anything else slows it to 1.
		if (!InputState.isUpHeld() && !GameUtils.isInside(x, y, 0, 0, this.canvas.getWidth(), this.canvas.getHeight() - 50)) {
			this.scrollStep = 1;
		} else {
			this.scrollStep = 8;
		}

	}

	@Override
	public final void render(Painter painter) {
		painter.useSmallFont();
		painter.setColor(0);
		painter.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
		// These are the margins around a centered 240x320 area. A width of 480 gives stackX 240,
		// so the title sits at x 120 + 120 = 240.
		int stackX = this.canvas.getWidth() - 240;
		int stackY = this.canvas.getHeight() - 320;
		if (this.title != null) {
			painter.setColor( -1);
			GameUtils.drawOutlinedText(painter, this.title, -1, 0, (stackX >> 1) + 120, (stackY >> 1) + painter.textMetrics.getHeight() * 2, 65);
		}

		if (this.page == 0) {
			painter.setRgb(255, 0, 0);
			// The hint shows only while frame, which starts at the value passed to the
			// constructor, is below 100.
			if (this.frame++ < 100) {
				painter.drawText("(\u70b9\u51fb\u5c4f\u5e55\u53ef\u52a0\u5feb\u5b57\u5e55\u79fb\u52a8)", this.canvas.getWidth() >> 1, this.canvas.getHeight() - painter.textMetrics.getHeight(), 65);
			}

			if (this.text != null) {
				int drawY = this.canvas.getHeight() + 320 >> 1;
				GameUtils.drawOutlinedText(painter, "\u8fd4\u56de", -1, 0, this.canvas.getWidth() - painter.textMetrics.measureText("\u8fd4\u56de"), drawY - painter.textMetrics.getHeight(), 20);
				if (this.showing) {
					GameUtils.drawEffects(painter, this.canvas);
				}

				painter.setClip((this.canvas.getWidth() - 240 >> 1) + 18, 60, 220, 220);
				painter.setColor( -1);
				// Lines from pageStart to pageStart + pageCount - 1 are drawn from scrollY at a
				// pitch of text height + 10; pageCount grows every frame, so more lines come in.
				int totalLines = this.pageStart;
				int endIndex = this.pageCount + totalLines;
                int fillHeight = this.scrollY;

				for(; totalLines < endIndex && totalLines < this.lines.length; fillHeight += painter.textMetrics.getHeight() + 10) {
					painter.drawText(this.lines[totalLines], (this.canvas.getWidth() - 240 >> 1) + 20, fillHeight, 0);
					++totalLines;
				}

				this.scrollY -= this.scrollStep;
				// Once the top line is wholly above the clip at y 60, scrollY moves down one pitch
				// and pageStart skips that line. With text height 20 and step 1, scrollY goes from
				// 280 to 39 after 241 frames, then becomes 69.
				if (this.scrollY < 60 - painter.textMetrics.getHeight()) {
					this.scrollY += painter.textMetrics.getHeight() + 10;
					++this.pageStart;
				}

				// Once pageStart passes the last line, the scroll restarts at y 280.
				if (this.pageStart > this.lines.length) {
					this.scrollY = 280;
					this.pageStart = 0;
				}

				++this.pageCount;
			}

			return;
		}
		painter.setColor(0);
		painter.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
		if (this.title != null) {
			painter.setColor(-1);
			GameUtils.drawOutlinedText(painter, this.title, -1, 0, this.canvas.getWidth() >> 1, 15, 65);
		}

		painter.drawText("\u5173\u4e8e\u6076\u9b54\u730e\u624b",  (this.canvas.getWidth() >> 1), 40,  'A' );
		painter.drawText("\u7248\u672c V1.2.1",  this.canvas.getWidth() >> 1, 60,  'A' );
		painter.drawText("\u6076\u9b54\u730e\u624b\u662f\u4e00\u6b3e\u95ef\u8fc7\u6e38\u620f\uff0c\u5145\u5206\u53d1\u6325\u4f60\u7684\u6218\u6597\u529b\u6467\u6bc1\u602a\u7269\u5427", this.canvas.getWidth() >> 1, 80,  'A' );
		GameUtils.drawOutlinedText(painter, "\u8fd4\u56de", -1, 0, this.canvas.getWidth() - 20, this.canvas.getHeight() - 18, 17);
	}
}
