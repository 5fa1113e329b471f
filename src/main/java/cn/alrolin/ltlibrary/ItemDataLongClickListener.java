/*
 * Long-click listener for a row that keeps the adapter, holder and data item but always returns
 * false, leaving the long click unconsumed.
 */
package cn.alrolin.ltlibrary;

import android.view.View;

public final class ItemDataLongClickListener implements View.OnLongClickListener {
	public final RecyclerListHelper.ListAdapter owner;
	public final RecyclerListHelper.ItemViewHolder holder;
	public final Object data;

	public ItemDataLongClickListener(RecyclerListHelper.ListAdapter owner, RecyclerListHelper.ItemViewHolder holder, Object data) {
		this.owner = owner;
		this.holder = holder;
		this.data = data;
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}
}
