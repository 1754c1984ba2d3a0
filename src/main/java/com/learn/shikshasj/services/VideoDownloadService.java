/*
 * Runs video downloads through ExoPlayer's DownloadService. getDownloadManager configures the
 * download manager held by the application. getForegroundNotification turns the current downloads
 * into one progress notification. TerminalStateNotificationHelper listens for state changes, posts
 * completed or failed notices and broadcasts download ids locally. The foreground notice uses id
 * 1, and terminal notices use ids from 2 upward, so they never replace it.
 */
package com.learn.shikshasj.services;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.scheduler.PlatformScheduler;
import com.google.android.exoplayer2.scheduler.Requirements;
import com.google.android.exoplayer2.ui.DownloadNotificationHelper;
import com.google.android.exoplayer2.util.NotificationUtil;
import com.google.android.exoplayer2.util.Util;
import com.learn.shikshasj.R;
import com.learn.shikshasj.application.Shiksha;
import com.learn.shikshasj.utils.AppConstants;

import java.util.List;

public class VideoDownloadService extends DownloadService {
    private static final int FOREGROUND_NOTIFICATION_ID = 1;
    private static final int JOB_ID = 1;

    public VideoDownloadService() {
        // Uses the default foreground update interval and the shared notification channel; the
        // final 0 gives the channel no description resource.
        super(FOREGROUND_NOTIFICATION_ID, DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL, AppConstants.NOTIFICATION_CHANNEL_ID, R.string.exo_download_notification_channel_name, 0);
    }

    @Override
    protected DownloadManager getDownloadManager() {
        Shiksha application = (Shiksha) getApplication();
        DownloadManager downloadManager = application.getDownloadManager();
        // At most two downloads run at once, each is retried at least five times, and they run
        // only while a network connection is available.
        downloadManager.setMaxParallelDownloads(2);
        downloadManager.setMinRetryCount(5);
        downloadManager.setRequirements(new Requirements(Requirements.NETWORK));
        DownloadNotificationHelper notificationHelper = application.getDownloadNotificationHelper();
        downloadManager.addListener(
                new TerminalStateNotificationHelper(this, notificationHelper, FOREGROUND_NOTIFICATION_ID + 1));
        return downloadManager;
    }

    @Override
    protected PlatformScheduler getScheduler() {
        // PlatformScheduler relies on JobScheduler from API 21; below that no scheduler is
        // returned, so the system does not schedule restarts there.
        return Util.SDK_INT >= 21 ? new PlatformScheduler(this, JOB_ID) : null;
    }

    @Override
    protected Notification getForegroundNotification(List<Download> downloads) {
        StringBuilder message = new StringBuilder();
        for (Download download : downloads) {
            // The request's custom data bytes are decoded as UTF-8 and shown as the download's
            // name.
            String name = Util.fromUtf8Bytes(download.request.data);
            switch (download.state) {
                case Download.STATE_RESTARTING:
                    message.append("Restarting download for ").append(name);
                    break;
                case Download.STATE_REMOVING:
                    message.append("Removing ").append(name);
                    break;
                case Download.STATE_DOWNLOADING:
                    message.append("Downloading ").append(name);
                    break;
                case Download.STATE_FAILED:
                    message.append("Failed to download ").append(name);
                    break;
                // Queued downloads show the same text as active ones, "Downloading <name>".
                case Download.STATE_QUEUED:
                    message.append("Downloading ").append(name);
                    break;
                case Download.STATE_STOPPED:
                    message.append("Stopped Downloading ").append(name);
                    break;
                case Download.STATE_COMPLETED:
                    message.append("Completed downloading ").append(name);
                    break;
            }
            // Every download ends with a newline, so a state outside the switch leaves a blank
            // line.
            message.append("\n");
        }

        // The helper draws progress from the downloads list, and the text built above becomes the
        // message; no content intent is set.
        return ((Shiksha) getApplication())
                .getDownloadNotificationHelper()
                .buildProgressNotification(
                        this,
                        R.drawable.ic_file_download,
                        null,
                        message.toString(),
                        downloads);
    }

    /**
     * Turns download state changes into user notices and local broadcasts; nextNotificationId
     * grows by one for each notice posted, so each completed or failed download keeps its own
     * notification.
     */
    private static final class TerminalStateNotificationHelper implements DownloadManager.Listener {
        private final DownloadNotificationHelper notificationHelper;
        private final Context context;
        private int nextNotificationId;

        public TerminalStateNotificationHelper(
                Context context, DownloadNotificationHelper notificationHelper, int firstNotificationId) {
            // Keeps the application context rather than the service, because the manager holding
            // this listener belongs to the application.
            this.context = context.getApplicationContext();
            this.notificationHelper = notificationHelper;
            nextNotificationId = firstNotificationId;
        }

        @Override
        public void onDownloadChanged(DownloadManager downloadManager, Download download, Exception finalException) {
            Notification notification;
            if (download.state == Download.STATE_COMPLETED) {
                notification =
                        notificationHelper.buildDownloadCompletedNotification(
                                context,
                                R.drawable.ic_download_all_done,
                                null,
                                Util.fromUtf8Bytes(download.request.data));
                // A completed download both posts a notice and broadcasts its id.
                sendBroadcast(download.request.id);
            } else if (download.state == Download.STATE_FAILED) {
                notification =
                        notificationHelper.buildDownloadFailedNotification(
                                context,
                                R.drawable.ic_baseline_report_24,
                                null,
                                Util.fromUtf8Bytes(download.request.data));
            } else if (download.state == Download.STATE_REMOVING || download.state == Download.STATE_DOWNLOADING) {
                // Removing and downloading states broadcast the id without a notice and return
                // before the id counter moves; all other states are ignored.
                sendBroadcast(download.request.id);
                return;
            } else {
                return;
            }
            // The post-increment gives the first notice id 2, the next 3, and so on.
            NotificationUtil.setNotification(context, nextNotificationId++, notification);
        }

        private void sendBroadcast(String id) {
            // Receivers registered with LocalBroadcastManager for INTENT_VIDEO_DOWNLOAD get the
            // request id under "id"; the "message" text is the same for every state that
            // broadcasts.
            Intent intent = new Intent(AppConstants.INTENT_VIDEO_DOWNLOAD);
            intent.putExtra("message", "Download Completed");
            intent.putExtra("id", id);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

}
