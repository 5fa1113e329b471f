/*
 * One dialog click handler whose behavior depends on type. Type 0 treats target as the
 * AutomationActivity and copies the String payload to the clipboard. Any other type treats target
 * as a WarnDialog and payload as a CheckBox, and passes the box's checked state to the dialog's
 * callback if one is set.
 */
package cn.alrolin.automationlib;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

import cn.alrolin.ltlibrary.WarnDialog;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final Object target;
    public final Object payload;

    public DialogClickListener(int type, Object target, Object payload){
        this.type = type;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface di, int which) {
        switch(type){
            case 0:
                // copy the text to the clipboard
                Context context = (AutomationActivity)target;
                String text = (String)payload;
                ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                        .setPrimaryClip(ClipData.newPlainText(null, text));
                break;
            default:
                // These casts throw ClassCastException unless the caller paired a nonzero type
                // with a WarnDialog and a CheckBox.
                WarnDialog warnDialog = (WarnDialog)target;
                CheckBox checkBox = (CheckBox)payload;
                WarnDialog.Callback callback = warnDialog.callback;
                if(callback!=null){
                    callback.onConfirom(checkBox.isChecked());
                }
                break;
        }
    }
}
