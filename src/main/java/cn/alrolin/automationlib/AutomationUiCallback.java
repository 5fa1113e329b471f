/*
 * Relays events from the HTML automation UI to the AutomationActivity, which owns the license,
 * permission mode and task-service holder that this class reads and changes. Stop and start
 * requests act only when the activity's running state allows them.
 */
package cn.alrolin.automationlib;

public final class AutomationUiCallback implements AutomationHtmlUI.AutomationListener {

    public final AutomationActivity activity;

    public AutomationUiCallback(AutomationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStop() {
        if (activity.isTaskRunning()) {
            activity.taskServiceHolder.stopFromClient();
        }
    }

    @Override
    public final void onEnvironmentChanged(int mode) {
        // Mode values outside 0 to 3 leave the permission mode unchanged; only mode 0 also calls
        // confirmCloseShell.
        switch (mode) {
            case 0:
                activity.permissionMode = 0;
                activity.confirmCloseShell();
                break;
            case 1: activity.permissionMode = 1; break;
            case 2: activity.permissionMode = 2; break;
            case 3: activity.permissionMode = 3; break;
        }
    }

    @Override
    public final void onTaskActivated(String code) {
        activity.activateLicense(code);
    }

    @Override
    public final void onStart() {
        if (!activity.isTaskRunning()) {
            // License type 1 or an activated license goes straight to the permission dialog;
            // otherwise the trial decides between the trial dialog and the activation hint.
            if (activity.license.type == 1) {
                activity.showPermissionDialog();
            } else if (activity.licensed) {
                activity.showPermissionDialog();
            } else {
                int trialMinutes = activity.license.trialTime;
                // A trial length of 0 or less means there is no trial, so the activation hint is
                // shown.
                if (trialMinutes > 0 && AppPrefs.isTrialActive(trialMinutes)) {
                    activity.showTrialDialog();
                } else {
                    activity.showActivateHint();
                }
            }
        }
    }
}
