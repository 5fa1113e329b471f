/*
 * Shows the result of an activation, which runs in the background, to the user on the main thread.
 * A positive integer result is stored as the owner dialog's mode and a success toast appears;
 * zero, a negative value or an error shows a failure toast.
 */
package cn.alrolin.automationlib;

import android.widget.Toast;

import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

import www.baidu.com.R;

/**激活成功或者失败提示*/
public final class ActivateCallback implements SingleObserver<Object> {
	public final TaskPickerDialog owner;

	public ActivateCallback(final TaskPickerDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onSubscribe(Disposable disposable) {
	}

	@Override
	public final void onSuccess(Object o) {
		// The result must be an Integer. A positive value such as 30 replaces owner.mode, while
		// anything up to zero leaves it as it was.
		final int mode = (Integer) o;
		if (mode > 0) {
			owner.mode = mode;
			Toast.makeText(owner.context, R.string.activate_success, 0).show();
		} else {
			// No days after the activation: it was refused.
			Toast.makeText(owner.context, "激活失败", 0).show();
		}
	}

	@Override
	public final void onError(Throwable throwable) {
		// When the error has a cause, its message is appended to the failure text. The duration 0
		// is the value of Toast.LENGTH_SHORT.
		Toast.makeText(owner.context,
				throwable.getCause() != null ? "激活失败" + throwable.getCause().getMessage() :
						"激活失败", 0).show();
	}
}
