package unnamed;

import act.game.AndroidGameView;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.zaldatec.ActionGameActvity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part, and no more: launches ActionGameActvity as Android does, hands the game view a
 * surface whose canvas draws into a bitmap of the screen, and passes touches and keys through the
 * view's own handlers. Each Device stands for a fresh process: the statics a process restart would
 * clear are cleared first, and close() stops the engine thread.
 */
final class Device implements AutoCloseable {
    static final int WIDTH = 480;
    static final int HEIGHT = 320;
    /** One frame of the engine is 50 ms; input is held for three. */
    private static final int HOLD_MS = 150;

    final ActivityController<ActionGameActvity> controller;
    final ActionGameActvity activity;
    final AndroidGameView view;
    final Bitmap screen = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
    private final Queue<Runnable> pending = new ConcurrentLinkedQueue<>();

    Device() {
        freshProcess();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.zaldatec/" + com.zaldatec.R.raw.m),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        controller = Robolectric.buildActivity(ActionGameActvity.class).setup();
        activity = controller.get();
        view = AndroidGameView.instance;
        view.holder = new BitmapHolder();
        view.surfaceCreated(view.holder);
        view.surfaceChanged(view.holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
        idle();
    }

    static void freshProcess() {
        AndroidGameView old = AndroidGameView.instance;
        if (old != null && old.game != null) {
            stop(old.game);
        }
        set(ActionGameActvity.class, null, "gameView", null);
        set(MusicManager.class, null, "instance", null);
        LevelScreen.instance = null;
        StageManager.clearRespawnQueue();
        GameEngine.debugControls = false;
        InputState.currentFlags = InputState.heldFlags = InputState.pressedFlags = InputState.releasedFlags = 0;
    }

    static void stop(GameEngine game) {
        set(GameEngine.class, game, "running", false);
        sleep(200);
    }

    @Override
    public void close() {
        stop(view.game);
    }

    /** Runs what was posted to the main thread, such as ViewVisibilityTask. */
    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        wait(HOLD_MS);
        touch(MotionEvent.ACTION_UP, x, y);
        wait(HOLD_MS);
    }

