package cn.alrolin.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import cn.alrolin.ltlibrary.AppUtils;
import cn.alrolin.ltlibrary.FloatingView;

import www.baidu.com.R;

/**
 * Shows a 20dp dot at a given position for 100 ms. The window ignores touches.
 */
public final class FloatingDot implements Handler.Callback {
    public final FloatingView floatWindow;
    public final int size;
    public final View dot;
    public final Handler handler;
    public final Runnable hideTask;

    public FloatingDot(Context context) {
        floatWindow = new FloatingView(context);
        size = AppUtils.dpToPx(context, 20.0f);
        floatWindow.layoutParams.width = size;
        floatWindow.layoutParams.height = size;
        floatWindow.layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        dot = new View(context);
        dot.setBackground(context.getDrawable(R.drawable.shape_circle));

        // The handler is bound to the constructing thread's looper, so the constructor must run on
        // a thread that has one. Messages are handled on that thread.
        handler = new Handler(Looper.myLooper(), this);

        hideTask = () -> floatWindow.removeFromWindow();
    }

    @Override
    public final boolean handleMessage(@NonNull Message message) {
        // arg1 and arg2 carry the x and y of the dot in window layout coordinates.
        int posX = message.arg1;
        int posY = message.arg2;
        floatWindow.layoutParams.x = posX;
        floatWindow.layoutParams.y = posY;
        floatWindow.attachView(dot);

        handler.postDelayed(hideTask, 100L);
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }
}
