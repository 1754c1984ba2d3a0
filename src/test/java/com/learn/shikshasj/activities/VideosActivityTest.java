package com.learn.shikshasj.activities;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.learn.shikshasj.AppTest;
import com.learn.shikshasj.R;
import com.learn.shikshasj.application.Shiksha;
import com.learn.shikshasj.dto.Course;
import com.learn.shikshasj.dto.TestType;
import com.learn.shikshasj.dto.Video;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** A video folder opened from the course's video lectures: its rows, search, play and the low-space rule. */
public class VideosActivityTest extends AppTest {

    /** Logs Asha in, opens course 1's "Video Lectures" list and clicks the folder's card; returns the intent it starts. */
    public static Intent folderIntent(String folderName) {
        logInAsha();
        Course course = new Course();
        course.setCourseID(1);
        course.setCourse("Engineering Entrance (2 Years)");
        TestType type = new TestType();
        type.setTestTypeID(4);
        type.setTestType("Video Lectures");
        type.setForVideos(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyTestsActivity.class)
                .putExtra("selected_course", course).putExtra("selected_test_type", type);
        MyTestsActivity tests = Robolectric.buildActivity(MyTestsActivity.class, intent).setup().get();
        RecyclerView list = tests.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(asList("Kinematics", "Chemical Bonding"), texts(list, R.id.textViewFolder));
        rows(list).get(texts(list, R.id.textViewFolder).indexOf(folderName)).performClick();
        return shadowOf(tests).getNextStartedActivity();
    }

    /** Lays the list out and returns its row views. */
    public static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    public static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list)) texts.add(((TextView) row.findViewById(id)).getText().toString());
        return texts;
    }

    @Test
    public void folderCardListsTheFolderVideosOldestFirstWithSearchAndPlay() {
        Intent intent = folderIntent("Kinematics");
        assertEquals(VideosActivity.class.getName(), intent.getComponent().getClassName());
        VideosActivity activity = Robolectric.buildActivity(VideosActivity.class, intent).setup().get();
        assertEquals("Kinematics", activity.getSupportActionBar().getTitle().toString());
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // the list came newest first; VideoComparator puts the earliest availableFrom first
        assertEquals(asList("Motion in a Straight Line", "Projectile Motion"), texts(list, R.id.textViewTitle));
        assertEquals(asList("Download", "Download"), texts(list, R.id.textViewDownload));

        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.actionSearch).getActionView();
        search.setQuery("PROJECTILE", false);
        assertEquals(singletonList("Projectile Motion"), texts(list, R.id.textViewTitle));
        // another folder's video is not found here; the list stays as it was
        search.setQuery("bonds", false);
        assertEquals("No Data Found", ShadowToast.getTextOfLatestToast());
        assertEquals(singletonList("Projectile Motion"), texts(list, R.id.textViewTitle));

        rows(list).get(0).findViewById(R.id.imageView).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(Long.valueOf(402), ((Video) play.getSerializableExtra("VIDEO")).getVideoID());
    }

    @Test
    public void downloadIsRefusedWithLessThan450MbFree() {
        VideosActivity activity = Robolectric.buildActivity(VideosActivity.class, folderIntent("Kinematics")).setup().get();
        // 100000 available blocks of 4 KB: about 390 MB
        ShadowStatFs.registerStats(Shiksha.getInstance().getDownloadDirectory(), 200_000, 100_000, 100_000);
        rows(activity.findViewById(R.id.recyclerView)).get(0).findViewById(R.id.textViewDownload).performClick();
        assertTrue(waitForMessage().startsWith("Space is almost full"));
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
    }
}
