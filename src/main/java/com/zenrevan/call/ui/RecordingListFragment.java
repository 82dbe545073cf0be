/*
 * Shows one page of recordings for a given mode. A RecordListAdapter wrapped in a LoadMoreAdapter
 * is registered with the shared CallManager, which feeds and pages it. Mode 4 adds a search bar
 * whose text becomes the wrapper's search query. Modes below 4 register the wrapper with
 * CallManager for paging instead. A long press toggles the select-all bar on every fragment in the
 * activity, and the select-all checkbox asks CallManager to select or clear all items of this
 * mode. The title is saved and restored; mode comes only from newInstance.
 */
package com.zenrevan.call.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;

import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.App;
import com.zenrevan.call.store.CallManager;

import java.util.ArrayList;
import java.util.List;

import util.text.codec.StringDecoder;

public final class RecordingListFragment extends ListFragment {

    private static final String logTag = StringDecoder.decode("");
    private static final String stateKey = StringDecoder.decode("");

    /**
     * Passed to RecordListAdapter and CallManager.setAllSelected; the value 4 turns on the search
     * bar.
     */
    private int mode;
    private String title = StringDecoder.decode("");
    /**
     * Set only in mode 4, so the search listeners are the only users of this field.
     */
    private LoadMoreAdapter filterAdapter;
    private RelativeLayout selectAllLayout;
    private CheckBox selectAll;

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

            try {

                // The list adapter is always the LoadMoreAdapter built in onViewCreated, so the
                // record adapter sits underneath it.
                final RecordListAdapter adapter = (RecordListAdapter) ((LoadMoreAdapter) getListAdapter()).getWrappedAdapter();
                final FragmentManager fm = RecordingListFragment.this.getActivity().getSupportFragmentManager();

                if (fm != null) {

                    final List<Fragment> fragments = fm.getFragments();
                    if (fragments != null) {

                        // Every fragment in the activity's manager is cast and toggled. Any
                        // exception in this block is caught below, logged, and the press is
                        // treated as handled.
                        for (Fragment f : fragments) {
                            ((RecordingListFragment) f).toggleSelectAllLayout();
                        }
                    }
                }

                // Positions at or beyond the wrapped adapter's count hold no record, so the press
                // is consumed with no action.
                if (position >= adapter.getCount()) {
                    return true;
                }

                return adapter.onRecordLongClick(getListView(), view, position, id);

            } catch (final Exception ex) {
                App.log(logTag, StringDecoder.decode("") + ex.getMessage());
                return true;
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener selectAllCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {

            // With no current CallManager, the checkbox changes only its own state.
            final CallManager cm = CallManager.getCurrentInstance();

            if (cm != null) {
                cm.setAllSelected(mode, isChecked);
            }
        }
    };

    /**
     * title and mode are set directly on the fields, not through fragment arguments.
     */
    public static RecordingListFragment newInstance(final String title, final int mode) {
        final RecordingListFragment f = new RecordingListFragment();
        f.title = title;
        f.mode = mode;

        return f;
    }

    /**
     * The null check covers calls made before onViewCreated has found the views.
     */
    public void resetSelectAll() {

        if (selectAllLayout != null) {
            selectAllLayout.setVisibility(View.GONE);
            selectAll.setChecked(false);
        }
    }

