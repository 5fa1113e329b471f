package androidx.window.embedding;

import android.content.Context;
import android.graphics.Color;

import cn.alrolin.framework.JSAutoView;
import cn.alrolin.framework.JSAutoView.LineProxy;
import cn.alrolin.framework.JSAutoView.ViewProxy.ClickListener;
import cn.alrolin.framework.ProviderHolder;
import cn.alrolin.framework.ViewRegistry;

import com.quickjs.JSArray;
import com.quickjs.JSFunction;

import rpc.RpcInvoker;

import util.ImageUtils;

import java.nio.ByteBuffer;

import floating.PanelHolder;
import floating.ViewComponents;

/**
 * Runnable that dispatches on h, with i as the receiver and j as the argument. A kind paired with
 * objects of the wrong types throws ClassCastException only when run.
 */
public final class e_2 implements Runnable {
    public final int h;
    public final Object i;
    public final Object j;

    @Override
    public final void run() {
        int kind = this.h;
        Object payload = this.j;
        Object target = this.i;
        switch (kind) {
            case 1:
                // TaskService shows the message (TaskService.java, kind 1).
                Context taskService = (Context) target;
                String str = (String) payload;
                taskService.getClass();
                ImageUtils.showToast(taskService, str);
                return;
            case 2:
                ((RpcInvoker) target).receiver.onMessage((ByteBuffer) payload);
                return;
            case 3:
                PanelHolder wrapper = (PanelHolder) target;
                String str2 = (String) payload;
                ViewRegistry viewRegistry = ViewRegistry.instance;
                wrapper.getClass();
                // Color.parseColor throws on an unrecognised colour string. Any exception here is
                // swallowed, so a bad value leaves the background as it was.
                try {
                    wrapper.getView().setBackgroundColor(Color.parseColor(str2));
                    return;
                } catch (Exception unused) {
                    return;
                }
            case 4:
                ViewComponents.TextItem textItem = (ViewComponents.TextItem) target;
                String str3 = (String) payload;
                ProviderHolder providerHolder = ProviderHolder.instance;
                textItem.textView.setText(str3);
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
    public e_2(int kind, Object target, Object payload) {
        this.h = kind;
        this.i = target;
        this.j = payload;
    }
}
