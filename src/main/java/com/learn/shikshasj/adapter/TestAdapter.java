/*
 * Binds one RecyclerView to a mixed list of tests, videos and video folders. It picks a card
 * layout for each position and wires each card's buttons to open activities or to run download
 * actions. When folders is non-null, the row count and the folder rows come from folders;
 * otherwise rows come from objects, where Test instances get test cards and every other entry is
 * cast to Video. Test cards show availability against a time captured in the constructor, and
 * their action button changes with the user's test status. Video cards read ExoPlayer's download
 * index to show their state, and their actions send DownloadService commands to
 * VideoDownloadService.
 */
package com.learn.shikshasj.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadIndex;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.DownloadService;
import com.learn.shikshasj.R;
import com.learn.shikshasj.activities.AnalysisActivity;
import com.learn.shikshasj.activities.AttemptExamActivity;
import com.learn.shikshasj.activities.VideoPlayerActivity;
import com.learn.shikshasj.activities.VideosActivity;
import com.learn.shikshasj.application.Shiksha;
import com.learn.shikshasj.dto.Folder;
import com.learn.shikshasj.dto.Video;
import com.learn.shikshasj.models.Test;
import com.learn.shikshasj.models.UserTest;
import com.learn.shikshasj.services.VideoDownloadService;
import com.learn.shikshasj.utils.AppConstants;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class TestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "TestAdapter";
    /**
     * Base URL prefixed to the banner paths and the video file paths of Video objects.
     */
    private static final String ROOT_URL = AppConstants.APP_URL;

    /**
     * Raw list whose entries are bound as Test when they are Test instances and are otherwise cast
     * to Video.
     */
    private ArrayList objects;
    private Context context;
    /**
     * When non-null, this list sets the item count and supplies folder rows at the same positions
     * that index objects.
     */
    private List<Folder> folders;
    /**
     * Queried synchronously on every video bind to decide between the completed, downloading and
     * not-downloaded layouts.
     */
    private DownloadIndex downloadIndex;
    private SimpleDateFormat dateFormat;
    /**
     * Captured once at construction, so every availability check made by this adapter compares
     * against that same instant.
     */
    private Date now;

    /**
     * View type ids returned by getItemViewType and matched again in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static int TYPE_TEST = 2;
    private static int TYPE_VIDEO = 1;
    private static int TYPE_VIDEO_FOLDER = 3;

    public TestAdapter(ArrayList objects, List<Folder> folders, Context context) {
        this.objects = objects;
        this.folders = folders;
        this.context = context;
        this.downloadIndex = Shiksha.getInstance().getDownloadManager().getDownloadIndex();
        this.dateFormat = new SimpleDateFormat(AppConstants.DATE_FORMAT_FOR_COMPARISION);
        this.now = new Date();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than test or folder falls through to the video layout.
        if (viewType == TYPE_TEST) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.card_item_test, parent, false);
            return new TestHolder(view);
        }else if(viewType == TYPE_VIDEO_FOLDER){
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.card_item_video_folder, parent, false);
            return new VideoFolderHolder(view);
        } else {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.card_item_video, parent, false);
            return new VideoHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The Test check runs first, so a Test entry gets a test card even when a folders list is
        // set.
        if(objects.get(position) instanceof Test){
            return TYPE_TEST;
        }
        else if(folders != null &&  folders.get(position) != null){
            return TYPE_VIDEO_FOLDER;
        }
        else {
            return TYPE_VIDEO;
        }
    }

    @Override
    public int getItemCount() {
        // Folders take precedence over objects for the count whenever the folders list exists.
        if(folders != null){
            return folders.size();
        }else{
            return objects.size();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed here so each holder is cast to the class onCreateViewHolder
        // created for that same type.
        if (getItemViewType(position) == TYPE_TEST) {
            setTestDetails((TestHolder) holder, objects.get(position));

        } else if(getItemViewType(position) == TYPE_VIDEO_FOLDER){
            setVideoFolderDetails((VideoFolderHolder) holder, folders.get(position));
        }
        else {
            setVideoDetails((VideoHolder) holder, objects.get(position));
        }

    }

    /**
     * Every status branch below resets the button's background, text, color, icon and click
     * listener, because a recycled holder still carries the settings of the row it showed before.
     */
    private void setTestDetails(TestHolder holder, Object data) {
        Test test = (Test) data;
        holder.textViewTestName.setText(test.getTestName());
        holder.textViewTestType.setText(test.getTestTypeName());
        // The syllabus icon appears only for a non-empty syllabus, and a tap shows that text as
        // HTML in showMessageDialog.
        if (test.getSyllabus() != null && !test.getSyllabus().isEmpty()) {
            holder.imageViewSyllabus.setOnClickListener(v -> {
                showMessageDialog(test.getSyllabus(), context);
            });
            holder.imageViewSyllabus.setVisibility(View.VISIBLE);
        } else {
            holder.imageViewSyllabus.setVisibility(View.GONE);
        }
        showTestAvailability(holder.textViewTestAvailableFrom,test.getCanStartTest(),test.getAvailableFrom());

        UserTest userTest = test.getUserTest();

        // A test with no UserTest is treated as not attempted.
        String testStatus = AppConstants.TEST_STATUS_NOT_ATTEMPTED;
        if (userTest != null) {
            testStatus = userTest.getTestStatus();
        }

        switch (testStatus) {
            // A finished test turns the button into an Analysis button that opens AnalysisActivity
            // with the test and the finished operation.
            case AppConstants.TEST_STATUS_FINISHED: {
                holder.buttonAnalyseAttempt.setBackgroundResource(R.drawable.analyse_button_selector);
                holder.buttonAnalyseAttempt.setText(R.string.analysis);
                holder.buttonAnalyseAttempt.setTextColor(context.getResources().getColor(R.color.color_blue));
                holder.buttonAnalyseAttempt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_analysis_icon, 0, 0, 0);

                holder.buttonAnalyseAttempt.setOnClickListener(v -> {
                    Intent intent = new Intent(context, AnalysisActivity.class);
                    intent.putExtra("test", test);
                    intent.putExtra("operation", AppConstants.TEST_STATUS_FINISHED);
                    context.startActivity(intent);

                });
                break;
            }
            // Paused and attempted tests both get a Resume button into AttemptExamActivity; the
            // two cases differ only in the operation extra they send.
            case AppConstants.TEST_STATUS_PAUSED: {
                holder.buttonAnalyseAttempt.setBackgroundResource(R.drawable.selector_resume_button);
                holder.buttonAnalyseAttempt.setText(R.string.resume);
                holder.buttonAnalyseAttempt.setTextColor(context.getResources().getColor(R.color.color_orange));
                holder.buttonAnalyseAttempt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_resume_icon, 0, 0, 0);

                holder.buttonAnalyseAttempt.setOnClickListener(v -> {
                    Intent intent = new Intent(context, AttemptExamActivity.class);
                    intent.putExtra("test", test);
                    intent.putExtra("operation", AppConstants.TEST_STATUS_PAUSED);
                    context.startActivity(intent);
                });
                break;
            }
            case AppConstants.TEST_STATUS_ATTEMPTED: {
                holder.buttonAnalyseAttempt.setBackgroundResource(R.drawable.selector_resume_button);
                holder.buttonAnalyseAttempt.setText(R.string.resume);
                holder.buttonAnalyseAttempt.setTextColor(context.getResources().getColor(R.color.color_orange));
                holder.buttonAnalyseAttempt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_resume_icon, 0, 0, 0);

                holder.buttonAnalyseAttempt.setOnClickListener(v -> {
                    Intent intent = new Intent(context, AttemptExamActivity.class);
                    intent.putExtra("test", test);
                    intent.putExtra("operation", AppConstants.TEST_STATUS_ATTEMPTED);
                    context.startActivity(intent);
                });
                break;
            }
            // Not-attempted tests and any status string not listed above get the Attempt button.
            case AppConstants.TEST_STATUS_NOT_ATTEMPTED:
            default: {
                holder.buttonAnalyseAttempt.setBackgroundResource(R.drawable.attempt_button_selector);
                holder.buttonAnalyseAttempt.setText(R.string.attempt);
                holder.buttonAnalyseAttempt.setTextColor(context.getResources().getColor(R.color.color_dark_blue));
                holder.buttonAnalyseAttempt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_attempt_icon, 0, 0, 0);

                holder.buttonAnalyseAttempt.setOnClickListener(v -> {
                    // canStartTest is read at click time. If it is false, the availability line is
                    // forced visible and an error dialog is shown instead of starting the exam.
                    if (test.getCanStartTest()) {
                        Intent intent = new Intent(context, AttemptExamActivity.class);
                        intent.putExtra("test", test);
                        intent.putExtra("operation", AppConstants.TEST_STATUS_NOT_ATTEMPTED);
                        context.startActivity(intent);
                    }else{
                        holder.textViewTestAvailableFrom.setText("Available From : "+test.getAvailableFrom());
                        holder.textViewTestAvailableFrom.setVisibility(View.VISIBLE);
                        Shiksha.getInstance().showMessageDialog(context.getString(R.string.error_msg_test_not_available),context);
                    }
                });
            }
        }
    }

    private void setVideoDetails(VideoHolder holder, Object data) {
        Video video = (Video) data;
        holder.textViewTitle.setText(video.getVideoName());

        // The banner URL joins ROOT_URL, the banner root path and the banner file name with no
        // separator added.
        Picasso.get().load(ROOT_URL + video.getRootPathForBanner() + video.getBannerUrl())
                .into(holder.imageView);

        holder.imageView.setOnClickListener(view -> {
            Intent intent = new Intent(context, VideoPlayerActivity.class);
            intent.putExtra("VIDEO", video);
            context.startActivity(intent);
        });

        try {
            // The video id string is the download key used here and in downloadVideo,
            // removeDownloadedVideo and cancelVideoDownload.
            String id = video.getVideoID().toString();
            Download download = downloadIndex.getDownload(id);
            if (download != null && download.state == Download.STATE_COMPLETED) {
                holder.textViewDownload.setText(R.string.title_cached_locally);
                // The padding replaces the space the download icon would take, since the icon is
                // removed on the next line.
                holder.textViewDownload.setPadding(25, 0, 25, 0);
                holder.textViewDownload.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.textViewDownload.setOnClickListener(null);
                // No blinking is left from a download that was running in this row.
                holder.textViewDownload.clearAnimation();
                holder.imageViewClearButton.setVisibility(View.VISIBLE);
                holder.imageViewClearButton.setOnClickListener(v -> {
                    showClearVideoCache(video);
                });
            } else {
                holder.textViewDownload.setText(R.string.title_download);
                holder.textViewDownload.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_file_download, 0, 0, 0);
                holder.textViewDownload.setOnClickListener(v -> {
                    downloadVideo(video);
                });
                holder.imageViewClearButton.setVisibility(View.GONE);
                holder.imageViewClearButton.setOnClickListener(null);

                // Inside the not-completed branch, a running download changes the label to
                // downloading and repurposes the clear button as a stop button.
                if (download != null && download.state == Download.STATE_DOWNLOADING) {
                    holder.textViewDownload.setText(R.string.title_downloading);
                    holder.imageViewClearButton.setVisibility(View.VISIBLE);
                    holder.imageViewClearButton.setOnClickListener(v -> {
                        showStopVideoDownload(video);
                    });
                    // If the recycled view already holds an animation, it is restarted instead of
                    // loading a second one.
                    if (holder.textViewDownload.getAnimation() == null) {
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.blink);
                        holder.textViewDownload.startAnimation(animation);
                    } else {
                        holder.textViewDownload.getAnimation().start();
                    }
                } else {
                    // For rows that are not downloading, any blinking left from a recycled
                    // downloading row is cancelled and detached.
                    if (holder.textViewDownload.getAnimation() != null) {
                        holder.textViewDownload.getAnimation().cancel();
                    }
                    holder.textViewDownload.setAnimation(null);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, Objects.requireNonNull(e.getMessage()));
        }
    }

    private void setVideoFolderDetails(VideoFolderHolder holder, Object data){
        // A folder card opens VideosActivity and passes both the folder and the entire objects
        // list.
        Folder folder = (Folder) data;
        holder.textViewFolder.setText(folder.getTitle());
        holder.cardView.setOnClickListener(view -> {
            Intent intent = new Intent(context,VideosActivity.class);
            intent.putExtra("FOLDER", folder);
            intent.putExtra("DATA",objects);
            context.startActivity(intent);
        });
    }


    /**
     * Asks for confirmation before removing a completed download; only the Clear button calls
     * removeDownloadedVideo.
     */
    private void showClearVideoCache(Video video) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("Clear Downloaded Video From Memory")
                .setPositiveButton(R.string.clear, (dialogInterface, i) -> {
                    removeDownloadedVideo(video);
                    dialogInterface.dismiss();
                }).setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                }).create();
        dialog.show();
    }

    /**
     * Asks for confirmation before stopping an active download; only the Stop button calls
     * cancelVideoDownload.
     */
    private void showStopVideoDownload(Video video) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("Stop Video Downloading")
                .setPositiveButton(R.string.stop, (dialogInterface, i) -> {
                    cancelVideoDownload(video);
                    dialogInterface.dismiss();
                }).setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                }).create();
        dialog.show();
    }

    /**
     * The message is rendered as HTML. The window background is made transparent so the
     * dialog_alert layout supplies the visible shape, and the width is stretched to match the
     * parent.
     */
    public void showMessageDialog(String message, Context con) {
        Dialog customDialog = new Dialog(con);
        customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        customDialog.setContentView(R.layout.dialog_alert);
        customDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        customDialog.setTitle(con.getString(R.string.please_wait));

        TextView textView = customDialog.findViewById(R.id.textViewMessage);
        textView.setText(Html.fromHtml(message));
        Button ok = customDialog.findViewById(R.id.buttonOk);
        ok.setOnClickListener(v -> customDialog.dismiss());
        customDialog.show();
    }

    private void downloadVideo(Video video) {
        // Downloads are refused below 450 MB free: for example, 300 MB blocks the download, while
        // a failed space check returning -1 lets it proceed.
        float availableSpaceInMb = megabytesAvailable();
        // -1 means the free space could not be determined
        if ((availableSpaceInMb != -1) && (availableSpaceInMb < 450f)) {
            showMessageDialog("Space is almost full, please delete previously cached videos or clear the memory from menu provided in navigation.", context);
            return;
        }
        String id = video.getVideoID().toString();
        String videoUrl = ROOT_URL + video.getRootPathForVideo() + video.getVideoFileUrl();
        // Below API 24, spaces are escaped before parsing, so "a b.mp4" becomes "a%20b.mp4".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            videoUrl = videoUrl.replaceAll(" ", "%20");
        }
        Uri uri = Uri.parse(videoUrl);
        // The video name's bytes, in the platform default charset, ride along as the request's
        // custom data.
        DownloadRequest downloadRequest = new DownloadRequest.Builder(id, uri)
                .setData(video.getVideoName().getBytes()).build();
        // The final true asks DownloadService to start VideoDownloadService in the foreground.
        DownloadService.sendAddDownload(context,
                VideoDownloadService.class, downloadRequest, true);
        // Redraws every row so each one re-reads the download index; the new download may not be
        // recorded as downloading by then.
        notifyDataSetChanged();
        Toast.makeText(context, "Video download will start in a moment.", Toast.LENGTH_SHORT).show();
    }

    private float megabytesAvailable() {
        long availableBytes = 0;
        try {
            File downloadRoot = Shiksha.getInstance().getDownloadDirectory();
            // Free space is measured on the filesystem that holds the app's download directory.
            StatFs stat = new StatFs(downloadRoot.getPath());
            // API 18 and later use the long getters; the older path casts both ints to long before
            // multiplying. For example, 4096-byte blocks times 262144 free blocks gives 1073741824
            // bytes, which is 1024 MB.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                availableBytes = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
            } else {
                availableBytes = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
            }
        } catch (Exception e) {
            Log.e(TAG, Objects.requireNonNull(e.getMessage()));
            // The -1 sentinel tells downloadVideo that the space is unknown, not zero.
            return -1;
        }
        float megabytesAvailable = availableBytes / (1024.f * 1024.f);
        return megabytesAvailable;
    }

    private void removeDownloadedVideo(Video video) {
        // Sends a removal command for this id, which deletes the downloaded data; the toast
        // appears right away, before the service acts.
        String id = video.getVideoID().toString();
        DownloadService.sendRemoveDownload(context,
                VideoDownloadService.class, id, true);
        Toast.makeText(context, "Video will be removed from downloads.", Toast.LENGTH_SHORT).show();
    }

    private void cancelVideoDownload(Video video) {
        String id = video.getVideoID().toString();
        // In ExoPlayer, a nonzero stop reason halts the download. The remove command sent next
        // then deletes it and its partial data.
        DownloadService.sendSetStopReason(context, VideoDownloadService.class, id,
                1, true);
        DownloadService.sendRemoveDownload(context,
                VideoDownloadService.class, id, true);
        Toast.makeText(context, "Video download will be canceled and removed.", Toast.LENGTH_SHORT).show();
    }

    /**
     * The line is hidden only when the test can start and its parsed date is not after now;
     * otherwise the raw availableFrom string is shown. On a parse failure, visibility is left as
     * the recycled view had it.
     */
    private void showTestAvailability(TextView textViewTestAvailableFrom, boolean canStartTest, String availableFrom) {
        try {
            Date availableDate = dateFormat.parse(availableFrom);
            if (canStartTest && (availableDate == null || !availableDate.after(now))) {
                textViewTestAvailableFrom.setVisibility(View.GONE);
            }else{
                textViewTestAvailableFrom.setText(String.format("Available From : %s", availableFrom));
                textViewTestAvailableFrom.setVisibility(View.VISIBLE);
            }
        } catch (ParseException e) {
            Log.e(TAG, Objects.requireNonNull(e.getMessage()));
        }
    }

    /**
     * Swaps in a new objects list and redraws everything; while folders is non-null, the count
     * still follows folders.
     */
    public void filterList(ArrayList filteredList) {
        objects = filteredList;
        notifyDataSetChanged();
    }

    /**
     * Swaps in a new folders list and redraws everything; passing null makes the adapter count and
     * bind from objects instead.
     */
    public void filterFolders(List<Folder> list){
        folders = list;
        notifyDataSetChanged();
    }


    /**
     * Caches the test card's child views once per inflated layout so binding avoids repeated
     * findViewById calls.
     */
    static class TestHolder extends RecyclerView.ViewHolder {
        TextView textViewTestAvailableFrom;
        TextView textViewTestType;
        ImageView imageViewSyllabus;
        TextView textViewTestName;
        Button buttonAnalyseAttempt;

        TestHolder(@NonNull View itemView) {
            super(itemView);
            textViewTestAvailableFrom = itemView.findViewById(R.id.textViewTestAvailableFrom);
            textViewTestType = itemView.findViewById(R.id.textViewTestType);
            imageViewSyllabus = itemView.findViewById(R.id.imageViewSyllabus);
            textViewTestName = itemView.findViewById(R.id.textViewTestName);
            buttonAnalyseAttempt = itemView.findViewById(R.id.buttonAnalyseAttempt);
        }
    }

    /**
     * Caches the video card's banner, clear button, download label and title views.
     */
    static class VideoHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView imageViewClearButton;
        TextView textViewDownload;
        TextView textViewTitle;

        VideoHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            imageViewClearButton = itemView.findViewById(R.id.imageViewClearButton);
            textViewDownload = itemView.findViewById(R.id.textViewDownload);
            textViewTitle = itemView.findViewById(R.id.textViewTitle);
        }
    }

    /**
     * Caches the folder card and its title view.
     */
    static class VideoFolderHolder extends RecyclerView.ViewHolder{

        CardView cardView;
        TextView textViewFolder;

        VideoFolderHolder(@NonNull View itemView){
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            textViewFolder = itemView.findViewById(R.id.textViewFolder);
        }
    }
}
