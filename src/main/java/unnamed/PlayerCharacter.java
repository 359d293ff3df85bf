/*
 * Runs the player-controlled fighter for one level as a numbered state machine: each update reads
 * key codes, touch coordinates and InputState, steps the current state (stand, walk, hurt, dying,
 * attack, jump, dash, transforming, slide attack, transform ending, skill cast), then resolves
 * tile collisions, gravity and pickups before calling Enemy.update. changeState is where facing
 * and state change together, and it picks the animation from a 52-slot table loaded in pairs: even
 * slots for facing 2 (left), odd slots for facing 3 (right). Attacks and skills work on
 * StageManager's object list and the shared LevelScreen.instance for HUD, combo, exit and score
 * updates. SkillEffect objects kept in effects are updated and drawn alongside the player. Stage
 * exits and death write position and time back into stats before switching to PrepScreen or
 * GameOverScreen.
 */
package unnamed;

import java.util.Vector;

/**
 * Uses the inherited targetX and rebornTime as the horizontal and vertical position throughout;
 * setLayer writes both.
 */
public final class PlayerCharacter extends Enemy
{
    /**
     * State code 0 to 10, in the order listed for the state machine. Change it through changeState
     * or resetState so that the animation follows.
     */
    public byte state;

    /**
     * Updates since the last leftward walk. Pressing left while standing with this under 4 starts
     * a left dash. Setting it to 5 on landing, on a hurt frame or on a jump boost disarms that
     * dash.
     */
    private int pressFrames;

    /**
     * Right-hand counterpart of pressFrames: walking right resets it, and a quick second right
     * press dashes right.
     */
    private int releaseFrames;

    /**
     * Horizontal speed in pixels per update, applied by the movement step at the end of update;
     * negative moves left.
     */
    private int velX;

    /**
     * Vertical speed in pixels per update, negative upward. Gravity caps it at 16, but the jump
     * table in state 5 can raise it to 30.
     */
    private int velY;
    
    /**
     * Skill ids last read from slots 0, 1 and 2 of LevelScreen's state array; slots 3 to 5 all
     * store into selectedItem.
     */
    private int slot1Item;
    
    private int slot2Item;
    
    private int slot3Item;
    
    private int selectedItem;
    
    /**
     * Transform time bar width out of 96 pixels, timeLeft scaled by maxTime.
     */
    public int timeBarWidth;

    /**
     * Set to 10000 by skill 0 and lowered by screen.frameDelay each update. boostActive is cleared
     * on the first update after it reaches zero or below.
     */
    private int boostTimer;
    
    /**
     * Counts updates in the dying state; the game-over switch waits until it passes 15.
     */
    private int deathTimer;

    /**
     * Start x for projectile skills, reset to targetX before skill input each update. The sweep's
     * final line also uses it as a moving cursor.
     */
    private int projectileX;

    /**
     * Set by an attack press and cleared by the first creature hit in state 4, so one press
     * damages at most one creature.
     */
    private boolean attackQueued;
    
    /**
     * Shared update counter for whirlwind and sweep. Effect spawns are keyed to its values, and it
     * returns to 0 when the skill ends at step 25 or 38.
     */
    private int effectStep;

    /**
     * Slot of the last combo attack animation (even index). 0 means the next attack starts the
     * cycle from its first slot.
     */
    private int attackAnimIndex;
    
    /**
     * Dash length counter; the dash ends after 16 updates.
     */
    private int recoilTimer;

    /**
     * Transform time left in updates. It starts at stats[4]*20 and drops by one per update while
     * transformed.
     */
    public int timeLeft;

    /**
     * True from the start of a jump until the single mid-air boost that resets velY to the top of
     * the jump table.
     */
    private boolean chargeStarted;
    
    public boolean boostActive;
    
    private int mapX;
    
    /**
     * Whirlwind (skill 4) and sweep (skill 5) run while these are set. While either is set,
     * advanceAnimation is skipped and state 10 steps the animation itself.
     */
    boolean whirlwindActive;

    boolean sweepAttackActive;
    
    public int hp;
    
    private int entryX;

    private int entryY;
    
    /**
     * 3 for an attack begun during a jump, otherwise 0. changeState uses 3 to pick one fixed
     * air-attack animation instead of the ground combo.
     */
    private int attackKind;
    
    /**
     * Target box size for attack hit tests. State 4 sets it per creature kind, and the slide
     * attack reuses whatever it last held.
     */
    private int hitboxWidth;
    
    private int hitboxHeight;
    
    /**
     * Rage: hits add rageGain up to 100, and transforming needs 100.
     */
    public int rage;
    
    /**
     * Counts updates after a direction press made outside walking. A fire press while it is still
     * 4 or less gives the slide attack; after that, fire gives a normal attack.
     */
    private int jumpGrace;

    public boolean transformed;

    /**
     * Bar targets out of 96 pixels, recomputed from hp, mana and rage; the drawn widths ease
     * toward them.
     */
    private int hpBarTarget;
    
    /**
     * Player box that enterNextStage tests against the exit: 30x50, or 50x80 when transformed.
     */
    private int hitWidth;
    
    private int hitHeight;
       
    private int mpBarTarget;
    
    private int rageBarTarget;

    /**
     * Shared frame counter for uncollected drops; once it passes 150, one drop is removed and the
     * count restarts.
     */
    private int pickupTimeout;
    
    /**
     * Drawn bar widths out of 96 pixels, eased toward their targets near the end of each update.
     */
    public int hpBarWidth;

    public int mpBarWidth;

    public int rageBarWidth;
    
    /**
     * Updates since the last hit. A hit while it is under 20 extends the combo; past 20, the combo
     * HUD is hidden.
     */
    private int comboTimer;
    
    private int comboCount;
    
    /**
     * Updates spent outside state 4; once it passes 4, the combo restarts.
     */
    private int attackFrame;
    
    /**
     * Consumed by the hurt state, which subtracts lastDamage once and clears it.
     */
    boolean hitPending;
    
    private boolean overlapping;

    /**
     * Cleared when a jump starts from standing and set again on landing. Only the jump from
     * standing checks it.
     */
    private boolean canJump;

    /**
     * Jump velocity curve. Each update in state 5 raises velY to the first entry above it, so a
     * jump steps from -16 up to 30.
     */
    private byte[] jumpVelocities;
    
    /**
     * Push direction in the hurt state: 2 pushes left and ends facing 3; any other value pushes
     * right or not at all and ends facing 2.
     */
    byte moveDirection;
    
    /**
     * Full transform time in updates, stats[4]*20; the divisor of timeBarWidth.
     */
    public int maxTime;
    
    public int maxHp;

    public int attackPower;

    public int mana;

    public int maxMana;

    /**
     * Damage per hit while transformed, used instead of attackPower; from stats[5].
     */
    public int transformDamage;
    
    /**
     * From stats[10]; handed to GameOverScreen on death.
     */
    public int summonId;
        
    /**
     * Restart position (stats 6 and 7 at construction), written back into stats on death.
     */
    private int startX;
    
    int spawnY;

    private int startY;
    
    /**
     * Six flags. A positive entry turns item boxes of type index+4 into type 16, and walker
     * pickups 4 to 9 set entries 0 to 5 to 1.
     */
    public int[] unlockedSkills;
    
    private boolean stunned;
    
    /**
     * Right limit on boss stages: recomputed as the kind 101 creature's x minus 50 whenever moving
     * right. It also bounds rightward knockback.
     */
    private int bossLimitX;
    
    private int rageMax;
    
    /**
     * Updates into the hurt state; damage is applied only during the first 8.
     */
    int hurtTimer;
    
    public int rageGain;
    
    /**
     * 52 animations indexed by changeState: the even slot for facing 2, the next odd slot for
     * facing 3.
     */
    private Animation[] animations;
    
    private Animation currentAnim;

    public int[] itemCounts;
    
    /**
     * Most recently spawned effect. Once any skill has spawned one, it is non-null, which enables
     * the effect loops in update and draw.
     */
    private SkillEffect currentEffect;
    
    /**
     * Array shared between screens: 0 max hp, 1 attack, 2 max mana, 3 rage gain, 4 time in units
     * of 20 updates, 5 transform damage, 6 and 7 position, 10 summon id. Stage exit and death
     * write 4, 6 and 7 back.
     */
    public int[] stats;
    
    /**
     * Skill and attack input are read only while this is true. Casting a projectile skill, or
     * running whirlwind or sweep, clears it.
     */
    boolean actionReady;

    int frameCount;

    int score;

    private GameEngine screen;

    private StageManager tileMap;

    /**
     * Must be true, along with LevelScreen paused, for enterNextStage to switch screens.
     */
    public boolean portalReady;
    
    /**
     * Compared with LevelScreen's monster kill count: on non-boss stages the exit is checked once
     * this is at least that count.
     */
    public int waitTime;
    
    /**
     * Live SkillEffect objects, updated and drawn each frame until removeEffect takes them out.
     */
    Vector effects;
    
    /**
     * On boss stages the exit is checked only while this is true.
     */
    boolean summonReady;
    
    
    
