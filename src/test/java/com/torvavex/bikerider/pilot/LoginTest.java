/*
 * Drives the pilot and retailer login screens, which share field and button ids. The form is
 * filled and submitted, the stub backend checks the credentials, and a match starts the next
 * screen while a refusal or unreadable reply only shows a toast. A pilot login writes the session,
 * and the retailer dashboard built from its started intent shows the retailer's details.
 * Validation runs before any request and checks the mobile number first, then the password.
 */
package com.torvavex.bikerider.pilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;

import com.torvavex.bikerider.pilot.Retailer.LoginDistibuter;
import com.torvavex.bikerider.pilot.Retailer.RetailerDashboardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    /**
     * Works for any activity that uses the login layout ids. It is static so that ProfileTest can
     * log in with a changed password. It returns as soon as the click is made, while the reply
     * arrives later on the main looper.
     */
    static <T extends Activity> T submit(Class<T> screen, String mobile, String password) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        type(activity, R.id.editTextLoginMobile, mobile);
        type(activity, R.id.editTextLoginPassword, password);
        activity.findViewById(R.id.buttonLoginSubmit).performClick();
        return activity;
    }

    /**
     * peek leaves the intent queued while waiting, and nextStarted then takes it.
     */
    Intent waitForStart() throws Exception {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return nextStarted();
    }

    @Test
    public void pilotLoginOpensTheSessionAndMainScreen() throws Exception {
        submit(LoginActivity.class, "9876543210", "ravi123");
        Intent main = waitForStart();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK clears the existing task when the main screen starts, so the
        // login screen does not remain beneath it.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        SessionManager session = new SessionManager(app);
        assertTrue(session.isLoggedIn());
        // getId is static and returns the id stored by createLoginSession.
        assertEquals("1", SessionManager.getId());
        assertEquals("DL01AB1234", session.getUserDetails().get("vehicleNo"));
    }

    @Test
    public void aRefusedOrUnreadableLoginOnlyShowsTheToast() throws Exception {
        // A wrong password gets the toast and writes no session.
        submit(LoginActivity.class, "9876543210", "wrong");
        waitFor(() -> "Sorry, something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new SessionManager(app).isLoggedIn());

        // A body that is not JSON gives the retailer screen the same toast and starts nothing.
        replyWith("<html>Server error</html>");
        // Clears the earlier toast so the wait below cannot pass on the first failure.
        ShadowToast.reset();
        submit(LoginDistibuter.class, "9000000001", "gupta123");
        waitFor(() -> "Sorry, something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, nextStarted());
    }

    @Test
    public void retailerLoginReachesTheDashboard() throws Exception {
        submit(LoginDistibuter.class, "9000000001", "gupta123");
        Intent dashboard = waitForStart();
        assertEquals(RetailerDashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(RetailerDashboardActivity.class, dashboard).setup().get();
        assertEquals("Gupta Stores", text(activity, R.id.textViewRetailerName));
        assertEquals("9000000001", text(activity, R.id.textViewRetailerMobile));
        assertEquals("gupta@example.com", text(activity, R.id.textViewRetailerEmail));
    }

    @Test
    public void pilotLoginLeadsToRegistrationAndRetailerLogin() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.buttonLoginRegister).performClick();
        assertEquals(RegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
        activity.findViewById(R.id.buttonLoginRetailer).performClick();
        assertEquals(LoginDistibuter.class.getName(), nextStarted().getComponent().getClassName());
        // The retailer screen uses the same layout but hides the register button.
        View hidden = Robolectric.buildActivity(LoginDistibuter.class).setup().get().findViewById(R.id.buttonLoginRegister);
        assertEquals(View.GONE, hidden.getVisibility());
    }

    @Test
    public void loginChecksMobileThenPassword() {
        // With both fields empty only the mobile error is set, because the password is not checked
        // until the mobile number passes.
        LoginActivity activity = submit(LoginActivity.class, "", "");
        TextInputLayout mobile = activity.findViewById(R.id.textInputLayoutLoginMobile);
        TextInputLayout password = activity.findViewById(R.id.textInputLayoutLoginPassword);
        assertEquals("Please enter mobile number", mobile.getError().toString());
        assertEquals(null, password.getError());

        // isValidForm is called directly, so the errors can be checked without sending a request.
        type(activity, R.id.editTextLoginMobile, "98x");
        assertFalse(activity.isValidForm());
        assertEquals("Invalid mobile number", mobile.getError().toString());

        // A valid mobile number clears its own error, and the check moves on to the password.
        type(activity, R.id.editTextLoginMobile, "9876543210");
        assertFalse(activity.isValidForm());
        assertEquals(null, mobile.getError());
        assertEquals("Please enter password", password.getError().toString());
    }
}
