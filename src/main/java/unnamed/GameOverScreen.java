/*
 * Shows a game-over banner that slides up the screen, then offers two choices: the main menu, or a
 * restart of the same stage through PrepScreen. render lowers countdown by 10 each frame and uses
 * it as the banner's y until it drops below half the height. onPointer ignores all input until
 * countdown reaches 0, which takes 33 frames.
 */
package unnamed;

public final class GameOverScreen extends Screen {
	private GameEngine canvas;
	private int stage;
	private int difficulty;
	private int[] tileA;
	private int[] tileB;
	private int[] tileC;
	private int[] tileD;
	private StageManager layout;
	private int countdown = 330;

	public GameOverScreen(GameEngine canvas, int stage, StageManager layout, int selection, int difficulty, int[] tileA, int[] tileB, int[] tileC, int[] tileD) {
		TextStyle.getInstance(32, 0, 16);
		this.canvas = canvas;
		this.stage = stage;
		this.difficulty = difficulty;
		this.layout = layout;
		this.tileA = tileA;
		this.tileB = tileB;
		this.tileC = tileC;
		this.tileD = tileD;
		canvas.setResetTouchOnFrame(true);
	}

	@Override
	public final void onPointer(int type, int x, int y) {
		// With height 320 the two labels appear after 18 frames (countdown 150), but taps are only
		// accepted from frame 33.
		if (this.countdown <= 0) {
			if (InputState.isLeftSoft() || GameUtils.isInside(x, y, 0, this.canvas.getHeight() - 20, 45, 20)) {
				this.layout.clearLevel();
				this.canvas.setScreen(new MainMenuScreen(this.canvas, 600));
			} else if (InputState.isRightSoft() || GameUtils.isInside(x, y, this.canvas.getWidth() - 35, this.canvas.getHeight() - 20, 35, 20)) {
				// Both choices clear the level first. The restart pops this screen, then sets a
				// fresh PrepScreen with the same stage, layout, difficulty and tile arrays.
				this.layout.clearLevel();
				this.canvas.popScreen();
				this.canvas.setScreen(new PrepScreen(this.canvas, this.stage, this.layout, this.difficulty, this.tileA, this.tileB, this.tileC, this.tileD, 0, null));
			}
		}

	}

	@Override
	public final void render(Painter painter) {
		painter.useSmallFont();
		painter.setColor(0);
		painter.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
		this.countdown -= 10;
		if (this.countdown >= this.canvas.getHeight() >> 1) {
			painter.setColor(-1);
			painter.drawText("\u6e38\u620f\u7ed3\u675f", this.canvas.getWidth() >> 1, this.countdown,  'A' );
		} else {
			painter.setColor(-1);
			painter.drawText("\u6e38\u620f\u7ed3\u675f", this.canvas.getWidth() >> 1, this.canvas.getHeight() >> 1,  'A' );
			painter.drawText("\u4e3b\u83dc\u5355", 0, this.canvas.getHeight() - painter.textMetrics.getHeight(),  '\u0014' );
			painter.drawText("\u7ee7\u7eed", this.canvas.getWidth() - painter.textMetrics.measureText("\u7ee7\u7eed"), this.canvas.getHeight() - painter.textMetrics.getHeight(),  '\u0014' );
		}
	}
}
