package cn.alrolin.framework;

import android.content.Context;

import com.quickjs.JSContext;
import com.quickjs.e0_2;

import app.script.TimerModule;
import app.script.WorkerModule;

/**
 * The plugin every script context gets (ScriptEnvironment.createContext): the task and Android
 * context the script runs for, the touch and frame functions, the stored-script runner, the
 * library plugins setTimeout and Worker, and AutoView (AutoViewPlugin).
 */
public final class TaskHost extends e0_2 {
    public final AETask task;
    public final Context host;

    public TaskHost(AETask task, Context host) {
        this.task = task;
        this.host = host;
    }

    @Override
    public final void a() {
    }

    @Override
    public final void b(JSContext context) {
        context.I(new GestureMoveFunction(this), "touchMove");
        context.I(new GestureReleaseFunction(this), "touchUp");
        context.I(new PointCallback(this), "setPoints");
        context.I(new TaskResetFunction(this), "nextFrame");
        context.D(new ByteResourceCallback(this, context), "runScript");
        context.T(new TimerModule());
        context.T(new Workers());
        context.T(new AutoViewPlugin(task, host));
    }

    /** What hands a plugin the environment of its context. */
    public interface Owner {
        TaskHost getEnv();
    }

    /** Worker: each worker runs a script of this task in a context of its own. */
    public final class Workers extends WorkerModule implements Owner {
        @Override
        public TaskHost getEnv() {
            return TaskHost.this;
        }
    }
}
