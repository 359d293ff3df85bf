/*
 * Runs one enemy creature per instance as a per-tick state machine that chooses behaviour by kind,
 * moves the creature with collision checks, tests its attack animation against the player and
 * draws it with status overlays and a boss health bar. update runs the kind-specific AI first,
 * which calls resetState to change state, facing and animation. Then a shared switch on state sets
 * velocities, lands hits through hitPlayer and handles the pause, freeze and death timers, and
 * finally movement and the animation advance are applied. Death rewards fire inside resetState
 * when state 4 is entered. Shared game data is read and written through LevelScreen.instance, its
 * player and its stage, and loadAnimations must run after kind is set and before the first update
 * or draw.
 */
package unnamed;

import java.util.Random;

/**
 * Inherited targetX and rebornTime act as this creature's x and y position: movement adds the
 * velocities to them, draw offsets them by the camera and distances to the player are measured on
 * targetX. direction 2 means facing and moving toward smaller x and 3 toward larger x, as the
 * velocity signs in update show.
 */
public final class Creature extends Enemy {
    /**
     * Animation being played; resetState swaps it from animations and rewinds it, and replaces it
     * only when the chosen slot is non-null.
     */
    private Animation animation;
    /**
     * Added to rebornTime on each tick the move is allowed; negative values move toward smaller
     * rebornTime and are checked with canMove direction 0, positive ones with direction 1.
     */
    private int velocityY;
    /**
     * Added to targetX on each allowed move; the state switch in update mostly sets it fresh every
     * tick, but the kind 22 dash keeps the value given when the dash starts.
     */
    private int velocityX;
    /**
     * Copy of state read by the kind-specific AI switches; resetState is the only place in this
     * class that writes it, always to the same value as state.
     */
    private int aiState;
    /**
     * Set just before each hitPlayer call and cleared inside it, where it also adds one to
     * player.frameCount.
     */
    private boolean hitPending;
    /**
     * Kind 20 only: set when its rest ends, so the next idle ticks wait 12 ticks and then start
     * the attackTypes[1] attack.
     */
    private boolean chargeQueued;
    /**
     * Ticks kind 21 has spent vanished: more than 30 ends state 10 and more than 50 ends state 2
     * with attackType 7.
     */
    private int teleportTimer;
    /**
     * Ticks in state 3; the check hurtTimer++ > 10 first passes on the 12th tick, which ends the
     * pause.
     */
    private int hurtTimer;
    /**
     * Ticks in state 8: kind 20 leaves it after 52 ticks and kind 22 after 72.
     */
    private int restTimer;
    /**
     * Kind 20 ends any attack after 12 ticks in state 2, and kind 22 ends its attackTypes[2] dash
     * after 17.
     */
    private int attackTimer;
    /**
     * Ticks in state 4; on the 12th tick the creature is handed to stage.removeAndRecycle.
     */
    private int deathTimer;
    /**
     * Shared pacing counter for AI decisions: a check written tickCounter++ > 20 first passes on
     * the 22nd call and > 30 on the 32nd. resetState does not clear it, so a count built up in one
     * state carries into the next.
     */
    private int tickCounter;
    /**
     * Kind 23 keeps the roll of its last 111 to 200 decision made in state 0 so state 1 can reuse
     * it; a stored 45 means that a chase reaching a distance of 111 to 150 fires the ranged
     * attack.
     */
    private int lastRoll;
    /**
     * Bar width the boss's health calls for, out of 478; health 300 of maxHealth 1000 gives 300 *
     * 478 / 1000 = 143 with integer division.
     */
    private int healthBarTarget;
    /**
     * Width actually reported to LevelScreen; it steps down toward healthBarTarget and jumps
     * straight up to it.
     */
    private int healthBarWidth;
    /**
     * Kind 23's idle ticks since its last ranged attack, counted only in state 0 while onCooldown
     * is set.
     */
    private int cooldownTimer;
    /**
     * Chooses the AI branch, walking speed, ranges, animation files, damage and death rewards; 20
     * to 23 are the boss kinds.
     */
    int kind;
    /**
     * Added to player.score when this creature enters state 4.
     */
    int speed;
    /**
     * While true and in state 1, the applied horizontal speed is forced to 1 in the facing
     * direction; update clears it on the first tick after stunTimer is no longer positive.
     */
    boolean stunned;
    /**
     * Below 17, death may drop an item whose image is images[4] for tiers 4 to 9 and images[tier]
     * otherwise.
     */
    int tier;
    /**
     * Time left in state 7, reduced by canvas.frameDelay each tick; once it is 0 or less the
     * creature returns to state 0.
     */
    int freezeTimer;
    /**
     * Reduced by canvas.frameDelay each tick while positive; stunned stays set until this runs
     * out.
     */
    int stunTimer;
    /**
     * Kind 21 only: cleared at the start of every update and set again during its vanished phases,
     * state 10 and state 2 with attackType 7.
     */
    boolean teleporting;
    /**
     * Makes draw show the LevelScreen glow above the creature until the glow reaches frame 3; the
     * end of the pause, a freeze and kind 20 and 22 rests also clear it.
     */
    boolean showBubble;
    /**
     * Current behaviour state, set through resetState; the shared switch in update reads it for
     * velocities, hit tests, the pause, death, freeze and rest.
     */
    int state;
    private Random random;
    /**
     * Distance at or below which the creature attacks; 30 until loadAnimations sets a per-kind
     * value.
     */
    private int attackRange;
    /**
     * Distance within which the creature walks toward the player; 200 until loadAnimations sets a
     * per-kind value.
     */
    private int chaseRange;
    /**
     * False while in state 3 and during death, true in every other state after each update and
     * again when death finishes.
     */
    boolean ready;
    /**
     * Boss attack choices, {5, 7, 9} by default; resetState uses attackType directly as the state
     * 2 animation slot, and hitPlayer and the boss AI compare attackType against these entries to
     * pick damage and what follows.
     */
    int[] attackTypes;
    /**
     * Kind 9 needs it to attack again from state 1 and clears it on landing a hit; it is private
     * and only the constructor sets it true, so a kind 9 instance lands at most one hit.
     */
    private boolean canHit;
    /**
     * Kind 9: set when an attack ends, so state 1 climbs at velocityY -3 until rebornTime falls
     * below baseRebornTime.
     */
    private boolean rising;
    /**
     * Hits counted from outside through setHitCount; in state 3 boss 21 acts once it reaches 5,
     * bosses 22 and 23 once it reaches 3, and each resets it to 0.
     */
    int hitCount;
    /**
     * Kind 23: blocks every state 0 decision until cooldownTimer passes 50; ranged attacks chosen
     * at 111 to 200 set it and the state 3 counterattack clears it.
     */
    boolean onCooldown;
    /**
     * 36 slots filled in pairs by loadAnimations; resetState picks an index for direction 2 and
     * the one below it for direction 3.
     */
    private Animation[] animations;
    /**
     * Attack chosen for the current or next state 2; for bosses it is also the animation slot
     * used.
     */
    int attackType;

