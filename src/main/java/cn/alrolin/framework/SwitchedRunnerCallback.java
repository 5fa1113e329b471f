package cn.alrolin.framework;

import cn.alrolin.ltlibrary.AppUtils;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JavaCallback;
import com.quickjs.JavaVoidCallback;

import rpc.RpcException;

/**
 * Callback whose kind picks what it does with target; as a ShellRunnerRpcService.Callback (kind 3)
 * it hands the remote runner's task end to TaskService.
 */
public final class SwitchedRunnerCallback implements JavaCallback, JavaVoidCallback,
        cn.alrolin.ltlibrary.StringCallback, ShellRunnerRpcService.Callback {
    public final Object target;
    public final int kind;

    public SwitchedRunnerCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final Object invoke(JSObject receiver, JSArray args) {
        switch (kind) {
            case 8: {
                // A remote line's addImageView(src[, width, height]): the app adds an image button
                // whose clicks come back; without a size the picture keeps its own.
                AutoViewBuilder.LineWrapper line = (AutoViewBuilder.LineWrapper) target;
                try {
                    String id = (String) (args.length() >= 3
                            ? line.outer.task.tracker.call("addImageView", line.viewId, args.getString(0), args.getInteger(1), args.getInteger(2))
                            : line.outer.task.tracker.call("addImageView", line.viewId, args.getString(0)));
                    return line.outer.new TextViewWrapper(id).create(line.jsObject.getContext());
                } catch (RpcException e) {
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
            case 5: {
                // new AutoView(): the new object gets the functions of a window, which is closed
                // with the context. In a runner process (the task has an RPC tracker) the app
                // draws it (AutoViewBuilder); otherwise it is a window of this process.
                AutoViewPlugin plugin = (AutoViewPlugin) target;
                AETask task = plugin.task;
                JsScope scope = task != null && task.tracker != null
                        ? new AutoViewBuilder(plugin.eventManager, task)
                        : new JSAutoView(plugin.eventManager, plugin.context);
                plugin.resources.add(scope.attach(receiver));
                break;
            }
            case 7:
                // The local title bar's setTextColor.
                AppUtils.runOnMain(new TitleBarTextTask((JSAutoView.TitleBarProxy) target, args.getString(0), 0), true);
                break;
            case 9: {
                // A remote title bar's setTitle(text).
                AutoViewBuilder.TitleBarWrapper bar = (AutoViewBuilder.TitleBarWrapper) target;
                try {
                    bar.tracker.call("setText", bar.viewId, args.getString(0));
                } catch (RpcException e) {
                    e.printStackTrace();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onMessage(String line) {
        switch (kind) {
            case 2:
                // ShellExecutor: a line of the process's standard error.
                ((app.shell.ShellExecutor) target).callback.onError(line);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onFinished(int code) {
        switch (kind) {
            case 3: {
                // TaskService: the remote runner's task has ended (delivered on the main thread).
                cn.alrolin.automationlib.TaskService.handleTaskResult((cn.alrolin.automationlib.TaskService) target, code);
                break;
            }
            default:
                break;
        }
    }
}
