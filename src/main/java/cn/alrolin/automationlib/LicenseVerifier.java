/*
 * Repeats the activation-key check on its own thread until the server rejects the key or running
 * is cleared, and posts each outcome to the main thread. Each pass calls ApiClient.postVerify. An
 * empty body or an exception reports a network error and retries after one minute. A nonzero code
 * stops the task and shows the server's message. Code 0 clears the error state and waits
 * intervalMillis before the next check.
 */
package cn.alrolin.automationlib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import www.baidu.com.R;

/**激活码验证，在后台对应的线程循环验证*/
public final class LicenseVerifier implements Runnable {

	public interface VerifyCallback{
		void onNetworkError();
	}

	/**回调对象，用于在主线程提示验证结果、停止任务*/
	public VerifyCallback callback;
	public String cdKey;
	public Thread thread;
	public boolean running;
	/**验证间隔，40分钟*/
	public long intervalMillis = 40 * 60 * 1000;
	public long lastCheckTime;

	@Override
	public final void run() {
		final Scheduler main = AndroidSchedulers.mainThread();
		// The loop also ends through break after a rejection, which clears running first so that a
		// later toggle can start a new thread.
		while (running) {
			try {
				final String result =
						ApiClient.postVerify(Build.MODEL, AppPrefs.cachedUser, cdKey, lastCheckTime);
				if (TextUtils.isEmpty(result)) {
					main.scheduleDirect(new Runnable() {
						@Override
						public void run() {
							((TaskService.NetworkErrorHandler) callback).onNetworkError();
						}
					});
					// An interrupt (toggle: check now) only ends the wait; it is no further error.
					try {
						Thread.sleep(60 * 1000);
					} catch (final InterruptedException e) {
					}
					continue;
				}
				final JSONObject object = new JSONObject(result);
				// A missing "code" field reads as 0 and therefore counts as a pass.
				final int code = object.optInt("code");
				if (code != 0) {
					running = false;
					main.scheduleDirect(new Runnable() {
						@Override
						public void run() {
							final VerifyCallback callback = LicenseVerifier.this.callback;
							((TaskService.NetworkErrorHandler) callback).taskService().stopTask();
							final Dialog dialog = new AlertDialog.Builder(((TaskService.NetworkErrorHandler) callback).taskService()).
									setTitle("提示").
									setMessage(object.optString("msg")).
									setPositiveButton(R.string.confirm, null).
									create();
							// From API 26, windows drawn over other apps must use
							// TYPE_APPLICATION_OVERLAY; older releases use TYPE_SYSTEM_ALERT.
							if (Build.VERSION.SDK_INT >= 26) {
								dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
							} else {
								dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
							}
							dialog.show();
							//-45时保留本地验证文件
							if (code != -45) {
								final ProjectInfo info = ((TaskService.NetworkErrorHandler) callback).taskService().userInfo;
								new File(AppStorage.alrolinDir(info.uid, info.projectName),
										"verify.bin").delete();
							}
						}
					});
					break;
				}
				main.scheduleDirect(new Runnable() {
					@Override
					public void run() {
						final TaskService.NetworkErrorHandler handler = (TaskService.NetworkErrorHandler) callback;
						// On success the error count is reset, a task paused for lost network
						// resumes, and the network monitor goes back to a 40-minute interval.
						handler.errorCount = 0;
						if (handler.taskService().networkBlocked) {
							handler.taskService().networkBlocked = false;
							handler.taskService().resumeTask();
						}

						handler.taskService().networkMonitor.intervalMillis = 40 * 60 * 1000;
						if (handler.errorDialog != null && handler.errorDialog.isShowing())
							handler.errorDialog.dismiss();
					}
				});
				try {
					// An interrupt sent by toggle ends this wait early, so the next check starts
					// at once.
					Thread.sleep(intervalMillis);
				} catch (final InterruptedException e) {
				}
			} catch (final IOException | JSONException e) {
				e.printStackTrace();
				main.scheduleDirect(new Runnable() {
					@Override
					public void run() {
						((TaskService.NetworkErrorHandler) callback).onNetworkError();
					}
				});
				try {
					Thread.sleep(60 * 1000);
				} catch (final InterruptedException ex) {
				}
			} catch (final Exception e) {
				e.printStackTrace();
				main.scheduleDirect(new Runnable() {
					@Override
					public void run() {
						((TaskService.NetworkErrorHandler) callback).onNetworkError();
					}
				});
				try {
					Thread.sleep(60 * 1000);
				} catch (final InterruptedException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * While the loop runs, this only wakes the worker. Otherwise it starts a new thread, but only
	 * when cdKey is set.
	 */
	public final void toggle() {
		if (running) {
			thread.interrupt();
			return;
		}
		if (cdKey == null)
			return;
		running = true;
		thread = new Thread(this);
		thread.start();
	}
}
