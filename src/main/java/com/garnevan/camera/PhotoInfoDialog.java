/*
 * Builds the info dialog for the photo currently shown in PhotoViewActivity's pager. The
 * constructor inflates the info layout and adds a Close button. It reads the current file's EXIF
 * tags into five text views (path, time, size, exposure, camera) and sets the layout as the dialog
 * view. If reading EXIF fails, the exception is logged and the views keep their layout contents.
 */
package com.garnevan.camera;

import android.app.AlertDialog;
import android.content.Context;
import android.media.ExifInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

class PhotoInfoDialog extends AlertDialog.Builder {
    final PhotoViewActivity activity;

    public PhotoInfoDialog(PhotoViewActivity activity, Context context) {
        super(context, android.R.style.Theme_Material_Dialog_NoActionBar_MinWidth);
        this.activity = activity;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View infoView = inflater.inflate(R.layout.dialog_info, null);
        setNegativeButton(R.string.close, new CloseButtonListener(this));

        TextView tvFilePath = (TextView) infoView.findViewById(R.id.tv_path);
        TextView tvTakenTime = (TextView) infoView.findViewById(R.id.tv_time);
        TextView tvSize = (TextView) infoView.findViewById(R.id.tv_size);
        TextView tvExposure = (TextView) infoView.findViewById(R.id.tv_exposure);
        TextView tvDevice = (TextView) infoView.findViewById(R.id.tv_device);
        try {
            // show photo info from the exif data
            String filePath = activity.photoFiles.get(activity.viewPager.getCurrentItem()).getAbsolutePath();
            // The file comes from the pager's current index into photoFiles, so the two must stay
            // in step; a read failure jumps to the catch below.
            ExifInterface exif = new ExifInterface(filePath);
            tvFilePath.setText(filePath);

            String time = exif.getAttribute(ExifInterface.TAG_DATETIME);
            tvTakenTime.setText(time);

            // photo size, 0 where the tag is absent (a file cut short, say)
            int resolutionHorizontal = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
            int resolutionVertical = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
            // Integer math truncates to one decimal: 4032x3024 is 12192768 pixels, times 10
            // divided by a million is 121, and over 10 that gives 12.1. A missing size tag gives
            // 0.0.
            float megapixels = resolutionHorizontal * resolutionVertical * 10 / 1000000 / 10f;
            File f = new File(filePath);
            // Decimal kilobytes, truncated: a 2500999-byte file shows 2500KB.
            long weightKB = f.length() / 1000;
            String text = resolutionHorizontal + "x" + resolutionVertical + "    " +
                    megapixels + "MP    " +
                    weightKB + "KB";
            tvSize.setText(text);

            // ISO, f number, shutter speed
            String isoValue = exif.getAttribute(ExifInterface.TAG_ISO);
            String shutterValue = exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
            String fnumberValue = exif.getAttribute(ExifInterface.TAG_F_NUMBER);
            // The f-number label is placed right before its value with no space, and the exposure
            // time gets an "s" suffix, so 0.008 shows as 0.008s.
            String exposure = activity.getString(R.string.iso) + " " +
                    isoValue + "    " +
                    activity.getString(R.string.f_number) +
                    fnumberValue +
                    "    " +
                    shutterValue + "s";
            tvExposure.setText(exposure);

            // Camera
            String deviceMake = exif.getAttribute(ExifInterface.TAG_MAKE);
            String deviceModel = exif.getAttribute(ExifInterface.TAG_MODEL);
            String deviceInfo = deviceMake + " " + deviceModel;
            tvDevice.setText(deviceInfo);
        } catch (IOException e) {
            e.printStackTrace();
        }
        setView(infoView);
    }
}
