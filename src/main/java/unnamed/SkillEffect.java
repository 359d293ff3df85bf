/*
 * Drives one skill effect cast by a PlayerCharacter. update picks an animation for the effect type
 * and applies damage, freeze or stun to Creatures found on the stage, and draw moves the
 * projectile types and ends them after a fixed number of frames. Type 1 turns into type 11 once
 * its first animation ends, and type 2 heals instead of hitting. An effect ends by setting the
 * owner's actionReady and removing itself, or all of the owner's effects, from the player's list.
 * Hits also raise the owner's rage, capped at 100.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

public final class SkillEffect {

    /**
     * The effect type passed to the constructor; type 1 rewrites it to 11 mid-flight.
     */
    private int type;
    /**
     * Incremented both by hits in update and by draw calls for types 3 and 11, so one counter
     * serves as hit count and frame count.
     */
    private int hitCount;
    /**
     * Rolled only for type 5, in the range 0 to 99; values 0 to 5 freeze enemies, and every enemy
     * hit by one effect shares the same roll.
     */
    private int randomRoll;
    private int direction;
    private int posY;
    private int posX;
    /**
     * Assigned for types 4, 5 and 11 just before it is applied; no other type assigns it.
     */
    private int damage;
    private int frameIndex;
    private Animation[] frames;
    private Animation currentFrame;
    private PlayerCharacter owner;
    private static Random random = new Random();

    /**
     * posY depends on the type: type 4 starts at a fixed 25 and falls, type 5 sits 10 below y,
     * type 1 sits 30 below y, and the others use y. posX is not set here; setPosX supplies it.
     */
    public SkillEffect(GameEngine game, PlayerCharacter player, int y, int dir, int effectType) {
        switch (effectType) {
            case 4: // '\004'
                posY = 25;
                break;

            case 5: // '\005'
                randomRoll = Math.abs(random.nextInt(100));
                posY = y + 10;
                break;

            case 1: // '\001'
                posY = y + 30;
                break;

            case 2: // '\002'
            case 3: // '\003'
            default:
                posY = y;
                break;
        }
        owner = player;
        type = effectType;
        direction = dir;
        hitCount = 0;
        frames = new Animation[10];
        initFrames(effectType);
    }

    /**
     * Loads ten animations in pairs: an odd slot falls back to a copy of the even slot before it,
     * and an empty even slot is mirrored from the odd one.
     */
    private void initFrames(int effectType) {
        for (int i = 0; i < frames.length; i += 2) {
            frames[i] = Animation.load((new StringBuilder("s0")).append(effectType).append("_").append(i).toString());
            frames[i + 1] = Animation.loadOrCopy((new StringBuilder("s0")).append(effectType).append("_").append(i + 1).toString(), frames[i]);
            if (frames[i] == null && frames[i + 1] != null)
                frames[i] = Animation.mirroredCopy(frames[i + 1]);
        }
    }

    public final void update() {
        switch (type) {
            // Type 4 uses pair 0/1 while falling and pair 2/3 after landing, and it ends when the
            // landing animation finishes.
            case 4: // '\004'
                if (direction == 2)
                    frameIndex = 0;
                else
                    frameIndex = 1;
                // posY is moved down 30 per draw call; once it passes spawnY - 10 the second
                // frame pair takes over.
                if (posY > LevelScreen.instance.player.spawnY - 10)
                    if (direction == 2)
                        frameIndex = 2;
                    else
                        frameIndex = 3;
                currentFrame = frames[frameIndex];
                if ((frameIndex == 2 || frameIndex == 3) && currentFrame.isLastFrame()) {
                    LevelScreen.instance.player.removeEffect(this);
                    owner.actionReady = true;
                }
                break;

            // When the cast animation ends, the effect switches to pair 2/3, moves 30 left or 35
            // right and 20 up, and becomes type 11, which then moves in draw.
            case 1: // '\001'
                if (direction == 2)
                    frameIndex = 0;
                else
                    frameIndex = 1;
                currentFrame = frames[frameIndex];
                if (currentFrame.isLastFrame()) {
                    if (direction == 2)
                        frameIndex = 2;
                    else
                        frameIndex = 3;
                    currentFrame = frames[frameIndex];
                    if (direction == 2)
                        posX -= 30;
                    else
                        posX += 35;
                    posY -= 20;
                    type = 11;
                }
                break;

            // Type 3 tracks the owner's spawnY on every update; its frame choice is the reverse of
            // types 4, 1 and 5 for the same direction.
            case 3: // '\003'
                if (direction == 2)
                    frameIndex = 1;
                else
                    frameIndex = 0;
                posY = owner.spawnY;
                currentFrame = frames[frameIndex];
                break;

            // Type 5 plays pair 2/3 once and then ends itself.
            case 5: // '\005'
                if (direction == 2)
                    frameIndex = 2;
                else
                    frameIndex = 3;
                currentFrame = frames[frameIndex];
                if (currentFrame.isLastFrame()) {
                    owner.actionReady = true;
                    LevelScreen.instance.player.removeEffect(this);
                }
                break;

            case 2: // '\002'
                if (direction == 2)
                    frameIndex = 1;
                else
                    frameIndex = 0;
                currentFrame = frames[frameIndex];
                if (currentFrame.isLastFrame()) {
                    // Heals 20% of maxHp, capped at maxHp: with maxHp 100, hp 70 becomes 90, but
                    // hp 90 would reach 110 and is set to 100.
                    int healTotal = (int) (owner.hp + owner.maxHp * 0.20000000000000001D);
                        if (healTotal > owner.maxHp) {
                            owner.hp = owner.maxHp;
                        } else {
                            owner.hp = (int) (owner.maxHp * 0.20000000000000001D + owner.hp);
                        }
                    owner.actionReady = true;
                    owner.effects.removeAllElements();
                }
                break;
        }
        // Types 1 and 2 never hit enemies; type 1 starts hitting only after it becomes type 11.
        if (type != 1 && type != 2) {
            Vector vector = LevelScreen.instance.stage.getObjects();
            for (int i = 0; i < vector.size(); i++) {
                Object entity = vector.elementAt(i);
                if (entity instanceof Creature) {
                    Creature enemy = (Creature) entity;
                    int enemyX = enemy.getLayer();
                    int enemyY = enemy.getRebornTime();
                    // Enemies with teleporting set are never hit by any skill.
                    if (!enemy.teleporting)
                        if (type == 4 || type == 5) {
                            int playerY = LevelScreen.instance.player.spawnY;
                            int playerX = LevelScreen.instance.player.getLayer();
                            int range;
                            if (type == 5)
                                range = 220;
                            else
                                range = 160;
                            if (enemyX > playerX - range && enemyX < playerX + range && posY >= playerY) {
                                if (type == 4) {
                                    // Type 4 deals double attackPower. Type 5 deals 1.2 times
                                    // attackPower, truncated, so an attackPower of 25 gives 30.
                                    damage = owner.attackPower * 2;
                                } else
                                    {
                                        damage = (int) (owner.attackPower + owner.attackPower * 0.20000000000000001D);
                                    }
                                // Enemies in state 3 or 4 are skipped, so a hit that sets state 3
                                // keeps that enemy from being hit again on later updates while it
                                // stays in that state.
                                if (enemy.state != 4 && enemy.state != 3 && posY >= owner.spawnY) {
                                    if (type == 5) {
                                        // Six of the hundred possible rolls freeze for 3000; the
                                        // rest knock the enemy into state 3.
                                        if (randomRoll <= 5) {
                                            enemy.freezeTimer = 3000;
                                            enemy.resetState((byte) 7);
                                        } else {
                                            enemy.resetState((byte) 3);
                                        }
                                    } else {
                                        enemy.resetState((byte) 3);
                                    }
                                        // Rage rises by rageGain per enemy hit and is capped at
                                        // 100, so rage 95 with a gain of 10 becomes 100.
                                        if (owner.rage + owner.rageGain > 100) {
                                            owner.rage = 100;
                                        } else {
                                            owner.rage = owner.rage + owner.rageGain;
                                        }
                                    enemy.showBubble = true;
                                    enemy.applyDamage(damage);
                                }
                            }
                        } else if (currentFrame.hitTest(enemyX - posX, enemyY - (type != 3 ? posY : posY + 20), 50, 10) && enemy.state != 4) {
                            switch (type) {
                                case 11: // '\013'
                                    damage = (int) (owner.attackPower + owner.attackPower * 0.20000000000000001D);
                                    break;
                            }
                            if (owner.rage + owner.rageGain > 100) {
                                owner.rage = 100;
                            } else {
                                owner.rage = owner.rage + owner.rageGain;
                            }
                            enemy.showBubble = true;
                            enemy.applyDamage(damage);
                            // Type 3 freezes for 5000 on every hit. Because draw also increments
                            // hitCount, the end check below counts hits and drawn frames together.
                            if (type == 3) {
                                enemy.freezeTimer = 5000;
                                enemy.resetState((byte) 7);
                            } else {
                                enemy.resetState((byte) 3);
                            }
                            if (type == 3) {
                                if (hitCount++ > 3) {
                                    hitCount = 0;
                                    owner.actionReady = true;
                                    owner.effects.removeAllElements();
                                }
                            } else
                            if (type == 11) {
                                enemy.stunTimer = 3000;
                                enemy.stunned = true;
                                owner.actionReady = true;
                                owner.effects.removeAllElements();
                            }
                        }
                }
            }

        }
        // The animation advances once per update, after hits have been tested against the current
        // frame.
        if (currentFrame != null)
            currentFrame.nextFrame();
    }

    /**
     * For type 1 the start point is placed 20 ahead of pos in the facing direction, 20 to the left
     * when direction is 2; because the type is set by the constructor, this offset applies
     * whenever setPosX runs after construction.
     */
    public final void setPosX(int pos) {
        posX = pos;
        if (type == 1)
            if (direction == 2)
                posX = pos - 20;
            else
                posX = pos + 20;
    }

    public final void draw(Painter g, int camX, int camY) {
        if (currentFrame != null)
            switch (type) {
                case 4: // '\004'
                    // Type 4 drops 30 per draw until it reaches the player's spawnY. Starting at
                    // 25 with spawnY 200, it passes 175 and reaches 205 on the sixth draw, which
                    // is also past the 190 threshold that update uses to switch to the landing
                    // frames.
                    if (LevelScreen.instance.player.spawnY > posY)
                        currentFrame.draw(posX - camX, (posY += 30) - camY, g);
                    else
                        currentFrame.draw(posX - camX, posY + 5 - camY, g);
                    break;

                case 2: // '\002'
                    // Type 2 is drawn at the owner's current getLayer and getRebornTime position,
                    // so it follows the owner rather than using posX and posY.
                    currentFrame.draw(owner.getLayer() - camX, owner.getRebornTime() - camY, g);
                    break;

                case 5: // '\005'
                    currentFrame.draw(posX - camX, posY - camY, g);
                    break;

                case 3: // '\003'
                    // Type 3 flies 10 pixels per draw for 20 draws, 200 pixels in all, then
                    // releases the owner and clears all of the owner's effects.
                    if (hitCount++ < 20) {
                        if (direction == 3)
                            posX = posX + 10;
                        else
                            posX = posX - 10;
                        currentFrame.draw(posX - camX, posY - camY + 10, g);
                    } else {
                        owner.actionReady = true;
                        owner.effects.removeAllElements();
                    }
                    break;

                case 1: // '\001'
                    currentFrame.draw(posX - camX, posY - camY, g);
                    break;

                case 11: // '\013'
                    // Type 11 moves the same way as type 3 but is drawn 20 higher.
                    if (hitCount++ < 20) {
                        if (direction == 3)
                            posX = posX + 10;
                        else
                            posX = posX - 10;
                        currentFrame.draw(posX - camX, posY - camY - 20, g);
                    } else {
                        owner.actionReady = true;
                        owner.effects.removeAllElements();
                    }
                    break;
            }
    }
}
