package cn.alrolin.framework;

import android.content.Context;
import android.graphics.Color;

import cn.alrolin.framework.JSAutoView.LineProxy;
import cn.alrolin.framework.JSAutoView.ViewProxy.ClickListener;

import com.quickjs.JSArray;
import com.quickjs.JSFunction;

import rpc.RpcInvoker;

import util.ImageUtils;

import java.nio.ByteBuffer;

import floating.PanelHolder;
import floating.ViewComponents;

/**
 * Runnable that dispatches on kind, with target as the receiver and payload as the argument. A
 * kind paired with objects of the wrong types throws ClassCastException only when run.
 */
public final class ViewChangeTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;

    @Override
    public final void run() {
        int kind = this.kind;
        Object payload = this.payload;
        Object target = this.target;
        switch (kind) {
            case 1:
                // TaskService shows the message (TaskService.java, kind 1).
                Context taskService = (Context) target;
                String message = (String) payload;
                taskService.getClass();
                ImageUtils.showToast(taskService, message);
                return;
            case 2:
                ((RpcInvoker) target).receiver.onMessage((ByteBuffer) payload);
                return;
            case 3:
                PanelHolder wrapper = (PanelHolder) target;
                String color = (String) payload;
                wrapper.getClass();
                // Color.parseColor throws on an unrecognised colour string. Any exception here is
                // swallowed, so a bad value leaves the background as it was.
                try {
                    wrapper.getView().setBackgroundColor(Color.parseColor(color));
                    return;
                } catch (Exception unused) {
                    return;
                }
            case 4:
                ViewComponents.TextItem textItem = (ViewComponents.TextItem) target;
                String text = (String) payload;
                textItem.textView.setText(text);
                return;
            case 5:
                JSAutoView.ViewProxy viewProxy = (JSAutoView.ViewProxy) target;
                ((ViewComponents.ButtonComponent) viewProxy.viewInfo).view.setOnClickListener(new ClickListener((JSFunction) payload));
                return;
            case 6:
                LineProxy.removeChildAt((LineProxy) target, (JSArray) payload);
                return;
        }
    }

    /**
     * Argument order is kind, target, payload.
     */
    public ViewChangeTask(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }
}
