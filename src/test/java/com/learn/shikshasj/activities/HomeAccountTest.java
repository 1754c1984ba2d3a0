/*
 * Checks the account work the home activity does when it resumes, and what logging out does,
 * against the stub server. resumeHome optionally grants the phone-state permission, then builds
 * and keeps the controller so a test can pause and resume the same activity. prefs opens the app's
 * preference file, and assertLoggedOut checks that the login screen starts, home finishes and the
 * login flag and token are removed. The tests set up different server states first: a seed with a
 * newer app version, a login from a second device, or a bad token.
 */
package com.learn.shikshasj.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.learn.shikshasj.AppTest;
import com.learn.shikshasj.R;
import com.learn.shikshasj.application.Shiksha;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;

import stubserver.StubServer;

/** Home's account work on resume (push token, access check) and logging out (seed student Asha). */
public class HomeAccountTest extends AppTest {

    /**
     * Kept in a field so a test can pause and resume the same activity after resumeHome returns
     * it.
     */
    private ActivityController<HomeActivity> home;

    private HomeActivity resumeHome(boolean phoneStateGranted) {
        if (phoneStateGranted) {
            // The grant has to come before setup, because resuming is where home checks the
            // permission and asks for it if missing.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        }
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        return home.get();
    }

    private static SharedPreferences prefs() {
        return Shiksha.getInstance().getSharedPreferences("SHIKSHA_PREFERENCE", Context.MODE_PRIVATE);
    }

    private static void assertLoggedOut(HomeActivity activity) {
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Uses contains rather than the values, so logout must remove these keys and not merely
        // reset them.
        assertFalse(prefs().contains("IS_loggedIN"));
        assertFalse(prefs().contains("access_Token"));
    }

    @Test
    public void resumeAsksForPhoneStateThenSendsThePushTokenUntilAccepted() {
        logInAsha();
        HomeActivity activity = resumeHome(false);
        // Without the permission, home asks for it and has not yet uploaded a push token.
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertFalse(student(1001).has("gcmToken"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Pausing and resuming repeats the resume work now that the permission is held, and the
        // GCM_STORED_TO_SERVER flag signals that the upload has finished.
        home.pause().resume();
        waitFor(() -> Shiksha.getInstance().getBooleanFromSharedPreference("GCM_STORED_TO_SERVER"));
        JsonObject asha = student(1001);
        // The server must hold the messaging library's current token, and its imeiNumber field
        // must hold the app's device UUID.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), asha.get("gcmToken").getAsString());
        assertEquals(Shiksha.getInstance().getDeviceUuid(), asha.get("imeiNumber").getAsString());
    }

    @Test
    public void accessCheckStoresTheServersAccessFlagAndSets() {
        Shiksha app = Shiksha.getInstance();
        logInAsha(); // then stale values from an earlier check
        // Stale values are planted, a false flag and two-element sets, so the check can be seen
        // replacing them rather than merging into them.
        app.addBooleanToSharedPreference("hasApp_access", false);
        app.addSetToSharedPreference("course_ID", Set.of("1", "2"));
        app.addSetToSharedPreference("batch_ID", Set.of("11", "21"));
        resumeHome(true);

        // The set shrinking to one entry shows that the check's response has been written.
        waitFor(() -> app.getSetFromSharedPreference("course_ID").size() == 1);
        assertEquals(Set.of("1"), app.getSetFromSharedPreference("course_ID"));
        assertEquals(Set.of("11"), app.getSetFromSharedPreference("batch_ID"));
        assertTrue(app.getBooleanFromSharedPreference("hasApp_access"));
        // The update flag must be present and false, not merely missing.
        assertTrue(prefs().contains("APP_update_Required"));
        assertFalse(app.getBooleanFromSharedPreference("APP_update_Required"));
        // No dialog at all means neither the update dialog nor the logout dialog was shown.
        assertNull("no update or logout dialog", ShadowDialog.getLatestDialog());
    }

    @Test
    public void aNewerAppVersionOnTheServerShowsTheUpdateDialog() throws IOException {
        // the institute publishes version 2; the installed versionCode is 1
        JsonObject seed = JsonParser.parseString(Files.readString(Paths.get("stubs/server/seed.json"))).getAsJsonObject();
        seed.addProperty("appVersion", 2);
        // The edited seed goes into a temporary file, and stub.seed points at it only while reset
        // reloads the server. The finally block then restores or clears the property so that later
        // resets load the usual seed.
        Path newer = Files.createTempFile("seed", ".json");
        Files.writeString(newer, seed.toString());
        String before = System.getProperty("stub.seed");
        System.setProperty("stub.seed", newer.toString());
        try {
            StubServer.reset();
        } finally {
            if (before == null) System.clearProperty("stub.seed");
            else System.setProperty("stub.seed", before);
        }

        logInAsha();
        HomeActivity activity = resumeHome(true);
        // A newer server version shows the update message and stores the flag as true, and the
        // dialog's OK button opens the store listing for the app's package.
        assertEquals(activity.getString(R.string.new_version_app_msg), waitForMessage());
        assertTrue(Shiksha.getInstance().getBooleanFromSharedPreference("APP_update_Required"));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        assertEquals("market://details?id=com.learn.shikshasj", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aLoginOnAnotherDeviceIsRecordedAndItsDialogLogsOut() throws IOException {
        // Logging in first with a different device id gives the server a second device for the
        // account.
        post("user/authenticateUserNew",
                "{\"userName\":\"asha.verma\",\"password\":\"asha@2024\",\"deviceID\":\"another-phone\"}");
        logInAsha();
        HomeActivity activity = resumeHome(true);
        assertEquals("Multiple devices detected, logging out.", waitForMessage());
        // The attempt count is written by home's own request, so the test waits for it before
        // reading; exactly one attempt is recorded.
        waitFor(() -> student(1001).has("loginAttempts"));
        assertEquals(1, student(1001).get("loginAttempts").getAsInt());

        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        assertLoggedOut(activity);
    }

    @Test
    public void aCallWithoutAValidTokenIsRefusedAndLogsTheStudentOut() {
        logInAsha();
        // An unknown token makes the server refuse home's calls, so home logs out without showing
        // any dialog.
        Shiksha.getInstance().addToSharedPreference("access_Token", "expired-token");
        HomeActivity activity = resumeHome(true);
        assertLoggedOut(activity);
        assertFalse("the token upload was refused too", student(1001).has("gcmToken"));
    }

    @Test
    public void theDrawersLastItemLogsOutAndClearsThePushTokenOnTheServer() {
        logInAsha();
        HomeActivity activity = resumeHome(true);
        // Waiting for both the token upload and the access check keeps their replies from arriving
        // after logout.
        waitFor(() -> Shiksha.getInstance().getBooleanFromSharedPreference("GCM_STORED_TO_SERVER")
                && prefs().contains("APP_update_Required"));

        // The logout item is expected at drawer position 8, and its label is checked before it is
        // clicked.
        View last = drawerItem(activity, 8);
        assertEquals(activity.getString(R.string.drawer_item_logout), text(last, com.mikepenz.materialdrawer.R.id.material_drawer_name));
        last.performClick();

        assertLoggedOut(activity);
        // Logout also sends an empty token to the server, which arrives after the local logout.
        waitFor(() -> student(1001).get("gcmToken").getAsString().isEmpty());
    }
}
