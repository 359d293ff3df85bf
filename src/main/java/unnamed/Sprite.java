/*
 * Animates an object that pops up and settles with two shrinking bounces. Its animations are
 * loaded in left/right pairs under the gold name prefix. animate draws the current frame, then
 * steps a state machine that moves y toward targetY; setGroundY should be called first, because
 * with targetY still 0 the first fall only moves while y is below 0. When the first landing is
 * reached, animate calls refreshCombo on the level screen. openAsset is a separate helper that
 * reads files from the Android app's assets.
 */
package unnamed;

import act.game.AndroidGameView;

import java.io.IOException;
import java.io.InputStream;

public class Sprite {

    public int x;
    public int y;
    public int kind;
    public Animation[] frames;
    public Animation frame;
    public byte state;
    public int baseY;
    public int targetY;

    public Sprite() {
    }

    public Sprite(int kind, int x, int y) {
        state = 0;
        this.x = x;
        this.y = y;
        frames = new Animation[10];
        this.kind = kind;
        loadFrames(kind);
    }

    public int getKind() {
        return kind;
    }

    public static InputStream openAsset(String path) {
        // Asset paths are relative, so a leading slash is stripped; when opening fails, the stack
        // trace is printed and null is returned.
        if(path.charAt(0) == '/') path = path.substring(1);
        InputStream stream = null;
        try {
            stream = AndroidGameView.instance.getContext().getAssets().open(path);
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return stream;
    }

    public void loadFrames(int kind) {
        // An odd slot falls back to a copy of the even slot before it, and an empty even slot is
        // mirrored from the odd one.
        for (int i = 0; i < frames.length; i += 2) {
            frames[i] = Animation.load((new StringBuilder("gold")).append(kind).append("_").append(i).toString());
            frames[i + 1] = Animation.loadOrCopy((new StringBuilder("gold")).append(kind).append("_").append(i + 1).toString(), frames[i]);
            if (frames[i] == null && frames[i + 1] != null)
                frames[i] = Animation.mirroredCopy(frames[i + 1]);
        }

        frame = frames[0];
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setGroundY(int groundY) {
        baseY = groundY;
        targetY = groundY;
    }

    public void animate(Painter painter, int camX, int camY) {
        if (frame != null) {
            // The frame is drawn before y changes, so each move shows on the next call.
            frame.draw(x - camX, y - camY, painter);
            frame.nextFrame();
            // With ground 200 and a start of 200: state 0 lifts y to 185; state 1 falls by 10 and
            // lands at 200 (calling refreshCombo); state 2 rises by 6 to 170; state 3 falls back
            // to 200; state 4 rises to 182; state 5 falls to 200; state 6 does nothing more.
            switch (state) {
                default:
                    break;

                case 0: // '\0'
                    y = y - 15;
                    state++;
                    break;

                case 1: // '\001'
                    if (y < targetY) {
                        y = y + 10;
                        if (y > targetY) {
                            y = targetY;
                            state++;
                            LevelScreen.instance.refreshCombo();
                            targetY = y - 30;
                        }
                    }
                    break;

                case 2: // '\002'
                    if (y > targetY) {
                        y = y - 6;
                        if (y <= targetY) {
                            y = targetY;
                            targetY = baseY;
                            state++;
                        }
                    }
                    break;

                case 3: // '\003'
                    // The + 2 lets y step once more after reaching the ground, so the overshoot is
                    // clamped back to targetY before the next bounce starts.
                    if (y < targetY + 2) {
                        y = y + 10;
                        if (y > targetY) {
                            y = targetY;
                            state++;
                            targetY = y - 17;
                        }
                    }
                    break;

                case 4: // '\004'
                    if (y > targetY) {
                        y = y - 6;
                        // Unlike the first bounce, y is not clamped here, so the peak can end a
                        // few pixels above targetY, such as 182 for a target of 183.
                        if (y < targetY) {
                            targetY = baseY;
                            state++;
                        }
                    }
                    break;

                case 5: // '\005'
                    if (y < targetY) {
                        y = y + 10;
                        if (y > targetY) {
                            y = targetY;
                            state++;
                        }
                    }
                    break;
            }
        }
    }
}
