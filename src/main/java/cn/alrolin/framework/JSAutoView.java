package cn.alrolin.framework;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import cn.alrolin.ltlibrary.AppUtils;

import com.quickjs.JSArray;
import com.quickjs.JSContext;
import com.quickjs.JSFunction;
import com.quickjs.JSObject;
import com.quickjs.JavaCallback;
import com.quickjs.JavaVoidCallback;

import java.util.ArrayList;

import floating.PanelHolder;
import floating.ViewComponents;

/**
 * The local (in-process) AutoView of scripts: new AutoView() builds a floating window in this
 * process (AutoViewPlugin, SwitchedRunnerCallback case 5). The window, its lines, its title
 * bar and its views get the same JS functions as those of the remote AutoViewBuilder; they change
 * the views on the main thread, and a click calls the script's function on the script's thread
 * (through the runtime's event queue).
 */
public final class JSAutoView implements JsScope {
    /** Every window scripts have built and not yet released. */
    public static final ArrayList<ViewComponents> views = new ArrayList<>();

    /** The window (built on the main thread). */
    public final ViewComponents dialog;
    public final JSAutoViewEventManager eventManager;
    /** The title bar's JS object, made on the first getTitleBar. */
    public JSObject titleBarObject;

    public JSAutoView(JSAutoViewEventManager eventManager, Context context) {
        this.eventManager = eventManager;
        this.dialog = AppUtils.callWithResult(() -> {
            ViewComponents window = new ViewComponents(context);
            views.add(window);
            return window;
        });
    }

    /** Gives the AutoView object its window functions. */
    @Override
    public JsScope attach(JSObject object) {
        object.registerJavaMethod(new ActionBinding(this, 1), "show");
        object.registerJavaMethod(new PostEventFunction(this, 0), "setTouchable");
        object.registerJavaMethod(new ActionBinding(this, 2), "setDragWith");
        object.registerJavaMethod(new PostEventFunction(this, 1), "addFlag");
        object.registerJavaMethod(new ActionDispatchFunction(this, 1), "removeFlag");
        object.registerJavaMethod(new ViewCacheFunction(this, object, 1), "addLine");
        object.registerJavaMethod((JavaCallback) new DispatchFunction(2, this, object), "getLine");
        object.registerJavaMethod(new ActionBinding(this, 0), "removeLine");
        object.registerJavaMethod(new ActionDispatchFunction(this, 0), "setSize");
        object.registerJavaMethod(new ActionCallback(this, 0), "close");
        object.registerJavaMethod(new ViewCacheFunction(this, object, 0), "getTitleBar");
        object.registerJavaMethod(new CallbackBinding(0, this, object), "addImageView");
        object.registerJavaMethod(new SwitchedCallback(1, this, object), "addTextView");
        object.registerJavaMethod(new ActionCallback(this, 1), "move");
        return this;
    }

    /** The script's context ends: the window leaves the screen and its views are dropped. */
    @Override
    public void close() {
        titleBarObject = null;
        // Not waited for: a stopped task's thread is interrupted and could not wait.
        AppUtils.runOnMain(() -> {
            dialog.release();
            views.remove(dialog);
        }, false);
    }

    /** A view of the window for JS (text, image button or shape). */
    public final class ViewProxy {
        public final PanelHolder<?> viewInfo;

        public ViewProxy(PanelHolder<?> viewInfo) {
            this.viewInfo = viewInfo;
        }

        /** The view's JS object; the same one each time for the same view. */
        public JSObject toJSObject(JSContext context) {
            JSObject object = eventManager.getJSObject(viewInfo.id);
            if (object != null) {
                return object;
            }
            object = new JSObject(context);
            object.registerJavaMethod(new EventBindingFunction(this, 0), "setText");
            object.registerJavaMethod(new EventDispatchCallback(this, 0), "setTextColor");
            object.registerJavaMethod(new StringArgCallback(this, 1), "setBackgroundColor");
            object.registerJavaMethod(new RangeCallback(this, 0), "setTextSize");
            object.registerJavaMethod(new StringArgCallback(this, 0), "setImage");
            object.registerJavaMethod(new EventBindingFunction(this, 1), "setOnClickListener");
            object.registerJavaMethod(new EventDispatchCallback(this, 1), "setMargins");
            object.registerJavaMethod(new RangeCallback(this, 1), "setSize");
            object.registerJavaMethod(new EventBindingFunction(this, 2), "setStroke");
            object.registerJavaMethod(new EventDispatchCallback(this, 2), "setVisibility");
            eventManager.addJSObject(viewInfo.id, object);
            return object;
        }

