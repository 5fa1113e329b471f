/*
 * One shared registry creates buttons on lines through DeferredCall, attaches a click listener to
 * each and keeps them by id in a static map that the code here only adds to.
 */
package cn.alrolin.framework;

import cn.alrolin.ltlibrary.AppUtils;

import java.util.HashMap;

import rpc.EventChannel;
import floating.ViewComponents;

// Registry of button widgets by id; clicks on them are sent as "onClick" events
public final class ViewRegistry {
    public static ViewRegistry instance;
    public static final HashMap views = new HashMap<>();
    public EventChannel host;

    /**
     * Creates the instance on the first call; every call replaces the event channel, so the latest
     * caller's channel receives every click.
     */
    public static ViewRegistry getInstance(EventChannel eventChannel) {
        if (instance == null) {
            instance = new ViewRegistry();
        }
        ViewRegistry viewRegistry = instance;
        viewRegistry.host = eventChannel;
        return viewRegistry;
    }

    public final String createView(ViewComponents.Line line, String src, int width, int height) {
        // callWithResult runs DeferredCall with opcode 0, which calls line.createButton(width,
        // height, src); that argument order differs from this method's own.
        ViewComponents.ButtonComponent buttonWidget = (ViewComponents.ButtonComponent) AppUtils.callWithResult(new DeferredCall(width, height, 0, line, src));
        buttonWidget.view.setOnClickListener(new ViewClickListener(this, buttonWidget));
        // A button whose id is already in the map replaces the earlier entry.
        views.put(buttonWidget.id, buttonWidget);
        return buttonWidget.id;
    }
}
