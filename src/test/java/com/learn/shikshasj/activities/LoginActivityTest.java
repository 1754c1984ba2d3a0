/*
 * Drives LoginActivity against the stub server. It covers a good login for a student with courses,
 * one for a student without courses, field checks with a wrong password, and the
 * forgotten-password dialog. Successful logins are checked through the started intent, the
 * finishing state and each value written to shared preferences. A validation failure is shown to
 * send nothing by the absence of a loading dialog. requestPassword opens the dialog, types a
 * number and submits, then leaves the dialog for the caller to inspect.
 */
package com.learn.shikshasj.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.learn.shikshasj.AppTest;
import com.learn.shikshasj.R;
import com.learn.shikshasj.application.Shiksha;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

/** Log in and forgotten password, from the login screen. */
public class LoginActivityTest extends AppTest {

    @Test
    public void logInStoresTheStudentAndOpensHome() {
        // logIn fills the form and submits; the student is stored, Home is started and the login
        // screen finishes.
        LoginActivity login = logIn("asha.verma", "asha@2024");
        assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());

        Shiksha app = Shiksha.getInstance();
        // Ids are stored as longs, and course and batch ids as string sets, matching the seed
        // student's one course and one batch.
        assertEquals(Long.valueOf(1), app.getLongFromSharedPreference("user_ID"));
        assertEquals(Long.valueOf(1001), app.getLongFromSharedPreference("student_ID"));
        assertFalse(app.getFromSharedPreference("access_Token").isEmpty());
        assertEquals(Set.of("1"), app.getSetFromSharedPreference("course_ID"));
        assertEquals(Set.of("11"), app.getSetFromSharedPreference("batch_ID"));
        assertEquals("Asha Verma", app.getFromSharedPreference("student_NAME"));
        assertEquals("9000000001", app.getFromSharedPreference("student_PHONE"));
        assertEquals("9000000101", app.getFromSharedPreference("parent_PHONE"));
        assertEquals("asha.verma@example.com", app.getFromSharedPreference("student_email"));
        assertEquals("student-1001.png", app.getFromSharedPreference("profile_IMAGE_Link"));
        assertTrue(app.getBooleanFromSharedPreference("hasApp_access"));
        assertTrue(app.getBooleanFromSharedPreference("IS_loggedIN"));
        // the credentials went with this device's id
        assertEquals(app.getDeviceUuid(), student(1001).get("deviceID").getAsString());
        // onResume subscribed the device to the institute's push topic
        assertEquals(Set.of("ShikshaClasses"), login.getSharedPreferences("push_messaging_token", Context.MODE_PRIVATE)
                .getStringSet("topics", null));
    }

    @Test
    public void studentWithoutCoursesIsSentToChooseCourses() {
        // A reply with no courses routes to course choice and stores course_ID as an empty set.
        LoginActivity login = logIn("kiran.das", "kiran@2024");
        assertEquals(UpdateStudentCoursesActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(Shiksha.getInstance().getSetFromSharedPreference("course_ID").isEmpty());
    }

    @Test
    public void shortFieldsAreNotSentAndAWrongPasswordShowsTheServersMessage() {
        // Both values are too short for the client checks, so errors go on the input layouts and
        // no request is sent.
        LoginActivity login = logIn("asha", "abc12");
        assertEquals(login.getString(R.string.error_invalid_username),
                String.valueOf(((TextInputLayout) login.findViewById(R.id.textInputUserName)).getError()));
        assertEquals(login.getString(R.string.error_invalid_password),
                String.valueOf(((TextInputLayout) login.findViewById(R.id.textInputPassword)).getError()));
        assertNull("no request (no loading dialog)", ShadowDialog.getLatestDialog());

        ((EditText) login.findViewById(R.id.editTextUserName)).setText("asha.verma");
        ((EditText) login.findViewById(R.id.editTextPassword)).setText("wrong-password");
        // Fields of valid length with a wrong password do reach the server; its message is shown
        // as is, and nothing is stored or started.
        login.findViewById(R.id.loginButton).performClick();
        assertEquals("Invalid user name or password.", waitForMessage());
        assertFalse(Shiksha.getInstance().getBooleanFromSharedPreference("IS_loggedIN"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgottenPasswordChecksTheNumberAndShowsTheServersAnswer() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A five-digit number fails the check; here the error sits on the EditText itself and the
        // dialog stays open.
        Dialog dialog = requestPassword(login, "98765");
        assertEquals(login.getString(R.string.error_invalid_mobile),
                String.valueOf(((EditText) dialog.findViewById(R.id.editTextMobileNo)).getError()));
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.editTextMobileNo)).setText("9000000001");
        // A valid number closes the input dialog, and the server's reply, which gives only the
        // last four digits, appears in a message dialog.
        dialog.findViewById(R.id.buttonRequestPassword).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Your user name and password have been sent by SMS to your mobile number ending in 0001.",
                waitForMessage());
        // OK dismisses the message so that the next request's dialog becomes the latest one.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();

        // An unknown number brings back the server's refusal text word for word.
        requestPassword(login, "9999999999");
        assertEquals("No student is registered with the mobile number 9999999999.", waitForMessage());
    }

    private static Dialog requestPassword(LoginActivity login, String mobileNo) {
        // Each call reopens the dialog from the link, so calls can repeat after an earlier dialog
        // has closed.
        login.findViewById(R.id.textViewForgetPassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextMobileNo)).setText(mobileNo);
        dialog.findViewById(R.id.buttonRequestPassword).performClick();
        return dialog;
    }
}
