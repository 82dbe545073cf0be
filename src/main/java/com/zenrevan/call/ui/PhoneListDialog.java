/*
 * Lets the user edit a saved list of contacts, each with a name and number, inside a dialog.
 * onCreate reads the list from preferences as JSON and binds it to a list view through an adapter.
 * It also wires buttons that add entries from the device contacts picker, add a typed name and
 * number, or remove the entries marked selected. Every handler shares chosenContacts and the
 * adapter, and each change ends with notifyDataSetChanged. The list is written back to preferences
 * as JSON only when this dialog is cancelled.
 */
package com.zenrevan.call.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.App;
import com.zenrevan.call.PrefsStore;
import com.zenrevan.call.contacts.Contact;
import com.zenrevan.call.contacts.ContactJson;
import com.zenrevan.call.contacts.ContactNameResolver;

import java.util.ArrayList;

import org.json.JSONArray;

import strings.codec.runtime.StringDecoder;

public class PhoneListDialog extends Dialog {
    /**
     * Created in onCreate, so showContactPicker and showManualEntryDialog rely on onCreate having
     * run before they touch it.
     */
    private ContactListAdapter adapter;

    private ArrayList<Contact> chosenContacts; // numbers shown in the list
    private ArrayList<Contact> availableContacts; // contacts offered by the picker

    private static final String LOG_TAG = StringDecoder.decode("");

    public PhoneListDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void showContactPicker() {
        // Contacts are reloaded on every call; an empty result only shows a short message and no
        // picker opens.
        availableContacts = ContactNameResolver.loadContacts();
        if (availableContacts.isEmpty()) {
            Toast.makeText(getContext(), R.string.contacts_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        ContactListAdapter adapterPicker = new ContactListAdapter(getContext(), R.layout.list_item_simplelist, availableContacts);

        Dialog dialog = new Dialog(getContext(), R.style.TrialDialog);
        dialog.setContentView(R.layout.audio_format_dialog_layout);

        ListView list = (ListView)dialog.findViewById(R.id.list_choices);
        // Multiple choice lets several rows be marked; the marks are read from each Contact's
        // selected flag when the picker is cancelled.
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(adapterPicker);

        // Picked contacts move into the chosen list only when the picker is cancelled. Clearing
        // the flag first matters because the delete button removes every chosen entry whose flag
        // is set. No duplicate check is made, so picking a contact already in the list adds it
        // again.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                for(int i = 0;i < availableContacts.size();++i) {
                    Contact c = availableContacts.get(i);
                    if(c.isSelected()) {
                        c.setSelected(false);
                        chosenContacts.add(c);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        dialog.show();
    }

    public void showManualEntryDialog() {
        final Dialog manualDialog = new Dialog(getContext(), R.style.TrialDialog);

        manualDialog.setContentView(R.layout.dialog_manual_number_layout);

        final EditText nameInput = (EditText)manualDialog.findViewById(R.id.dialog_manual_name);
        final EditText numberInput = (EditText)manualDialog.findViewById(R.id.dialog_manual_number);
        numberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the Done action adds the typed name and number, with no check for empty
                // text; it then closes the entry dialog and returns false. Any other action
                // returns true.
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    Contact c = new Contact(nameInput.getText().toString(), numberInput.getText().toString(), null);
                    chosenContacts.add(c);
                    adapter.notifyDataSetChanged();
                    manualDialog.cancel();
                    return false;
                }
                return true;
            }
        });
        manualDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_list);
        ListView lvChoices = (ListView)findViewById(R.id.naming_options);
        // The list starts with no adapter; the real adapter is attached only after the saved list
        // has been loaded below.
        lvChoices.setAdapter(null);
        lvChoices.setItemsCanFocus(true);
        ImageView ivAdd = (ImageView)findViewById(R.id.add_number_from_contacts);
        ImageView ivAddLogs = (ImageView)findViewById(R.id.add_number_from_logs);
        ImageView ivAddManual = (ImageView)findViewById(R.id.add_number_manual);
        ImageView ivDelete = (ImageView)findViewById(R.id.delete_number);
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showContactPicker();
            }
        });
        // The add-from-logs button is hidden and gets no click listener.
        ivAddLogs.setVisibility(View.GONE);
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty list only shows a message. Otherwise every entry with its selected flag
                // set is removed; for example, three entries with one selected leave two, and none
                // selected leaves the list unchanged.
                if(chosenContacts.size() == 0) {
                    Toast.makeText(getContext(), R.string.no_item_selected, Toast.LENGTH_SHORT).show();
                }
                else {
                    // Matches are collected in a separate list first, because removing from
                    // chosenContacts inside its own for-each loop would throw
                    // ConcurrentModificationException.
                    ArrayList<Contact> del = new ArrayList<>();
                    for(Contact c: chosenContacts) {
                        if(c.isSelected()) {
                            del.add(c);
                        }
                    }
                    chosenContacts.removeAll(del);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        ivAddManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showManualEntryDialog();
            }
        });
        lvChoices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {

            }
        });
        // Any failure to read or parse the stored JSON, such as a missing or malformed value,
        // falls back to an empty list instead of failing onCreate.
        try {
            String savedList = PrefsStore.getPhoneList();
            JSONArray json = new JSONArray(savedList);
            chosenContacts = ContactJson.fromJson(json);
        }
        catch(Exception e) {
            chosenContacts = new ArrayList<Contact>();
        }

        // The adapter is built over chosenContacts, and every handler mutates that list and then
        // calls notifyDataSetChanged to refresh the rows.
        adapter = new ContactListAdapter(getContext(), R.layout.list_item_simplelist, chosenContacts);
        lvChoices.setAdapter(adapter);
        // This is the only place the list is persisted. A serialization or storage error is logged
        // and not rethrown, so the dialog still closes.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // save the list to preferences before closing dialog
                try {
                    PrefsStore.setPhoneList(ContactJson.toJson(chosenContacts).toString());
                }
                catch(Exception e) {
                    App.log(LOG_TAG, e.getMessage());
                }
            }
        });
    }
}
