package androidx.lifecycle;

/**
 * Project runnable that R8 placed in this package: kind picks what runs with target and arg.
 * Each kind is added with the file that creates it.
 */
public final class a_2 implements Runnable {
    public final int kind;
    public final Object target;
    public final Object arg;

    public a_2(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void run() {
        switch (kind) {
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
                if (!callback.getContext().Z()) {
                    callback.R(null, new com.quickjs.JSArray(callback.getContext()));
                }
                break;
            }
            default:
                break;
        }
    }
}
