/*
 * Shows a warning dialog from the dialog_warn layout with a title, a message and a checkbox, as an
 * overlay window so it can appear without an Activity. Set title, message and callback before
 * show, since show reads them once. The checkbox state reaches the callback as never. The confirm
 * listener captures callback at show time, while the cancel and key listeners read the callback
 * field at event time. So reassigning callback after show changes only cancel and key handling.
 */
package cn.alrolin.ltlibrary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import www.baidu.com.R;

public final class WarnDialog {
    public final Context context;
    public final String cancelText;
    public final String confirmText;
    public Callback callback;
    public String title; 
    public String message;

    public interface Callback {
        void onConfirom(boolean never);

        void onCancelled(boolean never);

        boolean onKeyListener(int keyCode, KeyEvent event);
    }

    public WarnDialog(Context context) {
        this.context = context;
        // Both button labels are resolved once from resources here.
        this.cancelText = context.getString(R.string.cancel);
        this.confirmText = context.getString(R.string.confirm);
    }

    public final void show() {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_warn, null);
        TextView titleTextView = dialogView.findViewById(R.id.textView_title),
            messageTextView = dialogView.findViewById(R.id.textView);
        CheckBox checkBox = dialogView.findViewById(R.id.checkBox);
        titleTextView.setText(title);
        messageTextView.setText(message);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context).setView(dialogView)
            .setPositiveButton(confirmText, new ConfirmClickListener(callback, checkBox))
            .setNegativeButton(cancelText, new CancelClickListener(this, checkBox));
        // The checkbox is made visible whatever the layout sets.
        checkBox.setVisibility(View.VISIBLE);
        Dialog dialog = dialogBuilder.create();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.setOnKeyListener(new DialogKeyListener(this));
        dialog.show();
    }
}
