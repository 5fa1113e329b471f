package floating;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Base64;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alrolin.ltlibrary.AppUtils;
import cn.alrolin.ltlibrary.FloatingView;

import java.io.File;
import java.util.ArrayList;

/**
 * A floating window that a script builds (AutoView): a title bar over the window's body, in which
 * the window's own views and its lines stand top to bottom; a line holds texts, image buttons and
 * shapes side by side, in the order they were added. Build and change it on the main thread.
 */
public class ViewComponents {
    /** setDragWith values: the title bar drags the window, or any free part of it; others: none. */
    public static final int DRAG_TITLE_BAR = 0;
    public static final int DRAG_WINDOW = 1;

    public final Context context;
    public final FloatingView floating;
    /** The window's view: the title bar over the body. */
    public final LinearLayout layout;
    public final TitleBar titleBar;
    /** The body: the window's own views and the lines. */
    public final Line root;
    public final ArrayList<Line> lines = new ArrayList<>();
    public int dragWith = DRAG_TITLE_BAR;

    public ViewComponents(Context context) {
        this.context = context;
        this.floating = new FloatingView(context);
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xCC000000);
        layout.setOnTouchListener(new DragListener(DRAG_WINDOW));
        titleBar = new TitleBar();
        layout.addView(titleBar.contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root = new Line(LinearLayout.VERTICAL);
        int padding = AppUtils.dpToPx(context, 4);
        root.container.setPadding(padding, padding, padding, padding);
        layout.addView(root.container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public Line getRoot() {
        return root;
    }

    /** Adds a line under the body's views. */
    public Line createBox() {
        Line line = new Line(LinearLayout.HORIZONTAL);
        root.container.addView(line.container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        lines.add(line);
        return line;
    }

    /** The line at index (in the order added, counting those still there), or null. */
    public Line getLine(int index) {
        return index >= 0 && index < lines.size() ? lines.get(index) : null;
    }

    /** Takes the line at index out of the window and gives it back; null if there is none. */
    public Line removeLine(int index) {
        Line line = getLine(index);
        if (line != null) {
            lines.remove(index);
            root.container.removeView(line.container);
        }
        return line;
    }

    /** setDragWith: DRAG_TITLE_BAR, DRAG_WINDOW, or any other value to keep the window in place. */
    public void setDragWith(int dragWith) {
        this.dragWith = dragWith;
    }

    /** setTouchable: false lets touches pass through the window to what lies under it. */
    public void setTouchable(boolean touchable) {
        WindowManager.LayoutParams params = floating.layoutParams;
        if (touchable) {
            params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        } else {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        refresh();
    }

    /** Lays the window out again with its current params while it is on screen. */
    public void refresh() {
        if (floating.view != null) {
            floating.windowManager.updateViewLayout(floating.view, floating.layoutParams);
        }
    }

    /** Takes the window off the screen for good and drops its views. */
    public void release() {
        floating.removeFromWindow();
        lines.clear();
        root.slots.clear();
        root.container.removeAllViews();
        layout.removeAllViews();
    }

    /** A picture from a file path or from base64 data (with or without a data: prefix); null if neither. */
    public static Bitmap decode(String src) {
        if (src == null) {
            return null;
        }
        if (new File(src).isFile()) {
            return BitmapFactory.decodeFile(src);
        }
        try {
            byte[] bytes = Base64.decode(src.substring(src.indexOf(',') + 1), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Drags the window while its part is the one setDragWith chose. */
    final class DragListener implements View.OnTouchListener {
        final int part;

        DragListener(int part) {
            this.part = part;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return dragWith == part && floating.view != null && floating.onTouch(event);
        }
    }

    /** A line: its views side by side (the body: top to bottom). */
    public class Line extends PanelHolder<LinearLayout> {
        public final ViewComponents components = ViewComponents.this;
        public final LinearLayout container;
        /** The views of the line, in order. */
        public final ArrayList<PanelHolder<?>> slots = new ArrayList<>();

        public Line(int orientation) {
            super(new LinearLayout(context));
            container = view;
            container.setOrientation(orientation);
        }

        public TextItem add(String text) {
            TextItem item = new TextItem(text);
            container.addView(item.view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            slots.add(item);
            return item;
        }

        /** An image button width x height px showing src (see decode). */
        public ButtonComponent createButton(int width, int height, String src) {
            ButtonComponent button = new ButtonComponent(src);
            container.addView(button.view, new LinearLayout.LayoutParams(width, height));
            slots.add(button);
            return button;
        }

        public PanelHolder<?> getChild(int index) {
            return index >= 0 && index < slots.size() ? slots.get(index) : null;
        }

        /** Takes the view at index out of the line and gives it back; null if there is none. */
        public PanelHolder<?> removeChild(int index) {
            PanelHolder<?> child = getChild(index);
            if (child != null) {
                slots.remove(index);
                container.removeView(child.view);
            }
            return child;
        }
    }

    public class TextItem extends PanelHolder<TextView> {
        public final TextView textView;

        public TextItem(String text) {
            super(new TextView(context));
            textView = view;
            textView.setText(text);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            int padding = AppUtils.dpToPx(context, 2);
            textView.setPadding(padding, padding, padding, padding);
        }
    }

    /** A picture that takes clicks. */
    public class ButtonComponent extends PanelHolder<ImageView> {
        public ButtonComponent(String src) {
            super(new ImageView(context));
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view.setImageBitmap(decode(src));
        }

        /** setImage: the picture src at width x height px. */
        public void update(int width, int height, String src) {
            view.setImageBitmap(decode(src));
            resize(width, height);
        }
    }

    /** A rectangle outline (setStroke sets its colour and width). */
    public class RectItem extends PanelHolder<RectItem.RectView> {
        public RectItem(int width, int height) {
            super(new RectView(context));
            view.setMinimumWidth(width);
            view.setMinimumHeight(height);
        }

        public static class RectView extends View {
            public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            public RectView(Context context) {
                super(context);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.RED);
                paint.setStrokeWidth(2);
            }

            @Override
            protected void onDraw(Canvas canvas) {
                float half = paint.getStrokeWidth() / 2;
                canvas.drawRect(half, half, getWidth() - half, getHeight() - half, paint);
            }
        }
    }

    /** The title, the buttons the script adds and the close button, which takes the window off the screen. */
    public class TitleBar {
        public final ViewComponents outer = ViewComponents.this;
        public final LinearLayout contentView;
        public final TextView textView;
        public final ButtonComponent closeButton;
        public final ArrayList<ButtonComponent> buttons = new ArrayList<>();

        public TitleBar() {
            contentView = new LinearLayout(context);
            contentView.setOrientation(LinearLayout.HORIZONTAL);
            contentView.setBackgroundColor(0xFF303030);
            contentView.setOnTouchListener(new DragListener(DRAG_TITLE_BAR));
            textView = new TextView(context);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            int padding = AppUtils.dpToPx(context, 4);
            textView.setPadding(padding, padding, padding, padding);
            contentView.addView(textView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            int size = AppUtils.dpToPx(context, 25);
            closeButton = new ButtonComponent(null);
            closeButton.view.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            closeButton.view.setOnClickListener(v -> floating.removeFromWindow());
            contentView.addView(closeButton.view, new LinearLayout.LayoutParams(size, size));
        }

        /** A button width x height px showing src, before the close button. */
        public ButtonComponent createButton(int width, int height, String src) {
            ButtonComponent button = new ButtonComponent(src);
            contentView.addView(button.view, contentView.getChildCount() - 1, new LinearLayout.LayoutParams(width, height));
            buttons.add(button);
            return button;
        }

        /** The button added with this id, or null. */
        public ButtonComponent find(String id) {
            for (ButtonComponent button : buttons) {
                if (button.id.equals(id)) {
                    return button;
                }
            }
            return null;
        }
    }
}
