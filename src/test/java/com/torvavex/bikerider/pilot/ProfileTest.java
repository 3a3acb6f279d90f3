/*
 * Covers the pilot profile and password-change screens for the seeded pilot. The profile fields
 * fill from the session, and saving posts the edits to the backend, whose reply decides both the
 * dialog message and whether the session takes the new values. Results of validation and saving
 * are read from the latest dialog's message. Logging out clears the session, and a changed
 * password is proven by logging in with it.
 */
package com.torvavex.bikerider.pilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

public class ProfileTest extends AppTest {

    /**
     * Signs in before the activity is built, since the fields are filled from the session when it
     * is created.
     */
    private ProfileActivity profile() {
        logIn();
        return Robolectric.buildActivity(ProfileActivity.class).setup().get();
    }

    /**
     * Saves through the options menu item, then waits for the dialog message that the reply
     * produces.
     */
    private void save(ProfileActivity activity, String expectedMessage) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.item_menu_save);
        waitFor(() -> expectedMessage.equals(dialogMessage()));
    }

    @Test
    public void savedProfileReachesBackendAndSession() throws Exception {
        // The session's "photo" value is used as a directory. A small JPEG written there as
        // profile.jpg before the screen opens lets the test check that the image view gets a
        // drawable.
        File photo = new File(logIn().getUserDetails().get("photo"), "profile.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ProfileActivity activity = profile();
        assertNotNull(((ImageView) activity.findViewById(R.id.imageViewProfilePhoto)).getDrawable());
        assertEquals("Ravi Kumar", text(activity, R.id.editTextProfileName));
        assertEquals("DL0420110012345", text(activity, R.id.editTextProfileDrivingLicense));

        type(activity, R.id.editTextProfileName, "Ravi K. Singh");
        type(activity, R.id.editTextProfileMobile, "9876500000");
        save(activity, "Your profile details have been successfully updated.");
        // Driver 1 is the first entry in the stub's driver list, so the new name is read there;
        // the new mobile number also reaches the session.
        assertEquals("Ravi K. Singh", backend.drivers.get(0).get("name").getAsString());
        assertEquals("9876500000", new SessionManager(app).getUserDetails().get("mobile"));
    }

    @Test
    public void anotherDriversEmailOrABadReplyIsRefused() throws Exception {
        ProfileActivity activity = profile();
        // This address belongs to the other seeded driver. The save is refused and the session
        // keeps the old email.
        type(activity, R.id.editTextProfileEmail, "suresh@example.com");
        save(activity, "This email address is already registered");
        assertEquals("ravi@example.com", new SessionManager(app).getUserDetails().get("email"));

        // The same activity is saved again against a body that is not JSON and must show the
        // generic error message.
        replyWith("not json");
        save(activity, "Sorry, something went wrong. Please try again.");
    }

    @Test
    public void profileChecksNameEmailThenMobile() {
        ProfileActivity activity = profile();
        // Each row gives name, email, mobile and the expected message. The third row has an empty
        // mobile but still gets the email error, which shows that the email format is checked
        // before the mobile.
        String[][] cases = {
                {"", "a@b.com", "9876543210", "Name should not be blank"},
                {"Ravi", "", "9876543210", "Email should not be blank"},
                {"Ravi", "a@b", "", "Invalid email address"},
                {"Ravi", "a@b.com", "", "Mobile should not be blank"},
                {"Ravi", "a@b.com", "98x", "Invalid mobile number"},
        };
        for (String[] c : cases) {
            type(activity, R.id.editTextProfileName, c[0]);
            type(activity, R.id.editTextProfileEmail, c[1]);
            type(activity, R.id.editTextProfileMobile, c[2]);
            // isValidForm shows the dialog itself, so its message can be read right after the
            // call.
            assertFalse(activity.isValidForm());
            assertEquals(c[3], dialogMessage());
        }
    }

    @Test
    public void logoutClearsTheSessionAndOpensLogin() {
        ProfileActivity activity = profile();
        // Tapping the password field opens the reset screen instead of editing the field.
        activity.findViewById(R.id.editTextProfilePassword).performClick();
        assertEquals(ResetPasswordProfileActivity.class.getName(), nextStarted().getComponent().getClassName());

        // This button logs out: it starts LoginActivity with FLAG_ACTIVITY_NEW_TASK, clears the
        // session and leaves the static id null.
        activity.findViewById(R.id.buttonProfileSubmit).performClick();
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(new SessionManager(app).isLoggedIn());
        assertEquals(null, SessionManager.getId());
    }

    @Test
    public void changedPasswordLogsIn() throws Exception {
        // The reset screen sends its request for the signed-in pilot, so a session is needed
        // first.
        logIn();
        ResetPasswordProfileActivity activity = Robolectric.buildActivity(ResetPasswordProfileActivity.class).setup().get();
        activity.findViewById(R.id.buttonResetPassword).performClick();
        assertEquals("Password should not be blank", dialogMessage());
        type(activity, R.id.editTextResetPassword, "secret9");
        type(activity, R.id.editTextResetConfirmPassword, "secret8");
        activity.findViewById(R.id.buttonResetPassword).performClick();
        assertEquals("Passwords do not match", dialogMessage());

        type(activity, R.id.editTextResetConfirmPassword, "secret9");
        activity.findViewById(R.id.buttonResetPassword).performClick();
        waitFor(() -> "Your password has been changed.".equals(dialogMessage()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // Logging in with the new password reaches MainActivity, which proves that the stub
        // backend stored the change.
        LoginTest.submit(LoginActivity.class, "9876543210", "secret9");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
