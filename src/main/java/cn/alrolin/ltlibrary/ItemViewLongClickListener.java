/*
 * Long-click listener for a child view in a row that passes its view id, the row's current data
 * position and the view to the helper's listener.
 */
package cn.alrolin.ltlibrary;

import android.view.View;

public final class ItemViewLongClickListener implements View.OnLongClickListener {
	public final RecyclerListHelper.ListAdapter owner;
	public final int viewId;
	public final RecyclerListHelper.ItemViewHolder holder;

	public ItemViewLongClickListener(RecyclerListHelper.ListAdapter owner, int viewId, RecyclerListHelper.ItemViewHolder holder) {
		this.owner = owner;
		this.viewId = viewId;
		this.holder = holder;
	}

	@Override
	public boolean onLongClick(View v) {
		if (this.owner.helper.mListener != null) {
			// The helper's listener decides whether the event is consumed; with no listener it is
			// not.
			return this.owner.helper.mListener.onItemViewLongClick(this.viewId, this.owner.getDataPosition(this.holder), v);
		}
		return false;
	}
}
