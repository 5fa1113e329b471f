package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSFunction;
import com.quickjs.JSObject;
import cn.alrolin.ltlibrary.AppUtils;
import floating.ViewComponents;

/**
 * Each mode acts only when the proxy's view is the matching kind (text for 0, button for 1,
 * Slot otherwise). If the kind does not match, the call does nothing.
 */
public final class EventBindingFunction implements com.quickjs.JavaVoidCallback {

@Override
public void invokeVoid(JSObject p1, final JSArray p2) {
	switch (mode) {
		case 0:
			if (owner.viewInfo instanceof ViewComponents.TextItem) {
				final String content = p2.getString(0);              
				AppUtils.runOnMain(new androidx.window.layout.a_2(3, owner, content), true);
			}
			break;
		case 1:
			// The cast runs before the kind check, so a non-function argument throws even when
			// nothing would be bound.
			JSFunction function = (JSFunction) p2.getObject(0);
			if (owner.viewInfo instanceof ViewComponents.ButtonComponent) {
				AppUtils.runOnMain(new androidx.window.embedding.e_2(5, owner, function), true);
			}
			break;
		case 2:
		default:
			if (owner.viewInfo instanceof ViewComponents.Slot) {
				// Values are read from p2 here, so the task handed to runOnMain holds its own
				// copies.
				final String color = p2.getString(0);
				final int width = p2.getInteger(1);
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