    /**
     * The defaults set first are partly replaced from stats, which needs at least 11 entries.
     * update divides by maxTime, maxHp and maxMana (from stats 4, 0 and 2), so these must be
     * nonzero. Example: stats[4] = 10 gives 200 updates of transformation. The player starts
     * facing 3 with animation slot 1.
     */
    public PlayerCharacter(GameEngine screen, StageManager tileMap, short kind, String name, short spriteSet, int[] stats, int[] unlockedSkills)
    {
    	this.state  = 0;
    	this.timeLeft = 200;
    	this.chargeStarted = false;
    	this.hp = 100;
    	this.jumpGrace = 3;
    	this.transformed = false;
    	this.hpBarTarget = 0;
    	this.maxTime =0;
    	this.canJump =true;
    	this.hitPending = false;
    	this.jumpVelocities = new byte[]{-16, -15, -14, -13, -12, -9, -5, 0, 0, 1, 5, 10, 20, 30};
    	this.unlockedSkills = new int[6];
    	this.stunned = false;
    	this.bossLimitX = '\u2710';
    	this.rageMax =100;
    	this.rageGain = 5;
    	this.itemCounts = new int[10];
    	this.currentEffect = null;
    	this.actionReady = true;
    	this.frameCount = 0;
    	this.portalReady = false;
    	this.waitTime = 0;
    	this.effects = new Vector();
    	this.summonReady = false;
    	this.screen = screen;
    	this.tileMap = tileMap;
        this.name = name;
        this.stats = stats;
        this.unlockedSkills = unlockedSkills;
        this.maxHp = this.hp = this.stats[0];
        this.attackPower = this.stats[1];
        this.maxMana = this.mana = this.stats[2];
        this.rageGain = this.stats[3];
        // Time is kept in stats in units of 20 updates; stage exit and death divide by 20 to store
        // it back.
        this.maxTime = this.timeLeft = this.stats[4] * 20;
        this.transformDamage = this.stats[5];
        this.summonId = this.stats[10];
        this.startX = stats[6];
        this.targetX = this.startX;
        this.startY = this.spawnY = stats[7];
        this.rebornTime = this.startY;
        this.baseRebornTime = stats[7];
        this.animations = new Animation[52];
        // Must run before animations[1] is read on the next line.
        this.loadAnimations(spriteSet);
        this.currentAnim = this.animations[1];
        this.direction = 3;
    }

    /**
     * Does nothing when both direction and state already match, so the running animation keeps
     * playing, and the attack combo advances only when state 4 is entered afresh. Otherwise it
     * picks an even slot for the new state and adds 1 for facing 3. It keeps the previous
     * animation if that slot is null and rewinds the chosen one to frame 0.
     */
    private void changeState(byte newDirection, byte newState) {
        if (newDirection != this.direction || newState != this.state) {
            this.direction = newDirection;
            this.state = newState;
            byte animIndex;
            switch(newState) {
                case 0:
                    animIndex = this.transformed ? (byte)24 : 0;
                    break;
                case 1:
                    animIndex = this.transformed ? (byte)26 : 2;
                    break;
                case 2:
                    animIndex = this.transformed ? (byte)42 : 20;
                    break;
                case 3:
                    animIndex = 22;
                    break;
                case 4:
                    // untransformed attack combo
                    if (!this.transformed) {
                        // An air attack (attackKind 3) uses one fixed slot, 48 with boost or 10
                        // without, and does not touch the combo.
                        if(this.attackKind==3){
                            if(this.boostActive) {
                                animIndex =48;
                            }else {
                                animIndex =10;
                            }
                        }else {
                            // Restarting attackFrame makes the combo window in update count from
                            // this attack.
                            this.attackFrame = 0;
                            // With boost the slot cycles 44, 46, 48, 44; a fresh start (index 0)
                            // begins at 44.
                            if(this.boostActive) {
                                if(this.attackAnimIndex==0) {
                                    this.attackAnimIndex=44;
                                }else {
                                    if(this.attackAnimIndex<48) {
                                        this.attackAnimIndex+=2;
                                    }else {
                                        this.attackAnimIndex = 44;
                                    }
                                }
                                
                            }else {
                                // Without boost it cycles 6, 8, 10, 6. Example: starting from 0,
                                // three attacks give 6, 8 and 10, and a fourth goes back to 6.
                                if(this.attackAnimIndex==0||this.attackAnimIndex>=10) {
                                    this.attackAnimIndex=6;
                                }else {
                                    this.attackAnimIndex+=2;
                                }
                            }
                            animIndex = (byte)this.attackAnimIndex;
                        }
                    }else {
                        // transformed attack combo
                        if(this.attackKind==3) {
                            animIndex =32;
                        }else {
                            this.attackFrame = 0;
                            // The transformed combo cycles 30, 32, 34, 30 in the same way.
                            if(this.attackAnimIndex==0||this.attackAnimIndex>=34) {
                                this.attackAnimIndex=30;
                            }else {
                                this.attackAnimIndex+=2;
                            }
                            animIndex = (byte)this.attackAnimIndex;
                        }
                    }
                    break;
                case 5:
                    animIndex = this.transformed ? (byte)38 : 16;
                    break;
                case 6:
                    animIndex = this.transformed ? (byte)28 : 4;
                    break;
                case 7:
                    animIndex = 18;
                    break;
                case 8:
                    animIndex = 12;
                    break;
                case 9:
                    animIndex = 40;
                    break;
                case 10:
                    if(this.sweepAttackActive) {
                        animIndex=10;
                    }else if(this.whirlwindActive){
                            animIndex = this.transformed?(byte)36:50;
                    }else {
                        animIndex = this.transformed ?(byte)36:14;
                    }
                    break;
                default:
                    animIndex = 0;
            }

            // Facing 3 uses the odd slot next to the even one chosen above; for example, state 1
            // facing 3 uses slot 3.
            if (newDirection == 3) {
                ++animIndex;
            }

            // A missing slot leaves the previous animation on screen rather than clearing it.
            if (this.animations[animIndex] != null) {
                this.currentAnim = this.animations[animIndex];
            }

            if (this.currentAnim != null) {
                // Steps the animation until its frame index is 0. This needs nextFrame to wrap
                // back to 0, or the loop does not end.
                while(this.currentAnim.getFrameIndex() != 0) {
                    this.currentAnim.nextFrame();
                }
            }

        }
    }

    private void loadAnimations(short spriteSet) {
        // Fills slots in pairs named "r" + spriteSet + "_" + index: spriteSet 3 at i = 4 loads
        // "r3_4" and "r3_5". The odd slot comes from loadOrCopy given the even one, and an empty
        // even slot becomes a mirrored copy of the odd one.
        for(int i = 0; i < this.animations.length; i += 2) {
            this.animations[i] = Animation.load("r" + spriteSet + "_" + i);
            this.animations[i + 1] = Animation.loadOrCopy("r" + spriteSet + "_" + (i + 1), this.animations[i]);
            if (this.animations[i] == null && this.animations[i + 1] != null) {
                this.animations[i] = Animation.mirroredCopy(this.animations[i + 1]);
            }
        }
    }

    /**
     * Tests a 45x40 touch button 20 px from the left edge and 100 px above the bottom. It also
     * shows the prop indicator at index 0 or hides it, so the last of these touch calls in an
     * update decides its visibility.
     */
    private boolean handleLeftTouch(int x, int y) {
        if(GameUtils.isInside(x, y, 20, this.screen.getHeight() - 100, 45, 40)) {
        	LevelScreen.instance.setPropVisible(true);
        	LevelScreen.instance.setPropIndex(0);
            return true;
        } else {
        	LevelScreen.instance.setPropVisible(false);
            return false;
        }
    }

    /**
     * Same as handleLeftTouch for the button at x 100, using prop index 2.
     */
    private boolean handleRightTouch(int x, int y) {
        if(GameUtils.isInside(x, y, 100, this.screen.getHeight() - 100, 45, 40)) {
        	LevelScreen.instance.setPropVisible(true);
        	LevelScreen.instance.setPropIndex(2);
            return true;
        } else {
        	LevelScreen.instance.setPropVisible(false);
            return false;
        }
    }
    
    /**
     * Mana price per skill id: 5, 10, 15, 20 and 35 for ids 0 to 4. Id 5 costs 40, or 10000 during
     * a jump (state 5), which blocks it mid-air. Other ids cost 0.
     */
    private int skillCost(int skill) {
        int cost = 0;
        switch(skill) {
        case 0:
        	cost = 5;
        	break;
        case 1:
        	cost = 10;
        	break;
        case 2:
        	cost = 15;
        	break;
        case 3:
        	cost = 20;
        	break;
        case 4:
        	cost = 35;
        	break;
        case 5:
        	if(state != 5) {
        		cost = 40;
    		}else {
    			cost = 10000;
    		}
        	
        	break;
        }
    	
    	return cost;
    }
    
