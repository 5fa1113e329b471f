/*
 * Reacts to Shizuku permission results for AutomationActivity. A denial clears waitingPermission
 * for any request code. A grant for REQUEST_SHIZUKU binds the Shizuku user service and turns the
 * grant label green if it exists. If the activity was waiting and checkPermissionMode passes, it
 * also starts the task and stops waiting.
 */
package cn.alrolin.automationlib;

import rikka.shizuku.Shizuku;

import android.content.pm.PackageManager;
import android.graphics.Color;

import www.baidu.com.R;

public final class PermissionResultListener implements Shizuku.OnRequestPermissionResultListener {
    public final AutomationActivity activity;

    public PermissionResultListener(AutomationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRequestPermissionResult(int requestCode, int grantResult) {
        if(grantResult != PackageManager.PERMISSION_GRANTED){
            activity.waitingPermission = false;
            return;
        }
        if(requestCode == AutomationActivity.REQUEST_SHIZUKU){
            Shizuku.bindUserService(activity.shizukuRequest, activity.shizukuConnection);
            if(activity.shizukuGrantText!=null){
                activity.shizukuGrantText.setText(R.string.granted);
                activity.shizukuGrantText.setTextColor(Color.GREEN);
            }
            if(activity.waitingPermission) {
                if(activity.checkPermissionMode()) {
                    activity.startTask();
                    // If checkPermissionMode fails, waitingPermission stays true, so a later grant
                    // can still start the task.
                    activity.waitingPermission = false;
                }
            }
        }
    }
}
