/*
 * Shows the signed-in rider's profile, filled from the values SessionManager stores, and lets the
 * name, email and mobile be sent back to the server. onCreate binds the views, applies the custom
 * font, calls setSessionData to fill the fields and the stored photo, and wires the click
 * handlers. Choosing the save menu item runs submitForm. submitForm calls isValidForm, which
 * copies the trimmed inputs into the name, email and mobile fields, then posts them with Volley.
 * On a success reply the session is updated and setSessionData runs again, so the screen shows
 * what was saved. One AlertDialog.Builder is shared by every message, so each use sets both title
 * and message first.
 */
package com.torvavex.bikerider.pilot;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {

    // GUI Declaration
    ImageView imageViewProfilePhoto;
    /**
     * Only name, email and mobile are read back for submission; the vehicle and licence fields are
     * filled from the session for display only.
     */
    EditText editTextProfileName, editTextProfileEmail, editTextProfileMobile, editTextProfilePassword;
    EditText editTextProfileVehicleType, editTextProfileVehicleNumber, editTextProfileDrivingLicense;
    Button buttonProfileSubmit;
    Typeface typeface;
    ProgressDialog progressDialog;
    /**
     * Created in onCreate after setSessionData and reused by validation and both network
     * callbacks; its title and message are overwritten on every use.
     */
    AlertDialog.Builder builder;

    // Value Declaration
    String name = "", email = "", mobile = "";
    /**
     * name, email and mobile above are filled by isValidForm and read by getParams when Volley
     * builds the POST body, so they must be set before the request is queued. The endpoint is the
     * shared base URL plus the edit-profile script.
     */
    String url = MyConfig.URL + "editprofile.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Set custom font in text actionbar
        SpannableString spannableString = new SpannableString("Profile");
        // The span runs from index 0 to the full length, so the whole title is drawn in
        // MyConfig.FONT through TypefaceSpan.
        spannableString.setSpan(new TypefaceSpan(this, MyConfig.FONT), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(spannableString);

        imageViewProfilePhoto = findViewById(R.id.imageViewProfilePhoto);
        editTextProfileName = findViewById(R.id.editTextProfileName);
        editTextProfileEmail = findViewById(R.id.editTextProfileEmail);
        editTextProfileMobile = findViewById(R.id.editTextProfileMobile);
        editTextProfilePassword = findViewById(R.id.editTextProfilePassword);
        editTextProfileVehicleType = findViewById(R.id.editTextProfileVehicleType);
        editTextProfileVehicleNumber = findViewById(R.id.editTextProfileVehicleNumber);
        editTextProfileDrivingLicense = findViewById(R.id.editTextProfileDrivingLicense);
        buttonProfileSubmit = findViewById(R.id.buttonProfileSubmit);

        // Reference to a font from the assets folder.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/" + MyConfig.FONT);
        // The typeface is loaded from assets under fonts/ with the same MyConfig.FONT name used
        // for the title, and applied to every input and to the button.
        editTextProfileName.setTypeface(typeface);
        editTextProfileEmail.setTypeface(typeface);
        editTextProfileMobile.setTypeface(typeface);
        editTextProfilePassword.setTypeface(typeface);
        editTextProfileVehicleType.setTypeface(typeface);
        editTextProfileVehicleNumber.setTypeface(typeface);
        editTextProfileDrivingLicense.setTypeface(typeface);
        buttonProfileSubmit.setTypeface(typeface);

        // Must run after the findViewById calls above, since it writes into those views.
        setSessionData();

        builder = new AlertDialog.Builder(this);

        myClickListener();
    }

    /**
     * Reads the stored user map from a fresh SessionManager and copies each value into its view; a
     * key that is absent gives null, which setText shows as empty text. The photo entry holds a
     * directory, passed to loadImageFromStorage to load profile.jpg from it. Also called after a
     * successful update, so the screen reflects what the session now holds.
     */
    public void setSessionData() {
        // Session class instance
        SessionManager session = new SessionManager(getApplicationContext());
        // get user data from session
        HashMap<String, String> user = session.getUserDetails();
        String nameVal = user.get("name");
        String emailVal = user.get("email");
        String mobileVal = user.get("mobile");
        editTextProfileName.setText(nameVal);
        editTextProfileEmail.setText(emailVal);
        editTextProfileMobile.setText(mobileVal);
        String vehicleTypeVal = user.get("vehicletype");
        editTextProfileVehicleType.setText(vehicleTypeVal);
        String vehicleNoVal = user.get("vehicleNo");
        editTextProfileVehicleNumber.setText(vehicleNoVal);
        String drivingLicenseVal = user.get("drivinglicense");
        editTextProfileDrivingLicense.setText(drivingLicenseVal);

        Log.e("ProfileActivity", user.get("photo"));
        loadImageFromStorage(user.get("photo"));
    }

    /**
     * Tapping the password field does not edit it here but opens ResetPasswordProfileActivity; the
     * button calls SessionManager.logoutUser.
     */
    public void myClickListener() {

        editTextProfilePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProfileActivity.this, ResetPasswordProfileActivity.class);
                startActivity(intent);
            }
        });

        buttonProfileSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SessionManager session = new SessionManager(ProfileActivity.this);
                session.logoutUser();
            }
        });

    }

    /**
     * Copies the trimmed name, email and mobile into fields, then checks them in order and stops
     * at the first failure, showing one dialog and returning false. For example, a name of three
     * spaces trims to empty, so the name message is shown and email and mobile are not checked.
     * The format checks in MyConfig.myEmailValid and myMobileValid run only after the matching
     * emptiness check passes.
     */
    public boolean isValidForm() {

        // Receive the three principal values
        name = editTextProfileName.getText().toString().trim();
        email = editTextProfileEmail.getText().toString().trim();
        mobile = editTextProfileMobile.getText().toString().trim();

        if (name.isEmpty()) {
            // The title is cleared because the shared builder may still carry a title such as
            // Success or Error from an earlier dialog.
            builder.setTitle("");
            builder.setMessage("Name should not be blank");
            MyConfig.myDialogDisplay(builder);
            return false;
        } else if (email.isEmpty()) {
            builder.setTitle("");
            builder.setMessage("Email should not be blank");
            MyConfig.myDialogDisplay(builder);
            return false;
        } else if (!MyConfig.myEmailValid(email)) {
            builder.setTitle("");
            builder.setMessage("Invalid email address");
            MyConfig.myDialogDisplay(builder);
            return false;
        } else if (mobile.isEmpty()) {
            builder.setTitle("");
            builder.setMessage("Mobile should not be blank");
            MyConfig.myDialogDisplay(builder);
            return false;
        } else if (!MyConfig.myMobileValid(mobile)) {
            builder.setTitle("");
            builder.setMessage("Invalid mobile number");
            MyConfig.myDialogDisplay(builder);
            return false;
        }
        return true;
    }

    // Sending parameter using POST method to server
    public void submitForm() {
        // When validation fails nothing is sent and no progress dialog appears; isValidForm has
        // already told the user why.
        if (isValidForm()) {

            // Showing progress form
            progressDialog = ProgressDialog.show(this, "Please wait...", "processing...", false, false);

            // The progress dialog is not cancelable, so it stays until one of the two listeners
            // below dismisses it; each path dismisses it before showing its own dialog.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Disimissing the progress form after getting the response
                            progressDialog.dismiss();

                            // The reply must be a JSON array whose first object carries a code
                            // string. A reply that is not an array, is empty, or lacks the code or
                            // any field read below throws JSONException and ends in the generic
                            // failure dialog.
                            try {
                                // Converting Array to JSONArray
                                JSONArray jsonArray = new JSONArray(response);
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                String code = jsonObject.getString("code");

                                // Unlike the two codes below, success is matched case-sensitively.
                                // The saved values come back under upper-case keys and are written
                                // to the session first, so the following setSessionData call
                                // reloads the fields from the updated session.
                                if (code.equals("success")) {
                                    String NAME = jsonObject.getString("NAME");
                                    String MOBILE = jsonObject.getString("MOBILE");
                                    String EMAIL = jsonObject.getString("EMAIL");

                                    SessionManager session = new SessionManager(ProfileActivity.this);
                                    session.updateProfile(NAME, MOBILE, EMAIL);

                                    setSessionData();

                                    builder.setTitle("Success");
                                    builder.setMessage("Your profile details have been successfully updated.");
                                    MyConfig.myDialogDisplay(builder);

                                } else if (code.equalsIgnoreCase("email_exists")) {

                                    // Both duplicate codes show the server's own message text
                                    // rather than a fixed one.
                                    String message = jsonObject.getString("message");

                                    builder.setTitle("Error");
                                    builder.setMessage(message);
                                    MyConfig.myDialogDisplay(builder);
                                } else if (code.equalsIgnoreCase("mobile_exists")) {
                                    String message = jsonObject.getString("message");
                                    builder.setTitle("Error");
                                    builder.setMessage(message);
                                    MyConfig.myDialogDisplay(builder);
                                } else {
                                    builder.setTitle("Failed!");
                                    builder.setMessage("Sorry, something went wrong. Please try again.");
                                    MyConfig.myDialogDisplay(builder);
                                }
                            } catch (JSONException e) {
                                builder.setTitle("Failed!");
                                builder.setMessage("Sorry, something went wrong. Please try again.");
                                MyConfig.myDialogDisplay(builder);
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Dismissing the progress dialog and showing the error
                            progressDialog.dismiss();

                            // Timeouts and HTTP errors land here and show the same generic failure
                            // as an unrecognised code.
                            builder.setTitle("Failed!");
                            builder.setMessage("Sorry, something went wrong. Please try again.");
                            MyConfig.myDialogDisplay(builder);
                            error.printStackTrace();
                        }
                    }) {
                // Called by Volley when it builds the form body, so it reads the values captured
                // by the latest isValidForm call; the id comes from SessionManager.getId().
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    map.put("id", SessionManager.getId());
                    map.put("name", name);
                    map.put("email", email);
                    map.put("mobile", mobile);
                    return map;
                }
            };

            // A 30000 ms timeout with zero retries means the POST is sent once; the backoff
            // multiplier has no effect when no retry happens.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Hands the request to MySingleton; the listeners above run once it completes or
            // fails.
            MySingleton.myGetMySingleton(ProfileActivity.this).myAddToRequest(stringRequest);

        }
    }

    /**
     * Opens profile.jpg inside the given directory and decodes it into the image view. A missing
     * or unreadable file throws IOException, which is only printed, so the view keeps what the
     * layout set. If the bytes cannot be decoded, decodeStream returns null and the view is given
     * no bitmap.
     */
    private void loadImageFromStorage(String path) {
        try {
            File f = new File(path, "profile.jpg");
            FileInputStream stream = new FileInputStream(f);
            Bitmap b = BitmapFactory.decodeStream(stream);
            stream.close();
            imageViewProfilePhoto.setImageBitmap(b);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The home arrow closes the screen, and the save item hides the keyboard before calling
     * submitForm. Other items fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.item_menu_save:
                MyConfig.hideKeyBoard(ProfileActivity.this);
                submitForm();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
