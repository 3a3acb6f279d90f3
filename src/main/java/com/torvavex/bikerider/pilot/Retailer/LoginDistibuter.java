/*
 * Logs a retailer in by taking a mobile number and password, checking them on the device, posting
 * them to the login endpoint and, on a "success" reply, saving the session and opening the
 * dashboard. onCreate binds the views, applies the font, creates the session manager and then
 * wires the button. Each click runs submitForm, which first calls isValidForm; that check also
 * fills the mobile and password fields, which getParams later reads when the request is sent. A
 * subclass can change the endpoint through loginUrl and the success step through loginSuccess.
 */
package com.torvavex.bikerider.pilot.Retailer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torvavex.bikerider.pilot.MyConfig;
import com.torvavex.bikerider.pilot.MySingleton;
import com.torvavex.bikerider.pilot.R;
import com.torvavex.bikerider.pilot.SessionManagerRetailer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginDistibuter extends AppCompatActivity {
    SessionManagerRetailer sessionManagerRetailer;

    TextInputLayout textInputLayoutLoginMobile,textInputLayoutLoginPassword;
    EditText editTextLoginMobile,editTextLoginPassword;
    Button buttonLoginSubmit;
    /**
     * Set by isValidForm on every submit and read by getParams when Volley builds the request
     * body, so they must be filled before the request is queued.
     */
    String mobile,password;
    /**
     * Protected so a subclass can point the same form at another endpoint; submitForm posts to
     * whatever value this holds.
     */
    protected String loginUrl= MyConfig.URL+"loginretailer.php";
    String url_device= MyConfig.URL+"retailerdeviceid.php";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_distibuter);
        textInputLayoutLoginMobile=findViewById(R.id.textInputLayoutLoginMobile);
        textInputLayoutLoginPassword=findViewById(R.id.textInputLayoutLoginPassword);
        editTextLoginMobile=findViewById(R.id.editTextLoginMobile);
        editTextLoginPassword=findViewById(R.id.editTextLoginPassword);
        buttonLoginSubmit=findViewById(R.id.buttonLoginSubmit);
        //font set
        Typeface typeface=Typeface.createFromAsset(getAssets(),"fonts/"+MyConfig.FONT);
        textInputLayoutLoginMobile.setTypeface(typeface);
        textInputLayoutLoginPassword.setTypeface(typeface);
        editTextLoginMobile.setTypeface(typeface);
        editTextLoginPassword.setTypeface(typeface);
        buttonLoginSubmit.setTypeface(typeface);
        //set session
        sessionManagerRetailer=new SessionManagerRetailer(this);
        //button listener
        buttonListener();
    }

    public void buttonListener(){
        buttonLoginSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitForm();
            }
        });
    }

    /**
     * Checks stop at the first failure: mobile is tested for emptiness and then format, password
     * only for emptiness, and the failing field gets an error and focus. For example, a mobile of
     * three spaces trims to empty, shows "Please enter mobile number" and returns false without
     * looking at the password.
     */
    public boolean isValidForm(){
         mobile=editTextLoginMobile.getText().toString().trim();
         password=editTextLoginPassword.getText().toString().trim();

        if(mobile.isEmpty()){
            textInputLayoutLoginMobile.setError("Please enter mobile number");
            editTextLoginMobile.setFocusableInTouchMode(true);
            editTextLoginMobile.requestFocus();
            return false;
        }
        else if(!MyConfig.myMobileValid(mobile)){
            textInputLayoutLoginMobile.setError("Invalid mobile number");
            editTextLoginMobile.setFocusableInTouchMode(true);
            editTextLoginMobile.requestFocus();
            return false;
        }
        else{
            // Clearing and disabling the error removes a message left over from an earlier failed
            // attempt.
            textInputLayoutLoginMobile.setError(null);
            textInputLayoutLoginMobile.setErrorEnabled(false);
        }
        if(password.isEmpty()){
            textInputLayoutLoginPassword.setError("Please enter password");
            editTextLoginPassword.setFocusableInTouchMode(true);
            editTextLoginPassword.requestFocus();
            return false;
        }
        else{
            textInputLayoutLoginPassword.setError(null);
            textInputLayoutLoginPassword.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Called with the reply's element 0 when the code is "success". The pilot login
     * (LoginActivity) reuses this screen and replaces only this step.
     */
    protected void loginSuccess(JSONObject jsonObject) throws JSONException {
        // A missing key throws JSONException, which the caller's catch turns into the generic
        // toast, so no session is created and no screen opens.
        String ID=jsonObject.getString("ID");
        String NAME=jsonObject.getString("NAME");
        String MOBILE=jsonObject.getString("MOBILE");
        String EMAIL=jsonObject.getString("EMAIL");

        //login session
        sessionManagerRetailer.createLoginSession(ID,NAME,MOBILE,EMAIL);

        Intent intent = new Intent(LoginDistibuter.this, RetailerDashboardActivity.class);
        // Clearing the task removes this login screen from the back stack, so pressing back on the
        // dashboard does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void submitForm(){
        if(isValidForm()) {
            // The dialog cannot be cancelled by the user, so both the response and the error
            // listener dismiss it.
            final ProgressDialog progressDialog = ProgressDialog.show(this,null,"Authenticating...",false,false);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, loginUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("osan", response);
                    MyConfig.hideKeyBoard(LoginDistibuter.this);
                    progressDialog.dismiss();
                    JSONObject jsonObject;
                    try {
                        // The reply must be a JSON array whose first element carries "code";
                        // non-JSON text or an empty array throws and ends in the catch below.
                        JSONArray jsonArray=new JSONArray(response);
                        jsonObject=jsonArray.getJSONObject(0);

                        // Any code other than "success" shows the same generic message, and the
                        // rest of the reply is not shown to the user.
                        if(jsonObject.getString("code").equals("success")){
                            loginSuccess(jsonObject);
                        }
                        else{
                            Toast.makeText(LoginDistibuter.this, "Sorry, something went wrong", Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        Toast.makeText(LoginDistibuter.this, "Sorry, something went wrong", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    Toast.makeText(LoginDistibuter.this, "Sorry, something went wrong", Toast.LENGTH_SHORT).show();
                    error.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("mobile", mobile);
                    params.put("password", password);
                    return params;
                }
            };

            // A 30-second timeout with zero retries, so a slow server gives one error callback
            // instead of a repeated login post.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Requests are queued through the shared singleton, so the listeners above run later,
            // after this method has returned.
            MySingleton.myGetMySingleton(this).myAddToRequest(stringRequest);
        }
    }

}
