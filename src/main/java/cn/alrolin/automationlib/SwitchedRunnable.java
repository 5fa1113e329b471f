package cn.alrolin.automationlib;

import android.os.Handler;
import android.os.Looper;

import cn.alrolin.framework.AETask;

/**
 * Runnable whose kind picks what runs with target and arg: 1 starts an alarm's task, 5 sets a
 * local AutoView view's background colour, 6 calls a setTimeout function, 7 hands a worker's
 * message to the page.
 */
public final class SwitchedRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object arg;

    public SwitchedRunnable(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1: {
                // An alarm has fired and AlarmTimerTask has stopped the running task. The alarm's
                // task starts once the stopped one has ended and its result (handleTaskResult,
                // posted to this thread before its thread ends) has been taken. It runs outside the
                // queue: switching keeps the queue's head for after it.
                final TaskService service = ((AlarmTimerTask) target).owner.taskService;
                AETask task = service.currentTask;
                Handler main = new Handler(Looper.getMainLooper());
                if (task != null && task.workerThread != null && task.workerThread.isAlive()) {
                    main.postDelayed(this, 100L);
                    break;
                }
                final String taskName = ((AlarmTaskInfo) arg).taskName;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (service.runtimeLimit == 0) {
                            service.showTimeUpDialog();
                            return;
                        }
                        service.switching = true;
                        if (service.runnerEnvironment == TaskService.RUNNER_ENVIRONMENT_LOCAL) service.startLocalTask(taskName);
                        else service.startRemoteTask(taskName);
                    }
                });
                break;
            }
            case 5: {
                // setBackgroundColor of a local AutoView view; a colour Color.parseColor does not
                // read leaves it as it was.
                cn.alrolin.framework.JSAutoView.ViewProxy proxy = (cn.alrolin.framework.JSAutoView.ViewProxy) target;
                try {
                    proxy.viewInfo.getView().setBackgroundColor(android.graphics.Color.parseColor((String) arg));
                } catch (Exception ignored) {
                }
                break;
            }
            case 6: {
                // setTimeout fires on the runtime's thread: the function is called with no
                // arguments, unless its context has closed meanwhile.
                com.quickjs.JSFunction callback = (com.quickjs.JSFunction) target;
                if (!callback.getContext().isReleased()) {
                    callback.call(null, new com.quickjs.JSArray(callback.getContext()));
                }
                break;
            }
            case 7: {
                // A worker's postMessage reaches the page side: the Worker object's onmessage, if
                // it is a function, gets the text.
                app.script.WorkerModule.WorkerRuntime worker = (app.script.WorkerModule.WorkerRuntime) target;
                Object onmessage = worker.hostObject.get(com.quickjs.JSValue.TYPE.UNKNOWN, "onmessage");
                if (onmessage instanceof com.quickjs.JSFunction) {
                    ((com.quickjs.JSFunction) onmessage).call(worker.hostObject, new com.quickjs.JSArray(worker.hostObject.getContext()).push((String) arg));
                }
                break;
            }
            default:
                break;
        }
    }
}