    /**
     * Switches facing and state, selects the animation slot and, on entering state 4, grants the
     * death rewards. Nothing happens when both already match; callers that assign super.direction
     * first only get an effect when the state differs. Example: state 1 with direction 3 gives
     * slot 3 minus 1, slot 2.
     */
    private void resetState(final byte newDirection, final byte newState) {
        if(newDirection != super.direction || newState != this.state) {
            super.direction = newDirection;
            this.state = newState;
            this.aiState = newState;
            int n;
            switch(newState) {
                case 0: {
                    n = 1;
                    break;
                }
                case 1: {
                    n = 3;
                    break;
                }
                case 2: {
                    // With the default attackTypes, a boss attacking with attackType 9 while
                    // facing 3 plays slot 8.
                    n = (this.kind == 20 || this.kind == 21 || this.kind == 22 || this.kind == 23) ? this.attackType : 5;
                    break;
                }
                case 3: {
                    // State 3 uses a different slot for each boss kind; all other kinds use 7.
                    if(this.kind == 20) {
                        n = 11;
                        break;
                    }
                    else if(this.kind == 21) {
                        n = 13;
                        break;
                    }
                    else if(this.kind == 22) {
                        n = 17;
                        break;
                    }
                    else if(this.kind == 23) {
                        n = 11;
                        break;
                    }
                    n = 7;
                    break;
                }
                case 4: {
                    if(this.kind == 20) {
                        n = 13;
                        break;
                    }
                    else if(this.kind == 21) {
                        n = 15;
                        break;
                    }
                    else if(this.kind == 22) {
                        n = 19;
                        break;
                    }
                    n = 9;
                    break;
                }
                case 5: {
                    n = 30;
                    break;
                }
                case 6: {
                    n = 34;
                    break;
                }
                case 7: {
                    if(this.kind == 21) {
                        n = 13;
                        break;
                    }
                    else if(this.kind == 23) {
                        n = 1;
                        break;
                    }
                    else if(this.kind == 20) {
                        n = 11;
                        break;
                    }
                    else if(this.kind == 22) {
                        n = 17;
                        break;
                    }
                    n = 7;
                    break;
                }
                case 8: {
                    if(this.kind == 22) {
                        n = 15;
                        break;
                    }
                    n = 9;
                    break;
                }
                case 9: {
                    n = 11;
                    break;
                }
                case 10: {
                    if(this.kind == 22) {
                        n = 13;
                        break;
                    }
                    n = 9;
                    break;
                }
                default: {
                    n = 1;
                    break;
                }
            }
            // animations come in pairs; the even one faces the other way
            if(super.direction == 3) {
                --n;
            }
            // The death rewards sit inside the change check, so they fire once on the transition
            // into state 4 and not again while the creature stays there.
            if(newState == 4) {
                LevelScreen.instance.setBossBarWidth(0);
                // A roll of 0 to 99; a non-boss drops a single addCombo(1) only on 30 or less, a
                // 31 in 100 chance, placed 10 away from targetX on the side opposite its facing.
                final int abs = Math.abs(this.random.nextInt(100));
                // Bosses always add a value-2 combo 30 away and two value-1 combos; facing 2 at x
                // 500 these land at 530, 510 and 520.
                if(this.kind == 20 || this.kind == 21 || this.kind == 22 || this.kind == 23) {
                    LevelScreen.instance.setComboX((super.direction == 2) ? (super.targetX + 30) : (super.targetX - 30));
                    LevelScreen.instance.setComboY(super.rebornTime - 16);
                    LevelScreen.instance.addCombo(2);
                    for(int i = 0; i < 2; ++i) {
                        LevelScreen.instance.setComboX((super.direction == 2) ? (super.targetX + 10 + i * 10) : (super.targetX - 10 + i * 10));
                        LevelScreen.instance.setComboY(super.rebornTime - 16);
                        LevelScreen.instance.addCombo(1);
                    }
                }
                else if(abs <= 30) {
                    LevelScreen.instance.setComboX((super.direction == 2) ? (super.targetX + 10) : (super.targetX - 10));
                    LevelScreen.instance.setComboY(super.rebornTime - 16);
                    LevelScreen.instance.addCombo(1);
                }
                // Bosses drop an item on a roll of 0 to 5, 6 in 100, and other kinds on 81 to 90,
                // 10 in 100.
                if(this.tier < 17) {
                    final int abs2 = Math.abs(this.random.nextInt(100));
                    final Image[] images = LevelScreen.instance.getItemImages();
                    if(this.kind == 20 || this.kind == 21 || this.kind == 22 || this.kind == 23) {
                        if(abs2 <= 5) {
                            final Walker walker = (this.tier >= 4 && this.tier <= 9) ? new Walker(this.tier, images[4], super.targetX, super.rebornTime) : new Walker(this.tier, images[this.tier], super.targetX, super.rebornTime);
                            LevelScreen.instance.stage.addParticle(walker);
                        }
                    }
                    else if(abs2 <= 90 && abs2 > 80) {
                        final Walker walker2 = (this.tier >= 4 && this.tier <= 9) ? new Walker(this.tier, images[4], super.targetX, super.rebornTime) : new Walker(this.tier, images[this.tier], super.targetX, super.rebornTime);
                        LevelScreen.instance.stage.addParticle(walker2);
                    }
                }
                // Kind 23's death starts a timed hint; bosses 20 to 22 set player.summonReady
                // instead.
                if(this.kind == 20 || this.kind == 21 || this.kind == 22 || this.kind == 23) {
                    if(this.kind == 23) {
                        LevelScreen.instance.startTimedHint(true);
                    }
                    else {
                        LevelScreen.instance.player.summonReady = true;
                    }
                }
                // Kind 9 deaths do not count toward player.waitTime, which this switch treats as
                // the kill count.
                if(this.kind != 9) {
                    LevelScreen.instance.player.waitTime = LevelScreen.instance.player.waitTime + 1;
                    final int kills = LevelScreen.instance.player.waitTime;
                    final int abs3 = Math.abs(this.random.nextInt(100));
                    // reinforcements arrive at certain kill counts
                    switch(kills) {
                        case 5: {
                            // Each milestone box holds the stage's item id when its drop percent
                            // is at least the roll, otherwise id 16; a percent of 40 with roll 55
                            // gives 16 and roll 30 gives the stage item. An id of 17 or more adds
                            // no box.
                            final int n3 = LevelScreen.instance.stage.getBoxDrugs1();
                            final int chance = LevelScreen.instance.stage.getDropPercent1();
                            if(n3 < 17) {
                                LevelScreen.instance.stage.addBox(new ItemBox(2, (chance < abs3) ? 16 : n3, 1, 3, 0, super.targetX, 60));
                            }
                            break;
                        }
                        case 15: {
                            final int n4 = LevelScreen.instance.stage.getBoxDrugs2();
                            final int chance = LevelScreen.instance.stage.getDropPercent2();
                            if(n4 < 17) {
                                LevelScreen.instance.stage.addBox(new ItemBox(2, (chance < abs3) ? 16 : n4, 1, 5, 0, super.targetX, 60));
                            }
                            break;
                        }
                        case 25: {
                            final int n5 = LevelScreen.instance.stage.getBoxDrugs3();
                            final int chance = LevelScreen.instance.stage.getDropPercent3();
                            if(n5 < 17) {
                                LevelScreen.instance.stage.addBox(new ItemBox(2, (chance < abs3) ? 16 : n5, 1, 8, 0, super.targetX, 60));
                            }
                            break;
                        }
                    }
                }
                // Score grows by this creature's speed on every death, whichever kind.
                LevelScreen.instance.player.score = LevelScreen.instance.player.score + this.speed;
            }
            // An empty slot keeps the previous animation playing, so animation only stays null if
            // it was null before.
            if(this.animations[n] != null) {
                this.animation = this.animations[n];
            }
            // The rewind loop ends only when nextFrame brings the index back to 0, so it relies on
            // nextFrame wrapping after the last frame.
            if(this.animation != null) {
                // rewind to the first frame
                while(this.animation.getFrameIndex() != 0) {
                    this.animation.nextFrame();
                }
            }
        }
    }

