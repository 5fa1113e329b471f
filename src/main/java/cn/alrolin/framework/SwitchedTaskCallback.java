package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JavaCallback;
import com.quickjs.JavaVoidCallback;

/**
 * Callback whose kind picks what it does with target; as an AETask.TaskCallback (kind 2) it hands
 * a local task's end to TaskService.
 */
public final class SwitchedTaskCallback implements JavaCallback, JavaVoidCallback,
        cn.alrolin.ltlibrary.StringCallback, AETask.TaskCallback {
    public final Object target;
    public final int kind;

    public SwitchedTaskCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final Object invoke(JSObject receiver, JSArray args) {
        switch (kind) {
            case 5: {
                // A remote line's addRectView(width, height): the app adds the shape.
                AutoViewBuilder.LineWrapper line = (AutoViewBuilder.LineWrapper) target;
                try {
                    String id = (String) line.outer.task.tracker.call("addRectView", line.viewId, args.getInteger(0), args.getInteger(1));
                    return line.outer.new TextViewWrapper(id).create(line.jsObject.getContext());
                } catch (rpc.RpcException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            default:
                return null;
        }
    }

    @Override
    public final void invokeVoid(JSObject receiver, JSArray args) {
        switch (kind) {
            case 4:
                // The local title bar's setBackgroundColor.
                cn.alrolin.ltlibrary.AppUtils.runOnMain(new ViewUpdateRunnable(
                        ((JSAutoView.TitleBarProxy) target).titleBar, args.getString(0), 3), true);
                break;
            case 6: {
                // A remote title bar's setVisibility(visible).
                AutoViewBuilder.TitleBarWrapper bar = (AutoViewBuilder.TitleBarWrapper) target;
                try {
                    bar.tracker.call("setChildVisibility", bar.viewId, args.getBoolean(0));
                } catch (rpc.RpcException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 8: {
                // new Worker(name): the new object gets its own runtime running the task's script
                // of that name.
                app.script.WorkerModule owner = (app.script.WorkerModule) target;
                owner.workers.put(receiver, new app.script.WorkerModule.WorkerRuntime(owner, receiver, args.getString(0)));
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onMessage(String line) {
        switch (kind) {
            case 1:
                // ShellExecutor: a line of the process's standard output.
                ((app.shell.ShellExecutor) target).callback.onOutput(line);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onFinished(int taskId, int stopCode) {
        switch (kind) {
            case 2: {
                // TaskService: a local task's end is handled on the main thread.
                cn.alrolin.automationlib.TaskService service = (cn.alrolin.automationlib.TaskService) target;
                cn.alrolin.ltlibrary.AppUtils.runOnMain(
                        () -> cn.alrolin.automationlib.TaskService.handleTaskResult(service, stopCode), false);
                break;
            }
            default:
                break;
        }
    }
}
