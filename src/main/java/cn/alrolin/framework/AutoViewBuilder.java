/*
 * Exposes a view created over RPC to QuickJS scripts. attach asks the task's RPC client for a new
 * view, keeps the returned id, and registers the window-level methods on the given script object,
 * with each callback holding this builder and the client. LineWrapper and TextViewWrapper turn a
 * remote view id into a JSObject whose methods forward to the same client. They cache that object
 * in eventManager, so asking again for the same id reuses it. TitleBarWrapper does not build an
 * object; it registers its methods onto an object it is handed.
 */
package cn.alrolin.framework;

import com.quickjs.JSObject;
import com.quickjs.JSContext;
import com.quickjs.JavaCallback;
import com.quickjs.JavaVoidCallback;

import callbacks.TitleBarTextColorFunction;
import rpc.RpcClient;
import rpc.RpcException;

public final class AutoViewBuilder implements JsScope {
    /**
     * Cache of script objects keyed by remote view id, shared by the create methods of both
     * wrappers; an id already found here is returned as is, without registering its methods again.
     */
    public final JSAutoViewEventManager eventManager;
    /**
     * Remote id returned by createAutoView in attach; it stays null if attach never ran, if the
     * task was null or if that call failed.
     */
    public String id;
    public JSObject titleBarObject;
    /**
     * May be null, in which case attach registers nothing; every wrapper and callback reaches the
     * RPC client through task.tracker.
     */
    public final AETask task;

    /**
     * Script-side wrapper for one line of the view, identified by its remote id.
     */
    public final class LineWrapper {
        public JSObject jsObject;
        public final String viewId;
        // Lets the JS callbacks reach the enclosing builder.
        public final AutoViewBuilder outer = AutoViewBuilder.this;

        public LineWrapper(String viewId) {
            this.viewId = viewId;
        }

        /**
         * Returns the cached object for viewId when there is one; otherwise it builds one,
         * registers six methods on it and caches it. Either way jsObject ends up set, which the
         * line's callbacks need for getContext.
         */
        public final JSObject create(JSContext context) {
            JSAutoViewEventManager manager = AutoViewBuilder.this.eventManager;
            String id = this.viewId;
            JSObject existing = manager.getJSObject(id);
            this.jsObject = existing;
            if (existing != null) {
                return existing;
            }
            this.jsObject = new JSObject(context);
            // ChildViewFunction and TextViewFunction each implement both callback interfaces, and
            // the cast picks the registerJavaMethod overload. So setBackgroundColor and
            // removeChild run invokeVoid, while getChild and addTextView run invoke.
            this.jsObject.registerJavaMethod((JavaVoidCallback) new ChildViewFunction(this), "setBackgroundColor");
            this.jsObject.registerJavaMethod((JavaCallback) new TextViewFunction(this), "addTextView");
            this.jsObject.registerJavaMethod((JavaCallback) new SwitchedTaskCallback(this, 5), "addRectView");
            this.jsObject.registerJavaMethod((JavaCallback) new SwitchedRunnerCallback(this, 8), "addImageView");
            this.jsObject.registerJavaMethod((JavaCallback) new ChildViewFunction(this), "getChild");
            this.jsObject.registerJavaMethod((JavaVoidCallback) new TextViewFunction(this), "removeChild");
            AutoViewBuilder.this.eventManager.addJSObject(id, this.jsObject);
            return this.jsObject;
        }
    }

    /**
     * Registers title bar methods onto an existing script object; it keeps no cache, so binding
     * the same object twice registers the names again.
     */
    public final class TitleBarWrapper {
        /**
         * Read when the wrapper is constructed, so the builder's task must be non-null by then or
         * construction throws NullPointerException.
         */
        public final RpcClient tracker = AutoViewBuilder.this.task.tracker;
        // Lets the JS callbacks reach the enclosing builder.
        public final AutoViewBuilder owner = AutoViewBuilder.this;
        public final String viewId;

        public TitleBarWrapper(String viewId) {
            this.viewId = viewId;
        }

        /**
         * addButton and getCloseButton are the two callbacks that are also handed the bound object
         * itself.
         */
        public final void bind(JSObject object) {
            object.registerJavaMethod((JavaVoidCallback) new SwitchedTaskCallback(this, 6), "setVisibility");
            object.registerJavaMethod((JavaVoidCallback) new SwitchedRunnerCallback(this, 9), "setTitle");
            object.registerJavaMethod(new OwnerCallback(this, 2), "setBackgroundColor");
            object.registerJavaMethod(new TitleBarTextColorFunction(this, 2), "setTextColor");
            object.registerJavaMethod((JavaCallback) new DispatchFunction(5, this, object), "addButton");
            object.registerJavaMethod(new CallbackBinding(2, this, object), "getCloseButton");
        }
    }

