package cn.alrolin.framework;

import android.graphics.Color;

import floating.ViewComponents;

public final class TitleBarTextTask implements Runnable {
    public final JSAutoView.TitleBarProxy proxy;
    public final String text;
    public final int mode;

    @Override
    public final void run() {
        // Mode 0 sets the text colour; any other mode sets the text itself.
        switch (this.mode) {
            case 0: {
                ViewComponents.TitleBar bar = this.proxy.titleBar;
                try {
                    // An unparseable colour string is ignored and the current colour stays.
                    // Color.parseColor accepts forms such as "#RRGGBB" or names like "red".
                    bar.textView.setTextColor(Color.parseColor(this.text));
                } catch (Exception ignored) {
                }
                return;
            }
            default:
                this.proxy.titleBar.textView.setText(this.text);
                return;
        }
    }

    public TitleBarTextTask(JSAutoView.TitleBarProxy proxy, String text, int mode) {
        this.mode = mode;
        this.proxy = proxy;
        this.text = text;
    }
}
