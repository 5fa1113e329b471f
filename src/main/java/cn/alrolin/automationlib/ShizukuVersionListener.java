/*
 * Runs when the Shizuku binder arrives. A pre-v11 server is logged and reported in a reminder
 * dialog, and shizukuReady is left unchanged; any newer server sets the activity's shizukuReady
 * flag.
 */
package cn.alrolin.automationlib;

import rikka.shizuku.Shizuku;

import androidx.appcompat.app.AlertDialog;

import logging.AppLogger;

import www.baidu.com.R;

public final class ShizukuVersionListener implements Shizuku.OnBinderReceivedListener {
    public final AutomationActivity activity;

    public ShizukuVersionListener(AutomationActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onBinderReceived() {
        if(Shizuku.isPreV11()){
            AppLogger.log("Shizuku pre-v11 is not supported");
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.remind)
                    .setMessage(R.string.shizuku_version_low)
                    .setPositiveButton(R.string.confirm, null)
                    .create()
                    .show();
        }else{
            activity.shizukuReady = true;
        }
    }
}
