package cn.alrolin.ltlibrary;

import android.view.View;

import cn.alrolin.ChangePixelActivity;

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
	 * The item listener must be a ChangePixelActivity.ItemClickHandler and the data a String, or
	 * the casts throw.
	 */
	@Override
	public void onClick(View v) {
		RecyclerListHelper.OnItemClickListener listener = this.owner.helper.mOnItemClickListener;
		this.owner.getDataPosition(this.holder);
		ChangePixelActivity.ItemClickHandler handler = (ChangePixelActivity.ItemClickHandler) listener;
		String item = (String) this.data;
		handler.activity.selectItem(item);
	}
}