    private void advanceAnimation() {
        if (this.currentAnim != null) {
            // An attack plays once: on its last frame it steps past and returns to standing. Other
            // states loop.
            if (this.state == 4 &&this.currentAnim.getFrameIndex() == this.currentAnim.getFrameCount() - 1) {
                this.currentAnim.nextFrame();
                this.resetState((byte)0);
            } else {
                this.currentAnim.nextFrame();
            }
        }

    }

    /**
     * Each skip entry is a String array of at least five numeric fields: map x and y for
     * LevelScreen's sprite, target stage, and entry x and y. Every entry moves the sprite, so
     * after the loop it holds the last entry's values. Integer.parseInt throws on a non-numeric
     * field. Callers set LevelScreen paused just before calling.
     */
    private void enterNextStage() {
        Vector entries = this.tileMap.getSkipEntries();

        for(int i = 0; i < entries.size(); ++i) {
            String[] entry = (String[])entries.elementAt(i);
            this.mapX = Integer.parseInt(entry[0]);
            int mapY = Integer.parseInt(entry[1]);
            LevelScreen.instance.setSpriteX(this.mapX);
            LevelScreen.instance.setSpriteY(mapY);
            int nextStage = Integer.parseInt(entry[2]);
            this.entryX = Integer.parseInt(entry[3]);
            this.entryY = Integer.parseInt(entry[4]);
            if (this.transformed) {
                this.hitWidth = 50;
                this.hitHeight = 80;
            } else {
                this.hitWidth = 30;
                this.hitHeight = 50;
            }

            // The player box is placed relative to the sprite position and raised by half its
            // height, so it is centred on the body rather than resting on the feet.
            if (this.portalReady && LevelScreen.instance.paused &&this.currentAnim.hitTest(this.targetX - LevelScreen.instance.getSpriteX(), this.rebornTime - LevelScreen.instance.getSpriteY() - (this.hitHeight >> 1), this.hitWidth, this.hitHeight)) {
                // Saves the remaining time scale and the entry position so that the next stage
                // starts there.
                this.stats[4] = this.maxTime / 20;
                this.stats[6] = this.entryX;
                this.stats[7] = this.entryY;
                if (StageManager.respawnQueue != null) {
                    StageManager.clearRespawnQueue();
                }

                // Hands level, states, rewards and unlocked skills to PrepScreen with mode 2 for
                // the chosen stage, then records the entry position in LevelScreen's step fields.
                this.screen.setScreen(new PrepScreen(this.screen, nextStage, this.tileMap, LevelScreen.instance.getLevel(), this.stats, LevelScreen.instance.getStates(), LevelScreen.instance.getRewards(), this.unlockedSkills, 2, null));
                LevelScreen.stepX = this.entryX;
                LevelScreen.stepY = this.entryY;
            }
        }

    }

    /**
     * Skill 0 starts a boost, skills 4 and 5 start the step-driven whirlwind and sweep run by
     * update, and any other id spawns one SkillEffect 20 px ahead of projectileX on the facing
     * side. Returns false only for skill 5 during a jump; skillCost already prices that case at
     * 10000, so the caller's mana check normally stops it first.
     */
    private boolean useSkill(int skill)
    {
        if (skill == 0)
        {
            boostTimer = 10000;
            boostActive = true;
        }
        else if (skill == 5)
        {
        	if(state==5) {
        		return false;
        	}
            sweepAttackActive = true;
            // The skip button stays hidden until the skill's final step shows it again.
            LevelScreen.instance.setSkipVisible(false);
        }
        else if (skill == 4)
        {
            whirlwindActive = true;
            LevelScreen.instance.setSkipVisible(false);
        }
        else
        {
            currentEffect = new SkillEffect(screen, this, rebornTime, direction, skill);
            currentEffect.setPosX(direction == 2 ? projectileX - 20 : projectileX + 20);
            // Clearing actionReady stops further skill and attack input while the effect exists.
            actionReady = false;
            effects.addElement(currentEffect);
        }
        return true;
    }

    /**
     * Sets the facing and uses dir itself as the animation slot, without changing state or
     * rewinding the animation.
     */
    @Override
    public final void setDirection(byte dir) {
        this.direction = dir;
        this.currentAnim = this.animations[dir];
    }

    /**
     * Moves the player: x into targetX and y into rebornTime.
     */
    @Override
    public final void setLayer(int x, int y) {
        this.targetX = x;
        this.rebornTime = y;
    }

