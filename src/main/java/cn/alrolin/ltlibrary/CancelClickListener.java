/*
 * Negative-button handler built by WarnDialog.show. It reads dialog.callback at click time, so a
 * callback assigned after show still receives the checkbox state; when the callback is null there
 * is no call.
 */
package cn.alrolin.ltlibrary;

import android.content.DialogInterface;
import android.widget.CheckBox;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    public final WarnDialog dialog;
    public final CheckBox checkBox;

    public CancelClickListener(WarnDialog dialog, CheckBox checkBox) {
        this.dialog = dialog;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        final WarnDialog.Callback callback = dialog.callback;
        if (callback != null) {
            callback.onCancelled(checkBox.isChecked());
        }
    }
}
