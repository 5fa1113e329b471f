package floating;

import android.view.View;
import android.view.ViewGroup;

/**
 * One piece of a script's floating window (a line, a text, an image button, a shape): its view and
 * the id that the window's JS objects and click events are keyed by. Change it on the main thread.
 */
public class PanelHolder<V extends View> {
    public final V view;
    public final String id;

    public PanelHolder(V view) {
        this.view = view;
        int viewId = View.generateViewId();
        view.setId(viewId);
        this.id = String.valueOf(viewId);
    }

    public V getView() {
        return view;
    }

    /** Width and height in px; MATCH_PARENT (-1) and WRAP_CONTENT (-2) work too. */
    public void resize(int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    /** Places the view at (x, y) px from the top-left of its line. */
    public void setPosition(int x, int y) {
        view.setX(x);
        view.setY(y);
    }
}
