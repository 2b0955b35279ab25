/*
 * Runs the camera screen on camera2. onCreate builds the views, animations, listeners and saved
 * toolbar state and starts billing. onResume starts a background handler thread and opens the
 * selected camera once the TextureView is ready, and onPause stops recording, closes the camera
 * and joins that thread. Opening reads the lens ranges and builds JPEG, RAW and YUV readers.
 * createCaptureSession then makes a fresh preview request builder, which every manual control
 * writes into through setRequestValue before startPreview reissues it. Still captures copy that
 * builder into bracketed bursts, and saved images come back through onImageAvailable and the save
 * callbacks while pendingCaptures counts the files still outstanding.
 */
package com.garnevan.camera;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.RggbChannelVector;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.graphics.ImageFormat;
import android.location.Location;
import android.location.LocationManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Range;
import android.util.Rational;
import android.util.Size;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garnevan.camera.billing.BillingListener;
import com.garnevan.camera.billing.IabHelper;
import com.garnevan.camera.view.CameraView;
import com.garnevan.camera.view.CanvasWheel;
import com.garnevan.camera.view.CaptureButton;
import com.garnevan.camera.view.CircleImageView;
import com.garnevan.camera.view.FocusView;
import com.garnevan.camera.view.GridView;
import com.garnevan.camera.view.HistogramView;
import com.garnevan.camera.view.ManualButton;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The camera screen: preview, photo and video capture, manual controls and the toolbar.
 */
