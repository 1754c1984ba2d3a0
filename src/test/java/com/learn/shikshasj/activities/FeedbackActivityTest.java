/*
 * Checks that the feedback screen posts the text with the logged-in user's id, shows the server's
 * reply and clears the field. It also checks that empty or short text sets an error on the field
 * and posts nothing. send types the text, clicks the button and idles the main looper, and
 * feedbacks reads the stub server's stored feedback array back as JSON.
 */
package com.learn.shikshasj.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.learn.shikshasj.AppTest;
import com.learn.shikshasj.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

/** Feedback: checked for length, posted with the user id, answered with the server's message. */
public class FeedbackActivityTest extends AppTest {

    private static JsonArray feedbacks() {
        return JsonParser.parseString(StubServer.stored("feedbacks")).getAsJsonArray();
    }

    private static void send(FeedbackActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.editTextFeedback)).setText(text);
        screen.findViewById(R.id.buttonSendFeedback).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void feedbackIsPostedWithTheUserIdAndTheServerMessageShown() {
        logInAsha();
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        send(screen, "Nice app, thanks!!!!"); // the code's minimum, 20 characters

        assertEquals("Thank you for your feedback.", waitForMessage());
        JsonArray stored = feedbacks();
        assertEquals(1, stored.size());
        JsonObject feedback = stored.get(0).getAsJsonObject();
        // The stored user id is the logged-in seed student's id.
        assertEquals(1L, feedback.get("userID").getAsLong());
        assertEquals("Nice app, thanks!!!!", feedback.get("feedback").getAsString());
        // The field is emptied after a successful send.
        assertEquals("", ((EditText) screen.findViewById(R.id.editTextFeedback)).getText().toString());
    }

    @Test
    public void feedbackNeedsTwentyCharacters() {
        logInAsha();
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText field = screen.findViewById(R.id.editTextFeedback);
        // Empty text gets the required error before any length check applies.
        send(screen, "");
        assertEquals(screen.getString(R.string.error_field_required), String.valueOf(field.getError()));
        // Nineteen characters, one below the minimum, so the length error is shown instead.
        send(screen, "Nice app, thanks!!!");
        assertEquals(screen.getString(R.string.error_min_length), String.valueOf(field.getError()));
        // Neither rejected attempt reached the server.
        assertEquals(0, feedbacks().size());
    }
}
