// Stands in for the phone that starts the app: under Robolectric it grants the permissions, puts in
// the cameras (CameraStandIn) and the Play billing service (BillingStandIn), launches MainActivity as
// the launcher icon does, hands it the preview surface, lets time pass, runs the user's actions
// given as arguments and prints (and where it can, draws) the screen.
//   mvn -q test-compile exec:java -Dexec.mainClass=com.garnevan.camera.stubs.Launcher \
//       -Dexec.classpathScope=test -Dexec.args="click <id> wait <ms> tap <id> <x> <y> key volume_down"
package com.garnevan.camera.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.graphics.*;
import android.hardware.camera2.CaptureRequest;
import android.os.Environment;
import android.os.SystemClock;
import android.view.*;
import android.widget.TextView;
import com.garnevan.camera.MainActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.*;
import org.junit.runner.notification.Failure;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

public final class Launcher {
    public static void main(String[] args) {
        // The session runs in Robolectric's sandbox, which loads its own copy of this class.
        System.setProperty("launcher.actions", String.join(" ", args));
        String os = System.getProperty("os.name") + "/" + System.getProperty("os.arch");
        String noPicture = !os.equals("Linux/amd64") ? "no screenshot: Robolectric's native graphics has no library for " + os
                : !Object.class.getModule().isOpen("java.io", Launcher.class.getClassLoader().getUnnamedModule())
                ? "no screenshot: drawing needs the JVM option --add-opens=java.base/java.io=ALL-UNNAMED" : "";
        System.setProperty("launcher.noPicture", noPicture);
        Result result = new JUnitCore().run(noPicture.isEmpty() ? Drawn.class : Plain.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getException() instanceof IllegalArgumentException
                    ? "launcher: " + failure.getMessage() : failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
    public static class Plain {
        @Test
        public void session() throws Exception {
            Launcher.session();
        }
    }

    /** With native graphics, so the window can be drawn; ImageReader kept on the stand-in's shadow. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = ShadowImageReader.class)
    public static class Drawn extends Plain {
    }

    static void session() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.INTERNET);
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs(); // as on a phone
        CameraStandIn.install(app);
        BillingStandIn.install(app);
        // buildActivity with only the class starts MainActivity with an intent that names the
        // component and carries no ACTION_MAIN or CATEGORY_LAUNCHER, unlike a start from the
        // launcher icon.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextureView preview = find(activity.getWindow().getDecorView());
        if (preview != null && preview.getSurfaceTextureListener() != null) {
            // On a device the TextureView makes its own SurfaceTexture once it is drawn in a
            // hardware-accelerated window, and it calls onSurfaceTextureAvailable itself. Here a
            // texture is attached and the listener is called by hand, with whatever size layout
            // gave the view.
            SurfaceTexture texture = new SurfaceTexture(0);
            preview.setSurfaceTexture(texture);
            preview.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, preview.getWidth(), preview.getHeight());
        }
        CameraStandIn.run(1500);
        report(activity, "after start");
        String[] actions = System.getProperty("launcher.actions").trim().split("\\s+");
        if (actions[0].isEmpty()) {
            return;
        }
        for (int i = 0; i < actions.length; i++) {
            int from = i;
            switch (actions[i]) {
                case "click" -> view(activity, actions[++i]).performClick();
                case "wait" -> CameraStandIn.run(Long.parseLong(actions[++i]));
                case "key" -> {
                    int code = KeyEvent.keyCodeFromString("KEYCODE_" + actions[++i].toUpperCase());
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                }
                case "tap" -> {
                    View target = view(activity, actions[++i]);
                    float x = Float.parseFloat(actions[++i]);
                    float y = Float.parseFloat(actions[++i]);
                    long now = SystemClock.uptimeMillis();
                    // The coordinates go straight to the target view, in its own frame, without
                    // passing through the window's touch dispatch as a real touch would.
                    target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                    target.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                }
                default -> throw new IllegalArgumentException("unknown action " + actions[i]
                        + "; actions: click <id>, wait <ms>, key <name>, tap <id> <x> <y>");
            }
            System.out.println("> " + String.join(" ", Arrays.copyOfRange(actions, from, i + 1)));
            CameraStandIn.run(100);
        }
        report(activity, "after actions");
        File[] files = new File(Environment.getExternalStorageDirectory(), "DCIM/AZCamera").listFiles();
        System.out.println("files in DCIM/AZCamera:" + (files == null || files.length == 0 ? " none" : ""));
        Arrays.sort(files == null ? new File[0] : files);
        for (File file : files == null ? new File[0] : files) {
            System.out.println("  " + file.getName() + " " + file.length() + " bytes");
        }
        System.out.println("started activity: " + shadowOf(activity).getNextStartedActivity());
        System.out.println("latest toast: " + ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("latest dialog: " + (dialog == null ? "none" : dialog.isShowing() ? "showing" : "dismissed"));
        if (dialog instanceof AlertDialog) {
            System.out.println("  title: " + shadowOf((AlertDialog) dialog).getTitle()
                    + "\n  message: " + shadowOf((AlertDialog) dialog).getMessage());
        }
    }

    private static View view(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = id == 0 ? null : activity.findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view with id " + idName + " on the screen");
        }
        return view;
    }

    private static TextureView find(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextureView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof TextureView ? (TextureView) view : null;
    }

    private static void report(Activity activity, String when) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("=== screen " + when + " (" + root.getWidth() + "x" + root.getHeight() + " px)");
        print(root, "");
        CaptureRequest repeating = CameraStandIn.lastRepeatingRequest();
        System.out.println("camera: open " + CameraStandIn.openCameraId() + ", repeating request with "
                + (repeating == null ? "-" : repeating.getTargets().size()) + " targets, frames "
                + CameraStandIn.framesDelivered() + ", still requests " + CameraStandIn.stillRequests().size()
                + ", torch lit " + CameraStandIn.wasTorchLit());
        if (!System.getProperty("launcher.noPicture").isEmpty()) {
            System.out.println(System.getProperty("launcher.noPicture"));
            return;
        }
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File png = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
    }

    /** Each visible view: id name, class, text, state; indented by depth. */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = "";
        try {
            name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + " ";
        } catch (RuntimeException generatedId) {
            name = "#" + Integer.toHexString(view.getId()) + " ";
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : "";
        System.out.println(indent + name + view.getClass().getSimpleName() + (text.length() > 0 ? " \"" + text + "\"" : "")
                + (view.isSelected() ? " [selected]" : "") + (view.isEnabled() ? "" : " [disabled]"));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
