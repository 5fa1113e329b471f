/*
 * Reacts to events from the HTML automation UI for the task picker dialog. On start, the dialog
 * closes and the chosen task names and alarm tasks are saved through the dialog's save listener. A
 * non-empty activation code runs a BackgroundTask on the IO scheduler for the project's storage
 * directory, and its result goes to ActivateCallback on the main thread.
 */
package cn.alrolin.automationlib;

import android.text.TextUtils;
import android.widget.Toast;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;

import www.baidu.com.R;

/**验证码返回后处理结果*/
public final class VerifyCodeCallback implements AutomationHtmlUI.AutomationListener {
	public final TaskPickerDialog owner;

	public VerifyCodeCallback(final TaskPickerDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onStart() {
		owner.dialog.dismiss();
		// config_finish has filled the lists in place; the service takes them as the native save does.
		((TaskSaveCallback) owner.saveListener).saveTasks(owner.selectedNames, owner.alarmTasks);
	}

	@Override
	public final void onStop() {
	}

	@Override
	public final void onEnvironmentChanged(int mode) {
	}

	@Override
	public final void onTaskActivated(String verifyCode) {
		if (TextUtils.isEmpty(verifyCode))
			Toast.makeText(owner.context, R.string.verify_code_is_null, 0).show();
		else {
			final File root = AppStorage.alrolinDir(owner.config.uid, owner.config.projectName);
			// The directory is created on demand, parents included, before the background task
			// receives it.
			if (!root.exists())
				root.mkdirs();
			final BackgroundTask task = new BackgroundTask(owner, verifyCode, root, 1);
			Single.fromCallable(task).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
					subscribe(new ActivateCallback(owner));
		}
	}
}
