/*
 * Shows the logo centered on an opaque white screen and switches to MusicPromptScreen after enough
 * pointer events.
 */
package unnamed;

public final class SplashScreen extends Screen {
    private int frameCount;
    private GameEngine game;
    private byte mode;
    private Image logo;

    public SplashScreen(final GameEngine game) {
        this.frameCount = 0;
        this.mode = 0;
        this.game = game;
        this.logo = GameUtils.loadImage(this.logo, "/image/logo.png");
    }

    @Override
    public final void onPointer(final int event, final int x, final int y) {
        // frameCount counts pointer events, not frames. Old values 0 to 20 fail, so the 22nd event
        // switches screens.
        if (this.frameCount++ > 20) {
            this.game.setScreen(new MusicPromptScreen(this.game));
        }
    }

    @Override
    public final void render(final Painter painter) {
        painter.setColor(-1);
        painter.fillRect(0, 0, this.game.getWidth(), this.game.getHeight());
        painter.drawImageAt(this.logo, this.game.getWidth() >> 1, this.game.getHeight() >> 1, 3);
    }
}
