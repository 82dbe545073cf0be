package com.zenrevan.call.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.Toast;

import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.PrefsStore;
import com.zenrevan.call.communication.AccessEvernote;

import java.util.ArrayList;

public class CloudServiceAdapter extends BaseAdapter {

	public static class ServiceItem {
		public String label;
		public boolean checked;

		public ServiceItem(String label, boolean checked) {
			super();
			this.label = label;
			this.checked = checked;
		}
	}

	public static interface OnSelectionChangedListener {
		public void onSelectionChanged();
	}
	
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			CheckedTextView checkTextView = (CheckedTextView)v;
			int position = ((Integer)checkTextView.getTag()).intValue();
			ServiceItem serviceItem = getServiceItem(position);

			// filter service enable/disable selection
			if (v.getContext() instanceof MainActivity) {
				serviceItem.checked = !serviceItem.checked;
				checkTextView.setChecked(serviceItem.checked);
				if (selectionListener != null) {
					selectionListener.onSelectionChanged();
				}
				return;
			}

			// process call recorder services
			switch (position) {
				case 0:
					// Google Drive
					if (PrefsStore.getGoogleDriveAccount().length() == 0) {
						Toast.makeText(v.getContext(), R.string.google_not_configured, Toast.LENGTH_SHORT).show();
						PrefsStore.setGoogleDriveEnabled(false);
						return;
					}
					else {
						serviceItem.checked = !serviceItem.checked;
						checkTextView.setChecked(serviceItem.checked);
						PrefsStore.setGoogleDriveEnabled(serviceItem.checked);
					}
					break;

				case 1:
					// Box
					if (PrefsStore.getBoxToken().length() == 0) {
						Toast.makeText(v.getContext(), R.string.box_not_configured, Toast.LENGTH_SHORT).show();
						PrefsStore.setBoxEnabled(false);
						return;
					}
					else {
						serviceItem.checked = !serviceItem.checked;
						checkTextView.setChecked(serviceItem.checked);
						PrefsStore.setBoxEnabled(serviceItem.checked);
					}
					break;

				case 2:
					// Evernote
					if (!AccessEvernote.isLoggedIn()) {
						Toast.makeText(v.getContext(), R.string.evernote_not_configured, Toast.LENGTH_SHORT).show();
						PrefsStore.setEvernoteEnabled(false);
					}
					else {
						serviceItem.checked = !serviceItem.checked;
						checkTextView.setChecked(serviceItem.checked);
						PrefsStore.setEvernoteEnabled(serviceItem.checked);
					}
					break;

				case 3:
					// DropBox
					if (PrefsStore.getDropboxToken() == null) {
						Toast.makeText(v.getContext(), R.string.dropbox_is_not_configured, Toast.LENGTH_SHORT).show();
						PrefsStore.setDropboxEnabled(false);
					}
					else {
						serviceItem.checked = !serviceItem.checked;
						checkTextView.setChecked(serviceItem.checked);
						PrefsStore.setDropboxEnabled(serviceItem.checked);
					}
					break;

				case 4:
					// SoundCloud
					if (PrefsStore.getSoundCloudToken() == null) {
						Toast.makeText(v.getContext(), R.string.soundcloud_is_not_configured, Toast.LENGTH_SHORT).show();
						PrefsStore.setSoundCloudEnabled(false);
					}
					else {
						serviceItem.checked = !serviceItem.checked;
						checkTextView.setChecked(serviceItem.checked);
						PrefsStore.setSoundCloudEnabled(serviceItem.checked);
					}
					break;

				case 5:
					// SMTP relay
					if (!PrefsStore.isSmtpConfigured()) {
						Toast.makeText(v.getContext(), R.string.smtp_is_not_configured, Toast.LENGTH_SHORT).show();
						PrefsStore.setSmtpEnabled(false);
					}
					else {
						serviceItem.checked = !serviceItem.checked;
						checkTextView.setChecked(serviceItem.checked);
						PrefsStore.setSmtpEnabled(serviceItem.checked);
					}
					break;

				case 6:
					// Onedrive
					if (PrefsStore.getOneDriveToken() == null) {
						Toast.makeText(v.getContext(), R.string.onedrive_is_not_configured, Toast.LENGTH_SHORT).show();
						PrefsStore.setOneDriveEnabled(false);
					}
					else {
						serviceItem.checked = !serviceItem.checked;
						checkTextView.setChecked(serviceItem.checked);
						PrefsStore.setOneDriveEnabled(serviceItem.checked);
					}
					break;

                case 7:
                    // Slack
                    if (PrefsStore.getSlackToken() == null) {
                        Toast.makeText(v.getContext(), R.string.slack_is_not_configured, Toast.LENGTH_SHORT).show();
                        PrefsStore.setSlackEnabled(false);
                    }
                    else {
                        serviceItem.checked = !serviceItem.checked;
                        checkTextView.setChecked(serviceItem.checked);
                        PrefsStore.setSlackEnabled(serviceItem.checked);
                    }
                    break;
			}
		}
	};
	private ArrayList<ServiceItem> items;
	private LayoutInflater inflater;
	private OnSelectionChangedListener selectionListener;

	public CloudServiceAdapter(Context context, ArrayList<ServiceItem> serviceItems) {
		items = serviceItems;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private ServiceItem getServiceItem(int position) {
		return (ServiceItem)getItem(position);
	}

	public void setSelectionListener(OnSelectionChangedListener l) {
		selectionListener = l;
	}

	public boolean hasAnyChecked() {
		if (items != null) {
			for (ServiceItem item : items) {
				if (item.checked)
					return true;
			}
		}
		return false;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int pos) {
		return items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(R.layout.layout_send, parent,false);
		ServiceItem item = getServiceItem(position);

		CheckedTextView checkTextView = (CheckedTextView)view.findViewById(R.id.text1);
		checkTextView.setOnClickListener(itemClickListener);
		checkTextView.setTag(Integer.valueOf(position));
		checkTextView.setChecked(item.checked);
		checkTextView.setText(item.label);
		ImageView serviceLogo = (ImageView)view.findViewById(R.id.logo);
		switch (position) {
		case 0:
				serviceLogo.setImageResource(R.drawable.gdrive);
				break;
		case 1:
				serviceLogo.setImageResource(R.drawable.box);
				break;
		case 2:
				serviceLogo.setImageResource(R.drawable.evernote);
				break;
		case 3:
				serviceLogo.setImageResource(R.drawable.dropbox);
				break;
		case 4:
				serviceLogo.setImageResource(R.drawable.soundcloudsmall);
				break;
		case 5:
				serviceLogo.setImageResource(R.drawable.smtp);
				break;
		case 6:
				serviceLogo.setImageResource(R.drawable.onedrive);
				break;
            case 7:
                serviceLogo.setImageResource(R.drawable.slack);
                break;
            case 8:
            serviceLogo.setImageResource(R.drawable.whatsapp);
            break;
            case 9:
                serviceLogo.setImageResource(R.drawable.gmail);
                break;
        }
		return view;
	}
}
