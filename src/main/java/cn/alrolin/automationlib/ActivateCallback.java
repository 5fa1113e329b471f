package cn.alrolin.automationlib;

import android.widget.Toast;

import www.baidu.com.R;

/**激活成功或者失败提示*/
public final class ActivateCallback implements d1.f_2 {
	public final TaskPickerDialog owner;

	public ActivateCallback(final TaskPickerDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onSubscribe(f1.b_2 disposable) {
	}

	@Override
	public final void onSuccess(Object o) {
		final int mode = (Integer) o;
		if (mode > 0) {
			owner.mode = mode;
			Toast.makeText(owner.context, R.string.activate_success, 0).show();
		}
	}

	@Override
	public final void onError(Throwable throwable) {
		Toast.makeText(owner.context,
				throwable.getCause() != null ? "激活失败" + throwable.getCause().getMessage() :
						"激活失败", 0).show();
	}
}
