/*
 * Handles the body returned by a connection test. When the body parses as JSON with code 0, the
 * OCR service setting is marked verified, the tested address is stored, and a success toast
 * appears. Unparsable JSON, any other code, or an error shows the failure toast and leaves the
 * setting unchanged.
 */
package cn.alrolin.automationlib;

import android.widget.Toast;

import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;

import www.baidu.com.R;

/**测试连接成功或者失败提示*/
public final class TestConnectionCallback implements SingleObserver<Object> {
	public final OcrServiceSetting setting;
	public final String value;

	public TestConnectionCallback(final OcrServiceSetting setting, final String value) {
		this.setting = setting;
		this.value = value;
	}

	@Override
	public final void onSubscribe(Disposable disposable) {
	}

	@Override
	public final void onSuccess(Object o) {
		final String result = (String) o;
		boolean good = false;
		try {
			final JSONObject jObj = new JSONObject(result);
			// A missing code reads as 0, so that body also passes.
			if (jObj.optInt("code") == 0) {
				good = true;
				setting.addressVerified = true;
				setting.savedAddress = value;
				Toast.makeText(setting, R.string.test_success, Toast.LENGTH_SHORT).show();
			}
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		if (!good)
			Toast.makeText(setting, R.string.test_failed, Toast.LENGTH_SHORT).show();
	}

	@Override
	public final void onError(Throwable throwable) {
		Toast.makeText(setting, R.string.test_failed, Toast.LENGTH_SHORT).show();
	}
}
