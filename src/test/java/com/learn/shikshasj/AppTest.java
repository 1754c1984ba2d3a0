package com.learn.shikshasj;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.learn.shikshasj.activities.HomeActivity;
import com.learn.shikshasj.activities.LoginActivity;
import com.learn.shikshasj.activities.MyTestsActivity;
import com.learn.shikshasj.application.Shiksha;
import com.learn.shikshasj.dto.Course;
import com.learn.shikshasj.dto.TestType;
import com.learn.shikshasj.services.VideoDownloadService;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Base of the app's tests: the stand-in server in-process, fresh seed state, and the steps tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private ServiceController<VideoDownloadService> downloadService;
    private int startId;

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

    @After
    public void stopDownloadService() {
        if (downloadService != null) downloadService.destroy();
    }

    /** Runs the main looper until the condition holds (Volley delivers there), failing after 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20_000;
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

    /**
     * Runs the steps with the app's requests held (Volley's queue stopped), then sends them and
     * waits until each has been delivered or dropped.
     */
    public static void holdingRequests(Runnable steps) {
        RequestQueue queue = Shiksha.getInstance().getRequestQueue();
        AtomicInteger open = new AtomicInteger();
        RequestQueue.RequestEventListener counter = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) open.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) open.decrementAndGet();
        };
        queue.addRequestEventListener(counter);
        queue.stop();
        steps.run();
        shadowOf(Looper.getMainLooper()).idle();
        queue.start();
        waitFor(() -> open.get() == 0);
        queue.removeRequestEventListener(counter);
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

    /** Opens the login screen, types the credentials and taps Log in. */
    public static LoginActivity logIn(String userName, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextUserName)).setText(userName);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    /** The server's record of a student. */
    public static JsonObject student(long studentID) {
        for (JsonElement e : JsonParser.parseString(StubServer.stored("students")).getAsJsonArray()) {
            if (e.getAsJsonObject().get("studentID").getAsLong() == studentID) return e.getAsJsonObject();
        }
        throw new AssertionError("no student " + studentID);
    }

    /** Posts a service call as Asha straight to the server (to set up state the app then reads). */
    public static void post(String service, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.baseUrl() + "services/" + service).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("Authorization", "Bearer seed-token-asha");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"success\""));
    }

    /** The next screen the activity started, past HomeActivity's READ_PHONE_STATE request; null if none. */
    public static Intent started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /** Waits for the activity to start another screen and returns its intent. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = started(activity)) != null);
        return next[0];
    }

    /** HomeActivity as a push notification opens it (MESSAGE_FOR), or from the launcher with null. */
    public static HomeActivity openHome(String messageFor) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        if (messageFor != null) intent.putExtra("MESSAGE_FOR", messageFor);
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    /** The screen shown in HomeActivity's fragment_container. */
    public static Fragment shown(HomeActivity home) {
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Opens Home's drawer and returns the row at this position (0 is the account header, 1 the dashboard). */
    public static View drawerItem(HomeActivity home, int position) {
        ((DrawerLayout) home.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_layout))
                .openDrawer(GravityCompat.START, false);
        RecyclerView items = home.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
        rows(items);
        return items.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits for the list's adapter, lays the list out tall enough for every row (rows appear only then), returns them. */
    public static List<View> rows(RecyclerView list) {
        waitFor(() -> list.getAdapter() != null);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** One row view of the list bound to each position in turn, as when RecyclerView reuses it. */
    @SuppressWarnings("unchecked")
    public static View reusedRow(RecyclerView list, int... positions) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(positions[0]));
        for (int position : positions) adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the view with this id in each row. */
    public static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list)) texts.add(text(row, id));
        return texts;
    }

    /** The row whose view with this id shows this text. */
    public static View row(RecyclerView list, int id, String text) {
        for (View row : rows(list)) if (text(row, id).equals(text)) return row;
        throw new AssertionError("no row " + text + " in " + texts(list, id));
    }

    /** The screen's list (R.id.recyclerView), once it has rows. */
    public static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** MyTestsActivity for Asha's course 1 and a test type, with the extras SelectTestTypeAdapter passes. */
    public static MyTestsActivity openMyTests(int testTypeID, String testTypeName, Boolean forVideos) {
        Course course = new Course();
        course.setCourseID(1);
        course.setCourse("Engineering Entrance (2 Years)");
        TestType type = new TestType();
        type.setTestTypeID(testTypeID);
        type.setTestType(testTypeName);
        type.setForVideos(forVideos);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyTestsActivity.class)
                .putExtra("selected_course", course).putExtra("selected_test_type", type);
        return Robolectric.buildActivity(MyTestsActivity.class, intent).setup().get();
    }

    /** Taps the button (attempt, resume, analysis) of the named test in a test list; returns the screen it starts. */
    public static Intent clickTestButton(RecyclerView list, String testName) {
        row(list, R.id.textViewTestName, testName).findViewById(R.id.buttonAnalyseAttempt).performClick();
        return started((Activity) list.getContext());
    }

    /** Logs Asha in, opens course 1's "Video Lectures" list and taps the folder's card; returns the intent it starts. */
    public static Intent folderIntent(String folderName) {
        logInAsha();
        RecyclerView list = list(openMyTests(4, "Video Lectures", true));
        row(list, R.id.textViewFolder, folderName).performClick();
        return started((Activity) list.getContext());
    }

    /**
     * Robolectric's network is connected but not validated, which ExoPlayer's download requirement
     * wants; call before the DownloadManager is first made, in tests that run downloads.
     */
    public static void onValidatedNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** The download of this video id in the app's download index; null if there is none. */
    public static Download download(String videoID) {
        try {
            return Shiksha.getInstance().getDownloadManager().getDownloadIndex().getDownload(videoID);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs what the app sent to VideoDownloadService, as the system would (Robolectric only records started services). */
    public void runDownloadService() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (!VideoDownloadService.class.getName().equals(intent.getComponent().getClassName())) {
                throw new AssertionError("started " + intent);
            }
            if (downloadService == null) downloadService = Robolectric.buildService(VideoDownloadService.class, intent).create();
            downloadService.withIntent(intent).startCommand(0, ++startId);
        }
    }
}
