/*
 * Wraps the private preferences file "sta9" with string and int getters and setters; each setter
 * commits its own edit at once.
 */
package com.bramevia.sta9.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in its SharedPreferences so that they last across starts.
 */
public class Preferences {
	private SharedPreferences settings;

	public Preferences(Context context) {
		settings = context.getSharedPreferences("sta9", Context.MODE_PRIVATE);
	}

	public String getSettings(String key, String def) {
		return settings.getString(key, def);
	}

	public int getSettings(String key, int def) {
		// Reading a key that was stored with the other type throws ClassCastException instead of
		// returning the default.
		return settings.getInt(key, def);
	}

	public void setSettings(String key, String value) {
		settings.edit().putString(key, value).commit();
	}

	public void setSettings(String key, int value) {
		settings.edit().putInt(key, value).commit();
	}
}
