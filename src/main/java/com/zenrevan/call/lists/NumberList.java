package com.zenrevan.call.lists;

import android.telephony.PhoneNumberUtils;

import com.zenrevan.call.App;
import com.zenrevan.call.PrefsStore;
import com.zenrevan.call.contacts.Contact;
import com.zenrevan.call.contacts.ContactJson;

import org.json.JSONArray;

/**
 * The phone list that PhoneListDialog saves, as the LISTONLY and EXCLUDELIST call filters read it.
 */
public class NumberList {

    /**
     * True when the number matches one of the saved list's numbers (PhoneNumberUtils.compare, so
     * spacing, dashes and a country prefix do not matter). An empty or unreadable list holds nothing.
     */
    public static boolean contains(String phoneNumber) {
        if (phoneNumber == null) {
            return false;
        }
        try {
            for (Contact contact : ContactJson.fromJson(new JSONArray(PrefsStore.getPhoneList()))) {
                if (contact.getNumber() != null && PhoneNumberUtils.compare(contact.getNumber(), phoneNumber)) {
                    return true;
                }
            }
        } catch (Exception e) {
            App.log("NumberList", e.getMessage());
        }
        return false;
    }
}
