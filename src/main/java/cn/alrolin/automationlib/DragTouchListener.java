/*
 * Touch listener for a chosen-task row that starts a drag through the task picker's shared
 * ItemTouchHelper as soon as a finger goes down.
 */
package cn.alrolin.automationlib;

import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;

import cn.alrolin.ltlibrary.RecyclerListHelper;

public final class DragTouchListener implements View.OnTouchListener {
	public final ChosenTaskAdapter adapter;
	public final RecyclerListHelper.ItemViewHolder viewHolder;

	public DragTouchListener(ChosenTaskAdapter adapter, RecyclerListHelper.ItemViewHolder holder) {
		this.adapter = adapter;
		viewHolder = holder;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		if (MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_DOWN) {
			adapter.taskPicker.touchHelper.startDrag(viewHolder);
		}
		// Returning false leaves the event unconsumed, so the view's other touch handling still
		// runs.
		return false;
	}
}
