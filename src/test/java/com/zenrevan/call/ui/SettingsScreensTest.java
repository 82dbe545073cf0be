package com.zenrevan.call.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.FreshPrefs;
import com.zenrevan.call.PrefsStore;
import com.zenrevan.call.billing.LicenseSummary;
import com.zenrevan.call.contacts.Contact;
import com.zenrevan.call.contacts.ContactJson;
import com.zenrevan.call.contacts.ContactNameResolver;
import com.zenrevan.call.lists.NumberList;
import com.zenrevan.call.recording.CallDirection;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @Rule
    public FreshPrefs freshPrefs = new FreshPrefs();

    private static SettingsActivity settings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void settingsListOpensEachScreen() {
        SettingsActivity activity = settings();
        ListView list = activity.getListView();
        Class<?>[] screens = {AudioSettingPreference.class, GeneralSettingPreference.class,
                AutoSendSettingPreference.class, null, null, AboutScreen.class};
        for (int i = 0; i < screens.length; i++) {
            list.performItemClick(null, i, i);
            if (screens[i] != null)
                assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(6, list.getCount());
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof RecordNamingDialog);
        assertTrue(ShadowDialog.getShownDialogs().get(1) instanceof PhoneListDialog);
    }

    @Test
    public void namingOptionChangesTheSampleAndTheSavedOptionsThatFileNamesUse() {
        SettingsActivity activity = settings();
        activity.getListView().performItemClick(null, 3, 3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView sample = (TextView) dialog.findViewById(R.id.sampleText);
        ListView list = (ListView) dialog.findViewById(R.id.namingList);
        String before = RecordNamingDialog.buildFileName(RecordNamingDialog.readOptions(), "5551234", "Bob", CallDirection.OUT, 0);
        assertTrue(before.contains("5"));

        CheckBox number = (CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.naming_enabled);
        assertTrue(number.isChecked());
        number.setChecked(false);

        ArrayList<NamingOptionsAdapter.NamingOption> saved = RecordNamingDialog.readOptions();
        assertFalse(saved.get(1).isEnabled());
        assertTrue(saved.get(0).isEnabled());
        String after = RecordNamingDialog.buildFileName(saved, "5551234", "Bob", CallDirection.OUT, 0);
        assertNotEquals(before, after);
        assertFalse(after.contains("5"));
        assertEquals(RecordNamingDialog.buildFileName(saved, "", "", CallDirection.OUT, 0), sample.getText().toString());
    }

    private static void addManual(PhoneListDialog dialog, String name, String number) {
        dialog.findViewById(R.id.add_number_manual).performClick();
        Dialog manual = ShadowDialog.getLatestDialog();
        ((EditText) manual.findViewById(R.id.dialog_manual_name)).setText(name);
        EditText numberInput = (EditText) manual.findViewById(R.id.dialog_manual_number);
        numberInput.setText(number);
        numberInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void phoneListKeepsManualNumbersDeletesTickedOnesAndSavesTheList() throws Exception {
        SettingsActivity activity = settings();
        activity.getListView().performItemClick(null, 4, 4);
        PhoneListDialog dialog = (PhoneListDialog) ShadowDialog.getLatestDialog();
        addManual(dialog, "Ann", "5550001");
        addManual(dialog, "Bob", "5550002");
        ListView list = (ListView) dialog.findViewById(R.id.naming_options);
        assertEquals(2, list.getAdapter().getCount());

        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.list_item_simplelist_selected).performClick();
        // a row made anew for the ticked contact shows it ticked
        assertTrue(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.list_item_simplelist_selected)).isChecked());
        dialog.findViewById(R.id.delete_number).performClick();
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<Contact> saved = ContactJson.fromJson(new JSONArray(PrefsStore.getPhoneList()));
        assertEquals(1, saved.size());
        assertEquals("Bob", saved.get(0).getName());
        assertTrue(NumberList.contains("5550002"));
        assertFalse(NumberList.contains("5550001"));
    }

    /** The contacts provider with one contact, Ann, whose mobile number is 5550001. */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            if (uri.getPath().startsWith(Phone.CONTENT_URI.getPath()) || uri.getLastPathSegment().equals("5550001")) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++)
                    row[i] = columns[i].equals(Phone.NUMBER) ? "5550001" : columns[i].equals(Phone.TYPE) ? Phone.TYPE_MOBILE
                            : columns[i].equals(Phone.LABEL) ? null : "Ann";
                cursor.addRow(row);
            }
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void contactPickerAddsTheTickedContactsOfTheProvider() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        assertEquals("Ann", ContactNameResolver.resolveName("5550001"));
        assertNull(ContactNameResolver.resolveName("5559999"));
        SettingsActivity activity = settings();
        activity.getListView().performItemClick(null, 4, 4);
        PhoneListDialog dialog = (PhoneListDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.add_number_from_contacts).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView contacts = (ListView) picker.findViewById(R.id.list_choices);
        View row = contacts.getAdapter().getView(0, null, contacts);
        assertEquals("Mobile", ((TextView) row.findViewById(R.id.list_item_simplelist_hint)).getText().toString());
        row.findViewById(R.id.list_item_simplelist_selected).performClick();
        picker.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        ListView chosen = (ListView) dialog.findViewById(R.id.naming_options);
        assertEquals(1, chosen.getAdapter().getCount());
        assertEquals("5550001", ((Contact) chosen.getAdapter().getItem(0)).getNumber());
    }

    @Test
    public void aboutShowsVersionLicenceStatusAndOpensThePrivacyPolicy() {
        AboutScreen about = Robolectric.buildActivity(AboutScreen.class).setup().get();
        String status = ((TextView) about.findViewById(R.id.regStatus)).getText().toString();
        assertTrue(status.startsWith(about.getString(R.string.product_type_) + LicenseSummary.describeLicense()));
        assertTrue(((TextView) about.findViewById(R.id.versionTag)).getText().toString().startsWith(about.getString(R.string.version_)));
        assertEquals(View.VISIBLE, about.findViewById(R.id.purchase_btn).getVisibility());
        about.findViewById(R.id.privacy).performClick();
        assertEquals(PrivacyPolicy.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }
}
