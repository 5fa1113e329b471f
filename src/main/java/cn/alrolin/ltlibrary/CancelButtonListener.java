/*
 * Negative-button handler that passes the checkbox state to a callback captured at construction.
 * With a null callback the click does nothing beyond the dialog's own dismissal.
 */
package cn.alrolin.ltlibrary;

import android.content.DialogInterface;
import android.widget.CheckBox;

public final class CancelButtonListener implements DialogInterface.OnClickListener {
    public final WarnDialog.Callback callback;
    public final CheckBox checkBox;

    public CancelButtonListener(WarnDialog.Callback callback, CheckBox checkBox) {
        this.callback = callback;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        if (callback != null) {
            callback.onCancelled(checkBox.isChecked());
        }
    }
}