    /** One touch event, such as a finger put down and held until an ACTION_UP follows. */
    void touch(int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        deliver(() -> view.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0)));
    }

    void keyDown(int code) {
        deliver(() -> view.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code)));
    }

    void keyUp(int code) {
        deliver(() -> view.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code)));
    }

    /** Returns once the engine has run n more frames. */
    void frames(int n) {
        for (int i = 0; i < n; i++) {
            deliver(() -> { });
        }
    }

    /**
     * Hands an input event to the view as the engine locks its canvas, between its dispatch and
     * its roll of the input flags, so that no press lands between the two and is lost.
     */
    private void deliver(Runnable event) {
        CountDownLatch done = new CountDownLatch(1);
        pending.add(() -> {
            event.run();
            done.countDown();
        });
        try {
            if (!done.await(5, TimeUnit.SECONDS)) {
                throw new AssertionError("the engine drew no frame to take the input");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Android keys go through the view; the soft keys, which have no Android key, go to the engine. */
    void key(String name) {
        int code = keyCode(name);
        if (code < 0) {
            deliver(() -> view.game.onTouchDown(code));
            wait(HOLD_MS);
            deliver(() -> view.game.onTouchUp(code));
        } else {
            keyDown(code);
            wait(HOLD_MS);
            keyUp(code);
        }
        wait(HOLD_MS);
    }

    static int keyCode(String name) {
        switch (name) {
            case "up": return KeyEvent.KEYCODE_DPAD_UP;
            case "down": return KeyEvent.KEYCODE_DPAD_DOWN;
            case "left": return KeyEvent.KEYCODE_DPAD_LEFT;
            case "right": return KeyEvent.KEYCODE_DPAD_RIGHT;
            case "fire": return KeyEvent.KEYCODE_DPAD_CENTER;
            case "back": return KeyEvent.KEYCODE_BACK;
            case "left-soft": return -6;
            case "right-soft": return -7;
            default: throw new IllegalArgumentException("no key " + name);
        }
    }

    void pause() {
        controller.pause();
        idle();
    }

    void resume() {
        controller.resume();
        idle();
    }

    void wait(int ms) {
        sleep(ms);
        idle();
    }

    /** Real time: the engine thread runs on the wall clock, not on Robolectric's. */
    private static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Waits until the condition holds, at most timeoutMs; returns whether it did. */
    boolean waitFor(BooleanSupplier condition, int timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            wait(50);
        }
        return true;
    }

    /** Answers the music prompt with the soft keys and skips the story, as a player would. */
    void toMainMenu(boolean music) {
        require(() -> top() instanceof MusicPromptScreen, "the music prompt");
        key(music ? "left-soft" : "right-soft");
        require(() -> top() instanceof MainMenuScreen, "the story");
        key("right-soft");
        require(() -> (Integer) get(MainMenuScreen.class, top(), "phase") == 2, "the main menu");
    }

    /** From the start, through the main menu and the chapter list, to the first chapter's stage screen. */
    void openFirstChapter() {
        toMainMenu(false);
        tapMenuEntry(0);
        require(() -> top() instanceof LevelSelectScreen, "the chapter list");
        tap(WIDTH / 2, 90);
        require(() -> top() instanceof StageDetailScreen, "the stage screen");
    }

    /** Taps a main-menu entry, 0..4, where the menu draws it. */
    void tapMenuEntry(int entry) {
        tap(WIDTH / 2, HEIGHT / 2 - 10 + entry * 25);
    }

    /** Starts a stage as the stage screen does for a player without a saved record. */
    LevelScreen startStage(int id) {
        view.game.setScreen(new LevelScreen(view.game, id, 0, new int[]{500, 30, 150, 5, 15, 60, 80, 248, 0, 0, 0, 0},
                new int[6], new int[6], new int[6]));
        LevelScreen stage = LevelScreen.instance;
        require(() -> (Byte) get(LevelScreen.class, stage, "state") == 1, "the loaded stage");
        return stage;
    }

    /** Waits out a normal stage's opening banner and closes the hint that follows it. */
    void closeFirstHint(LevelScreen stage) {
        require(() -> (Boolean) get(LevelScreen.class, stage, "skipPending"), "the first hint");
        key("right-soft");
        require(() -> (Boolean) get(LevelScreen.class, stage, "inputEnabled"), "input back");
    }

    void require(BooleanSupplier condition, String what) {
        if (!waitFor(condition, 15000)) {
            throw new AssertionError("did not reach " + what + "; top screen is " + top().getClass().getSimpleName());
        }
    }

    int pixel(int x, int y) {
        synchronized (view.holder) {
            return screen.getPixel(x, y);
        }
    }

    /** The newest screen of the engine's chain, the one that gets input. */
    Screen top() {
        Screen s = (Screen) get(GameEngine.class, view.game, "screen");
        while (s != null && s.next != null) {
            s = s.next;
        }
        return s;
    }

    void shot(String path) throws IOException {
        synchronized (view.holder) {
            try (FileOutputStream out = new FileOutputStream(path)) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    static Object get(Class<?> type, Object target, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Class<?> type, Object target, String name, Object value) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            f.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A surface whose canvas draws into the screen bitmap. */
    private final class BitmapHolder implements SurfaceHolder {
        /**
         * Like a surface's, each locked canvas starts with no clip and no transform. Events that
         * come in while the waiting ones run wait for the next frame.
         */
        @Override public Canvas lockCanvas() {
            for (int waiting = pending.size(); waiting > 0; waiting--) {
                pending.poll().run();
            }
            return new Canvas(screen);
        }
        @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        @Override public void unlockCanvasAndPost(Canvas c) { }
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, WIDTH, HEIGHT); }
        @Override public Surface getSurface() { return null; }
        @Override public void addCallback(Callback callback) { }
        @Override public void removeCallback(Callback callback) { }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
    }
}
