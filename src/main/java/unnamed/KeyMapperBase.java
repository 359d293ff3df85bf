/*
 * A GameLayer whose touch, drag and update hooks all do nothing, plus a static helper that maps
 * negative key codes to small action numbers.
 */
package unnamed;

public abstract class KeyMapperBase extends GameLayer {

    public KeyMapperBase() {
        super(null);
    }

    @Override
    protected void onTouchMove(int x, int y) {
    }

    @Override
    protected void onTouchUp(int keyCode) {
    }

    @Override
    protected void onUpdate() {
    }

    @Override
    public void onDrag(int dx, int dy) {
    }

    @Override
    protected void onTouchDown(int keyCode) {
    }

    @Override
    public final void render() {
        super.render();
    }

    /**
     * Maps -1 to 1, -2 to 6, -3 to 2, -4 to 5 and -5 to 8; every other code, including any
     * positive one, becomes 0.
     */
    public static int mapKeyCode(int keyCode) {
        switch (keyCode) {
            case -5:
                keyCode = 8;
                break;

            case -4:
                keyCode = 5;
                break;

            case -3:
                keyCode = 2;
                break;

            case -2:
                keyCode = 6;
                break;

            case -1:
                keyCode = 1;
                break;

            default:
                keyCode = 0;
                break;
        }
        return keyCode;
    }
}
