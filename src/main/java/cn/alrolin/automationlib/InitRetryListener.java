/*
 * Dialog click handler that calls initScriptKey on the owner reached through the connection it was
 * built with.
 */
package cn.alrolin.automationlib;

import android.content.DialogInterface;

public final class InitRetryListener implements DialogInterface.OnClickListener {
    public final TaskService.TaskConnection connection;

    public InitRetryListener(TaskService.TaskConnection connection) {
        this.connection = connection;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Dialog and button index are ignored, so any button given this listener does the same.
        connection.owner.initScriptKey();
    }
}
