/*
 * Positive-button handler that passes the checkbox state to onConfirom on the callback captured at
 * construction. WarnDialog.show builds it, so a callback replaced after show is not seen.
 */
package cn.alrolin.ltlibrary;

import android.content.DialogInterface;
import android.widget.CheckBox;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final WarnDialog.Callback callback;
    public final CheckBox checkBox;

    public ConfirmClickListener(WarnDialog.Callback callback, CheckBox checkBox) {
        this.callback = callback;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        if (callback != null) {
            callback.onConfirom(checkBox.isChecked());
        }
    }
}
