package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;

import cn.alrolin.ltlibrary.AppUtils;
import floating.ViewComponents;

/**
 * Serves two roles for the title bar. As a script function (getCloseButton) it wraps the close
 * button and needs value to be a JSObject. As a deferred supplier (addButton with one argument) it
 * adds a 25dp button showing value and needs value to be a String. Any other type makes the cast
 * throw.
 */
public final class ViewTextFunction implements com.quickjs.JavaCallback, AppUtils.ResultSupplier {
    public final JSAutoView.TitleBarProxy proxy;
    public final Object value;

    public ViewTextFunction(JSAutoView.TitleBarProxy proxy, Object value) {
        this.proxy = proxy;
        this.value = value;
    }

    @Override
    public final Object invoke(JSObject receiver, JSArray args) {
        ViewComponents.ButtonComponent info = this.proxy.titleBar.closeButton;
        return this.proxy.outer.new ViewProxy(info).toJSObject(((JSObject) this.value).getContext());
    }

    @Override
    public final Object run() {
        ViewComponents.TitleBar bar = this.proxy.titleBar;
        ViewComponents window = bar.outer;
        // The icon is square: 25dp converted to pixels for this view's display.
        int size = AppUtils.dpToPx(window.context, 25.0f);
        return bar.createButton(size, size, (String) this.value);
    }
}
