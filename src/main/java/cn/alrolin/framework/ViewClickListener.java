package cn.alrolin.framework;

import android.view.View;

import rpc.RpcException;
import widgets.FloatWidgets;
import widgets.Widget;

// Forwards clicks on a button widget as an "onClick" event carrying the widget id.
public final class ViewClickListener implements View.OnClickListener {
    public final ViewRegistry host;
    public final FloatWidgets.ButtonWidget info;

    public ViewClickListener(ViewRegistry viewRegistry, FloatWidgets.ButtonWidget viewInfo) {
        this.host = viewRegistry;
        this.info = viewInfo;
    }

    @Override
    public final void onClick(View view) {
        Widget widget = this.info;
        ViewRegistry viewRegistry = this.host;
        try {
            viewRegistry.host.emit("onClick", widget.id);
        } catch (RpcException e) {
            e.printStackTrace();
        }
    }
}
