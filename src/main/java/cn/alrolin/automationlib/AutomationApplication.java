/*
 * Prepares process-wide state at start-up: loads the OpenCV native library, opens two preference
 * files in device-protected storage, records the start time, installs a crash handler, initialises
 * Encrypt and fixes a persistent device id. Each preference store is created only while still
 * null, and AppPrefs.prefs must exist before the device id is read from it.
 */
package cn.alrolin.automationlib;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import cn.alrolin.ltlibrary.CrashHandler;
import cn.alrolin.ltlibrary.IoUtils;

import com.cpp.encrypt.Encrypt;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;

import settings.SettingsHolder;

/**
 * 自动化运行的application
 *
 */
public class AutomationApplication extends Application {
  public static CrashHandler crashHandler;
  public static long startTimeSeconds;

  static {
    // Runs once when the class loads, before onCreate, so native OpenCV code is ready for the rest
    // of the process.
    System.loadLibrary("opencv_java3");
  }

  @Override
  public void onCreate() {
    super.onCreate();
    if (SettingsHolder.prefs == null) {
      // Device-protected storage can be read before the user first unlocks the device.
      Context deviceContext = createDeviceProtectedStorageContext();
      deviceContext = new SafePrefsContext(deviceContext);
      SettingsHolder.prefs = deviceContext.getSharedPreferences("settings", MODE_PRIVATE);
    }

    // Whole seconds; for example 12,345 ms becomes 12.
    startTimeSeconds = System.currentTimeMillis() / 1000;

    File crashLogDir = getCacheDir();
    crashHandler = new CrashHandler(this, crashLogDir);
    Thread.setDefaultUncaughtExceptionHandler(crashHandler);

    Encrypt.init(getBaseContext());

    if (AppPrefs.prefs == null) {
      Context deviceContext = createDeviceProtectedStorageContext();
      deviceContext = new SafePrefsContext(deviceContext);
      AppPrefs.prefs = deviceContext.getSharedPreferences("automation-settings", MODE_PRIVATE);
    }

    AppPrefs.cachedUser = AppPrefs.prefs.getString("device_id", null);
    if (AppPrefs.cachedUser == null) {
      // The id is worked out once and cached under device_id. When ANDROID_ID is empty, a random
      // 32-character string is hashed instead, and storing the result keeps that id stable across
      // restarts.
      String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
      if (TextUtils.isEmpty(androidId)) {
        androidId = IoUtils.randomString(32);
      }
      // 设备号取 android_id 的 MD5
      InputStream stream = new ByteArrayInputStream(androidId.getBytes());
      String digest = null;
      try {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] buffer = new byte[8192];
        while (true) {
          int read = stream.read(buffer);
          // read returns -1 at the end of the stream, which ends the loop.
          if (read <= 0) {
            break;
          }
          md5.update(buffer, 0, read);
        }
        digest = IoUtils.toHex(md5.digest());
      } catch (Exception e) {
        e.printStackTrace();
      }
      // If hashing throws, digest stays null and null is cached and stored.
      AppPrefs.cachedUser = digest;
      AppPrefs.prefs.edit().putString("device_id", AppPrefs.cachedUser).commit();
    }
  }
}