        /** A click calls the script's function on the script's thread, unless its context has ended. */
        public static final class ClickListener implements View.OnClickListener {
            public final JSFunction function;

            public ClickListener(JSFunction function) {
                this.function = function;
            }

            @Override
            public void onClick(View view) {
                if (!function.getContext().isReleased()) {
                    function.getQuickJS().postEventQueue(new DispatchRunnable(function, 0));
                }
            }
        }
    }

    /** A line of the window for JS. */
    public final class LineProxy {
        public final ViewComponents.Line component;
        public final JSAutoView outer = JSAutoView.this;

        public LineProxy(ViewComponents.Line component) {
            this.component = component;
        }

        /** The line's JS object; the same one each time for the same line. */
        public JSObject toJSObject(JSContext context) {
            JSObject object = eventManager.getJSObject(component.id);
            if (object != null) {
                return object;
            }
            object = new JSObject(context);
            object.registerJavaMethod((JavaVoidCallback) new LineFunction(this, object, 0), "setBackgroundColor");
            object.registerJavaMethod((JavaCallback) new LineFunction(this, object, 1), "addTextView");
            object.registerJavaMethod((JavaCallback) new LineFunction(this, object, 2), "addRectView");
            object.registerJavaMethod((JavaCallback) new LineFunction(this, object, 3), "addImageView");
            object.registerJavaMethod((JavaCallback) new LineFunction(this, object, 4), "getChild");
            object.registerJavaMethod((JavaVoidCallback) new LineFunction(this, object, 5), "removeChild");
            eventManager.addJSObject(component.id, object);
            return object;
        }

        /** removeChild(index), on the script's thread: the view leaves the line and its JS object is dropped. */
        public static void removeChildAt(LineProxy session, JSArray args) {
            int index = args.getInteger(0);
            PanelHolder<?> child = AppUtils.callWithResult(() -> session.component.removeChild(index));
            if (child != null) {
                session.outer.eventManager.deleteJSObject(child.id);
            }
        }
    }

    /** The functions of a line's JS object. */
    public final class LineFunction implements JavaCallback, JavaVoidCallback {
        public final LineProxy line;
        public final JSObject object;
        public final int kind;

        public LineFunction(LineProxy line, JSObject object, int kind) {
            this.line = line;
            this.object = object;
            this.kind = kind;
        }

        @Override
        public Object invoke(JSObject receiver, JSArray args) {
            PanelHolder<?> view;
            switch (kind) {
                case 1:
                    view = (PanelHolder<?>) AppUtils.callWithResult(new DispatchFunction(0, line.component, args.getString(0)));
                    break;
                case 2:
                    view = (PanelHolder<?>) AppUtils.callWithResult(new AddChildViewTask(line.component, args.getInteger(0), args.getInteger(1)));
                    break;
                case 3: {
                    // Without a size the picture keeps its own.
                    boolean sized = args.length() >= 3;
                    int width = sized ? args.getInteger(1) : LinearLayout.LayoutParams.WRAP_CONTENT;
                    int height = sized ? args.getInteger(2) : LinearLayout.LayoutParams.WRAP_CONTENT;
                    view = (PanelHolder<?>) AppUtils.callWithResult(new LineImageButtonTask(line, args.getString(0), width, height));
                    break;
                }
                default: {
                    int index = args.getInteger(0);
                    view = AppUtils.callWithResult(() -> line.component.getChild(index));
                    if (view == null) {
                        return null;
                    }
                }
            }
            return new ViewProxy(view).toJSObject(object.getContext());
        }

        @Override
        public void invokeVoid(JSObject receiver, JSArray args) {
            switch (kind) {
                case 0:
                    AppUtils.runOnMain(new ViewChangeTask(3, line.component, args.getString(0)), true);
                    break;
                default:
                    // The index is read from args, so it runs on the script's thread.
                    object.postEventQueue(new ViewChangeTask(6, line, args));
            }
        }
    }

    /** The title bar for JS. */
    public final class TitleBarProxy {
        public final ViewComponents.TitleBar titleBar;
        public final JSAutoView outer = JSAutoView.this;

        public TitleBarProxy(ViewComponents.TitleBar titleBar) {
            this.titleBar = titleBar;
        }
    }
}
