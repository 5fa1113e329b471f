/*
 * Dialog button handler that marks the owning TaskService's initialization as failed by setting
 * initState to INIT_STATE_FAILED, whichever button was pressed.
 */
package cn.alrolin.automationlib;

import android.content.DialogInterface;

public final class CancelListener implements DialogInterface.OnClickListener {
    public final TaskService.TaskConnection connection;

    public CancelListener(TaskService.TaskConnection connection) {
        this.connection = connection;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        connection.owner.initState = TaskService.INIT_STATE_FAILED;
    }
}
