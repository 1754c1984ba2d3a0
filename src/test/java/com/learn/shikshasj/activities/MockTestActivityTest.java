/*
 * Checks MockTestActivity two ways: by the full path from the dashboard's mock card, and by
 * building it directly with a hand-made TestType. The type's video flag picks the list, either
 * mock tests with attempt buttons or video folders that open VideosActivity; a null flag falls
 * back to tests. The action-bar search filters the list, ignoring case and matching syllabus text
 * as well as names. The last test makes the list load fail with an expired token, then sends the
 * download-complete broadcast and checks that no adapter appears.
 */
package com.learn.shikshasj.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.learn.shikshasj.AppTest;
import com.learn.shikshasj.R;
import com.learn.shikshasj.application.Shiksha;
import com.learn.shikshasj.dto.Folder;
import com.learn.shikshasj.dto.TestType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Mock tests: the dashboard's mock card, a test type, then that type's mock tests or videos. */
public class MockTestActivityTest extends AppTest {

    /** Opens the mock card's test type list and taps this type. */
    private static MockTestActivity openMockType(String typeName) {
        HomeActivity home = openHome(null);
        home.findViewById(R.id.layoutMockTests).performClick();
        // Each hop builds the next activity from the intent the previous one started, so extras
        // pass exactly as the app sends them.
        SelectTestTypeActivity types = Robolectric.buildActivity(SelectTestTypeActivity.class, nextStarted(home)).setup().get();
        row(list(types), R.id.textViewCourse, typeName).findViewById(R.id.textViewCourse).performClick();
        return Robolectric.buildActivity(MockTestActivity.class, nextStarted(types)).setup().get();
    }

    /** The mock "Mock Tests" type's screen, with this video flag (the server may leave it out). */
    private static MockTestActivity openMockTests(Boolean forVideos) {
        // Only the video flag changes between callers; the id and name stay fixed.
        TestType type = new TestType();
        type.setTestTypeID(1);
        type.setTestType("Mock Tests");
        type.setForVideos(forVideos);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MockTestActivity.class).putExtra("selected_test_type", type);
        return Robolectric.buildActivity(MockTestActivity.class, intent).setup().get();
    }

    /** Types into the action bar's search box. */
    private static void search(MockTestActivity mock, String text) {
        // Idling first lets the options menu exist before the search item is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem item = ((Toolbar) mock.findViewById(R.id.action_bar)).getMenu().findItem(R.id.actionSearch);
        // The search view is used only after the item is expanded; setQuery with submit false
        // filters as typing would.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(text, false);
    }

    @Test
    public void mockCardListsTheTypesMockTestsAndTheSearchBoxFiltersThem() {
        logInAsha();
        MockTestActivity mock = openMockType("Mock Tests");
        RecyclerView list = list(mock);
        assertEquals(List.of("Engineering Mock Test 1", "Medical Mock Test 1"), texts(list, R.id.textViewTestName));
        assertEquals(List.of("Attempt", "Attempt"), texts(list, R.id.buttonAnalyseAttempt));

        // The query is in capitals yet still matches, so the filter ignores case.
        search(mock, "MEDICAL");
        assertEquals(List.of("Medical Mock Test 1"), texts(list, R.id.textViewTestName));
        search(mock, "algebra"); // the syllabus of the engineering test
        assertEquals(List.of("Engineering Mock Test 1"), texts(list, R.id.textViewTestName));
        // An empty query brings back both tests.
        search(mock, "");
        assertEquals(2, texts(list, R.id.textViewTestName).size());
    }

    @Test
    public void videoTypeListsTheMockVideosInFolders() {
        logInAsha();
        MockTestActivity mock = openMockType("Video Lectures");
        RecyclerView list = list(mock);
        assertEquals(List.of("Demo Lectures"), texts(list, R.id.textViewFolder));

        // The folder passes its title and its two videos to VideosActivity as serializable extras.
        row(list, R.id.textViewFolder, "Demo Lectures").findViewById(R.id.cardView).performClick();
        Intent videos = nextStarted(mock);
        assertEquals(VideosActivity.class.getName(), videos.getComponent().getClassName());
        assertEquals("Demo Lectures", ((Folder) videos.getSerializableExtra("FOLDER")).getTitle());
        assertEquals(2, ((List<?>) videos.getSerializableExtra("DATA")).size());
    }

    @Test
    public void aTypeWithoutTheVideoFlagListsItsMockTests() {
        logInAsha();
        RecyclerView list = list(openMockTests(null));
        assertEquals(List.of("Engineering Mock Test 1", "Medical Mock Test 1"), texts(list, R.id.textViewTestName));
    }

    @Test
    public void aDownloadFinishingAfterTheListFailedToLoadChangesNothing() {
        logInAsha();
        // The expired token makes the list request fail with the processing error.
        Shiksha.getInstance().addToSharedPreference("access_Token", "expired-token");
        MockTestActivity mock = openMockTests(false);
        assertEquals(mock.getString(R.string.error_msg_processing), waitForMessage());
        // sendBroadcastSync delivers at once, so the following assertion sees whatever the
        // receiver did.
        LocalBroadcastManager.getInstance(mock).sendBroadcastSync(new Intent("com.learn.shikshasj.DOWNLOAD_COMPLETE"));
        assertNull(((RecyclerView) mock.findViewById(R.id.recyclerView)).getAdapter());
    }
}