    /**
     * One frame, in order: timers and skill steps; HUD targets and input while alive; effect
     * updates; the per-state step; bar easing; collision and movement; pickups; and finally
     * animation and Enemy.update. Touch coordinates are tested against fixed on-screen button
     * rectangles, and keyCode against fixed code values.
     */
    @Override
    public final void update(int keyCode, int touchX, int touchY) {
        int effectX;
        int n;
        if (this.boostTimer > 0) {
            // frameDelay is a long, so the difference is cast back to int.
            this.boostTimer = (int)((long)this.boostTimer - this.screen.frameDelay);
        } else if (this.boostActive) {
            this.boostActive = false;
        }

        // Whirlwind: on even steps 2 to 14 it places two type 4 effects, one on the facing side
        // and one mirrored behind, at 30, 60, 100, 130, 100, 60 and 30 px. Example: targetX 500
        // facing 2 at step 2 gives effects at 470 and 530.
        if (this.whirlwindActive) {
            ++this.effectStep;
            // spawn pairs of effects at widening distances
            switch(effectStep) {
            case 2:
                effectX = this.direction == 2 ? this.targetX - 30 : this.targetX + 30;

                for(n = 0; n < 2; ++n) {
                    this.currentEffect = new SkillEffect(this.screen, this, this.rebornTime, this.direction, 4);
                    this.currentEffect.setPosX(effectX);
                    this.effects.addElement(this.currentEffect);
                    effectX = this.direction == 3 ? this.targetX - 30 : this.targetX + 30;
                }
                break;
            case 4:
                effectX = this.direction == 2 ? this.targetX - 60 : this.targetX + 60;

                for(n = 0; n < 2; ++n) {
                    this.currentEffect = new SkillEffect(this.screen, this, this.rebornTime, this.direction, 4);
                    this.currentEffect.setPosX(effectX);
                    this.effects.addElement(this.currentEffect);
                    effectX = this.direction == 3 ? this.targetX - 60 : this.targetX + 60;
                }
                break;
            case 6:
                effectX = this.direction == 2 ? this.targetX - 100 : this.targetX + 100;

                for(n = 0; n < 2; ++n) {
                    this.currentEffect = new SkillEffect(this.screen, this, this.rebornTime, this.direction, 4);
                    this.currentEffect.setPosX(effectX);
                    this.effects.addElement(this.currentEffect);
                    effectX = this.direction == 3 ? this.targetX - 100 : this.targetX + 100;
                }
                break;
            case 8:
                effectX = this.direction == 2 ? this.targetX - 130 : this.targetX + 130;

                for(n = 0; n < 2; ++n) {
                    this.currentEffect = new SkillEffect(this.screen, this, this.rebornTime, this.direction, 4);
                    this.currentEffect.setPosX(effectX);
                    this.effects.addElement(this.currentEffect);
                    effectX = this.direction == 3 ? this.targetX - 130 : this.targetX + 130;
                }
                break;
            case 10:
                effectX = this.direction == 2 ? this.targetX - 100 : this.targetX + 100;

                for(n = 0; n < 2; ++n) {
                    this.currentEffect = new SkillEffect(this.screen, this, this.rebornTime, this.direction, 4);
                    this.currentEffect.setPosX(effectX);
                    this.effects.addElement(this.currentEffect);
                    effectX = this.direction == 3 ? this.targetX - 100 : this.targetX + 100;
                }
                break;
            case 12:
                effectX = this.direction == 2 ? this.targetX - 60 : this.targetX + 60;

                for(n = 0; n < 2; ++n) {
                    this.currentEffect = new SkillEffect(this.screen, this, this.rebornTime, this.direction, 4);
                    this.currentEffect.setPosX(effectX);
                    this.effects.addElement(this.currentEffect);
                    effectX = this.direction == 3 ? this.targetX - 60 : this.targetX + 60;
                }
                break;
            case 14:
                effectX = this.direction == 2 ? this.targetX - 30 : this.targetX + 30;

                for(n = 0; n < 2; ++n) {
                    this.currentEffect = new SkillEffect(this.screen, this, this.rebornTime, this.direction, 4);
                    this.currentEffect.setPosX(effectX);
                    this.effects.addElement(this.currentEffect);
                    effectX = this.direction == 3 ? this.targetX - 30 : this.targetX + 30;
                }
                break;
            // The last step resets LevelScreen's timer, shows the skip button again and frees
            // effectStep for the next skill.
            case 25:
                LevelScreen.instance.resetTimer(0);
                LevelScreen.instance.setSkipVisible(true);
                this.whirlwindActive = false;
                this.effectStep = 0;
            }

            // Held false on every step so that no other skill or attack starts mid-cast.
            this.actionReady = false;
        }

        // Sweep: every 4 steps from 2 to 30 it places one type 5 effect at a fixed offset, some on
        // the facing side and some mirrored. At step 36 it lays a line of ten, and it ends at step
        // 38.
        if (this.sweepAttackActive) {
            ++this.effectStep;
            switch(effectStep) {
            case 2:
                this.currentEffect = new SkillEffect(this.screen, this, this.rebornTime, this.direction, 5);
                effectX = this.direction == 2 ? -80 : 80;
                this.currentEffect.setPosX(effectX + this.targetX);
                this.effects.addElement(this.currentEffect);
                break;
            case 6:
                this.currentEffect = new SkillEffect(this.screen, this, this.rebornTime, this.direction, 5);
                effectX = this.direction == 2 ? -160 : 160;
                this.currentEffect.setPosX(effectX + this.targetX);
                this.effects.addElement(this.currentEffect);
                break;
            case 10:
                this.currentEffect = new SkillEffect(this.screen, this, this.rebornTime, this.direction, 5);
                effectX = this.direction == 3 ? -80 : 80;
                this.currentEffect.setPosX(effectX + this.targetX);
                this.effects.addElement(this.currentEffect);
                break;
            case 14:
                this.currentEffect = new SkillEffect(this.screen, this, this.rebornTime, this.direction, 5);
                effectX = this.direction == 2 ? -60 : 60;
                this.currentEffect.setPosX(effectX + this.targetX);
                this.effects.addElement(this.currentEffect);
                break;
            case 18:
                this.currentEffect = new SkillEffect(this.screen, this, this.rebornTime, this.direction, 5);
                effectX = this.direction == 2 ? -140 : 140;
                this.currentEffect.setPosX(effectX + this.targetX);
                this.effects.addElement(this.currentEffect);
                break;
            case 22:
                this.currentEffect = new SkillEffect(this.screen, this, this.rebornTime, this.direction, 5);
                effectX = this.direction == 3 ? -140 : 140;
                this.currentEffect.setPosX(effectX + this.targetX);
                this.effects.addElement(this.currentEffect);
                break;
            case 26:
                this.currentEffect = new SkillEffect(this.screen, this, this.rebornTime, this.direction, 5);
                effectX = this.direction == 3 ? -50 : 50;
                this.currentEffect.setPosX(effectX + this.targetX);
                this.effects.addElement(this.currentEffect);
                break;
            case 30:
                this.currentEffect = new SkillEffect(this.screen, this, this.rebornTime, this.direction, 5);
                effectX = this.direction == 2 ? -100 : 100;
                this.currentEffect.setPosX(effectX + this.targetX);
                this.effects.addElement(this.currentEffect);
                break;
            case 36:
                // The line starts 180 px behind the facing side and moves 40 px toward the front
                // per effect. Example: facing 2 with targetX 500 gives 680, 640, ... 320.
                this.projectileX = this.direction == 2 ? this.targetX + 180 : this.targetX - 180;

                for(n = 0; n < 10; ++n) {
                    this.currentEffect = new SkillEffect(this.screen, this, this.rebornTime, this.direction, 5);
                    this.currentEffect.setPosX(this.projectileX);
                    this.effects.addElement(this.currentEffect);
                    if (this.direction == 2) {
                        this.projectileX -= 40;
                    } else {
                        this.projectileX += 40;
                    }
                }
                break;
            case 38:
                LevelScreen.instance.resetTimer(0);
                LevelScreen.instance.setSkipVisible(true);
                this.sweepAttackActive = false;
                this.effectStep = 0;
            }

            this.actionReady = false;
        }

        // After more than 4 updates outside state 4, the combo index resets, so the next attack
        // uses the first combo slot.
        if (this.state != 4) {
            ++this.attackFrame;
            if (this.attackFrame > 4) {
                this.attackAnimIndex = 0;
            }
        }

        // Skipped while dying, so a dying player reads no input and hp is not rechecked.
        if (this.state != 3) {
            if (this.transformed) {
                // Post-decrement: the old value is compared. Example: at 0 the test fails and
                // timeLeft becomes -1; on the next update -1 < 0 ends the transformation.
                if (this.timeLeft-- < 0) {
                    this.resetState((byte)9);
                }

                // Example: timeLeft 100 with maxTime 200 gives a width of 48.
                this.timeBarWidth = this.timeLeft * 96 / this.maxTime;
            } else {
                this.rageBarTarget = this.rage * 96 / this.rageMax;
                // Transforming needs rage of 100 or more, plus either key code 262144 or a touch
                // in the 40x40 box at half the screen width minus 60, y 10.
                if (this.rage >= 100 && (keyCode == 262144 || GameUtils.isInside(touchX, touchY, (this.screen.getWidth() >> 1) - 120 + 60, 10, 40, 40))) {
                    this.resetState((byte)7);
                }
            }

            this.hpBarTarget = this.hp * 96 / this.maxHp;
            this.mpBarTarget = this.mana * 96 / this.maxMana;
            // Zero or negative hp sends the player to the dying state; changeState ignores the
            // request after the first time.
            if (this.hp <= 0) {
                this.resetState((byte)3);
            }

            // Skill input, read outside the slide attack: the first pressed slot of six wins,
            // checked from 0 to 5. Buttons are 30x30, at x 5 for slots 0 to 2 and 35 px from the
            // right edge for slots 3 to 5, at y 65, 105 and 145.
            if (this.actionReady && this.state != 8) {
                int[] skillIds = LevelScreen.instance.getStates();
                int[] skillLocks = LevelScreen.instance.getRewards();
                this.projectileX = this.targetX;
                int cost;
                // skill
                if (keyCode != 256 && (!GameUtils.isInside(touchX, touchY, 5, 65, 30, 30) || skillLocks[0] == 0)) {
                    // Each test continues only if its slot is not pressed. A slot counts as
                    // pressed by its key code even when its lock flag in getRewards is 0, but a
                    // touch counts only when that flag is nonzero.
                    if (keyCode != 1024 && (!GameUtils.isInside(touchX, touchY, 5, 105, 30, 30) || skillLocks[1] == 0)) {
                        if (keyCode != 16384 && (!GameUtils.isInside(touchX, touchY, 5, 145, 30, 30) || skillLocks[2] == 0)) {
                            if (keyCode != 65536 && (!GameUtils.isInside(touchX, touchY, this.screen.getWidth() - 35, 65, 30, 30) || skillLocks[3] == 0)) {
                                if (keyCode != 128 && (!GameUtils.isInside(touchX, touchY, this.screen.getWidth() - 35, 105, 30, 30) || skillLocks[4] == 0)) {
                                    // The innermost test is slot 5: key 131072, or its touch
                                    // button with a nonzero lock flag.
                                    if (keyCode == 131072 || GameUtils.isInside(touchX, touchY, this.screen.getWidth() - 35, 145, 30, 30) && skillLocks[5] != 0) {
                                        this.selectedItem = skillIds[5];
                                        cost = this.skillCost(this.selectedItem);
                                        // Mana is taken before useSkill runs; the cast state (10)
                                        // is entered only if useSkill accepts.
                                        if (this.mana >= cost) {
                                            this.mana -= cost;
                                            if (this.useSkill(this.selectedItem)) {
                                                this.resetState((byte)10);
                                            }
                                        }
                                    }
                                } else {
                                    this.selectedItem = skillIds[4];
                                    cost = this.skillCost(this.selectedItem);
                                    if (this.mana >= cost) {
                                        this.mana -= cost;
                                        if (this.useSkill(this.selectedItem)) {
                                            this.resetState((byte)10);
                                        }
                                    }
                                }
                            } else {
                                this.selectedItem = skillIds[3];
                                cost = this.skillCost(this.selectedItem);
                                if (this.mana >= cost) {
                                    this.mana -= cost;
                                    if (this.useSkill(this.selectedItem)) {
                                        this.resetState((byte)10);
                                    }
                                }
                            }
                        } else {
                            this.slot3Item = skillIds[2];
                            cost = this.skillCost(this.slot3Item);
                            if (this.mana >= cost) {
                                this.mana -= cost;
                                if (this.useSkill(this.slot3Item)) {
                                    this.resetState((byte)10);
                                }
                            }
                        }
                    } else {
                        this.slot2Item = skillIds[1];
                        cost = this.skillCost(this.slot2Item);
                        if (this.mana >= cost) {
                            this.mana -= cost;
                            if (this.useSkill(this.slot2Item)) {
                                this.resetState((byte)10);
                            }
                        }
                    }
                } else {
                    this.slot1Item = skillIds[0];
                    cost = this.skillCost(this.slot1Item);
                    if (this.mana >= cost) {
                        this.mana -= cost;
                        if (this.useSkill(this.slot1Item)) {
                            this.resetState((byte)10);
                        }
                    }
                }
            }

            // After 20 updates without a hit, the combo counter slides off screen and is switched
            // off.
            ++this.comboTimer;
            if (this.comboTimer > 20) {
                LevelScreen.instance.setHudX(this.screen.getWidth());
                LevelScreen.instance.setComboActive(false);
            }

            // A direction press opens a short window for the sliding attack
            if (InputState.isLeft() || InputState.isRight() || this.handleLeftTouch(touchX, touchY) || this.handleRightTouch(touchX, touchY)) {
                // Pressing a direction while walking sets 5, past the slide window, so only a
                // press from another state arms the slide attack.
                if (this.state == 1) {
                    this.jumpGrace = 5;
                } else {
                    this.jumpGrace = 0;
                }
            }

            // Attack
            if (this.state != 9 && this.state != 3 && this.actionReady) {
                // jumpGrace increments on each check. After a press sets it to 0, the checks at
                // values 0 to 4 fail, so fire during those five updates slides. During a jump
                // (stunned) fire always makes a normal attack.
                if (this.jumpGrace++ > 4 || this.stunned) {
                    if (InputState.isFire() || GameUtils.isInside(touchX, touchY, this.screen.getWidth() - 65, this.screen.getHeight() - 105, 50, 50)) {
                        this.attackQueued = true;
                        // An attack begun from the jump state is marked as an air attack, which
                        // changeState draws with a single animation.
                        if (this.state == 5) {
                            this.attackKind = 3;
                        } else {
                            this.attackKind = 0;
                        }

                        this.resetState((byte)4);
                    }
                } else if (InputState.isFire() || GameUtils.isInside(touchX, touchY, this.screen.getWidth() - 65, this.screen.getHeight() - 105, 50, 50)) {
                    this.resetState((byte)8);
                }
            }

            // These grow each update and are reset by walking, which lets state 0 detect a quick
            // second press as a dash.
            ++this.pressFrames;
            ++this.releaseFrames;
        }

        // Updates every live effect.
        if (this.currentEffect != null) {
            for(effectX = 0; effectX < this.effects.size(); ++effectX) {
            	((SkillEffect)this.effects.elementAt(effectX)).update();
            }
        }

        switch(this.state) {
        // stand
        case 0:
            // Standing has no horizontal speed. Left takes priority over right. Jump and dash are
            // checked only here and in walk and dash.
            this.screen.setResetTouchOnFrame(false);
            this.velX = 0;
            // Move left
            if (InputState.isLeftHeld() || this.handleLeftTouch(touchX, touchY)) {
                // A left press within 4 updates of the last left walk becomes a dash (state 6)
                // with its timer reset; otherwise it starts a walk.
                if (this.pressFrames < 4) {
                    this.pressFrames = 0;
                    this.recoilTimer = 0;
                    this.changeState((byte)2, (byte)6);
                } else {
                    this.changeState((byte)2, (byte)1);
                }
            } else if (!InputState.isRightHeld() && !this.handleRightTouch(touchX, touchY)) {
                // Jumping from standing needs canJump. It starts at the top of the jump table and
                // arms the one mid-air boost.
                if ((InputState.isUp() || GameUtils.isInside(touchX, touchY, this.screen.getWidth() - 145, this.screen.getHeight() - 105, 50, 50)) && this.canJump) {
                    this.canJump = false;
                    this.chargeStarted = true;
                    this.velY = (int)this.jumpVelocities[0];
                    this.resetState((byte)5);
                }
            } else if (this.releaseFrames < 4) {
                this.releaseFrames = 0;
                this.recoilTimer = 0;
                this.changeState((byte)3, (byte)6);
            } else {
                this.changeState((byte)3, (byte)1);
            }
            break;
            
        // Walk
        case 1:
            // While walking, the exit is checked each update. Boss stages need summonReady; others
            // need waitTime to reach the monster kill count. enterNextStage switches only if the
            // player also overlaps an exit.
            screen.setResetTouchOnFrame(false);
            this.screen.setResetTouchOnFrame(false);
            if (this.tileMap.isBoss()) {
                if (this.summonReady) {
                	LevelScreen.instance.paused = true;
                    this.enterNextStage();
                }
            } else if (this.waitTime >= LevelScreen.instance.getMonsterKills()) {
            	LevelScreen.instance.paused = true;
                this.enterNextStage();
            }

            if (InputState.isUp() || GameUtils.isInside(touchX, touchY, this.screen.getWidth() - 145, this.screen.getHeight() - 105, 50, 50)) {
                this.velY = (int)this.jumpVelocities[0];
                this.chargeStarted = true;
                this.resetState((byte)5);
            } else if (!InputState.isLeftHeld() && !this.handleLeftTouch(touchX, touchY)) {
                if (!InputState.isRightHeld() && !this.handleRightTouch(touchX, touchY)) {
                    if (!InputState.isLeftHeld() && !InputState.isRightHeld() || !this.handleLeftTouch(touchX, touchY) && !this.handleRightTouch(touchX, touchY)) {
                        this.velX = 0;
                        this.resetState((byte)0);
                    }
                } else {
                    this.releaseFrames = 0;
                    // Walking moves 7 px per update, and each step resets the matching dash
                    // counter.
                    this.velX = 7;
                    this.changeState((byte)3, (byte)1);
                }
            } else {
                this.pressFrames = 0;
                this.velX = -7;
                this.changeState((byte)2, (byte)1);
            }
            break;

        case 2:
            // Damage lands during the first 8 hurt updates (hurtTimer 0 to 7). Pending damage is
            // applied once and hp is clamped at 0.
            if (this.hurtTimer++ < 8) {
                if (this.hitPending) {
                    this.hitPending = false;
                    if (this.lastDamage != 0) {
                        this.hp -= this.lastDamage;
                        if (this.hp < 0) {
                            this.hp = 0;
                        }
                    }
                }
            } else if (this.moveDirection == 2) {
                // After the hurt window the player stands facing away from the push: a push toward
                // 2 ends facing 3.
                this.velX = 0;
                this.changeState((byte)3, (byte)0);
            } else {
                this.velX = 0;
                this.changeState((byte)2, (byte)0);
            }

            // Knockback on the ground only. hitCount moves 20 further each update, and the step is
            // applied while it stays within 40. Example: from 0, the steps are -20 then -40, and
            // at -60 the moves stop, 60 px in all. Left pushes stop below x 50; right pushes stop
            // near the map edge or bossLimitX.
            if (!this.stunned) {
                if (this.moveDirection == 2) {
                    if (this.targetX >= 50 && (this.hitCount -= 20) >= -40) {
                        this.setLayer(this.targetX += this.hitCount, this.rebornTime);
                    }
                } else if (this.moveDirection == 3 && this.targetX <= this.tileMap.getPixelWidth() - 50 && this.targetX < this.bossLimitX && (this.hitCount += 20) <= 40) {
                    this.setLayer(this.targetX += this.hitCount, this.rebornTime);
                }
            }

            // Dash counters are set to 5 so that no dash follows the hit.
            this.velX = 0;
            this.releaseFrames = 5;
            this.pressFrames = 5;
            LevelScreen.instance.getGlow().nextFrame();
            break;

        // die, pass
        case 3:
            // deathTimer is counted first, so it rises on every update. Past 15, and on the
            // animation's last frame, the time scale and start position are saved and
            // GameOverScreen takes over.
            if (this.deathTimer++ > 15 && this.currentAnim.isLastFrame()) {
                this.stats[4] = this.maxTime / 20;
                this.stats[6] = this.startX;
                this.stats[7] = this.startY;
                this.deathTimer = 0;
                this.screen.setScreen(new GameOverScreen(this.screen, LevelScreen.instance.screenIndex, this.tileMap, this.summonId, LevelScreen.instance.getLevel(), this.stats, LevelScreen.instance.getStates(), LevelScreen.instance.getRewards(), this.unlockedSkills));
            }
            break;

        // attack
        case 4:
            // Item boxes are handled first, then creatures, in two passes over the same object
            // list.
            Vector objList = this.tileMap.getObjects();

            int posX;
            int rangeX;
            int rangeY;
            int posY;
            int bbY;
            for(bbY = 0; bbY < objList.size(); ++bbY) {
                Object obj = objList.elementAt(bbY);
                if (obj instanceof ItemBox) {
                    ItemBox e2 = (ItemBox)obj;
                    rangeX = e2.posX;
                    rangeY = e2.posY;
                    // Boxes of types 4..9 are turned into type 16 when the matching
                    // unlockedSkills slot (type-4) is set.
                    if (e2.getType() < 10 && e2.getType() > 3 && this.unlockedSkills[e2.getType() - 4] > 0) {
                        // Converted boxes get speed, burst count and a fire chance of 100.
                        e2.setType((byte)16);
                        e2.setSpeed(1);
                        e2.setBurstCount(1);
                        e2.setFireChance(100);
                        e2.setSpeed(1);
                        e2.setBurstCount(1);
                    }

                    // weapon
                    if (e2.mode == 1 && this.currentAnim.hitTest(this.direction == 2 ? rangeX - (this.targetX + 30) : rangeX - this.targetX, rangeY - 10 - this.rebornTime, 40, 20)) {
                        // Mode 1 boxes fire when hitTest reports overlap. It is given the box's
                        // offset from the player (30 px further left when facing 2) and a 40x20
                        // size.
                        e2.fire(true);
                    }

                    // touch
                    if (this.currentAnim.hitTest(rangeX - 20 - this.targetX, rangeY - this.rebornTime - 20, 40, 40) && e2.state == 4) {
                        // A box in state 4 that the player touches also fires and moves to state
                        // 2.
                        e2.fire(true);
                        e2.changeState((byte)2);
                    }
                }
            }

            // Creature pass: the target box size comes from each creature's kind before the
            // overlap test.
            objList = this.tileMap.getObjects();

                for(bbY = 0; bbY < objList.size(); ++bbY) {
                    Object obj = objList.elementAt(bbY);
                    if (obj instanceof Creature) {
                        Creature creature = (Creature)obj;
                        posX = creature.getLayer();
                        posY = creature.getRebornTime();
                        // Kinds missing from this switch keep the size from the previous creature
                        // or an earlier frame.
                        switch(creature.getKind()) {
                            case 1:
                                this.hitboxWidth = 50;
                                this.hitboxHeight = 40;
                                break;
                            case 2:
                                this.hitboxWidth = 40;
                                this.hitboxHeight = 70;
                                break;
                            case 3:
                                this.hitboxWidth = 90;
                                this.hitboxHeight = 45;
                                break;
                            case 4:
                                this.hitboxWidth = 36;
                                this.hitboxHeight = 42;
                                break;
                            case 5:
                                this.hitboxWidth = 40;
                                this.hitboxHeight = 60;
                                break;
                            case 6:
                                this.hitboxWidth = 80;
                                this.hitboxHeight = 60;
                                break;
                            case 7:
                                this.hitboxWidth = 40;
                                this.hitboxHeight = 40;
                                break;
                            case 8:
                                this.hitboxWidth = 60;
                                this.hitboxHeight = 40;
                                break;
                            case 9:
                                this.hitboxWidth = 50;
                                this.hitboxHeight = 40;
                                break;
                            case 10:
                                this.hitboxWidth = 50;
                                this.hitboxHeight = 40;
                                break;
                            case 20:
                                this.hitboxWidth = 80;
                                this.hitboxHeight = 50;
                                break;
                            case 21:
                                this.hitboxWidth = 80;
                                this.hitboxHeight = 70;
                                break;
                            case 22:
                                this.hitboxWidth = 80;
                                this.hitboxHeight = 70;
                                break;
                            case 23:
                                this.hitboxWidth = 80;
                                this.hitboxHeight = 70;
                        }

                        // Only ready creatures count. Creatures in state 10 or 3 are skipped, and
                        // so is kind 23 while its attack type is 7.
                        if (creature.isReady() && creature.getState() != 10 && creature.getState() != 3 && (creature.getKind() != 23 || creature.getAttackType() != 7)) {
                            // The box is centred on the creature's x and extends hitboxHeight
                            // upward from its y.
                            this.overlapping = this.currentAnim.hitTest(posX - (this.hitboxWidth >> 1) - this.targetX, posY - this.hitboxHeight - this.rebornTime, this.hitboxWidth, this.hitboxHeight);
                        } else {
                            this.overlapping = false;
                        }

                        // attackQueued is cleared on the first hit, so later creatures in the list
                        // are not hit by the same press.
                        if (this.overlapping && this.attackQueued) {
                            this.attackQueued = false;
                            // A hit within 20 updates of the previous one raises the combo count.
                            // After a longer gap the count goes back to 0 and the HUD is hidden;
                            // the next quick hit shows 1.
                            if (this.comboTimer < 20) {
                                LevelScreen.instance.setKillCount(++this.comboCount);
                                LevelScreen.instance.setComboActive(true);
                            } else {
                                this.comboCount = 0;
                                LevelScreen.instance.setHudX(this.screen.getWidth());
                                LevelScreen.instance.setComboActive(false);
                            }

                            this.comboTimer = 0;
                            if (this.transformed) {
                                rangeX = this.transformDamage;
                            } else {
                                // Rage is capped at 100. Example: rage 97 with gain 5 gives 102,
                                // so rage is set to 100.
                                if ((rangeX = this.rage + this.rageGain) <= 100) {
                                    this.rage += this.rageGain;
                                } else {
                                    this.rage = 100;
                                }

                                if (this.boostActive) {
                                    // Boost adds 10 percent, truncated: attack 25 gives 27.5, so
                                    // 27 damage.
                                    rangeY = (int)(this.attackPower + this.attackPower * 0.1D);
                                    rangeX = rangeY;
                                } else {
                                    rangeX = this.attackPower;
                                }
                            }

                            // Damage is at least 1, so a zero or negative attack still hurts.
                            if(rangeX<=0) {
                            	rangeX = 1;
                            }
                            // && binds before ||, so kinds 21 and 22 always count the hit, while
                            // kind 23 counts it only outside state 8.
                            if (creature.getKind() == 21 || creature.getKind() == 22 || creature.getKind() == 23 && creature.getState() != 8) {
                                creature.setHitCount(creature.getHitCount() + 1);
                            }

                            // Creatures in state 8 take damage without being switched to their hit
                            // state.
                            if (creature.getState() != 8) {
                                creature.resetState((byte)3);
                            }

                            creature.showBubble(true);
                            creature.applyDamage(rangeX);

                            this.overlapping = false;
                        }
                    }
                }

            this.velX = 0;
            break;
            
            
            //jump
        case 5:
            // stunned marks the player as airborne; landing clears it. While it is set, knockback
            // is skipped and fire makes a normal attack.
            this.stunned = true;
            if (!InputState.isLeftHeld() && !this.handleLeftTouch(touchX, touchY)) {
                if (InputState.isRightHeld() || this.handleRightTouch(touchX, touchY)) {
                    this.velX = 7;
                    this.changeState((byte)3, (byte)5);
                }
            } else {
                this.velX = -7;
                this.changeState((byte)2, (byte)5);
            }

            // A second jump press while chargeStarted is set restarts the climb from -16 once and
            // disarms both dashes.
            if ((InputState.isUp() || GameUtils.isInside(touchX, touchY, this.screen.getWidth() - 145, this.screen.getHeight() - 105, 50, 50)) && this.chargeStarted) {
                this.pressFrames = 5;
                this.releaseFrames = 5;
                this.velY = (int)this.jumpVelocities[0];
                this.chargeStarted = false;
            }

            // Example: -16 becomes -15, then -14, and so on; -5 becomes 0, 0 becomes 1, then 5,
            // 10, 20 and 30. Above 30 nothing matches and velY stays.
            for(n = 0; n < this.jumpVelocities.length; ++n) {
                if (this.velY < this.jumpVelocities[n]) {
                    this.velY = (int)this.jumpVelocities[n];
                    break;
                }
            }
            break;

        // dash
        case 6:
            // The dash lasts 16 updates at 16 px each. On the last update velX is set to 5 in the
            // facing direction, and standing clears it on the next update.
            if(recoilTimer ++ > 15) {
            	recoilTimer = 0;
            	if(this.direction==2) {
            		velX = -5;
            	}else if(this.direction==3) {
            		velX = 5;
            	}
            	 this.resetState((byte)0);
            }else {
            	if (this.tileMap.isBoss()) {
                    if (this.summonReady) {
                    	LevelScreen.instance.paused = true;
                        this.enterNextStage();
                    }
                } else if (this.waitTime >= LevelScreen.instance.getMonsterKills()) {
                	LevelScreen.instance.paused = true;
                    this.enterNextStage();
                }
            if(this.direction==2) {
        		velX = -16;
        	}else if(this.direction==3) {
        		velX = 16;
        	}
            if (InputState.isUp() || GameUtils.isInside(touchX, touchY, this.screen.getWidth() - 145, this.screen.getHeight() - 105, 50, 50)) {
                this.velY = (int)this.jumpVelocities[0];
                this.chargeStarted = true;
                // jump
                this.resetState((byte)5);
            } else if (!InputState.isLeftHeld() && !InputState.isRightHeld() && !this.handleLeftTouch(touchX, touchY) && !this.handleRightTouch(touchX, touchY)) {
            	this.resetState((byte)0);
            }
            }
            
            // This exit check runs on every dash update, including the one that ends the dash.
            if (this.tileMap.isBoss()) {
                if (this.summonReady) {
                	LevelScreen.instance.paused = true;
                    this.enterNextStage();
                }
            } else if (this.waitTime >= LevelScreen.instance.getMonsterKills()) {
            	LevelScreen.instance.paused = true;
                this.enterNextStage();
            }
            
            break;
			
        // transform
        case 7:
            // The transform completes on the animation's last frame, which also empties rage.
            // Transforming raises attackPower by 10, which the transform's end takes back.
            if (!this.transformed) {
                // State 7 lasts several updates. The guard adds the bonus only on the first,
                // because transformed is already true on the rest.
                this.attackPower += 10;
            }
            this.transformed = true;
            if (this.currentAnim.getFrameIndex() == this.currentAnim.getFrameCount() - 1) {
                this.rage = 0;
                this.velX = 0;
                this.resetState((byte)0);
            }
            break;
        // Feet attack
        case 8:
            // The slide works only untransformed; a transformed player turns it into a normal
            // attack. It slides 8 px per update until the animation's last frame.
            if (!this.transformed) {
                if (this.currentAnim.getFrameIndex() == this.currentAnim.getFrameCount() - 1) {
                    this.velX = 0;
                    this.resetState((byte)0);
                } else {
                    // Sliding forward
                    if (this.direction == 2) {
                        this.velX = -8;
                    } else if (this.direction == 3) {
                        this.velX = 8;
                    }

                    objList = this.tileMap.getObjects();

                    for(posX = 0; posX < objList.size(); ++posX) {
                        Object obj = objList.elementAt(posX);
                        if (obj instanceof Creature) {
                            Creature creature = (Creature)obj;
                            bbY = creature.getLayer();
                            posY = creature.getRebornTime();
                            if (creature.isReady() && creature.getState() != 2 && creature.getState() != 5) {
                                // Uses the hitbox size left by state 4. For kind 101 the box
                                // starts at the creature's y and extends downward, not upward.
                                this.overlapping = this.currentAnim.hitTest(bbY - (this.hitboxWidth >> 1) - this.targetX, creature.getKind() == 101 ? posY - this.rebornTime : posY - this.hitboxHeight - this.rebornTime, this.hitboxWidth, this.hitboxHeight);
                            } else {
                                this.overlapping = false;
                            }

                            // No attackQueued gate: every overlapping creature is hit, on every
                            // slide update that overlaps it.
                            if (this.overlapping) {
                                if (this.comboTimer < 20) {
                                    LevelScreen.instance.setKillCount(++this.comboCount);
                                    LevelScreen.instance.setComboActive(true);
                                } else {
                                    this.comboCount = 0;
                                    LevelScreen.instance.setHudX(this.screen.getWidth());
                                    LevelScreen.instance.setComboActive(false);
                                }

                                this.comboTimer = 0;
                                if (this.transformed) {
                                    rangeX = this.transformDamage;
                                } else {
                                    if ((rangeX = this.rage + this.rageGain) <= 100) {
                                        this.rage += this.rageGain;
                                    } else {
                                        this.rage = 100;
                                    }

                                    if (this.boostActive) {
                                        rangeY = (int)(this.attackPower + this.attackPower * 0.1D);
                                        rangeX = rangeY;
                                    } else {
                                        rangeX = this.attackPower;
                                    }
                                }

                                if(rangeX<=0) {
                                	rangeX = 1;
                                }
                                if (creature.getState() != 2) {
                                    if (creature.getKind() == 21 || creature.getKind() == 22 || creature.getKind() == 23 && creature.getState() != 8) {
                                        creature.setHitCount(creature.getHitCount() + 1);
                                    }

                                    if (creature.getState() != 8) {
                                        creature.resetState((byte)3);
                                    }

                                    creature.showBubble(true);
                                    creature.applyDamage(rangeX);
                                }

                                this.overlapping = false;
                            }
                        }
                    }
                }
            } else {
                this.resetState((byte)4);
            }
            break;
            
        // transform ends
        case 9:
            // On the last frame of the ending animation, time is refilled from stats[4], rage is
            // emptied and the transform bonus is removed.
            if (this.currentAnim.getFrameIndex() == this.currentAnim.getFrameCount() - 1) {
                this.timeLeft = this.stats[4] * 20;
                this.rage = 0;
                this.attackPower -= 10;
                this.transformed = false;
                this.resetState((byte)0);
            }
            break;
            
        case 10:
        	// Whirlwind and sweep keep the player still and step the animation once per update
        	// here, because advanceAnimation is skipped for them. Other skills stand again after
        	// their last frame.
        	this.screen.setResetTouchOnFrame(true);
            if (this.whirlwindActive) {
                this.velX = 0;
                this.currentAnim.nextFrameOnce();
            } else if (this.sweepAttackActive) {
                    this.velX = 0;
                    this.currentAnim.nextFrameOnce();
            } else if (this.currentAnim.isLastFrame()) {
                this.resetState((byte)0);
            }
            break;

        }

        if (this.transformed) {
            // The rage bar grows by 10 px per update while its target is above 50 and by 2
            // otherwise. A smaller target snaps the bar down at once; transformed players show it
            // empty.
            this.rageBarTarget = 0;
        } else if (this.rageBarTarget > this.rageBarWidth) {
            if (this.rageBarTarget > 50) {
                this.rageBarWidth += 10;
            } else {
                this.rageBarWidth += 2;
            }
        } else {
            this.rageBarWidth = this.rageBarTarget;
        }

        // HP and MP bars fall 2 px per update toward lower targets and jump straight up to higher
        // ones. Example: going from 96 to 48 takes 24 updates.
        if (this.hpBarTarget < this.hpBarWidth) {
            this.hpBarWidth -= 2;
        } else {
            this.hpBarWidth = this.hpBarTarget;
        }

        if (this.mpBarTarget < this.mpBarWidth) {
            this.mpBarWidth -= 2;
        } else {
            this.mpBarWidth = this.mpBarTarget;
        }

        // canMove takes the position, distance, a direction code (0 up, 1 down, 2 left, 3 right)
        // and 10, 12.
        boolean canMove = true;
        if (this.velX != 0) {
            if (this.velX < 0) {
                canMove = this.tileMap.canMove(this.targetX, this.rebornTime, -this.velX, 2, 10, 12);
                if (!canMove) {
                	// A blocked left move nudges the player 3 px right and stops it.
                	this.targetX+=3;
                    this.velX = 0;
                }
            } else {
                canMove = this.tileMap.canMove(this.targetX, this.rebornTime, this.velX, 3, 10, 12);
                // On boss stages, the kind 101 creature's x minus 50 becomes a wall for rightward
                // moves.
                if (LevelScreen.instance.stage.isBoss()) {
                    Vector objects = this.tileMap.getObjects();

                    for(int idx = 0; idx < objects.size(); ++idx) {
                        Object obj = objects.elementAt(idx);
                        if (obj instanceof Creature) {
                            Creature creature = (Creature)obj;
                            if (creature.getKind() == 101) {
                                this.bossLimitX = creature.getLayer() - 50;
                                if (this.targetX >= this.bossLimitX) {
                                    canMove = false;
                                }
                            }
                        }
                    }
                }
            }

            // A blocked horizontal move still lets the player drop by velY + 4 when the space
            // below is free, with the 16 cap applied after the drop.
            if (!canMove) {
                this.velX = 0;
                if (this.tileMap.canMove(this.targetX, this.rebornTime, this.velY + 4, 1, 10, 12)) {
                    this.velY += 4;
                    this.setLayer(this.targetX, this.rebornTime += this.velY);
                    if (this.velY > 16) {
                        this.velY = 16;
                    }
                }
            }
        }

        if (this.velY != 0) {
            if (this.velY < 0) {
                // Rising needs room above as well as an unblocked horizontal move.
                canMove = this.tileMap.canMove(this.targetX, this.rebornTime, -this.velY, 0, 10, 12) & canMove;
            } else {
            	boolean canFall = this.tileMap.canMove(this.targetX, this.rebornTime, this.velY, 1, 10, 12);
                canMove &= canFall;
                if (!canFall) {
                		// Landing: the code below finds the first solid tile under the feet and
                		// snaps onto it.
                		LevelScreen.instance.startBlink(true);
                    // snap onto the first solid tile under the feet
                    int footX = this.targetX+this.velX;
                    // Rows and columns are 16 px tiles with the feet 6 px below rebornTime. The
                    // columns cover x-5 to x+5 at the next x and are clamped into the map; the row
                    // is clamped only at the bottom.
                    int row = ((this.rebornTime+this.velY)+6) / 16;
                    int firstCol = (footX - 5) / 16;
                    int lastCol = (footX + 5) / 16;
                    if(firstCol<0) {
                    	firstCol = 0;
                    }else if(firstCol>=tileMap.getCols()) {
                    	firstCol = tileMap.getCols()-1;
                    }
                    if(lastCol<0) {
                    	lastCol = 0;
                    }else if(lastCol>=tileMap.getCols()) {
                    	lastCol = tileMap.getCols()-1;
                    }
                    if(row>=tileMap.getRows()) {
                    	row = tileMap.getRows()-1;
                    }
                    for(int col = firstCol;col<=lastCol;++col) {
                    	if(tileMap.isPassable(
                    			row
                    			,col)
                    			==false) {
                    		// Puts the feet one pixel above the top of the solid row. Tiles are 16
                    		// px and the feet sit 6 px below rebornTime. Example: rebornTime 100
                    		// and velY 16 give row 122/16 = 7, so velY becomes 7*16-6-1-100 = 5.
                    		// rebornTime is then 105, and (105+6)/16 is row 6. velY is then cleared:
                    		// left at a step of 16 or more, it would carry the feet into the next row.
                    		velY = (row*16-6)-1-rebornTime;
                            // Landing resets jump flags, re-arms both dashes, stops sideways
                            // motion and stands, unless a whirlwind is running.
                            this.setLayer(this.targetX, this.rebornTime += this.velY);
                            this.velY = 0;
                            LevelScreen.instance.startBlink(true);
                            this.canJump = true;
                            this.pressFrames = 5;
                            this.releaseFrames = 5;
                            this.velX = 0;
                            this.stunned = false;
                            if (!this.whirlwindActive) {
                                this.resetState((byte)0);
                            }
                    		break;
                    	}
                    }
                }
            }
        }

        // Keeps the player inside the map: x 25 or less moves to 30, and within 5 px of the right
        // edge moves to 20 px from it.
        if (this.targetX <= 25) {
            this.targetX = 30;
        } else if (this.targetX >= this.tileMap.getPixelWidth() - 5) {
            this.targetX = this.tileMap.getPixelWidth() - 20;
        }

        //Fall
        if (this.state != 5 && this.tileMap.canMove(this.targetX, this.rebornTime, this.velY + 4, 1, 10, 12)) {
            // Gravity outside jumps: 4 per update while there is room, capped at 16. Example: 0,
            // 4, 8, 12, 16.
            this.velY += 4;
            if (this.velY > 16) {
                this.velY = 16;
            }
        }

        if (canMove) {
            if (this.velY != 0) {
                // Checks every tile row the feet cross this update. Example: y 100 with velY 16
                // gives fromRow 106/16 = 6 and toRow 122/16 = 7, so row 7 is tested for columns
                // x-5 to x+5.
                int fromRow = (this.rebornTime + 6) / 16;
                int toRow = (this.rebornTime + 6 + this.velY) / 16;
                int firstCol = (this.targetX - 5) / 16;
                int lastCol = (this.targetX + 5) / 16;
                boolean clear = true;
                // Only downward motion is scanned; a solid tile cancels the move, restores canJump
                // and stands.
                if (this.velY >= 0) {
                    scan:
                    for(int col = firstCol; col <= lastCol; ++col) {
                        for(int row = fromRow + 1; row <= toRow; ++row) {
                            if (!this.tileMap.isPassable(row, col)) {
                                clear = false;
                                break scan;
                            }
                        }
                    }
                }

                if (!clear) {
                    this.velY = 0;
                    this.canJump = true;
                    this.resetState((byte)0);
                }
            }



            // Applies both speeds and stores the new position through setLayer.
            this.setLayer(this.targetX += this.velX, this.rebornTime += this.velY);

            if (LevelScreen.instance.getCombos() != null) {
                Vector drops = LevelScreen.instance.getCombos();
                for(int i = 0; i < drops.size(); ++i) {
                    Sprite drop = (Sprite)drops.elementAt(i);
                    int dropX = drop.getX();
                    int dropY = drop.getY();
                    if (this.currentAnim.hitTest(this.targetX - dropX, this.rebornTime - dropY, 30, 30)) {
                        // Collected drops add 10, 50 or 100 to the level value for kinds 1, 2 and
                        // 3.
                        switch(drop.getKind()) {
                            case 1:
                                LevelScreen.instance.setLevel(LevelScreen.instance.getLevel() + 10);
                                break;
                            case 2:
                                LevelScreen.instance.setLevel(LevelScreen.instance.getLevel() + 50);
                                break;
                            case 3:
                                LevelScreen.instance.setLevel(LevelScreen.instance.getLevel() + 100);
                        }

                        LevelScreen.instance.removeCombo(drop);
                    } else if (this.pickupTimeout++ > 150) {
                        this.pickupTimeout = 0;
                        LevelScreen.instance.removeCombo(drop);
                    }
                }
            }


            Vector walkers = this.tileMap.getObjects();
            for(int idx = 0; idx < walkers.size(); ++idx) {
                Object obj = walkers.elementAt(idx);
                if (obj instanceof Walker) {
                	Walker walker = (Walker)obj;
                	// Facing 2 moves the pickup test point 50 px left. Touched walkers apply the
                	// effect chosen by getLifetime and are removed.
                	int a = this.direction == 2 ? this.targetX - 50 : this.targetX;
                	int b = this.rebornTime;
                	if (this.currentAnim.hitTest(a - walker.x, b - walker.getY(), 20, 20)) {
                		switch(walker.getLifetime()) {
                		case 0:
                			// Restores are capped at the maximum. Example: maxHp 1000 and hp 500
                			// with +800 fails the test (500 > 200), so hp is set to 1000.
                			if(this.hp<=this.maxHp - 800) {
                				this.hp+=800;
                			}else {
                				this.hp=this.maxHp ;
                			}
                			break;
                		case 1:
                			if(this.mana<=this.maxMana - 350) {
                				this.mana+=350;
                			}else {
                				this.mana=this.maxMana ;
                			}
                			break;
                		case 2:
                			if(this.rage<=this.rageMax - 100) {
                				this.rage+=100;
                			}else {
                				this.rage=this.rageMax ;
                			}
                			break;
                		case 3:
                			// Value 3 adds 5000 to the level value.
                			LevelScreen.instance.setLevel(LevelScreen.instance.getLevel() + 5000);
                			break;
                		case 4:
                			// Values 4 to 9 unlock skill slots 0 to 5 and print a name to standard
                			// output; value 5 also opens the kill dialog.
                			this.unlockedSkills[0] = 1;
                            System.out.println("灼热");
                            break;
                        case 5:
                            this.unlockedSkills[1] = 1;
                            LevelScreen.instance.startKillDialog(true);
                            System.out.println("冰锥术");
                            break;
                        case 6:
                            this.unlockedSkills[2] = 1;
                            System.out.println("圣沐术");
                            break;
                        case 7:
                            this.unlockedSkills[3] = 1;
                            System.out.println("暴风雪");
                            break;
                        case 8:
                            this.unlockedSkills[4] = 1;
                            System.out.println("地狱劫火");
                            break;
                        case 9:
                            this.unlockedSkills[5] = 1;
                            System.out.println("永劫冰封");
                            break;
                        case 10:
                        	if(this.hp<=this.maxHp - 150) {
                				this.hp+=150;
                			}else {
                				this.hp=this.maxHp ;
                			}
                            break;
                        case 11:
                        	if(this.hp<=this.maxHp - 400) {
                				this.hp+=400;
                			}else {
                				this.hp=this.maxHp ;
                			}
                            break;
                        case 12:
                        	if(this.mana<=this.maxMana - 100) {
                				this.mana+=100;
                			}else {
                				this.mana=this.maxMana ;
                			}
                            break;
                        case 13:
                        	if(this.mana<=this.maxMana - 200) {
                				this.mana+=200;
                			}else {
                				this.mana=this.maxMana ;
                			}
                            break;
                        case 14:
                        	if(this.rage<=this.rageMax - 30) {
                				this.rage+=30;
                			}else {
                				this.rage=this.rageMax ;
                			}
                            break;
                        case 15:
                        	if(this.rage<=this.rageMax - 60) {
                				this.rage+=60;
                			}else {
                				this.rage=this.rageMax ;
                			}
                            break;                            
                		}
                		
                		tileMap.removeParticle(walker);
                		
                	}
                }
            }
        } else if (this.state == 5) {
            this.velY = 0;
            this.velX = 0;
            this.changeState((byte)this.direction, (byte)0);
        }
        // skill animations are advanced in state 10 instead
        if (!this.whirlwindActive && !this.sweepAttackActive) {
            this.advanceAnimation();
        }
        // Enemy.update runs last, after position and animation are final for this update.
        super.update(keyCode,touchX,touchY);
    }

