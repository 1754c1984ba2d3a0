/*
 * Drives the home screen under Robolectric by clicking dashboard cards and drawer rows, then
 * checks which fragment is shown, which activity intent was started or which dialog message
 * appeared. Each test logs in the seed student, then opens Home either with no extra or with a
 * notification target. Drawer clicks go through clickDrawerItem, which idles the main looper so
 * the work each click posts has run before the assertions. The download test seeds the app's
 * DownloadManager and download directory, confirms the clear-all dialog, runs the download
 * service, and polls until both the index and the directory are empty.
 */
package com.learn.shikshasj.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.learn.shikshasj.AppTest;
import com.learn.shikshasj.R;
import com.learn.shikshasj.application.Shiksha;
import com.learn.shikshasj.fragments.ActivitiesFragment;
import com.learn.shikshasj.fragments.DashboardFragment;
import com.learn.shikshasj.fragments.TestResultsFragment;
import com.learn.shikshasj.utils.AppConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The home screen: dashboard cards and drawer items (each notification target opens in RecordsFragmentsTest). */
public class HomeActivityTest extends AppTest {

    /** Opens Home's drawer and taps the row at this position. */
    private static void clickDrawerItem(HomeActivity home, int position) {
        drawerItem(home, position).performClick();
        // Idling right after the click runs whatever it posted to the main thread, such as a
        // fragment transaction or startActivity, so callers can assert at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dashboardCardsOpenTheirScreens() {
        logInAsha();
        HomeActivity home = openHome(null);
        // With no notification target, Home starts on the dashboard and takes the dashboard drawer
        // label as its title.
        assertTrue(shown(home) instanceof DashboardFragment);
        assertEquals(home.getString(R.string.drawer_item_dashboard), home.getTitle().toString());

        home.findViewById(R.id.layoutMockTests).performClick();
        // The mock card starts the test type chooser with for_mock set; the false default makes
        // the check fail if the extra is absent.
        Intent mock = nextStarted(home);
        assertEquals(SelectTestTypeActivity.class.getName(), mock.getComponent().getClassName());
        assertTrue(mock.getBooleanExtra("for_mock", false));

        home.findViewById(R.id.layoutMyCourses).performClick();
        assertEquals(SelectCourseActivity.class.getName(), nextStarted(home).getComponent().getClassName());

        // Activities and Results swap the fragment in place rather than starting an activity, and
        // back returns to the dashboard.
        home.findViewById(R.id.layoutActivities).performClick();
        assertTrue(shown(home) instanceof ActivitiesFragment);
        home.onBackPressed();
        assertTrue(shown(home) instanceof DashboardFragment);

        home.findViewById(R.id.layoutResults).performClick();
        assertTrue(shown(home) instanceof TestResultsFragment);
    }

    @Test
    public void withoutAccessResultsNotificationAndCardsShowTheMessageForHowTheStudentRegistered() {
        logInAsha();
        Shiksha app = Shiksha.getInstance();
        // With hasApp_access false, both Results and My Courses refuse with a dialog;
        // registered_VIA is not set yet, so the fee variants of the messages appear.
        app.addBooleanToSharedPreference("hasApp_access", false);
        // Even with a RESULTS target, Home without access stays on the dashboard.
        HomeActivity home = openHome("RESULTS");
        assertTrue(shown(home) instanceof DashboardFragment);

        home.findViewById(R.id.layoutResults).performClick();
        assertEquals(home.getString(R.string.dialog_msg_no_access_results_because_of_fees), waitForMessage());
        home.findViewById(R.id.layoutMyCourses).performClick();
        assertEquals(home.getString(R.string.dialog_msg_no_access_because_of_fees), waitForMessage());

        // Once registered_VIA is APP, both refusals switch to the plain no-access messages.
        app.addToSharedPreference("registered_VIA", "APP");
        home.findViewById(R.id.layoutResults).performClick();
        assertEquals(home.getString(R.string.dialog_msg_no_access_results), waitForMessage());
        home.findViewById(R.id.layoutMyCourses).performClick();
        assertEquals(home.getString(R.string.dialog_msg_no_access), waitForMessage());

        assertTrue(shown(home) instanceof DashboardFragment);
        // No refused card started an activity or changed the fragment.
        assertNull(started(home));
    }

    @Test
    public void directorsMessageOpensFromTheDrawerWithUp() {
        logInAsha();
        HomeActivity home = openHome(null);
        // Position 2 is the director's message row, which starts AboutUs.
        clickDrawerItem(home, 2);
        Intent intent = nextStarted(home);
        assertEquals(AboutUs.class.getName(), intent.getComponent().getClassName());

        // The started intent is fed into a fresh AboutUs, so the screen is tested with exactly
        // what Home sent.
        AboutUs about = Robolectric.buildActivity(AboutUs.class, intent).setup().get();
        ActionBar bar = about.getSupportActionBar();
        assertEquals(about.getString(R.string.about_title), bar.getTitle().toString());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The message is the first child of the first view under the content frame, so this lookup
        // depends on that layout nesting.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(about.getString(R.string.about_director_message), ((TextView) scroll.getChildAt(0)).getText().toString());

        // Tapping Up finishes AboutUs rather than starting another screen.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    @Test
    public void drawerItemsStartContactFeedbackStoreAndShare() {
        logInAsha();
        HomeActivity home = openHome(null);
        String pkg = home.getPackageName();

        // Positions 3 to 6 are contact, feedback, rate and share; rate opens the store page for
        // this package.
        clickDrawerItem(home, 3);
        assertEquals(ContactUs.class.getName(), nextStarted(home).getComponent().getClassName());
        clickDrawerItem(home, 4);
        assertEquals(FeedbackActivity.class.getName(), nextStarted(home).getComponent().getClassName());

        clickDrawerItem(home, 5);
        Intent rate = nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + pkg, rate.getDataString());

        clickDrawerItem(home, 6);
        Intent chooser = nextStarted(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent travels inside the chooser as EXTRA_INTENT, and its text carries the
        // store link for the package.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + pkg));
    }

    @Test
    public void clearAllVideosRemovesEveryDownloadAndEmptiesTheDownloadDirectory() throws Exception {
        logInAsha();
        Shiksha app = Shiksha.getInstance();
        DownloadManager downloads = app.getDownloadManager();
        // A request with id 401 is indexed and a 1024-byte leftover file is written, so clearing
        // has to remove both the indexed download and a file the index does not know about.
        downloads.addDownload(new DownloadRequest.Builder("401",
                Uri.parse(AppConstants.APP_URL + "project_videos/lectures/motion-straight-line.mp4"))
                .setData("Motion in a Straight Line".getBytes()).build());
        File directory = app.getDownloadDirectory();
        directory.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(directory, "leftover.bin"))) {
            out.write(new byte[1024]);
        }
        // The test polls until the index holds request 401 before it opens Home.
        waitFor(() -> download("401") != null);

        HomeActivity home = openHome(null);
        // Position 7 asks for confirmation before clearing videos.
        clickDrawerItem(home, 7);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.clear_video_memory), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // runDownloadService lets the service act on the removal before the test polls for the
        // result.
        runDownloadService();

        // Either a deleted directory or an empty one counts as cleared.
        waitFor(() -> download("401") == null && downloads.getCurrentDownloads().isEmpty()
                && (!directory.exists() || directory.list().length == 0));
        assertFalse(new File(directory, "leftover.bin").exists());
    }
}
