/*
 * Keeps one view in a non-focusable overlay window and positions it by writing x and y into the
 * shared layoutParams and pushing them to the WindowManager. attachView must run before onTouch or
 * snapToEdge, which read the view's size. onTouch drags the view, clamped to the screen. When
 * docked, a drag release and setDocked(true) call snapToEdge, which animates x through
 * PositionUpdateListener until half the view is off the nearer side edge. Screen size is re-read
 * on each press and each snap, so it follows rotation.
 */
package cn.alrolin.ltlibrary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public final class FloatingView {
	public View view;
    public final WindowManager windowManager;
    public final WindowManager.LayoutParams layoutParams;
    /**
     * Scale applied to the view width by snapToEdge; it is 1.00 until setDocked first runs.
     */
    public float dockScale = 1.00f;
	public boolean docked = false;
    public int screenWidth;
    public int screenHeight;
    /**
     * Raw coordinates of the press, compared on release to tell a drag from a tap.
     */
    public int downX;
    public int downY;
    /**
     * Raw coordinates of the previous down or move event; each move applies only the change since
     * then.
     */
    public int lastRawX;
    public int lastRawY;

    public FloatingView(Context context) {
        this.windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        this.layoutParams = lp;
        lp.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // FLAG_NOT_FOCUSABLE keeps key input with the app underneath, and FLAG_NOT_TOUCH_MODAL
        // passes touches outside the view to the windows behind it.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.format = PixelFormat.RGBA_8888;
        // Top-left gravity makes x and y plain offsets from the screen corner, which the clamp and
        // snap math assumes.
        lp.gravity = Gravity.START | Gravity.TOP;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        this.screenWidth = displayMetrics.widthPixels;
        this.screenHeight = displayMetrics.heightPixels;
    }

    public final void removeFromWindow() {
		if (this.view != null) {
			windowManager.removeView(this.view);
		}
		this.view = null;
	}

    // Drags the view within the screen; an up event counts as a drag when it moved more than 10 px.
    public final boolean onTouch(MotionEvent event) {
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            downX = (int)event.getRawX();
            downY = (int)event.getRawY();
        } else if (action == MotionEvent.ACTION_MOVE) {
            int deltaX = (int)event.getRawX() - lastRawX;
            int deltaY = (int)event.getRawY() - lastRawY;
            int targetX = layoutParams.x + deltaX;
            int targetY = layoutParams.y + deltaY;
            int viewWidth = view.getWidth();
            int viewHeight = view.getHeight();
            // Clamping example: on a screen 1080 wide with a view 120 wide, x 950 moved by 60
            // gives 1010, past 1080 - 120 = 960, so x becomes 960.
            if (targetX < 0) {
                targetX = 0;
            } else if (targetX + viewWidth > screenWidth) {
                targetX = screenWidth - viewWidth;
            }
            if (targetY < 0) {
                targetY = 0;
            } else if (targetY + viewHeight > screenHeight) {
                targetY = screenHeight - viewHeight;
            }
            moveTo(targetX, targetY);
        } else if (action == MotionEvent.ACTION_UP) {
            // Up returns before lastRawX/Y are updated, so they still hold the last move. A down
            // at (100,200) and a last move at (108,215) give max(8,15) = 15, a drag; 10 or less is
            // a tap and returns false.
            boolean consumed = Math.max(Math.abs(lastRawX - downX), Math.abs(lastRawY - downY)) > 10;
            if (consumed && docked) {
                snapToEdge();
            }
            return consumed;
        } else {
            // Other actions are consumed without moving the view and without updating the last
            // position.
            return true;
        }
        lastRawX = (int)event.getRawX();
        lastRawY = (int)event.getRawY();
        return true;
    }

    public final void setDocked(boolean docked) {
        this.docked = docked;
		// dockScale becomes 0.75 on both docking and undocking.
		this.dockScale = 0.75f;
		if (docked) {
			// NO_LIMITS lets the window extend past the screen, which the half-hidden dock
			// position requires. snapToEdge needs an attached view here.
			this.layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
			snapToEdge();
		} else {
			this.layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            // No animation runs when undocking, so the flag change is pushed here.
            if (this.view != null) {
                windowManager.updateViewLayout(this.view, this.layoutParams);
            }
		}
    }

    /**
     * Null is ignored. A different attached view is removed first; re-attaching the same view
     * skips addView and only shows it and reapplies the layout.
     */
    public final void attachView(View newView) {
        if (newView == null) {
            return;
        }
        if (view != null && view != newView) {
            windowManager.removeView(view);
            view = null;
        }
        if (view == null) {
            view = newView;
            windowManager.addView(view, layoutParams);
        }
        view.setVisibility(View.VISIBLE);
        windowManager.updateViewLayout(view, layoutParams);
    }

    // Animates the view to the nearer screen edge, leaving half of it off screen.
    public final void snapToEdge() {
        int viewWidth = view.getWidth();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        // A width of 0, as before the first layout pass, falls back to 45 dp.
        int measuredWidth = viewWidth == 0 ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45f, displayMetrics) : viewWidth;
        int targetWidth = (int)(measuredWidth * dockScale);
        WindowManager.LayoutParams lp = layoutParams;
        int currentX = lp.x;
        // Width 120 with dockScale 0.75 gives 90, half 45; on a 1080 px screen x 300 ends at -45 and x
        // 700 at 1035.
        int halfWidth = targetWidth / 2;
        int endX = currentX + halfWidth < displayMetrics.widthPixels / 2
				? -targetWidth / 2
				: displayMetrics.widthPixels - halfWidth;
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        ValueAnimator animator = ValueAnimator.ofInt(currentX, endX);
        animator.setDuration(300L);
        // This y clamp uses the scaled width as the vertical extent. It reaches the window only
        // through the animator's updates, which push the whole layoutParams.
        if (lp.y + targetWidth > screenHeight) {
            lp.y = screenHeight - targetWidth;
        }
        animator.addUpdateListener(new PositionUpdateListener(this));
        animator.start();
    }
    
    public final void moveTo(int targetX, int targetY) {
		// The position is stored even with no view, so a later attachView places the view there.
		layoutParams.x = targetX;
		layoutParams.y = targetY;
        if (view != null) {
            windowManager.updateViewLayout(view, layoutParams);
        }
    }
}
