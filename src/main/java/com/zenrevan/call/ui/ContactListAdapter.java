package com.zenrevan.call.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.contacts.Contact;

import java.util.ArrayList;

public class ContactListAdapter extends ArrayAdapter {
	private final Context context;
	private ArrayList<Contact> items;
	private boolean hideCheckboxes = false;

	public ContactListAdapter(Context context, int resourceId, ArrayList<Contact> objects) {
		super(context, resourceId);
		this.context = context;
		this.items = objects;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Contact getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// inflate a new row when there is no view to reuse
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_simplelist, parent, false);
		}

		Contact contact = items.get(position);
		ContactRowHolder holder = (ContactRowHolder) convertView.getTag();
		if (holder == null) {
			holder = new ContactRowHolder();
			convertView.setTag(holder);
			holder.titleView = (TextView) convertView.findViewById(R.id.list_item_simplelist_title);
			holder.descriptionView = (TextView) convertView.findViewById(R.id.list_item_simplelist_description);
			holder.hintView = (TextView) convertView.findViewById(R.id.list_item_simplelist_hint);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.list_item_simplelist_selected);
			holder.position = position;
			holder.checkBox.setChecked(contact.isSelected());
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// toggle selection
					ContactRowHolder holder = (ContactRowHolder) ((View)v.getParent()).getTag();
					if (holder != null) {
						Contact contact;
						if (holder.position < items.size()) {
							contact = items.get(holder.position);
							contact.setSelected(!contact.isSelected());
						}
					}
				}
			});
			if (hideCheckboxes)
				holder.checkBox.setVisibility(View.GONE);
		}
		else {
			holder.checkBox.setChecked(contact.isSelected());
		}

		String name = TextUtils.isEmpty(contact.getName()) ? context.getString(R.string.unknown_contact) : contact.getName();
		holder.titleView.setText(name);
		holder.descriptionView.setText(contact.getNumber());

		if (contact.getLabel() != null && contact.getLabel().length() >= 1) {
			holder.hintView.setText(contact.getLabel());
			if (holder.hintView.getVisibility() != View.VISIBLE) {
				holder.hintView.setVisibility(View.VISIBLE);
			}
		}
		else {
			holder.hintView.setText(null);
			if (holder.hintView.getVisibility() != View.GONE) {
				holder.hintView.setVisibility(View.GONE);
			}
		}

		if (items.get(position).getSelectionState() == null) {
			items.get(position).setSelectionState(Boolean.valueOf(false));
		}

		holder.position = position;
		convertView.setTag(holder);
		return convertView;
	}

	private static class ContactRowHolder {
		TextView titleView, descriptionView, hintView;
		CheckBox checkBox;
		int position;
	}
}
