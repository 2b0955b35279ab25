/*
 * Gathers the .jpg files from the camera folder on external storage, sorts them, and gives the
 * activity to a pager adapter and an info dialog, which can reach the shared list and screen size
 * through its package-visible fields.
 */
package com.garnevan.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Pages through the saved photos, newest first, opened at the one given in KEY_FILE_PATH.
 */
public class PhotoViewActivity extends FragmentActivity {
    /**
     * Filled once in onCreate, and stays empty when the folder is missing or holds no matching
     * files.
     */
    List<File> photoFiles = new ArrayList<>();
    ViewPager viewPager;
    /**
     * Screen width and height in pixels, set in onCreate before the adapter is created.
     */
    int maxWidth;
    int maxHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        maxWidth = metrics.widthPixels;
        maxHeight = metrics.heightPixels;

        // listFiles returns null when the directory does not exist or cannot be read, hence the
        // null check.
        File[] files = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/AZCamera").listFiles();
        if (files != null) {
            for (File f : files) {
                // endsWith is case-sensitive, so a name ending in ".JPG" is skipped.
                if (f.getName().endsWith(".jpg"))
                    photoFiles.add(f);
            }
        }
        // The names hold the time taken, so the reverse name order is newest first
        Collections.sort(photoFiles, Collections.reverseOrder());

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new PhotoPagerAdapter(this, getSupportFragmentManager()));
        // indexOf uses File.equals, which compares paths; a path not in the list gives -1, which
        // Math.max turns into page 0, the newest photo.
        viewPager.setCurrentItem(Math.max(0, photoFiles.indexOf(new File(getIntent().getStringExtra("KEY_FILE_PATH")))));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.photo_info).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With no photos the tap still counts as handled but opens nothing.
        if (!photoFiles.isEmpty())
            new PhotoInfoDialog(this, this).show();
        return true;
    }

    /*
    * Decodes with the power-of-two sample size that fits the bounds
    * */
    static Bitmap decodeBitmap(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Example: a 4000x3000 image with 1080x1920 bounds gives 4000 > 1080, then 2000 > 1080,
        // then 1000 and 750 both fit, so inSampleSize ends at 4.
        while (options.outWidth / options.inSampleSize > maxWidth || options.outHeight / options.inSampleSize > maxHeight)
            options.inSampleSize *= 2;
        // The second pass decodes the pixels at the chosen sample size.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
