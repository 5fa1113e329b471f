package logging;

import android.util.Log;

import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * The app's debug log. An instance is also the observer that only logs the result of a remote
 * call (the runner's answer to "stop").
 */
public class AppLogger implements SingleObserver<Object> {
    public static final String TAG = "AppLogger";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onSuccess(Object result) {
        log("result:" + result);
    }

    @Override
    public void onError(Throwable e) {
        log("error:" + e);
    }
}
