/*
 * Tests the start-up flow and its edge cases: the splash, the music prompt answered yes by key or
 * no by tap, and MainMenuScreen. That screen first shows the story and then the menu, with its
 * private phase going from 1 to 2. It also checks that a MediaPlayer that fails to be created
 * still leaves the prompt, story and pause working. Activity pause, resume and recreation must
 * keep the single AndroidGameView attached to the current activity. The back key's effect on the
 * process is checked in a forked run.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import act.game.AndroidGameView;

import android.media.MediaPlayer;
import android.view.View;

import com.zaldatec.ActionGameActvity;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartUpTest {
    /**
     * Returns null when MusicManager holds no MusicPlayer, which is the case when music was
     * declined or failed to be created.
     */
    private static MediaPlayer player(MusicManager music) {
        MusicPlayer p = (MusicPlayer) Device.get(MusicManager.class, music, "player");
        return p == null ? null : p.player;
    }

    @Test
    public void splashThenPromptYesStartsLoopingMusicThenStoryThenMenu() {
        try (Device d = new Device()) {
            // The splash is confirmed by a fixed colour at pixel (240, 160) appearing within 3000
            // ms.
            assertTrue("the splash shows the logo", d.waitFor(() -> d.pixel(240, 160) == 0xFFFF6000, 3000));
            d.require(() -> d.top() instanceof MusicPromptScreen, "the music prompt");
            d.key("left-soft");
            d.require(() -> d.top() instanceof MainMenuScreen, "the story");
            MusicManager music = d.view.game.music;
            // Answering yes with left-soft enables music on track 0, playing and looping.
            assertTrue(music.enabled);
            assertEquals(0, music.track);
            assertTrue(player(music).isPlaying());
            assertTrue(player(music).isLooping());
            d.key("right-soft");
            d.require(() -> (Integer) Device.get(MainMenuScreen.class, d.top(), "phase") == 2, "the main menu");
        }
    }

    @Test
    public void promptNoByTapLeavesMusicOffAndSkipTapEndsStory() {
        try (Device d = new Device()) {
            d.require(() -> d.top() instanceof MusicPromptScreen, "the music prompt");
            // The tap near the bottom-right corner answers no, so music stays disabled and no
            // MusicPlayer is made.
            d.tap(Device.WIDTH - 15, Device.HEIGHT - 15);
            d.require(() -> d.top() instanceof MainMenuScreen, "the story");
            assertFalse(d.view.game.music.enabled);
            assertEquals(null, player(d.view.game.music));
            assertEquals(1, (int) (Integer) Device.get(MainMenuScreen.class, d.top(), "phase"));
            // A tap at (WIDTH - 20, HEIGHT - 15) skips the story, moving phase from 1 to 2.
            d.tap(Device.WIDTH - 20, Device.HEIGHT - 15);
            d.require(() -> (Integer) Device.get(MainMenuScreen.class, d.top(), "phase") == 2, "the main menu");
        }
    }

    @Test
    public void musicThatCannotBeCreatedLeavesThePromptTheStoryAndThePauseWorking() {
        try (Device d = new Device()) {
            // Robolectric's ShadowMediaPlayer throws the IOException when this data source is set.
            // Music then stays enabled but holds no player, and pausing must still work.
            ShadowMediaPlayer.addException(DataSource.toDataSource("android.resource://com.zaldatec/" + com.zaldatec.R.raw.m),
                    new IOException("no audio"));
            d.require(() -> d.top() instanceof MusicPromptScreen, "the music prompt");
            d.key("left-soft");
            d.require(() -> d.top() instanceof MainMenuScreen, "the story");
            assertTrue(d.view.game.music.enabled);
            assertNull(player(d.view.game.music));
            d.pause();
            d.require(() -> d.top() instanceof PauseScreen, "the pause screen");
        }
    }

    @Test
    public void pauseBeforeTheSurfaceAndARecreatedActivityKeepTheOneGameView() {
        Device.freshProcess();
        // setup drives the activity to resumed. Pause and resume then run, and recreate builds a
        // new activity.
        ActivityController<ActionGameActvity> controller = Robolectric.buildActivity(ActionGameActvity.class).setup();
        ActionGameActvity first = controller.get();
        AndroidGameView view = AndroidGameView.instance;
        controller.pause();
        controller.resume();
        controller.recreate();
        assertNotSame(first, controller.get());
        // The same AndroidGameView instance survives recreation, and its parent's parent must be
        // the new activity's content view.
        assertSame(view, AndroidGameView.instance);
        assertSame(controller.get().findViewById(android.R.id.content), ((View) view.getParent()).getParent());
    }

    @Test
    public void backKeyEndsTheProcessWithStatusZero() throws Exception {
        // Ending the process is observed from outside. The forked run's output must contain
        // "pressing back" and its exit status must be 0.
        Forked.Result r = Forked.run("back");
        assertTrue(r.output, r.output.contains("pressing back"));
        assertEquals(r.output, 0, r.status);
    }
}
