/*
 * Animation listener from snapToEdge. Each frame writes the animated int into layoutParams.x and
 * pushes the whole layoutParams to the WindowManager, so a pending y change is applied too. The
 * view is read from floatingView on every frame.
 */
package cn.alrolin.ltlibrary;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.WindowManager;

public final class PositionUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final FloatingView floatingView;

    public PositionUpdateListener(FloatingView floatingView) {
        this.floatingView = floatingView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        WindowManager.LayoutParams params = floatingView.layoutParams;
        params.x = (Integer) animator.getAnimatedValue();
        View view = floatingView.view;
        floatingView.windowManager.updateViewLayout(view, params);
    }
}
