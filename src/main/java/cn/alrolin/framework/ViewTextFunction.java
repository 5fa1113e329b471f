package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;

import cn.alrolin.ltlibrary.AppUtils;
import widget.AutoView;

/**
 * Serves two roles. As a script function it wraps the line's component info and needs value to be
 * a JSObject. As a deferred supplier it loads an image and needs value to be a String. Any other
 * type makes the cast throw.
 */
public final class ViewTextFunction implements com.quickjs.a0_2, AppUtils.ResultSupplier {
    public final JSAutoView.LineHolder viewBinding;
    public final Object value;

    public ViewTextFunction(JSAutoView.LineHolder lineHolder, Object obj) {
        this.viewBinding = lineHolder;
        this.value = obj;
    }

    @Override
    public final Object a_6(JSObject receiver, JSArray args) {
        AutoView.ComponentInfo info = this.viewBinding.lineInfo.info;
        return this.viewBinding.outer.new ComponentAction(info).toJs(((JSObject) this.value).getContext());
    }

    @Override
    public final Object run() {
        AutoView.ViewComponent viewComponent = this.viewBinding.lineInfo;
        AutoView autoView = viewComponent.outer;
        // The icon is square: 25dp converted to pixels for this view's display.
        int dpToPx = AppUtils.dpToPx(autoView.context, 25.0f);
        return viewComponent.loadImage(dpToPx, dpToPx, (String) this.value);
    }
}
