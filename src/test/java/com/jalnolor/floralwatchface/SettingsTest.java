/*
 * Robolectric tests of the two ways a setting reaches the face: the configuration screen that Wear
 * opens from the watch face service's metadata, and phone messages handled by
 * DevicePreferenceChangeListener. Each test drives one path, then reads the app's default
 * SharedPreferences. Where a WearHost-started engine is running, it also checks the pixels of the
 * frame that the change triggers.
 */
package com.jalnolor.floralwatchface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final PackageManager packageManager = context.getPackageManager();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private final WearHost host = new WearHost();

    @Test
    public void theFacesSettingsScreenStoresChoicesThatTheFaceDraws() throws Exception {
        // Reads the configuration action from the service's manifest meta-data, as Wear does. The
        // resolve below fails if that action and category don't match ConfigurationActivity's
        // intent filter.
        String action = packageManager.getServiceInfo(
                new ComponentName(context, FloralWatchFaceServiceActivity.class), PackageManager.GET_META_DATA)
                .metaData.getString("com.google.android.wearable.watchface.wearableConfigurationAction");
        Intent intent = new Intent(action)
                .addCategory("com.google.android.wearable.watchface.category.WEARABLE_CONFIGURATION");
        assertEquals(ConfigurationActivity.class.getName(),
                packageManager.resolveActivity(intent, 0).activityInfo.name);

        // The engine starts before the screen opens, so the choices made below must reach a face
        // that is already running.
        CanvasWatchFaceService.Engine engine = WearHost.start(host);
        ConfigurationActivity activity = Robolectric.buildActivity(ConfigurationActivity.class, intent).setup().get();
        PreferenceScreen screen = activity.getPreferenceScreen();
        // The clicks below use list positions, so this order is what ties position 0 to the
        // background and positions 1 and 2 to the two switches.
        assertEquals(3, screen.getPreferenceCount());
        assertEquals("Background", screen.getPreference(0).getTitle());
        assertEquals("24-hour time", screen.getPreference(1).getTitle());
        assertEquals("Colon between hour and minute", screen.getPreference(2).getTitle());

        ListView list = activity.getListView();
        list.performItemClick(null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing the dialog's item 1 is expected to store "2", as the first assert below checks.
        shadowOf(dialog).clickOnItem(1);
        // The click posts the dismiss to the dialog's window, which Robolectric never runs.
        dialog.dismiss();
        // Drains the main looper so the work posted by the dismissal runs before the next clicks
        // on the list.
        shadowOf(Looper.getMainLooper()).idle();
        // One click on each switch turns it from its default of true to false, which gives the
        // "hhmm" pattern: 12-hour and no colon.
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 2, 2);

        assertEquals("2", prefs.getString("backgroundOption", null));
        assertFalse(prefs.getBoolean("timeOption", true));
        assertFalse(prefs.getBoolean("colonOption", true));
        host.assertDrawsTime(engine, "hhmm");
        assertEquals(WearHost.BLUE, host.background());
    }

    @Test
    public void aMessageFromThePhoneIsStoredAndDrawnByTheFace() {
        // A message intent on the Wearable URI with path "/2" must resolve to
        // DevicePreferenceChangeListener, so this checks the manifest's routing of phone messages.
        Intent intent = new Intent("com.google.android.gms.wearable.MESSAGE_RECEIVED", Uri.parse("wear://phone/2"));
        assertEquals(DevicePreferenceChangeListener.class.getName(),
                packageManager.queryIntentServices(intent, 0).get(0).serviceInfo.name);

        WearHost.start(host);
        // Path "2" is stored as backgroundOption "2", and the running face then redraws blue.
        Robolectric.setupService(DevicePreferenceChangeListener.class).onMessageReceived(WearHost.message("2"));
        assertEquals("2", prefs.getString("backgroundOption", null));
        assertEquals(WearHost.BLUE, host.background());
    }

    @Test
    public void aDigitPathChoosesTheBackgroundAndAnyOtherPathTheTimeFormat() {
        // No engine is started here, so only the stored values are checked.
        DevicePreferenceChangeListener listener = Robolectric.setupService(DevicePreferenceChangeListener.class);
        listener.onMessageReceived(WearHost.message("1"));
        assertEquals("1", prefs.getString("backgroundOption", null));
        // The test expects path "3" to leave "2" stored, not "3".
        listener.onMessageReceived(WearHost.message("3"));
        assertEquals("2", prefs.getString("backgroundOption", null));

        // A non-digit path sets timeOption instead: "TRUE" is expected to give true regardless of
        // case, and "yes" to give false.
        listener.onMessageReceived(WearHost.message("TRUE"));
        assertTrue(prefs.getBoolean("timeOption", false));
        listener.onMessageReceived(WearHost.message("yes"));
        assertFalse(prefs.getBoolean("timeOption", true));
    }
}
