package cn.alrolin.automationlib;

import android.view.KeyEvent;

import cn.alrolin.ltlibrary.WarnDialog;

public final class RestartDialogListener implements WarnDialog.Callback {

    public final TaskService service;

    public RestartDialogListener(TaskService service) {
        this.service = service;
    }

    @Override
    public final void onConfirom(boolean isChecked) {
        // Stores the inverse of the checkbox. The added tasks are then appended to the pending queue
        // with addAll, which does not remove entries already queued.
        AppPrefs.prefs.edit().putBoolean("donot_prompt_restart_dialog", !isChecked).commit();
        service.pendingList.addAll(service.addedList);
        service.runNext();
    }

    @Override
    public final void onCancelled(boolean doNotPrompt) {
    }

    @Override
    public final boolean onKeyListener(int keyCode, KeyEvent event) {
        return false;
    }
}
