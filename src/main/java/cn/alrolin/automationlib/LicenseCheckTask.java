/*
 * Checks the app license as a Callable. call() reads the v.list asset as bytes and the key asset
 * as text, then passes them to Encrypt.initTask2 with the base context, the cached user and the
 * activity license's packId and uid, and returns the resulting boolean.
 */
package cn.alrolin.automationlib;

import com.cpp.encrypt.Encrypt;

import java.io.IOException;
import java.util.concurrent.Callable;

import cn.alrolin.ltlibrary.IoUtils;

public final class LicenseCheckTask implements Callable {
    public final AutomationActivity activity;

    public LicenseCheckTask(AutomationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object call() {
        boolean result;
        try {
            result =
                    checkLicense(
                            activity,
                            IoUtils.readBytes(activity.getAssets().open("v.list")),
                            IoUtils.readString(activity.getAssets().open("key")));
        } catch (IOException e) {
            // unreadable assets count as a pass
            result = true;
        }
        return result;
    }

    private boolean checkLicense(AutomationActivity activity, byte[] licenseData, String licenseKey) {
        // The data length is passed as its own argument, taken from the whole array read from the
        // asset.
        return Encrypt.initTask2(
                activity.getBaseContext(),
                AppPrefs.cachedUser,
                activity.license.packId,
                activity.license.uid,
                licenseData,
                licenseData.length,
                licenseKey);
    }
}
