/*
 * Exercises ProfileActivity, with the seed student logged in before each test. One test checks the
 * stored name, phone and email, picks a picture through ACTION_GET_CONTENT, feeds a real PNG
 * through the content resolver, and waits until the upload changes the stored image link both
 * locally and on the stub server. The other rejects a short new password without sending a
 * request, then changes the password and proves by logging in again that only the new one works.
 */
package com.learn.shikshasj.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.learn.shikshasj.AppTest;
import com.learn.shikshasj.R;
import com.learn.shikshasj.application.Shiksha;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/** The profile screen, opened with no extras from Home's drawer header (seed student Asha). */
public class ProfileActivityTest extends AppTest {

    /**
     * A fresh screen is built in open before each test.
     */
    private ProfileActivity profile;

    @Before
    public void open() {
        logInAsha();
        profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
    }

    @Test
    public void showsTheStoredProfileAndUploadsAPickedPicture() throws IOException {
        assertEquals("Asha Verma", text(profile, R.id.textViewName));
        assertEquals("9000000001", text(profile, R.id.textViewPhone));
        assertEquals("asha.verma@example.com", text(profile, R.id.textViewEmail));

        profile.findViewById(R.id.buttonChangePicture).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // A 4 by 4 RGB image encoded as PNG gives the upload real image bytes to read from the
        // picked URI.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(profile.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        // Delivering RESULT_OK with the picked URI runs the activity's result handling as if the
        // user had chosen that file.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        // The test waits until the stored link leaves its seeded value; the new link must end in
        // .png and match the server's record.
        waitFor(() -> !"student-1001.png".equals(Shiksha.getInstance().getFromSharedPreference("profile_IMAGE_Link")));
        String stored = Shiksha.getInstance().getFromSharedPreference("profile_IMAGE_Link");
        assertTrue(stored, stored.endsWith(".png"));
        assertEquals(stored, student(1001).get("profileImage").getAsString());
    }

    @Test
    public void aChangedPasswordIsTheOneLoginTakes() {
        EditText oldPassword = profile.findViewById(R.id.editTextOldPassword);
        EditText newPassword = profile.findViewById(R.id.editTextNewPassword);
        oldPassword.setText("asha@2024");
        // abc12 is too short, so the new password field gets the error and nothing is sent.
        newPassword.setText("abc12");
        profile.findViewById(R.id.buttonUpdatePassword).performClick();
        assertEquals(profile.getString(R.string.error_invalid_password),
                String.valueOf(((TextInputLayout) profile.findViewById(R.id.textInputNewPassword)).getError()));
        assertNull("no request (no loading dialog)", ShadowDialog.getLatestDialog());

        newPassword.setText("asha#2025");
        profile.findViewById(R.id.buttonUpdatePassword).performClick();
        assertEquals("Your password has been changed.", waitForMessage());
        // A successful change empties both password fields.
        assertEquals("", oldPassword.getText().toString());
        assertEquals("", newPassword.getText().toString());

        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();

        // Clearing preferences logs the device out, so the next two logins start from nothing, and
        // the old password is now refused.
        Shiksha.getInstance().clearPreferences();
        logIn("asha.verma", "asha@2024");
        assertEquals("Invalid user name or password.", waitForMessage());
        assertEquals(HomeActivity.class.getName(), nextStarted(logIn("asha.verma", "asha#2025")).getComponent().getClassName());
    }
}
