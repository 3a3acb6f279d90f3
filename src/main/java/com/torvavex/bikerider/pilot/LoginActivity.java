/*
 * Reuses the retailer login screen, with its form, checks and messages, but points it at the pilot
 * endpoint, shows two extra entry buttons and handles a successful reply differently. On success
 * it stores the pilot's details from the reply in the pilot session, then restarts the app at the
 * main screen in a fresh task.
 */
package com.torvavex.bikerider.pilot;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torvavex.bikerider.pilot.Retailer.LoginDistibuter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pilot login: the retailer login's form, checks and messages, posted to logindriver.php. A
 * success opens the pilot session; from here a new user also reaches the registration and the
 * retailer login.
 */
public class LoginActivity extends LoginDistibuter {

    {
        // An instance initializer runs while the activity is constructed, before onCreate. So the
        // inherited login code already sees the pilot URL when it first runs.
        loginUrl = MyConfig.URL + "logindriver.php";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both buttons are switched to visible here. The retailer button opens the superclass
        // screen itself, which keeps its own URL and success handling.
        showEntry(R.id.buttonLoginRegister, RegisterActivity.class);
        showEntry(R.id.buttonLoginRetailer, LoginDistibuter.class);
    }

    private void showEntry(int buttonId, final Class<?> screen) {
        View button = findViewById(buttonId);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, screen));
            }
        });
    }

    @Override
    protected void loginSuccess(JSONObject jsonObject) throws JSONException {
        SessionManager session = new SessionManager(this);
        // All seven getString calls run before createLoginSession. If any key is missing, a
        // JSONException is thrown and nothing is written to the session.
        session.createLoginSession(jsonObject.getString("ID"), jsonObject.getString("NAME"),
                jsonObject.getString("MOBILE"), jsonObject.getString("EMAIL"),
                jsonObject.getString("VEHICLETYPE"), jsonObject.getString("VEHICLENO"),
                jsonObject.getString("DRIVINGLICENSE"));

        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK drops the login screens, so Back from the main screen cannot return to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
