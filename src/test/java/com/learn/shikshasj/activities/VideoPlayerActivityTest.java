/*
 * Checks how the player screen chooses its media source for one lesson video. play() builds the
 * video record the way the server lists it and passes it to the activity in the VIDEO extra.
 * Without a download, the activity's dataSourceFactory is an HTTP factory. Once a completed
 * download with the same ID is in the application's download manager, the factory is a cache
 * factory on the application's download cache. The first test also checks that pausing and
 * stopping the screen releases the player and lets its playback thread end.
 */
package com.learn.shikshasj.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.learn.shikshasj.AppTest;
import com.learn.shikshasj.R;
import com.learn.shikshasj.application.Shiksha;
import com.learn.shikshasj.dto.Video;
import com.learn.shikshasj.utils.AppConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Watching a lesson video: streamed from the server, or played from the download cache. */
public class VideoPlayerActivityTest extends AppTest {

    /**
     * App URL, then the video's root path, then its file name, matching setRootPathForVideo and
     * setVideoFileUrl in play(); both tests compare the player's current media item to it.
     */
    private static final String URL = AppConstants.APP_URL + "project_videos/lectures/motion-straight-line.mp4";

    /** Video 401 as the server lists it. */
    private static ActivityController<VideoPlayerActivity> play() {
        Video video = new Video();
        video.setVideoID(401L);
        video.setVideoName("Motion in a Straight Line");
        video.setFolderID(1);
        video.setAvailableFrom("05-01-2025 10:00:00");
        video.setRootPathForVideo("project_videos/lectures/");
        video.setVideoFileUrl("motion-straight-line.mp4");
        video.setRootPathForBanner("project_videos/banners/");
        video.setBannerUrl("motion-straight-line.png");
        // VIDEO is also the key VideosActivity uses when it starts this screen for a tapped row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("VIDEO", video);
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
    }

    @Test
    public void streamsFromTheServerAndReleasesThePlayerOnLeaving() {
        ActivityController<VideoPlayerActivity> controller = play();
        PlayerView view = controller.get().findViewById(R.id.playerView);
        ExoPlayer player = (ExoPlayer) view.getPlayer();
        assertEquals(URL, player.getCurrentMediaItem().playbackProperties.uri.toString());
        assertTrue(controller.get().dataSourceFactory instanceof DefaultHttpDataSource.Factory);

        // The thread is taken before stopping, because once the player is released the view no
        // longer holds it to ask.
        Thread playback = player.getPlaybackLooper().getThread();
        // pause then stop is the order a user leaving the screen produces; after it the view must
        // hold no player.
        controller.pause().stop();
        assertNull(view.getPlayer());
        waitFor(() -> !playback.isAlive()); // the released player's playback thread ends
    }

    @Test
    public void downloadedVideoPlaysFromTheDownloadCache() {
        onValidatedNetwork();
        // a completed download of the video: the request TestAdapter sends, run as VideoDownloadService runs it
        DownloadManager manager = Shiksha.getInstance().getDownloadManager();
        // The download ID is the video ID as a string and the URI is the same stream URL, so the
        // player screen for video 401 matches this download; the data bytes carry the video name.
        manager.addDownload(new DownloadRequest.Builder("401", Uri.parse(URL)).setData("Motion in a Straight Line".getBytes()).build());
        manager.resumeDownloads();
        // download("401") may be null before the request is indexed, so it is tested for null
        // before its state is read.
        waitFor(() -> manager.getCurrentDownloads().isEmpty() && download("401") != null
                && download("401").state == Download.STATE_COMPLETED);

        VideoPlayerActivity activity = play().get();
        PlayerView view = activity.findViewById(R.id.playerView);
        assertEquals(URL, view.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
        // The cast itself fails if the activity fell back to the HTTP factory.
        CacheDataSource.Factory factory = (CacheDataSource.Factory) activity.dataSourceFactory;
        assertSame(Shiksha.getInstance().getDownloadCache(), factory.getCache());
    }
}
