/*
 * Opens the videos screen from the Kinematics folder intent and checks the title, row order and
 * labels, the search filter, the play tap and the free-space check before a download. Search runs
 * through the action view the screen puts in its options menu, so the test builds a MenuBuilder
 * and calls onCreateOptionsMenu itself. The second test registers a low free-space figure for the
 * download directory and expects a message and no service start.
 */
package com.learn.shikshasj.activities;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.learn.shikshasj.AppTest;
import com.learn.shikshasj.R;
import com.learn.shikshasj.application.Shiksha;
import com.learn.shikshasj.dto.Video;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** A video folder opened from the course's video lectures: its rows, search, play and the low-space rule. */
public class VideosActivityTest extends AppTest {

    @Test
    public void folderCardListsTheFolderVideosOldestFirstWithSearchAndPlay() {
        Intent intent = folderIntent("Kinematics");
        assertEquals(VideosActivity.class.getName(), intent.getComponent().getClassName());
        VideosActivity activity = Robolectric.buildActivity(VideosActivity.class, intent).setup().get();
        // The action bar title is the folder name the intent was built for.
        assertEquals("Kinematics", activity.getSupportActionBar().getTitle().toString());
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // the list came newest first; VideoComparator puts the earliest availableFrom first
        assertEquals(asList("Motion in a Straight Line", "Projectile Motion"), texts(list, R.id.textViewTitle));
        assertEquals(asList("Download", "Download"), texts(list, R.id.textViewDownload));

        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.actionSearch).getActionView();
        // The upper-case query still matches Projectile Motion, so matching ignores case.
        search.setQuery("PROJECTILE", false);
        assertEquals(singletonList("Projectile Motion"), texts(list, R.id.textViewTitle));
        // another folder's video is not found here; the list stays as it was
        search.setQuery("bonds", false);
        assertEquals("No Data Found", ShadowToast.getTextOfLatestToast());
        // A query with no match leaves the last filtered list in place, not the full folder.
        assertEquals(singletonList("Projectile Motion"), texts(list, R.id.textViewTitle));

        // After the filter, row 0 is Projectile Motion, so the play intent must carry video 402
        // rather than 401.
        rows(list).get(0).findViewById(R.id.imageView).performClick();
        Intent play = nextStarted(activity);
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
        // No started service shows the request never reached VideoDownloadService.
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
    }
}
