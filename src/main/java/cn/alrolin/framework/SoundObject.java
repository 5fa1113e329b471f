package cn.alrolin.framework;

import android.content.Context;

import com.quickjs.JSContext;
import com.quickjs.JSObject;

/**
 * The script's audio object (global "audio") for the task and Android context it runs for.
 */
public final class SoundObject extends JSObject {
    public final AETask task;
    public final Context androidContext;

    public SoundObject(AETask task, Context androidContext, JSContext context) {
        super(context);
        this.task = task;
        this.androidContext = androidContext;
    }
}
