/*
 * Runs the game loop on its own thread and turns raw key and touch callbacks into the shared
 * InputState bit flags that screens read. Screens form a singly linked chain starting at
 * this.screen, and each frame the newest screen receives the pointer event before render() runs.
 * Key down and up callbacks set press and release bits under the engine lock. The loop folds those
 * bits into the current and held flags once per frame. pushScreen appends to the chain, popScreen
 * unlinks its tail and setScreen replaces it, and each one tells the activity whether the screen
 * they report on is a LevelScreen.
 */
package unnamed;

import com.zaldatec.ActionGameActvity;

public final class GameEngine extends KeyMapperBase implements Runnable {
    /**
     * Target frame length in milliseconds. run sleeps away whatever part of it a frame did not
     * use, so 50 caps the loop at about 20 frames per second.
     */
    public long frameDelay = (long)50;
    private boolean running = true;

    private Screen screen;

    private Painter graphics;
    public static boolean debugControls = false;
    /**
     * Passed as the event to dispatchPointer every frame. Key down sets it to a key mask and key
     * up sets it to 99.
     */
    private int currentKey;

	public static TextStyle noneState = TextStyle.getInstance(0, 0, 8);
	public static TextStyle idleState = TextStyle.getInstance(0, 0, 0);
	public static TextStyle viewportState = TextStyle.getInstance(32, 1,
			16);

    public MusicManager music = null;
    /**
     * Last touch position. onUpdate sets both to -1, and run can move them to 99999 after
     * dispatch, so a stale touch does not hit a button again.
     */
    private int touchY, touchX;
    @Override
    public final synchronized void onTouchDown(int key) {
        // Key presses that arrive after the loop has stopped are ignored.
        if (!this.running) {
            return;
        }
		int mask;
		// Each key group owns one bit: 1, 2, 4, 8, 16, 32 or 64. A press sets its pressed bit and
		// clears the matching released bit. Because of that, a release followed by a press within
		// the same frame still leaves the key held.
		switch (key) {
		case 0:
			// key 0 sets no flags
			break;

		// A digit code and a negative code share each bit; for example, 50 and -1 both set bit 1.
		case 50: // fall through
		case -1:
			InputState.pressedFlags |= 1;
			InputState.releasedFlags &= ~1;
			break;

		case 56: // fall through
		case -2:
			InputState.pressedFlags |= 2;
			InputState.releasedFlags &= ~2;
			break;

		case 52: // fall through
		case -3:
			InputState.pressedFlags |= 4;
			InputState.releasedFlags &= ~4;
			break;

		case 54: // fall through
		case -4:
			InputState.pressedFlags |= 8;
			InputState.releasedFlags &= ~8;
			break;

		case 53:
			InputState.pressedFlags |= 16;
			InputState.releasedFlags &= ~16;
			break;

		default:
			switch (key) {
			case -21: // fall through
			case 21: // fall through
			case -6:
				InputState.pressedFlags |= 32;
				InputState.releasedFlags &= ~32;
				break;

			default:
				switch (key) {
				case -22: // fall through
				case 22: // fall through
				case -7:
					InputState.pressedFlags |= 64;
					InputState.releasedFlags &= ~64;
					break;

				default:
					// Every other key goes through mapKeyCode. The results 1, 6, 2, 5 and 8 set
					// the same bits as the direct codes. Any other result, or an exception, sets
					// nothing.
					try {
						int mapped = mapKeyCode(key);
						switch (mapped) {
						case 1:
							InputState.pressedFlags |= 1;
							InputState.releasedFlags &= ~1;
							break;

						case 6:
							InputState.pressedFlags |= 2;
							InputState.releasedFlags &= ~2;
							break;

						case 2:
							InputState.pressedFlags |= 4;
							InputState.releasedFlags &= ~4;
							break;

						case 5:
							InputState.pressedFlags |= 8;
							InputState.releasedFlags &= ~8;
							break;

						case 8:
							InputState.pressedFlags |= 16;
							InputState.releasedFlags &= ~16;
							break;
						}
					} catch (Exception ex) {
					}
					break;
				}
			}

		}

		// The codes -1 through -7 map directly to the bits 1 through 64. For example, -3 gives 4,
		// and -5 gives 16 here even though the switch above has no case for it. Any other code,
		// including 50, yields -999 and is passed through GameUtils.keyMask instead.
		this.currentKey = (mask =
			key == -1
				? 1
				: (key == -2
				? 2
				: (key == -3
				? 4
				: (key == -4
				? 8
				: (key == -5
				? 16
				: (key == -6
				? 32
				: (key == -7 ? 64 : -999)))))))
			== -999
			? GameUtils.keyMask(key)
			: mask;
		// In debug mode some keys drive LevelScreen.instance directly, so that instance must
		// already exist.
		if (debugControls) {
			if (key == -1) {
				LevelScreen.instance.setJumpPressed(true);
			}

			if (key == -5) {
				LevelScreen.instance.setAttackPressed(true);
			}
			if (key == -3) {
				LevelScreen.instance.setPropVisible(true);
				LevelScreen.instance.setPropIndex(0);
			}
			if (key == -4) {
				LevelScreen.instance.setPropVisible(true);
				LevelScreen.instance.setPropIndex(2);
			}
		}
	}

