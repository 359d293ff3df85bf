/*
 * Exercises the preparation menu over a running stage: openPrep starts stage 10 straight from the
 * engine, closes the first hint, sets the gold and taps the menu's icon. Tests move through tabs
 * by keys and taps and check gold, skill states and the stage's values. The last test carries
 * purchases across two Devices.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrepTest {
    /** Starts stage 10 with the given gold and opens the preparation menu by its icon. */
    private static PrepScreen openPrep(Device d, int gold) {
        LevelScreen stage = d.startStage(10);
        d.closeFirstHint(stage);
        // setLevel takes the gold; getLevel reads the same amount back after the menu closes.
        stage.setLevel(gold);
        d.tap(Device.WIDTH - 17, 17);
        d.require(() -> d.top() instanceof PrepScreen, "the preparation menu");
        return (PrepScreen) d.top();
    }

    /**
     * Tabs run 0 status, 1 skills, 2 first upgrade, 3 last, and the arrow keys wrap from one end
     * to the other.
     */
    private static int tab(PrepScreen prep) {
        return (Integer) Device.get(PrepScreen.class, prep, "selectedTab");
    }

    @Test
    public void openingStopsMusicAndBackResumesTheStageWithTheUpgradeAndMusic() {
        try (Device d = new Device()) {
            d.toMainMenu(true);
            PrepScreen prep = openPrep(d, 100);
            MusicManager music = d.view.game.music;
            // Opening the menu must already have stopped the music toMainMenu(true) started; it is
            // checked again after the return.
            assertFalse(((MusicPlayer) Device.get(MusicManager.class, music, "player")).player.isPlaying());
            assertEquals(1, (int) (Integer) Device.get(PrepScreen.class, prep, "mode"));
            d.tap(Device.WIDTH / 2 + 20, 20);
            d.require(() -> tab(prep) == 2, "the first upgrade tab");
            d.key("fire");
            // 100 gold less the first upgrade's 36 leaves 64, which the stage keeps once
            // right-soft returns to it.
            d.require(() -> prep.gold == 64, "the upgrade's price paid");
            d.key("right-soft");
            d.require(() -> d.top() == LevelScreen.instance, "the stage again");
            assertEquals(520, LevelScreen.instance.player.maxHp);
            assertEquals(64, LevelScreen.instance.getLevel());
            assertTrue(((MusicPlayer) Device.get(MusicManager.class, music, "player")).player.isPlaying());
        }
    }

    @Test
    public void tabsFollowLeftRightAndTaps() {
        try (Device d = new Device()) {
            PrepScreen prep = openPrep(d, 0);
            d.key("left");
            // From tab 0 left wraps to 3, right from 3 wraps to 0, and the tap left of centre
            // picks tab 1 directly.
            d.require(() -> tab(prep) == 3, "the last tab, wrapping left");
            d.key("right");
            d.require(() -> tab(prep) == 0, "the status tab, wrapping right");
            d.tap(Device.WIDTH / 2 - 25, 20);
            d.require(() -> tab(prep) == 1, "the skills tab");
        }
    }

    @Test
    public void skillIsBoughtOnlyWithEnoughGoldThenEquippedAndTakenOff() {
        try (Device d = new Device()) {
            PrepScreen prep = openPrep(d, 150);
            d.key("right");
            d.require(() -> tab(prep) == 1, "the skills tab");
            // With 150 gold the first skill costs 100: the dialog asks, reports in state 1, and a
            // third fire closes it, leaving 50 and the skill in state 1, bought.
            d.key("fire");
            d.require(() -> d.top() instanceof PurchaseDialog, "the purchase question");
            d.key("fire");
            d.require(() -> (Byte) Device.get(PurchaseDialog.class, d.top(), "state") == 1, "the purchase report");
            d.key("fire");
            d.require(() -> d.top() == prep, "the skills list");
            assertEquals(50, prep.gold);
            assertEquals(1, prep.skillStates[0]);

            d.key("down");
            d.key("down");
            d.key("fire");
            d.require(() -> d.top() instanceof PurchaseDialog, "the purchase dialog");
            // With 50 gold the third skill's dialog opens in state 2 instead, and closing it
            // changes neither gold nor that skill's state of 0.
            assertEquals(2, (int) (Byte) Device.get(PurchaseDialog.class, d.top(), "state"));
            d.key("fire");
            d.require(() -> d.top() == prep, "the skills list");
            assertEquals(50, prep.gold);
            assertEquals(0, prep.skillStates[2]);

            d.key("up");
            d.key("up");
            d.key("fire");
            // Fire on a bought skill toggles it between 1 and 2, equipped; while equipped the
            // stage's rewards[0] reads 1.
            d.require(() -> prep.skillStates[0] == 2, "the skill equipped");
            assertEquals(1, LevelScreen.instance.getRewards()[0]);
            assertEquals(0, LevelScreen.instance.getStates()[0]);
            d.key("fire");
            d.require(() -> prep.skillStates[0] == 1, "the skill taken off");
            assertEquals(0, LevelScreen.instance.getRewards()[0]);
        }
    }

    @Test
    public void upgradePricesGrowAndShortGoldBuysNothing() {
        try (Device d = new Device()) {
            PrepScreen prep = openPrep(d, 80);
            d.tap(Device.WIDTH / 2 + 20, 20);
            d.require(() -> tab(prep) == 2, "the first upgrade tab");
            d.key("fire");
            // 80 less 36 is 44, less 42 is 2; the third press buys nothing, and the 300 ms wait
            // lets gold and skillCount0 be seen unchanged.
            d.require(() -> prep.gold == 44, "the first price, 36");
            d.key("fire");
            d.require(() -> prep.gold == 2, "the second price, 42");
            d.key("fire");
            d.wait(300);
            assertEquals(2, prep.gold);
            assertEquals(7, (int) (Integer) Device.get(PrepScreen.class, prep, "skillCount0"));
        }
    }

    @Test
    public void mainMenuAsksFirstAndNoReturnsToThePreparationMenu() {
        try (Device d = new Device()) {
            PrepScreen prep = openPrep(d, 0);
            // Right-soft answers no and brings back the same PrepScreen object; a second left-soft
            // answers yes.
            d.key("left-soft");
            d.require(() -> d.top() instanceof ConfirmExitScreen, "the question");
            d.key("right-soft");
            d.require(() -> d.top() == prep, "the preparation menu");
            d.key("left-soft");
            d.require(() -> d.top() instanceof ConfirmExitScreen, "the question");
            d.key("left-soft");
            d.require(() -> d.top() instanceof MainMenuScreen, "the main menu");
        }
    }

    @Test
    public void recordCarriesSkillsGoldAndUpgradesIntoANewActivity() {
        try (Device d = new Device()) {
            // 136 gold is exactly the 100 skill plus the 36 upgrade, so both buys leave 0.
            PrepScreen prep = openPrep(d, 136);
            d.key("right");
            d.key("fire");
            d.require(() -> d.top() instanceof PurchaseDialog, "the purchase question");
            d.key("fire");
            d.key("fire");
            d.require(() -> prep.skillStates[0] == 1, "the skill bought");
            d.key("right");
            d.key("fire");
            d.require(() -> prep.gold == 0, "the upgrade bought");
            d.key("right-soft");
            d.require(() -> d.top() instanceof LevelScreen, "the stage again");
        }
        try (Device d = new Device()) {
            d.openFirstChapter();
            // In the new Device right then fire starts stage 11, which stays shut without a
            // record, with gold 0, skill 0 unlocked and skillCount0 at 8.
            d.key("right");
            d.key("fire");
            d.require(() -> d.top() instanceof LevelScreen, "a stage that a record opens");
            assertEquals(11, LevelScreen.instance.screenIndex);
            LevelScreen stage = LevelScreen.instance;
            assertEquals(0, stage.getLevel());
            assertEquals(1, stage.player.unlockedSkills[0]);
            d.closeFirstHint(stage);
            d.tap(Device.WIDTH - 17, 17);
            d.require(() -> d.top() instanceof PrepScreen, "the preparation menu");
            assertEquals(8, (int) (Integer) Device.get(PrepScreen.class, d.top(), "skillCount0"));
            assertEquals(1, ((PrepScreen) d.top()).skillStates[0]);
        }
    }
}