    /**
     * Script-side wrapper for one child of a line, whether its id came from addTextView or from
     * getChild.
     */
    public final class TextViewWrapper {
        public JSObject jsObject;
        public final String viewId;
        // Lets the JS callbacks reach the enclosing builder.
        public final AutoViewBuilder outer = AutoViewBuilder.this;

        public TextViewWrapper(String viewId) {
            this.viewId = viewId;
        }

        /**
         * Caches the same way as LineWrapper.create, but registers ten methods. Each callback
         * class serves several names, told apart by its second constructor argument (0, 1 or 2),
         * as ChildViewPropertyCallback and ViewSizeCallback show.
         */
        public final JSObject create(JSContext context) {
            JSAutoViewEventManager manager = AutoViewBuilder.this.eventManager;
            String id = this.viewId;
            JSObject existing = manager.getJSObject(id);
            this.jsObject = existing;
            if (existing != null) {
                return existing;
            }
            this.jsObject = new JSObject(context);
            this.jsObject.registerJavaMethod(new ViewPropertyFunction(this, 0), "setText");
            this.jsObject.registerJavaMethod(new ViewStyleFunction(this, 0), "setTextColor");
            this.jsObject.registerJavaMethod(new ChildViewPropertyCallback(this, 0), "setBackgroundColor");
            this.jsObject.registerJavaMethod(new ViewSizeCallback(this, 0), "setTextSize");
            this.jsObject.registerJavaMethod(new ViewPropertyFunction(this, 1), "setImage");
            this.jsObject.registerJavaMethod(new ViewStyleFunction(this, 1), "setOnClickListener");
            this.jsObject.registerJavaMethod(new ChildViewPropertyCallback(this, 1), "setMargins");
            this.jsObject.registerJavaMethod(new ViewSizeCallback(this, 1), "setSize");
            this.jsObject.registerJavaMethod(new ViewPropertyFunction(this, 2), "setStroke");
            this.jsObject.registerJavaMethod(new ViewStyleFunction(this, 2), "setVisibility");
            AutoViewBuilder.this.eventManager.addJSObject(id, this.jsObject);
            return this.jsObject;
        }
    }

    public AutoViewBuilder(JSAutoViewEventManager eventManager, AETask task) {
        this.task = task;
        this.eventManager = eventManager;
    }

    /**
     * Releases nothing: the JSObjects cached in eventManager are still there after close.
     */
    @Override
    public final void close() {
    }

    /**
     * Returns this in every case, so the caller gets the scope back even when no methods were
     * registered.
     */
    @Override
    public final JsScope attach(JSObject object) {
        AETask task = this.task;
        // Without a task there is no RPC client, so the object is left without any methods.
        if (task == null) {
            return this;
        }
        RpcClient rpcClient = task.tracker;
        // On failure the stack trace is printed and registration still goes ahead, leaving id
        // unchanged.
        try {
            this.id = (String) rpcClient.call("createAutoView");
        } catch (RpcException e) {
            e.printStackTrace();
        }
        // Classes used for more than one name are told apart by their last argument. addLine,
        // getLine, getTitleBar, addImageView and addTextView are also handed the script object.
        object.registerJavaMethod(new WindowActionBinding(this, rpcClient, 0), "show");
        object.registerJavaMethod(new TouchFunction(this, rpcClient, 0), "setTouchable");
        object.registerJavaMethod((JavaVoidCallback) new DispatchFunction(4, this, rpcClient), "setDragWith");
        object.registerJavaMethod(new FlagFunction(this, rpcClient, 0), "addFlag");
        object.registerJavaMethod(new WindowActionBinding(this, rpcClient, 2), "removeFlag");
        object.registerJavaMethod(new LayoutViewFunction(this, rpcClient, object, 1), "addLine");
        object.registerJavaMethod(new ViewAddFunction(this, rpcClient, object, 1), "getLine");
        object.registerJavaMethod(new FlagFunction(this, rpcClient, 1), "removeLine");
        object.registerJavaMethod(new WindowActionBinding(this, rpcClient, 3), "setSize");
        object.registerJavaMethod(new TouchFunction(this, rpcClient, 1), "close");
        object.registerJavaMethod(new LayoutViewFunction(this, rpcClient, object, 0), "getTitleBar");
        object.registerJavaMethod(new ViewAddFunction(this, rpcClient, object, 0), "addImageView");
        object.registerJavaMethod(new AddTextViewFunction(this, rpcClient, object), "addTextView");
        object.registerJavaMethod(new WindowActionBinding(this, rpcClient, 1), "move");
        return this;
    }
}
