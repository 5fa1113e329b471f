package cn.alrolin.framework;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alrolin.ltlibrary.AppUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;

import floating.PanelHolder;
import floating.ViewComponents;
import rpc.EventChannel;

/**
 * Shared singleton. Each withProvider call replaces the provider for every user of the instance.
 * <p>
 * In the app it serves the AutoView calls of the runner's scripts (AutoViewBuilder): each public
 * method below is the RPC method of its name. A window's id is that of its body; its title bar has
 * the same id and takes the view calls. Windows, lines and views are kept in stateMap by id, image
 * buttons in ViewRegistry.views, whose clicks go back to the runner as "onClick"(id) over provider.
 */
public final class ProviderHolder {
    public static ProviderHolder instance;
    public static final HashMap stateMap = new HashMap<>();
    public static final HashMap listenerMap = new HashMap<>();

    public EventChannel provider;
    /** The app's end of the runner link; its taskService is the context the windows are made in. */
    public ShellRunnerRpcService service;

    public static ProviderHolder withProvider(EventChannel provider) {
        if (instance == null) instance = new ProviderHolder();
        instance.provider = provider;
        return instance;
    }

    /** Makes this object's methods the handlers of the RPC calls of their names on the service's server. */
    public final void serve(ShellRunnerRpcService service) {
        this.service = service;
        for (Method method : ProviderHolder.class.getDeclaredMethods()) {
            if (Modifier.isPublic(method.getModifiers()) && !Modifier.isStatic(method.getModifiers()) && !method.getName().equals("serve")) {
                service.server.handlers.put(method.getName(), this);
                service.server.methods.put(method.getName(), method);
            }
        }
    }

    static ViewComponents window(String id) {
        return (ViewComponents) stateMap.get(id);
    }

    static ViewComponents.Line line(String id) {
        return (ViewComponents.Line) stateMap.get(id);
    }

    static PanelHolder view(String id) {
        Object view = stateMap.get(id);
        return (PanelHolder) (view != null ? view : ViewRegistry.views.get(id));
    }

    /** The title bar if id is a window's, else null. */
    static ViewComponents.TitleBar bar(String id) {
        Object item = stateMap.get(id);
        return item instanceof ViewComponents ? ((ViewComponents) item).titleBar : null;
    }

    static String keep(PanelHolder view) {
        if (view == null) return null;
        stateMap.put(view.id, view);
        return view.id;
    }

    static void onMain(Runnable runnable) {
        AppUtils.runOnMain(runnable, true);
    }

    // The window.

    public String createAutoView() {
        withProvider(EventChannel.caller());
        ViewComponents window = AppUtils.callWithResult(() -> new ViewComponents(service.taskService));
        ShellRunnerRpcService.views.add(window);
        stateMap.put(window.root.id, window);
        return window.root.id;
    }

    public void show(String id) {
        onMain(new DeferredAction(window(id), 0));
    }

    public void close(String id) {
        onMain(window(id).floating::removeFromWindow);
    }

    public void setTouchable(String id, boolean touchable) {
        onMain(new ViewUpdater(1, window(id), touchable));
    }

    public void setDragWith(String id, int dragWith) {
        onMain(new DragWithOrClearFlagTask(window(id), dragWith, 0));
    }

    public void addFlag(String id, int flags) {
        onMain(new FlagTask(window(id), flags, 0));
        onMain(new DeferredAction(window(id), 1));
    }

    public void removeFlag(String id, int flags) {
        onMain(new ClearFlagTask(window(id), flags, 1));
        onMain(new DeferredAction(window(id), 1));
    }

    public void setSize(String id, int width, int height) {
        onMain(new LayoutTask(window(id), width, height, 0));
        onMain(new DeferredAction(window(id), 1));
    }

    public void move(String id, int x, int y) {
        onMain(new PositionUpdateTask(window(id), x, y, 1));
    }

    public String addLine(String id) {
        return (String) AppUtils.callWithResult(new DispatchFunction(1, this, window(id)));
    }

    public String getLine(String id, int index) {
        ViewComponents window = window(id);
        ViewComponents.Line line = AppUtils.callWithResult(() -> window.getLine(index));
        return line != null ? line.id : null;
    }

    /** Gives back the id of the line taken out, or null. */
    public String removeLine(String id, int index) {
        String line = getLine(id, index);
        onMain(new ClearFlagTask(window(id), index, 0));
        stateMap.remove(line);
        return line;
    }

