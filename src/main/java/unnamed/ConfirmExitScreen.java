/*
 * A full-screen yes/no prompt whose mode decides what yes does. With mode 0, yes ends the process.
 * With any other mode, yes clears the respawn queue, sends a key event to the running level and
 * replaces the whole screen chain with a main menu. No pops this prompt off the chain, so control
 * returns to the screen beneath it.
 */
package unnamed;

/**
 * Confirm to exit game or return to main menu.
 */
public final class ConfirmExitScreen extends Screen {
    private GameEngine game;
    /**
     * Zero means yes exits the process; any other value means yes returns to the main menu. The
     * same value also picks which prompt text render draws.
     */
    private int mode;

    public ConfirmExitScreen(GameEngine game,int mode) {
        this.game = game;
        this.mode = mode;
    }

    @Override
    public final void onPointer(int event, int x, int y) {
        // The left soft key or a tap in the 30x30 corner at the bottom-left counts as yes. That
        // corner is where render draws the yes label.
        if (InputState.isLeftSoft() || GameUtils.isInside(x, y, 0, game.getHeight() - 30, 30, 30)) {
        	if (mode == 0) {
        		System.exit(0);
        	}else {
        		StageManager.clearRespawnQueue();
        		LevelScreen.instance.sendKeyEvent((byte) 1, (byte)1);
        		// setScreen replaces the chain rather than appending to it, so the level and every
        		// screen under this prompt are dropped.
        		this.game.setScreen(new MainMenuScreen(this.game, 0x258));
        	}
        } else if (InputState.isRightSoft() || GameUtils.isInside(x, y, game.getWidth() - 30, game.getHeight() - 30, 30, 30)) {
        	this.game.popScreen();
        }
    }

    @Override
    public final void render(Painter graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, game.getWidth(), game.getHeight());

        graphics.setColor(-1);
        if (mode == 0)
        graphics.drawText("\u662f\u5426\u9000\u51fa\u6e38\u620f?", game.getWidth() >> 1, game.getHeight() >> 1,
		                65);
        else
        graphics.drawText("\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355?", game.getWidth() >> 1, game.getHeight() >> 1,
		                65);

        graphics.drawText("\u662f", 0, game.getHeight() - graphics.textMetrics.getHeight(),
                20);

        // The label's x is the screen width minus its measured width, so it ends flush with the
        // right edge over the 30x30 no area.
        graphics.drawText("\u5426",
				game.getWidth() - graphics.textMetrics.measureText("\u5426"),
				game.getHeight() - graphics.textMetrics.getHeight(),
                20);

        // Draw cursor effects
        GameUtils.drawEffects(graphics, game);
    }
}
