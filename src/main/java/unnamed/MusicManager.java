package unnamed;

import java.util.Hashtable;

public final class MusicManager {
	private MusicPlayer player;
	public byte track;
	public boolean enabled = false;
	public byte variant;
	private static MusicManager instance;
	private String midiFolder = "/mid/";

	public MusicManager() {
		// allocated but never stored
		new Hashtable();
		new Hashtable();
	}

	public static MusicManager getInstance() {
		if (instance == null) {
			instance = new MusicManager();
		}
		return instance;
	}

	/**
	 * Track and variant are stored even while disabled, so a later start() uses them. When
	 * enabled, any current player is stopped and released before a new one replaces it.
	 */
	public final void play(byte track, byte variant) {
		this.track = track;
		this.variant = variant;
		if (this.enabled) {
			if (this.player != null && this.player.player != null) {
				this.stop();
				this.player.player.release();
			}

			try {
				Sprite.openAsset(this.midiFolder + track + ".mid");
				this.player = new MusicPlayer("audio/midi");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public final void start() {
		if (this.enabled) {
			// Variant -1 makes the track loop; looping is set before starting.
			if (this.variant == -1 && this.player.player != null) {
				this.player.player.setLooping(true);
			}

			MusicPlayer current = this.player;
			if (current.player != null) {
				System.out.println("+++++++++++++++++++++++start");
				current.player.start();
			}
		}

	}

	public final void stop() {
		if (this.player != null && this.player.player != null) {
			try {
				this.player.player.pause();
				this.player.player.stop();
			} catch (IllegalStateException e) {
			}

		}

	}
}
