/*
 * Shows the settings screen inflated from R.xml.prefs, bound to the private preferences file named
 * by AutomotivePreferences.PREFERENCES_NAME.
 */
package fi.solnotec.caruidemo;

import android.content.Context;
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

		PreferenceManager preferenceManager = getPreferenceManager();
		// Name and mode are set before addPreferencesFromResource, so the inflated preferences
		// read and write that file rather than the default one.
		preferenceManager.setSharedPreferencesName(AutomotivePreferences.PREFERENCES_NAME);
		preferenceManager.setSharedPreferencesMode(Context.MODE_PRIVATE);
		addPreferencesFromResource(R.xml.prefs);
	}
}
