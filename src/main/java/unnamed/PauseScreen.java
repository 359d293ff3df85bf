/*
 * A pause overlay. Constructing it stops the music. The right soft key, or a tap in the 70x30
 * corner at the bottom-right, restarts the music and pops this screen off the chain.
 */
package unnamed;

public final class PauseScreen extends Screen {
    private GameEngine game;

    public PauseScreen(GameEngine game) {
        game.music.stop();
        this.game = game;
    }

    @Override
    public final void onPointer(int event, int x, int y) {
    	if (InputState.isRightSoft() || GameUtils.isInside(x, y, game.getWidth() - 70, game.getHeight() - 30, 70, 30)) {
    		// Replays the manager's stored track and variant, so play resumes with whatever was
    		// last played.
    		game.music.play(game.music.track, game.music.variant);
    		game.music.start();
    		game.popScreen();
        }
    }

    @Override
    public final void render(Painter graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, game.getWidth(), game.getHeight());

        graphics.setColor(-1);
        graphics.drawText("\u6e38\u620f\u6682\u505c", game.getWidth() >> 1, game.getHeight() >> 1,
		                65);

        graphics.drawText("\u8fd4\u56de\u6e38\u620f",
				game.getWidth() - graphics.textMetrics.measureText("\u8fd4\u56de\u6e38\u620f"),
				game.getHeight() - graphics.textMetrics.getHeight(),
                20);
    }
}
