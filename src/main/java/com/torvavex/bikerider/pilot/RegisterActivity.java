/*
 * Collects a new driver's details, validates them and posts them to the registration script, then
 * acts on the code in the server's JSON reply. Vehicle type is picked from a dialog that stores a
 * code in vehicleType, and validRegisterActivity copies the other inputs into string fields. The
 * submit button runs that validation and, if it passes, starts an AsyncTask. Its background step
 * sends the fields through RequestHandler.sendPostRequest. Its UI step shows a success dialog,
 * puts a duplicate-field error on the matching input, or shows a toast. At start the screen also
 * asks for external storage read permission if it is not already granted.
 */
package com.torvavex.bikerider.pilot;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.net.URISyntaxException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

    // GUI Declaration
    EditText etName, eMobile, eEmail, etAadhar, etCity, etAddress, etVehicleType, etVehicleNo, etDl;
    /**
     * Each TextInputLayout wraps the matching EditText; only the mobile and email layouts ever
     * have errors set, by validation and by the server reply.
     */
    TextInputLayout tiName, tiMobile, tiEmail, tiAadhar, tiCity, tiAddress, tiVehicleType, tiVehicleNo, tiDl;
    Button buttonSubmit;

    // Declaration
    String name = "", mobile = "", email = "", city = "", address = "", aadhar = "", dlNo = "", vehicleType = "", vehicleNo = "";
    /**
     * The string fields above are the values sent to the server. validRegisterActivity fills all
     * of them except vehicleType, which only the vehicle type dialog sets. The endpoint is the
     * shared base URL plus the add-driver script.
     */
    String url = MyConfig.URL + "adddriver.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Register");

        tiName = findViewById(R.id.tiName);
        tiMobile = findViewById(R.id.tiMobile);
        tiEmail = findViewById(R.id.tiEmail);
        tiAadhar = findViewById(R.id.tiAadhar);
        tiCity = findViewById(R.id.tiCity);
        tiAddress = findViewById(R.id.tiAddress);
        tiVehicleType = findViewById(R.id.tiVehicleType);
        tiVehicleNo = findViewById(R.id.tiVehicleNo);
        tiDl = findViewById(R.id.tiDl);

        etName = findViewById(R.id.etName);
        eMobile = findViewById(R.id.eMobile);
        eEmail = findViewById(R.id.eEmail);
        etAadhar = findViewById(R.id.etAadhar);
        etCity = findViewById(R.id.etCity);
        etAddress = findViewById(R.id.etAddress);
        etVehicleType = findViewById(R.id.etVehicleType);
        etVehicleNo = findViewById(R.id.etVehicleNo);
        etDl = findViewById(R.id.etDl);
        buttonSubmit = findViewById(R.id.buttonSubmit);

        // Both calls only attach click handlers, so nothing is validated or sent until the user
        // taps. After that, if read access to external storage is missing, the system prompt is
        // requested with request code 1.
        listener();
        uploadForm();

        // check for external storage read permission
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            //reading permission not granted
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    1);
        }

    }

    /**
     * Only the home arrow is handled, and it closes the screen; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Set Listener
     */
    private void listener() {
        // Vehicle Type
        etVehicleType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The four labels map by position to the codes stored in vehicleType. For example,
                // tapping the second entry stores ERICKSHAW while the field shows e-Rickshaw.
                // Validation checks vehicleType rather than the field text, so a type counts only
                // once it has been chosen here.
                CharSequence[] items = {"Bike", "e-Rickshaw", "Bicycle", "Car"};

                AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
                builder.setTitle("Vehicle Type");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        switch (position) {
                            case 0:
                                vehicleType = "BIKE";
                                etVehicleType.setText("Bike");
                                break;
                            case 1:
                                vehicleType = "ERICKSHAW";
                                etVehicleType.setText("e-Rickshaw");
                                break;
                            case 2:
                                vehicleType = "BICYCLE";
                                etVehicleType.setText("Bicycle");
                                break;
                            case 3:
                                vehicleType = "CAR";
                                etVehicleType.setText("Car");
                                break;
                        }
                    }
                });
                builder.show();
            }
        });
    }


    /**
     * Check the valid user data
     *
     * @return True/False
     */
    public boolean validRegisterActivity() {
        // Every input except vehicle type is re-read and trimmed on each call, overwriting values
        // from earlier attempts; vehicleType keeps the last dialog choice.
        name = etName.getText().toString().trim();
        mobile = eMobile.getText().toString().trim();
        email = eEmail.getText().toString().trim();
        aadhar = etAadhar.getText().toString().trim();
        city = etCity.getText().toString().trim();
        address = etAddress.getText().toString().trim();

        vehicleNo = etVehicleNo.getText().toString().trim();
        dlNo = etDl.getText().toString().trim();

        // Checks run in order and return false at the first failure. Missing values show a short
        // toast, while a bad mobile or email format sets an inline error on its layout and moves
        // focus to that input.
        if (name.isEmpty()) {
            Toast.makeText(this, "Please enter name", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (mobile.isEmpty()) {
            Toast.makeText(this, "Please enter mobile", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!MyConfig.myMobileValid(mobile)) {
            tiMobile.setError("Invalid mobile number");
            eMobile.setFocusableInTouchMode(true);
            eMobile.requestFocus();
            return false;
        } else if (mobile.length() != 10) {
            // Whatever myMobileValid accepts must also be exactly 10 characters long; a
            // 12-character value reaching this check, for example, gets this message.
            tiMobile.setError("Only 10 digits mobile number allowed");
            eMobile.setFocusableInTouchMode(true);
            eMobile.requestFocus();
            return false;
        } else {
            // Reaching this branch clears any earlier mobile error, so a corrected number no
            // longer shows it.
            tiMobile.setError(null);
            tiMobile.setErrorEnabled(false);
        }

        // Email is optional: an empty value skips the format check and leaves the email layout
        // untouched.
        if (!email.equalsIgnoreCase("")) {
            if (!MyConfig.myEmailValid(email)) {
                tiEmail.setError("Invalid email address");
                eEmail.setFocusableInTouchMode(true);
                eEmail.requestFocus();
                return false;
            } else {
                tiEmail.setError(null);
                tiEmail.setErrorEnabled(false);
            }
        }

        if (aadhar.isEmpty()) {
            Toast.makeText(this, "Please enter Aadhar number", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (city.isEmpty()) {
            Toast.makeText(this, "Please enter city", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (address.isEmpty()) {
            Toast.makeText(this, "Please enter address", Toast.LENGTH_SHORT).show();
            return false;
        }

        // This checks the stored code from the dialog, not the text in the vehicle type field.
        if (vehicleType.equalsIgnoreCase("")) {
            Toast.makeText(this, "Please enter vehicle type", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (vehicleNo.equalsIgnoreCase("")) {
            Toast.makeText(this, "Please enter vehicle number", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (dlNo.equalsIgnoreCase("")) {
            Toast.makeText(this, "Please enter DL number", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * By clicking on #buttonSubmit, user can submit their data on server
     */
    public void uploadForm() {
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new Upload instance is built on every valid tap, since an AsyncTask instance
                // can be executed only once.
                if (validRegisterActivity()) {
                    //Creating the instance for AsyncTask class
                    class Upload extends AsyncTask<Void, Void, String> {
                        /**
                         * Kept so onPostExecute can dismiss the dialog that onPreExecute opened.
                         */
                        ProgressDialog loading;

                        /**
                         * before doInBackground
                         */
                        @Override
                        protected void onPreExecute() {
                            // Runs on the UI thread before the background step; the dialog is not
                            // cancelable, so it stays until onPostExecute dismisses it.
                            super.onPreExecute();

                            //Displaying a progress dialog while upload is going on
                            loading = ProgressDialog.show(RegisterActivity.this, "", "Processing...", false, false);
                        }

                        /**
                         * Sends the registration data to the server
                         */
                        @Override
                        protected String doInBackground(Void... params) {

                            //Creating a RequestHandler object
                            RequestHandler requestHandler = new RequestHandler();

                            // Runs off the UI thread and reads the fields that
                            // validRegisterActivity and the vehicle dialog set; the returned
                            // string is handed to onPostExecute.
                            HashMap<String, String> param = new HashMap<>();
                            param.put("retailer_id", "");
                            param.put("name", name);
                            param.put("mobile", mobile);
                            param.put("email", email);
                            param.put("city", city);
                            param.put("address", address);
                            param.put("aadhar", aadhar);
                            param.put("dlNo", dlNo);
                            param.put("vehicleType", vehicleType);
                            param.put("vehicleNo", vehicleNo);

                            return requestHandler.sendPostRequest(url, param);
                        }

                        /**
                         * Handles the server response
                         */
                        @Override
                        protected void onPostExecute(String s) {
                            // Runs on the UI thread with the string that doInBackground returned.
                            super.onPostExecute(s);

                            //Dismissing the progress dialog
                            loading.dismiss();

                            //Logging the response
                            Log.e("response", s);

                            // Parsing the string to JSONObject
                            try {
                                // Disable error because previously error set for mobile and email
                                tiMobile.setError(null);
                                tiMobile.setErrorEnabled(false);
                                tiEmail.setError(null);
                                tiEmail.setErrorEnabled(false);

                                // The reply must be a JSON array whose first object has a code
                                // string; the matching below ignores case.
                                JSONArray jsonArray = new JSONArray(s);
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                String code = jsonObject.getString("code");

                                if (code.equalsIgnoreCase("success")) {

                                    // OK closes this screen. Call opens the dialer with the
                                    // support number filled in, which does not place the call
                                    // itself.
                                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(RegisterActivity.this);
                                    builder.setTitle("Success!");
                                    builder.setMessage("Registration Successful ! Activation is pending. Please call on toll free no 1800 555 0100 for Activation.");
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    });

                                    builder.setNegativeButton("Call", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // startActivity throws when no app handles the dial
                                            // intent; that is caught and reported with a toast.
                                            try {
                                                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                                callIntent.setData(Uri.parse("tel:1800 555 0100"));
                                                startActivity(callIntent);  //this is the Intent to start another activity
                                            } catch (Exception activityException) {
                                                Toast.makeText(getApplicationContext(), "Calling system not found", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });

                                    android.support.v7.app.AlertDialog alert = builder.create();
                                    alert.show();
                                } else if (code.equalsIgnoreCase("email_exists")) {
                                    // The server's message becomes the inline error on the email
                                    // layout, and focus moves to the email input so it can be
                                    // changed.
                                    String message = jsonObject.getString("message");
                                    tiEmail.setError(message);
                                    eEmail.setFocusableInTouchMode(true);
                                    eEmail.requestFocus();
                                } else if (code.equalsIgnoreCase("mobile_exists")) {
                                    String message = jsonObject.getString("message");
                                    tiMobile.setError(message);
                                    eMobile.setFocusableInTouchMode(true);
                                    eMobile.requestFocus();
                                } else {
                                    // Any code other than the three above ends here.
                                    Toast.makeText(RegisterActivity.this, "Unsuccessful", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                // A reply that does not parse fails like an unknown code.
                                e.printStackTrace();
                                Toast.makeText(RegisterActivity.this, "Unsuccessful", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    Upload upload = new Upload();
                    upload.execute();

                }

            } // onClick()
        });
    }


    public String getStringImage(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }


    public String getFileName(Uri uri) throws URISyntaxException {
        String fileName = "";

        String[] columns = { OpenableColumns.DISPLAY_NAME };

        if(ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())){
            Cursor cursor = null;
            try{
                cursor = getContentResolver().query(
                        uri, columns, null, null, null);

                int column_index = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
                if(cursor.moveToFirst()) {
                    fileName = cursor.getString(column_index);
                }
            }catch (Exception e){
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }else if(uri.getScheme().equalsIgnoreCase("file")){
            fileName = uri.getLastPathSegment();
        }
        return fileName;
    }

}
