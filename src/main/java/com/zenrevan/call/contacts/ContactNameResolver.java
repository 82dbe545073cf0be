package com.zenrevan.call.contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.zenrevan.call.App;

import java.util.ArrayList;

public class ContactNameResolver {

    // Every phone number of the contacts provider with its contact's name and the number's type label
    public static ArrayList<Contact> loadContacts() {
        ArrayList<Contact> contacts = new ArrayList<Contact>();
        ContentResolver resolver = App.getInstance().getContentResolver();
        Cursor c = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.LABEL},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        if (c == null)
            return contacts;
        try {
            while (c.moveToNext()) {
                CharSequence label = ContactsContract.CommonDataKinds.Phone.getTypeLabel(App.getInstance().getResources(), c.getInt(2), c.getString(3));
                contacts.add(new Contact(c.getString(0), c.getString(1), label == null ? null : label.toString()));
            }
        } finally {
            c.close();
        }
        return contacts;
    }

    // The name of the contact that holds the number, or null
    public static String resolveName(String number) {
        if (number == null || number.length() == 0)
            return null;
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor c = App.getInstance().getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (c == null)
            return null;
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
}
