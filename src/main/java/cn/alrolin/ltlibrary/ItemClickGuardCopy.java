package cn.alrolin.ltlibrary;

import android.view.View;

/**
 * Gives a view a click handler with no effect.
 */
public final class ItemClickGuardCopy implements View.OnClickListener {
	public final RecyclerListHelper.ListAdapter owner;

	public ItemClickGuardCopy(RecyclerListHelper.ListAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// intentionally does nothing
	}
}
