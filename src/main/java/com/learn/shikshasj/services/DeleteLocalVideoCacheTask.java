/*
 * Clears locally stored video data off the main thread: doInBackground deletes the application's
 * download directory and then, if a context was given, the context's cache directory, each through
 * the recursive deleteDir walk.
 */
package com.learn.shikshasj.services;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.learn.shikshasj.application.Shiksha;

import java.io.File;

public class DeleteLocalVideoCacheTask extends AsyncTask<Void, Void, Void> {
    private Context context;

    public DeleteLocalVideoCacheTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // The download directory goes first, so it is cleared even when context is null; an
            // exception in either step is logged and ends the task.
            deleteCache(Shiksha.getInstance().getDownloadDirectory());
            if (context != null) {
                deleteCache(context.getCacheDir());
            }
        } catch (Exception e) {
            // An exception may carry no message.
            String message = String.valueOf(e.getMessage());
            Log.e(DeleteLocalVideoCacheTask.class.getName(), message);
        }
        return null;
    }

    private void deleteCache(File dir) {
        deleteDir(dir);
    }

    /**
     * Deletes depth-first because File.delete removes only empty directories. It returns false at
     * the first child that fails, leaving the rest in place, and also for null or nonexistent
     * paths; deleteCache ignores the result.
     */
    private boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }
}
