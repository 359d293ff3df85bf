/*
 * Asks whether to turn music on before showing the main menu. Yes enables the music manager and
 * starts track 0, and no skips that step. Both answers push a MainMenuScreen onto the chain.
 */
package unnamed;

public final class MusicPromptScreen extends Screen {
    private GameEngine game;
    public MusicPromptScreen(GameEngine game) {
        this.game = game;
    }

    @Override
    public final void onPointer(int event, int x, int y) {
        // Tapping the bottom-left 30x30 corner turns music on and starts track 0. Both answers
        // move on to MainMenuScreen with 0.
        if (GameUtils.isInside(x, y, 0, game.getHeight() - 30, 30, 30) || InputState.isLeftSoft()) {
            // If starting playback fails, the error is printed and the move to the menu still
            // happens.
            try {
                this.game.music.enabled = true;
                this.game.music.play((byte) 0, (byte)-1);
                this.game.music.start();
            } catch (Exception ex) {
            	ex.printStackTrace();
            }
            // pushScreen keeps this prompt in the chain underneath the menu.
            this.game.pushScreen(new MainMenuScreen(this.game, 0));
        } else if (GameUtils.isInside(x, y, game.getWidth() - 30, game.getHeight() - 30, 30, 30) || InputState.isRightSoft()) {
            this.game.pushScreen(new MainMenuScreen(this.game, 0));
        }
    }

    @Override
    public final void render(Painter graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, game.getWidth(), game.getHeight());
        graphics.setColor(-1);
        graphics.useSmallFont();
        graphics.drawText("\u662f\u5426\u6253\u5f00\u97f3\u4e50", game.getWidth() >> 1, game.getHeight() >> 1,
            17);
        graphics.drawText("\u662f", 10, game.getHeight() - 20,
            17);
        graphics.drawText("\u5426", game.getWidth() - 10, game.getHeight() - 20,
            17);
        graphics.setRgb(0xFF, 0x00, 0x00);
    }
}
