/*
 * Boolean flags kept by key in the default SharedPreferences; a key never written reads as false.
 */
package easy.cast.com;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Keeps simple values in the app's default SharedPreferences.
 */
public class TinyDB {
    private final SharedPreferences preferences;

    public TinyDB(Context appContext) {
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        // apply changes the in-memory copy at once and writes to disk later, so a getBoolean right
        // after sees the value.
        preferences.edit().putBoolean(key, value).apply();
    }
}
