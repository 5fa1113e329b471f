package settings;

import android.content.SharedPreferences;

/** The app's "settings" preference store, opened once by the Application. */
public final class SettingsHolder {
    public static SharedPreferences prefs;
}