    public String getTitleBar(String id) {
        return id;
    }

    public String autoViewAddImageView(String id, String src, int width, int height) {
        return ViewRegistry.getInstance(provider).createView(window(id).root, src, width, height);
    }

    public String autoViewAddTextView(String id, String text) {
        return keep((PanelHolder) AppUtils.callWithResult(new DispatchFunction(0, window(id).root, text)));
    }

    // A line.

    public void setLayoutBackgroundColor(String id, String color) {
        onMain(new ViewChangeTask(3, line(id), color));
    }

    public String addTextView(String id, String text) {
        return keep((PanelHolder) AppUtils.callWithResult(new DispatchFunction(0, line(id), text)));
    }

    public String addRectView(String id, int width, int height) {
        return keep((PanelHolder) AppUtils.callWithResult(new AddChildViewTask(line(id), width, height)));
    }

    /** Without a size the picture keeps its own. */
    public String addImageView(String id, String src, Integer width, Integer height) {
        int wrap = LinearLayout.LayoutParams.WRAP_CONTENT;
        return ViewRegistry.getInstance(provider).createView(line(id), src, width != null ? width : wrap, height != null ? height : wrap);
    }

    public String getChild(String id, int index) {
        ViewComponents.Line line = line(id);
        PanelHolder view = AppUtils.callWithResult(() -> line.getChild(index));
        return view != null ? view.id : null;
    }

    public void removeChild(String id, int index) {
        ViewComponents.Line line = line(id);
        PanelHolder view = AppUtils.callWithResult(() -> line.removeChild(index));
        if (view != null) {
            stateMap.remove(view.id);
            ViewRegistry.views.remove(view.id);
        }
    }

    // A view (text, image button or shape), or the title bar: its text, colours and visibility
    // come by the same calls under the window's id. Bad colours are ignored.

    public void setText(String id, String text) {
        ViewComponents.TitleBar bar = bar(id);
        onMain(bar != null ? () -> bar.textView.setText(text) : new ViewChangeTask(4, view(id), text));
    }

    public void setTextColor(String id, String color) {
        ViewComponents.TitleBar bar = bar(id);
        TextView text = bar != null ? bar.textView : ((ViewComponents.TextItem) view(id)).textView;
        onMain(() -> {
            try {
                text.setTextColor(Color.parseColor(color));
            } catch (Exception ignored) {
            }
        });
    }

    public void childSetBackgroundColor(String id, String color) {
        ViewComponents.TitleBar bar = bar(id);
        onMain(bar != null ? new ViewUpdateRunnable(bar, color, 3) : new ViewUpdateRunnable(view(id), color, 2));
    }

    public void setChildVisibility(String id, boolean visible) {
        ViewComponents.TitleBar bar = bar(id);
        onMain(bar != null ? new ViewUpdater(0, bar, visible) : new SetVisibilityTask(view(id), visible));
    }

    public void setTextSize(String id, int size) {
        ViewComponents.TextItem item = (ViewComponents.TextItem) view(id);
        onMain(() -> item.textView.setTextSize(size));
    }

    public void setImage(String id, String src, int width, int height) {
        onMain(new DeferredCallTask(width, height, 0, view(id), src));
    }

    public void setMargins(String id, int left, int top, int right, int bottom) {
        onMain(new SetMarginsTask(view(id), left, top, right, bottom));
    }

    public void childSetSize(String id, int width, int height) {
        PanelHolder view = view(id);
        onMain(() -> view.resize(width, height));
    }

    public void setStroke(String id, String color, int width) {
        onMain(new StrokeStyleTask((ViewComponents.RectItem) view(id), color, width));
    }

    // The title bar (its id is the window's).

    /** A 25dp square button, or width x height px. */
    public String addButton(String id, String src, Integer width, Integer height) {
        ViewComponents.TitleBar bar = window(id).titleBar;
        if (width == null) {
            return (String) AppUtils.callWithResult(new CreateButtonTask(this, bar, src));
        }
        ViewRegistry registry = ViewRegistry.getInstance(provider);
        ViewComponents.ButtonComponent button = AppUtils.callWithResult(() -> bar.createButton(width, height, src));
        button.view.setOnClickListener(new ViewClickListener(registry, button));
        ViewRegistry.views.put(button.id, button);
        return button.id;
    }

    public String getCloseButton(String id) {
        return keep(window(id).titleBar.closeButton);
    }
}
