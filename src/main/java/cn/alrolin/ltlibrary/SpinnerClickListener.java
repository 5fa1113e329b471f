/*
 * Opens the spinner's popup menu of choices when the spinner is clicked.
 */
package cn.alrolin.ltlibrary;

import android.view.View;

public final class SpinnerClickListener implements View.OnClickListener {
	public final SpinnerView spinner;

	public SpinnerClickListener(SpinnerView spinner) {
		this.spinner = spinner;
	}

	@Override
	public void onClick(View v) {
		this.spinner.popupMenu.show();
	}
}
