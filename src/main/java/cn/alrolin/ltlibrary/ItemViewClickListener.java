package cn.alrolin.ltlibrary;

import android.view.View;

public final class ItemViewClickListener implements View.OnClickListener {
	public final RecyclerListHelper.ListAdapter owner;
	public final int position;
	public final RecyclerListHelper.ItemViewHolder holder;

	public ItemViewClickListener(RecyclerListHelper.ListAdapter owner, int position, RecyclerListHelper.ItemViewHolder holder) {
		this.owner = owner;
		this.position = position;
		this.holder = holder;
	}

	/**
	 * Passes the view id fixed at bind time (held in position) and the holder's data position
	 * looked up now. Without a listener, nothing happens.
	 */
	@Override
	public void onClick(View v) {
		if (this.owner.helper.mListener != null) {
			this.owner.helper.mListener.onItemViewClick(this.position, this.owner.getDataPosition(this.holder), v);
		}
	}
}
