/*
 * Plays the main menu and the screens it leads to through a Device, keying and tapping as a player
 * would, then checks the top screen and private fields read by reflection. Each test owns a Device
 * in try-with-resources, so the engine thread stops at its end. The exit-yes case would end the
 * JVM, so it runs in a child JVM through Forked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainMenuTest {
    /**
     * The menu counts as reached only at phase 2, the value toMainMenu also waits for, so a
     * MainMenuScreen in an earlier phase does not pass.
     */
    private static boolean atMenu(Device d) {
        return d.top() instanceof MainMenuScreen && (Integer) Device.get(MainMenuScreen.class, d.top(), "phase") == 2;
    }

    @Test
    public void lockedChapterStaysClosedAndBackReturnsToMenu() {
        try (Device d = new Device()) {
            d.toMainMenu(false);
            d.tapMenuEntry(0);
            d.require(() -> d.top() instanceof LevelSelectScreen, "the chapter list");
            // Down selects the second chapter; fire on it must leave the chapter list on top, and
            // the 300 ms wait, six 50 ms frames, gives a change time to show.
            d.key("down");
            d.key("fire");
            d.wait(300);
            assertTrue(d.top() instanceof LevelSelectScreen);
            assertEquals(1, (int) (Integer) Device.get(LevelSelectScreen.class, d.top(), "selectedIndex"));
            d.key("right-soft");
            d.require(() -> atMenu(d), "the main menu");
        }
    }

    @Test
    public void openChapterStartsItsFirstStageButNotALockedOne() {
        try (Device d = new Device()) {
            d.openFirstChapter();
            // With no saved record, right then fire keeps the stage screen; left back to the first
            // stage and fire starts it, whose screenIndex is 10.
            d.key("right");
            d.key("fire");
            d.wait(300);
            assertTrue("without a record only the first stage opens", d.top() instanceof StageDetailScreen);
            d.key("left");
            d.key("fire");
            d.require(() -> d.top() instanceof LevelScreen, "the stage");
            assertEquals(10, LevelScreen.instance.screenIndex);
        }
    }

    @Test
    public void onATallerScreenATapStartsTheStageOnlyWhereItsCardIsDrawn() {
        try (Device d = new Device()) {
            d.openFirstChapter();
            // At height 400 the 320-high panel is centred 40 down, so the card spans y 90 to 165.
            Device.set(GameLayer.class, d.view.game, "cachedHeight", 400);
            // y 70 lies 20 above the card's top edge and must start nothing, while y 150 falls
            // inside it.
            d.tap(Device.WIDTH / 2, 70);
            d.wait(300);
            assertTrue("above the card nothing starts", d.top() instanceof StageDetailScreen);
            d.tap(Device.WIDTH / 2, 150);
            d.require(() -> d.top() instanceof LevelScreen, "the stage");
            assertEquals(10, LevelScreen.instance.screenIndex);
        }
    }

    @Test
    public void musicOptionSwitchesMusicOffOncePerTouchAfterTheHelpAndOnFromTrackZero() {
        try (Device d = new Device()) {
            d.toMainMenu(true);
            d.tapMenuEntry(2);
            d.require(() -> d.top() instanceof AboutScreen, "the help page");
            d.key("right-soft");
            d.require(() -> atMenu(d), "the main menu");
            d.tapMenuEntry(1);
            d.require(() -> d.top() instanceof MusicOptionScreen, "the music option");
            MusicManager music = d.view.game.music;
            // The finger stays down while music.enabled is sampled every 50 ms over twelve frames;
            // was starts true because toMainMenu(true) turned music on, so exactly one change is
            // allowed.
            d.touch(MotionEvent.ACTION_DOWN, 10, Device.HEIGHT - 12);
            int toggles = 0;
            boolean was = true;
            for (int frame = 0; frame < 12; frame++) {
                d.wait(50);
                if (music.enabled != was) {
                    toggles++;
                    was = music.enabled;
                }
            }
            d.touch(MotionEvent.ACTION_UP, 10, Device.HEIGHT - 12);
            assertEquals("a touch held over twelve frames toggles once", 1, toggles);
            assertFalse(music.enabled);
            MediaPlayer off = ((MusicPlayer) Device.get(MusicManager.class, music, "player")).player;
            assertFalse(off.isPlaying());
            d.tap(10, Device.HEIGHT - 12);
            d.require(() -> music.enabled, "music on");
            // The player is read from the manager again rather than reused, so these checks see
            // whichever MusicPlayer it holds once music is back on.
            MediaPlayer on = ((MusicPlayer) Device.get(MusicManager.class, music, "player")).player;
            assertTrue(on.isPlaying());
            assertTrue(on.isLooping());
            assertEquals(0, music.track);
            d.key("right-soft");
            d.require(() -> atMenu(d), "the main menu");
        }
    }

    @Test
    public void helpScrollsFasterWhileUpIsHeldAndAboutReturnsByItsBox() {
        try (Device d = new Device()) {
            d.toMainMenu(false);
            d.tapMenuEntry(2);
            d.require(() -> d.top() instanceof AboutScreen, "the help page");
            AboutScreen help = (AboutScreen) d.top();
            assertEquals(0, (int) (Integer) Device.get(AboutScreen.class, help, "page"));
            // Key code 19 is DPAD_UP, held with no key up until scrollStep reaches 8; the release
            // must bring the step back to 1.
            d.keyDown(19);
            d.require(() -> (Integer) Device.get(AboutScreen.class, help, "scrollStep") == 8, "fast scrolling");
            d.keyUp(19);
            d.require(() -> (Integer) Device.get(AboutScreen.class, help, "scrollStep") == 1, "slow scrolling");
            d.key("right-soft");
            d.require(() -> atMenu(d), "the main menu");
            d.tapMenuEntry(3);
            // Entry 3 opens a second AboutScreen on page 1; the tap near the bottom-right corner
            // closes it.
            d.require(() -> d.top() instanceof AboutScreen && d.top() != help, "the about page");
            assertEquals(1, (int) (Integer) Device.get(AboutScreen.class, d.top(), "page"));
            d.tap(Device.WIDTH - 20, Device.HEIGHT - 12);
            d.require(() -> atMenu(d), "the main menu");
        }
    }

    @Test
    public void exitAnsweredNoReturnsToMenu() {
        try (Device d = new Device()) {
            d.toMainMenu(false);
            d.tapMenuEntry(4);
            d.require(() -> d.top() instanceof ConfirmExitScreen, "the exit question");
            d.key("right-soft");
            d.require(() -> atMenu(d), "the main menu");
        }
    }

    @Test
    public void exitAnsweredYesEndsTheProcessWithStatusZero() throws Exception {
        // Forked.exit does nothing and also ends with status 0 when no exit.how is set, so the
        // printed line proves the child reached the question; the output is the message so a
        // failure shows its log.
        Forked.Result r = Forked.run("menu");
        assertTrue(r.output, r.output.contains("answering yes"));
        assertEquals(r.output, 0, r.status);
    }
}
