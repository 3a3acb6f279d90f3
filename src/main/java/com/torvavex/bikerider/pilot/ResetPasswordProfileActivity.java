/*
 * Lets the signed-in pilot set a new password. The screen checks the two fields locally, then
 * posts the pilot id and the password through the shared Volley queue. The password field is
 * filled by isValidForm and read later by getParams, so validation must run before the request is
 * queued. A reply counts as success only when it is a JSON array whose first object has code
 * "success". Every other outcome shows the same failure dialog and leaves the screen open.
 */
package com.torvavex.bikerider.pilot;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Changes the signed-in pilot's password: a new password typed twice, posted to
 * resetpassword.php. Opened from the profile's password field.
 */
public class ResetPasswordProfileActivity extends AppCompatActivity {

    EditText editTextResetPassword, editTextResetConfirmPassword;
    ProgressDialog progressDialog;
    /**
     * Holds the trimmed password between validation and the request. getParams reads it when
     * Volley builds the body, not when the request is created.
     */
    String password = "";
    String url = MyConfig.URL + "resetpassword.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password_profile);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Change Password");

        editTextResetPassword = findViewById(R.id.editTextResetPassword);
        editTextResetConfirmPassword = findViewById(R.id.editTextResetConfirmPassword);
        findViewById(R.id.buttonResetPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyConfig.hideKeyBoard(ResetPasswordProfileActivity.this);
                submitForm();
            }
        });
    }

    /**
     * Both fields are required and must be equal; the first failure shows one dialog.
     */
    public boolean isValidForm() {
        // Trimming means a password of only spaces counts as blank, and leading or trailing spaces
        // are never sent.
        password = editTextResetPassword.getText().toString().trim();
        String confirmPassword = editTextResetConfirmPassword.getText().toString().trim();

        if (password.isEmpty()) {
            MyConfig.myDialogDisplay(this, "", "Password should not be blank");
            return false;
        } else if (confirmPassword.isEmpty()) {
            MyConfig.myDialogDisplay(this, "", "Confirm password should not be blank");
            return false;
        } else if (!password.equals(confirmPassword)) {
            MyConfig.myDialogDisplay(this, "", "Passwords do not match");
            return false;
        }
        return true;
    }

    public void submitForm() {
        if (isValidForm()) {
            // Not cancellable, so the button cannot be pressed again while the request is in
            // flight. Both listeners dismiss it.
            progressDialog = ProgressDialog.show(this, "Please wait...", "processing...", false, false);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressDialog.dismiss();
                            try {
                                // An empty array, a non-array reply or a missing "code" key throws
                                // JSONException and falls through to the failure dialog.
                                String code = new JSONArray(response).getJSONObject(0).getString("code");
                                if (code.equals("success")) {
                                    // OK closes the screen.
                                    new AlertDialog.Builder(ResetPasswordProfileActivity.this)
                                            .setTitle("Success")
                                            .setMessage("Your password has been changed.")
                                            .setCancelable(false)
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    finish();
                                                }
                                            })
                                            .show();
                                    // Returning here skips the failure dialog below, which is
                                    // reached by a non-success code and by any parse error alike.
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            showFailure();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressDialog.dismiss();
                            showFailure();
                            error.printStackTrace();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<>();
                    // The id comes from the static session preferences.
                    map.put("id", SessionManager.getId());
                    map.put("password", password);
                    return map;
                }
            };
            // The timeout is 30 seconds with zero retries, so a slow server never gets the
            // password change posted twice.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The shared queue is built on the application context, so a response can arrive after
            // this screen has closed.
            MySingleton.myGetMySingleton(this).myAddToRequest(stringRequest);
        }
    }

    private void showFailure() {
        MyConfig.myDialogDisplay(this, "Failed!", "Sorry, something went wrong. Please try again.");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's Up arrow simply closes the screen without any request.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
