/*
 * Sends one Google Analytics event, built from a Bundle of camera state, on an AsyncTask worker
 * thread. The constructor stores the app tracker and the Bundle. doInBackground hands off to
 * sendAnalyticsEvent, which reads the "event category" key. For "MANUAL CAMERA" it fills an
 * EventBuilder with photo or video settings, and for "CRASH" it adds an error report; nothing is
 * sent while AppConfig.DEBUG_MODE is true. An AsyncTask executes only once, so each event needs a
 * new task.
 */
package com.garnevan.camera;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsTask extends AsyncTask<Void, Void, Void> {
    /**
     * Resolved once in the constructor and used later on the worker thread when the hit is sent.
     */
    private Tracker tracker;
    /**
     * Read-only event payload; per Bundle defaults, a missing boolean key reads as false and a
     * missing int key as 0.
     */
    private Bundle args;

    public AnalyticsTask(AzCameraApplication application, Bundle b) {
        tracker = application.getTracker(TrackerType.APP_TRACKER);
        this.args = b;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return sendAnalyticsEvent(params);
    }

    protected Void sendAnalyticsEvent(Void... params) {
        // Debug builds skip straight to returning null, so no hit reaches the tracker.
        if (!AppConfig.DEBUG_MODE) {
            String eventCategory = args.getString("event category");
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
            // A category other than the two handled still reaches tracker.send, with no category
            // or action set on the builder.
            if (eventCategory.equals("MANUAL CAMERA")) {
                eventBuilder.setCategory(eventCategory).setAction(args.getString("category action")).setLabel("");
                /*
                * Determine what is category action. If it is take picture, include
                * camera settings such as grid, compensation, sound...
                *
                * Otherwise include the recording time, the manual count,
                * the video size and the camera id.
                * */
                if (args.getString("category action").equals("Take picture")) {
                    // Dimensions 1 to 14 and 16 describe a photo; booleans become "true" or
                    // "false" through string concatenation.
                    eventBuilder.setCustomDimension(1, args.getBoolean("focus state") + "");
                    eventBuilder.setCustomDimension(2, args.getBoolean("white balance state") + "");
                    eventBuilder.setCustomDimension(3, args.getBoolean("iso state") + "");
                    eventBuilder.setCustomDimension(4, args.getBoolean("shutter speed state") + "");
                    eventBuilder.setCustomDimension(5, args.getBoolean("compensation state") + "");
                    eventBuilder.setCustomDimension(6, args.getString("camera id"));
                    // Flash codes 0, 1 and 2 map to Off, On and Auto; any other code keeps
                    // "unknown".
                    String flash = "unknown";
                    //set Off if flash state is 0
                    if (args.getInt("flash state") == 0) {
                        flash = "Off";
                    } else if (args.getInt("flash state") == 1) {
                        flash = "On";
                    } else if (args.getInt("flash state") == 2) {
                        flash = "Auto";
                    }
                    eventBuilder.setCustomDimension(7, flash);
                    eventBuilder.setCustomDimension(8, args.getBoolean("brightness state") + "");
                    // Grid code 0 is Off and 1 is Standard; anything else is reported as
                    // "unknown".
                    String grid = "unknown";
                    if (args.getInt("grid state") == 0) {
                        grid = "Off";
                    } else if (args.getInt("grid state") == 1) {
                        grid = "Standard";
                    }
                    eventBuilder.setCustomDimension(9, grid);
                    // Capture code 1 gives "jpg_raw" and 2 gives "raw"; 0 or any other code stays
                    // "jpg".
                    String capture = "jpg";
                    if (args.getInt("capture raw") == 1) {
                        capture = "jpg_raw";
                    } else if (args.getInt("capture raw") == 2) {
                        capture = "raw";
                    }
                    eventBuilder.setCustomDimension(10, capture);
                    eventBuilder.setCustomDimension(11, args.getInt("timer") + "");
                    eventBuilder.setCustomDimension(12, args.getString("camera size"));
                    eventBuilder.setCustomDimension(13, args.getBoolean("use gps") + "");
                    eventBuilder.setCustomDimension(14, args.getBoolean("play sound") + "");
                    // Bracketing code 1 reports "3 photos" and 2 reports "5 photos"; anything else
                    // is "off". It lands in dimension 16 because the crash branch uses 15.
                    String shutterLabel = "off";
                    int shutterCondition = args.getInt("exposure bracketing");
                    if (shutterCondition == 1) {
                        shutterLabel = "3 photos";
                    } else if (shutterCondition == 2) {
                        shutterLabel = "5 photos";
                    }
                    eventBuilder.setCustomDimension(16, shutterLabel);
                } else {
                    // Any action other than "Take picture" is treated as a video event and fills
                    // dimensions 17 to 20.
                    eventBuilder.setCustomDimension(17, args.getInt("recording time") + "");
                    eventBuilder.setCustomDimension(18, args.getInt("total manual") + "");
                    eventBuilder.setCustomDimension(19, args.getString("video size"));
                    eventBuilder.setCustomDimension(20, args.getString("video camera id"));
                }
            } else if (eventCategory.equals("CRASH")) {
                // Crash events carry a fixed action and put the report text in dimension 15.
                eventBuilder.setCategory(eventCategory).setAction("Crash").setLabel("");
                eventBuilder.setCustomDimension(15, args.getString("error report"));
            }
            tracker.send(eventBuilder.build());
            Log.i("TAG", "send GA " + args.getString("category action"));
        }
        return null;
    }
}
