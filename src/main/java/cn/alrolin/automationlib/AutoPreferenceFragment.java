/*
 * Shows the automation settings screen from R.xml.auto_settings and keeps it in step with
 * AppPrefs.prefs and the system. Every changed preference is copied into AppPrefs.prefs through
 * onSharedPreferenceChanged. The battery switch follows the real power-manager state, set in
 * onResume, rather than clicks. The volume-key switch gates the hide-icon switch. The OCR entry
 * opens OcrServiceSetting with request code 3, and onActivityResult takes the chosen address back.
 */
package cn.alrolin.automationlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import logging.AppLogger;

import www.baidu.com.R;

// 根设置界面
public class AutoPreferenceFragment extends PreferenceFragment implements
    SharedPreferences.OnSharedPreferenceChangeListener {

  public static final int DEFAULT_VALUE = 0;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (resultCode) {
      case Activity.RESULT_OK:
        // Request code 3 is the one the ocr_mode click handler passes to startActivityForResult.
        // The address is saved before the summary changes, and an empty address shows the
        // local-OCR label instead.
        if (requestCode == 3) {
          String address = data.getStringExtra("ocr_address");
          AppPrefs.prefs.edit().putString("ocr_address", address).commit();
          Preference pre = findPreference("ocr_mode");
          if (TextUtils.isEmpty(address)) {
            pre.setSummary(R.string.local_ocr);
          } else {
            pre.setSummary(address);
          }
        }
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.auto_settings);
    // Registering here makes onSharedPreferenceChanged mirror every later change on this screen
    // into AppPrefs.prefs.
    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    final Preference batteryPreference = findPreference("ignore_battry_optimize");
    batteryPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
      @Override
      public boolean onPreferenceChange(Preference preference, Object newValue) {
        AppLogger.log("onPreferenceChange:" + newValue);
        // Turning the switch off only asks for confirmation in a dialog whose buttons go to the
        // two listener classes. Turning it on opens the system exemption request, but only if the
        // app is not already exempt and some activity can handle the intent.
        if (!(Boolean) newValue) {
          AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
          builder.setTitle(R.string.hint);
          builder.setMessage(R.string.ignore_battry_optimize_hint);
          builder.setNegativeButton(R.string.cancel, new BatteryOptimizeCancelListener(AutoPreferenceFragment.this));
          builder.setPositiveButton(R.string.confirm, new BatterySettingsListener(AutoPreferenceFragment.this));
          builder.show();
        } else {
          PowerManager powerManager = (PowerManager) getActivity()
              .getSystemService(Context.POWER_SERVICE);
          boolean hasIgnored = powerManager
              .isIgnoringBatteryOptimizations(getActivity().getPackageName());
          if (!hasIgnored) {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
              getActivity().startActivity(intent);
            }
          } else {
            AppLogger.log("hasIgnored");
          }
        }
        // Returning false leaves the switch as it was; onResume sets it from the actual exemption
        // when the user returns from the dialog or system screen.
        return false;
      }

    });
    Preference volumePreference = findPreference("Volume_key_stop");
    volumePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
      @Override
      public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Hide-icon is usable only while volume-key stop is on, and switching volume-key stop off
        // also unchecks it; returning true lets the new value be saved.
        final SwitchPreference pre = (SwitchPreference) findPreference("hide_icon");
        pre.setEnabled((Boolean) newValue);
        if (!(Boolean) newValue) {
          pre.setChecked(false);
        }
        return true;
      }
    });

    String ocrAddress = AppPrefs.prefs.getString("ocr_address", "");
    Preference pre = findPreference("ocr_mode");
    // An empty stored address keeps the summary defined in the XML.
    if (!TextUtils.isEmpty(ocrAddress)) {
      pre.setSummary(ocrAddress);
    }
    pre.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(getActivity(), OcrServiceSetting.class);
        startActivityForResult(intent, 3);
        return false;
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    AppLogger.log("onResume....");
    SwitchPreference pre = (SwitchPreference) findPreference("ignore_battry_optimize");
    PowerManager powerManager = (PowerManager) getActivity()
        .getSystemService(Context.POWER_SERVICE);
    boolean hasIgnored = powerManager
        .isIgnoringBatteryOptimizations(getActivity().getPackageName());
    // Reading the exemption on every resume keeps the switch true to the system setting, including
    // changes made outside the app.
    pre.setChecked(hasIgnored);
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // Each changed key is read as a boolean, defaulting to false, and committed to AppPrefs.prefs
    // so it is stored before this returns.
    boolean value = sharedPreferences.getBoolean(key, false);
    AppPrefs.prefs.edit().putBoolean(key, value).commit();
  }
}
