package cn.alrolin.framework;

import android.view.View;

import rpc.RpcException;
import floating.PanelHolder;
import floating.ViewComponents;

// Forwards clicks on a button widget as an "onClick" event carrying the widget id
public final class ViewClickHandler implements View.OnClickListener {
    public final ViewRegistry host;
    public final ViewComponents.ButtonComponent info;

    public ViewClickHandler(ViewRegistry viewRegistry, ViewComponents.ButtonComponent viewInfo) {
        this.host = viewRegistry;
        this.info = viewInfo;
    }

    @Override
    public final void onClick(View view) {
        PanelHolder widget = this.info;
        ViewRegistry viewRegistry = this.host;
        try {
            viewRegistry.host.emit("onClick", widget.id);
        } catch (RpcException e) {
            e.printStackTrace();
        }
    }
}
