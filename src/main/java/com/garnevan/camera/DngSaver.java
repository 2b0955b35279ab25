/*
 * Writes one camera2 RAW capture to external storage as a DNG file and reports the outcome. The
 * constructor picks the folder, creating DCIM/AZCamera or falling back to the storage root. run
 * builds a DngCreator from the camera characteristics and the capture result, writes the Image and
 * closes it. It then passes the file, or null on failure, to an optional OnFileSavedListener,
 * which must be set before run starts.
 */
package com.garnevan.camera;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.DngCreator;
import android.media.Image;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/*
* This class convert raw image data to DNG file format and save to SD card
* */
public class DngSaver implements Runnable {
    private OnFileSavedListener listener;
    private File saveDir;
    private String fileName;
    private Context context;
    private CaptureResult captureResult;
    /**
     * Owned by this saver once passed in: run closes it in a finally block, so the caller must not
     * close or reuse it.
     */
    private Image image;

    public DngSaver(Context context, CaptureResult captureResult, Image image, String fileName) {
        this.context = context;
        this.captureResult = captureResult;
        this.image = image;
        this.fileName = fileName;

        // mkdir creates only the AZCamera level; when it fails, saveDir is replaced with the
        // storage root.
        saveDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/AZCamera");
        if (!saveDir.exists()) {
            boolean success = saveDir.mkdir();
            if (!success)//In some devices, the /DCIM folder doesnt exist
                saveDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
    }

    public void setOnSavedListener(OnFileSavedListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // For fileName "abc" the path is saveDir/IMG_abc.dng; an existing file of that name is
        // overwritten.
        File file = new File(saveDir, "IMG_" + fileName + ".dng");
        boolean saved = false;

        try {
            CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            DngCreator dngCreator = null;
            try {
                // The back camera's characteristics are used for every shot, whichever camera took
                // it; the capture result supplies the per-shot metadata.
                CameraCharacteristics camCharacteristic = cameraManager.getCameraCharacteristics(MainActivity.backCameraId);
                dngCreator = new DngCreator(camCharacteristic, captureResult);
                FileOutputStream output = new FileOutputStream(file);
                try {
                    dngCreator.writeImage(output, image);
                } finally {
                    output.close();
                }
                // Set only after writeImage and close both succeed, so a failed close still
                // reports null to the listener.
                saved = true;
            } catch (CameraAccessException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Frees the reader's image slot whether or not the file was written.
                image.close();
            }
            dngCreator.close();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // A failed write is told with a null file, so it is not taken for a saved one.
        if (listener != null) {
            listener.onFileSaved(saved ? file : null);
        }
    }
}
