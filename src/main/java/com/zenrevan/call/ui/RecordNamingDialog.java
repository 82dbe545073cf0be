/*
 * Builds recording file names from a user-configurable list of naming options and lets the user
 * edit those options in a dialog. readOptions loads the options from preferences as JSON; when
 * nothing is stored, it creates seven defaults and saves them. buildFileName walks option ids in
 * order and appends one part per enabled option, each followed by the token at the option's prefix
 * index. In the dialog, every change the adapter reports rebuilds a sample name for an outgoing
 * call at the current time and saves the options at once.
 */
package com.zenrevan.call.ui;

import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.App;
import com.zenrevan.call.PrefsStore;
import com.zenrevan.call.recording.CallDirection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import strings.codec.runtime.StringDecoder;

public class RecordNamingDialog extends Dialog {
    /**
     * The same list is handed to the adapter and read by the change observer, which builds the
     * sample name from it and saves it.
     */
    private ArrayList<NamingOptionsAdapter.NamingOption> options;
    private TextView sampleView;

    static {
        StringDecoder.decode("");
    }
    
    public RecordNamingDialog(Context context, int themeId) {
        super(context, themeId);
    }

    /**
     * Linear search by id; returns null when no option has that id.
     */
    private static NamingOptionsAdapter.NamingOption findOption(ArrayList<NamingOptionsAdapter.NamingOption> opts, int id) {
        for(NamingOptionsAdapter.NamingOption o : opts) {
            if(o.getId() == id) {
                return o;
            }
        }
        return null;
    }

    /**
     * replaceAll treats its first argument as a regular expression, so every match of that fixed
     * pattern in the title is replaced.
     */
    public static String sanitizeFileName(String title) {
        return title.replaceAll(
                StringDecoder.decode(""),
                StringDecoder.decode(""));
    }

    public static String replaceTokens(String str, String replaceTo) {
        return str.replaceAll(StringDecoder.decode(""), replaceTo);
    }
    
    /*
     * A call time of 0 means the current time
     */
    public static String buildFileName(ArrayList<NamingOptionsAdapter.NamingOption> opts, String phoneNum, String phoneName, CallDirection callDir, long callTime) {
        // Precondition: each id from 0 up to the length of the naming options resource array minus
        // one must be in opts, because a missing id leaves findOption returning null before
        // isEnabled is called. The seven defaults, with ids 0 to 6, meet this when the array has
        // seven entries. An empty list returns early.
        String ret = StringDecoder.decode("");
        if(opts.size() == 0) {
            return StringDecoder.decode("");
        }
        int optionCount = App.getInstance().getResources().getStringArray(R.array.recordNamingOptionsArray).length;
        // One Date is shared by every date part, so all parts of a name describe the same moment.
        Date now = callTime != 0 ? new Date(callTime) : new Date();
        for(int i = 0;i < optionCount;++i) {
            // Parts appear in option id order, not list order, and the option's type chooses what
            // each part contains.
            NamingOptionsAdapter.NamingOption opt = findOption(opts, i);
            if(opt.isEnabled()) {
                String prefix = NamingOptionsAdapter.TOKENS[opt.getPrefixIndex()];
                String suffix = NamingOptionsAdapter.TOKENS[opt.getSuffixIndex()];

                switch (opt.getType()) {
                    case 0:
                        if (callDir == CallDirection.IN) {
                            ret += StringDecoder.decode("");
                        } else if (callDir == CallDirection.OUT) {
                            ret += StringDecoder.decode("");
                        } else if (callDir == CallDirection.USER) {
                            ret += StringDecoder.decode("");
                        } else {
                            ret += StringDecoder.decode("");
                        }
                        break;

                    case 1:
                        if (callDir == CallDirection.USER) {
                            ret += StringDecoder.decode("");
                        } else if (phoneNum.equals(phoneName) && hasEnabledSourceOption(opts)) {
                            ret += App.getInstance().getString(R.string.unknown);
                        } else {
                            // The suffix token decides the cleanup: when it equals a fixed token,
                            // replaceTokens is used on the number; otherwise replaceSymbols is
                            // used, with the suffix as the replacement.
                            boolean suffixMatches = suffix.equals(StringDecoder.decode(""));
                            ret += suffixMatches ? replaceTokens(phoneNum, suffix) : replaceSymbols(phoneNum, suffix);
                        }
                        break;

                    case 2:
                        // The suffix token is placed twice into the date pattern, between its
                        // fields.
                        SimpleDateFormat tsDate = new SimpleDateFormat(
                                StringDecoder.decode("") + suffix
                                        + StringDecoder.decode("") + suffix
                                        + StringDecoder.decode(""));
                        ret += tsDate.format(now);
                        break;

                    case 3:
                        SimpleDateFormat doyDate = new SimpleDateFormat(StringDecoder.decode(""));
                        ret += doyDate.format(now);
                        break;

                    case 4:
                        SimpleDateFormat domDate = new SimpleDateFormat(StringDecoder.decode(""));
                        ret += domDate.format(now);
                        break;

                    case 5:
                        SimpleDateFormat monDate = new SimpleDateFormat(StringDecoder.decode(""));
                        ret += monDate.format(now);
                        break;

                    case 6:
                        // User recordings get the localized recording label instead of a contact
                        // name.
                        if (callDir == CallDirection.USER) {
                            ret += App.getInstance().getString(R.string.recording);
                        } else {
                            ret += replaceTokens(phoneName, StringDecoder.decode(""));
                        }
                        break;
                }

                // Two particular prefix tokens are mapped to other strings before being appended
                // after the part.
                if (prefix.equals(StringDecoder.decode(""))) {
                    prefix = StringDecoder.decode("");
                } else if (prefix.equals(StringDecoder.decode(""))) {
                    prefix = StringDecoder.decode("");
                }

                ret += prefix;
            }
        }
        // Drops the final character of the assembled name; a name of one character or less is
        // returned unchanged.
        if( ret.length() > 1) {
            ret = ret.substring(0, ret.length() - 1);
        }
        return ret;
    }

