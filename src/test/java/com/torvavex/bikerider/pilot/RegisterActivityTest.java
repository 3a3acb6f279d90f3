/*
 * Covers pilot registration. fillForm types a full form and picks a vehicle type from a list
 * dialog, and submitting posts it to the stub backend. The reply leads to a success dialog, an
 * error on the mobile field, or an "Unsuccessful" toast. Validation stops at the first bad field:
 * mobile and email faults appear on their TextInputLayouts, others as toasts. The getFileName and
 * getStringImage helpers are checked directly.
 */
package com.torvavex.bikerider.pilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.util.Base64;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends AppTest {

    /**
     * vehicle is an index into the vehicle-type dialog list, and a negative value leaves the type
     * unpicked. The email field is left empty.
     */
    private RegisterActivity fillForm(String mobile, int vehicle) {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(activity, R.id.etName, "Kiran Rao");
        type(activity, R.id.eMobile, mobile);
        type(activity, R.id.etAadhar, "123412341234");
        type(activity, R.id.etCity, "Delhi");
        type(activity, R.id.etAddress, "12 Ring Road");
        type(activity, R.id.etVehicleNo, "DL05EF9012");
        type(activity, R.id.etDl, "DL0420150099999");
        if (vehicle >= 0) {
            activity.findViewById(R.id.etVehicleType).performClick();
            // Picks the list item at that index; index 1 shows "e-Rickshaw" and is sent to the
            // backend as "ERICKSHAW".
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(vehicle);
        }
        return activity;
    }

    /**
     * Returns null when the layout shows no error.
     */
    private static String error(RegisterActivity activity, int id) {
        CharSequence error = ((TextInputLayout) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void registrationStoresThePickedVehicleCodeAndOffersTheTollFreeCall() throws Exception {
        RegisterActivity activity = fillForm("9988776655", 1);
        assertEquals("e-Rickshaw", text(activity, R.id.etVehicleType));
        activity.findViewById(R.id.buttonSubmit).performClick();
        // The wait ends once the latest dialog is an AlertDialog, the kind that carries the
        // success message.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // The new driver is the third entry, after the two seeded ones, and it is stored with
        // status "pending".
        JsonObject driver = backend.drivers.get(2);
        assertEquals("9988776655", driver.get("mobile").getAsString());
        assertEquals("ERICKSHAW", driver.get("vehicletype").getAsString());
        assertEquals("pending", driver.get("status").getAsString());
        assertTrue(dialogMessage().startsWith("Registration Successful"));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(app).clearNextStartedActivities();
        // The negative button dials the toll-free number, and the positive one below finishes the
        // activity; the looper is idled after each click so the dialog's handlers run.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:1800 555 0100", dial.getDataString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRegisteredMobileIsMarkedOnTheMobileField() throws Exception {
        // This mobile number belongs to the seeded pilot. The error appears on the mobile field
        // and no driver is added, so the list stays at two.
        RegisterActivity activity = fillForm("9876543210", 0);
        activity.findViewById(R.id.buttonSubmit).performClick();
        waitFor(() -> error(activity, R.id.tiMobile) != null);
        assertEquals("This mobile number is already registered", error(activity, R.id.tiMobile));
        assertEquals(2, backend.drivers.size());
    }

    @Test
    public void anyOtherReplyCodeShowsUnsuccessful() throws Exception {
        // A reply whose code is not success gives the "Unsuccessful" toast.
        replyWith("[{\"code\":\"failed\"}]");
        fillForm("9988776655", 3).findViewById(R.id.buttonSubmit).performClick();
        waitFor(() -> "Unsuccessful".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aReplyWithoutACodeAlsoShowsUnsuccessful() throws Exception {
        // A reply element without any code takes the same path.
        replyWith("[{}]");
        fillForm("9988776655", 3).findViewById(R.id.buttonSubmit).performClick();
        waitFor(() -> "Unsuccessful".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void validationStopsAtTheFirstFault() {
        // "98765abc" fails as invalid before its length is checked; the next case, 11 digits,
        // fails only on length.
        RegisterActivity activity = fillForm("98765abc", 2);
        assertEquals(false, activity.validRegisterActivity());
        assertEquals("Invalid mobile number", error(activity, R.id.tiMobile));

        type(activity, R.id.eMobile, "98765432101");
        assertEquals(false, activity.validRegisterActivity());
        assertEquals("Only 10 digits mobile number allowed", error(activity, R.id.tiMobile));

        type(activity, R.id.eMobile, "9876543210");
        type(activity, R.id.eEmail, "not-an-email");
        assertEquals(false, activity.validRegisterActivity());
        assertNull(error(activity, R.id.tiMobile));
        assertEquals("Invalid email address", error(activity, R.id.tiEmail));

        // An empty email passes, while a city of a single space counts as blank and is reported by
        // a toast.
        type(activity, R.id.eEmail, "");
        type(activity, R.id.etCity, " ");
        assertEquals(false, activity.validRegisterActivity());
        assertEquals("Please enter city", ShadowToast.getTextOfLatestToast());

        // With every other field valid, the missing vehicle type is reported by a toast.
        RegisterActivity unpicked = fillForm("9876543210", -1);
        assertEquals(false, unpicked.validRegisterActivity());
        assertEquals("Please enter vehicle type", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileNameAndImageHelpers() throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // A file URI yields its last path segment, while a content URI with no provider behind it
        // yields an empty string.
        assertEquals("licence.jpg", activity.getFileName(Uri.parse("file:///sdcard/DCIM/licence.jpg")));
        assertEquals("", activity.getFileName(Uri.parse("content://com.example.none/images/7")));
        // The bitmap is encoded as a Base64 string that decodes back to some bytes.
        String image = activity.getStringImage(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        assertTrue(Base64.decode(image, Base64.DEFAULT).length > 0);
    }
}
