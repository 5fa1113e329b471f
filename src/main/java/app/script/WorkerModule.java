/*
 * Installs a Worker class whose instances each run a script in a separate QuickJS runtime. Each
 * runtime is built on its own handler thread and gets a context from the owner's task environment.
 * Messages cross in both directions through a postMessage on each side, and each one is posted to
 * the receiving side's event queue. Closing the module closes every worker held in the map.
 */
package app.script;

import android.os.Handler;
import android.os.HandlerThread;

import cn.alrolin.automationlib.SwitchedRunnable;
import cn.alrolin.framework.AETask;
import cn.alrolin.framework.CloseTask;
import cn.alrolin.framework.SwitchedTaskCallback;
import cn.alrolin.framework.TaskHost;
import cn.alrolin.framework.ScriptEnvironment;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.QuickJS;
import com.quickjs.JavaVoidCallback;
import com.quickjs.Plugin;
import com.quickjs.JSContext;

import java.io.Closeable;
import java.util.Collection;
import java.util.HashMap;

public abstract class WorkerModule extends Plugin {

    public final HashMap workers = new HashMap<>();

    @Override
    public final void close() {
        // Entries stay in the map after closing, so calling this again relies on each worker's
        // closed flag.
        for (WorkerRuntime worker : (Collection<WorkerRuntime>) workers.values()) {
            worker.close();
        }
    }

    @Override
    public final void setup(JSContext jsContext) {
        jsContext.registerClass(new SwitchedTaskCallback(this, 8), "Worker");
    }

    public static final class WorkerRuntime implements Closeable {

        /**
         * This flag makes a second close do nothing, so the close task is posted at most once.
         */
        public boolean closed;

        public final QuickJS quickJs;

        public final JSContext context;

        public final JSObject hostObject;

        public WorkerRuntime(WorkerModule owner, JSObject hostObject, String key) {
            // The runtime is created on its own handler thread; wait until it is ready.
            Object[] holder = new Object[2];
            // The shared counter gives each thread its own name, such as QuickJS-0 and then
            // QuickJS-1.
            HandlerThread thread = new HandlerThread("QuickJS-" + QuickJS.sId++);
            thread.start();
            new Handler(thread.getLooper()).post(new CreateRuntimeTask(3, holder, thread));
            synchronized (holder) {
                try {
                    // Waits until slot 1 is filled, so a spurious wakeup waits again. Slot 0 is
                    // read as the runtime afterwards, and an interrupt ends the wait.
                    while (holder[1] == null) {
                        holder.wait();
                    }
                } catch (InterruptedException interruptedException) {
                    interruptedException.printStackTrace();
                }
            }
            // After an interrupt, slot 0 may still be empty, and the cast then gives null.
            this.quickJs = (QuickJS) holder[0];
            // The owner must implement TaskHost.Owner, or the cast throws ClassCastException.
            TaskHost env = ((TaskHost.Owner) owner).getEnv();
            this.context = ScriptEnvironment.createContext(env.task, env.androidContext, quickJs);
            // This is the worker script's postMessage, which sends a string back to the host
            // object's queue.
            this.context.registerJavaMethod(new JavaVoidCallback() {
                @Override
                public void invokeVoid(JSObject jsObject, JSArray jsArray) {
                    String body = jsArray.getString(0);
                    // The field hostObject is read on each call, not at registration, so the
                    // assignment made below is in place once the script runs.
                    WorkerRuntime.this.hostObject.postEventQueue(new SwitchedRunnable(7, WorkerRuntime.this, body));
                }
            }, "postMessage");
            this.hostObject = hostObject;
            hostObject.registerJavaMethod(new WorkerTerminateFunction(this), "terminate");
            hostObject.registerJavaMethod(new WorkerMessageHandler(this), "postMessage");
            // The script runs on a separate plain thread, so the constructor returns without
            // waiting for it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] script;
                    AETask task = ((TaskHost.Owner) owner).getEnv().task;
                    // The script is looked up in the task extras under the given key, and a
                    // missing task or key means nothing runs.
                    script = task == null ? null : (byte[]) task.extras.get(key);
                    if (script == null) return;
                    try {
                        context.executeBytecode(script.length, script);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }).start();
        }

        @Override
        public void close() {
            if (closed) return;
            closed = true;
            // Teardown is posted to the runtime's own queue rather than done on the calling
            // thread.
            quickJs.postEventQueue(new CloseTask(quickJs, 7));
        }
    }
}
