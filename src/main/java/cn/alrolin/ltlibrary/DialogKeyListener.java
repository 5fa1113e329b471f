/*
 * Key handler for WarnDialog that asks dialog.callback, read anew on each key event. With no
 * callback it returns true, consuming every key, so back does not close the dialog.
 */
package cn.alrolin.ltlibrary;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class DialogKeyListener implements DialogInterface.OnKeyListener {
    public final WarnDialog dialog;

    public DialogKeyListener(WarnDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        final WarnDialog.Callback callback = dialog.callback;
        return callback != null ? callback.onKeyListener(keyCode, keyEvent) : true;
    }
}