    @Override
    public final void onTouchMove(int x, int y) {
        this.touchX = x;
        this.touchY = y;
        if (debugControls) {
            // There are two 50x50 buttons placed from the bottom-right corner. The one at
            // width-145 sets jump, and the one at width-65, or the fire key, sets attack.
            if (GameUtils.isInside(x, y, this.getWidth() - 145, this.getHeight() - 105, 50, 50)) {
                LevelScreen.instance.setJumpPressed(true);
            }
            if (GameUtils.isInside(x, y, this.getWidth() - 65, this.getHeight() - 105, 50, 50) || InputState.isFire()) {
                LevelScreen.instance.setAttackPressed(true);
            }
        }
    }

    /**
     * Renders the whole chain right away with the given painter and keeps that painter for
     * getViewport.
     */
    public final void setGraphics(Painter graphics) {
        this.graphics = graphics;
        screen.renderChain(graphics);
        graphics.setColor(-1);
    }

    /**
     * The new screen goes to the tail of the chain, so it receives pointer events and is rendered
     * last, on top of the older screens.
     */
    public final void pushScreen(Screen s) {
        if (screen == null) {
            this.screen = s;
        } else {
        	screen.append(s);
        }
        ActionGameActvity.postState(s instanceof LevelScreen);
    }

    public GameEngine() {
        this.music  = MusicManager.getInstance();
        if (!running)
	       running = true;
        // The splash screen is assigned before the thread starts, so the first pass of run has a
        // screen to dispatch to.
        this.screen = new SplashScreen(this);
		new Thread(this).start();
    }

    /**
     * When true, run moves the touch point far off-screen after each dispatch, so one tap is
     * handled in only one frame.
     */
    private boolean resetTouchOnFrame = true;
    public final void setResetTouchOnFrame(boolean val) { resetTouchOnFrame = val; }

    @Override
    public final synchronized void onTouchUp(int key) {
		// A release only sets its released bit. The pressed bit is left for the frame loop to
		// clear.
		switch (key) {
		case 50: // fall through
		case -1:
			InputState.releasedFlags |= 1;
			break;

		case 56: // fall through
		case -2:
			InputState.releasedFlags |= 2;
			break;

		case 52: // fall through
		case -3:
			InputState.releasedFlags |= 4;
			break;

		case 54: // fall through
		case -4:
			InputState.releasedFlags |= 8;
			break;

		case 53:
			InputState.releasedFlags |= 16;
			break;

		default:
			switch (key) {
			case -21: // fall through
			case 21: // fall through
			case -6:
				InputState.releasedFlags |= 32;
				break;

			default:
				switch (key) {
				case -22: // fall through
				case 22: // fall through
				case -7:
					InputState.releasedFlags |= 64;
					break;

				default:
					try {
						switch (mapKeyCode(key)) {
						case 1:
							InputState.releasedFlags |= 1;
							break;

						case 6:
							InputState.releasedFlags |= 2;
							break;

						case 2:
							InputState.releasedFlags |= 4;
							break;

						case 5:
							InputState.releasedFlags |= 8;
							break;

						case 8:
							InputState.releasedFlags |= 16;
							break;
						}
					} catch (Exception ex) {
					}
					break;
				}
			}

		}

		// 99 stands for no key held in the next dispatch.
		this.currentKey = 99;
		if (debugControls) {
			if (LevelScreen.instance.isJumpPressed()) {
				LevelScreen.instance.setJumpPressed(false);
			}
			if (LevelScreen.instance.isAttackPressed()) {
				LevelScreen.instance.setAttackPressed(false);
			}
			if (LevelScreen.instance.isPropVisible()) {
				LevelScreen.instance.setPropVisible(false);
			}
		}
    }

