/*
 * Applies one string to a target picked by kind: it either hands the string to a waiting TaskRun
 * or sets text, background colour or text colour on a floating-panel view. Each case casts the
 * target, so its type must match the kind; for the default kind it must be a ViewProxy whose
 * viewInfo is a TextItem. Every case except 0 changes an Android view and so must run on the UI
 * thread.
 */
package cn.alrolin.framework;

import android.graphics.Color;

import floating.PanelHolder;
import floating.ViewComponents;

public final class ViewUpdateRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final String text;

    public ViewUpdateRunnable(Object target, String text, int kind) {
        this.kind = kind;
        this.target = target;
        this.text = text;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        String value = this.text;
        Object target = this.target;
        // 0 delivers the string to a waiting TaskRun; 1 sets text; 2 and 3 set a background
        // color; any other kind sets text color through a ViewProxy.
        switch (kind) {
            case 0:
                ShellRunnerRpcService.TaskRun.deliver((ShellRunnerRpcService.TaskRun) target, value);
                return;
            case 1: {
                ViewComponents.TextItem textItem = (ViewComponents.TextItem) target;
                textItem.textView.setText(value);
                return;
            }
            case 2: {
                PanelHolder backgroundItem = (PanelHolder) target;
                try {
                    // Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a colour
                    // name and throws on anything else, so a bad string leaves the current colour
                    // in place.
                    backgroundItem.view.setBackgroundColor(Color.parseColor(value));
                } catch (Exception e) {
                    // 颜色字符串无法解析时忽略
                }
                return;
            }
            case 3: {
                // Kind 3 colours the title bar's content view, whereas kind 2 colours the panel
                // holder's own view.
                ViewComponents.TitleBar coloredItem = (ViewComponents.TitleBar) target;
                try {
                    coloredItem.contentView.setBackgroundColor(Color.parseColor(value));
                } catch (Exception e) {
                    // 颜色字符串无法解析时忽略
                }
                return;
            }
            default: {
                ViewComponents.TextItem textItem = (ViewComponents.TextItem) ((JSAutoView.ViewProxy) target).viewInfo;
                try {
                    textItem.textView.setTextColor(Color.parseColor(value));
                } catch (Exception e) {
                    // 颜色字符串无法解析时忽略
                }
                return;
            }
        }
    }
}
