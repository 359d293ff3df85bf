/*
 * Abstract base for stage objects that are updated and drawn each frame; it stores one layer value
 * and reports a priority of 0 unless a subclass overrides it.
 */
package unnamed;

public abstract class Entity {

    private int layer;

    /**
     * Only the first argument is kept; z is ignored.
     */
    public void setLayer(int layer, int z) {
        this.layer = layer;
    }

    public abstract void update(int keyCode, int touchX, int touchY);

    public abstract void draw(Painter g, int camX, int camY);

    public int getPriority() {
        return 0;
    }

    public int getLayer() {
        return layer;
    }
}
