package com.torvavex.bikerider.pilot;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * App-wide settings and the small helpers the screens share.
 */
public class MyConfig {

    /**
     * Base URL of the backend; every endpoint name is appended to it. It points at this machine,
     * where the backend stand-in (stubs/server) listens.
     */
    public static final String URL = "http://localhost:8089/";

    /**
     * File name of the app's font under assets/fonts/.
     */
    public static final String FONT = "DejaVuSans.ttf";

    /**
     * Checks the phone-number format only; callers that need exactly 10 digits check the length.
     */
    public static boolean myMobileValid(String mobile) {
        return Patterns.PHONE.matcher(mobile).matches();
    }

    public static boolean myEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Shows the builder's title and message with an OK button that only closes the dialog.
     */
    public static void myDialogDisplay(AlertDialog.Builder builder) {
        builder.setPositiveButton("OK", null);
        builder.show();
    }

    public static void myDialogDisplay(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        myDialogDisplay(builder);
    }

    public static void hideKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
