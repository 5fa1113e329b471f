/*
 * Wraps a RecyclerView with a list helper: the constructor picks a linear or grid layout manager,
 * adds a divider, installs the inner ListAdapter and registers the helper as its own scroll
 * listener. The adapter lays out an optional header, the item rows (from a list or from a bare
 * count), an optional footer and a loading row. ItemViewHolder collects each row's id-bearing
 * views, and setItemInfo fills each one by reflection from the item's field named like the view's
 * resource entry name or its alias. Scrolling near the end calls OnListEventListener.onLoadMore; a
 * true answer raises the loading flag and inserts the loading row until loadMoreFinish is called.
 */
package cn.alrolin.ltlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import logging.AppLogger;

/**
 * T is the item type read by reflection; extending OnScrollListener lets the constructor register
 * this object on its own RecyclerView.
 */
public class RecyclerListHelper<T> extends RecyclerView.OnScrollListener {
    private static final int VIEWTYPE_ITEM = 1;
    private static final int VIEWTYPE_HEADER = 2;
    private static final int VIEWTYPE_FOOTER = 3;
    private static final int VIEWTYPE_LOADING = 4;

    /**
     * How many rows before the end a scroll-state change starts a load; with 20 rows and 2, a last
     * fully visible position of 18 or more qualifies.
     */
    private int mAdvanceCount = 2;
    /**
     * Set on every onScrolled call; true only while dy is positive, so loads and end events fire
     * only when scrolling toward the end.
     */
    private boolean isSlidingUpward = false;
    private boolean isPulling = false;
    /**
     * True from an accepted onLoadMore until loadMoreFinish; blocks repeat load requests and
     * suppresses onReachEnd meanwhile.
     */
    private boolean mLoading = false;
    /**
     * Whether the loading row is counted as the adapter's last row.
     */
    private boolean mFooterShowing = false;

    private RecyclerView mRecyclerView;
    /**
     * View id to field name; an entry overrides the resource entry name that setItemInfo would
     * otherwise use.
     */
    private Map<Integer, String> mAlias;
    private int mItemLayout;
    private int mDefaultImage;
    private int mImagePlaceholder;
    /**
     * Row count used only while mItemList is null; update(list) resets it to 0 so the list always
     * takes precedence.
     */
    private int mItemCount;
    private Context mContext;

    private List<T> mItemList;
    private View mHeaderView;
    private View mFooterView;
    private View mLoadingView;

    private RecyclerListHelper<T>.ListAdapter mAdapter;
    OnItemClickListener<T> mOnItemClickListener;
    OnListEventListener mListener;


    /**
     * A span count of 1 gives a vertical LinearLayoutManager.
     */
    public RecyclerListHelper(Context context, RecyclerView recyclerView, @LayoutRes int itemLayout) {
        this(context, recyclerView, itemLayout, 1);
    }

    public final class ListAdapter extends RecyclerView.Adapter {
        public final RecyclerListHelper<T> helper = RecyclerListHelper.this;

        @Override
        public final int getItemCount() {
            // Rows are header (1) + items + footer (1) + 1 while the loading view shows. For
            // example, a header, 10 items, a footer and a load showing its loading view give 13.
            int count = 0;

            if (mHeaderView != null)
                count += 1;

            // A set list wins even when empty; the bare count only applies with no list.
            if (mItemList != null)
                count += mItemList.size();
            else if (mItemCount != 0) {
                count += mItemCount;
            }

            if (mFooterView != null)
                count += 1;

            if (mFooterShowing)
                count += 1;

            return count;
        }

        @Override
        @NonNull
        public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Header, footer and loading rows reuse the single stored view rather than inflating,
            // while item rows inflate with the parent for layout params but are not attached.
            View view = null;
            switch (viewType) {
                case VIEWTYPE_ITEM:
                    view = LayoutInflater.from(mContext).inflate(mItemLayout, parent, false);
                    break;
                case VIEWTYPE_HEADER:
                    view = mHeaderView;
                    break;
                case VIEWTYPE_FOOTER:
                    view = mFooterView;
                    break;
                case VIEWTYPE_LOADING:
                    view = mLoadingView;
                    break;
            }
            return new ItemViewHolder(view);
        }

        @Override
        public final int getItemViewType(int position) {
            // Checks run header, footer, loading, item: with a header, 3 items, a footer and the
            // loading row, positions are 0 header, 1 to 3 items, 4 footer, 5 loading.
            if (mHeaderView != null && (position == 0)) {
                return VIEWTYPE_HEADER;
            }
            if (mFooterView != null && isFooterPosition(position))
                return VIEWTYPE_FOOTER;
            else if (mFooterShowing && position == getItemCount() - 1)
                return VIEWTYPE_LOADING;
            else
                return VIEWTYPE_ITEM;
        }

        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            RecyclerListHelper<T>.ItemViewHolder iholder = (ItemViewHolder) holder;

