/*
 * Exercises the contact screen as it is reached from the login screen. A valid enquiry reaches the
 * stub server and clears the form; invalid fields get errors and nothing is posted; and each link
 * or call button starts its own intent. openFromLogin follows the real login button and replays
 * the captured intent into a built activity. submit clicks and then drains the main looper so that
 * queued work has run before the assertions. What was posted is read back as JSON from the stub
 * server's stored enquiries array.
 */
package com.learn.shikshasj.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.learn.shikshasj.AppTest;
import com.learn.shikshasj.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import stubserver.StubServer;

/** The contact screen: the enquiry form and the website, social and call buttons. */
public class ContactUsTest extends AppTest {

    private static ContactUs openFromLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.buttonContactUs).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(ContactUs.class.getName(), intent.getComponent().getClassName());
        ContactUs contact = Robolectric.buildActivity(ContactUs.class, intent).setup().get();
        // Idling the main looper runs anything the activity posted during setup before the test
        // touches the form.
        shadowOf(Looper.getMainLooper()).idle();
        return contact;
    }

    private static void type(ContactUs contact, int id, String text) {
        ((EditText) contact.findViewById(id)).setText(text);
    }

    private static void submit(ContactUs contact) {
        contact.findViewById(R.id.buttonRegister).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void enquiryFromLoginScreenIsPostedAndTheServerMessageShown() {
        ContactUs contact = openFromLogin();
        assertEquals(contact.getString(R.string.prompt_contact_us), contact.getSupportActionBar().getTitle().toString());
        ((Spinner) contact.findViewById(R.id.registrationSpinner)).setSelection(1);
        // Idling lets any selection callback run before the fields are typed.
        shadowOf(Looper.getMainLooper()).idle();
        type(contact, R.id.textStudentName, "Ravi Kumar");
        type(contact, R.id.textClass, "Class IX");
        type(contact, R.id.textContactNo, "9876543210");
        type(contact, R.id.textAddress, "12 Lake Road");
        submit(contact);

        // The text shown is the server's reply, compared word for word.
        assertEquals("Thank you for your enquiry. We will contact you soon.", waitForMessage());
        JsonArray enquiries = JsonParser.parseString(StubServer.stored("enquiries")).getAsJsonArray();
        assertEquals(1, enquiries.size());
        JsonObject stored = enquiries.get(0).getAsJsonObject();
        assertEquals("Ravi Kumar", stored.get("studentName").getAsString());
        assertEquals("9876543210", stored.get("contactNumber").getAsString());
        assertEquals("NEET", stored.get("enquiryFor").getAsString());
        assertEquals("Class IX", stored.get("schoolAndClass").getAsString());
        assertEquals("12 Lake Road", stored.get("address").getAsString());
        // An emptied name field shows that the form resets after a successful post.
        assertEquals("", ((EditText) contact.findViewById(R.id.textStudentName)).getText().toString());
    }

    @Test
    public void enquiryNeedsANameAndATenDigitContactNumber() {
        ContactUs contact = openFromLogin();
        EditText name = contact.findViewById(R.id.textStudentName);
        EditText phone = contact.findViewById(R.id.textContactNo);
        submit(contact);
        // One submit sets both required errors, so validation checks every field rather than
        // stopping at the first failure.
        assertEquals(contact.getString(R.string.error_field_required), String.valueOf(name.getError()));
        assertEquals(contact.getString(R.string.error_field_required), String.valueOf(phone.getError()));

        type(contact, R.id.textStudentName, "Ravi Kumar");
        // Nine digits, one short of ten, so the field gets the min-length error instead of the
        // required error.
        type(contact, R.id.textContactNo, "987654321");
        submit(contact);
        // The name error is gone once the name is filled in, so each submit sets the errors
        // afresh.
        assertNull(name.getError());
        assertEquals(contact.getString(R.string.error_min_length), String.valueOf(phone.getError()));
        // No enquiry was stored across either failed submit.
        assertEquals(0, JsonParser.parseString(StubServer.stored("enquiries")).getAsJsonArray().size());
    }

    @Test
    public void websiteSocialPagesAndCallButtonsStartTheirIntents() {
        ContactUs contact = openFromLogin();
        // Each row holds a button's visible label, the intent action it must start and the data
        // string it must carry.
        String[][] buttons = {
                {contact.getString(R.string.contact_website), Intent.ACTION_VIEW, "https://learning.example/"},
                {contact.getString(R.string.contact_social_page), Intent.ACTION_VIEW, "https://www.facebook.com/exampleclasses"},
                {contact.getString(R.string.contact_video_channel), Intent.ACTION_VIEW, "https://www.youtube.com/c/ExampleChannel"},
                {contact.getString(R.string.contact_call), Intent.ACTION_DIAL, "tel:5555550100"}};
        for (String[] button : buttons) {
            ArrayList<View> found = new ArrayList<>();
            // This text search matches any view whose text contains the label, ignoring case, so
            // requiring exactly one match rules out another view that shares the label.
            contact.getWindow().getDecorView().findViewsWithText(found, button[0], View.FIND_VIEWS_WITH_TEXT);
            assertEquals(button[0], 1, found.size());
            found.get(0).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only its own button's intent.
            Intent started = shadowOf(contact).getNextStartedActivity();
            assertEquals(button[0], button[1], started.getAction());
            assertEquals(button[0], button[2], started.getDataString());
        }
    }
}
