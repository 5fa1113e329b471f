package cn.alrolin.framework;

import cn.alrolin.ltlibrary.AppUtils;

import floating.ViewComponents;

// Calls createButton on the target selected by opcode, passing (x, y, text)
public final class DeferredCall implements AppUtils.ResultSupplier {
    public final int opcode;
    public final Object target;
    public final String text;
    public final int x;
    public final int y;

    public DeferredCall(int coordX, int coordY, int opcode, Object target, String text) {
        this.opcode = opcode;
        this.target = target;
        this.text = text;
        this.x = coordX;
        this.y = coordY;
    }

    @Override
    public final Object run() {
        switch (this.opcode) {
            case 0:
                return ((ViewComponents.Session2) this.target).createButton(this.x, this.y, this.text);
            default:
                return ((JSAutoView.TitleBarProxy) this.target).lineInfo.createButton(this.x, this.y, this.text);
        }
    }
}
