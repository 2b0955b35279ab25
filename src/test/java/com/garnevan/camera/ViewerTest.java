/*
 * Robolectric tests of what the camera screen's thumbnail opens: PhotoViewActivity paging through
 * saved photos, its EXIF info dialog, and the dialog shown before a DNG is handed to another app.
 * viewerAfterPhotos takes photos, taps the thumbnail and builds the viewer from the very intent
 * the camera screen started. It keeps that viewer's controller in a field so a test can recreate
 * the activity later.
 */
package com.garnevan.camera;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevan.camera.stubs.CameraStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

public class ViewerTest extends CameraTestBase {

    /**
     * Set by viewerAfterPhotos so a test can call recreate() as on a rotation.
     */
    private ActivityController<PhotoViewActivity> viewerController;

    /** Photos taken with the shutter, then the thumbnail tapped and the viewer it asks for started. */
    private PhotoViewActivity viewerAfterPhotos(int photos) {
        start();
        // 3000 ms per shot lets each photo be saved before the next click.
        for (int i = 0; i < photos; i++)
            click(activity.captureButton, 3000);
        click(activity.thumbView1, 100);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The thumbnail intent must target PhotoViewActivity by class name.
        assertEquals(PhotoViewActivity.class.getName(), intent.getComponent().getClassName());
        viewerController = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup();
        shadowOf(getMainLooper()).idle();
        return viewerController.get();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void thumbnailOpensTheViewerAtTheNewestPhoto() {
        PhotoViewActivity viewer = viewerAfterPhotos(2);
        File[] photos = saved(".jpg");
        assertEquals(2, viewer.viewPager.getAdapter().getCount());
        for (int turn = 0; turn < 2; turn++) { // then once more after a rotation brings back the saved pages
            // The pager must stand on photos[1], the second file saved() returns.
            assertEquals(photos[1], viewer.photoFiles.get(viewer.viewPager.getCurrentItem()));
            // Both pages must be laid out with decoded bitmaps, on the first turn and again after
            // recreate().
            assertEquals(2, viewer.viewPager.getChildCount());
            for (int i = 0; i < 2; i++) {
                ImageView page = viewer.viewPager.getChildAt(i).findViewById(R.id.iv_photo);
                assertTrue(((BitmapDrawable) page.getDrawable()).getBitmap().getWidth() > 0);
            }
            // recreate() rebuilds the activity from its saved state; the next turn checks the new
            // instance.
            viewer = viewerController.recreate().get();
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void infoDialogShowsTheExif() {
        PhotoViewActivity viewer = viewerAfterPhotos(1);
        File photo = saved(".jpg")[0];
        shadowOf(viewer).clickMenuItem(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(photo.getPath(), text(dialog, R.id.tv_path));
        // 1600 x 1200 is 1,920,000 pixels, shown as 1.9MP; the size is the file length in bytes
        // divided by 1000 with integer division.
        assertEquals("1600x1200    1.9MP    " + photo.length() / 1000 + "KB", text(dialog, R.id.tv_size));
        // f/1.8 is the back camera's only aperture in CameraStandIn; ISO and exposure come from
        // the EXIF written with the photo.
        assertEquals("ISO 200    f/1.8    0.0166s", text(dialog, R.id.tv_exposure));
    }

    @Test
    public void dngOpensThroughTheRawDialogUntilToldNotTo() {
        // Format 2 is RAW only, so the thumbnail leads to a DNG.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(app.getString(R.string.key_format), 2).commit();
        start();
        click(activity.captureButton, 3000);
        File dng = saved(".dng")[0];
        assertEquals(0, saved(".jpg").length);

        click(activity.thumbView1, 100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.raw_format_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // don't show again
        // Simulated time lets the dialog's button work start the viewing intent.
        CameraStandIn.run(100);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(dng), intent.getData());

        click(activity.thumbView1, 100);
        // The latest dialog is still the same object, so the second tap showed no dialog and
        // viewed the DNG directly.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Uri.fromFile(dng), shadowOf(activity).getNextStartedActivity().getData());
    }
}
