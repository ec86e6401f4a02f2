package fi.solnotec.caruidemo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Implements static calls for changing and reading application preferences.
 */
public class AutomotivePreferences {

	/**
	 * Name of the SharedPreferences object that stores the preferences.
	 */
	public static final String PREFERENCES_NAME = "automotive_preferences"; 

	static public boolean getFixedAudioModeEnabled(Context context) {
		// Reader and writer must use the same key resource; a missing key reads as false.
		SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(context.getString(R.string.pref_key_fixed_audio_mode_enabled), false);
	}

	static public void setFixedAudioModeEnabled(Context context, boolean newValue) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putBoolean(context.getString(R.string.pref_key_fixed_audio_mode_enabled), newValue);
		// commit() writes synchronously and blocks the caller until the value is stored.
		prefsEditor.commit();	
	}

}
