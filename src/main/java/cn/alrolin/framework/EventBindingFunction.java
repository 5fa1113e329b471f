package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSFunction;
import com.quickjs.JSObject;
import cn.alrolin.ltlibrary.AppUtils;
import floating.ViewComponents;

/**
 * Each mode acts only when the proxy's view is the matching kind (text for 0, button for 1,
 * RectItem otherwise). If the kind does not match, the call does nothing.
 */
public final class EventBindingFunction implements com.quickjs.JavaVoidCallback {

@Override
public void invokeVoid(JSObject receiver, final JSArray args) {
	switch (mode) {
		case 0:
			if (owner.viewInfo instanceof ViewComponents.TextItem) {
				final String content = args.getString(0);              
				AppUtils.runOnMain(new TextDeliveryTask(3, owner, content), true);
			}
			break;
		case 1:
			// The cast runs before the kind check, so a non-function argument throws even when
			// nothing would be bound.
			JSFunction function = (JSFunction) args.getObject(0);
			if (owner.viewInfo instanceof ViewComponents.ButtonComponent) {
				AppUtils.runOnMain(new ViewChangeTask(5, owner, function), true);
			}
			break;
		case 2:
		default:
			if (owner.viewInfo instanceof ViewComponents.RectItem) {
				// Values are read from args here, so the task handed to runOnMain holds its own
				// copies.
				final String color = args.getString(0);
				final int width = args.getInteger(1);
				AppUtils.runOnMain(new StrokeWidthRunnable(owner, color, width), true);
			}
			break;
	}
}


	public EventBindingFunction (JSAutoView.ViewProxy owner, int mode) {
		this.mode = mode;
		this.owner = owner;
	}
private final int mode;
private final JSAutoView.ViewProxy owner;

}
