/*
 * Dialog button handler that opens the system screen for battery optimization settings, or shows a
 * short toast when no activity on the device handles that screen.
 */
package cn.alrolin.automationlib;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Toast;

import www.baidu.com.R;

public final class BatterySettingsListener implements DialogInterface.OnClickListener {
	public final AutoPreferenceFragment fragment;

	public BatterySettingsListener(AutoPreferenceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		Intent intent = new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
		// resolveActivity returns null when no app handles the action. Checking first avoids the
		// ActivityNotFoundException that startActivity would otherwise throw.
		ResolveInfo info = fragment.getActivity().getPackageManager().resolveActivity(intent, 0);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Activity activity = fragment.getActivity();
		if (info != null) {
			activity.startActivity(intent);
		} else {
			Toast.makeText(activity, R.string.not_found_this_page, Toast.LENGTH_SHORT).show();
		}
	}
}
