/*
 * Holds the health, damage and respawn values shared by enemy entities, which StageManager fills
 * from the scene script and reuses when an enemy respawns. getLayer reports targetX, which the
 * stage uses as the x position for shadows and respawn placement. getPriority reports the
 * direction byte.
 */
package unnamed;

import java.util.Vector;

public class Enemy extends Entity {
	protected byte direction;
	public int hitPower;
	protected int rebornTime;
	public int maxHealth;
	public int health;
	public int baseRebornTime;
	public int hitCount = 0;
	protected int lastDamage;

	public int respawnDelay;
	private Vector children = new Vector();
	public int respawnTimer;
	protected int targetX;
	protected String name;

	void resetState(byte direction) {
	}

	public final void resetHealth(int i) {
		maxHealth = i;
		health = i;
	}

	public final void clearChildren() {
		children.removeAllElements();
	}

	public void setDirection(byte direction) {
		this.direction = direction;
	}

	public final void applyDamage(int damage) {
		// A zero hit changes nothing, so lastDamage keeps the previous nonzero hit.
		if (damage != 0) {
			lastDamage = damage;
			health -= damage;
		}
	}

	@Override
	public void update(int keyCode, int touchX, int touchY) {
		for (int i = 0; i < children.size(); i++) {
			InputState input = (InputState) children.elementAt(i);
		}
	}

	@Override
	public void draw(Painter g, int camX, int camY) {
	}

	public final String getName() {
		return name;
	}

	@Override
	public int getLayer() {
		return targetX;
	}

	@Override
	public int getPriority() {
		return direction;
	}

	public final void setTargetX(int targetX) {
		this.targetX = targetX;
	}

	public final void setBaseRebornTime(int i) {
		// updateRespawns passes the stored base back in here, which restores rebornTime on each
		// respawn.
		rebornTime = baseRebornTime = i;
	}

	public int getRebornTime() {
		return rebornTime;
	}

	public void setHitPower(int hitPower) {
		this.hitPower = hitPower;
	}
}
