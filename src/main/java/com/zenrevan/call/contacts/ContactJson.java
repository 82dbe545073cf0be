package com.zenrevan.call.contacts;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class ContactJson {
    private static final String NAME = "name";
    private static final String NUMBER = "number";
    private static final String LABEL = "label";

    public static ArrayList<Contact> fromJson(JSONArray json) throws JSONException {
        ArrayList<Contact> contacts = new ArrayList<Contact>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject o = json.getJSONObject(i);
            contacts.add(new Contact(o.optString(NAME), o.getString(NUMBER), o.has(LABEL) ? o.getString(LABEL) : null));
        }
        return contacts;
    }

    public static JSONArray toJson(ArrayList<Contact> contacts) throws JSONException {
        JSONArray json = new JSONArray();
        for (Contact c : contacts) {
            JSONObject o = new JSONObject();
            o.put(NAME, c.getName());
            o.put(NUMBER, c.getNumber());
            if (c.getLabel() != null)
                o.put(LABEL, c.getLabel());
            json.put(o);
        }
        return json;
    }
}
