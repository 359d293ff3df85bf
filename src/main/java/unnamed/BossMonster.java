/*
 * Runs a short-lived attack object spawned by a Creature owner. It loads six animations in
 * left/right pairs. State 1 plays a wind-up and then switches to state 11, while states 7 and 11
 * hit-test the player on every update. Horizontal movement happens in draw rather than update, so
 * the distance travelled depends on how many times it is drawn. On a hit, or after 30 drawn frames
 * in state 11, it clears the owner's onCooldown flag and removes itself from the stage.
 */
package unnamed;

public final class BossMonster extends Enemy {

    private int posX;
    private int baseY;
    private int state;
    private int attackTimer;
    private Creature owner;
    private Animation[] frames;
    private Animation currentFrame;

    public BossMonster(int state, byte direction, int x, int y, Creature boss) {
        this.state = state;
        baseY = y;
        posX = x;
        this.direction = direction;
        owner = boss;
        frames = new Animation[6];
        // Animations load in pairs: an odd slot falls back to a copy of the even slot before it,
        // and an empty even slot is filled by mirroring the odd one.
        for (int i = 0; i < frames.length; i += 2) {
            frames[i] = Animation.load((new StringBuilder("s0")).append(this.state).append("_").append(i).toString());
            frames[i + 1] = Animation.loadOrCopy((new StringBuilder("s0")).append(this.state).append("_").append(i + 1).toString(), frames[i]);
            if (frames[i] == null && frames[i + 1] != null)
                frames[i] = Animation.mirroredCopy(frames[i + 1]);
        }

        currentFrame = frames[0];
        currentFrame = frames[0];
    }

    private void hitPlayer() {
        int playerX = LevelScreen.instance.player.getLayer();
        int playerY = LevelScreen.instance.player.getRebornTime();
        // The player's getLayer and getRebornTime values are shifted into the frame's own
        // coordinates before testing a 50 by 100 box; for example, a getLayer of 130 with posX 100
        // gives an x offset of 0.
        if (currentFrame.hitTest(playerX - 30 - posX, playerY - 80 - baseY, 50, 100)) {
            int damage = super.hitPower;
            // A hit power of 0 or below is passed to applyDamage as 1.
            if (damage <= 0)
                damage = 1;
            // The player's hit fields are reset and its knockback direction is taken from this
            // object before applyDamage runs; the removal below means each instance hits at most
            // once.
            LevelScreen.instance.player.hurtTimer = 0;
            LevelScreen.instance.player.hitPending = true;
            LevelScreen.instance.player.hitCount = 0;
            LevelScreen.instance.player.resetState((byte) 2);
            LevelScreen.instance.player.moveDirection = direction;
            LevelScreen.instance.player.applyDamage(damage);
            owner.onCooldown = false;
            LevelScreen.instance.stage.removeObject(this);
        }
    }

    @Override
    public final void update(int keyCode, int touchX, int touchY) {
        // State 7 only hit-tests here; its sideways drift of 10 per frame is applied in draw.
        if (state == 7)
            hitPlayer();
        else
        if (state == 1) {
            if (direction == 2)
                currentFrame = frames[0];
            else
                currentFrame = frames[1];
            // Once the wind-up animation ends, the other frame pair takes over and the object
            // jumps 30 left or 35 right before entering state 11.
            if (currentFrame.isLastFrame()) {
                if (direction == 2)
                    currentFrame = frames[2];
                else
                    currentFrame = frames[3];
                if (direction == 2)
                    posX -= 30;
                else
                    posX += 35;
                state = 11;
            }
        } else
        if (state == 11)
            hitPlayer();
        // The animation advances once per update, after the state logic has chosen which frame set
        // is current.
        if (currentFrame != null)
            currentFrame.nextFrame();
        super.update(keyCode, touchX, touchY);
    }

    @Override
    public final void draw(Painter g, int camX, int camY) {
        if (currentFrame != null)
            if (state == 7) {
                if (direction == 2)
                    posX = posX - 10;
                else
                    posX = posX + 10;
                currentFrame.draw(posX - camX, baseY - camY - 10, g);
            } else
            if (state == 1)
                currentFrame.draw(posX - camX, baseY - camY - 10, g);
            else
            if (state == 11) {
                // attackTimer counts draw calls, so 30 draws at 8 pixels each carry the object 240
                // pixels before it releases the owner and removes itself.
                if (attackTimer++ < 30) {
                    if (direction == 3)
                        posX = posX + 8;
                    else
                        posX = posX - 8;
                    currentFrame.draw(posX - camX, baseY - camY - 40, g);
                } else {
                    owner.onCooldown = false;
                    LevelScreen.instance.stage.removeObject(this);
                }
            }
        super.draw(g, camX, camY);
    }
}