    /**
     * AI for kinds 5, 7 and 8. When idle it decides on every 22nd tick, attacking if in range and
     * otherwise chasing. While moving it only checks for attack range each tick, so apart from
     * that a chase ends only when update's blocked-movement reset returns it to state 0.
     */
    private void updateStationary() {
        switch(this.aiState) {
            case 0: {
                if(this.tickCounter++ > 20) {
                    this.tickCounter = 0;
                    if(!this.tryAttack()) {
                        this.tryChase();
                    }
                }
                break;
            }
            case 1: {
                this.tryAttack();
                break;
            }
        }
    }

    /**
     * AI for kinds 2, 3, 4, 6 and 10. When idle in attack range it attacks on every 22nd tick,
     * turned toward the player; when idle within chase range it walks toward the player. Walking
     * stops at attack range or beyond chase range, and an attack ends on its last frame facing the
     * player.
     */
    private void updateMelee() {
        // player.getLayer() is used as the player's x for both the distance and the facing.
        final int abs = Math.abs(super.targetX - LevelScreen.instance.player.getLayer());
        final int e = LevelScreen.instance.player.getLayer();
        switch(this.aiState) {
            case 0: {
                if(abs <= this.attackRange) {
                    if(this.tickCounter++ > 20) {
                        this.tickCounter = 0;
                        final byte direction = (byte)((e < super.targetX) ? 2 : 3);
                        super.direction = direction;
                        this.resetState(direction, (byte)2);
                    }
                    break;
                }
                if(abs < this.chaseRange) {
                    if(this.kind == 1 || this.kind == 8) {
                        this.velocityY = -5;
                    }
                    final byte direction2 = (byte)((e < super.targetX) ? 2 : 3);
                    super.direction = direction2;
                    this.resetState(direction2, (byte)1);
                    break;
                }
                break;
            }
            case 1: {
                if(abs <= this.attackRange) {
                    this.resetState(super.direction, (byte)0);
                    break;
                }
                if(abs > this.chaseRange) {
                    this.resetState(super.direction, (byte)0);
                    break;
                }
                break;
            }
            case 2: {
                if(this.animation.isLastFrame()) {
                    final byte direction3 = (byte)((e < super.targetX) ? 2 : 3);
                    super.direction = direction3;
                    this.resetState(direction3, (byte)0);
                    break;
                }
                break;
            }
        }
    }

    /**
     * Returns true after stopping and entering state 2 when the player is within attackRange.
     * Facing is assigned first, so resetState(byte) keeps it. Example: creature at 300 and player
     * at 260 give n = 40 and direction 2.
     */
    private boolean tryAttack() {
        boolean b = false;
        if(Math.abs(super.targetX - LevelScreen.instance.player.getLayer()) <= this.attackRange) {
            final int n = super.targetX - LevelScreen.instance.player.getLayer();
            this.velocityX = 0;
            super.direction = (byte)((n > 0) ? 2 : 3);
            this.resetState((byte)2);
            b = true;
        }
        return b;
    }

    /**
     * Returns true only when it starts a chase. Inside attackRange it changes nothing; between
     * attackRange and chaseRange it faces the player and enters state 1, kind 1 also setting
     * velocityY to -3; farther out it zeroes both velocities.
     */
    private boolean tryChase() {
        boolean b = false;
        if(Math.abs(super.targetX - LevelScreen.instance.player.getLayer()) <= this.attackRange) {
            b = false;
        }
        else if(Math.abs(super.targetX - LevelScreen.instance.player.getLayer()) <= this.chaseRange) {
            super.direction = (byte)((super.targetX - LevelScreen.instance.player.getLayer() > 0) ? 2 : 3);
            if(this.kind == 1) {
                this.velocityY = -3;
            }
            this.resetState(super.direction, (byte)1);
            b = true;
        }
        else {
            this.velocityY = 0;
            this.velocityX = 0;
        }
        return b;
    }

    /**
     * Non-boss damage is super.hitPower, raised to at least 1. Bosses deal fixed damage per attack:
     * kind 22, for example, does 180 with attackTypes[0], 150 with attackTypes[1] and 240
     * otherwise.
     */
    private void hitPlayer() {
        int damage = super.hitPower;
        if(this.kind == 20 || this.kind == 21 || this.kind == 22 || this.kind == 23) {
            switch(this.kind) {
                case 20: {
                    if(this.attackTypes[0] == this.attackType) {
                        damage = 20;
                        break;
                    }
                    damage = 100;
                    break;
                }
                case 21: {
                    if(this.attackTypes[0] == this.attackType) {
                        damage = 140;
                        break;
                    }
                    damage = 180;
                    break;
                }
                case 22: {
                    if(this.attackTypes[0] == this.attackType) {
                        damage = 180;
                        break;
                    }
                    if(this.attackTypes[1] == this.attackType) {
                        damage = 150;
                        break;
                    }
                    damage = 240;
                    break;
                }
                case 23: {
                    if(this.attackTypes[0] == this.attackType) {
                        damage = 240;
                        break;
                    }
                    if(this.attackTypes[1] == this.attackType) {
                        damage = 200;
                        break;
                    }
                    damage = 320;
                    break;
                }
                default: {
                    damage = 0;
                    break;
                }
            }
        }
        if(damage <= 0) {
            damage = 1;
        }
        // Every caller sets hitPending just before calling, so each hit also adds one to
        // player.frameCount.
        if(this.hitPending) {
            this.hitPending = false;
            LevelScreen.instance.player.frameCount = LevelScreen.instance.player.frameCount + 1;
        }
        // The player's pause timer and hit count restart and it is put into state 2, moving along
        // this creature's facing, before the damage is applied.
        LevelScreen.instance.player.hurtTimer = 0;
        LevelScreen.instance.player.hitPending = true;
        LevelScreen.instance.player.hitCount = 0;
        LevelScreen.instance.player.resetState((byte)2);
        LevelScreen.instance.player.moveDirection = super.direction;
        LevelScreen.instance.player.applyDamage(damage);
    }

