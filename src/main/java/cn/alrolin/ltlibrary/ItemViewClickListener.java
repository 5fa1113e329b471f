package cn.alrolin.ltlibrary;

import android.view.View;

public final class ItemViewClickListener implements View.OnClickListener {
	public final RecyclerListHelper.ListAdapter owner;
	public final int viewId;
	public final RecyclerListHelper.ItemViewHolder holder;

	public ItemViewClickListener(RecyclerListHelper.ListAdapter owner, int viewId, RecyclerListHelper.ItemViewHolder holder) {
		this.owner = owner;
		this.viewId = viewId;
		this.holder = holder;
	}

	/**
	 * Passes the view id fixed at bind time and the holder's data position
	 * looked up now. Without a listener, nothing happens.
	 */
	@Override
	public void onClick(View v) {
		if (this.owner.helper.mListener != null) {
			this.owner.helper.mListener.onItemViewClick(this.viewId, this.owner.getDataPosition(this.holder), v);
		}
	}
}
