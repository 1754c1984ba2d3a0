package com.learn.shikshasj.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.learn.shikshasj.R;
import com.learn.shikshasj.application.Shiksha;
import com.learn.shikshasj.dto.Video;
import com.learn.shikshasj.utils.AppConstants;

/**
 * Plays one video: from the download cache when its download is completed, otherwise streamed
 * from the server. The player lives between onStart and onStop.
 */
public class VideoPlayerActivity extends AppCompatActivity {

    private static final String TAG = VideoPlayerActivity.class.getName();

    private PlayerView playerView;
    private SimpleExoPlayer player;
    /**
     * What the player is given; package-visible so tests can check the source and its data source.
     */
    DataSource.Factory dataSourceFactory;
    MediaSource mediaSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        Video video = (Video) getIntent().getSerializableExtra("VIDEO");
        playerView = findViewById(R.id.playerView);

        // The same URL and download id (the video id) that TestAdapter uses for the download.
        MediaItem mediaItem = MediaItem.fromUri(AppConstants.APP_URL + video.getRootPathForVideo() + video.getVideoFileUrl());
        dataSourceFactory = new DefaultHttpDataSource.Factory();
        try {
            Download download = Shiksha.getInstance().getDownloadManager().getDownloadIndex()
                    .getDownload(video.getVideoID().toString());
            if (download != null && download.state == Download.STATE_COMPLETED) {
                mediaItem = download.request.toMediaItem();
                dataSourceFactory = new CacheDataSource.Factory()
                        .setCache(Shiksha.getInstance().getDownloadCache())
                        .setUpstreamDataSourceFactory(dataSourceFactory)
                        .setCacheWriteDataSinkFactory(null);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error: " + e.getMessage());
        }
        mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
    }

    @Override
    protected void onStart() {
        super.onStart();
        player = new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        player.setMediaSource(mediaSource);
        player.prepare();
        player.setPlayWhenReady(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (player != null) {
            playerView.setPlayer(null);
            player.release();
            player = null;
        }
    }
}
