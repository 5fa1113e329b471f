package cn.alrolin.framework;

import java.io.IOException;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JSValue;

import floating.PanelHolder;
import floating.ViewComponents;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import cn.alrolin.ltlibrary.AppUtils;

/**
 * One class for several callbacks. kind picks the JS callback behaviour, while run() always treats
 * target and value as an HTTP builder and request.
 */
public final class SwitchedCallback implements AppUtils.ResultSupplier, com.quickjs.JavaCallback {
    public final int kind;
    public final Object target;
    public final Object value;

    public SwitchedCallback(int kind, Object target, Object value) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final Object invoke(JSObject receiver, JSArray args) {
        // Kind 1 (addTextView) adds a text view with the first argument to the window's body. Any
        // other kind adds a button to the title bar, using ViewTextFunction or DeferredCall
        // depending on args.length().
        switch (kind) {
            case 1:
                JSAutoView jsAutoView = (JSAutoView) target;
                JSValue autoViewObject = (JSObject) value;
                // The view is added through AppUtils.callWithResult, and the result is wrapped
                // in a ViewProxy bound to the caller's JS context.
                ViewComponents.TextItem textItem = (ViewComponents.TextItem) AppUtils.callWithResult(new DispatchFunction(3, jsAutoView, args.getString(0)));
                return jsAutoView.new ViewProxy(textItem).toJSObject(autoViewObject.getContext());

            default:
                JSAutoView.TitleBarProxy titleBar = (JSAutoView.TitleBarProxy) target;
                JSValue titleBarObject = (JSObject) value;
                String src = args.getString(0);

                PanelHolder viewInfo = args.length() == 1 ? (PanelHolder) AppUtils.callWithResult(new ViewTextFunction(titleBar, src)) :
                        (PanelHolder) AppUtils.callWithResult(new DeferredCall(args.getInteger(1), args.getInteger(2), 1, titleBar, src));

                JSAutoView.ViewProxy proxy = titleBar.outer.new ViewProxy(viewInfo);
                return proxy.toJSObject(titleBarObject.getContext());
        }
    }

    @Override
    public final Object run() {
        OkHttpClient.Builder builder = (OkHttpClient.Builder) this.target;
        Request request = (Request) this.value;
        try {
            return builder.build().newCall(request).execute();
        } catch (IOException e) {
            // Wrapped unchecked because run() declares no checked exceptions.
            throw new RuntimeException(e);
        }
    }
}
