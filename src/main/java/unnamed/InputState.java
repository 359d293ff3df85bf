package unnamed;

/**
 * Bit n of currentFlags is button n + 1. The Held variants also accept heldFlags, so they stay
 * true while a key remains down. This class never reads releasedFlags or tempFlags.
 */
public class InputState {
	static int currentFlags;
	static int heldFlags;
	static int releasedFlags;
	static int tempFlags;

	public InputState() {
	}
	
	public static boolean isButton1() {
		return (currentFlags & (1 << 0)) != 0;
	}
	
	public static boolean isButton2() {
		return (currentFlags & (1 << 1)) != 0;
	}
	
	public static boolean isButton3() {
		return (currentFlags & (1 << 2)) != 0;
	}
	
	public static boolean isButton4() {
		return (currentFlags & (1 << 3)) != 0;
	}
	
	public static boolean isButton5() {
		return (currentFlags & (1 << 4)) != 0;
	}
	
	public static boolean isButton6() {
		return (currentFlags & (1 << 5)) != 0;
	}
	
	public static boolean isButton7() {
		return (currentFlags & (1 << 6)) != 0;
	}
	
	public static boolean isButton1Held() {
		return ((currentFlags & (1 << 0)) != 0) || ((heldFlags & (1 << 0)) != 0);
	}
	
	public static boolean isButton3Held() {
		return ((currentFlags & (1 << 2)) != 0) || ((heldFlags & (1 << 2)) != 0);
	}
	
	public static boolean isButton4Held() {
		return ((currentFlags & (1 << 3)) != 0) || ((heldFlags & (1 << 3)) != 0);
	}
}
