/*
 * Static accessors for two preference stores. Booleans live in the app's default shared
 * preferences. Ints live in a separate store named for the screen recorder, which is always opened
 * through the application context in multi-process mode.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Helper class for reading and writing to shared preferences.
 */
public class PrefsHelper {
    public static boolean getDefaultBoolean(Context c, String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        if (pref != null)
            return pref.getBoolean(key, false);
        // A missing key reads as false; true is returned only when the default preferences object
        // is null.
        return true;
    }

    public static int getRecorderInt(String key, int defaultValue, Context context) {
        Context appContext = context.getApplicationContext();
        return appContext.getSharedPreferences("PREF_SCREEN_RECORDER", Context.MODE_MULTI_PROCESS).getInt(key, defaultValue);
    }
    public static void putRecorderInt(String key, int value, Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("PREF_SCREEN_RECORDER", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        // apply writes in the background and reports nothing. The boolean setter instead uses
        // commit, which blocks and returns whether the write succeeded.
        editor.apply();
    }

    public static boolean putDefaultBoolean(Context c, String key, boolean value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(key, value);
            return editor.commit();
        }
        return false;
    }
}