    /**
     * There is no null check here, so this needs onViewCreated to have completed in full.
     */
    public void toggleSelectAllLayout() {

        if (selectAllLayout.getVisibility() == View.GONE) {
            selectAllLayout.setVisibility(View.VISIBLE);
        } else {
            selectAllLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.main_list, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The record adapter starts empty; CallManager fills it after registration below.
        final RecordListAdapter adapter = new RecordListAdapter(getActivity(), new ArrayList<>(), mode);
        final LoadMoreAdapter listAdapter = new LoadMoreAdapter(adapter);

        setListAdapter(listAdapter);

        final CallManager cm = CallManager.getCurrentInstance();
        // Without a CallManager, the long-click listener, search bar and select-all views are
        // never set up, and resetSelectAll/hideSelectAllLayout then skip their work.
        if (cm == null) {
            App.log(logTag, StringDecoder.decode(""));
            return;
        }

        cm.addListAdapter(adapter);

        // Only modes 0 to 3 are paged by CallManager; mode 4 reloads through filterAdapter when
        // the search text changes.
        if (mode < 4) {
            cm.addLoadMoreAdapter(listAdapter);
        }

        getListView().setOnItemLongClickListener(itemLongClickListener);

        // add the search row for the filter pager
        if (mode == 4) {

            final LinearLayout searchBar = view.findViewById(R.id.searchBar);
            final EditText searchEdit = view.findViewById(R.id.searchEditText);

            searchEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    final CallManager cm = CallManager.getCurrentInstance();
                    if (cm != null) {
                        // Tapping the search field clears the current recording (id -1), refreshes
                        // all adapters and hides the panel.
                        if (cm.hasCurrentRecording()) {
                            cm.setCurrentRecordingId(-1);
                            cm.notifyAdapters();
                            cm.hidePanel();
                        }
                    }
                }
            });

            searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(final TextView textView, final int i, final KeyEvent keyEvent) {

                    // Returning false for IME_ACTION_DONE leaves the default handling in place;
                    // every other action is consumed.
                    switch (i) {

                        case EditorInfo.IME_ACTION_DONE:
                            return false;

                        default:
                            return true;
                    }
                }
            });

            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(final CharSequence charSequence, final int i, final int i2, final int i3) {

                }

                @Override
                public void onTextChanged(final CharSequence charSequence, final int i, final int i2, final int i3) {

                }

                @Override
                public void afterTextChanged(final Editable editable) {

                    final String text = editable.toString();

                    // Both branches reset paging, notify and reload. Only the query differs: the
                    // typed text, or a fixed decoded query when the field is empty.
                    if (!TextUtils.isEmpty(editable)) {

                        if (filterAdapter != null) {

                            filterAdapter.setSearchQuery(text);
                            filterAdapter.resetPaging();
                            filterAdapter.notifyDataSetChanged();
                            filterAdapter.reload();
                        }
                    } else {
                        if (filterAdapter != null) {

                            filterAdapter.setSearchQuery(StringDecoder.decode(""));
                            filterAdapter.resetPaging();
                            filterAdapter.notifyDataSetChanged();
                            filterAdapter.reload();
                        }
                    }
                }
            });

            searchBar.setVisibility(View.VISIBLE);

            // only get a reference to the filter adapter
            filterAdapter = listAdapter;
        }

        // initialize the select all check and layout
        selectAll = view.findViewById(R.id.selectAll);
        selectAllLayout = view.findViewById(R.id.selectAllLayout);

        selectAll.setOnCheckedChangeListener(selectAllCheckListener);
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        super.onListItemClick(l, v, position, id);

        // Clicks follow the same path as long presses: unwrap the record adapter, then ignore
        // positions past its count.
        final RecordListAdapter adapter = (RecordListAdapter) ((LoadMoreAdapter) getListAdapter()).getWrappedAdapter();

        if (adapter != null) {

            if (position >= adapter.getCount())
                return;

            try {
                adapter.onRecordClick(l, v, position, id);

            } catch (final Exception ex) {
                // A failure while handling a record click is logged and does not reach the list
                // view.
                App.log(logTag, StringDecoder.decode("") + ex.getMessage());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the title survives recreation; mode keeps its default unless newInstance set it.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(stateKey)) {
                title = savedInstanceState.getString(stateKey);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(stateKey, title);
    }

    public void refreshHighlights() {

        // This is null before the adapter is set in onViewCreated, and then nothing is refreshed.
        final LoadMoreAdapter loadMoreAdapter = (LoadMoreAdapter) getListAdapter();

        if (loadMoreAdapter != null) {

            final RecordListAdapter recordAdapter = (RecordListAdapter) loadMoreAdapter.getWrappedAdapter();

            if (recordAdapter != null) {
                recordAdapter.refreshHighlights(getListView());
            }
        }
    }

    /**
     * Null-safe, unlike toggleSelectAllLayout, so it may be called before the view exists.
     */
    public void hideSelectAllLayout() {

        if (selectAllLayout != null) {
            selectAllLayout.setVisibility(View.GONE);
        }
    }
}
