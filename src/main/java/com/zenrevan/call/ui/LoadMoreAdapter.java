package com.zenrevan.call.ui;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ListAdapter;

import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.App;
import com.zenrevan.call.recording.CallDirection;
import com.zenrevan.call.store.CallInfo;
import com.zenrevan.call.store.CallManager;
import com.zenrevan.call.store.Recording;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import lib.text.codec.StringDecoder;
import lib.widget.adapter.paging.PagingAdapter;

/**
 * Wrapper around the ListView adapter, used to load more pages of records as
 * the ListView is scrolled
 */
public class LoadMoreAdapter extends PagingAdapter {
    private final static String logTag = StringDecoder.decode("");
    // don't load more records at once
    private static final int ITEMS_PER_PAGE = 15;
    // the query to use for records retrieval
    private String searchQuery = StringDecoder.decode("");
    // the pagination offset used for requesting a new page of records
    private int offset = 0;
    // views used to display loading animation
    private View loadingView;
    // animation used with the loading view
    private RotateAnimation spinAnimation =
            new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
    // fetch records prior to this timestamp
    private long lastTimestamp;
    // records retrieved but not yet added to list adapter
    private ArrayList<CallInfo> pendingRecords;

    public LoadMoreAdapter(ListAdapter wrapped) {
        super(wrapped);
        spinAnimation.setDuration(600L);
        spinAnimation.setRepeatMode(Animation.RESTART);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        lastTimestamp = System.currentTimeMillis();
    }

    /**
     * Return a CallInfo built using the data in the specified Recording object.
     */
    static public CallInfo buildRecordingItem(Recording recording, int fragmentId, boolean selectOnly) {
        CallManager cm = CallManager.getCurrentInstance();
        if (cm == null)
            return null;
        String path = recording.getFilePath();

        CallInfo item = new CallInfo(recording.getFilePath());

        if (selectOnly == true) {
            item.setSelected(true);
        }
        try {
            File f = new File(path);
            if (!f.exists())
                throw new Exception(StringDecoder.decode(""));

            Uri uri = Uri.parse(item.getPath());
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(App.getInstance(), uri);

                item.setDuration(Long.valueOf(retriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_DURATION)).longValue());
            } finally {
                retriever.release();
            }
        } catch (Exception e) {
            item.setDuration(0L);
            App.log(logTag, e.getMessage());
        }

        File f = new File(item.getPath());
        item.setFileLength(f.length());
        item.setStartTime(recording.getStartTime());
        item.setLabel(formatDate(recording.getStartTime()));

        if (cm.isAllSelected(fragmentId)) {
            item.setChecked(true);
        }
        else {
            item.setChecked(false);
        }

        item.setName(recording.getPhoneNumber());
        item.setNumber(recording.getName());
        item.setNotes(recording.getNote());
        item.setId(recording.getId());
        item.setDirection(recording.getDirection());
        item.setFormat(recording.getFormat());
        item.setUploaded(recording.getUploaded() > 0);
        item.setDuration(recording.getDuration());
        return item;
    }

    static public String relativeDayLabel(long timestamp) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(timestamp));

        Calendar now = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();

        yesterday.add(Calendar.DAY_OF_MONTH, -1);

        if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
                c.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            return App.getInstance().getString(R.string.today);
        }
        else if (c.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR) &&
                c.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
            return App.getInstance().getString(R.string.yesterday);
        }
        return null;
    }

    /**
     * Format the passed timestamp according to the current locale
     */
    static public String formatDate(long date) {
        SimpleDateFormat sdf;
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(date));

        Calendar now = Calendar.getInstance();

        String todayFormat = StringDecoder.decode("");
        if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR))
            todayFormat = StringDecoder.decode("");

        if (Locale.getDefault().equals(Locale.US)) {
            sdf = new SimpleDateFormat(StringDecoder.decode("") + todayFormat);
        }
        else {
            sdf = new SimpleDateFormat(StringDecoder.decode("") + todayFormat);
        }

        String formatted = sdf.format(new Date(date));
        String relative = relativeDayLabel(date);

        if (relative != null) {
            return relative;
        }
        return formatted;
    }

    @Override
    protected View createLoadingView(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_record_loading, null);
        this.loadingView = v.findViewById(R.id.loading);
        startLoadingAnimation();
        return v;
    }

    public void setSearchQuery(String query) {
        searchQuery = query;
    }

    /**
     * Add records queued for insertion into the list adapter.
     */
    @Override
    protected void addPendingRecords() {

        RecordListAdapter adapter = (RecordListAdapter) getInnerAdapter();
        if (this.getInnerAdapter().getCount() >= 9999)
            return;

        if (pendingRecords != null) {
            for (CallInfo item : pendingRecords) {
                adapter.addRecord(item);
            }
        }
    }

    /**
     * Load a new page of records.
     */
    @Override
    protected boolean loadNextPage() throws Exception {

        RecordListAdapter adapter = (RecordListAdapter) getInnerAdapter();
        CallDirection direction = null;
        int fragmentId = adapter.getRecordFilter();

        if (fragmentId == 0) {
            direction = null;
        }
        else if (fragmentId == 1) {
            direction = CallDirection.IN;
        }
        else if (fragmentId == 2) {
            direction = CallDirection.OUT;
        }
        else if (fragmentId == 3) {
            direction = CallDirection.USER;
        }

        pendingRecords = new ArrayList<CallInfo>();

        ArrayList<Recording> records = null;
        if (fragmentId != 4) {
            records = Recording.fetchBefore(ITEMS_PER_PAGE, lastTimestamp, direction);
            if (records != null) {
                this.offset += records.size();
                for (int i = 0; i < records.size(); i++) {
                    pendingRecords.add(buildRecordingItem(records.get(i), fragmentId, false));
                }
            }
        }
        else if (searchQuery.length() > 0) {
            records = Recording.search(offset, ITEMS_PER_PAGE, searchQuery);
            if (records != null) {
                this.offset += records.size();
                for (Recording r : records) {
                    pendingRecords.add(buildRecordingItem(r, fragmentId, false));
                }
            }
        }

        if (records == null) {
            return false;
        }
        if (records.size() == 0)
            return false;
        lastTimestamp = records.get(records.size() - 1).getStartTime();
        if (this.getInnerAdapter().getCount() >= 9999)
            return false;
        return true;
    }

    public Object getWrappedAdapter() {
        return getInnerAdapter();
    }

    /**
     * Reset last fetched timestamp
     */
    public void resetTimestamp() {
        lastTimestamp = System.currentTimeMillis();
    }

    /**
     * Load the records again, starting with the first page
     */
    public void reload() {
        restartPaging();
    }

    public void resetPaging() {
        ((RecordListAdapter) getInnerAdapter()).clearRecords();
        offset = 0;
    }

    void startLoadingAnimation() {
        if (loadingView != null) {
            loadingView.startAnimation(spinAnimation);
        }
    }
}
