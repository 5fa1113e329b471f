package cn.alrolin.remoteinput;

import android.content.Context;
import android.inputmethodservice.InputMethodService;

/**
 * The app's input method. TaskService requires it as the default input method before tasks that
 * type text run (project input type 2); while it runs, scripts read the clipboard through it, as an
 * input method may do from the background.
 */
public class EditorIME extends InputMethodService {
    /** The running input method, or null. */
    public static Context instanceContext;

    @Override
    public void onCreate() {
        super.onCreate();
        instanceContext = this;
    }

    @Override
    public void onDestroy() {
        if (instanceContext == this) instanceContext = null;
        super.onDestroy();
    }
}
