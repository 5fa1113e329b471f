/*
 * Tests RecyclerListHelper in a 300-pixel-tall RecyclerView inside a Robolectric activity, so 30
 * items are more than fit on screen. The listener counts load-more requests and end-of-list
 * reports and accepts loads only when acceptLoad is set. scrollBy runs a smooth scroll on the main
 * looper's clock. The tests check where the header and footer rows sit, how the loading row is
 * added and removed around a load, and that an accepted load without a loading view adds no row.
 */
package cn.alrolin.ltlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import www.baidu.com.R;

/** RecyclerListHelper's header, footer and load-more rows in a list the user scrolls. */
@RunWith(RobolectricTestRunner.class)
public class RecyclerListHelperTest {
    private RecyclerView list;
    private RecyclerListHelper<String> helper;
    private boolean acceptLoad;
    private int loads;
    private int reachedEnd;

    @Before
    public void showList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        // The 300-pixel height keeps most of the 30 items off screen, so scrolling can reach the
        // end.
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        // Item rows use the item_pixel layout; the tests read them as TextViews.
        helper = new RecyclerListHelper<>(activity, list, R.layout.item_pixel);
        helper.setOnListEvent(new RecyclerListHelper.OnListEventListener() {
            @Override public boolean onLoadMore() { loads++; return acceptLoad; }
            @Override public void onReachEnd() { reachedEnd++; }
            @Override public void onItemViewClick(int viewId, int position, View view) { }
            @Override public boolean onItemViewLongClick(int viewId, int position, View view) { return false; }
        });
    }

    private static List<String> items(int count) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < count; i++) items.add("item " + i);
        return items;
    }

    /**
     * Advances the main looper three seconds so the smooth scroll and its scroll callbacks
     * complete.
     */
    private void scrollBy(int dy) {
        list.smoothScrollBy(0, dy);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /**
     * Null when the position is not currently bound to a view.
     */
    private View row(int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    @Test
    public void theFooterRowFollowsTheItemsUnderAHeader() {
        helper.setHeaderView(R.layout.item_pixel);
        TextView footer = new TextView(list.getContext());
        helper.setFooterView(footer);
        helper.update(Arrays.asList("a", "b", "c"));
        shadowOf(Looper.getMainLooper()).idle();

        // Header, three items and footer: 5 rows, with the items at positions 1 to 3 and the
        // footer at 4.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("a", ((TextView) row(1)).getText().toString());
        assertEquals("c", ((TextView) row(3)).getText().toString());
        assertSame(footer, row(4));
    }

    @Test
    public void theEndOfTheListAsksForMoreAndShowsTheLoadingRowUntilTheLoadFinishes() {
        TextView loading = new TextView(list.getContext());
        helper.setLoadingView(loading);
        helper.update(items(30));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rowChanges = new ArrayList<>();
        // Registered after the first update, so only the loading row's insert and removal are
        // recorded.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onItemRangeInserted(int start, int count) { rowChanges.add("+" + start); }
            @Override public void onItemRangeRemoved(int start, int count) { rowChanges.add("-" + start); }
        });

        // A refused load leaves the list as it is, and the end is reported once it shows.
        scrollBy(100000);
        // Loads may be asked for more than once, but the end is reported exactly once.
        assertTrue(loads > 0);
        assertEquals(1, reachedEnd);
        assertEquals(30, list.getAdapter().getItemCount());

        // An accepted load shows the loading row after the last item.
        acceptLoad = true;
        // Scrolling back 200 pixels and down again brings the end back into view, so a load is
        // asked for again.
        scrollBy(-200);
        scrollBy(100000);
        // 30 items plus the loading row at position 30.
        assertEquals(31, list.getAdapter().getItemCount());
        assertSame(loading, row(30));
        assertEquals("item 29", ((TextView) row(29)).getText().toString());

        helper.loadMoreFinish();
        // One second of looper time lets the loading row's removal take effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(30, list.getAdapter().getItemCount());
        assertNull(loading.getParent());
        assertEquals("item 29", ((TextView) row(29)).getText().toString());
        // Exactly one insert and one removal, both at position 30.
        assertEquals(Arrays.asList("+30", "-30"), rowChanges);
    }

    @Test
    public void anAcceptedLoadWithoutALoadingViewAddsNoRow() {
        helper.setHeaderView(R.layout.item_pixel);
        helper.update(items(30));
        shadowOf(Looper.getMainLooper()).idle();
        acceptLoad = true;

        scrollBy(100000);
        // Exactly one load, and the count is the header plus 30 items, with no loading row.
        assertEquals(1, loads);
        assertEquals(31, list.getAdapter().getItemCount());
        scrollBy(-200);
        scrollBy(100000);
        // The header shifts items by one, so position 30 is the last item.
        assertEquals("item 29", ((TextView) row(30)).getText().toString());
    }
}
