/*
 * Handles the warning dialog about switching input methods: confirming launches the IMEChecking
 * activity from the service, while cancel does nothing and key events report false.
 */
package cn.alrolin.automationlib;

import android.content.Intent;
import android.view.KeyEvent;

import cn.alrolin.ltlibrary.WarnDialog;
import cn.alrolin.remoteinput.IMEChecking;

public final class ImeCheckListener implements WarnDialog.Callback {
    public final TaskService taskService;

    public ImeCheckListener(TaskService taskService) {
        this.taskService = taskService;
    }

    @Override
    public final void onConfirom(boolean doNotPrompt) {
        if (doNotPrompt) AppPrefs.prefs.edit().putBoolean("donot_prompt_manual_switch_inputmethod", false).commit();
        Intent intent = new Intent(taskService, IMEChecking.class);
        // NEW_TASK is required because the activity is started from a service context rather than
        // an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        taskService.startActivity(intent);
    }

    @Override
    public final void onCancelled(boolean doNotAskAgain) {
    }

    @Override
    public final boolean onKeyListener(int keyCode, KeyEvent event) {
        return false;
    }
}