    @Override
    public final void onDrag(int x, int y) {
        this.touchX = x;
        this.touchY = y;
        if (debugControls) {
            if (GameUtils.isInside(x, y, this.getWidth() - 145, this.getHeight() - 105, 50, 50)) {
                LevelScreen.instance.setJumpPressed(true);
            } else {
                LevelScreen.instance.setJumpPressed(false);
            }
            if (GameUtils.isInside(x, y, this.getWidth() - 65, this.getHeight() - 105, 50, 50) || InputState.isFire()) {
                LevelScreen.instance.setAttackPressed(true);
            } else {
                LevelScreen.instance.setAttackPressed(false);
            }
        }
    }

    /**
     * Drops the entire chain; only s remains.
     */
    public final void setScreen(Screen s) {
        this.screen = s;
        ActionGameActvity.postState(s instanceof LevelScreen);
    }

    @Override
    public final void onUpdate() {
        // A position of -1 lies outside every on-screen hit area.
        this.touchY = -1;
        this.touchX = -1;
        if (debugControls) {
            if (LevelScreen.instance.isJumpPressed()) {
                LevelScreen.instance.setJumpPressed(false);
            }
            if (LevelScreen.instance.isAttackPressed()) {
                LevelScreen.instance.setAttackPressed(false);
            }
        }
    }

    /**
     * Walks to the last screen and unlinks it. When the chain holds a single screen there is no
     * parent, so nothing is removed. The activity is told about the parent, which is now the tail
     * of the chain.
     */
    public final void popScreen() {
        Screen parent = null;
        Screen screen = this.screen;
		while (screen.next != null) {
		    parent = screen;
		    screen = screen.next;
		}
        if (parent != null) {
            parent.next = null;
            ActionGameActvity.postState(parent instanceof LevelScreen);
        }
    }

    public final void showPauseMenu() {
        this.pushScreen(new PauseScreen(this));
    }

	public final TextStyle getViewport() {
		return this.graphics.textMetrics;
	}

    @Override
    public final void run() {
        while (running) {
        	long frameEnd;
			// This local holds the frame start time and shadows the field of the same name, which
			// holds the target frame length.
			long frameDelay = System.currentTimeMillis();
			// EVENT
        	this.screen.dispatchPointer(this.currentKey, this.touchX, this.touchY);
        	if (resetTouchOnFrame)
        		this.touchX = this.touchY = 99999;

            render();
            // Order matters. currentFlags snapshots this frame's presses; heldFlags gains the
            // presses and loses the releases; then both per-frame sets are cleared for the next
            // frame. Key callbacks hold the same lock, so none lands between the snapshot and the
            // clear.
            synchronized (this) {
                InputState.currentFlags = InputState.pressedFlags;
                InputState.heldFlags = (InputState.heldFlags |= InputState.pressedFlags) & ~InputState.releasedFlags;
                InputState.releasedFlags = 0;
                InputState.pressedFlags = 0;
            }
            try {
            	frameEnd = System.currentTimeMillis();
            	long diff = (frameEnd- frameDelay);
                // For example, a 30 ms frame with frameDelay 50 sleeps for 20 ms, and a frame of
                // 50 ms or more does not sleep at all. An interrupt only cuts the sleep short.
                if (diff < this.frameDelay)
                    Thread.sleep(this.frameDelay - (frameEnd- frameDelay));
            } catch (InterruptedException ex) {
            }
        }
    }

}
