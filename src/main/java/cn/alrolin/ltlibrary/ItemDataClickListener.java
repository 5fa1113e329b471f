/*
 * Row click listener that calls the helper's item-click listener with the data item captured at
 * bind time.
 */
package cn.alrolin.ltlibrary;

import android.view.View;

public final class ItemDataClickListener implements View.OnClickListener {
	public final RecyclerListHelper.ListAdapter owner;
	public final RecyclerListHelper.ItemViewHolder holder;
	public final Object data;

	public ItemDataClickListener(RecyclerListHelper.ListAdapter owner, RecyclerListHelper.ItemViewHolder holder, Object data) {
		this.owner = owner;
		this.holder = holder;
		this.data = data;
	}

	/**
	 * Hands the row's data item and its data position to the helper's item-click listener.
	 */
	@Override
	public void onClick(View v) {
		RecyclerListHelper.OnItemClickListener listener = this.owner.helper.mOnItemClickListener;
		// The position is looked up at click time, and the helper's listener is called without a
		// null check, unlike the view-click listeners.
		listener.OnItemClick(this.data, this.owner.getDataPosition(this.holder));
	}
}
