/*
 * Robolectric tests that open the EasyTouchService panel and run single quick actions, either by
 * tapping their grid cell or by calling performAction directly for ids not on the default panels.
 * Each test then checks the effect on shadowed system services, settings or started activities.
 * Several actions first need a permission or service, device admin, notification policy access or
 * the accessibility service, and the tests run them once without it, expecting the matching
 * settings or request screen, and again with it granted through the shadow. openPanel() must run
 * first, since every helper uses the service it creates.
 */
package com.zallabex.assistance.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.SeekBar;

import com.zallabex.assistance.easytouch.AllAppActivity;
import com.zallabex.assistance.easytouch.DeviceAdminActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.model.ActionItem;
import app.system.ActionRegistry;

/** The panel's quick actions and what each does to the system. */
@RunWith(RobolectricTestRunner.class)
public class QuickActionsTest {
    Context app = RuntimeEnvironment.getApplication();
    EasyTouchService service;

    /** Starts the service as the main switch does and taps the head: the panel opens. */
    void openPanel() {
        // Started with the same action as in EasyTouchServiceTest; the up event is 50 ms after the
        // down, with no movement, so it counts as a tap and the panel opens without any looper
        // idling.
        service = Robolectric.buildService(EasyTouchService.class, new Intent(app, EasyTouchService.class)
            .setAction("com.truiton.foregroundservice.action.startforeground")).create().startCommand(0, 1).get();
        long now = SystemClock.uptimeMillis();
        service.chatHeadView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 200, 0));
        service.chatHeadView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 300, 200, 0));
        assertTrue(service.popup.isShowing());
    }

    void click(GridView grid, int actionId) {
        // Probes displayedItems with an id-only item, relying on id equality; the grid passed must
        // be the one in view.
        int pos = service.displayedItems.indexOf(new ActionItem(actionId, "", ""));
        grid.performItemClick(null, pos, pos);
    }

    /** An action not on the default panels, run as a grid tap would run it. */
    void perform(int actionId) {
        // Runs the action as a grid tap would, with no view and position -1.
        service.performAction(ActionRegistry.getActionItems().get(actionId), null, -1);
    }

    /**
     * Next started activity, or null when none was started since the last call.
     */
    Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void homeLocationWifiAirplaneAndCameraOpenTheirScreens() {
        openPanel();
        // 1000 starts the home intent; 1001 switches to the settings grid, where 1004, 1005 and
        // 1006 open location, the Wi-Fi panel and airplane settings, and 1035 starts image
        // capture.
        click(service.mainGrid, 1000);
        Intent home = next();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        click(service.mainGrid, 1001);
        click(service.settingGrid, 1004);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next().getAction());
        click(service.settingGrid, 1005);
        assertEquals(Settings.Panel.ACTION_WIFI, next().getAction());
        click(service.settingGrid, 1006);
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, next().getAction());
        perform(1035);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, next().getAction());
    }

    @Test
    public void lockScreenAsksForDeviceAdminThenLocks() {
        openPanel();
        // Without an active admin, 1002 only opens DeviceAdminActivity, which asks to add
        // EasyTouchDeviceAdminReceiver as admin.
        click(service.mainGrid, 1002);
        Intent ask = next();
        assertEquals(DeviceAdminActivity.class.getName(), ask.getComponent().getClassName());
        Robolectric.buildActivity(DeviceAdminActivity.class, ask).setup();
        Intent add = next();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, add.getAction());
        ComponentName admin = add.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        assertEquals(EasyTouchDeviceAdminReceiver.class.getName(), admin.getClassName());

        // Once that receiver is the active admin, the same tap starts no activity and locks the
        // keyguard.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        click(service.mainGrid, 1002);
        assertNull(next());
        assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
    }

    @Test
    public void bluetoothAutoRotateAndFlashlightToggle() throws Exception {
        openPanel();
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        click(service.mainGrid, 1001);
        // Each toggle is tapped twice: Bluetooth goes on then off, and the rotation setting goes
        // to 1 then 0.
        click(service.settingGrid, 1007);
        assertTrue(bluetooth.isEnabled());
        click(service.settingGrid, 1007);
        assertFalse(bluetooth.isEnabled());

        click(service.settingGrid, 1008);
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "accelerometer_rotation"));
        click(service.settingGrid, 1008);
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "accelerometer_rotation"));

        // Turning the torch on opens a camera in torch flash mode with preview running; turning it
        // off clears the controller's camera reference.
        click(service.settingGrid, 1010);
        Camera camera = service.flashlightController.camera;
        assertTrue(service.flashlightController.torchOn);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isPreviewing());
        click(service.settingGrid, 1010);
        assertFalse(service.flashlightController.torchOn);
        assertNull(service.flashlightController.camera);
    }

    @Test
    public void soundModeSilentAndVolumeNeedNotificationPolicyAccess() {
        openPanel();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        int volume = audio.getStreamVolume(AudioManager.STREAM_RING);
        // Without notification policy access, ringer toggle 1012 and actions 1015 and 1016 each
        // open the access settings, and neither ringer mode nor ring volume changes.
        for (int id : new int[] {1012, 1015, 1016}) {
            perform(id);
            assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, next().getAction());
        }
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_RING));

        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
            .setNotificationPolicyAccessGranted(true);
        // From normal, each tap of 1012 moves to vibrate, then silent, then back to normal.
        int[] cycle = {AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT,
            AudioManager.RINGER_MODE_NORMAL};
        click(service.mainGrid, 1001);
        for (int mode : cycle) {
            click(service.settingGrid, 1012);
            assertEquals(mode, audio.getRingerMode());
        }
        // The sound toggle is the item at index 5 of settingItems, and its state holds the ringer
        // mode just set.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, ((ActionItem) service.settingItems.get(5)).state);
        perform(1016);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

        int max = audio.getStreamMaxVolume(AudioManager.STREAM_RING);
        // One step below max, 1015 raises the volume to max; at max the next call wraps it to 0,
        // and neither call opens a screen.
        audio.setStreamVolume(AudioManager.STREAM_RING, max - 1, 0);
        perform(1015);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_RING));
        perform(1015);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertNull(next());
    }

    @Test
    public void brightnessPanelSliderAndAutoBoxWriteTheSettings() {
        // Written before the panel opens, so the brightness panel starts from 80 in manual mode.
        Settings.System.putInt(app.getContentResolver(), "screen_brightness", 80);
        Settings.System.putInt(app.getContentResolver(), "screen_brightness_mode", 0);
        openPanel();
        click(service.mainGrid, 1001);
        click(service.settingGrid, 1040);
        assertEquals(View.VISIBLE, service.brightnessLayout.getVisibility());
        SeekBar slider = service.popup.findViewById(com.zallabex.assistance.easytouch.R.id.seekbar);
        CheckBox auto = service.popup.findViewById(com.zallabex.assistance.easytouch.R.id.brightness_mode);
        assertEquals(80, slider.getProgress());
        assertTrue(slider.isEnabled());
        assertFalse(auto.isChecked());

        // The slider writes its progress straight to the brightness setting; checking the auto box
        // writes mode 1 and disables the slider.
        slider.setProgress(200);
        assertEquals(200, Settings.System.getInt(app.getContentResolver(), "screen_brightness", -1));
        auto.performClick();
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "screen_brightness_mode", -1));
        assertFalse(slider.isEnabled());

        // The back key hides the brightness panel and shows the settings grid again.
        service.brightnessLayout.findViewById(com.zallabex.assistance.easytouch.R.id.backkey).performClick();
        assertEquals(View.GONE, service.brightnessLayout.getVisibility());
        assertEquals(View.VISIBLE, service.settingGrid.getVisibility());
    }

    @Test
    public void accessibilityActionsGoThroughTheServiceOrToItsSettings() {
        openPanel();
        // With the accessibility service not enabled, 1033 opens accessibility settings after a
        // 300 ms wait.
        click(service.mainGrid, 1033);
        idle(300);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, next().getAction());

        // Enabling and connecting the service lets each action go through it as a global action,
        // with 300 ms of looper time after each one.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            new ComponentName(app, EasyTouchAccessibilityService.class).flattenToString());
        EasyTouchAccessibilityService accessibility =
            Robolectric.buildService(EasyTouchAccessibilityService.class).create().get();
        accessibility.onServiceConnected();
        for (int id : new int[] {1033, 1034, 1037, 1038, 1020}) {
            perform(id);
            idle(300);
        }
        // The five ids map in order to recents, back, notifications, power dialog and screenshot,
        // and none of them starts an activity.
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_RECENTS,
                AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS,
                AccessibilityService.GLOBAL_ACTION_POWER_DIALOG, AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT),
            shadowOf(accessibility).getGlobalActionsPerformed());
        assertNull(next());
    }

    @Test
    public void allAppsListsLauncherAppsAndATapOpensOne() throws Exception {
        ComponentName notes = EasyTouchServiceTest.addLauncherApp(app);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        openPanel();
        perform(1036);
        Intent all = next();
        assertEquals(AllAppActivity.class.getName(), all.getComponent().getClassName());
        // The scan runs on its own thread; the grid's list changes only on the main thread.
        ExecutorService scan = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(scan);
        AllAppActivity activity = Robolectric.buildActivity(AllAppActivity.class, all).create().get();
        scan.shutdown();
        scan.awaitTermination(5, TimeUnit.SECONDS);
        // Even after the scan has ended the list is still empty, because it is filled only when
        // the main looper runs.
        assertTrue(activity.apps.isEmpty());
        // Running the main looper delivers the scan result, after which the grid shows every
        // listed app and a tap launches the chosen one.
        idle(0);
        int i = 0;
        while (!activity.apps.get(i).packageName.equals(notes.getPackageName())) i++;
        assertEquals(activity.apps.size(), activity.gridView.getCount());
        activity.gridView.performItemClick(null, i, i);
        assertEquals(notes, next().getComponent());
    }
}
