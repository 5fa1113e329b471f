/*
 * Moves two guide lines to follow a finger on the touched view: the vertical line's left margin
 * tracks x and the horizontal line's top margin tracks y, both in that view's coordinates. Both
 * lines must have FrameLayout params, or the casts throw.
 */
package cn.alrolin;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public final class MarginTouchListener implements View.OnTouchListener {
    
    public final View verticalLine;
    public final View horizontalLine;
    
    public MarginTouchListener(View verticalLine, View horizontalLine) {
        this.verticalLine = verticalLine;
        this.horizontalLine = horizontalLine;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        FrameLayout.LayoutParams verticalLineLp = (FrameLayout.LayoutParams) verticalLine.getLayoutParams();
        verticalLineLp.leftMargin = (int) event.getX();
        verticalLine.setLayoutParams(verticalLineLp);
        FrameLayout.LayoutParams horizontalLineLp = (FrameLayout.LayoutParams) horizontalLine.getLayoutParams();
        horizontalLineLp.topMargin = (int) event.getY();
        horizontalLine.setLayoutParams(horizontalLineLp);
        // Consuming every event keeps the later move events coming to this listener.
        return true;
    }
}
