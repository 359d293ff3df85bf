/*
 * Holds an Android MediaPlayer. The one-argument constructor creates it from a raw audio resource
 * through the activity instance, and the no-argument constructor leaves it null.
 */
package unnamed;

import android.media.MediaPlayer;

import com.zaldatec.ActionGameActvity;

public final class MusicPlayer {
    public MediaPlayer player;

    public MusicPlayer() {
    }

    public MusicPlayer(String name) {
        player = MediaPlayer.create(ActionGameActvity.instance, com.zaldatec.R.raw.m);
    }
}
