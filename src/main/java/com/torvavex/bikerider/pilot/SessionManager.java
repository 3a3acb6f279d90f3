package com.torvavex.bikerider.pilot;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * The signed-in pilot's session, kept in SharedPreferences so it survives restarts.
 */
public class SessionManager {

    private static final String PREF_NAME = "PilotSession";
    private static final String IS_LOGIN = "IsLoggedIn";
    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "name";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_MOBILE = "mobile";
    public static final String KEY_VEHICLE_TYPE = "vehicletype";
    public static final String KEY_VEHICLE_NO = "vehicleNo";
    public static final String KEY_DRIVING_LICENSE = "drivinglicense";
    public static final String KEY_PHOTO = "photo";

    /**
     * Shared with getId(), which callers use without an instance; set by every constructor.
     */
    private static SharedPreferences pref;
    private final Context context;

    public SessionManager(Context context) {
        this.context = context;
        pref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void createLoginSession(String id, String name, String mobile, String email, String vehicleType, String vehicleNo, String drivingLicense) {
        pref.edit()
                .putBoolean(IS_LOGIN, true)
                .putString(KEY_ID, id)
                .putString(KEY_NAME, name)
                .putString(KEY_MOBILE, mobile)
                .putString(KEY_EMAIL, email)
                .putString(KEY_VEHICLE_TYPE, vehicleType)
                .putString(KEY_VEHICLE_NO, vehicleNo)
                .putString(KEY_DRIVING_LICENSE, drivingLicense)
                .commit();
    }

    public void updateProfile(String name, String mobile, String email) {
        pref.edit()
                .putString(KEY_NAME, name)
                .putString(KEY_MOBILE, mobile)
                .putString(KEY_EMAIL, email)
                .commit();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }

    /**
     * The pilot's details; "photo" is the private directory that holds profile.jpg.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        user.put(KEY_NAME, pref.getString(KEY_NAME, null));
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));
        user.put(KEY_MOBILE, pref.getString(KEY_MOBILE, null));
        user.put(KEY_VEHICLE_TYPE, pref.getString(KEY_VEHICLE_TYPE, null));
        user.put(KEY_VEHICLE_NO, pref.getString(KEY_VEHICLE_NO, null));
        user.put(KEY_DRIVING_LICENSE, pref.getString(KEY_DRIVING_LICENSE, null));
        user.put(KEY_PHOTO, context.getApplicationContext().getDir("imageDir", Context.MODE_PRIVATE).getAbsolutePath());
        return user;
    }

    /**
     * Clears the session and opens the login screen as a new task, so no signed-in screen stays
     * behind it.
     */
    public void logoutUser() {
        pref.edit().clear().commit();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * The signed-in pilot's id, or null when nobody is signed in or no SessionManager has been
     * made in this process yet.
     */
    public static String getId() {
        return pref == null ? null : pref.getString(KEY_ID, null);
    }
}
