/*
 * Dialog button handler that stores true under "ignore_battry_optimize" through the preference's
 * editor, committing synchronously before the dialog closes, then calls shouldCommit on that
 * preference.
 */
package cn.alrolin.automationlib;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.Preference;

public final class BatteryOptimizeCancelListener implements DialogInterface.OnClickListener {
	public final AutoPreferenceFragment fragment;

	public BatteryOptimizeCancelListener(AutoPreferenceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		Preference pref = fragment.findPreference("ignore_battry_optimize");
		SharedPreferences.Editor edit = pref.getEditor();
		edit.putBoolean("ignore_battry_optimize", true);
		edit.commit();
		pref.shouldCommit();
	}
}
