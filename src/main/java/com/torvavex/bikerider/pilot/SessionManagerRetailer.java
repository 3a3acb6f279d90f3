/*
 * Stores and reads the retailer's id, name, mobile and email in a preference file of its own.
 * Clearing the pilot session leaves it untouched, and the same key names cannot collide across the
 * two files.
 */
package com.torvavex.bikerider.pilot;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * The signed-in retailer's session, kept apart from the pilot's.
 */
public class SessionManagerRetailer {

    /**
     * The separate file name is what keeps this data apart from the pilot session, despite the
     * identical keys.
     */
    private static final String PREF_NAME = "RetailerSession";
    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "name";
    public static final String KEY_MOBILE = "mobile";
    public static final String KEY_EMAIL = "email";

    /**
     * Always taken from the application context, so holding this object does not keep a screen
     * alive.
     */
    private final SharedPreferences pref;

    public SessionManagerRetailer(Context context) {
        pref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void createLoginSession(String id, String name, String mobile, String email) {
        // commit() writes synchronously, so the values can be read as soon as this returns; its
        // success result is ignored. No login flag is kept, so stored details are the only sign of
        // a retailer sign-in.
        pref.edit()
                .putString(KEY_ID, id)
                .putString(KEY_NAME, name)
                .putString(KEY_MOBILE, mobile)
                .putString(KEY_EMAIL, email)
                .commit();
    }

    public HashMap<String, String> getUserDetails() {
        // The id is stored but not returned here, and missing values come back as null.
        HashMap<String, String> user = new HashMap<>();
        user.put(KEY_NAME, pref.getString(KEY_NAME, null));
        user.put(KEY_MOBILE, pref.getString(KEY_MOBILE, null));
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));
        return user;
    }
}