    /**
     * The animation is drawn 8 px below the position, and effects are drawn after it so they
     * appear on top.
     */
    @Override
    public final void draw(Painter graphics, int offsetX, int offsetY) {
        if (this.currentAnim != null) {
        	 this.currentAnim.draw(this.targetX - offsetX, this.rebornTime - offsetY + 8, graphics);
        }
        if (this.currentEffect != null) {
            for(int i = 0; i < this.effects.size(); ++i) {
            	((SkillEffect) this.effects.elementAt(i)).draw(graphics, offsetX, offsetY);
            }
        }
        super.draw(graphics, offsetX, offsetY);
    }

    /**
     * Removes an effect from the list that update and draw walk.
     */
    public final void removeEffect(SkillEffect effect) {
        this.effects.removeElement(effect);
    }


    /**
     * Draw order priority equals the current facing code.
     */
    @Override
    public final int getPriority() {
        return this.direction;
    }


    /**
     * Changes state while keeping the current facing; no change happens if the state is already
     * current.
     */
    @Override
    public final void resetState(byte newState) {
        this.changeState(this.direction, newState);
    }

    @Override
    public final int getRebornTime() {
        return this.rebornTime;
    }

    /**
     * Replaces attackPower outright, including any transform bonus in effect.
     */
    @Override
    public final void setHitPower(int power) {
        this.attackPower = power;
    }


    /**
     * Returns targetX, the horizontal position.
     */
    @Override
    public final int getLayer() {
        return this.targetX;
    }
}