    @Override
    public final void setLayer(final int posX, final int posY) {
        super.targetX = posX;
        super.rebornTime = posY;
    }

    @Override
    public final void update(final int keyCode, final int touchX, final int touchY) {
        // stunned is cleared on the first tick after stunTimer stops being positive, and only if
        // it was set.
        if(this.stunTimer > 0) {
            this.stunTimer = (int)(this.stunTimer - LevelScreen.instance.canvas.frameDelay);
        }
        else if(this.stunned) {
            this.stunned = false;
        }
        switch(this.kind) {
            // Kind 1 decides only when idle, on every 22nd tick; no code in this branch takes it
            // out of state 1, which ends through the blocked-movement reset further down.
            case 1: {
                switch(this.aiState) {
                    case 0: {
                        if(this.tickCounter++ > 20) {
                            this.tickCounter = 0;
                            if(!this.tryAttack()) {
                                this.tryChase();
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 2: {
                this.updateMelee();
                break;
            }
            case 3: {
                this.updateMelee();
                break;
            }
            case 4: {
                this.updateMelee();
                break;
            }
            case 5: {
                this.updateStationary();
                break;
            }
            case 6: {
                this.updateMelee();
                break;
            }
            case 7: {
                this.updateStationary();
                break;
            }
            case 8: {
                this.updateStationary();
                break;
            }
            // Kind 9 always starts its chase facing 2, and from state 1 it can strike only while
            // canHit is still true; after an attack it climbs back up in state 1.
            case 9: {
                final int distance = Math.abs(super.targetX - LevelScreen.instance.player.getLayer());
                switch(this.aiState) {
                    case 0:
                        if(distance <= this.attackRange) {
                            this.resetState(super.direction, (byte)2);
                            break;
                        }
                        if(distance <= this.chaseRange) {
                            this.resetState((byte)2, (byte)1);
                        }
                        break;
                    case 1:
                        if(distance < this.attackRange && this.canHit) {
                            this.resetState(super.direction, (byte)2);
                        }
                        break;
                    case 2:
                        if(this.animation.isLastFrame()) {
                            this.rising = true;
                            this.resetState((byte)2, (byte)1);
                        }
                        break;
                }
                break;
            }
            case 10: {
                this.updateMelee();
                break;
            }
            // Boss 20 with the default attackTypes: within 150 it attacks with type 5 on every
            // 22nd idle tick. After 12 attack ticks, type 5 leads to state 8, whose 52 ticks end
            // by queueing type 7; that fires 12 idle ticks later and is followed by a return to
            // idle.
            case 20: {
                final int distance = Math.abs(super.targetX - LevelScreen.instance.player.getLayer());
                final int playerX = LevelScreen.instance.player.getLayer();
                switch(this.aiState) {
                    case 0:
                        if(this.chargeQueued) {
                            if(this.tickCounter++ > 10) {
                                this.attackType = this.attackTypes[1];
                                super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                                this.tickCounter = 0;
                                this.resetState(super.direction, (byte)2);
                                this.chargeQueued = false;
                            }
                            break;
                        }
                        if(distance <= this.attackRange) {
                            if(this.tickCounter++ > 20) {
                                this.tickCounter = 0;
                                this.attackType = this.attackTypes[0];
                                super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                                this.resetState(super.direction, (byte)2);
                            }
                            break;
                        }
                        if(distance < this.chaseRange) {
                            super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                            this.resetState(super.direction, (byte)1);
                        }
                        break;
                    case 1:
                        if(distance <= this.attackRange) {
                            this.resetState(super.direction, (byte)0);
                            break;
                        }
                        if(distance > this.chaseRange) {
                            this.resetState(super.direction, (byte)0);
                        }
                        break;
                    case 2:
                        if(this.attackTimer++ > 10) {
                            if(this.attackType == 7) {
                                this.resetState(super.direction, (byte)0);
                            }
                            else {
                                this.resetState(super.direction, (byte)8);
                            }
                            this.attackTimer = 0;
                        }
                        break;
                    case 8:
                        if(this.restTimer++ > 50) {
                            this.attackType = this.attackTypes[1];
                            super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                            this.chargeQueued = true;
                            // resetState(byte) keeps the facing just assigned, so the queued
                            // attack starts turned toward the player.
                            this.resetState((byte)0);
                            this.showBubble = false;
                            this.restTimer = 0;
                        }
                        break;
                }
                break;
            }
            // Boss 21 walks in from chase range. Between 91 and attackRange it decides on every
            // 32nd tick, teleporting into state 10 on 80 of 100 rolls; within 90 it uses
            // attackTypes[0]. State 10 lasts 32 ticks and then starts attackTypes[1]; when that
            // type is 7 it vanishes again in state 2 for 52 ticks before reappearing in state 9.
            case 21: {
                final int distance = Math.abs(super.targetX - LevelScreen.instance.player.getLayer());
                final int playerX = LevelScreen.instance.player.getLayer();
                // getPriority is used as the player's facing and compared with 2 to choose the
                // side of reappearance.
                final int playerDirection = LevelScreen.instance.player.getPriority();
                // A fresh roll is drawn every tick, whether or not a branch uses it.
                final int roll = Math.abs(this.random.nextInt(100));
                this.teleporting = false;
                switch(this.aiState) {
                    case 0:
                        if(distance < this.chaseRange && distance > this.attackRange) {
                            super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                            this.resetState(super.direction, (byte)1);
                            break;
                        }
                        if(distance <= this.attackRange && distance > 90) {
                            if(this.tickCounter++ > 30) {
                                this.tickCounter = 0;
                                super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                                if(roll < 80) {
                                    this.resetState((byte)10);
                                    break;
                                }
                                super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                                this.resetState(super.direction, (byte)1);
                            }
                            break;
                        }
                        // Because of the short-circuit, tickCounter only counts while the player
                        // is within 90.
                        if(distance <= 90 && this.tickCounter++ > 30) {
                            this.tickCounter = 0;
                            super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                            this.attackType = this.attackTypes[0];
                            this.resetState(super.direction, (byte)2);
                        }
                        break;
                    case 1:
                        // In state 1 the teleport band uses a strict < attackRange, while state 0
                        // uses <=, and within 90 the attack starts at once with no tick delay.
                        if(distance < this.attackRange && distance > 90) {
                            if(this.tickCounter++ > 20) {
                                this.tickCounter = 0;
                                super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                                if(roll < 80) {
                                    this.resetState(super.direction, (byte)10);
                                }
                            }
                            break;
                        }
                        if(distance <= 90) {
                            this.tickCounter = 0;
                            super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                            this.resetState(super.direction, (byte)2);
                        }
                        break;
                    case 2:
                        if(this.attackType == 7) {
                            this.animation.nextFrameOnce();
                            this.teleporting = true;
                            if(this.teleportTimer++ > 50) {
                                this.teleportTimer = 0;
                                this.attackType = this.attackTypes[0];
                                super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                                // Passing its own position leaves the boss where it vanished for
                                // the state 9 reappearance.
                                this.setLayer(super.targetX, super.rebornTime);
                                this.resetState(super.direction, (byte)9);
                            }
                            break;
                        }
                        if(this.animation.isLastFrame()) {
                            this.resetState(super.direction, (byte)0);
                        }
                        break;
                    case 3:
                        // The state 3 counterattack waits for the last frame and at least 5 hits,
                        // then teleports on 70 of 100 rolls or attacks directly.
                        if(this.animation.isLastFrame() && this.hitCount >= 5) {
                            this.hitCount = 0;
                            if(roll < 70) {
                                this.attackType = this.attackTypes[1];
                                super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                                this.resetState(super.direction, (byte)10);
                                break;
                            }
                            this.attackType = this.attackTypes[0];
                            super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                            this.resetState(super.direction, (byte)2);
                        }
                        break;
                    case 9:
                        if(this.animation.isLastFrame()) {
                            super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                            this.resetState(super.direction, (byte)0);
                        }
                        break;
                    case 10: {
                        this.animation.nextFrameOnce();
                        this.teleporting = true;
                        if(this.teleportTimer++ > 30) {
                            this.teleportTimer = 0;
                            super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                            this.attackType = this.attackTypes[1];
                            // reappear behind the player
                            this.setLayer((playerDirection == 2) ? (playerX - 30) : (playerX + 30), super.rebornTime);
                            this.resetState(super.direction, (byte)2);
                        }
                        break;
                    }
                }
                // Kind 21 advances its own animation here, because update's general advance skips
                // kind 21; its vanished phases play once through nextFrameOnce instead.
                if(this.animation != null && this.attackType != 7 && this.state != 10) {
                    this.animation.nextFrame();
                }
                break;
            }
            // Boss 22 works in distance bands: beyond 150 it walks in, at 111 to 150 it uses
            // attackTypes[1], which releases a projectile on its last frame, at 81 to 110 it keeps
            // walking and at 80 or less it uses attackTypes[0]. Below 40% health a ranged decision
            // from idle may instead start the state 9 wind-up of a dash.
            case 22: {
                final int distance = Math.abs(super.targetX - LevelScreen.instance.player.getLayer());
                final int playerX = LevelScreen.instance.player.getLayer();
                final int roll = Math.abs(this.random.nextInt(100));
                switch(this.aiState) {
                    case 0:
                        if(distance < this.chaseRange && distance > 150) {
                            super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                            this.resetState(super.direction, (byte)1);
                            break;
                        }
                        if(distance <= 150 && distance > 110) {
                            if(this.tickCounter++ > 30) {
                                // maxHealth - maxHealth * 0.6 is 40% of maximum; with a maximum of
                                // 1000, health 399 qualifies and 400 does not.
                                if(super.health < super.maxHealth - super.maxHealth * 0.6 && roll < 50) {
                                    super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                                    this.resetState(super.direction, (byte)9);
                                }
                                else {
                                    this.tickCounter = 0;
                                    super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                                    this.attackType = this.attackTypes[1];
                                    this.resetState(super.direction, (byte)2);
                                }
                            }
                            break;
                        }
                        if(distance <= 110 && distance > 80) {
                            super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                            this.resetState(super.direction, (byte)1);
                            break;
                        }
                        // The short-circuit means tickCounter only counts here while the player is
                        // within 80.
                        if(distance <= 80 && this.tickCounter++ > 30) {
                            this.tickCounter = 0;
                            super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                            this.attackType = this.attackTypes[0];
                            this.resetState(super.direction, (byte)2);
                        }
                        break;
                    case 1:
                        if(distance < this.chaseRange && distance > 150) {
                            super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                            this.resetState(super.direction, (byte)1);
                            break;
                        }
                        if(distance <= 150 && distance > 110) {
                            if(this.tickCounter++ > 30) {
                                if(roll < 70) {
                                    this.tickCounter = 0;
                                    super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                                    this.attackType = this.attackTypes[1];
                                    this.resetState(super.direction, (byte)2);
                                }
                                else {
                                    super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                                    this.resetState(super.direction, (byte)1);
                                }
                            }
                            break;
                        }
                        if(distance <= 110 && distance > 80) {
                            super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                            this.resetState(super.direction, (byte)1);
                            break;
                        }
                        if(distance <= 80) {
                            if(this.tickCounter++ > 30) {
                                this.tickCounter = 0;
                                super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                                this.attackType = this.attackTypes[0];
                                this.resetState(super.direction, (byte)2);
                            }
                            break;
                        }
                        // Beyond chaseRange, state 1 turns toward the player and drops to idle.
                        super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                        this.resetState(super.direction, (byte)0);
                        break;
                    case 2:
                        if(this.animation.isLastFrame()) {
                            if(this.attackType == this.attackTypes[1]) {
                                super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                                // The projectile starts 10 ahead of the boss at its height with
                                // hitPower 20, and the boss returns to idle on the same tick.
                                final BossMonster projectile = new BossMonster(7, super.direction, (super.direction == 2) ? (super.targetX - 10) : (super.targetX + 10), super.rebornTime, this);
                                projectile.setHitPower(20);
                                LevelScreen.instance.stage.addObject(projectile);
                                this.resetState(super.direction, (byte)0);
                            }
                            else if(this.attackType == this.attackTypes[0]) {
                                super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                                this.resetState(super.direction, (byte)0);
                            }
                        }
                        // The dash ends after 17 ticks whatever the animation frame, moving to
                        // state 10 and from its last frame to a 72-tick rest in state 8.
                        if(this.attackType == this.attackTypes[2] && this.attackTimer++ > 15) {
                            this.attackTimer = 0;
                            super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                            this.resetState(super.direction, (byte)10);
                        }
                        break;
                    case 3:
                        if(this.animation.isLastFrame()) {
                            // tickCounter is cleared on every last frame of state 3, whether or
                            // not the hit threshold was met.
                            if(this.hitCount >= 3) {
                                this.hitCount = 0;
                                super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                                this.resetState(super.direction, (byte)9);
                            }
                            this.tickCounter = 0;
                        }
                        break;
                    case 8:
                        if(this.restTimer++ > 70) {
                            this.restTimer = 0;
                            this.showBubble = false;
                            this.resetState((byte)0);
                        }
                        break;
                    case 9:
                        if(this.animation.isLastFrame()) {
                            super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                            // The dash speed of 10 set here is kept through state 2, because the
                            // shared attack handling leaves velocityX alone for kind 22 with
                            // attackTypes[2].
                            this.attackType = this.attackTypes[2];
                            if(this.kind == 22 && this.attackType == this.attackTypes[2]) {
                                if(super.direction == 2) {
                                    this.velocityX = -10;
                                }
                                else {
                                    this.velocityX = 10;
                                }
                            }
                            this.resetState(super.direction, (byte)2);
                        }
                        break;
                    case 10:
                        if(this.animation.isLastFrame()) {
                            super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                            this.resetState(super.direction, (byte)8);
                        }
                        break;
                }
                break;
            }
            // Boss 23 works in distance bands: beyond 200 it walks in, at 111 to 200 it fires
            // attackTypes[2] on 60 of 100 rolls and then cools down, at 51 to 110 it mixes ranged
            // or, below 30% health, attackTypes[1] attacks with walking, and at 50 or less it uses
            // attackTypes[0]. All idle decisions wait 32 ticks.
            case 23: {
                final int distance = Math.abs(super.targetX - LevelScreen.instance.player.getLayer());
                final int playerX = LevelScreen.instance.player.getLayer();
                final int roll = Math.abs(this.random.nextInt(100));
                switch(this.aiState) {
                    case 0:
                        // The check cooldownTimer++ > 50 passes on the 52nd idle tick after a
                        // cooled-down attack; nothing counts outside state 0.
                        if(this.onCooldown && this.cooldownTimer++ > 50) {
                            this.onCooldown = false;
                        }
                        if(!this.onCooldown) {
                            if(distance < this.chaseRange && distance > 200) {
                                super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                                this.resetState(super.direction, (byte)1);
                            }
                            else if(distance <= 200 && distance > 110) {
                                if(this.tickCounter++ > 30) {
                                    this.tickCounter = 0;
                                    super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                                    this.lastRoll = roll;
                                    if(roll < 60) {
                                        this.attackType = this.attackTypes[2];
                                        this.onCooldown = true;
                                        this.cooldownTimer = 0;
                                        this.resetState(super.direction, (byte)2);
                                    }
                                    else {
                                        this.resetState(super.direction, (byte)1);
                                    }
                                }
                            }
                            else if(distance <= 110 && distance > 50) {
                                if(this.tickCounter++ > 30) {
                                    this.tickCounter = 0;
                                    // maxHealth - maxHealth * 0.7 is 30% of maximum; with a
                                    // maximum of 1000, health 299 qualifies.
                                    if(super.health < super.maxHealth - super.maxHealth * 0.7) {
                                        if(roll < 50) {
                                            super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                                            this.attackType = this.attackTypes[1];
                                            this.resetState(super.direction, (byte)2);
                                        }
                                        else {
                                            super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                                            this.resetState(super.direction, (byte)1);
                                        }
                                    }
                                    else if(roll < 50) {
                                        super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                                        this.attackType = this.attackTypes[2];
                                        this.resetState(super.direction, (byte)2);
                                    }
                                    else {
                                        super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                                        this.resetState(super.direction, (byte)1);
                                    }
                                }
                            }
                            else if(distance <= 50 && this.tickCounter++ > 30) {
                                this.tickCounter = 0;
                                super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                                this.attackType = this.attackTypes[0];
                                this.resetState(super.direction, (byte)2);
                            }
                        }
                        break;
                    case 1:
                        if(distance < this.chaseRange && distance > 150) {
                            super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                            this.resetState(super.direction, (byte)1);
                            break;
                        }
                        if(distance <= 150 && distance > 110) {
                            // The distance band here uses the roll stored from the last state 0
                            // decision, so a walk chosen on a roll of 60 or more keeps walking
                            // through 111 to 150.
                            if(this.lastRoll < 60) {
                                this.tickCounter = 0;
                                super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                                this.onCooldown = true;
                                this.cooldownTimer = 0;
                                this.attackType = this.attackTypes[2];
                                this.resetState(super.direction, (byte)2);
                                break;
                            }
                            super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                            this.resetState(super.direction, (byte)1);
                            break;
                        }
                        if(distance <= 110 && distance > 50) {
                            super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                            this.resetState(super.direction, (byte)1);
                            break;
                        }
                        if(distance <= 50) {
                            this.tickCounter = 0;
                            super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                            this.attackType = this.attackTypes[0];
                            this.resetState(super.direction, (byte)2);
                            break;
                        }
                        super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                        this.resetState(super.direction, (byte)0);
                        break;
                    case 2:
                        if(this.animation.isLastFrame()) {
                            if(this.attackType == this.attackTypes[2]) {
                                super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                                // The projectile starts 30 ahead of the boss and 40 past its
                                // rebornTime, with hitPower 20.
                                final BossMonster projectile = new BossMonster(1, super.direction, (super.direction == 2) ? (super.targetX - 30) : (super.targetX + 30), super.rebornTime + 40, this);
                                projectile.setHitPower(20);
                                LevelScreen.instance.stage.addObject(projectile);
                                this.resetState(super.direction, (byte)0);
                            }
                            else {
                                super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                                this.resetState(super.direction, (byte)0);
                            }
                        }
                        break;
                    case 3:
                        // After at least 3 hits and the last frame, boss 23 counterattacks with
                        // attackTypes[1] and its cooldown is lifted.
                        if(this.animation.isLastFrame() && this.hitCount >= 3) {
                            this.hitCount = 0;
                            super.direction = (byte)((playerX < super.targetX) ? 2 : 3);
                            this.attackType = this.attackTypes[1];
                            this.onCooldown = false;
                            this.resetState(super.direction, (byte)2);
                        }
                        break;
                }
                break;
            }
        }
        // Shared handling for every kind, run after the AI so it sees any state change made
        // earlier in this tick.
        switch(this.state) {
            case 0: {
                this.velocityX = 0;
                break;
            }
            // Walking speed by kind: 3 for kinds 1 and 3, 1 for kind 4, 4 for kinds 7, 20, 21 and
            // 23, 2 otherwise. Kind 9 always drifts toward smaller x at 5, and kind 13 sets only
            // velocityY.
            case 1: {
                switch(this.kind) {
                    case 1:
                        if(super.direction == 2) {
                            this.velocityX = -3;
                            break;
                        }
                        this.velocityX = 3;
                        break;
                    case 3:
                        if(super.direction == 2) {
                            this.velocityX = -3;
                            break;
                        }
                        this.velocityX = 3;
                        break;
                    case 4:
                        if(super.direction == 2) {
                            this.velocityX = -1;
                            break;
                        }
                        this.velocityX = 1;
                        break;
                    case 7:
                        if(super.direction == 2) {
                            this.velocityX = -4;
                            break;
                        }
                        this.velocityX = 4;
                        break;
                    case 9: {
                        this.velocityX = -5;
                        if(this.rising) {
                            if(super.rebornTime >= super.baseRebornTime) {
                                this.velocityY = -3;
                            }
                            else {
                                this.velocityY = 0;
                                this.rising = false;
                            }
                        }
                        break;
                    }
                    case 13: {
                        // Kind 13 moves toward smaller rebornTime at 3 per tick until it is within
                        // 60 of the player's spawnY.
                        if(super.rebornTime > LevelScreen.instance.player.spawnY - 60) {
                            this.velocityY = -3;
                            break;
                        }
                        this.velocityY = 0;
                        break;
                    }
                    case 20:
                        if(super.direction == 2) {
                            this.velocityX = -4;
                            break;
                        }
                        this.velocityX = 4;
                        break;
                    case 21:
                        if(super.direction == 2) {
                            this.velocityX = -4;
                            break;
                        }
                        this.velocityX = 4;
                        break;
                    case 23:
                        if(super.direction == 2) {
                            this.velocityX = -4;
                            break;
                        }
                        this.velocityX = 4;
                        break;
                    default:
                        if(super.direction == 2) {
                            this.velocityX = -2;
                            break;
                        }
                        this.velocityX = 2;
                        break;
                }
                break;
            }
            case 2: {
                // c is the player's vertical position. Kind 9 dives at 8 per tick until within 50
                // of it; a player at 200 means it descends while rebornTime is below 150.
                final int c = LevelScreen.instance.player.getRebornTime();
                if(this.kind == 9) {
                    if(super.rebornTime < c - 50) {
                        this.velocityY = 8;
                    }
                    else {
                        this.velocityY = 0;
                    }
                }
                else if(this.kind == 20 && this.attackType == this.attackTypes[0]) {
                    if(super.direction == 2) {
                        this.velocityX = -10;
                    }
                    else {
                        this.velocityX = 10;
                    }
                }
                else if(this.kind != 22 || this.attackType != this.attackTypes[2]) {
                    this.velocityX = 0;
                }
                // On the last frame non-bosses leave the attack here, kind 9 back to state 1 and
                // the rest to idle, while bosses leave through their own AI; no hit test is made
                // on that frame.
                if(this.animation.isLastFrame()) {
                    if(this.kind != 20 && this.kind != 21 && this.kind != 22 && this.kind != 23) {
                        if(this.kind != 9) {
                            this.resetState((byte)0);
                            break;
                        }
                        this.resetState((byte)1);
                    }
                    break;
                }
                final int playerX = LevelScreen.instance.player.getLayer();
                // The box spans from 30 left to 30 right of the player's x and 80 back from c,
                // expressed in the creature's local coordinates for hitTest. Kind 3 widens it to
                // 90, reaching 60 to the right of the player when facing 2 and 60 to the left when
                // facing 3.
                final boolean hit = (this.kind == 3) ? this.animation.hitTest(playerX - ((super.direction == 2) ? 30 : 60) - super.targetX, c - 80 - super.rebornTime, 90, 80) : this.animation.hitTest(playerX - 30 - super.targetX, c - 80 - super.rebornTime, 60, 80);
                // The player is immune while in state 7 or while its whirlwind or sweep flag is
                // set.
                if(hit && LevelScreen.instance.player.state != 7 && !LevelScreen.instance.player.whirlwindActive && !LevelScreen.instance.player.sweepAttackActive) {
                    // Nothing here limits a non-kind-9 attack to one hit, so each tick of overlap
                    // calls hitPlayer again.
                    if(this.kind != 9) {
                        this.hitPending = true;
                        this.hitPlayer();
                        break;
                    }
                    if(this.kind == 9 && this.canHit) {
                        this.velocityY = 0;
                        this.hitPending = true;
                        this.hitPlayer();
                        this.canHit = false;
                    }
                }
                break;
            }
            // Holds still for 12 ticks playing the animation once. Then a creature with no health
            // goes to state 4, kind 9 resumes flight in state 1 and other kinds idle.
            case 3: {
                this.velocityX = 0;
                this.velocityY = 0;
                this.ready = false;
                this.animation.nextFrameOnce();
                if(this.hurtTimer++ > 10) {
                    this.hurtTimer = 0;
                    this.ready = true;
                    if(super.health <= 0) {
                        this.ready = false;
                        this.resetState((byte)4);
                        break;
                    }
                    if(this.kind == 9) {
                        this.resetState((byte)1);
                    }
                    else {
                        this.resetState((byte)0);
                    }
                    this.showBubble = false;
                }
                break;
            }
            case 4: {
                // While the stage allows a move of 1 downward, the body drops by 15 per tick; it
                // is removed after 12 ticks.
                if(LevelScreen.instance.stage.canMove(super.targetX, super.rebornTime, 1, 1, 10, 12)) {
                    this.setLayer(super.targetX, super.rebornTime + 15);
                }
                this.animation.nextFrameOnce();
                if(this.deathTimer++ > 10) {
                    this.velocityY = 0;
                    this.deathTimer = 0;
                    this.ready = true;
                    LevelScreen.instance.stage.removeAndRecycle(this);
                }
                break;
            }
            case 5: {
                this.velocityY = 0;
                this.velocityX = 0;
                break;
            }
            // If the timer runs out and health is gone on the same tick, the later state 4 call
            // wins.
            case 7: {
                this.velocityY = 0;
                this.velocityX = 0;
                this.showBubble = false;
                this.animation.nextFrameOnce();
                if(this.freezeTimer > 0) {
                    this.freezeTimer = (int)(this.freezeTimer - LevelScreen.instance.canvas.frameDelay);
                }
                else {
                    this.resetState((byte)0);
                }
                if(super.health <= 0) {
                    this.resetState((byte)4);
                }
                break;
            }
            // State 8 only stops horizontal motion and watches health, so a rest can end in death
            // as well as by its timer.
            case 8: {
                if(super.health <= 0) {
                    this.resetState((byte)4);
                }
                this.velocityX = 0;
                break;
            }
            case 10: {
                this.velocityX = 0;
                break;
            }
        }
        // ready is left to states 3 and 4, which set it themselves.
        if(this.state != 4 && this.state != 3) {
            this.ready = true;
        }
        // The fourth canMove argument selects the direction checked, matching the sign: 3 for
        // positive x, 2 for negative x, 0 for negative y and 1 for positive y.
        boolean movableX;
        if(this.velocityX != 0) {
            if(this.velocityX >= 0) {
                movableX = LevelScreen.instance.stage.canMove(super.targetX, super.rebornTime, this.velocityX, 3, 10, 12);
            }
            else if(this.kind != 9) {
                movableX = LevelScreen.instance.stage.canMove(super.targetX, super.rebornTime, -this.velocityX, 2, 10, 12);
            }
            else {
                movableX = true;
            }
        }
        else {
            movableX = true;
        }
        // The move is allowed only if both axes pass; an axis with zero velocity counts as
        // passing.
        final boolean movable = (this.velocityY != 0) ? ((this.velocityY < 0) ? (LevelScreen.instance.stage.canMove(super.targetX, super.rebornTime, -this.velocityY, 0, 10, 12) & movableX) : (LevelScreen.instance.stage.canMove(super.targetX, super.rebornTime, this.velocityY, 1, 10, 12) & movableX)) : movableX;
        if(this.kind != 9) {
            // On a stage 800 wide, x of 795 or more is pulled back to 780, and x of 25 or less
            // goes to 30.
            if(super.targetX <= 25) {
                super.targetX = 30;
            }
            else if(super.targetX >= LevelScreen.instance.stage.getPixelWidth() - 5) {
                super.targetX = LevelScreen.instance.stage.getPixelWidth() - 20;
            }
        }
        else if(super.targetX <= -5) {
            LevelScreen.instance.stage.removeAndRecycle(this);
        }
        // This runs after movable was computed, so the collision check used the speed from the
        // state switch, not the slowed speed of 1.
        if(this.stunned && this.state == 1) {
            if(super.direction == 2) {
                this.velocityX = -1;
            }
            else {
                this.velocityX = 1;
            }
        }
        // The compound assignments update the fields first, and setLayer then writes the same
        // values back.
        if(movable) {
            this.setLayer(super.targetX += this.velocityX, super.rebornTime += this.velocityY);
        }
        else if(this.state != 4 && this.state != 3 && this.kind != 13) {
            this.velocityY = 0;
            this.velocityX = 0;
            this.resetState((byte)0);
        }
        // gravity
        if(this.kind == 1 && LevelScreen.instance.stage.canMove(super.targetX, super.rebornTime, this.velocityY + 1, 1, 10, 12)) {
            // A start at velocityY -3 grows by 1 each tick the way down is free, turns downward,
            // and on reaching 6 is capped at 5 with horizontal motion stopped.
            ++this.velocityY;
            if(this.velocityY > 5) {
                this.velocityX = 0;
                this.velocityY = 5;
            }
        }
        // States 3, 4 and 7 play once through nextFrameOnce, and kind 21 advances its own
        // animation in its AI branch.
        if(this.animation != null && this.state != 3 && this.state != 4 && this.state != 7 && this.kind != 21) {
            this.animation.nextFrame();
        }
        super.update(keyCode, touchX, touchY);
    }

    @Override
    public final void draw(final Painter graphics, final int camX, final int camY) {
        if(this.animation != null) {
            // camX and camY are subtracted from the world position, and the animation is drawn 8 lower.
            this.animation.draw(super.targetX - camX, super.rebornTime - camY + 8, graphics);
        }
        // The bubble is hidden once the glow shows frame 3, although that frame is still drawn in
        // this call.
        if(this.showBubble) {
            if(LevelScreen.instance.getGlow().getFrameIndex() == 3) {
                this.showBubble = false;
            }
            LevelScreen.instance.getGlow().draw(super.targetX - camX, super.rebornTime - 20, graphics);
            LevelScreen.instance.getGlow().nextFrame();
        }
        // The freeze icon's y is taken from the player's baseRebornTime + 15, not from this
        // creature's position.
        if(this.state == 7 && LevelScreen.instance.getFreezeIcon() != null) {
            graphics.drawImageAt(LevelScreen.instance.getFreezeIcon(), super.targetX - camX, LevelScreen.instance.player.baseRebornTime + 15, 33);
        }
        // bosses show a health bar that shrinks gradually
        if(LevelScreen.instance.stage.isBoss() && (this.kind == 20 || this.kind == 21 || this.kind == 22 || this.kind == 23)) {
            // Example: width 300 and target 143 step down through 290, 280 and so on to 150 and
            // then 140, and the next draw finds 143 above 140 and snaps up to 143. At a target of
            // 100 or less the step is 5.
            this.healthBarTarget = super.health * 478 / super.maxHealth;
            if(this.healthBarTarget < this.healthBarWidth) {
                if(this.healthBarTarget > 100) {
                    this.healthBarWidth -= 10;
                }
                else {
                    this.healthBarWidth -= 5;
                }
            }
            else {
                this.healthBarWidth = this.healthBarTarget;
            }
            // A boss in state 4 reports width 0 however far the bar had shrunk.
            if(this.state == 4) {
                LevelScreen.instance.setBossBarWidth(0);
            }
            else {
                LevelScreen.instance.setBossBarWidth(this.healthBarWidth);
            }
        }
        super.draw(graphics, camX, camY);
    }

    public final void showBubble(final boolean showBubble) {
        this.showBubble = showBubble;
    }

    @Override
    public final void resetState(final byte newState) {
        this.resetState(super.direction, newState);
    }

    /**
     * Loads slot pairs from files named "r" + kind + "_" + index, so kind 20 reads r20_0 to
     * r20_35. An odd slot with no file is copied from the even one, and a missing even slot is
     * mirrored from the odd one. kind must be set before this runs.
     */
    public final void loadAnimations() {
        for(int i = 0; i < this.animations.length; i += 2) {
            this.animations[i] = Animation.load("r" + this.kind + "_" + i);
            this.animations[i + 1] = Animation.loadOrCopy("r" + this.kind + "_" + (i + 1), this.animations[i]);
            if(this.animations[i] == null && this.animations[i + 1] != null) {
                this.animations[i] = Animation.mirroredCopy(this.animations[i + 1]);
            }
        }
        // Per-kind ranges, for example kind 10 attacks at 50 and chases from 220; unknown kinds
        // keep 30 and 200.
        switch(this.kind) {
            case 1: {
                this.attackRange = 50;
                this.chaseRange = 150;
                break;
            }
            case 2: {
                this.attackRange = 50;
                this.chaseRange = 150;
                break;
            }
            case 3: {
                this.attackRange = 60;
                this.chaseRange = 150;
                break;
            }
            case 4: {
                this.attackRange = 30;
                this.chaseRange = 150;
                break;
            }
            case 5: {
                this.attackRange = 50;
                this.chaseRange = 150;
                break;
            }
            case 6: {
                this.attackRange = 60;
                this.chaseRange = 150;
                break;
            }
            case 7: {
                this.attackRange = 30;
                this.chaseRange = 150;
                break;
            }
            case 8: {
                this.chaseRange = 150;
                this.attackRange = 30;
                break;
            }
            case 9: {
                this.chaseRange = 120;
                this.attackRange = 80;
                break;
            }
            case 10: {
                this.chaseRange = 220;
                this.attackRange = 50;
                break;
            }
            case 20: {
                this.chaseRange = 500;
                this.attackRange = 150;
                break;
            }
            case 21: {
                this.chaseRange = 500;
                this.attackRange = 150;
                break;
            }
            case 22: {
                this.chaseRange = 300;
                this.attackRange = 80;
                break;
            }
            case 23: {
                this.chaseRange = 300;
                this.attackRange = 80;
                break;
            }
            default: {
                break;
            }
        }
        // Slot 1 is what resetState uses for state 0 facing 2, so the creature starts in that
        // pose.
        this.animation = this.animations[1];
    }

    /**
     * Bosses 21 to 23 compare this count against 5 or 3 in state 3.
     */
    public final void setHitCount(final int hitCount) {
        this.hitCount = hitCount;
    }

    public final int getKind() {
        return this.kind;
    }

    /**
     * False while the creature is in state 3 or dying.
     */
    public final boolean isReady() {
        return this.ready;
    }

    public final int getState() {
        return this.state;
    }

    public final int getHitCount() {
        return this.hitCount;
    }

    public final int getAttackType() {
        return this.attackType;
    }

    /**
     * Sets defaults only; kind, speed and tier stay 0 here, and loadAnimations replaces the ranges
     * and fills the empty animation slots.
     */
    public Creature() {
        this.state = 0;
        this.random = new Random();
        this.attackRange = 30;
        this.chaseRange = 200;
        this.ready = true;
        // attackType starts as attackTypes[0], which is 5.
        this.attackTypes = new int[] { 5, 7, 9 };
        this.canHit = true;
        this.rising = false;
        this.hitCount = 0;
        this.onCooldown = false;
        this.animations = new Animation[36];
        this.attackType = this.attackTypes[0];
    }
}
