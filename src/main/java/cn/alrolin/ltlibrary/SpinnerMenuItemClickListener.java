/*
 * Handles a pick from the spinner's popup menu: the item's title becomes the selection and the
 * shown text, and the item-selected listener gets the title's index in textList.
 */
package cn.alrolin.ltlibrary;

import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.PopupMenu;

public final class SpinnerMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
	public final SpinnerView spinner;

	public SpinnerMenuItemClickListener(SpinnerView spinner) {
		this.spinner = spinner;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		this.spinner.selection = item.getTitle();
		this.spinner.textView.setText(this.spinner.selection);
		AdapterView.OnItemSelectedListener listener = this.spinner.itemSelectedListener;
		if (listener != null) {
			// Parent and view are null, the position is -1 when no entry equals the title, and the
			// id is the menu item's.
			listener.onItemSelected(null, null, this.spinner.textList.indexOf(this.spinner.selection), item.getItemId());
		}
		return true;
	}
}
