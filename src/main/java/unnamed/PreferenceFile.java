package unnamed;

import act.game.AndroidGameView;
import android.app.Activity;
import android.content.SharedPreferences;

/**
 * prefsName is static and overwritten by every open. getEntryCount and commit therefore use the
 * name passed last, and all callers share one instance.
 */
public final class PreferenceFile {
	private static PreferenceFile instance;
	public static String prefsName;
	public static int getEntryCount() {
		SharedPreferences sharedPref = AndroidGameView.instance.getContext()
				.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
	    return sharedPref.getAll().size();
	}
	public static PreferenceFile open(String prefName) {
		prefsName = prefName;
		if (instance == null)
			instance = new PreferenceFile();
		return instance;
	}

	public static void commit(){
		try {
			SharedPreferences sharedPref = AndroidGameView.instance.getContext()
					.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			// The editor holds no changes. Any exception is printed and swallowed, and commit's
			// result is ignored.
			editor.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
