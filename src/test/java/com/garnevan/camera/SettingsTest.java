/*
 * Robolectric tests of the settings screen and of the billing check made when the camera screen
 * starts. setUp resets the static premium and billing flags of MainActivity and SettingActivity,
 * then stores the resolution sets and current choices the camera screen saves. Helpers open
 * SettingActivity, tap a preference by key and pick items in the latest AlertDialog, idling the
 * main looper after each step so posted work and dialogs exist before asserting. Billing tests
 * install BillingStandIn to answer the bind intent and set paid or owned SKUs to decide the
 * outcome.
 */
package com.garnevan.camera;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.Menu;

import com.garnevan.camera.stubs.BillingStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // These flags are static and outlive each test, so they are reset before anything reads
        // them.
        MainActivity.premiumUser = false;
        MainActivity.billingReady = false;
        SettingActivity.billingReady = false;
        // the sizes and choices the camera screen stores
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Each call stores the set and its first size as the current choice, e.g. back camera: set
        // {4000x3000, 1920x1080}, current 4000x3000.
        store(R.string.key_back_camera_resolution_set, R.string.key_back_camera_resolution, "4000x3000", "1920x1080");
        store(R.string.key_front_camera_resolution_set, R.string.key_front_camera_resolution, "1600x1200");
        store(R.string.key_back_video_resolution_set, R.string.key_back_video_resolution, "3840x2160", "640x480");
        store(R.string.key_front_video_resolution_set, R.string.key_front_video_resolution, "1280x720");
    }

    /**
     * sizes[0] becomes the stored choice, so at least one size must be given.
     */
    private void store(int setKey, int key, String... sizes) {
        prefs.edit().putStringSet(app.getString(setKey), new HashSet<String>(Arrays.asList(sizes)))
                .putString(app.getString(key), sizes[0]).commit();
    }

    private SettingActivity openSettings() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Idling runs the work setup posted, so the fragment's preferences exist before tests look
        // them up.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** Taps the preference as the user does. */
    private Preference click(SettingActivity activity, int key) {
        Preference preference = activity.settingsFragment.findPreference(app.getString(key));
        // performClick with the screen acts as a tap, opening a list dialog or toggling a switch;
        // idling lets any refusal dialog appear.
        preference.performClick(activity.settingsFragment.getPreferenceScreen());
        shadowOf(getMainLooper()).idle();
        return preference;
    }

    private ShadowAlertDialog latestDialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    private void chooseItem(int index) {
        latestDialog().clickOnItem(index);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void resolutionListsShowStoredSizesAndStoreTheChoice() {
        SettingActivity activity = openSettings();
        ListPreference video = (ListPreference) activity.settingsFragment.findPreference(app.getString(R.string.key_back_video_resolution_list));
        // Video entries label each size with its aspect and a name: 3840x2160 reads (16:9) - UHD.
        assertEquals("3840x2160 (16:9) - UHD", video.getEntries()[0]);

        click(activity, R.string.key_back_camera_resolution_list);
        // 4000 x 3000 is 12.0 million pixels at 4:3 and 1920 x 1080 is 2,073,600, shown as 2.1M at
        // 16:9; each label ends with a space.
        assertEquals(Arrays.asList("4000x3000 (12.0M 4:3) ", "1920x1080 (2.1M 16:9) "), Arrays.asList(latestDialog().getItems()));
        // Item 1 is 1920x1080, which must be written to key_back_camera_resolution.
        chooseItem(1);
        assertEquals("1920x1080", prefs.getString(app.getString(R.string.key_back_camera_resolution), ""));
    }

    @Test
    public void premiumSettingsAreRefusedWithADialog() {
        SettingActivity activity = openSettings();
        // A non-premium tap on the physical-button switch leaves it unchecked and shows the
        // premium-required message.
        assertFalse(((SwitchPreference) click(activity, R.string.key_physical_button)).isChecked());
        assertEquals(app.getString(R.string.premium_required_msg), latestDialog().getMessage().toString());

        // The histogram list does take item 0, stored as "1", and shows the histogram intro
        // instead of refusing.
        ListPreference histogram = (ListPreference) click(activity, R.string.key_histogram);
        chooseItem(0);
        assertEquals("1", histogram.getValue());
        assertEquals(app.getString(R.string.intro_histogram), latestDialog().getMessage().toString());
    }

    @Test
    public void buyingPremiumFromTheMenu() {
        // BillingStandIn starts unpaid, so the first menu purchase gets response 1 and the error
        // toast; after setPaid(true) the same item buys premium, turns the physical-button setting
        // on and thanks the user.
        BillingStandIn.install(app);
        SettingActivity activity = openSettings();
        shadowOf(activity).clickMenuItem(Menu.FIRST);
        assertEquals(app.getString(R.string.iab_error), ShadowToast.getTextOfLatestToast());
        assertFalse(MainActivity.isPremiumUser());

        BillingStandIn.setPaid(true);
        shadowOf(activity).clickMenuItem(Menu.FIRST);
        assertTrue(MainActivity.isPremiumUser());
        assertTrue(prefs.getBoolean(app.getString(R.string.key_physical_button), false));
        assertEquals(app.getString(R.string.toast_thanks_for_donation), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void screenRecorderEntryOpensTheStore() {
        SettingActivity activity = openSettings();
        // The entry starts ACTION_VIEW on the screen_recorder_link string.
        click(activity, R.string.key_az_screen_recorder);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(app.getString(R.string.screen_recorder_link), intent.getDataString());
    }

    @Test
    public void billingAtStartDecidesPremium() {
        // no billing service: setup fails, not premium
        Robolectric.buildActivity(MainActivity.class).setup();
        // With no service answering the bind, billing never becomes ready.
        shadowOf(getMainLooper()).idle();
        assertFalse(MainActivity.billingReady);
        assertFalse(MainActivity.isPremiumUser());

        // With the service installed and sku_premium owned, getPurchases returns that SKU and a
        // second MainActivity marks the user premium.
        BillingStandIn.install(app);
        BillingStandIn.addOwned(app.getString(R.string.sku_premium));
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        assertTrue(MainActivity.isPremiumUser());
    }
}
