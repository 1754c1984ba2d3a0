/*
 * Drives downloads from the Kinematics folder's rows through VideoDownloadService and the download
 * index. A tap on a row's download label queues the request, and runDownloadService lets the
 * service process it. The row's label and clear button then follow the download's state as
 * broadcasts rebind the rows. The clear button asks for confirmation in a dialog whose positive
 * button reads Clear for a saved video and Stop for a running download. Once it is confirmed, the
 * service runs again and the download leaves the index. The completion and foreground progress
 * notifications are checked along the way.
 */
package com.learn.shikshasj.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.offline.Download;
import com.learn.shikshasj.AppTest;
import com.learn.shikshasj.R;
import com.learn.shikshasj.activities.VideosActivity;
import com.learn.shikshasj.application.Shiksha;
import com.learn.shikshasj.dto.Video;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Downloading, stopping and clearing lesson videos from a folder's rows, through VideoDownloadService. */
public class VideoDownloadServiceTest extends AppTest {

    private RecyclerView list;

    @Before
    public void validateNetwork() {
        // Every test starts a download, so the validated network is set up before each one.
        onValidatedNetwork();
    }

    /** Opens folder Kinematics with plenty of free space. */
    private void openKinematics(Intent intent) {
        VideosActivity activity = Robolectric.buildActivity(VideosActivity.class, intent).setup().get();
        // 200000 × 4096 bytes, about 819 MB, stays above the 450 MB floor; the stats are
        // registered after the activity is built because the check reads them only when a download
        // is tapped.
        ShadowStatFs.registerStats(Shiksha.getInstance().getDownloadDirectory(), 400_000, 200_000, 200_000);
        list = activity.findViewById(R.id.recyclerView);
    }

    private String label(int row) {
        // Rows are looked up again on every call, since a rebind after a broadcast can change
        // which view shows a row.
        return text(rows(list).get(row), R.id.textViewDownload);
    }

    private View clearButton(int row) {
        return rows(list).get(row).findViewById(R.id.imageViewClearButton);
    }

    private static String extra(Notification notification, String key) {
        return notification.extras.getCharSequence(key).toString().trim();
    }

    private static void confirm(String button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The button text tells which dialog opened: Clear for a saved video, Stop for a running
        // download.
        assertEquals(button, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();   // the dialog calls its listener from a message
    }

    @Test
    public void downloadLabelFetchesTheVideoIntoTheCacheAndTheRowShowsItSavedThenClearDeletesIt() {
        openKinematics(folderIntent("Kinematics"));
        rows(list).get(0).findViewById(R.id.textViewDownload).performClick();
        assertEquals("Video download will start in a moment.", ShadowToast.getTextOfLatestToast());
        // The queued request is processed only when the test runs the service.
        runDownloadService();

        // the completed download's broadcast rebinds the row
        waitFor(() -> "Saved offline".equals(label(0)));
        assertEquals(View.VISIBLE, clearButton(0).getVisibility());
        assertEquals("Download", label(1));
        assertEquals(Download.STATE_COMPLETED, download("401").state);
        // Cache space equal to the bytes downloaded shows the whole file went into the download
        // cache and nothing else did.
        assertEquals(8192, download("401").getBytesDownloaded());
        assertEquals(8192, Shiksha.getInstance().getDownloadCache().getCacheSpace());
        NotificationManager manager = (NotificationManager) Shiksha.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 2 is the completion notice, separate from the foreground notification that uses id 1.
        Notification completed = shadowOf(manager).getNotification(2);
        assertEquals("Download completed", extra(completed, Notification.EXTRA_TITLE));
        assertEquals("Motion in a Straight Line", extra(completed, Notification.EXTRA_BIG_TEXT));

        clearButton(0).performClick();
        confirm("Clear");
        // The removal also goes through the service, so the service must run again.
        runDownloadService();
        waitFor(() -> download("401") == null && "Download".equals(label(0)));
        // Clearing the download frees its cached bytes back to zero.
        assertEquals(0, Shiksha.getInstance().getDownloadCache().getCacheSpace());
    }

    @Test
    public void stopButtonRemovesARunningDownloadFromTheIndex() {
        Intent intent = folderIntent("Kinematics");
        // the second lecture's file is not on the server yet, so its download keeps retrying
        for (Object video : (List<?>) intent.getSerializableExtra("DATA")) {
            // The list in the DATA extra is changed in place, so the screen built from this intent
            // uses the changed file name.
            if (((Video) video).getVideoID() == 402L) ((Video) video).setVideoFileUrl("projectile-motion-v2.mp4");
        }
        openKinematics(intent);
        rows(list).get(1).findViewById(R.id.textViewDownload).performClick();
        runDownloadService();
        // The running label ends with an ellipsis character, not three dots.
        waitFor(() -> "Downloading…".equals(label(1)));

        // the foreground notification (id 1) shows the running download with a progress bar
        NotificationManager manager = (NotificationManager) Shiksha.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification progress = shadowOf(manager).getNotification(1);
        assertEquals("Downloading", extra(progress, Notification.EXTRA_TITLE));
        assertEquals("Downloading Projectile Motion", extra(progress, Notification.EXTRA_BIG_TEXT));
        // A progress maximum of 100 means the bar counts in percent.
        assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));

        clearButton(1).performClick();
        confirm("Stop");
        runDownloadService();
        // Stopping removes the retrying download from the index instead of leaving it paused, so
        // download() returns null.
        waitFor(() -> download("402") == null && "Download".equals(label(1)));
        // The clear button hides again once the row is back to Download.
        assertEquals(View.GONE, clearButton(1).getVisibility());
    }
}
