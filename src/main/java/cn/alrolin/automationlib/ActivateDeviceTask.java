/*
 * Runs device activation as a Callable: call() passes the activity's task info, the device model,
 * the cached user, the stored activation code and the license file's absolute path to
 * Encrypt.activateDevice and returns its result unchanged.
 */
package cn.alrolin.automationlib;

import android.os.Build;

import com.cpp.encrypt.Encrypt;

import java.io.File;
import java.util.concurrent.Callable;

public final class ActivateDeviceTask implements Callable {
    public final AutomationActivity activity;
    public final String activationCode;
    public final File licenseFile;

    public ActivateDeviceTask(AutomationActivity activity, String activationCode, File licenseFile) {
        this.activity = activity;
        this.activationCode = activationCode;
        this.licenseFile = licenseFile;
    }

    @Override
    public final Object call() {
        String taskInfo = activity.taskInfo;
        return Encrypt.activateDevice(
                taskInfo,
                Build.MODEL,
                AppPrefs.cachedUser,
                activationCode,
                licenseFile.getAbsolutePath());
    }
}
