package ad;

import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Stand-in for the end of the daily ad refresh: notes the time of the refresh ("last_time"), so the
 * splash asks again only a day later.
 */
public final class AdResultObserver implements SingleObserver<Object> {
    public final AdLoader loader;

    public AdResultObserver(AdLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onSuccess(Object result) {
        loader.prefs.edit().putLong("last_time", System.currentTimeMillis()).apply();
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }
}
