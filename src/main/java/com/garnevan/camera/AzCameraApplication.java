/*
 * Registers itself in onCreate as the default handler for uncaught exceptions on every thread. It
 * also creates analytics trackers lazily, one per TrackerType, each built from the same tracking
 * id string.
 */
package com.garnevan.camera;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

/**
 * Holds one analytics tracker per type and shows the error screen after a crash.
 */
public class AzCameraApplication extends Application implements Thread.UncaughtExceptionHandler {
    private final HashMap<TrackerType, Tracker> trackers = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Synchronized, so two threads asking for a missing type cannot both create a tracker. The
     * first call per type builds it and later calls return the stored one.
     */
    public synchronized Tracker getTracker(TrackerType type) {
        if (!trackers.containsKey(type))
            trackers.put(type, GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id)));
        return trackers.get(type);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        Log.e("AzCameraApplication", "uncaught exception", error);
        StringWriter report = new StringWriter();
        error.printStackTrace(new PrintWriter(report));
        Intent intent = new Intent(this, ErrorActivity.class);
        intent.putExtra(ErrorActivity.KEY_ERROR_REPORT, report.toString());
        // NEW_TASK is needed to start an activity from the application context, and CLEAR_TASK
        // drops the crashed task. The process is killed right after, so the error screen comes up
        // in a new process.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
