/*
 * JS callback for a JSAutoView with two paths. Mode 0 builds the title-bar JS object once, stores
 * it in owner.titleBarObject and returns that same object on later calls. Any other mode gets a
 * line through AppUtils.callWithResult and returns it as a new JS object. Both paths create their
 * objects in autoViewObject's context.
 */
package cn.alrolin.framework;

import cn.alrolin.ltlibrary.AppUtils;
import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JavaVoidCallback;
import dispatch.TitleDispatcher;
import floating.ViewComponents;

public final class ViewCacheFunction implements com.quickjs.JavaCallback {

@Override
public Object invoke(JSObject receiver, JSArray args) {
    switch (mode) {
        case 0:
            {
                JSObject titleBar = owner.titleBarObject;
                // The cache is only this field on the owner: if it is null again, the next call
                // builds and registers a new object.
                if (titleBar == null) {
                    ViewComponents.TitleBar bar = owner.dialog.titleBar;
                    JSObject object = new JSObject(autoViewObject.getContext());
                    owner.titleBarObject = object;
                    // A single TitleBarProxy over the dialog's title bar is shared by all six
                    // methods registered below.
                    JSAutoView.TitleBarProxy proxy = owner.new TitleBarProxy(bar);
                    object.registerJavaMethod(new TitleBarFunction(proxy, 1), "setVisibility");
                    object.registerJavaMethod(new TitleDispatcher(proxy, 1), "setTitle");
                    object.registerJavaMethod((JavaVoidCallback) new SwitchedTaskCallback(proxy, 4), "setBackgroundColor");
                    object.registerJavaMethod((JavaVoidCallback) new SwitchedRunnerCallback(proxy, 7), "setTextColor");
                    object.registerJavaMethod(new SwitchedCallback(2, proxy, object), "addButton");
                    object.registerJavaMethod(new ViewTextFunction(proxy, object), "getCloseButton");
                    // Re-read from the field, which was just set to object, so the first call also
                    // returns the new object.
                    titleBar = owner.titleBarObject;
                }
                return titleBar;
            }
        case 1:
        default:
            // Nothing is cached on this path. Each call wraps whatever the AppUtils.callWithResult
            // task returns in a new LineProxy.
            ViewComponents.Line session = (ViewComponents.Line) AppUtils.callWithResult(new ActionBinding(owner, 3));
            JSAutoView.LineProxy view = owner.new LineProxy(session);
            return view.toJSObject(autoViewObject.getContext());
    }
    	
}

public ViewCacheFunction (JSAutoView owner, JSObject autoViewObject, int mode) {
	this.mode = mode;
	this.owner = owner;
	this.autoViewObject = autoViewObject;
}


private final int mode;
private final JSAutoView owner;
private final JSObject autoViewObject;




}
