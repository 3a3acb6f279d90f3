/*
 * Fills three text fields from the retailer session when the screen is created. Nothing refreshes
 * them afterwards.
 */
package com.torvavex.bikerider.pilot.Retailer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.torvavex.bikerider.pilot.R;
import com.torvavex.bikerider.pilot.SessionManagerRetailer;

import java.util.HashMap;

/**
 * The signed-in retailer's landing screen: name, mobile and email from the retailer session.
 */
public class RetailerDashboardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retailer_dashboard);

        // A key never stored comes back null, and TextView shows null as empty text.
        HashMap<String, String> retailer = new SessionManagerRetailer(this).getUserDetails();
        ((TextView) findViewById(R.id.textViewRetailerName)).setText(retailer.get(SessionManagerRetailer.KEY_NAME));
        ((TextView) findViewById(R.id.textViewRetailerMobile)).setText(retailer.get(SessionManagerRetailer.KEY_MOBILE));
        ((TextView) findViewById(R.id.textViewRetailerEmail)).setText(retailer.get(SessionManagerRetailer.KEY_EMAIL));
    }
}
