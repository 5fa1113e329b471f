/*
 * Creates a button and returns it, for callers of AppUtils that need a result; ViewRegistry uses
 * opcode 0 with a line. Opcode 0 expects target to be a ViewComponents.Line. Any other opcode
 * expects a JSAutoView.TitleBarProxy and creates the button on its title bar. A target that does
 * not match the opcode fails with ClassCastException.
 */
package cn.alrolin.framework;

import cn.alrolin.ltlibrary.AppUtils;

import floating.ViewComponents;

// Calls createButton on the target selected by opcode, passing (width, height, src)
public final class DeferredCall implements AppUtils.ResultSupplier {
    public final int opcode;
    public final Object target;
    public final String src;
    public final int width;
    public final int height;

    public DeferredCall(int width, int height, int opcode, Object target, String src) {
        this.opcode = opcode;
        this.target = target;
        this.src = src;
        this.width = width;
        this.height = height;
    }

    @Override
    public final Object run() {
        switch (this.opcode) {
            case 0:
                return ((ViewComponents.Line) this.target).createButton(this.width, this.height, this.src);
            default:
                return ((JSAutoView.TitleBarProxy) this.target).titleBar.createButton(this.width, this.height, this.src);
        }
    }
}
