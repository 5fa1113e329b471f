/*
 * Button handler that opens a second dialog: it reads file's text through IoUtils.readText and
 * shows it as the message of an AppCompat alert built on activity. That alert's single positive
 * button just dismisses it. The file is read on the thread handling the click.
 */
package cn.alrolin.ltlibrary;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

public final class MessageDialogListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final File file;
    public final CrashHandler owner;

    public MessageDialogListener(CrashHandler owner, Activity activity, File file) {
        this.owner = owner;
        this.activity = activity;
        this.file = file;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
		String message = IoUtils.readText(file);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message);
		builder.setPositiveButton("确定", null);
		builder.show();
    }
}
