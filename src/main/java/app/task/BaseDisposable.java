package app.task;

import android.os.Looper;

import androidx.annotation.RestrictTo;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;

import java.util.concurrent.atomic.AtomicBoolean;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class BaseDisposable implements Disposable {

    public final AtomicBoolean disposed = new AtomicBoolean();

    @Override
    public final void dispose() {
        if (disposed.compareAndSet(false, true)) {
            boolean ui;
            try {
                ui = Looper.myLooper() == Looper.getMainLooper();
            } catch (Exception e) {
                throw Exceptions.propagate(e);
            }
            if (ui) {
                onDisposed();
            } else {
                AndroidSchedulers.mainThread().scheduleDirect(new androidx.appcompat.app.b_2(this, 8));
            }
        }
    }

    public final boolean isDisposed() {
        return disposed.get();
    }

    public abstract void onDisposed();
}