    public static String replaceSymbols(String str, String replaceTo) {
        return str.replaceAll(StringDecoder.decode(""), replaceTo);
    }
    
    public static ArrayList<NamingOptionsAdapter.NamingOption> readOptions() {
        ArrayList<NamingOptionsAdapter.NamingOption> ret = new ArrayList<NamingOptionsAdapter.NamingOption>();
        
        String jsonStr = PrefsStore.getNamingOptions();
        // An empty stored string means nothing was saved yet and leads to the defaults below. If
        // parsing fails, reading stops and the options parsed so far are returned, possibly none,
        // without falling back to the defaults.
        if(jsonStr.length() > 0) {
            /*
             * Parse settings custom saved by user
             */
            try {
                JSONArray json = new JSONArray(jsonStr);
                for(int i = 0;i < json.length();++i) {
                    JSONArray obj = json.getJSONObject(i).getJSONArray(StringDecoder.decode(""));
                    NamingOptionsAdapter.NamingOption opt = 
                        new NamingOptionsAdapter.NamingOption(
                                obj.getInt(0),
                                obj.getBoolean(3),
                                obj.getInt(1),
                                obj.getInt(2),
                                obj.getInt(4));
                    ret.add(opt);
                }
            }
            catch(JSONException e) {
            }
        }
        else {
            /*
             * Default naming settings
             */
            ret.add(new NamingOptionsAdapter.NamingOption(
                    0, true, 2, 0, 0));
            // Seven defaults with ids 0 to 6 are saved straight away, so the next call reads them
            // back from preferences.
            ret.add(new NamingOptionsAdapter.NamingOption(
                    1, true, 7, 2, 1));
            ret.add(new NamingOptionsAdapter.NamingOption(
                    2, true, 2, 11, 3));
            ret.add(new NamingOptionsAdapter.NamingOption(
                    3, true, 6, 0, 4));
            ret.add(new NamingOptionsAdapter.NamingOption(
                    4, true, 6, 0, 5));
            ret.add(new NamingOptionsAdapter.NamingOption(
                    5, true, 6, 0, 6));
            ret.add(new NamingOptionsAdapter.NamingOption(
                    6, true, 8, 0, 2));
            saveOptions(ret);
        }
        return ret;
    }
    
    /**
     * True if any option of type 6 is enabled; buildFileName uses this in its type 1 case.
     */
    private static boolean hasEnabledSourceOption(ArrayList<NamingOptionsAdapter.NamingOption> options) {
        for(NamingOptionsAdapter.NamingOption opt: options) {
            if(opt.getType() == 6
                    && opt.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * An option whose JSON cannot be built is skipped. The stored value is replaced by the options
     * that were written.
     */
    private static void saveOptions(ArrayList<NamingOptionsAdapter.NamingOption> options) {
        JSONArray json = new JSONArray();
        for(NamingOptionsAdapter.NamingOption o: options) {
            JSONObject jsonEl = new JSONObject();
            try {
                jsonEl.accumulate(StringDecoder.decode(""), o.getId());
                jsonEl.accumulate(StringDecoder.decode(""), o.getPrefixIndex());
                jsonEl.accumulate(StringDecoder.decode(""), o.getSuffixIndex());
                jsonEl.accumulate(StringDecoder.decode(""), o.isEnabled());
                jsonEl.accumulate(StringDecoder.decode(""), o.getType());
                json.put(jsonEl);
            }
            catch(JSONException e) {
            }
        }
        PrefsStore.setNamingOptions(json.toString());
    }
    
    public void reloadOptions() {
        options = readOptions();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.naming_option_layout);
        // Options are reloaded before the adapter is built, so the adapter wraps the freshly read
        // list.
        reloadOptions();
        
        ListView list = (ListView)findViewById(R.id.namingList);
        NamingOptionsAdapter adapter = new NamingOptionsAdapter(getContext(), options);
        list.setAdapter(adapter);
        
        sampleView = (TextView)findViewById(R.id.sampleText);
        // Each notifyDataSetChanged from the adapter rebuilds the sample text and saves the whole
        // options list, so no separate save step exists.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                sampleView.setText(RecordNamingDialog.buildFileName(options, StringDecoder.decode(""), StringDecoder.decode(""), CallDirection.OUT, 0));
                saveOptions(options);
            }
        });
    }
}
