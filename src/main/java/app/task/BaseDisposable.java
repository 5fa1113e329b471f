package app.task;

import android.os.Looper;

import androidx.annotation.RestrictTo;

import disposable.Disposable;

import errors.ExceptionHelper;

import java.util.concurrent.atomic.AtomicBoolean;

import schedulers.MainThread;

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
                throw ExceptionHelper.wrap(e);
            }
            if (ui) {
                onDisposed();
            } else {
                MainThread.scheduler().schedule(new androidx.appcompat.app.b_2(this, 8));
            }
        }
    }

    public final boolean isDisposed() {
        return disposed.get();
    }

    public abstract void onDisposed();
}
