package com.learn.shikshasj.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.offline.DownloadCursor;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.DownloadService;
import com.learn.shikshasj.AppTest;
import com.learn.shikshasj.R;
import com.learn.shikshasj.application.Shiksha;
import com.learn.shikshasj.fragments.ActivitiesFragment;
import com.learn.shikshasj.fragments.AttendanceFragment;
import com.learn.shikshasj.fragments.DashboardFragment;
import com.learn.shikshasj.fragments.FeesFragment;
import com.learn.shikshasj.fragments.RemindersFragment;
import com.learn.shikshasj.fragments.TestResultsFragment;
import com.learn.shikshasj.fragments.ThoughtOfDayFragment;
import com.learn.shikshasj.services.VideoDownloadService;
import com.learn.shikshasj.utils.AppConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The home screen: dashboard cards, drawer items and notification routing. */
public class HomeActivityTest extends AppTest {

    private static HomeActivity startHome(Intent intent) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static HomeActivity startHome() {
        return startHome(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
    }

    private static Fragment shown(HomeActivity home) {
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Opens the drawer and taps the row at this position (0 is the account header, 1 the dashboard). */
    private static void clickDrawerItem(HomeActivity home, int position) {
        ((DrawerLayout) home.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_layout))
                .openDrawer(GravityCompat.START, false);
        RecyclerView list = home.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen the activity started, past its READ_PHONE_STATE request (not granted here). */
    private static Intent nextStarted(HomeActivity home) {
        Intent next = shadowOf(home).getNextStartedActivity();
        while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
            next = shadowOf(home).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void dashboardCardsOpenTheirScreens() {
        logInAsha();
        HomeActivity home = startHome();
        assertTrue(shown(home) instanceof DashboardFragment);
        assertEquals(home.getString(R.string.drawer_item_dashboard), home.getTitle().toString());

        home.findViewById(R.id.layoutMockTests).performClick();
        Intent mock = nextStarted(home);
        assertEquals(SelectTestTypeActivity.class.getName(), mock.getComponent().getClassName());
        assertTrue(mock.getBooleanExtra("for_mock", false));

        home.findViewById(R.id.layoutMyCourses).performClick();
        assertEquals(SelectCourseActivity.class.getName(), nextStarted(home).getComponent().getClassName());

        home.findViewById(R.id.layoutActivities).performClick();
        assertTrue(shown(home) instanceof ActivitiesFragment);
        home.onBackPressed();
        assertTrue(shown(home) instanceof DashboardFragment);

        home.findViewById(R.id.layoutResults).performClick();
        assertTrue(shown(home) instanceof TestResultsFragment);
    }

    @Test
    public void withoutAccessResultsAndCoursesShowTheMessageForHowTheStudentRegistered() {
        logInAsha();
        Shiksha app = Shiksha.getInstance();
        app.addBooleanToSharedPreference("hasApp_access", false);
        HomeActivity home = startHome();

        home.findViewById(R.id.layoutResults).performClick();
        assertEquals(home.getString(R.string.dialog_msg_no_access_results_because_of_fees), waitForMessage());
        home.findViewById(R.id.layoutMyCourses).performClick();
        assertEquals(home.getString(R.string.dialog_msg_no_access_because_of_fees), waitForMessage());

        app.addToSharedPreference("registered_VIA", "APP");
        home.findViewById(R.id.layoutResults).performClick();
        assertEquals(home.getString(R.string.dialog_msg_no_access_results), waitForMessage());
        home.findViewById(R.id.layoutMyCourses).performClick();
        assertEquals(home.getString(R.string.dialog_msg_no_access), waitForMessage());

        assertTrue(shown(home) instanceof DashboardFragment);
        assertEquals(null, nextStarted(home));
    }

    @Test
    public void directorsMessageOpensFromTheDrawerWithUp() {
        logInAsha();
        HomeActivity home = startHome();
        clickDrawerItem(home, 2);
        Intent intent = nextStarted(home);
        assertEquals(AboutUs.class.getName(), intent.getComponent().getClassName());

        AboutUs about = Robolectric.buildActivity(AboutUs.class, intent).setup().get();
        ActionBar bar = about.getSupportActionBar();
        assertEquals(about.getString(R.string.about_title), bar.getTitle().toString());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        ViewGroup scroll = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(about.getString(R.string.about_director_message), ((TextView) scroll.getChildAt(0)).getText().toString());

        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    @Test
    public void drawerItemsStartContactFeedbackStoreAndShare() {
        logInAsha();
        HomeActivity home = startHome();
        String pkg = home.getPackageName();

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
        downloads.addDownload(new DownloadRequest.Builder("401",
                Uri.parse(AppConstants.APP_URL + "project_videos/lectures/motion-straight-line.mp4"))
                .setData("Motion in a Straight Line".getBytes()).build());
        File directory = app.getDownloadDirectory();
        directory.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(directory, "leftover.bin"))) {
            out.write(new byte[1024]);
        }
        waitFor(() -> indexCount(downloads) == 1);

        HomeActivity home = startHome();
        clickDrawerItem(home, 7);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.clear_video_memory), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent remove = shadowOf(app).getNextStartedService();
        assertEquals(VideoDownloadService.class.getName(), remove.getComponent().getClassName());
        Robolectric.buildService(VideoDownloadService.class, remove).create().startCommand(0, 1);

        waitFor(() -> indexCount(downloads) == 0 && downloads.getCurrentDownloads().isEmpty()
                && (!directory.exists() || directory.list().length == 0));
        assertFalse(new File(directory, "leftover.bin").exists());
    }

    private static int indexCount(DownloadManager downloads) {
        try (DownloadCursor cursor = downloads.getDownloadIndex().getDownloads()) {
            return cursor.getCount();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void notificationTargetsOpenTheirOwnScreens() {
        logInAsha();
        String[] targets = {"ATTENDANCE", "RESULTS", "INSTALLMENT", "REMINDER", "ACTIVITIES", "THOUGHT"};
        Class<?>[] screens = {AttendanceFragment.class, TestResultsFragment.class, FeesFragment.class,
                RemindersFragment.class, ActivitiesFragment.class, ThoughtOfDayFragment.class};
        for (int i = 0; i < targets.length; i++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                    .putExtra("MESSAGE_FOR", targets[i]);
            HomeActivity home = startHome(intent);
            assertEquals(targets[i], screens[i], shown(home).getClass());
            assertEquals(targets[i], null, nextStarted(home));
            assertEquals(targets[i], null, ShadowAlertDialog.getLatestAlertDialog());
        }
    }
}
