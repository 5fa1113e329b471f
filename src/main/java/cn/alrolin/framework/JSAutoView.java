package cn.alrolin.framework;

import java.util.ArrayList;

import widget.AutoView;

/**
 * The local (in-process) AutoView of scripts.
 */
public final class JSAutoView {
    /** Every window scripts have built and not yet released. */
    public static final ArrayList<AutoView> views = new ArrayList<>();
}
