package com.learn.shikshasj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.exoplayer2.offline.DownloadService;
import com.learn.shikshasj.application.Shiksha;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Base of the job tests: the stand-in server in-process, fresh seed state, and waiting helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startServer() {
        StubServer.ensureStarted();
        StubServer.reset();
        // the library's manifest provider that sets up Picasso.get() (Robolectric doesn't start it)
        Robolectric.setupContentProvider(PicassoProvider.class);
        // DownloadService keeps each service class's DownloadManager in a static map, which would
        // outlive the application (and its download cache) of an earlier test.
        try {
            Field helpers = DownloadService.class.getDeclaredField("downloadManagerHelpers");
            helpers.setAccessible(true);
            ((Map<?, ?>) helpers.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (Volley delivers there), failing after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a dialog_alert message dialog and returns its text. */
    public static String waitForMessage() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.textViewMessage) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk) != null // not the loading dialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.textViewMessage)).getText().toString();
    }

    /** Stores what a login of the seed student Asha (course 1, batch 11) stores. */
    public static void logInAsha() {
        Shiksha app = Shiksha.getInstance();
        app.addLongToSharedPreference("user_ID", 1L);
        app.addLongToSharedPreference("student_ID", 1001L);
        app.addToSharedPreference("registered_VIA", "WEB");
        app.addBooleanToSharedPreference("hasApp_access", true);
        app.addToSharedPreference("access_Token", "seed-token-asha");
        app.addSetToSharedPreference("batch_ID", Collections.singleton("11"));
        app.addSetToSharedPreference("course_ID", Collections.singleton("1"));
        app.addToSharedPreference("student_NAME", "Asha Verma");
        app.addToSharedPreference("student_PHONE", "9000000001");
        app.addToSharedPreference("student_email", "asha.verma@example.com");
        app.addToSharedPreference("profile_IMAGE_Link", "student-1001.png");
        app.addBooleanToSharedPreference("IS_loggedIN", true);
    }
}
