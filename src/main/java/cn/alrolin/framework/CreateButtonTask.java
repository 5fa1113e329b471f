package cn.alrolin.framework;

import java.util.HashMap;

import cn.alrolin.ltlibrary.AppUtils;
import floating.ViewComponents;

/**
 * Creates a square 25dp button with the given title on the frame and returns its id.
 */
public final class CreateButtonTask implements AppUtils.ResultSupplier {
    public final ProviderHolder holder;
    public final ViewComponents.TitleBar titleBar;
    public final String title;

    public CreateButtonTask(ProviderHolder holder, ViewComponents.TitleBar titleBar, String title) {
        this.holder = holder;
        this.titleBar = titleBar;
        this.title = title;
    }

    @Override
    public final Object run() {
        ViewRegistry registry = ViewRegistry.getInstance(holder.provider);
        int size = AppUtils.dpToPx(titleBar.outer.context, 25.0F);
        ViewComponents.ButtonComponent button = titleBar.createButton(size, size, title);
        button.view.setOnClickListener(new ViewClickListener(registry, button));
        // The button is stored in a static map by id, and a button with the same id replaces the
        // earlier entry.
        HashMap buttons = ViewRegistry.views;
        String id = button.id;
        buttons.put(id, button);
        return id;
    }
}
