/*
 * Fills and submits RegisterActivity's form through register, then checks the stub server's stored
 * students list, the field errors and the reply dialog. A valid form adds the student as the third
 * record, marked as registered via APP; the fields are cleared and the screen finishes only when
 * OK is tapped. Invalid fields are marked on their input layouts, and the server list keeps its
 * two seed records. An already registered mobile number gets the server's refusal with the phone
 * line, and both the form and the screen remain.
 */
package com.learn.shikshasj.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.learn.shikshasj.AppTest;
import com.learn.shikshasj.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Registering a new student from the login screen's "new user" button. */
public class RegisterActivityTest extends AppTest {

    private static RegisterActivity register(String first, String last, String mobile, String email) {
        // Each call builds a fresh activity, so any error checked afterwards belongs to that one
        // submission.
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editTextFirstName)).setText(first);
        ((EditText) activity.findViewById(R.id.editTextLastName)).setText(last);
        ((EditText) activity.findViewById(R.id.editTextMobileNo)).setText(mobile);
        ((EditText) activity.findViewById(R.id.editTextEmailId)).setText(email);
        activity.findViewById(R.id.buttonRegister).performClick();
        return activity;
    }

    private static JsonArray students() {
        // Record counts come straight from the JSON the stub server stored.
        return JsonParser.parseString(StubServer.stored("students")).getAsJsonArray();
    }

    private static String error(RegisterActivity activity, int layoutId) {
        return String.valueOf(((TextInputLayout) activity.findViewById(layoutId)).getError());
    }

    @Test
    public void registerPostsTheStudentClearsTheFormAndClosesOnOk() {
        RegisterActivity activity = register("Ravi", "Kumar", "9876543210", "ravi@example.com");
        assertEquals("Registration successful. Log in with your mobile number 9876543210 as both user name and password.",
                waitForMessage());

        // Index 2 is the third record, after the two seeded students.
        JsonObject added = students().get(2).getAsJsonObject();
        assertEquals("Ravi Kumar", added.get("studentName").getAsString());
        assertEquals("9876543210", added.get("mobileNumber").getAsString());
        assertEquals("ravi@example.com", added.get("emailID").getAsString());
        assertEquals("APP", added.get("registeredVia").getAsString());
        for (int id : new int[] {R.id.editTextFirstName, R.id.editTextLastName, R.id.editTextMobileNo, R.id.editTextEmailId}) {
            assertEquals("", ((EditText) activity.findViewById(id)).getText().toString());
        }

        // The success dialog stays up until OK, and only that tap finishes the screen.
        assertFalse(activity.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void invalidFieldsAreMarkedAndNothingIsSent() {
        // Each field fails a different check: a two-letter first name, an empty last name, five
        // digits, and an email with nothing after the at sign.
        RegisterActivity activity = register("Al", "", "98765", "ravi@");
        assertEquals(activity.getString(R.string.error_invalid_firstName), error(activity, R.id.textInputFirstName));
        assertEquals(activity.getString(R.string.error_invalid_lastName), error(activity, R.id.textInputLastName));
        assertEquals(activity.getString(R.string.error_invalid_mobile), error(activity, R.id.textInputMobileNo));
        assertEquals(activity.getString(R.string.error_invalid_email), error(activity, R.id.textInputEmailId));
        // ten characters or more, but not all digits
        activity = register("Ravi", "Kumar", "98765 43210", "");
        assertEquals(activity.getString(R.string.error_invalid_mobile), error(activity, R.id.textInputMobileNo));
        // Nothing reached the server: no loading dialog appeared and the list still holds just the
        // two seed students.
        assertNull("no request (no loading dialog)", ShadowDialog.getLatestDialog());
        assertEquals(2, students().size());
    }

    @Test
    public void refusalIsShownWithThePhoneLineAndKeepsTheScreen() {
        // This number belongs to a seeded student, so the server refuses the registration.
        RegisterActivity activity = register("Meera", "Shah", "9000000001", "");
        assertEquals("This mobile number is already registered.\nPhone No.: +91 0123456789", waitForMessage());
        // The form keeps its input after a refusal.
        assertEquals("Meera", ((EditText) activity.findViewById(R.id.editTextFirstName)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        // OK on a refusal closes the dialog without finishing the screen.
        assertFalse(activity.isFinishing());
        assertEquals(2, students().size());
    }
}
