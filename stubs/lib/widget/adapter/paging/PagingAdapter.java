// Replacement for the paging list-adapter base (lib.widget.adapter.paging), written from LoadMoreAdapter, its
// subclass: it wraps a list adapter and, while more may come, ends the list with a loading row. When that row
// is shown, the next page loads in the background (loadNextPage, true while more may come); the page is then
// added on the main thread (addPendingRecords) and the list notified.
package lib.widget.adapter.paging;

import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class PagingAdapter extends BaseAdapter {
    private static final String TAG = "PagingAdapter";
    private static final Executor loader = Executors.newSingleThreadExecutor();

    private final ListAdapter innerAdapter;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private View loadingView;
    private volatile boolean moreMayCome = true;
    private boolean loading = false;

    public PagingAdapter(ListAdapter innerAdapter) {
        this.innerAdapter = innerAdapter;
        innerAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    /** The view shown as the last row while the next page loads. */
    protected abstract View createLoadingView(ViewGroup parent);

    /** Loads the next page in the background; returns true while more pages may come. */
    protected abstract boolean loadNextPage() throws Exception;

    /** Adds the page that loadNextPage loaded to the inner adapter (on the main thread). */
    protected abstract void addPendingRecords();

    protected ListAdapter getInnerAdapter() {
        return innerAdapter;
    }

    /** Shows the loading row again, so that paging starts over after the inner adapter was reset. */
    protected void restartPaging() {
        moreMayCome = true;
        notifyDataSetChanged();
    }

    private boolean isLoadingRow(int position) {
        return moreMayCome && position == innerAdapter.getCount();
    }

    @Override
    public int getCount() {
        return innerAdapter.getCount() + (moreMayCome ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return isLoadingRow(position) ? null : innerAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return isLoadingRow(position) ? position : innerAdapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return innerAdapter.hasStableIds();
    }

    @Override
    public int getViewTypeCount() {
        return innerAdapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return isLoadingRow(position) ? IGNORE_ITEM_VIEW_TYPE : innerAdapter.getItemViewType(position);
    }

    // the loading row takes clicks too (RecordingListFragment's click handlers skip rows past the inner adapter)
    @Override
    public boolean areAllItemsEnabled() {
        return innerAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return isLoadingRow(position) || innerAdapter.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isLoadingRow(position)) {
            return innerAdapter.getView(position, convertView, parent);
        }
        if (loadingView == null) {
            loadingView = createLoadingView(parent);
        }
        if (!loading) {
            loading = true;
            loader.execute(new Runnable() {
                @Override
                public void run() {
                    boolean more;
                    try {
                        more = loadNextPage();
                    } catch (Exception e) {
                        Log.w(TAG, "loading a page failed", e);
                        more = false;
                    }
                    final boolean keepPaging = more;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            addPendingRecords();
                            moreMayCome = keepPaging;
                            loading = false;
                            notifyDataSetChanged();
                        }
                    });
                }
            });
        }
        return loadingView;
    }
}
