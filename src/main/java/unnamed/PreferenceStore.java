/*
 * Both methods call PreferenceFile.open, then use the SharedPreferences file it names, then call
 * PreferenceFile.commit. Each byte is stored as its signed int value, so loadBytes casts it back
 * to the same byte. loadBytes sizes its result from the number of entries in the file, so every
 * entry there adds one element.
 */
package unnamed;

import act.game.AndroidGameView;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * Stores a byte array as one int entry per byte, keyed "0", "1", ..., in the preference file
 * PreferenceFile names after open(key).
 */
public final class PreferenceStore {
    /**
     * Returns true once PreferenceFile.commit succeeds, even if the write itself threw, because
     * that exception is caught and printed inside each branch. Any exception from open or commit
     * returns false.
     */
    public static boolean saveBytes(String key, byte[] data) {
    	int i = 0;
    	try {
			PreferenceFile.open(key);
			// Both branches write the same entries; the first also drops the ones already saved.
			if (PreferenceFile.getEntryCount() > 0) {
				try {
					SharedPreferences.Editor edit = AndroidGameView.instance.getContext()
					.getSharedPreferences(
							PreferenceFile.prefsName,
							Activity.MODE_PRIVATE)
					.edit();
					// Clearing first removes entries left by an earlier, longer save. Without it,
					// loadBytes would count them and return a longer array.
					edit.clear();
					int index = 0;
					while (i < data.length) {
						index = i++;
						edit.putInt(String.valueOf(index),
								data[index]);
					}
					edit.commit();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				try {
					SharedPreferences.Editor edit2 = AndroidGameView.instance.getContext()
					.getSharedPreferences(
							PreferenceFile.prefsName,
							Activity.MODE_PRIVATE)
					.edit();
					int index = 0;
					while (i < data.length) {
						index = i++;
						edit2.putInt(String.valueOf(index),
								data[index]);
					}
					edit2.commit();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			PreferenceFile.commit();
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return false;
    }

    public static byte[] loadBytes(String key) {
    	int i = 0;
    	byte[] result = null;
    	try {
			PreferenceFile.open(key);
			if (PreferenceFile.getEntryCount() > 0) {
				SharedPreferences preferences = AndroidGameView.instance.getContext().getSharedPreferences(
						PreferenceFile.prefsName,
						Activity.MODE_PRIVATE);
				
				// For example, after saving 3 bytes the file holds 3 entries, so keys "0", "1" and
				// "2" are read back. A key that is absent reads as 0.
				int itemCount =preferences.getAll()
						.size();
				if (itemCount == 0) {
					result = null;
				} else {
					result = new byte[itemCount];
					int index = 0;
					while (i < itemCount) {
						index = i++;
						result[index] = (byte) preferences.getInt(
								String.valueOf(index), 0);
					}
				}
			} else {
				result = null;
			}
			
			// A failure in this commit is ignored, so a result already read is still returned. A
			// failure before this point returns null.
			try {
				PreferenceFile.commit();
			} catch (Exception ex2) {
			}
		} catch (Exception ex2) {
			return null;
		}
    	
        return result;
    }
}
