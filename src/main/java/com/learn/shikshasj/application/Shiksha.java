package com.learn.shikshasj.application;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.ui.DownloadNotificationHelper;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.learn.shikshasj.R;
import com.learn.shikshasj.utils.AppConstants;
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Set;
import java.util.UUID;

/**
 * Application singleton: preferences, network check, message dialog, the Volley queue and the
 * shared video download objects.
 */
public class Shiksha extends Application {

    private static Shiksha instance;

    private RequestQueue requestQueue;
    private DatabaseProvider databaseProvider;
    private File downloadDirectory;
    private Cache downloadCache;
    private DownloadManager downloadManager;
    private DownloadNotificationHelper downloadNotificationHelper;

    public static Shiksha getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Push messages and the test-time service post to this channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(getString(R.string.default_notification_channel_id),
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }

        // The drawer's profile icon is a URL, which the drawer loads through this loader.
        DrawerImageLoader.init(new AbstractDrawerImageLoader() {
            @Override
            public void set(ImageView imageView, Uri uri, Drawable placeholder, String tag) {
                Picasso.get().load(uri).placeholder(placeholder).into(imageView);
            }

            @Override
            public void cancel(ImageView imageView) {
                Picasso.get().cancelRequest(imageView);
            }
        });
    }

    private SharedPreferences getPreferences() {
        return getSharedPreferences(AppConstants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public void addToSharedPreference(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    /**
     * Returns null when the key was never stored.
     */
    public String getFromSharedPreference(String key) {
        return getPreferences().getString(key, null);
    }

    public void addBooleanToSharedPreference(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public boolean getBooleanFromSharedPreference(String key) {
        return getPreferences().getBoolean(key, false);
    }

    public void addLongToSharedPreference(String key, Long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    /**
     * Returns null when the key was never stored.
     */
    public Long getLongFromSharedPreference(String key) {
        SharedPreferences preferences = getPreferences();
        return preferences.contains(key) ? preferences.getLong(key, 0) : null;
    }

    public void addSetToSharedPreference(String key, Set<String> value) {
        getPreferences().edit().putStringSet(key, value).apply();
    }

    /**
     * Returns null when the key was never stored.
     */
    public Set<String> getSetFromSharedPreference(String key) {
        return getPreferences().getStringSet(key, null);
    }

    /**
     * Clears the app preferences at logout; the device id is kept in its own file.
     */
    public void clearPreferences() {
        getPreferences().edit().clear().apply();
    }

    public boolean isConnectedToNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public void showMessageDialog(String message, Context context) {
        showMessageDialog(message, context, false, null);
    }

    /**
     * Shows message with an OK button; when finishActivity is true, OK also finishes activity.
     */
    public void showMessageDialog(String message, Context context, boolean finishActivity, Activity activity) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_alert);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        TextView textViewMessage = dialog.findViewById(R.id.textViewMessage);
        textViewMessage.setText(message);
        Button dialogButtonOK = dialog.findViewById(R.id.buttonOk);
        dialogButtonOK.setOnClickListener(v -> {
            dialog.dismiss();
            if (finishActivity) {
                activity.finish();
            }
        });
        dialog.show();
    }

    /**
     * An id generated on first use and kept in the device-details preferences, which logout does
     * not clear.
     */
    public String getDeviceUuid() {
        SharedPreferences preferences = getSharedPreferences(AppConstants.SHARED_PREFERENCE_FOR_DEVICE_DETAILS, Context.MODE_PRIVATE);
        String deviceId = preferences.getString(AppConstants.PREF_DEVICE_UUID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString(AppConstants.PREF_DEVICE_UUID, deviceId).apply();
        }
        return deviceId;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    public synchronized File getDownloadDirectory() {
        if (downloadDirectory == null) {
            File root = getExternalFilesDir(null);
            if (root == null) {
                root = getFilesDir();
            }
            downloadDirectory = new File(root, "downloads");
        }
        return downloadDirectory;
    }

    private synchronized DatabaseProvider getDatabaseProvider() {
        if (databaseProvider == null) {
            databaseProvider = new ExoDatabaseProvider(this);
        }
        return databaseProvider;
    }

    /**
     * The cache the download manager writes downloaded videos into.
     */
    public synchronized Cache getDownloadCache() {
        if (downloadCache == null) {
            downloadCache = new SimpleCache(getDownloadDirectory(), new NoOpCacheEvictor(), getDatabaseProvider());
        }
        return downloadCache;
    }

    public synchronized DownloadManager getDownloadManager() {
        if (downloadManager == null) {
            downloadManager = new DownloadManager(this, getDatabaseProvider(), getDownloadCache(), new DefaultHttpDataSource.Factory());
        }
        return downloadManager;
    }

    public synchronized DownloadNotificationHelper getDownloadNotificationHelper() {
        if (downloadNotificationHelper == null) {
            downloadNotificationHelper = new DownloadNotificationHelper(this, AppConstants.NOTIFICATION_CHANNEL_ID);
        }
        return downloadNotificationHelper;
    }
}
