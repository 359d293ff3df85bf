/*
 * Shows a music on/off screen that toggles the shared MusicManager. A tap on the bottom-left 40x20
 * box, the left soft key or fire acts as the toggle. Turning music off stops it, and turning it on
 * plays track 0 with a second argument of -1 and then starts it. A tap on the bottom-right box or
 * the right soft key turns off the effects overlay and pops this screen.
 */
package unnamed;

public final class MusicOptionScreen extends Screen {
	private boolean firstTouch = true;
	private GameEngine engine;
	private boolean showEffects = true;	

	public MusicOptionScreen(GameEngine engine) {
		this.engine = engine;
		engine.setResetTouchOnFrame(true);
		MusicManager.getInstance();
	}

	@Override
	public final void onPointer(int action, int x, int y) {
		// The first pointer event is moved to (0,0), which lies above both button boxes on any
		// screen taller than 22 pixels. On that event only the soft key and fire checks can act.
		if (firstTouch) {
			firstTouch = false;
			x = 0;
			y = 0;
		}
		if (GameUtils.isInside(x, y, 0, engine.getHeight() - 22, 40, 20) || InputState.isLeftSoft()  || InputState.isFire()) {
			if (MusicManager.getInstance().enabled) {
				MusicManager.getInstance().enabled = false;
				MusicManager.getInstance().stop();
			} else {
				MusicManager.getInstance().enabled = true;
				MusicManager.getInstance().play((byte) 0, (byte) -1);
				MusicManager.getInstance().start();
			}			
		} else if ((GameUtils.isInside(x, y, engine.getWidth() - 40, engine.getHeight() - 22, 40, 20)) || InputState.isRightSoft()) {
			showEffects = false;
			engine.popScreen();
		}
	}

	@Override
	public final void render(Painter g) {
		g.useSmallFont();
		g.setColor(0);
		g.fillRect(0, 0, engine.getWidth(), engine.getHeight());
		g.setColor(0xFFFFFFFF);
		g.drawText("音乐：", engine.getWidth() >> 1, engine.getHeight() >> 1, 17);
		if (MusicManager.getInstance().enabled) {
			g.drawText("开", (engine.getWidth() >> 1) + 40, engine.getHeight() >> 1, 17);
		} else {
			g.drawText("关", (engine.getWidth() >> 1) + 40, engine.getHeight() >> 1, 17);
		}
		g.drawText("返回", engine.getWidth(), engine.getHeight() - g.textMetrics.getHeight(), 24);
		g.drawText("选择", 0, engine.getHeight() - g.textMetrics.getHeight(), 20);
		// showEffects is cleared just before popScreen, so the overlay is no longer drawn once
		// leaving has begun.
		if (showEffects) GameUtils.drawEffects(g, engine);
	}
}
