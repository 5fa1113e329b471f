/*
 * Dialog key handler that forwards to a callback fixed at construction. With a null callback it
 * returns true, consuming every key, so back does not dismiss the dialog.
 */
package cn.alrolin.ltlibrary;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class KeyListenerAdapter implements DialogInterface.OnKeyListener {
    public final WarnDialog.Callback callback;

    public KeyListenerAdapter(WarnDialog.Callback callback) {
        this.callback = callback;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        return callback != null ? callback.onKeyListener(keyCode, keyEvent) : true;
    }
}
