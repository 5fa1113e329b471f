/*
 * Serves script callbacks that return objects: invoke either builds an image button or looks up a
 * close button, depending on kind, and run finds a named entry in a title bar. The owner and arg
 * fields hold different types on each path, so each path casts them, and a mismatch throws
 * ClassCastException.
 */
package cn.alrolin.framework;

import cn.alrolin.ltlibrary.AppUtils;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JSValue;

import rpc.RpcException;
import floating.ViewComponents;

public final class CallbackBinding implements com.quickjs.JavaCallback, AppUtils.ResultSupplier {
    public final int kind;
    public final Object owner;
    public final Object arg;


    @Override
    public final Object invoke(JSObject receiver, JSArray args) {
        switch (kind) {
            case 0: {
                // Kind 0 expects a JSAutoView owner and a JSObject arg. The arg's context owns the
                // returned proxy, and the script arguments are source, width and height.
                JSAutoView view = (JSAutoView) owner;
                JSValue value = (JSObject) arg;
                String src = args.getString(0);
                int width = args.getInteger(1);
                int height = args.getInteger(2);
                // The value from callWithResult is the task's result, and it is cast to
                // ButtonComponent before it is wrapped in a ViewProxy.
                ViewComponents.ButtonComponent component = (ViewComponents.ButtonComponent) AppUtils.callWithResult(new WindowImageButtonTask(view, src, width, height));
                return view.new ViewProxy(component).toJSObject(value.getContext());
            }
            default: {
                AutoViewBuilder.TitleBarWrapper wrapper = (AutoViewBuilder.TitleBarWrapper) owner;
                JSValue value = (JSObject) arg;
                JSObject result;

                // A failed remote lookup is printed, and the script receives null instead of an
                // exception.
                try {
                    String buttonId = (String) wrapper.tracker.call("getCloseButton", wrapper.viewId);
                    result = wrapper.owner.new TextViewWrapper(buttonId).create(value.getContext());
                } catch (RpcException e) {
                    e.printStackTrace();
                    result = null;
                }

                return result;
            }
        }
    }

    @Override
    public final Object run() {
        // run is used with a TitleBarProxy owner and a String arg, which is the name searched for
        // in its title bar.
        JSAutoView.TitleBarProxy proxy = (JSAutoView.TitleBarProxy) owner;
        String name = (String) arg;
        return proxy.titleBar.find(name);
    }

    public CallbackBinding(int kind, Object owner, Object arg) {
        this.kind = kind;
        this.owner = owner;
        this.arg = arg;
    }
}
