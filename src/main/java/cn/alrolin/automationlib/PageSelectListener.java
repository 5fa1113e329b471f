/*
 * Page change callback that only forwards page selection to the ViewPager2 base implementation and
 * adds no behavior of its own.
 */
package cn.alrolin.automationlib;

import androidx.viewpager2.widget.ViewPager2;

public final class PageSelectListener extends ViewPager2.OnPageChangeCallback {
	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
	}
}
