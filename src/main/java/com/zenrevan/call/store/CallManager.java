/*
 * Shared coordinator between stored recordings and the list UI. It holds the registered
 * RecordListAdapters, LoadMoreAdapters and PlayerPanel, the id of the current recording, and a map
 * of selected recordings. Changes that arrive from elsewhere are queued in updatedIds, removedIds
 * and addedCalls, and the flush methods later apply them to every list adapter. A delete targets
 * the current recording when one is set and otherwise the selection, and afterwards starts the
 * sync service if it is enabled. Most methods that touch adapters synchronize on LOCK, and release
 * drops the UI references and the shared instance.
 */
package com.zenrevan.call.store;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.zenrevan.call.App;
import com.zenrevan.call.PrefsStore;
import com.zenrevan.call.communication.SyncService;
import com.zenrevan.call.ui.LoadMoreAdapter;
import com.zenrevan.call.ui.PlayerPanel;
import com.zenrevan.call.ui.RecordListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class CallManager {
    private static final String TAG = base.guard.text.StringDecoder.decode("");
    /**
     * Created lazily by getInstance and set to null by release.
     */
    private static CallManager instance;
    private static final Object LOCK = new Object();
    private ArrayList<RecordListAdapter> listAdapters;
    private ArrayList<LoadMoreAdapter> loadMoreAdapters;
    private PlayerPanel playerPanel;
    /**
     * -1 means there is no current recording. hasCurrentRecording, getTargetIds, getTargetCount
     * and performDelete all check for it, and each prefers the current recording over the
     * selection.
     */
    private long currentRecordingId = -1L;
    private int currentPage;
    /**
     * Maps a key to a recording id. isSelected and removeSelection look up the key, while deletion
     * and getTargetIds use the stored ids.
     */
    private HashMap<Long, Long> selectedRecordings = new HashMap<>();
    /**
     * One flag per list index, preset to false for indices 0 to 4. isAllSelected returns false for
     * any index that is not in the map.
     */
    private HashMap<Integer, Boolean> allSelected = new HashMap<>();
    private boolean selectionMode;
    /**
     * updatedIds, removedIds and addedCalls queue changes until flushUpdated, flushRemoved and
     * flushAdded apply them.
     */
    private ArrayList<Long> updatedIds;
    private ArrayList<Long> removedIds;
    private ArrayList<CallInfo> addedCalls;

    public CallManager() {
        Boolean disabled = false;
        this.allSelected.put(0, disabled);
        this.allSelected.put(1, disabled);
        this.allSelected.put(2, disabled);
        this.allSelected.put(3, disabled);
        this.allSelected.put(4, disabled);
        this.updatedIds = new ArrayList<>();
        this.removedIds = new ArrayList<>();
        this.addedCalls = new ArrayList<>();
    }

    /**
     * A failed load or delete is only logged, so the callers carry on either way.
     */
    private void deleteRecording(long id) {
        SQLiteDatabase database = App.getInstance().getWritableDb();
        try {
            Recording.load(database, id).delete();
        } catch (Exception e) {
            App.log(TAG, e.getMessage());
        }
    }

    private void deleteCurrentRecording() {
        synchronized (LOCK) {
            if (this.currentRecordingId != -1L) {
                hidePanel();
                // The recording is loaded before it is deleted because its start time is needed
                // afterwards to find its row in each adapter.
                Recording current = getCurrentRecording();
                deleteRecording(this.currentRecordingId);
                this.currentRecordingId = -1L;
                if (current != null && this.listAdapters != null) {
                    for (RecordListAdapter adapter : this.listAdapters) {
                        if (adapter.removeRecord(current.getStartTime())) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * Rows are removed from the adapters before the stored recordings are deleted, and the map is
     * cleared last. Selection mode itself stays on.
     */
    private void deleteSelectedRecordings() {
        synchronized (LOCK) {
            notifySelectionChanged();
            for (Long id : this.selectedRecordings.values()) {
                deleteRecording(id.longValue());
            }
            this.selectedRecordings.clear();
        }
    }

    /**
     * Unlike getInstance, this never creates an instance. It returns null before the first
     * getInstance call and after release.
     */
    public static CallManager getCurrentInstance() {
        synchronized (LOCK) {
            return instance;
        }
    }

    /**
     * This check is not synchronized, unlike most other methods here.
     */
    public static CallManager getInstance() {
        if (instance == null) {
            instance = new CallManager();
        }
        return instance;
    }

    private void notifySelectionChanged() {
        synchronized (LOCK) {
            if (this.listAdapters != null) {
                for (RecordListAdapter adapter : this.listAdapters) {
                    if (adapter.removeRecords(this.selectedRecordings)) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless sync is enabled in preferences. On Android O and later the service is
     * started with startForegroundService, and the platform then requires it to call
     * startForeground shortly after.
     */
    public static void startSyncService() {
        if (PrefsStore.isSyncEnabled()) {
            Intent intent = new Intent(App.getInstance(), SyncService.class);
            intent.setAction(SyncService.SYNC_ACTION);
            intent.putExtra(base.guard.text.StringDecoder.decode(""), 1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                App.getInstance().startForegroundService(intent);
            } else {
                App.getInstance().startService(intent);
            }
        }
    }

    /**
     * index selects an adapter in the order it was registered. An out-of-range index throws, and
     * the exception is caught and logged. On success every adapter is notified, not just the one
     * at index.
     */
    public void updateItem(int index, String value, long id) {
        synchronized (LOCK) {
            if (this.listAdapters != null) {
                try {
                    this.listAdapters.get(index).updateNote(id, value);
                    notifyAdapters();
                } catch (Exception e) {
                    App.log(TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * Does nothing while no adapters are registered. index must be a valid position in
     * listAdapters, because the get call here is outside any try block.
     */
    public void setAllSelected(int index, boolean enabled) {
        synchronized (LOCK) {
            if (this.listAdapters != null) {
                this.allSelected.put(index, enabled);
                if (this.selectedRecordings != null) {
                    Recording.selectAll(this.selectedRecordings, index, enabled);
                }
                RecordListAdapter adapter = this.listAdapters.get(index);
                if (adapter != null) {
                    adapter.selectAll(enabled);
                }
                notifyAdapters();
            }
        }
    }

    /**
     * Only queues the item. The lists do not change until flushAdded runs, and a recording that
     * fails to load is skipped.
     */
    public void addRecording(long id) {
        SQLiteDatabase database = App.getInstance().getReadableDb();
        if (database != null) {
            Recording recording = Recording.load(database, id);
            if (recording != null) {
                CallInfo info = LoadMoreAdapter.buildRecordingItem(recording, -1, false);
                this.addedCalls.add(info);
            }
        }
    }

    public void addSelection(long key, long id) {
        this.selectedRecordings.put(key, id);
    }

    /**
     * The two ids serve different purposes: removedId is queued for flushRemoved, while id is
     * deleted from storage only when delete is true.
     */
    public void markRemoved(long id, long removedId, boolean delete) {
        this.removedIds.add(Long.valueOf(removedId));
        if (delete) {
            deleteRecording(id);
        }
    }

    public void setPlayerPanel(PlayerPanel playerPanel) {
        this.playerPanel = playerPanel;
    }

    /**
     * Adapters are kept in the order they are registered. The index arguments of updateItem,
     * setAllSelected and isAllSelected refer to this order.
     */
    public void addListAdapter(RecordListAdapter adapter) {
        if (this.listAdapters == null) {
            this.listAdapters = new ArrayList<>();
        }
        this.listAdapters.add(adapter);
    }

    public void addLoadMoreAdapter(LoadMoreAdapter adapter) {
        if (this.loadMoreAdapters == null) {
            this.loadMoreAdapters = new ArrayList<>();
        }
        this.loadMoreAdapters.add(adapter);
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        ArrayList<RecordListAdapter> adapters = this.listAdapters;
        if (adapters != null) {
            for (RecordListAdapter adapter : adapters) {
                adapter.setSelectionMode(selectionMode);
            }
        }
    }

    public boolean hasCurrentRecording() {
        return this.currentRecordingId != -1L;
    }

    public boolean isAllSelected(int index) {
        if (this.allSelected.containsKey(index)) {
            return this.allSelected.get(index).booleanValue();
        }
        return false;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void markUpdated(long id) {
        this.updatedIds.add(Long.valueOf(id));
    }

    /**
     * Every adapter receives the same queued list, and the queue is cleared only after all of them
     * have it. While no adapters are registered, the queue is kept until one is. When notify is
     * false, the caller must refresh the adapters itself.
     */
    public void flushAdded(boolean notify) {
        synchronized (LOCK) {
            if (this.listAdapters != null && this.addedCalls.size() > 0) {
                for (RecordListAdapter adapter : this.listAdapters) {
                    adapter.addRecords(this.addedCalls);
                    if (notify) {
                        adapter.notifyDataSetChanged();
                    }
                }
                this.addedCalls.clear();
            }
        }
    }

    public boolean isSelectionMode() {
        return this.selectionMode;
    }

    /**
     * Leaves selection mode, refreshes the panel and hides it, and then empties both the map and
     * each adapter's selection.
     */
    public void clearSelection() {
        synchronized (LOCK) {
            setSelectionMode(false);
            refreshPanelVisibility();
            hidePanel();
            this.selectedRecordings.clear();
            if (this.listAdapters != null) {
                try {
                    for (RecordListAdapter adapter : this.listAdapters) {
                        adapter.clearSelection();
                    }
                } catch (Exception e) {
                    // adapters may be torn down concurrently; nothing to clear then
                }
            }
        }
    }

    public void removeSelection(long key) {
        this.selectedRecordings.remove(Long.valueOf(key));
    }

    /**
     * Only adapters that report a change are redrawn, and only when notify is true. The queue is
     * cleared after every adapter has been asked.
     */
    public void flushRemoved(boolean notify) {
        synchronized (LOCK) {
            if (this.listAdapters != null && this.removedIds.size() > 0) {
                for (RecordListAdapter adapter : this.listAdapters) {
                    if (adapter.removeSelected(this.removedIds) && notify) {
                        adapter.notifyDataSetChanged();
                    }
                }
                this.removedIds.clear();
            }
        }
    }

    /**
     * Sets the shared instance to null regardless of which object this is called on. The selection
     * map and the queued changes stay in this object, and the next getInstance call builds a new
     * one.
     */
    public void release() {
        synchronized (LOCK) {
            this.playerPanel = null;
            this.listAdapters = null;
            this.loadMoreAdapters = null;
            if (instance != null) {
                instance = null;
            }
        }
    }

    /**
     * Passes the queued ids to each adapter's markUploaded. It redraws only the adapters that
     * report a change, and only when notify is true.
     */
    public void flushUpdated(boolean notify) {
        synchronized (LOCK) {
            if (this.listAdapters != null && this.updatedIds.size() > 0) {
                for (RecordListAdapter adapter : this.listAdapters) {
                    if (adapter.markUploaded(this.updatedIds) && notify) {
                        adapter.notifyDataSetChanged();
                    }
                }
                this.updatedIds.clear();
            }
        }
    }

    public boolean isSelected(long key) {
        return this.selectedRecordings.containsKey(key);
    }

    // Deletes the current recording, or all selected ones in selection mode, then syncs
    public void performDelete() {
        if (hasCurrentRecording()) {
            deleteCurrentRecording();
            startSyncService();
            return;
        }
        // When there is no current recording and selection mode is off, nothing is deleted and
        // sync is not started.
        if (isSelectionMode()) {
            deleteSelectedRecordings();
            startSyncService();
        }
    }

    public void setCurrentRecordingId(long currentRecordingId) {
        this.currentRecordingId = currentRecordingId;
    }

    /**
     * Returns null when there is no readable database or no current recording is set.
     */
    public Recording getCurrentRecording() {
        SQLiteDatabase database = App.getInstance().getReadableDb();
        if (database != null) {
            long id = this.currentRecordingId;
            if (id != -1L) {
                return Recording.load(database, id);
            }
        }
        return null;
    }

    /**
     * Redraws each adapter whose loadRecordDetails reports that it holds the recording.
     */
    public void refreshRecording(long id) {
        synchronized (LOCK) {
            if (this.listAdapters != null) {
                for (RecordListAdapter adapter : this.listAdapters) {
                    if (adapter.loadRecordDetails(id)) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    public int getCurrentPage() {
        return this.currentPage;
    }

    public long getCurrentRecordingId() {
        return this.currentRecordingId;
    }

    public PlayerPanel getPlayerPanel() {
        return this.playerPanel;
    }

    // The current recording if one is set, otherwise all selected recordings
    public ArrayList<Long> getTargetIds() {
        ArrayList<Long> ids = new ArrayList<>();
        long id = this.currentRecordingId;
        if (id != -1L) {
            ids.add(Long.valueOf(id));
            return ids;
        }
        // The ids come in HashMap iteration order, which is unspecified.
        for (Long selectedId : this.selectedRecordings.values()) {
            ids.add(selectedId);
        }
        return ids;
    }

    public void refreshPanelVisibility() {
        PlayerPanel panel = this.playerPanel;
        if (panel != null) {
            panel.refreshVisibility();
        }
    }

    /**
     * This method does not lock. It reads the field once, so a release that runs at the same time
     * cannot change the list in the middle of the loop.
     */
    public void notifyAdapters() {
        ArrayList<RecordListAdapter> adapters = this.listAdapters;
        if (adapters == null) {
            return;
        }
        for (RecordListAdapter adapter : adapters) {
            adapter.notifyDataSetChanged();
        }
    }

    public void refreshPanel() {
        PlayerPanel panel = this.playerPanel;
        if (panel != null) {
            panel.refresh();
        }
    }

    public void hidePanel() {
        PlayerPanel panel = this.playerPanel;
        if (panel != null) {
            panel.hidePanel();
        }
    }

    /**
     * Runs only when both kinds of adapter are registered. Adapters whose record filter is 4 keep
     * their rows. Each load-more adapter then resets its timestamp and reloads.
     */
    public void reloadAll() {
        synchronized (LOCK) {
            if (this.loadMoreAdapters != null && this.listAdapters != null) {
                App.log(TAG, base.guard.text.StringDecoder.decode(""));
                for (RecordListAdapter adapter : this.listAdapters) {
                    if (adapter.getRecordFilter() != 4) {
                        adapter.clearRecords();
                    }
                }
                for (LoadMoreAdapter adapter : this.loadMoreAdapters) {
                    adapter.resetTimestamp();
                    adapter.reload();
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Always matches the size of the list from getTargetIds. For example, with current id 42 and
     * three selected recordings, both give a count of 1.
     */
    public int getTargetCount() {
        if (this.currentRecordingId != -1L) {
            return 1;
        }
        return this.selectedRecordings.size();
    }

    public void hideAllPanels() {
        PlayerPanel panel = this.playerPanel;
        if (panel != null) {
            panel.hideAll();
        }
    }
}