            //Header
            if (mHeaderView != null && (position == 0)) {
                // The header only gets a click listener when an OnItemClickListener is set.
                if (mOnItemClickListener == null) return;
                iholder.itemView.setOnClickListener(new ItemClickGuard(this));
                return;
            }

            //Item
            if (mHeaderView != null) {
                // From here position is a data index, so the first item row reads list element 0.
                position -= 1;
            }

            // Footer and loading rows take the same path as the header and are never filled from
            // data.
            if (holder.getItemViewType() != VIEWTYPE_ITEM) {
                if (mOnItemClickListener == null) return;
                iholder.itemView.setOnClickListener(new ItemClickGuard(this));
                return;
            }

            // In count mode data stays null, so setItemInfo returns early and views keep their
            // inflated content.
            HashMap viewMap = iholder.views;
            T data = null;
            if (mItemList != null) {
                data = mItemList.get(position);
            }

            final Iterator iterator = viewMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                Integer key = (Integer) entry.getKey();
                View view = (View) entry.getValue();

                // With an OnItemClickListener the whole row gets data-carrying listeners (set the
                // same way on each pass); otherwise each id-bearing view gets its own click and
                // long-click listeners keyed by its id.
                setItemInfo(data, view);
                if (mOnItemClickListener == null) {
                    view.setOnClickListener(new ItemViewClickListener(this, key, iholder));
                    view.setOnLongClickListener(new ItemViewLongClickListener(this, key, iholder));
                } else {
                    iholder.itemView.setOnClickListener(new ItemDataClickListener(this, iholder, data));
                    iholder.itemView.setOnLongClickListener(new ItemDataLongClickListener(this, iholder, data));
                }
            }
            // Runs after the automatic filling, so an override can overwrite any view; position
            // excludes the header row.
            RecyclerListHelper.this.onBindViewHolder(iholder, position, data);
        }

        /**
         * The footer row sits right after the header and items: with a header and 10 items this is
         * true only at 11.
         */
        public final boolean isFooterPosition(int position) {
            int count = (mHeaderView != null) ? 1 : 0;
            if (mItemList != null)
                count += mItemList.size();
            else if (mItemCount != 0) {
                count += mItemCount;
            }
            if (position == count) return true;
            return false;
        }

        public final int getDataPosition(RecyclerListHelper<T>.ItemViewHolder holder) {
            // Reads the holder's current adapter position rather than the bound one, so the index
            // stays right after inserts above it; the header offset is then removed.
            int position = holder.getAdapterPosition();
            if (mHeaderView != null)
                position -= 1;
            return position;
        }
    }

    public final class ItemViewHolder extends RecyclerView.ViewHolder {
        public final HashMap views;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            // The root itself is never in the map for a ViewGroup; a single-view row maps itself
            // under its own id.
            if (itemView instanceof ViewGroup) {
                views = collectViews((ViewGroup) itemView);
            } else {
                views = new HashMap(1);
                views.put(itemView.getId(), itemView);
            }
        }

        // Recursively maps every child view that has an id to that id
        public static HashMap collectViews(ViewGroup itemView) {
            // Depth-first with putAll, so when ids repeat the view met last in traversal wins.
            HashMap viewMap = new HashMap();
            int count = itemView.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = itemView.getChildAt(i);
                if (view.getId() != View.NO_ID) {
                    viewMap.put(view.getId(), view);
                }
                if (view instanceof ViewGroup) {
                    viewMap.putAll(collectViews((ViewGroup) view));
                }
            }
            return viewMap;
        }

        public final View findView(int rid) {
            // Null when no collected view has this id.
            return (View) views.get(rid);
        }
    }

    public interface OnListEventListener {
        /**
         * Returning true accepts the request: the helper enters the loading state and shows the
         * loading row.
         */
        boolean onLoadMore();

        void onReachEnd();

        void onItemViewClick(int viewId, int position, View view);

        boolean onItemViewLongClick(int viewId, int position, View view);

    }

    public interface OnItemClickListener<T> {
        void OnItemClick(T data, int position);
    }

    public RecyclerListHelper(final Context context, final RecyclerView recyclerView, @LayoutRes int itemLayout, int spanCount) {
        this(context, recyclerView, itemLayout, spanCount, RecyclerView.VERTICAL);
    }

    /**
     * Any span count other than 1 gives a GridLayoutManager, which ignores orientation; both
     * extend LinearLayoutManager, so the casts in the scroll and footer methods hold.
     */
    public RecyclerListHelper(final Context context, final RecyclerView recyclerView, @LayoutRes int itemLayout, int spanCount, int orientation) {
        this.mRecyclerView = recyclerView;
        this.mItemLayout = itemLayout;
        this.mAdapter = new ListAdapter();
        this.mContext = context;
        this.mAlias = new HashMap();

        LinearLayoutManager layoutManager = null;

        if (spanCount == 1)
            layoutManager = new LinearLayoutManager(context, orientation, false);
        else {
            layoutManager = new GridLayoutManager(context, spanCount);
        }

        // Each constructor call adds another divider decoration to the same RecyclerView.
        this.mRecyclerView.addItemDecoration(new DividerItemDecoration(context, orientation));
        recyclerView.setLayoutManager(layoutManager);
        this.mRecyclerView.setAdapter(this.mAdapter);
        this.mRecyclerView.addOnScrollListener(this);
    }

    public void setHeaderView(@LayoutRes int res) {
        // Inflated against the RecyclerView for layout params but not attached; no adapter
        // notification is sent, so set it before data arrives or call update().
        this.mHeaderView = LayoutInflater.from(mContext).inflate(res, mRecyclerView, false);
    }

    public void setFooterView(@LayoutRes int res) {
        this.mFooterView = LayoutInflater.from(mContext).inflate(res, mRecyclerView, false);
    }

    public void setFooterView(@LayoutRes int res, View.OnClickListener listener) {
        this.mFooterView = LayoutInflater.from(mContext).inflate(res, mRecyclerView, false);
        // The listener sits on the footer's root view.
        this.mFooterView.setOnClickListener(listener);
    }

    public void setFooterView(View footer) {
        this.mFooterView = footer;
    }

    public void removeFooterView() {
        if (this.mFooterView != null) {
            this.mFooterView = null;
            // The layout manager reports the adapter's count, which after clearing the footer
            // equals the old footer position: header plus 5 items gave footer at 6, new count 6,
            // row 6 removed.
            LinearLayoutManager layoutManager = (LinearLayoutManager) this.mRecyclerView.getLayoutManager();
            mAdapter.notifyItemRemoved(layoutManager.getItemCount());
        }
    }

    public void setLoadingView(@LayoutRes int res) {
        // Inflated with no parent, so the root gets no layout params from one.
        this.mLoadingView = LayoutInflater.from(mContext).inflate(res, null);
    }

    public void setLoadingView(View loadingView) {
        this.mLoadingView = loadingView;
    }

    public void setImagePlaceholder(int resourceId) {
        this.mImagePlaceholder = resourceId;
    }

    public void update(List<T> list) {
        // The list is held as given; later changes to it reach the screen only after update() or a
        // notify call.
        this.mItemList = list;
        this.mItemCount = 0;
        this.mAdapter.notifyDataSetChanged();
    }

    public void update() {
        this.mAdapter.notifyDataSetChanged();
    }

    public List<T> getList() {
        return this.mItemList;
    }

    /**
     * Shows count rows with no data behind them; the hook then receives null data for each.
     */
    public void updateWithOutList(int count) {
        this.mItemList = null;
        this.mItemCount = count;
        this.mAdapter.notifyDataSetChanged();
    }

    public void setOnListEvent(OnListEventListener listener) {
        this.mListener = listener;
    }

    public void setOnItemClickListener(RecyclerListHelper.OnItemClickListener<T> listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Positions pass straight through, so they are adapter positions that include the header row.
     */
    public void notifyItemChanged(int position) {
        mAdapter.notifyItemChanged(position);
    }

    public void notifyItemInserted(int position) {
        mAdapter.notifyItemInserted(position);
    }

    public void notifyItemMoved(int fromPosition, int toPosition) {
        mAdapter.notifyItemMoved(fromPosition, toPosition);
    }

    public void notifyItemRangeChanged(int positionStart, int itemCount) {
        mAdapter.notifyItemRangeChanged(positionStart, itemCount);
    }

    public void notifyItemRangeRemoved(int positionStart, int itemCount) {
        mAdapter.notifyItemRangeRemoved(positionStart, itemCount);
    }

    public void notifyItemRemoved(int position) {
        // Keeps the bare count in step in count mode; in list mode the count is 0 and the caller
        // must already have removed the item from the list.
        if (mItemCount > 0)
            mItemCount -= 1;
        mAdapter.notifyItemRemoved(position);
    }

    private void showFooter() {
        if (mLoadingView != null) {
            // The flag is raised first so the count includes the new row: 12 rows become 13 and
            // position 12 is reported inserted.
            mFooterShowing = true;
            LinearLayoutManager layoutManager = (LinearLayoutManager) this.mRecyclerView.getLayoutManager();
            mAdapter.notifyItemInserted(layoutManager.getItemCount() - 1);
        }
    }

    private void hidFooter() {
        if (mFooterShowing) {
            // Clearing the flag first drops the count by one, which equals the old last position:
            // 13 rows become 12 and position 12 is reported removed.
            mFooterShowing = false;
            LinearLayoutManager layoutManager = (LinearLayoutManager) this.mRecyclerView.getLayoutManager();
            mAdapter.notifyItemRemoved(layoutManager.getItemCount());
        }
    }

    public void addAlias(int id, String field) {
        mAlias.put(id, field);
    }

    private boolean isVaildPath(String path) {
        // Strings starting with "http" are accepted without any check; anything else must name an
        // existing file.
        if (TextUtils.isEmpty(path)) return false;
        if (path.startsWith("http")) return true;
        File file = new File(path);
        if (file.exists())
            return true;
        return false;
    }

    private void setImageView(ImageView imageView, Object data) {
        if (mImagePlaceholder > 0)
            imageView.setImageResource(mImagePlaceholder);
        if (data == null)
            return;
        if (CharSequence.class.isAssignableFrom(data.getClass())) {
            if (isVaildPath(data.toString()))
                Glide.with(mContext).load(data.toString()).into(imageView);
        } else if (Bitmap.class.isAssignableFrom(data.getClass())) {
            imageView.setImageBitmap((Bitmap) data);
        } else {
            AppLogger.log("setImageView error:" + data);
        }
    }

    private void setTextView(TextView textView, Object data) {
        // Cleared first for recycling; non-text values such as numbers leave the view empty.
        textView.setText("");
        if (data == null)
            return;
        if (CharSequence.class.isAssignableFrom(data.getClass())) {
            textView.setText((CharSequence) data);
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        isSlidingUpward = dy > 0;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Runs on every state change, including when scrolling stops.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
        int totalItemCount = layoutManager.getItemCount();
        // Ask for more data once the list is scrolled near its end
        if (lastVisibleItem >= totalItemCount - mAdvanceCount && isSlidingUpward) {
            // If onLoadMore returns false, mLoading stays false and the next qualifying scroll
            // asks again.
            if (mListener != null && !mLoading) {
                if (mListener.onLoadMore()) {
                    mLoading = true;
                    showFooter();
                }
            }
        }

        // Checked after the load step, so a load started in this same call suppresses onReachEnd.
        if (lastVisibleItem >= totalItemCount - 1 && isSlidingUpward && !mLoading && mListener != null) {
            mListener.onReachEnd();
        }
    }

    public void loadMoreFinish() {
        // Call after new data is in place; until then no further onLoadMore is sent.
        hidFooter();
        this.mLoading = false;
    }

    /**
     * Empty by default; subclasses override it for binding the reflection cannot do.
     */
    public void onBindViewHolder(RecyclerListHelper<T>.ItemViewHolder holder, int position, T data) {
    }

    // Fills a view from the item field named like the view's id entry name (or its alias)
    private void setItemInfo(T data, View v) {
        if (data == null)
            return;
        int rid = v.getId();
        if (rid == View.NO_ID)
            return;
        String fieldName = "";
        // A String item is used as the value for every view; otherwise the alias or entry name
        // selects a field.
        try {
            fieldName = v.getResources().getResourceEntryName(v.getId());
            if (!(data instanceof String)) {
                Class<?> clazz = data.getClass();
                Field field;
                if (mAlias.containsKey(rid)) {
                    fieldName = mAlias.get(rid);
                }
                try {
                    // Declared fields of the item's own class are tried first at any visibility,
                    // then public fields including inherited ones.
                    field = clazz.getDeclaredField(fieldName);
                } catch (NoSuchFieldException e1) {
                    field = clazz.getField(fieldName);
                }
                if (!field.isAccessible())
                    field.setAccessible(true);
                // The cast is unchecked, so data now holds the field value whatever its type; the
                // view setters then decide how to show it.
                data = (T) field.get(data);
            }
            if (v instanceof ImageView) {
                setImageView((ImageView) v, data);
            } else if (v instanceof TextView) {
                setTextView((TextView) v, data);
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
        }
    }
}
