package com.zenrevan.call.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.talvelia.totalrecall.s2.trial.R;

import java.util.ArrayList;

/**
 * The file naming options: each one enabled or not, with the separator after it (prefix index) and the one
 * inside it (suffix index), both indexes into TOKENS.
 */
public class NamingOptionsAdapter extends BaseAdapter {

    public static final String[] TOKENS = {"", "_", "-", " ", ".", ",", "+", "=", "~", "#", "@", "!"};

    public static class NamingOption {
        private final int id;
        private boolean enabled;
        private int prefixIndex;
        private int suffixIndex;
        private final int type;

        public NamingOption(int id, boolean enabled, int prefixIndex, int suffixIndex, int type) {
            this.id = id;
            this.enabled = enabled;
            this.prefixIndex = prefixIndex;
            this.suffixIndex = suffixIndex;
            this.type = type;
        }

        public int getId() {
            return id;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public int getType() {
            return type;
        }

        public int getPrefixIndex() {
            return prefixIndex;
        }

        public int getSuffixIndex() {
            return suffixIndex;
        }
    }

    private final Context context;
    private final ArrayList<NamingOption> options;
    private final String[] names;

    public NamingOptionsAdapter(Context context, ArrayList<NamingOption> options) {
        this.context = context;
        this.options = options;
        names = context.getResources().getStringArray(R.array.recordNamingOptionsArray);
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return options.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.naming_option_row, parent, false);
        final NamingOption option = options.get(position);
        CheckBox enabled = (CheckBox) view.findViewById(R.id.naming_enabled);
        enabled.setText(option.getType() < names.length ? names[option.getType()] : "");
        enabled.setChecked(option.isEnabled());
        enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                option.enabled = isChecked;
                notifyDataSetChanged();
            }
        });
        bindToken((Spinner) view.findViewById(R.id.naming_prefix), option, true);
        bindToken((Spinner) view.findViewById(R.id.naming_suffix), option, false);
        return view;
    }

    private void bindToken(Spinner spinner, final NamingOption option, final boolean prefix) {
        spinner.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, TOKENS));
        spinner.setSelection(prefix ? option.prefixIndex : option.suffixIndex, false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == (prefix ? option.prefixIndex : option.suffixIndex))
                    return;
                if (prefix)
                    option.prefixIndex = position;
                else
                    option.suffixIndex = position;
                notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
