package unnamed;

/**
 * Bits 0 to 6 of currentFlags are up, down, left, right, fire and the left and right soft keys,
 * as GameEngine sets them from the key codes. The Held variants also accept heldFlags, so they stay
 * true while a key remains down. This class never reads pressedFlags or releasedFlags.
 */
public class InputState {
	static int currentFlags;
	static int heldFlags;
	static int pressedFlags;
	static int releasedFlags;

	public InputState() {
	}
	
	public static boolean isUp() {
		return (currentFlags & (1 << 0)) != 0;
	}
	
	public static boolean isDown() {
		return (currentFlags & (1 << 1)) != 0;
	}
	
	public static boolean isLeft() {
		return (currentFlags & (1 << 2)) != 0;
	}
	
	public static boolean isRight() {
		return (currentFlags & (1 << 3)) != 0;
	}
	
	public static boolean isFire() {
		return (currentFlags & (1 << 4)) != 0;
	}
	
	public static boolean isLeftSoft() {
		return (currentFlags & (1 << 5)) != 0;
	}
	
	public static boolean isRightSoft() {
		return (currentFlags & (1 << 6)) != 0;
	}
	
	public static boolean isUpHeld() {
		return ((currentFlags & (1 << 0)) != 0) || ((heldFlags & (1 << 0)) != 0);
	}
	
	public static boolean isLeftHeld() {
		return ((currentFlags & (1 << 2)) != 0) || ((heldFlags & (1 << 2)) != 0);
	}
	
	public static boolean isRightHeld() {
		return ((currentFlags & (1 << 3)) != 0) || ((heldFlags & (1 << 3)) != 0);
	}
}
