package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JSValue;
import com.quickjs.JavaCallback;
import com.quickjs.JavaVoidCallback;

import app.script.ModuleHost;
import floating.ViewComponents;
import cn.alrolin.ltlibrary.AppUtils;
import rpc.RpcClient;
import rpc.RpcException;

/**
 * One class serves several callbacks. kind selects the branch, and the expected types of target
 * and payload depend on it. The same kind value means different things in run and invoke.
 */
public final class DispatchFunction implements AppUtils.ResultSupplier, JavaCallback, JavaVoidCallback {
    public final int kind;
    public final Object target;
    public final Object payload;

    public DispatchFunction(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final Object run() {
        switch (kind) {
            // Here target is a line and payload is the string to add.
            case 0:
                return ((ViewComponents.Line) target).add((String) payload);
            case 1:
                ProviderHolder holder = (ProviderHolder) target;
                ViewComponents window = (ViewComponents) payload;
                // ProviderHolder is given the host's provider before the new box is stored in its
                // state map by id.
                ProviderHolder.withProvider(holder.provider);
                ViewComponents.Line line = window.createBox();
                ProviderHolder.stateMap.put(line.id, line);
                return line.id;
            default:
                JSAutoView autoView = (JSAutoView) target;
                return autoView.dialog.getRoot().add((String) payload);
        }
    }

    @Override
    public final Object invoke(JSObject receiver, JSArray args) {
        JSObject result = null;
        switch (kind) {
            case 2:
                JSAutoView autoView = (JSAutoView) target;
                JSObject autoViewObject = (JSObject) payload;
                autoView.getClass();
                // The lookup runs through callWithResult, and a missing item gives null to the
                // script.
                ViewComponents.Line viewInfo = (ViewComponents.Line) AppUtils.callWithResult(new ItemLookupTask(autoView, args.getInteger(0)));
                if (viewInfo != null) {
                    JSAutoView.LineProxy line = autoView.new LineProxy(viewInfo);
                    result = line.toJSObject(autoViewObject.getContext());
                }
                return result;
            case 5:
                AutoViewBuilder.TitleBarWrapper titleBar = (AutoViewBuilder.TitleBarWrapper) target;
                JSObject titleBarObject = (JSObject) payload;
                titleBar.getClass();
                try {
                    int length = args.length();
                    // One argument adds a button from argument 0 alone. Any other count also
                    // passes arguments 1 and 2 as ints.
                    if (length == 1) {
                        result = titleBar.owner.new TextViewWrapper((String) titleBar.tracker.call("addButton", titleBar.viewId, args.getString(0))).create(titleBarObject.getContext());
                    } else {
                        result = titleBar.owner.new TextViewWrapper((String) titleBar.tracker.call("addButton", titleBar.viewId, args.getString(0), Integer.valueOf(args.getInteger(1)), Integer.valueOf(args.getInteger(2)))).create(titleBarObject.getContext());
                    }
                } catch (RpcException e) {
                    e.printStackTrace();
                }
                return result;
            default:
                ModuleHost moduleHost = (ModuleHost) target;
                moduleHost.getClass();
                String moduleName = args.getString(0);
                JSObject module = (JSObject) moduleHost.modules.get(moduleName);
                // A module not loaded yet is loaded from its stored script; a name with no script
                // throws.
                if (module == null) {
                    module = moduleHost.load((com.quickjs.JSContext) payload, moduleName);
                }
                if (module == null) {
                    throw new RuntimeException("'moduleName' script is null");
                }
                return module.get(JSValue.TYPE.UNKNOWN, "exports");
        }
    }

    @Override
    public final void invokeVoid(JSObject receiver, JSArray args) {
        // This form ignores kind and always sends setDragWith with argument 0 as an int. target
        // must be an AutoViewBuilder and payload an RpcClient.
        AutoViewBuilder owner = (AutoViewBuilder) this.target;
        RpcClient invoker = (RpcClient) this.payload;
        owner.getClass();

        try {
            invoker.call("setDragWith", owner.id, args.getInteger(0));
        } catch (RpcException e) {
            e.printStackTrace();
        }
    }
}
