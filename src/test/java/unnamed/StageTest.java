/*
 * Plays stages through a Device helper, each test in its own try-with-resources block so the
 * device is closed afterwards. Tests mix real input (named keys, key codes held for counted
 * frames, screen taps) with direct writes to public fields such as targetX, hp, health and
 * waitTime, to reach a state without playing up to it. Private fields are read through Device.get.
 * The helpers firstCreature, boxes, stepThenDash and pageThroughTalk are shared by several tests.
 * Most stage tests call closeFirstHint right after startStage, before any input that should reach
 * the player. The boss tests call pageThroughTalk instead, and the cooldown test stops the engine
 * instead.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import com.zaldatec.ActionGameActvity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StageTest {
    /**
     * Returns the first Creature in scene-object order, or null when there is none. Callers use
     * the result unchecked, so they rely on the stage holding a creature.
     */
    private static Creature firstCreature(LevelScreen stage) {
        for (Object o : stage.stage.getObjects()) {
            if (o instanceof Creature) {
                return (Creature) o;
            }
        }
        return null;
    }

    /** Boxes of the given mode: 1 a chest of the scene, 2 a crate that falls in. */
    private static int boxes(LevelScreen stage, int mode) {
        int n = 0;
        for (Object o : stage.stage.getObjects()) {
            if (o instanceof ItemBox && ((ItemBox) o).mode == mode) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void chestOpenedByAttacksSpillsGoldThatThePlayerPicksUp() {
        try (Device d = new Device()) {
            LevelScreen stage = d.startStage(10);
            d.closeFirstHint(stage);
            // After targetX is set to 220, fire is pressed up to ten times, stopping as soon as no
            // mode-1 box is left.
            stage.player.targetX = 220;
            for (int i = 0; i < 10 && boxes(stage, 1) > 0; i++) {
                d.key("fire");
            }
            assertEquals("the chest is gone once open", 0, boxes(stage, 1));
            // The loop ends early once getLevel rises above 0, which the final check's message
            // ties to the gold being picked up.
            for (int i = 0; i < 6 && stage.getLevel() == 0; i++) {
                d.key("right");
            }
            d.require(() -> stage.getLevel() > 0, "gold picked up");
        }
    }

    @Test
    public void stageLoadsWithHintAndShowsTheAdBannerOnlyWhileOnTop() {
        try (Device d = new Device()) {
            d.toMainMenu(false);
            d.idle();
            // On the menu the banner must be hidden but already attached, so showing it later only
            // changes visibility.
            assertEquals(View.GONE, ActionGameActvity.adView.getVisibility());
            assertNotNull("the banner is in the activity's frame", ActionGameActvity.adView.getParent());
            LevelScreen stage = d.startStage(10);
            d.idle();
            assertEquals(View.VISIBLE, ActionGameActvity.adView.getVisibility());
            // Stage 10 starts with getMonsterKills at 3, and the scene list holds three objects
            // beyond two others, five in all.
            assertEquals(3, stage.getMonsterKills());
            assertEquals(3, stage.stage.getObjects().size() - 2);
            d.closeFirstHint(stage);
            d.pause();
            d.require(() -> d.top() instanceof PauseScreen, "the pause screen");
            d.idle();
            // Once the pause screen is on top, the banner is hidden again.
            assertEquals(View.GONE, ActionGameActvity.adView.getVisibility());
        }
    }

    @Test
    public void walkingJumpingAndTheCameraFollow() {
        try (Device d = new Device()) {
            LevelScreen stage = d.startStage(10);
            d.closeFirstHint(stage);
            PlayerCharacter player = stage.player;
            // The getLayer value is recorded first: twelve right presses must raise it by more
            // than 100.
            int x = player.getLayer();
            for (int i = 0; i < 12; i++) {
                d.key("right");
            }
            assertTrue(player.getLayer() > x + 100);
            int walked = player.getLayer();
            // The tap at (122, HEIGHT - 80) is the on-screen right button, and it must move the
            // player past the distance already walked.
            d.tap(122, Device.HEIGHT - 80);
            d.require(() -> player.getLayer() > walked, "a step by the on-screen right button");
            d.require(() -> (Integer) Device.get(LevelScreen.class, stage, "cameraX") > 0, "the camera following");
            // A jump must lower getRebornTime by more than 20 from this value, and landing must
            // bring it back within 1 with state back to 0.
            int ground = player.getRebornTime();
            d.keyDown(19);
            d.require(() -> player.getRebornTime() < ground - 20, "a jump");
            d.keyUp(19);
            d.require(() -> Math.abs(player.getRebornTime() - ground) <= 1 && player.state == 0, "the landing");
        }
    }

    /** A step, then a second press at once: a dash, held for the given frames. */
    private static void stepThenDash(Device d, int key, int frames) {
        // Holds the key for three frames and releases it for one before pressing again. The key is
        // still down on return, so each caller must release it.
        d.keyDown(key);
        d.frames(3);
        d.keyUp(key);
        d.frames(1);
        d.keyDown(key);
        d.frames(frames);
    }

    @Test
    public void aDashCutShortLeavesTheNextDashItsFullLength() {
        try (Device d = new Device()) {
            LevelScreen stage = d.startStage(10);
            d.closeFirstHint(stage);
            PlayerCharacter player = stage.player;
            player.targetX = 40;
            int left = KeyEvent.KEYCODE_DPAD_LEFT;
            // Holding the second press for six frames puts the player in state 6, and releasing it
            // plus two frames brings state back to 0.
            stepThenDash(d, left, 6);
            assertEquals("the dash", 6, player.state);
            d.keyUp(left);
            d.frames(2);
            assertEquals("letting go ends it", 0, player.state);
            stepThenDash(d, left, 1);
            // The second dash is held only through stepThenDash's one frame, then counted frame by
            // frame while state stays 6. The cap of 40 keeps a dash that never ends from looping
            // forever. 17 is the expected full length, so an early-ended first dash must not
            // shorten the second.
            int frames = 0;
            while (player.state == 6 && frames < 40) {
                frames++;
                d.frames(1);
            }
            d.keyUp(left);
            assertEquals("frames in the second dash", 17, frames);
        }
    }

    @Test
    public void enemiesHurtThePlayerAndDieToAttacksAndCount() {
        try (Device d = new Device()) {
            LevelScreen stage = d.startStage(10);
            d.closeFirstHint(stage);
            PlayerCharacter player = stage.player;
            Creature enemy = firstCreature(stage);
            // Standing 40 px left of the first creature lets it strike, and any drop of hp below
            // 500 counts as the hit.
            player.targetX = enemy.getLayer() - 40;
            d.require(() -> player.hp < 500, "an enemy's hit");
            // waitTime is set to 4 so that the next kill is the fifth. Fire is pressed until
            // waitTime changes, and it must become 5, with the enemy dead and one mode-2 crate
            // spawned.
            player.waitTime = 4;
            for (int i = 0; i < 40 && player.waitTime == 4; i++) {
                d.key("fire");
            }
            assertEquals(5, player.waitTime);
            assertTrue(enemy.health <= 0);
            assertEquals("the fifth kill's reinforcement crate", 1, boxes(stage, 2));
            d.require(() -> (Boolean) Device.get(LevelScreen.class, stage, "showRankDialog"), "the reward hint");
        }
    }

    @Test
    public void reachingTheKillTargetOpensThePortalToTheNextStage() {
        try (Device d = new Device()) {
            LevelScreen stage = d.startStage(10);
            d.closeFirstHint(stage);
            PlayerCharacter player = stage.player;
            // waitTime 3 with one press toward targetX 1000 must set paused, which the message
            // ties to the clear banner and portal. Up to thirty more right presses then lead to
            // PrepScreen.
            player.waitTime = 3;
            player.targetX = 1000;
            d.key("right");
            d.require(() -> stage.paused, "the stage-clear banner and portal");
            for (int i = 0; i < 30 && !(d.top() instanceof PrepScreen); i++) {
                d.key("right");
            }
            d.require(() -> d.top() instanceof PrepScreen, "the preparation menu between stages");
            // The preparation screen's private mode must be 2 here. right-soft then starts a new
            // LevelScreen instance whose screenIndex is 11, one past stage 10.
            assertEquals(2, (int) (Integer) Device.get(PrepScreen.class, d.top(), "mode"));
            d.key("right-soft");
            d.require(() -> d.top() instanceof LevelScreen && LevelScreen.instance != stage, "the next stage");
            assertEquals(11, LevelScreen.instance.screenIndex);
        }
    }

    /** A boss stage opens with the boss's talk, which holds input until fire has paged through it. */
    private static void pageThroughTalk(Device d, LevelScreen stage) {
        // inputEnabled must first be false. Up to ten fire presses page the talk, and input must
        // be enabled afterwards.
        d.require(() -> !(Boolean) Device.get(LevelScreen.class, stage, "inputEnabled"), "the boss's talk");
        for (int pages = 0; pages < 10 && !(Boolean) Device.get(LevelScreen.class, stage, "inputEnabled"); pages++) {
            d.key("fire");
        }
        assertTrue((Boolean) Device.get(LevelScreen.class, stage, "inputEnabled"));
    }

    @Test
    public void bossTalkThenBossDefeatOpensTheWayOn() {
        try (Device d = new Device()) {
            // Stage 15 must be a boss stage, and its first creature kind 20, the lowest kind
            // StageDataTest allows on boss stages.
            LevelScreen stage = d.startStage(15);
            assertTrue(stage.stage.isBoss());
            pageThroughTalk(d, stage);
            Creature boss = firstCreature(stage);
            assertEquals(20, boss.kind);
            stage.player.targetX = boss.getLayer() - 60;
            // With health set to 1 one hit kills. The loop stops as soon as health is 0 or below,
            // or after forty presses.
            boss.health = 1;
            for (int i = 0; i < 40 && boss.health > 0; i++) {
                d.key("fire");
            }
            d.require(() -> stage.player.summonReady, "the boss's defeat");
            assertFalse(stage.getCombos().isEmpty());
            // getCombos entries are cast to Sprite as the boss's gold, and each must lie within 40
            // px of the boss's last getLayer value.
            for (Object coin : stage.getCombos()) {
                assertTrue("the boss's gold falls where it dies", Math.abs(((Sprite) coin).getX() - boss.getLayer()) <= 40);
            }
            // One right press after the defeat must set paused, which the message ties to the
            // portal opening.
            d.key("right");
            d.require(() -> stage.paused, "the portal");
        }
    }

    @Test
    public void finalBossDefeatLeadsToTheClosingStoryAndTheMenu() {
        try (Device d = new Device()) {
            // Stage 45 holds boss kind 23. Fire is pressed until StoryScreen is on top, and
            // right-soft then goes from the story to MainMenuScreen.
            LevelScreen stage = d.startStage(45);
            pageThroughTalk(d, stage);
            Creature boss = firstCreature(stage);
            assertEquals(23, boss.kind);
            stage.player.targetX = boss.getLayer() - 60;
            boss.health = 1;
            for (int i = 0; i < 40 && !(d.top() instanceof StoryScreen); i++) {
                d.key("fire");
            }
            d.require(() -> d.top() instanceof StoryScreen, "the closing story");
            d.key("right-soft");
            d.require(() -> d.top() instanceof MainMenuScreen, "the main menu");
        }
    }

    /**
     * The engine is stopped and the boss alone is stepped, frame by frame, with the player kept
     * 130 px away whenever the boss stands, so that it keeps choosing its ranged attack.
     */
    @Test
    public void finalBossRestsAfterEveryRangedAttackNotOnlyTheFirst() {
        try (Device d = new Device()) {
            LevelScreen stage = d.startStage(45);
            // With the game stopped, only boss.update advances anything, so frames are counted
            // exactly. The player is moved to 130 px left whenever the boss is in state 0.
            Device.stop(d.view.game);
            Creature boss = firstCreature(stage);
            int[] rests = new int[3];
            int cooldowns = 0;
            // The loop is capped at 5000 frames so a boss that never cools down fails the count
            // instead of hanging.
            for (int frame = 0; frame < 5000 && cooldowns < 3; frame++) {
                if (boss.state == 0) {
                    stage.player.targetX = boss.getLayer() - 130;
                }
                // A cooldown starts on the frame onCooldown turns from false to true. Later frames
                // that are on cooldown with state 0 add to the rest of the current cooldown, so
                // rests[0] belongs to the first.
                boolean resting = boss.onCooldown;
                boss.update(0, 0, 0);
                if (boss.onCooldown && !resting) {
                    cooldowns++;
                } else if (boss.onCooldown && boss.state == 0) {
                    rests[cooldowns - 1]++;
                }
            }
            // The loop ends on the frame the third cooldown starts, so only the first two rests
            // are complete. Both must last 52 idle frames.
            assertEquals(3, cooldowns);
            assertEquals("idle frames of the first rest", 52, rests[0]);
            assertEquals("idle frames of the second rest", 52, rests[1]);
        }
    }

    @Test
    public void losingAllHpLeadsToGameOverWhoseContinueRestartsTheStage() {
        try (Device d = new Device()) {
            LevelScreen stage = d.startStage(10);
            d.closeFirstHint(stage);
            // With hp at 1, one enemy hit brings game over. right-soft twice leads through
            // PrepScreen to a new instance of stage 10.
            stage.player.hp = 1;
            stage.player.targetX = firstCreature(stage).getLayer() - 40;
            d.require(() -> d.top() instanceof GameOverScreen, "game over");
            d.wait(2000);
            d.key("right-soft");
            d.require(() -> d.top() instanceof PrepScreen, "the preparation menu");
            d.key("right-soft");
            d.require(() -> d.top() instanceof LevelScreen && LevelScreen.instance != stage, "the stage again");
            assertEquals(10, LevelScreen.instance.screenIndex);
        }
    }

    @Test
    public void gameOverMainMenuReturnsToTheMenu() {
        try (Device d = new Device()) {
            LevelScreen stage = d.startStage(10);
            d.closeFirstHint(stage);
            // hp set straight to 0, with no hit, must also reach GameOverScreen. After the wait,
            // left-soft leads to the main menu.
            stage.player.hp = 0;
            d.require(() -> d.top() instanceof GameOverScreen, "game over");
            d.wait(2000);
            d.key("left-soft");
            d.require(() -> d.top() instanceof MainMenuScreen, "the main menu");
        }
    }

    @Test
    public void pausingStopsTheMusicAndBackToGameReplaysIt() {
        try (Device d = new Device()) {
            d.toMainMenu(true);
            LevelScreen stage = d.startStage(10);
            MusicManager music = d.view.game.music;
            d.pause();
            d.require(() -> d.top() instanceof PauseScreen, "the pause screen");
            // The MediaPlayer inside MusicManager's private player is dereferenced unchecked, so
            // after toMainMenu(true) music must exist. It must stop on pause.
            assertFalse(((MusicPlayer) Device.get(MusicManager.class, music, "player")).player.isPlaying());
            d.resume();
            // After resume, the tap near the bottom-right corner returns to the same stage object,
            // and the music must play again.
            d.tap(Device.WIDTH - 10, Device.HEIGHT - 10);
            d.require(() -> d.top() == stage, "the stage again");
            assertTrue(((MusicPlayer) Device.get(MusicManager.class, music, "player")).player.isPlaying());
        }
    }

    @Test
    public void equippedSkillCostsManaAndFullRageTransformsUntilTheTimeRunsOut() {
        try (Device d = new Device()) {
            LevelScreen stage = d.startStage(10);
            d.closeFirstHint(stage);
            // Setting the first slot of states and rewards to 1 lets the tap at (20, 80) use a
            // skill, which must lower mana.
            stage.setStates(new int[]{1, 0, 0, 0, 0, 0});
            stage.setRewards(new int[]{1, 0, 0, 0, 0, 0});
            PlayerCharacter player = stage.player;
            int mana = player.mana;
            d.tap(20, 80);
            d.require(() -> player.mana < mana, "the skill's mana cost");
            // Full rage must raise the rage hint. right-soft is pressed before the tap at (WIDTH /
            // 2 - 40, 30) that transforms the player.
            player.rage = 100;
            d.require(() -> (Boolean) Device.get(LevelScreen.class, stage, "showScoreDialog"), "the rage hint");
            d.key("right-soft");
            int power = player.attackPower;
            d.tap(Device.WIDTH / 2 - 40, 30);
            d.require(() -> player.transformed, "the transformation");
            // The transformation adds exactly 10 to attackPower. Forcing timeLeft to 0 must end it
            // and restore the exact value held before.
            assertEquals(power + 10, player.attackPower);
            player.timeLeft = 0;
            d.require(() -> !player.transformed, "the transformation's end");
            assertEquals("the end takes back only what the transformation gave", power, player.attackPower);
        }
    }
}
