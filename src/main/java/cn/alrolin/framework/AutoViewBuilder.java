package cn.alrolin.framework;

import com.quickjs.JSObject;
import com.quickjs.JSContext;
import com.quickjs.JavaCallback;
import com.quickjs.JavaVoidCallback;

import callbacks.OwnerHandler;
import rpc.RpcClient;
import rpc.RpcException;

public final class AutoViewBuilder implements JsScope {
    public final JSAutoViewEventManager eventManager;
    public String id;
    public JSObject titleBarObject;
    public final AETask task;

    public final class LineWrapper {
        public JSObject jsObject;
        public final String viewId;
        // Lets the JS callbacks reach the enclosing builder.
        public final AutoViewBuilder outer = AutoViewBuilder.this;

        public LineWrapper(String str) {
            this.viewId = str;
        }

        public final JSObject create(JSContext jSContext) {
            JSAutoViewEventManager jSAutoViewEventManager = AutoViewBuilder.this.eventManager;
            String str = this.viewId;
            JSObject jSObject2 = jSAutoViewEventManager.getJSObject(str);
            this.jsObject = jSObject2;
            if (jSObject2 != null) {
                return jSObject2;
            }
            this.jsObject = new JSObject(jSContext);
            this.jsObject.registerJavaMethod((JavaVoidCallback) new ChildViewFunction(this), "setBackgroundColor");
            this.jsObject.registerJavaMethod((JavaCallback) new TextViewFunction(this), "addTextView");
            this.jsObject.registerJavaMethod((JavaCallback) new androidx.activity.result.a_2(this, 5), "addRectView");
            this.jsObject.registerJavaMethod((JavaCallback) new androidx.activity.result.b_2(this, 8), "addImageView");
            this.jsObject.registerJavaMethod((JavaCallback) new ChildViewFunction(this), "getChild");
            this.jsObject.registerJavaMethod((JavaVoidCallback) new TextViewFunction(this), "removeChild");
            AutoViewBuilder.this.eventManager.addJSObject(str, this.jsObject);
            return this.jsObject;
        }
    }

    public final class TitleBarWrapper {
        public final RpcClient tracker = AutoViewBuilder.this.task.tracker;
        // Lets the JS callbacks reach the enclosing builder.
        public final AutoViewBuilder owner = AutoViewBuilder.this;
        public final String viewId;

        public TitleBarWrapper(String str) {
            this.viewId = str;
        }

        public final void bind(JSObject jSObject) {
            jSObject.registerJavaMethod((JavaVoidCallback) new androidx.activity.result.a_2(this, 6), "setVisibility");
            jSObject.registerJavaMethod((JavaVoidCallback) new androidx.activity.result.b_2(this, 9), "setTitle");
            jSObject.registerJavaMethod(new OwnerCallback(this, 2), "setBackgroundColor");
            jSObject.registerJavaMethod(new OwnerHandler(this, 2), "setTextColor");
            jSObject.registerJavaMethod((JavaCallback) new DispatchFunction(5, this, jSObject), "addButton");
            jSObject.registerJavaMethod(new CallbackBinding(2, this, jSObject), "getCloseButton");
        }
    }

    public final class TextViewWrapper {
        public JSObject jsObject;
        public final String viewId;
        // Lets the JS callbacks reach the enclosing builder.
        public final AutoViewBuilder outer = AutoViewBuilder.this;

        public TextViewWrapper(String str) {
            this.viewId = str;
        }

        public final JSObject create(JSContext jSContext) {
            JSAutoViewEventManager jSAutoViewEventManager = AutoViewBuilder.this.eventManager;
            String str = this.viewId;
            JSObject jSObject2 = jSAutoViewEventManager.getJSObject(str);
            this.jsObject = jSObject2;
            if (jSObject2 != null) {
                return jSObject2;
            }
            this.jsObject = new JSObject(jSContext);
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
            AutoViewBuilder.this.eventManager.addJSObject(str, this.jsObject);
            return this.jsObject;
        }
    }

    public AutoViewBuilder(JSAutoViewEventManager jSAutoViewEventManager, AETask aETask) {
        this.task = aETask;
        this.eventManager = jSAutoViewEventManager;
    }

    @Override
    public final void close() {
    }

    @Override
    public final JsScope attach(JSObject jSObject) {
        AETask aETask = this.task;
        if (aETask == null) {
            return this;
        }
        RpcClient rpcClient = aETask.tracker;
        try {
            this.id = (String) rpcClient.call("createAutoView");
        } catch (RpcException e) {
            e.printStackTrace();
        }
        jSObject.registerJavaMethod(new WindowActionBinding(this, rpcClient, 0), "show");
        jSObject.registerJavaMethod(new TouchFunction(this, rpcClient, 0), "setTouchable");
        jSObject.registerJavaMethod((JavaVoidCallback) new DispatchFunction(4, this, rpcClient), "setDragWith");
        jSObject.registerJavaMethod(new FlagFunction(this, rpcClient, 0), "addFlag");
        jSObject.registerJavaMethod(new WindowActionBinding(this, rpcClient, 2), "removeFlag");
        jSObject.registerJavaMethod(new LayoutViewFunction(this, rpcClient, jSObject, 1), "addLine");
        jSObject.registerJavaMethod(new ViewAddFunction(this, rpcClient, jSObject, 1), "getLine");
        jSObject.registerJavaMethod(new FlagFunction(this, rpcClient, 1), "removeLine");
        jSObject.registerJavaMethod(new WindowActionBinding(this, rpcClient, 3), "setSize");
        jSObject.registerJavaMethod(new TouchFunction(this, rpcClient, 1), "close");
        jSObject.registerJavaMethod(new LayoutViewFunction(this, rpcClient, jSObject, 0), "getTitleBar");
        jSObject.registerJavaMethod(new ViewAddFunction(this, rpcClient, jSObject, 0), "addImageView");
        jSObject.registerJavaMethod(new AddTextViewFunction(this, rpcClient, jSObject), "addTextView");
        jSObject.registerJavaMethod(new WindowActionBinding(this, rpcClient, 1), "move");
        return this;
    }
}
