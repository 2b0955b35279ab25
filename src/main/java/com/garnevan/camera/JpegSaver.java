/*
 * Saves one JPEG-format camera Image to external storage and reports to MainActivity. The
 * constructor picks DCIM/AZCamera, or the storage root when that folder cannot be made. run copies
 * the compressed bytes, writes IMG_<name>.jpg, triggers a media scan, decodes a downsized preview
 * and passes it with the file to onPhotoSaved. A write error passes two nulls, and the Image is
 * closed after both outcomes.
 */
package com.garnevan.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Image;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/*
* This class convert raw image data to jpg file format and save to SD card
* */
public class JpegSaver implements Runnable {

    private File saveDir;
    private String fileName;
    private Image image;
    private MainActivity activity;

    public JpegSaver(MainActivity activity, Image image, String fileName) {
        this.activity = activity;
        this.image = image;
        this.fileName = fileName;

        saveDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/AZCamera");
        if (!saveDir.exists()) {
            boolean success = saveDir.mkdir();
            if (!success)//In some devices, the /DCIM folder doesnt exist
                saveDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
    }

    @Override
    public void run() {
        Log.i("JpegSaver", "Image plane nr : " + image.getPlanes().length);
        // A JPEG Image holds the whole compressed file in plane 0, so copying its remaining bytes
        // gives the file content.
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);

        try {
            File file = new File(saveDir, "IMG_" + fileName + ".jpg");
            FileOutputStream output = new FileOutputStream(file);
            try {
                output.write(bytes);
            } finally {
                output.close();
            }

            // Asks the media scanner to index the new file, so gallery apps can list it.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
            activity.sendBroadcast(intent);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Integer division: a 4000-pixel-wide image gives 8, decoding about 500 pixels wide.
            // Widths under 1000 give 0 or 1, which BitmapFactory treats as no downsampling.
            options.inSampleSize = image.getWidth() / 500;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            activity.onPhotoSaved(bitmap, file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            activity.onPhotoSaved(null, null);
        } catch (IOException e) {
            e.printStackTrace();
            activity.onPhotoSaved(null, null);
        }

        image.close();
    }
}
