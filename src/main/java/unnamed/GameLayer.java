/*
 * Base for a drawable, touch-driven layer bound to the AndroidGameView instance that exists when
 * it is built. Subclasses override the empty touch and update hooks. render locks the view's
 * surface and hands the canvas to the game through the view's shared graphics object.
 */
package unnamed;

import act.game.AndroidGameView;

import android.graphics.Canvas;

public abstract class GameLayer {
    private AndroidGameView view;
    /**
     * Zero means not yet read. Once the view reports a non-zero size it is kept, so later size
     * changes of the view are not seen.
     */
    private int cachedWidth;
    private int cachedHeight;
    public boolean paused;

    GameLayer(final String name) {
        this.paused = false;
        this.view = AndroidGameView.instance;
    }

    public final int getWidth() {
        if (this.cachedWidth == 0) {
            this.cachedWidth = this.view.viewWidth;
        }
        return this.cachedWidth;
    }

    void onTouchDown(final int keyCode) {
    }

    void onTouchMove(final int x, final int y) {
    }

    public final int getHeight() {
        if (this.cachedHeight == 0) {
            this.cachedHeight = this.view.viewHeight;
        }
        return this.cachedHeight;
    }

    void onTouchUp(final int keyCode) {
    }

    void onDrag(final int dx, final int dy) {
    }

    void onUpdate() {
    }

    /**
     * Skipped when no view existed at construction. The null dirty rectangle locks the whole
     * surface, and the holder lock keeps the canvas swap and setGraphics together.
     */
    void render() {
        if (this.view != null) {
            final AndroidGameView view = this.view;
            Canvas lockCanvas = null;
            try {
                lockCanvas = view.holder.lockCanvas(null);
                if (lockCanvas != null && view.game != null) {
                    synchronized (view.holder) {
                        view.graphics.canvas = lockCanvas;
                        view.game.setGraphics(view.graphics);
                    }
                }
            } finally {
                // The locked canvas is always posted back, also when drawing fails
                if (lockCanvas != null) {
                    view.holder.unlockCanvasAndPost(lockCanvas);
                }
            }
        }
    }
}
