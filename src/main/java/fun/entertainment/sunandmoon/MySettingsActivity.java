package fun.entertainment.sunandmoon;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The wallpaper's settings screen, which the wallpaper picker opens. It stores into RSGMpreferences,
 * where MyWallpaperService reads them and listens for changes.
 */
public class MySettingsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before addPreferencesFromResource, so the screen reads and writes
		// RSGMpreferences and not the default preferences.
		getPreferenceManager().setSharedPreferencesName("RSGMpreferences");
		addPreferencesFromResource(R.xml.settings);
	}
}
