package fi.solnotec.caruidemo;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * Settings screen for the application preferences.
 * The values are stored where AutomotivePreferences reads them.
 */
@SuppressWarnings("deprecation")
public class AutomotivePreferencesActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Mode 0 is private to this app, as in AutomotivePreferences.
		PreferenceManager preferenceManager = getPreferenceManager();
		preferenceManager.setSharedPreferencesName(AutomotivePreferences.PREFERENCES_NAME);
		preferenceManager.setSharedPreferencesMode(0);
		addPreferencesFromResource(R.xml.prefs);
	}
}
