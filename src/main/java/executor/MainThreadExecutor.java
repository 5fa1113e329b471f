package executor;

import android.os.Handler;
import android.os.Looper;

/** Posts runnables to the main looper; the one main-thread executor of the app. */
public final class MainThreadExecutor {
    private static volatile MainThreadExecutor instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static MainThreadExecutor getInstance() {
        if (instance == null) {
            synchronized (MainThreadExecutor.class) {
                if (instance == null) {
                    instance = new MainThreadExecutor();
                }
            }
        }
        return instance;
    }

    public void postToMainThread(Runnable runnable) {
        handler.post(runnable);
    }
}
