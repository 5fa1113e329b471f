package cn.alrolin.framework;

import android.content.Context;

import com.quickjs.JSContext;
import com.quickjs.Plugin;

import app.script.ModuleHost;
import app.script.TimerModule;
import app.script.WorkerModule;

/**
 * The plugin every script context gets (ScriptEnvironment.createContext): the task and Android
 * context the script runs for, the touch and frame functions, the stored-script runner, the
 * library plugins setTimeout, Worker and require, and AutoView (AutoViewPlugin).
 */
public final class TaskHost extends Plugin {
    public final AETask task;
    public final Context androidContext;

    public TaskHost(AETask task, Context androidContext) {
        this.task = task;
        this.androidContext = androidContext;
    }

    @Override
    public final void close() {
    }

    @Override
    public final void setup(JSContext context) {
        context.registerJavaMethod(new GestureMoveFunction(this), "touchMove");
        context.registerJavaMethod(new GestureReleaseFunction(this), "touchUp");
        context.registerJavaMethod(new PointCallback(this), "setPoints");
        context.registerJavaMethod(new NextFrameFunction(this), "nextFrame");
        context.registerJavaMethod(new ByteResourceCallback(this, context), "runScript");
        context.addPlugin(new TimerModule());
        context.addPlugin(new Workers());
        context.addPlugin(new Modules());
        context.addPlugin(new AutoViewPlugin(task, androidContext));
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

    /** require: a module is a script of this task, stored in its extras under the module's name. */
    public final class Modules extends ModuleHost implements Owner {
        @Override
        public TaskHost getEnv() {
            return TaskHost.this;
        }

        @Override
        public byte[] getModuleScript(String name) {
            return task == null || task.extras == null ? null : (byte[]) task.extras.get(name);
        }
    }
}
