package cn.alrolin.framework;

/**
 * Runnable whose kind picks where the text in arg goes: kind 3 into a local AutoView text view,
 * kind 6 to a worker's onmessage.
 */
public final class TextDeliveryTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object arg;

    public TextDeliveryTask(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3: {
                // setText of a local AutoView text view.
                JSAutoView.ViewProxy proxy = (JSAutoView.ViewProxy) target;
                ((floating.ViewComponents.TextItem) proxy.viewInfo).textView.setText((String) arg);
                break;
            }
            case 6: {
                // The page's postMessage reaches the worker: the worker script's global
                // onmessage, if it is a function, gets the text.
                app.script.WorkerModule.WorkerRuntime worker = (app.script.WorkerModule.WorkerRuntime) target;
                Object onmessage = worker.context.get(com.quickjs.JSValue.TYPE.UNKNOWN, "onmessage");
                if (onmessage instanceof com.quickjs.JSFunction) {
                    ((com.quickjs.JSFunction) onmessage).call(null, new com.quickjs.JSArray(worker.context).push((String) arg));
                }
                break;
            }
            default:
                break;
        }
    }
}
