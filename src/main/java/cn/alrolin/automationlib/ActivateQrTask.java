/*
 * Runs QR-based activation as a Callable: call() builds a verify_code file path under the storage
 * directory derived from the activity license's uid and project name, then passes it with the same
 * inputs as plain device activation to Encrypt.activateDeviceWithQR and returns that result.
 */
package cn.alrolin.automationlib;

import android.os.Build;

import com.cpp.encrypt.Encrypt;

import java.io.File;
import java.util.concurrent.Callable;

public final class ActivateQrTask implements Callable {
    public final AutomationActivity activity;
    public final String activationCode;
    public final File licenseFile;

    public ActivateQrTask(AutomationActivity activity, String activationCode, File licenseFile) {
        this.activity = activity;
        this.activationCode = activationCode;
        this.licenseFile = licenseFile;
    }

    @Override
    public final Object call() {
        String activationCode = this.activationCode;
        AutomationActivity activity = this.activity;
        File storageRoot =
                AppStorage.alrolinDir(
                        activity.license.uid, activity.license.projectName);
        // Only the absolute path is handed on; constructing the File here neither creates nor
        // reads anything on disk.
        File verifyCodeFile = new File(storageRoot, "verify_code");
        return Encrypt.activateDeviceWithQR(
                activity.taskInfo,
                Build.MODEL,
                AppPrefs.cachedUser,
                activationCode,
                licenseFile.getAbsolutePath(),
                verifyCodeFile.getAbsolutePath());
    }
}
