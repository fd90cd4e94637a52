/*
 * Gives access to the preferences file named after the app package. The constructor opens it
 * privately, and the static method writes one int to it in multi-process mode.
 */
package app.system;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
	public SharedPreferences preferences;
	public SharedPreferences.Editor editor;
	
	public PreferenceStore(Context context) {
		preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}
	public static void saveIntPreference(Context context, String key, int value) {
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		// commit writes synchronously and blocks until the value is stored, unlike apply.
		editor.commit();
	}
}
