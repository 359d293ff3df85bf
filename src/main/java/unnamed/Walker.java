/*
 * An enemy subclass shown as a single image that drifts through passable cells and comes to rest
 * once it meets a blocked one. Each draw call both moves and paints it, so its position advances
 * once per frame drawn.
 */
package unnamed;

public final class Walker extends Enemy {

	int lifetime;
	int x;
	int y;
	private int frameCount;
	private Image image;
	public Walker(int lifetime, Image img, int x, int y) {
		this.lifetime = lifetime;

		this.x = x;
		this.y = y;
		this.image = img;
	}

	@Override
	public final void update(int keyCode, int touchX, int touchY) {
		super.update(keyCode, touchX, touchY);
	}

	@Override
	public final void draw(Painter g, int scrollX, int scrollY) {
	 if (LevelScreen.instance.stage.isPassable(y / 16, x / 16)) {

			// The image moves 3 px left when the player's priority is 2 and 3 px right otherwise,
			// and falls 10 px.
			if (LevelScreen.instance.player.getPriority() == 2)
				x -= 3;
			else
				x += 3;
			y += 10;
			g.drawImageAt(image, x - scrollX, y - scrollY, 3);
		} else {
			// On a blocked cell it stays drawn 10 px higher for 100 frames, then removes itself
			// from the stage.
			if (frameCount++ < 100) {
				g.drawImageAt(image, x - scrollX, y - 10 - scrollY, 3);
			} else {
				LevelScreen.instance.stage.removeParticle(this);
			}
		}
		super.draw(g, scrollX, scrollY);

	}

	public final int getLifetime() {
		return lifetime;
	}

	public final int getY() {
		return y;
	}
}
