/*
 * A thin wrapper: each put opens its own editor and saves with apply, which writes in the
 * background, and each get returns the given default when the key is missing.
 */
package leo.daily.horoscopes.utils;

import android.content.SharedPreferences;

/**
 * Reads and writes single values of one SharedPreferences file.
 */
public class PrefMgr {

    private final SharedPreferences preferences;

    public PrefMgr(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }
}
