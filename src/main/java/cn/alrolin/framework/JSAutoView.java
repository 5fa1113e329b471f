package cn.alrolin.framework;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import cn.alrolin.ltlibrary.AppUtils;

import com.quickjs.JSArray;
import com.quickjs.JSContext;
import com.quickjs.JSFunction;
import com.quickjs.JSObject;
import com.quickjs.a0_2;
import com.quickjs.c0_2;

import java.util.ArrayList;

import floating.PanelHolder;
import floating.ViewComponents;

/**
 * The local (in-process) AutoView of scripts: new AutoView() builds a floating window in this
 * process (AutoViewPlugin, androidx.activity.result.b_2 case 5). The window, its lines, its title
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
        object.I(new ActionBinding(this, 1), "show");
        object.I(new PostEventFunction(this, 0), "setTouchable");
        object.I(new ActionBinding(this, 2), "setDragWith");
        object.I(new PostEventFunction(this, 1), "addFlag");
        object.I(new ActionDispatchFunction(this, 1), "removeFlag");
        object.D(new ViewCacheFunction(this, object, 1), "addLine");
        object.D(new DispatchFunction(2, this, object), "getLine");
        object.I(new ActionBinding(this, 0), "removeLine");
        object.I(new ActionDispatchFunction(this, 0), "setSize");
        object.I(new ActionCallback(this, 0), "close");
        object.D(new ViewCacheFunction(this, object, 0), "getTitleBar");
        object.D(new CallbackBinding(0, this, object), "addImageView");
        object.D(new SwitchedCallback(1, this, object), "addTextView");
        object.I(new ActionCallback(this, 1), "move");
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
            object.I(new EventBindingFunction(this, 0), "setText");
            object.I(new EventDispatchCallback(this, 0), "setTextColor");
            object.I(new StringArgCallback(this, 1), "setBackgroundColor");
            object.I(new RangeCallback(this, 0), "setTextSize");
            object.I(new StringArgCallback(this, 0), "setImage");
            object.I(new EventBindingFunction(this, 1), "setOnClickListener");
            object.I(new EventDispatchCallback(this, 1), "setMargins");
            object.I(new RangeCallback(this, 1), "setSize");
            object.I(new EventBindingFunction(this, 2), "setStroke");
            object.I(new EventDispatchCallback(this, 2), "setVisibility");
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
                if (!function.getContext().Z()) {
                    function.getQuickJS().m(new DispatchRunnable(function, 0));
                }
            }
        }
    }

    /** A line of the window for JS. */
    public final class ContainerSession {
        public final ViewComponents.Session2 component;
        public final JSAutoView outer = JSAutoView.this;

        public ContainerSession(ViewComponents.Session2 component) {
            this.component = component;
        }

        /** The line's JS object; the same one each time for the same line. */
        public JSObject toJSObject(JSContext context) {
            JSObject object = eventManager.getJSObject(component.id);
            if (object != null) {
                return object;
            }
            object = new JSObject(context);
            object.I(new LineFunction(this, object, 0), "setBackgroundColor");
            object.D(new LineFunction(this, object, 1), "addTextView");
            object.D(new LineFunction(this, object, 2), "addRectView");
            object.D(new LineFunction(this, object, 3), "addImageView");
            object.D(new LineFunction(this, object, 4), "getChild");
            object.I(new LineFunction(this, object, 5), "removeChild");
            eventManager.addJSObject(component.id, object);
            return object;
        }

        /** removeChild(index), on the script's thread: the view leaves the line and its JS object is dropped. */
        public static void removeChildAt(ContainerSession session, JSArray args) {
            int index = args.U(0);
            PanelHolder<?> child = AppUtils.callWithResult(() -> session.component.removeChild(index));
            if (child != null) {
                session.outer.eventManager.deleteJSObject(child.id);
            }
        }
    }

    /** The functions of a line's JS object. */
    public final class LineFunction implements a0_2, c0_2 {
        public final ContainerSession line;
        public final JSObject object;
        public final int kind;

        public LineFunction(ContainerSession line, JSObject object, int kind) {
            this.line = line;
            this.object = object;
            this.kind = kind;
        }

        @Override
        public Object a_6(JSObject receiver, JSArray args) {
            PanelHolder<?> view;
            switch (kind) {
                case 1:
                    view = (PanelHolder<?>) AppUtils.callWithResult(new DispatchFunction(0, line.component, args.W(0)));
                    break;
                case 2:
                    view = (PanelHolder<?>) AppUtils.callWithResult(new AddChildViewTask(line.component, args.U(0), args.U(1)));
                    break;
                case 3: {
                    // Without a size the picture keeps its own.
                    boolean sized = args.Y() >= 3;
                    int width = sized ? args.U(1) : LinearLayout.LayoutParams.WRAP_CONTENT;
                    int height = sized ? args.U(2) : LinearLayout.LayoutParams.WRAP_CONTENT;
                    view = (PanelHolder<?>) AppUtils.callWithResult(new DeferredCall2(line, args.W(0), width, height));
                    break;
                }
                default: {
                    int index = args.U(0);
                    view = AppUtils.callWithResult(() -> line.component.getChild(index));
                    if (view == null) {
                        return null;
                    }
                }
            }
            return new ViewProxy(view).toJSObject(object.getContext());
        }

        @Override
        public void a(JSObject receiver, JSArray args) {
            switch (kind) {
                case 0:
                    AppUtils.runOnMain(new androidx.window.embedding.e_2(3, line.component, args.W(0)), true);
                    break;
                default:
                    // The index is read from args, so it runs on the script's thread.
                    object.postEventQueue(new androidx.window.embedding.e_2(6, line, args));
            }
        }
    }

    /** The title bar for JS. */
    public final class LineHolder {
        public final ViewComponents.TitleBar lineInfo;
        public final JSAutoView outer = JSAutoView.this;

        public LineHolder(ViewComponents.TitleBar lineInfo) {
            this.lineInfo = lineInfo;
        }
    }
}
