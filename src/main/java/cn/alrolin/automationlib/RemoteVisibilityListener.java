/*
 * Shows the given remote server layout while the remote radio button is checked. For any other
 * choice in the group it hides the layout so that it takes no space.
 */
package cn.alrolin.automationlib;

import android.view.View;
import android.widget.RadioGroup;

import www.baidu.com.R;

public final class RemoteVisibilityListener implements RadioGroup.OnCheckedChangeListener {
	public final View remoteLayout;

	public RemoteVisibilityListener(View remoteLayout) {
		this.remoteLayout = remoteLayout;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		remoteLayout.setVisibility(checkedId == R.id.radioButton_remote ? View.VISIBLE : View.GONE);
	}
}