public class MainActivity extends Activity implements TextureView.SurfaceTextureListener,
        ImageReader.OnImageAvailableListener, OnFileSavedListener {
    /**
     * These are defaults until storeResolutionSets overwrites them with the ids it finds for each
     * lens facing. Being static, they outlive the activity and keep the last values found.
     */
    public static String backCameraId = "0";
    public static String frontCameraId = "1";
    /**
     * The larger of the display's two dimensions, so it is the same in portrait and landscape. It
     * is set in onCreate before the layout is inflated.
     */
    public static int screenHeight;
    /**
     * Set through setPremiumUser from the billing inventory, or cleared by checkPremiumUser. It
     * gates the volume-key shutter and geotagging.
     */
    static boolean premiumUser;
    static boolean billingReady;

    Context appContext;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    Handler uiHandler;
    private HandlerThread backgroundThread;
    Handler backgroundHandler;
    OrientationHelper orientationHelper;

    IabHelper billingHelper;
    List<String> skuList;
    BillingListener billingInventoryListener;

    // views
    CameraView cameraView;
    View blackView;
    View settingsLayout;
    ImageButton expandButton, settingsButton, flashButton, bracketButton, formatButton, meteringButton,
            timerButton, gridButton, switchButton, modeButton;
    View flashSeparator, bracketSeparator, formatSeparator, meteringSeparator;
    ManualButton focusButton, whiteBalanceButton, isoButton, shutterButton, compensationButton, selectedButton;
    private ManualButton[] manualButtons;
    CaptureButton captureButton;
    CircleImageView thumbView1, thumbView2;
    TextView timerText, customToastPortrait, customToastLandscape;
    FocusView focusView;
    GridView gridView;
    HistogramView histogramView;
    CanvasWheel wheelView;
    ShowcaseView showcaseView;
    TutorialShowcaseDrawer showcaseDrawer;
    int tutorialStep;

    // animations and their end listeners
    Animation slideDownAnimation, slideUpAnimation, slideLeftAnimation, slideRightAnimation, expandAnimation,
            collapseAnimation, scaleDownAnimation, rotateAnimation, timerScaleUp, timerFadeOut, toastSlideIn,
            toastAnimation;
    ObjectAnimator flipAnimator;
    Animation.AnimationListener flashEndListener, bracketEndListener, gridEndListener, formatEndListener,
            meteringEndListener, timerEndListener;

    // camera
    String cameraId;
    CameraDevice cameraDevice;
    CameraCaptureSession captureSession;
    CaptureRequest.Builder previewRequestBuilder;
    /**
     * Holds a single permit. openCamera takes it with a 2.5 s timeout before opening the device,
     * and closeCamera waits for it before closing the session and device.
     */
    Semaphore cameraLock = new Semaphore(1);
    private CaptureResultCallback captureResultCallback = new CaptureResultCallback(this);
    /**
     * Recreated on each open in setUpCamera, then closed and nulled in closeCamera. rawReader
     * stays null when the lens has no RAW support.
     */
    private ImageReader jpegReader, rawReader, yuvReader;
    private Size previewSize, photoSize, videoSize;
    private int sensorOrientation;
    private Rect activeArray;
    private MediaRecorder mediaRecorder;
    private File videoFile;
    private long recordingStart;
    /**
     * The last touched point as fractions of the preview, where 0.5 is the middle.
     * applyMeteringRegions turns it into sensor coordinates.
     */
    private float meteringX = 0.5f, meteringY = 0.5f;
    /**
     * The Settings choice read in onResume: 0 always, 1 never, 2 only while a control is manual.
     * Any value but 1 adds the YUV reader to the session.
     */
    int histogramMode = 1;
    /**
     * setUpManualControls clears this flag, so later opens skip the reset for as long as it stays
     * false.
     */
    boolean manualSetupNeeded = true;

    // camera ranges and values
    Range<Integer> aeCompensationRange;
    Rational aeCompensationStep;
    Range<Long> exposureTimeRange;
    Range<Integer> sensitivityRange;
    float minFocusDistance;
    int[] availableEffects = new int[0];
    int effectIndex = -1;
    boolean rawSupported;
    float focusDistance;
    /**
     * These last manual values are not reset when a control goes back to auto, so the wheel
     * reopens at them. The defaults are 5000 K, ISO 100 and 10,000,000 ns, which is 1/100 s.
     */
    int whiteBalanceKelvin = 5000;
    int isoValue = 100;
    Long shutterNanos = 10000000L;
    int exposureCompensation;
    /**
     * Set by enableManualFocus when it starts an autofocus trigger from auto mode.
     */
    boolean afTriggered;
    boolean touchActive;

    // capture state
    int focusState;
    /**
     * Each mode is an index matching the icons chosen in readSavedStates. flashMode is 0 off, 1
     * on, 2 auto; bracketMode is 0 off, 1 three shots, 2 five; formatMode is 0 JPEG, 1 RAW and
     * JPEG, 2 RAW only.
     */
    int flashMode, bracketMode, formatMode, gridState, meteringMode, timerMode, captureMode;
    boolean flashRequired;
    int countdownValue;
    /**
     * captureStill raises it by the number of files a burst will produce. It drops by one for each
     * saved JPEG or DNG, even when the write fails.
     */
    int pendingCaptures;
    /**
     * burstTotal is 1, 3 or 5, as set in captureStill, which also zeroes both per-format totals at
     * each capture.
     */
    int burstTotal = 1, jpegBurstTotal, rawBurstTotal;
    CaptureResult lastCaptureResult;
    File lastPhotoFile, lastDngFile, lastVideoFile;
    boolean openExternally;
    boolean rateCheckPending;
    long shutterPressCount;
    boolean recording;
    int previewWidth;

    public static boolean isPremiumUser() {
        return premiumUser;
    }

    public static void setPremiumUser(boolean premium) {
        premiumUser = premium;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = this;
        // The wheel and capture button size themselves from the screen height at construction.
        screenHeight = Math.max(getResources().getDisplayMetrics().heightPixels,
                getResources().getDisplayMetrics().widthPixels);
        // Views exist only after inflation, so findViews and every step after it must follow this
        // call.
        setContentView(R.layout.activity_main);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        uiHandler = new Handler(Looper.getMainLooper());
        orientationHelper = new OrientationHelper(this);

        // Order matters here. buildAnimations needs cameraView for the flip animator, and
        // readSavedStates sets icons on the views found just before.
        findViews();
        buildAnimations();
        setListeners();
        readSavedStates();
        // readSavedStates has already picked cameraId at this point, so its fallback is the static
        // back id as it stands before the camera list is scanned.
        storeResolutionSets();

        skuList = new ArrayList<>();
        skuList.add(getString(R.string.sku_premium));
        billingInventoryListener = new BillingInventoryListener(this);
        billingHelper = new IabHelper(this);
        // Setup is handed to BillingSetupCallback, and onDestroy disposes of the helper and nulls
        // it.
        billingHelper.startSetup(new BillingSetupCallback(this));

        // The tutorial shows until the finished flag is stored in preferences; a missing flag
        // counts as not finished.
        if (!prefs.getBoolean(getString(R.string.key_tutorial_finished), false))
            showTutorial();
    }

    private void findViews() {
        cameraView = (CameraView) findViewById(R.id.camera_view);
        blackView = findViewById(R.id.black_view);
        settingsLayout = findViewById(R.id.settings_layout);
        expandButton = (ImageButton) findViewById(R.id.button_expand);
        settingsButton = (ImageButton) findViewById(R.id.button_settings);
        flashButton = (ImageButton) findViewById(R.id.button_flash);
        bracketButton = (ImageButton) findViewById(R.id.button_bracket);
        formatButton = (ImageButton) findViewById(R.id.button_format);
        meteringButton = (ImageButton) findViewById(R.id.button_metering);
        timerButton = (ImageButton) findViewById(R.id.button_timer);
        gridButton = (ImageButton) findViewById(R.id.button_grid);
        switchButton = (ImageButton) findViewById(R.id.button_switch);
        modeButton = (ImageButton) findViewById(R.id.button_mode);
        flashSeparator = findViewById(R.id.separator_flash);
        bracketSeparator = findViewById(R.id.separator_bracket);
        formatSeparator = findViewById(R.id.separator_format);
        meteringSeparator = findViewById(R.id.separator_metering);
        focusButton = (ManualButton) findViewById(R.id.button_focus);
        whiteBalanceButton = (ManualButton) findViewById(R.id.button_white_balance);
        isoButton = (ManualButton) findViewById(R.id.button_iso);
        shutterButton = (ManualButton) findViewById(R.id.button_shutter_speed);
        compensationButton = (ManualButton) findViewById(R.id.button_exposure_compensation);
        // This array fixes the order used by every loop over the manual controls: focus, white
        // balance, ISO, shutter, compensation.
        manualButtons = new ManualButton[]{focusButton, whiteBalanceButton, isoButton, shutterButton, compensationButton};
        captureButton = (CaptureButton) findViewById(R.id.button_capture);
        thumbView1 = (CircleImageView) findViewById(R.id.thumb_view1);
        thumbView2 = (CircleImageView) findViewById(R.id.thumb_view2);
        timerText = (TextView) findViewById(R.id.timer_text);
        customToastPortrait = (TextView) findViewById(R.id.toast_portrait);
        customToastLandscape = (TextView) findViewById(R.id.toast_landscape);
        focusView = (FocusView) findViewById(R.id.focus_view);
        gridView = (GridView) findViewById(R.id.grid_view);
        histogramView = (HistogramView) findViewById(R.id.histogram_view);
        wheelView = (CanvasWheel) findViewById(R.id.wheel_view);
    }

    private void buildAnimations() {
        // Scales only the height, from 0 to 1 about the top edge, so the settings panel unfolds
        // downward over 200 ms. The collapse animation is the reverse, and its listener hides the
        // panel once it ends.
        expandAnimation = new ScaleAnimation(1, 1, 0, 1);
        expandAnimation.setDuration(200);
        collapseAnimation = new ScaleAnimation(1, 1, 1, 0);
        collapseAnimation.setDuration(200);
        collapseAnimation.setAnimationListener(new CollapseAnimationListener(this));

        // Starts at 1.5 times the normal size and shrinks to normal about the view's centre over
        // 300 ms.
        scaleDownAnimation = new ScaleAnimation(1.5f, 1, 1.5f, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleDownAnimation.setDuration(300);
        scaleDownAnimation.setAnimationListener(new OverlayAnimationListener(this));
        rotateAnimation = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        rotateAnimation.setAnimationListener(new HideAnimationListener(this));

        timerScaleUp = new ScaleAnimation(0.5f, 1, 0.5f, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        timerScaleUp.setDuration(500);
        timerFadeOut = new AlphaAnimation(1, 0);
        timerFadeOut.setDuration(500);

        // Slides in from one full width to the left of the view's own position over 300 ms.
        toastSlideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        toastSlideIn.setDuration(300);
        toastSlideIn.setAnimationListener(new SwapThumbnailAnimationListener(this));
        // The toast fades out over 1.5 s; showToastResource makes the toast visible before
        // starting this animation.
        toastAnimation = new AlphaAnimation(1, 0);
        toastAnimation.setDuration(1500);
        toastAnimation.setAnimationListener(new HidePairAnimationListener(this));

        // The keyframes 0, -90, -270 and -360 are evenly spaced over 600 ms. The view therefore
        // turns a full circle, and the middle 180 degrees take 200 ms, twice the speed of each
        // outer quarter.
        flipAnimator = ObjectAnimator.ofFloat(cameraView, "rotationY", 0f, -90f, -270f, -360f);
        flipAnimator.setDuration(600);
        flipAnimator.addListener(new AnimatorFinishListener(this));

        // These six listeners are only built here; none of them is attached to an animation in
        // this method.
        flashEndListener = new FlashModeAnimationListener(this);
        bracketEndListener = new ExposureBracketAnimationListener(this);
        gridEndListener = new GridToggleAnimationListener(this);
        formatEndListener = new FormatAnimationListener(this);
        meteringEndListener = new MeteringAnimationListener(this);
        timerEndListener = new TimerAnimationListener(this);
    }

    private void setListeners() {
        cameraView.addOnLayoutChangeListener(new PreviewLayoutListener(this));
        modeButton.addOnLayoutChangeListener(new ModeButtonLayoutListener(this));
        cameraView.setOnTouchListener(new PreviewTouchListener(this));
        wheelView.setOnTouchListener(new WheelTouchListener(this));

        ToolbarClickListener toolbarListener = new ToolbarClickListener(this);
        // The seven toolbar buttons share a single listener instance.
        for (View v : new View[]{settingsButton, flashButton, bracketButton, formatButton, meteringButton,
                timerButton, gridButton})
            v.setOnClickListener(toolbarListener);
        expandButton.setOnClickListener(new SettingsPanelOpenListener(this));
        ControlsClickListener controlsListener = new ControlsClickListener(this);
        // All five manual buttons share one ControlsClickListener.
        for (View v : manualButtons)
            v.setOnClickListener(controlsListener);
        captureButton.setOnClickListener(new ShutterClickListener(this));
        modeButton.setOnClickListener(new ModeButtonClickListener(this));
        switchButton.setOnClickListener(new CameraSwitchClickListener(this));
        ThumbnailClickListener thumbnailListener = new ThumbnailClickListener(this);
        thumbView1.setOnClickListener(thumbnailListener);
        thumbView2.setOnClickListener(thumbnailListener);
    }

    private void readSavedStates() {
        cameraId = prefs.getString(getString(R.string.key_camera_id), backCameraId);
        switchButton.setImageResource(cameraId.equals(backCameraId) ? R.drawable.ic_camera_back : R.drawable.ic_camera_front);
        // Each stored int is mapped to an icon. Any flash value other than 1 or 2 shows the off
        // icon, and the bracket icon has the same fallback.
        flashMode = prefs.getInt(getString(R.string.key_flash_state), 0);
        flashButton.setImageResource(flashMode == 1 ? R.drawable.ic_flash_on
                : flashMode == 2 ? R.drawable.ic_flash_auto : R.drawable.ic_flash_off);
        bracketMode = prefs.getInt(getString(R.string.key_bracket_state), 0);
        bracketButton.setImageResource(bracketMode == 1 ? R.drawable.ic_bracket_3
                : bracketMode == 2 ? R.drawable.ic_bracket_5 : R.drawable.ic_bracket_off);
        formatMode = prefs.getInt(getString(R.string.key_format), 0);
        gridState = prefs.getInt(getString(R.string.key_grid_state), 0);
        gridButton.setImageResource(gridState == 1 ? R.drawable.ic_grid_on : R.drawable.ic_grid_off);
        gridView.setGridState(gridState);
        // Metering defaults to 2, the matrix icon. 0 is spot and 1 is centre weighted, matching
        // applyMeteringRegions.
        meteringMode = prefs.getInt(getString(R.string.key_metering_state), 2);
        meteringButton.setImageResource(meteringMode == 0 ? R.drawable.ic_meter_spot
                : meteringMode == 1 ? R.drawable.ic_meter_center : R.drawable.ic_meter_matrix);
        // timerMode is not read from preferences here, so the timer icon always starts off.
        timerButton.setImageResource(R.drawable.ic_timer_off);
        // captureMode 1 shows the photo icon on the mode button and hides the flash, bracket,
        // format, metering and timer buttons with their separators; 0 shows them all.
        captureMode = prefs.getInt(getString(R.string.key_photo_video), 0);
        modeButton.setImageResource(captureMode == 1 ? R.drawable.ic_camera_alt : R.drawable.ic_videocam);
        captureButton.setMode(captureMode);
        for (View v : new View[]{flashButton, flashSeparator, bracketButton, bracketSeparator, formatButton,
                formatSeparator, meteringButton, meteringSeparator, timerButton})
            v.setVisibility(captureMode == 1 ? View.GONE : View.VISIBLE);
        // Every manual control starts active. setUpManualControls does this again on the first
        // camera open and also disables focus on a fixed-focus lens.
        for (ManualButton b : manualButtons)
            b.applyActiveState();
    }

    /*
    * Stores the photo and video sizes of every camera for the resolution lists in Settings
    * */
    private void storeResolutionSets() {
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics c = manager.getCameraCharacteristics(id);
                // Anything that is not front facing counts as back. When several cameras share a
                // facing, the last listed id wins.
                boolean front = c.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT;
                if (front)
                    frontCameraId = id;
                else
                    backCameraId = id;
                StreamConfigurationMap map = c.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                // Each facing stores its JPEG sizes and its MediaRecorder sizes under separate set
                // and choice keys.
                storeSizes(map.getOutputSizes(ImageFormat.JPEG), front ? R.string.key_front_camera_resolution_set
                        : R.string.key_back_camera_resolution_set, front ? R.string.key_front_camera_resolution
                        : R.string.key_back_camera_resolution);
                storeSizes(map.getOutputSizes(MediaRecorder.class), front ? R.string.key_front_video_resolution_set
                        : R.string.key_back_video_resolution_set, front ? R.string.key_front_video_resolution
                        : R.string.key_back_video_resolution);
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        // commit writes synchronously, so the lists are stored by the time onCreate goes on.
        prefsEditor.commit();
    }

    /*
    * The set of sizes, and the size in use: the chosen one, else the largest
    * */
    private void storeSizes(Size[] sizes, int setKey, int chosenKey) {
        // Sizes are stored as "WxH" strings such as 4000x3000. A HashSet drops duplicates and
        // keeps no order.
        Set<String> set = new HashSet<>();
        for (Size s : sizes)
            set.add(s.getWidth() + "x" + s.getHeight());
        prefsEditor.putStringSet(getString(setKey), set);
        // The choice is written back even when it was already stored, so a missing choice becomes
        // the largest size.
        Size chosen = chooseSize(sizes, chosenKey);
        prefsEditor.putString(getString(chosenKey), chosen.getWidth() + "x" + chosen.getHeight());
    }

    /*
    * The size stored in Settings under the key, else the largest one
    * */
    private Size chooseSize(Size[] sizes, int key) {
        // Returns the first size whose "WxH" string equals the stored choice. Otherwise it returns
        // the largest by area, and ties keep the earlier size. For example, between 1920x1080 and
        // 4000x3000 the second wins, with 12,000,000 pixels against 2,073,600. sizes must hold at
        // least one entry, since sizes[0] is read first.
        String chosen = prefs.getString(getString(key), "");
        Size largest = sizes[0];
        for (Size s : sizes) {
            if ((s.getWidth() + "x" + s.getHeight()).equals(chosen))
                return s;
            if (s.getWidth() * s.getHeight() > largest.getWidth() * largest.getHeight())
                largest = s;
        }
        return largest;
    }

    private void showTutorial() {
        showcaseDrawer = new TutorialShowcaseDrawer(getResources());
        // The tutorial starts at the focus button, and later clicks go to TutorialStepListener.
        showcaseView = new ShowcaseView.Builder(this)
                .setTarget(new ViewTarget(focusButton))
                .setContentTitle(R.string.focus_title)
                .setContentText(R.string.focus_msg)
                .setShowcaseDrawer(showcaseDrawer)
                .setOnClickListener(new TutorialStepListener(this))
                .build();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new handler thread is made on each resume, and onPause quits and joins it. Camera
        // callbacks and image listeners run on it, off the UI thread.
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        orientationHelper.enable();
        // Read before the camera opens, so createCaptureSession knows whether to add the YUV
        // reader. The preference is a string whose default is "1", which means never.
        histogramMode = Integer.parseInt(prefs.getString(getString(R.string.key_histogram), "1"));
        histogramView.setVisibility(histogramMode == 1 ? View.GONE : View.VISIBLE);
        // If the texture already exists the camera opens now; otherwise onSurfaceTextureAvailable
        // opens it once the TextureView is ready.
        if (cameraView.isAvailable())
            openCamera(cameraView.getWidth(), cameraView.getHeight());
        else
            cameraView.setSurfaceTextureListener(this);
    }

    @Override
    protected void onPause() {
        // Recording stops first, while the camera and recorder still exist. The camera closes
        // before the background thread quits, since its callbacks are posted to that thread.
        if (recording)
            stopRecording();
        closeCamera();
        orientationHelper.disable();
        backgroundThread.quitSafely();
        try {
            // quitSafely lets queued messages finish, and join blocks until the thread has ended.
            // No image callback runs after onPause returns.
            backgroundThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (billingHelper != null)
            billingHelper.dispose();
        billingHelper = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the premium setting on, a volume key works as the shutter
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) && premiumUser
                && prefs.getBoolean(getString(R.string.key_physical_button), false)) {
            captureButton.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Without a working billing service no purchase can be confirmed.
     */
    void checkPremiumUser() {
        setPremiumUser(false);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        openCamera(width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        configureTransform(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    private void openCamera(int width, int height) {
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            // Characteristics and the transform are set up before the lock is taken, so the
            // readers and preview size exist before the device opens.
            setUpCamera(manager.getCameraCharacteristics(cameraId));
            configureTransform(width, height);
            // Waits at most 2.5 s for the single permit. A timeout or an interrupt becomes a
            // RuntimeException, which reaches the application's uncaught-exception handler and its
            // error screen.
            if (!cameraLock.tryAcquire(2500, TimeUnit.MILLISECONDS))
                throw new RuntimeException("Time out waiting to lock camera opening.");
            // CameraStateCallback receives the opened device on backgroundHandler.
            manager.openCamera(cameraId, new CameraStateCallback(this), backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera opening.", e);
        }
    }

    /*
    * Reads the ranges of the camera and makes the image readers
    * */
    private void setUpCamera(CameraCharacteristics c) {
        StreamConfigurationMap map = c.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        boolean back = cameraId.equals(backCameraId);
        // Photo and video sizes come from the Settings choice for this lens, falling back to the
        // largest size.
        photoSize = chooseSize(map.getOutputSizes(ImageFormat.JPEG),
                back ? R.string.key_back_camera_resolution : R.string.key_front_camera_resolution);
        videoSize = chooseSize(map.getOutputSizes(MediaRecorder.class),
                back ? R.string.key_back_video_resolution : R.string.key_front_video_resolution);
        // The largest preview size of the photo's aspect ratio up to 1920x1080
        previewSize = null;
        for (Size s : map.getOutputSizes(SurfaceTexture.class)) {
            // Aspect ratio is compared by cross-multiplying. With a 4000x3000 photo, 1440x1080
            // passes (1440×3000 = 1080×4000 = 4,320,000) while 1920x1080 fails. Among the sizes
            // that pass, the widest is kept.
            if (s.getWidth() * photoSize.getHeight() == s.getHeight() * photoSize.getWidth() && s.getWidth() <= 1920
                    && s.getHeight() <= 1080 && (previewSize == null || s.getWidth() > previewSize.getWidth()))
                previewSize = s;
        }
        // When no size has the right ratio within the bounds, the first listed preview size is
        // used.
        if (previewSize == null)
            previewSize = map.getOutputSizes(SurfaceTexture.class)[0];
        cameraView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());

        aeCompensationRange = c.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        aeCompensationStep = c.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
        exposureTimeRange = c.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
        sensitivityRange = c.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
        Float minFocus = c.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
        // A missing minimum focus distance counts as 0, which setUpManualControls treats as fixed
        // focus.
        minFocusDistance = minFocus == null ? 0 : minFocus;
        availableEffects = c.get(CameraCharacteristics.CONTROL_AVAILABLE_EFFECTS);
        sensorOrientation = c.get(CameraCharacteristics.SENSOR_ORIENTATION);
        activeArray = c.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        int[] capabilities = c.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
        // RAW needs a capability list, RAW_SENSOR output sizes and the RAW capability, all
        // present.
        rawSupported = capabilities != null && map.getOutputSizes(ImageFormat.RAW_SENSOR) != null
                && Arrays.binarySearch(capabilities, CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_RAW) >= 0;

        // Up to 5 images can be held at once, the same as the largest bracket burst.
        jpegReader = ImageReader.newInstance(photoSize.getWidth(), photoSize.getHeight(), ImageFormat.JPEG, 5);
        jpegReader.setOnImageAvailableListener(this, backgroundHandler);
        rawReader = null;
        if (rawSupported) {
            Size rawSize = map.getOutputSizes(ImageFormat.RAW_SENSOR)[0];
            rawReader = ImageReader.newInstance(rawSize.getWidth(), rawSize.getHeight(), ImageFormat.RAW_SENSOR, 5);
            rawReader.setOnImageAvailableListener(this, backgroundHandler);
        }
        Size[] yuvSizes = map.getOutputSizes(ImageFormat.YUV_420_888);
        // The last listed YUV size is used, with only 2 buffers, since these frames go only to the
        // histogram.
        Size yuvSize = yuvSizes[yuvSizes.length - 1];
        yuvReader = ImageReader.newInstance(yuvSize.getWidth(), yuvSize.getHeight(), ImageFormat.YUV_420_888, 2);
        yuvReader.setOnImageAvailableListener(this, backgroundHandler);

        // captureStill takes JPEG only in five-shot bracketing, so the format button is greyed
        // then, just as it is without RAW.
        formatButton.setEnabled(rawSupported && bracketMode != 2);
        formatButton.setImageResource(!formatButton.isEnabled() ? R.drawable.ic_jpg_gray : formatMode == 1
                ? R.drawable.ic_raw_jpg : formatMode == 2 ? R.drawable.ic_raw_only : R.drawable.ic_jpg_only);
        // formatMode is reset only in memory; the stored preference keeps its value.
        if (!rawSupported)
            formatMode = 0;
        if (manualSetupNeeded)
            setUpManualControls();
    }

    /*
    * Every control back to auto, fixed-focus cameras without the focus control
    * */
    private void setUpManualControls() {
        manualSetupNeeded = false;
        for (ManualButton b : manualButtons) {
            b.applyActiveState();
            b.setSelected(false);
        }
        // A minimum focus distance of 0 disables the focus control.
        if (minFocusDistance == 0)
            focusButton.applyDisabledState();
        // Afterwards no control is selected and the wheel is hidden. Compensation goes back to 0,
        // but the last manual focus, white balance, ISO and shutter values stay.
        selectedButton = null;
        exposureCompensation = 0;
        wheelView.setVisibility(View.INVISIBLE);
    }

    void closeCamera() {
        try {
            // Waits without a timeout for the permit that openCamera takes. The session closes
            // before the device, and the readers close only after both.
            cameraLock.acquire();
            if (captureSession != null)
                captureSession.close();
            captureSession = null;
            if (cameraDevice != null)
                cameraDevice.close();
            cameraDevice = null;
            for (ImageReader reader : new ImageReader[]{jpegReader, rawReader, yuvReader}) {
                if (reader != null)
                    reader.close();
            }
            // The fields are nulled, so captureStill and startRecording treat the camera as gone
            // until the next open.
            jpegReader = rawReader = yuvReader = null;
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera closing.", e);
        } finally {
            cameraLock.release();
        }
    }

    void restartPreview() {
        // Reopens through openCamera, which rereads the lens settings and rebuilds the readers.
        // Nothing happens while the texture is unavailable.
        if (cameraView.isAvailable())
            openCamera(cameraView.getWidth(), cameraView.getHeight());
    }

    void configureTransform(int viewWidth, int viewHeight) {
        // There is nothing to fit until setUpCamera has picked a preview size.
        if (previewSize == null)
            return;
        int rotation = orientationHelper.getOrientation();
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            // In landscape the buffer's width and height are swapped, the buffer is centred on the
            // view and mapped to it, and then it is scaled to cover the view. For example, a
            // 1920x1080 view with a 1440x1080 preview gives scale max(1080/1080, 1920/1440) =
            // 1.333.
            RectF bufferRect = new RectF(0, 0, previewSize.getHeight(), previewSize.getWidth());
            bufferRect.offset(viewRect.centerX() - bufferRect.centerX(), viewRect.centerY() - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            float scale = Math.max((float) viewHeight / previewSize.getHeight(), (float) viewWidth / previewSize.getWidth());
            matrix.postScale(scale, scale, viewRect.centerX(), viewRect.centerY());
            // rotation - 2 turns ROTATION_90 (1) into -90 degrees and ROTATION_270 (3) into +90.
            matrix.postRotate(90 * (rotation - 2), viewRect.centerX(), viewRect.centerY());
        } else if (rotation == Surface.ROTATION_180) {
            matrix.postRotate(180, viewRect.centerX(), viewRect.centerY());
        }
        // runOnUiThread applies the matrix at once when already on the UI thread, or posts it from
        // any other thread.
        runOnUiThread(new SetTransformRunnable(this, matrix));
    }

    /*
    * The preview session: preview surface, the still readers, or the recorder while recording,
    * and the histogram frames when shown
    * */
    void createCaptureSession() {
        try {
            SurfaceTexture texture = cameraView.getSurfaceTexture();
            // The texture's buffers are sized to the chosen preview size, not to the view;
            // configureTransform scales them to fit.
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface previewSurface = new Surface(texture);
            List<Surface> outputs = new ArrayList<>();
            outputs.add(previewSurface);
            // A non-null recorder means a recording session. The recorder surface is both an
            // output and a target, so every repeating frame is also encoded.
            if (mediaRecorder != null) {
                previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
                previewRequestBuilder.addTarget(mediaRecorder.getSurface());
                outputs.add(mediaRecorder.getSurface());
                previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
            } else {
                previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                // The still readers are session outputs but not preview targets. camera2 only lets
                // a request target the session's own surfaces, so captureStill needs them
                // registered here.
                outputs.add(jpegReader.getSurface());
                if (rawReader != null)
                    outputs.add(rawReader.getSurface());
                previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            }
            previewRequestBuilder.addTarget(previewSurface);
            // The YUV reader joins only when the histogram may show, and it is added to both the
            // outputs and the targets so the two agree.
            if (histogramMode != 1) {
                outputs.add(yuvReader.getSurface());
                previewRequestBuilder.addTarget(yuvReader.getSurface());
            }
            previewRequestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
            previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            // The builder is new on every call, so values set on an earlier builder do not carry
            // over. PreviewSessionCallback receives the session on backgroundHandler.
            cameraDevice.createCaptureSession(outputs, new PreviewSessionCallback(this), backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /*
    * Settings choice of the histogram: 0 always, 1 never, 2 while a control is manual
    * */
    boolean histogramShown() {
        // For example, with mode 2 and ISO manual, manualCount is 1 and the histogram shows.
        return histogramMode == 0 || (histogramMode == 2 && manualCount() > 0);
    }

    private int manualCount() {
        int count = 0;
        for (ManualButton b : manualButtons)
            count += b.isAuto() ? 0 : 1;
        return count;
    }

    <T> void setRequestValue(CaptureRequest.Key<T> key, T value) {
        // Does nothing before the first session builder exists. A value takes effect only once
        // startPreview or sendPreviewCapture builds a request from the builder.
        if (previewRequestBuilder != null)
            previewRequestBuilder.set(key, value);
    }

    void startPreview() {
        if (captureSession == null || previewRequestBuilder == null)
            return;
        try {
            // Replaces the repeating request with a fresh build of the builder, so every
            // setRequestValue change reaches the preview from here. An IllegalStateException from
            // a closed session is only logged.
            captureSession.setRepeatingRequest(previewRequestBuilder.build(), captureResultCallback, backgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /*
    * Sends the preview request once, outside the repeating one
    * */
    void sendPreviewCapture() {
        if (captureSession == null)
            return;
        try {
            // A one-off request that leaves the repeating one running, used for triggers that must
            // fire once.
            captureSession.capture(previewRequestBuilder.build(), captureResultCallback, backgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    void triggerAutoFocus() {
        focusState = 1;
        sendAutoFocusTrigger();
    }

    private void sendAutoFocusTrigger() {
        // The trigger goes out in one request and is reset to IDLE straight after, so the builder
        // holds no START for the repeating preview to send on every frame.
        setRequestValue(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
        sendPreviewCapture();
        setRequestValue(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
    }

    void triggerPrecapture() {
        // focusState 2 marks the precapture step. As with the focus trigger, START is sent once
        // and then reset to IDLE.
        focusState = 2;
        setRequestValue(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_START);
        sendPreviewCapture();
        setRequestValue(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
    }

    /*
    * Ends a capture: the focus trigger is cancelled, the torch is put out and the preview repeats again
    * */
    void cancelAutoFocus() {
        setRequestValue(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
        sendPreviewCapture();
        setRequestValue(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
        setRequestValue(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_OFF);
        // focusState returns to 0, and startPreview restarts the repeating request that
        // captureStill stopped.
        focusState = 0;
        startPreview();
    }

    void captureStill() {
        if (cameraDevice == null || captureSession == null)
            return;
        try {
            // formatMode 0 gives JPEG, 2 gives RAW only and 1 gives both. Five-shot bracketing or
            // a missing RAW reader forces JPEG alone. For example, formatMode 2 with bracketMode 1
            // and a RAW reader gives RAW only.
            boolean jpeg = formatMode != 2 || bracketMode == 2 || rawReader == null;
            boolean raw = formatMode != 0 && bracketMode != 2 && rawReader != null;
            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            if (jpeg)
                builder.addTarget(jpegReader.getSurface());
            if (raw)
                builder.addTarget(rawReader.getSurface());
            // The still copies the preview's focus, white balance, colour, exposure, effect and
            // region settings, so manual values and the last touch point carry over.
            for (CaptureRequest.Key key : new CaptureRequest.Key[]{CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.LENS_FOCUS_DISTANCE, CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.COLOR_CORRECTION_MODE,
                    CaptureRequest.COLOR_CORRECTION_GAINS, CaptureRequest.COLOR_CORRECTION_TRANSFORM,
                    CaptureRequest.CONTROL_AE_MODE, CaptureRequest.SENSOR_SENSITIVITY, CaptureRequest.SENSOR_EXPOSURE_TIME,
                    CaptureRequest.CONTROL_EFFECT_MODE, CaptureRequest.CONTROL_AE_REGIONS, CaptureRequest.CONTROL_AF_REGIONS})
                builder.set(key, previewRequestBuilder.get(key));
            // The flash mode goes with the still unless exposure is manual
            if (isoButton.isAuto() && shutterButton.isAuto())
                builder.set(CaptureRequest.CONTROL_AE_MODE, flashMode == 1 ? CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH
                        : flashMode == 2 ? CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH : CaptureRequest.CONTROL_AE_MODE_ON);
            // FLASH_MODE_SINGLE fires when flash is on, or when it is auto and flashRequired is
            // set; otherwise the flash is off.
            builder.set(CaptureRequest.FLASH_MODE, flashMode == 1 || (flashMode == 2 && flashRequired)
                    ? CaptureRequest.FLASH_MODE_SINGLE : CaptureRequest.FLASH_MODE_OFF);
            builder.set(CaptureRequest.JPEG_ORIENTATION, jpegOrientation());
            // Geotagging needs premium and the setting. With no known location the photo carries
            // none.
            if (premiumUser && prefs.getBoolean(getString(R.string.key_geotagging), false)) {
                Location location = lastKnownLocation();
                if (location != null)
                    builder.set(CaptureRequest.JPEG_GPS_LOCATION, location);
            }

            // Bracketing takes 3 or 5 shots, each at another compensation step around the current one
            burstTotal = bracketMode == 0 ? 1 : bracketMode == 1 ? 3 : 5;
            // ev is the bracket spacing in EV, stored in Settings as a string. For example, "1"
            // with a compensation step of 1/3 gives evSteps = round(1 / 0.333) = 3.
            int evSteps = 0;
            if (bracketMode != 0) {
                float ev = Float.parseFloat(prefs.getString(getString(bracketMode == 1
                        ? R.string.key_exposure_range_3 : R.string.key_exposure_range_5), "1"));
                evSteps = Math.round(ev / aeCompensationStep.floatValue());
            }
            List<CaptureRequest> requests = new ArrayList<>();
            // i runs symmetrically around 0: for 3 shots it takes -1, 0 and 1, giving -3, 0 and +3
            // steps around the current compensation. Each value is clamped to the camera's range,
            // so near a limit two shots can share a value.
            for (int i = -(burstTotal / 2); i <= burstTotal / 2; i++) {
                builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION,
                        aeCompensationRange.clamp(exposureCompensation + i * evSteps));
                requests.add(builder.build());
            }
            jpegBurstTotal = 0;
            rawBurstTotal = 0;
            // Counts files, not requests: 3 shots with RAW and JPEG add 6. The += keeps any count
            // still open from an earlier capture.
            pendingCaptures += burstTotal * ((jpeg ? 1 : 0) + (raw ? 1 : 0));
            // The last-file fields are cleared so the save callbacks fill them with this burst's
            // files.
            lastPhotoFile = null;
            lastDngFile = null;
            lastVideoFile = null;

            // RawCaptureCallback is chosen whenever the burst includes RAW, PhotoCaptureCallback
            // otherwise.
            CameraCaptureSession.CaptureCallback callback = raw ? new RawCaptureCallback(this) : new PhotoCaptureCallback(this);
            // The repeating preview stops before the burst, and cancelAutoFocus restarts it.
            captureSession.stopRepeating();
            captureSession.captureBurst(requests, callback, backgroundHandler);
            uiHandler.post(new ShowBlackViewRunnable(this));
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private int jpegOrientation() {
        // getOrientation times 90 is the device rotation in degrees. A front lens adds it and a
        // back lens subtracts it. For example, with sensor 90 and rotation 1, back gives (90 - 90
        // + 360) % 360 = 0 and front gives (90 + 90) % 360 = 180.
        int degrees = orientationHelper.getOrientation() * 90;
        if (cameraId.equals(frontCameraId))
            return (sensorOrientation + degrees) % 360;
        return (sensorOrientation - degrees + 360) % 360;
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // Uses the GPS fix first, else the network one. Without location permission the
            // SecurityException yields no location.
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }

    private static String timeStamp() {
        // Milliseconds in the name keep burst shots taken within the same second apart, and
        // Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        // Runs on backgroundHandler. acquireNextImage may return null when no image is queued.
        Image image = reader.acquireNextImage();
        if (image == null)
            return;
        if (reader == yuvReader) {
            // A frame is skipped while the histogram is hidden or the view still has one pending.
            // Every YUV image is closed regardless, so the two-buffer reader can keep delivering.
            if (histogramShown() && !histogramView.isPending()) {
                // Luminance plane, every fourth byte
                java.nio.ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                // Samples every fourth byte of the Y plane; a 640x480 plane of 307,200 bytes gives
                // 76,800 samples.
                byte[] data = new byte[buffer.remaining() / 4];
                for (int i = 0; i < data.length; i++)
                    data[i] = buffer.get(i * 4);
                histogramView.computeHistogram(uiHandler, data);
            }
            image.close();
        } else if (reader == rawReader) {
            // A DNG needs capture metadata, which is taken from lastCaptureResult. The saver runs
            // here on the background thread and reports through onFileSaved.
            DngSaver saver = new DngSaver(this, lastCaptureResult, image, timeStamp());
            saver.setOnSavedListener(this);
            saver.run();
        } else {
            // Any reader other than the YUV and RAW ones is the JPEG reader.
            new JpegSaver(this, image, timeStamp()).run();
        }
    }

    /** file is null when the photo could not be written: the shutter is free again all the same. */
    void onPhotoSaved(android.graphics.Bitmap bitmap, File file) {
        if (file != null)
            lastPhotoFile = file;
        // Decremented even when file is null, so a failed write still lowers the count.
        pendingCaptures--;
        runOnUiThread(new ProcessBitmapRunnable(this, bitmap));
    }

    void onBitmapReady(android.graphics.Bitmap bitmap) {
        // Runs on the calling thread rather than being posted.
        new ShowBitmapRunnable(this, bitmap).run();
    }

    @Override
    public void onFileSaved(File file) {
        // Every DNG result lowers the count, but only a written file leads to the DNG thumbnail on
        // the UI thread.
        pendingCaptures--;
        if (file != null) {
            lastDngFile = file;
            runOnUiThread(new ShowDngRunnable(this));
        }
    }

    /*
    * Sends the photo event with the camera settings of this shot
    * */
    void onShutterPressed() {
        // One analytics event per shot, recording which controls are manual and the toolbar modes.
        Bundle b = new Bundle();
        b.putString("event category", "MANUAL CAMERA");
        b.putString("category action", "Take picture");
        b.putBoolean("focus state", !focusButton.isAuto());
        b.putBoolean("white balance state", !whiteBalanceButton.isAuto());
        b.putBoolean("iso state", !isoButton.isAuto());
        b.putBoolean("shutter speed state", !shutterButton.isAuto());
        b.putBoolean("compensation state", !compensationButton.isAuto());
        b.putString("camera id", cameraId);
        b.putInt("flash state", flashMode);
        b.putInt("grid state", gridState);
        b.putInt("capture raw", formatMode);
        b.putInt("timer", timerMode);
        if (photoSize != null)
            b.putString("camera size", photoSize.getWidth() + "x" + photoSize.getHeight());
        b.putBoolean("use gps", prefs.getBoolean(getString(R.string.key_geotagging), false));
        b.putInt("exposure bracketing", bracketMode);
        new AnalyticsTask((AzCameraApplication) getApplication(), b).execute();
    }

    void startRecording() {
        if (cameraDevice == null)
            return;
        try {
            // Videos go to DCIM/AZCamera on external storage, and mkdirs has no effect when the
            // folder already exists.
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/AZCamera");
            dir.mkdirs();
            videoFile = new File(dir, "VID_" + timeStamp() + ".mp4");
            mediaRecorder = new MediaRecorder();
            // MediaRecorder needs this order: sources, then output format, then file, rates, size
            // and encoders, and prepare last.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
            // 10,000,000 bit/s, that is 10 Mbit/s, at 30 frames per second.
            mediaRecorder.setVideoEncodingBitRate(10000000);
            mediaRecorder.setVideoFrameRate(30);
            mediaRecorder.setVideoSize(videoSize.getWidth(), videoSize.getHeight());
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // Uses the same rotation that a JPEG taken now would get.
            mediaRecorder.setOrientationHint(jpegOrientation());
            mediaRecorder.prepare();
            // Runs after prepare, since the recorder's surface is only valid from then on. It sees
            // mediaRecorder set and builds a recording session.
            createCaptureSession();
            // start follows at once, and recording is only flagged after it returns.
            mediaRecorder.start();
            recordingStart = SystemClock.elapsedRealtime();
            recording = true;
            captureButton.setRecording(true);
        } catch (java.io.IOException | IllegalStateException e) {
            e.printStackTrace();
            // On failure the recorder is dropped, so later sessions are photo sessions again.
            mediaRecorder = null;
        }
    }

    void stopRecording() {
        // The flags clear first, so the button leaves its recording state even if stop fails. stop
        // throws a RuntimeException when nothing valid was recorded, and the recorder is released
        // either way.
        recording = false;
        captureButton.setRecording(false);
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        mediaRecorder.release();
        mediaRecorder = null;
        lastPhotoFile = null;
        lastDngFile = null;
        // Only the video file is kept for the thumbnail.
        lastVideoFile = videoFile;
        // With mediaRecorder now null, the rebuilt session is a photo session again. It is skipped
        // when the camera is already closed.
        if (cameraDevice != null)
            createCaptureSession();

        Bundle b = new Bundle();
        b.putString("event category", "MANUAL CAMERA");
        b.putString("category action", "Record video");
        // Whole seconds, truncated: 12,500 ms gives 12.
        b.putInt("recording time", (int) ((SystemClock.elapsedRealtime() - recordingStart) / 1000));
        b.putInt("total manual", manualCount());
        b.putString("video size", videoSize.getWidth() + "x" + videoSize.getHeight());
        b.putString("video camera id", cameraId);
        new AnalyticsTask((AzCameraApplication) getApplication(), b).execute();
    }

    void showToastResource(int resId) {
        int rotation = orientationHelper.getOrientation();
        // ROTATION_0 and ROTATION_180 use the portrait toast, and the other rotations use the
        // landscape one.
        TextView toast = rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180
                ? customToastPortrait : customToastLandscape;
        toast.setText(resId);
        toast.setVisibility(View.VISIBLE);
        toast.startAnimation(toastAnimation);
    }

    /*
    * Dioptres as a distance in metres, 0 being infinity
    * */
    String formatFocusDistance(float diopters, boolean withUnit) {
        // For example, 2 dioptres gives "0.50" and 0.5 gives "2.00"; zero or a negative value
        // gives infinity.
        String distance = diopters <= 0 ? "\u221e" : String.format(Locale.US, "%.2f", 1 / diopters);
        return withUnit ? distance + "m" : distance;
    }

    private void selectButton(ManualButton button) {
        // At most one manual button ends up selected; null selects none and also hides the wheel.
        for (ManualButton b : manualButtons)
            b.setSelected(b == button);
        selectedButton = button;
        if (button == null)
            wheelView.setVisibility(View.INVISIBLE);
    }

    void enableManualFocus() {
        selectButton(focusButton);
        if (focusButton.isAuto()) {
            // The found distance becomes the manual one once the lens locks
            afTriggered = true;
            sendAutoFocusTrigger();
        } else {
            // In manual mode the wheel is set up with the lens's minimum focus distance and starts
            // at the last manual distance.
            wheelView.setDiopterValues(1, minFocusDistance);
            wheelView.setValue(focusDistance);
        }
    }

    void enableAutoFocus() {
        focusButton.applyActiveState();
        selectButton(null);
        // Only the AF mode is reset; focusDistance keeps its last manual value for the next
        // switch.
        setRequestValue(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
    }

    void lockWhiteBalance() {
        selectButton(whiteBalanceButton);
        // From auto, this step only locks auto white balance; once manual, the wheel shows the
        // last Kelvin value.
        if (whiteBalanceButton.isAuto()) {
            setRequestValue(CaptureRequest.CONTROL_AWB_LOCK, true);
        } else {
            wheelView.setType(0);
            wheelView.setValue(whiteBalanceKelvin);
        }
    }

    void enableAutoWhiteBalance() {
        whiteBalanceButton.applyActiveState();
        selectButton(null);
        // Unlocking, AUTO mode and FAST correction undo what applyWheelValue sets for manual white
        // balance.
        setRequestValue(CaptureRequest.CONTROL_AWB_LOCK, false);
        setRequestValue(CaptureRequest.CONTROL_AWB_MODE, CameraMetadata.CONTROL_AWB_MODE_AUTO);
        setRequestValue(CaptureRequest.COLOR_CORRECTION_MODE, CameraMetadata.COLOR_CORRECTION_MODE_FAST);
    }

    void enableManualIso() {
        selectButton(isoButton);
        // While both ISO and shutter are auto, this only locks auto exposure. Otherwise ISO is
        // marked manual and the wheel spans the sensor's sensitivity range, starting from the last
        // ISO.
        if (isoButton.isAuto() && shutterButton.isAuto()) {
            setRequestValue(CaptureRequest.CONTROL_AE_LOCK, true);
        } else {
            isoButton.setAuto(false);
            wheelView.setRangeValues(2, sensitivityRange.getLower(), sensitivityRange.getUpper());
            wheelView.setValue(isoValue);
        }
    }

    void enableAutoIso() {
        isoButton.applyActiveState();
        selectButton(null);
        // AE turns back on only when the shutter is auto too, since applyWheelValue turns AE off
        // for either control.
        if (shutterButton.isAuto())
            setRequestValue(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);
    }

    void enableManualShutter() {
        selectButton(shutterButton);
        // Same rule as ISO: from full auto it only locks exposure. Otherwise the wheel spans the
        // lens's exposure time range in nanoseconds, starting from the last shutter value.
        if (isoButton.isAuto() && shutterButton.isAuto()) {
            setRequestValue(CaptureRequest.CONTROL_AE_LOCK, true);
        } else {
            shutterButton.setAuto(false);
            wheelView.setRangeValues(3, exposureTimeRange.getLower(), exposureTimeRange.getUpper());
            wheelView.setValue(shutterNanos);
        }
    }

    void enableAutoShutter() {
        shutterButton.applyActiveState();
        selectButton(null);
        // AE turns back on only when ISO is auto as well.
        if (isoButton.isAuto())
            setRequestValue(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);
    }

    void enableManualCompensation() {
        selectButton(compensationButton);
        compensationButton.setAuto(false);
        // The wheel works in EV, so 3 steps of 1/3 open it at 1.0.
        wheelView.setExposureValues(4, aeCompensationRange.getLower(), aeCompensationRange.getUpper(), aeCompensationStep);
        wheelView.setValue(exposureCompensation * aeCompensationStep.floatValue());
    }

    void resetCompensation() {
        exposureCompensation = 0;
        compensationButton.applyActiveState();
        selectButton(null);
        // Compensation 0 goes into the builder, but it reaches the preview only with the next
        // request that is built.
        setRequestValue(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, 0);
    }

    /*
    * The wheel's value goes to the selected control on the preview
    * */
    void applyWheelValue() {
        if (selectedButton == null)
            return;
        float value = wheelView.getValue();
        // The selected button's view id decides which request keys the wheel value goes to.
        switch (selectedButton.getId()) {
            case R.id.button_focus:
                focusDistance = value;
                setRequestValue(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_OFF);
                setRequestValue(CaptureRequest.LENS_FOCUS_DISTANCE, focusDistance);
                focusButton.setAuto(false);
                focusButton.setValue(formatFocusDistance(focusDistance, true));
                break;
            case R.id.button_white_balance:
                whiteBalanceKelvin = (int) value;
                setRequestValue(CaptureRequest.CONTROL_AWB_MODE, CameraMetadata.CONTROL_AWB_MODE_OFF);
                setRequestValue(CaptureRequest.COLOR_CORRECTION_MODE, CameraMetadata.COLOR_CORRECTION_MODE_TRANSFORM_MATRIX);
                // The gains are linear in the Kelvin value, with green fixed at 1. At 5000 K, red
                // is 0.635 + 1.042 = 1.677 and blue is 3.742 - 1.439 = 2.303.
                setRequestValue(CaptureRequest.COLOR_CORRECTION_GAINS, new RggbChannelVector(0.635f + (0.00020833f * whiteBalanceKelvin),
                        1.0f, 1.0f, 3.742039f + (-0.00028783f * whiteBalanceKelvin)));
                whiteBalanceButton.setAuto(false);
                whiteBalanceButton.setValue(whiteBalanceKelvin + "K");
                break;
            case R.id.button_iso:
            // ISO and shutter share a case because turning AE off needs both sensitivity and
            // exposure time. Both are written and both buttons turn manual together.
            case R.id.button_shutter_speed:
                if (selectedButton == isoButton)
                    isoValue = (int) value;
                else
                    shutterNanos = (long) value;
                setRequestValue(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_OFF);
                setRequestValue(CaptureRequest.SENSOR_SENSITIVITY, isoValue);
                setRequestValue(CaptureRequest.SENSOR_EXPOSURE_TIME, shutterNanos);
                isoButton.setAuto(false);
                isoButton.setValue(String.valueOf(isoValue));
                shutterButton.setAuto(false);
                shutterButton.setValue(wheelView.formatShutterSpeed(shutterNanos, false) + "s");
                break;
            case R.id.button_exposure_compensation:
                // The EV value becomes whole steps: 0.7 EV with a 1/3 step gives round(2.1) = 2,
                // shown as "+0.7".
                exposureCompensation = Math.round(value / aeCompensationStep.floatValue());
                setRequestValue(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, exposureCompensation);
                compensationButton.setValue(String.format(Locale.US, "%+.1f", exposureCompensation * aeCompensationStep.floatValue()));
                break;
        }
        // startPreview rebuilds the repeating request, so the change shows at once.
        startPreview();
    }

    /*
    * Focus and metering at a point of the preview, given as fractions of its size
    * */
    void focusAt(float x, float y) {
        meteringX = x;
        meteringY = y;
        // Regions update before the trigger, so focus runs at the new point. With manual focus
        // only the metering moves and the lens keeps its distance.
        applyMeteringRegions();
        if (focusButton.isAuto())
            sendAutoFocusTrigger();
        startPreview();
    }

    /*
    * Focus goes to the point; spot meters a tenth of the sensor there, centre weighted the middle half,
    * matrix all of it
    * */
    void applyMeteringRegions() {
        if (activeArray == null)
            return;
        int w = activeArray.width();
        int h = activeArray.height();
        // The spot is a tenth of the sensor in each direction, centred on the touch and kept
        // inside the array. On a 4000x3000 array, 0.5 gives x = 2000 - 200 = 1800 and y = 1500 -
        // 150 = 1350. At x = 1.0 the spot is held at 3600, and at 0 it is held at 0.
        MeteringRectangle spot = new MeteringRectangle(Math.max(0, Math.min(w - w / 10, (int) (meteringX * w) - w / 20)),
                Math.max(0, Math.min(h - h / 10, (int) (meteringY * h) - h / 20)), w / 10, h / 10,
                MeteringRectangle.METERING_WEIGHT_MAX);
        MeteringRectangle region = meteringMode == 0 ? spot : meteringMode == 1
                ? new MeteringRectangle(w / 4, h / 4, w / 2, h / 2, MeteringRectangle.METERING_WEIGHT_MAX)
                : new MeteringRectangle(0, 0, w, h, MeteringRectangle.METERING_WEIGHT_MIN + 1);
        setRequestValue(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{region});
        // Focus always uses the spot, whatever the metering mode.
        setRequestValue(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{spot});
    }
}
