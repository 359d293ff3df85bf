package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartUpTest {
    private static MediaPlayer player(MusicManager music) {
        MusicPlayer p = (MusicPlayer) Device.get(MusicManager.class, music, "player");
        return p == null ? null : p.player;
    }

    @Test
    public void splashThenPromptYesStartsLoopingMusicThenStoryThenMenu() {
        try (Device d = new Device()) {
            assertTrue("the splash shows the logo", d.waitFor(() -> d.pixel(240, 160) == 0xFFFF6000, 3000));
            d.require(() -> d.top() instanceof MusicPromptScreen, "the music prompt");
            d.key("left-soft");
            d.require(() -> d.top() instanceof StoryScreen2, "the story");
            MusicManager music = d.view.game.input;
            assertTrue(music.enabled);
            assertEquals(0, music.track);
            assertTrue(player(music).isPlaying());
            assertTrue(player(music).isLooping());
            d.key("right-soft");
            d.require(() -> (Integer) Device.get(StoryScreen2.class, d.top(), "phase") == 2, "the main menu");
        }
    }

    @Test
    public void promptNoByTapLeavesMusicOffAndSkipTapEndsStory() {
        try (Device d = new Device()) {
            d.require(() -> d.top() instanceof MusicPromptScreen, "the music prompt");
            d.tap(Device.WIDTH - 15, Device.HEIGHT - 15);
            d.require(() -> d.top() instanceof StoryScreen2, "the story");
            assertFalse(d.view.game.input.enabled);
            assertEquals(null, player(d.view.game.input));
            assertEquals(1, (int) (Integer) Device.get(StoryScreen2.class, d.top(), "phase"));
            d.tap(Device.WIDTH - 20, Device.HEIGHT - 15);
            d.require(() -> (Integer) Device.get(StoryScreen2.class, d.top(), "phase") == 2, "the main menu");
        }
    }

    @Test
    public void backKeyEndsTheProcessWithStatusZero() throws Exception {
        Forked.Result r = Forked.run("back");
        assertTrue(r.output, r.output.contains("pressing back"));
        assertEquals(r.output, 0, r.status);
    }
}
