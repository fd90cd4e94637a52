/*
 * Robolectric tests that start EasyTouchService with its start action and drive its floating head
 * through synthetic touch events, then read the service's fields, the shadow window manager, the
 * notifications and the started activities. The helpers share the controller and service set by
 * start(), so start() must run first in every test. touch() and idle() advance the paused main
 * looper, which is what lets timed behaviour such as fades, snaps and the double-tap wait be
 * checked at exact moments. Lists are probed by action id through the displayed, setting and
 * favourite item lists the service keeps.
 */
package com.zallabex.assistance.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;

import com.zallabex.assistance.easytouch.AllAppActivity;
import com.zallabex.assistance.easytouch.EasyTouchApplication;
import com.zallabex.assistance.easytouch.MainActivity;
import com.zallabex.assistance.easytouch.R;
import com.zallabex.assistance.easytouch.ShowIconActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import app.model.ActionItem;
import app.system.ActionRegistry;
import app.system.SystemUtils;

/** The floating button started as the main switch starts it. */
@RunWith(RobolectricTestRunner.class)
public class EasyTouchServiceTest {
    /**
     * Action put on the start intent. Each test's start() sends it, so the service runs the start
     * path that adds the head and posts the foreground notification.
     */
    static final String START = "com.truiton.foregroundservice.action.startforeground";
    EasyTouchApplication app = (EasyTouchApplication) RuntimeEnvironment.getApplication();
    ServiceController<EasyTouchService> controller;
    EasyTouchService service;

    /**
     * Builds, creates and sends one start command with startId 1, keeping the controller so later
     * tests can deliver further intents to the same service instance with startId 2.
     */
    EasyTouchService start() {
        controller = Robolectric.buildService(EasyTouchService.class,
            new Intent(app, EasyTouchService.class).setAction(START)).create().startCommand(0, 1);
        return service = controller.get();
    }

    /**
     * Views added through the window manager, read from its shadow; tests check the head's
     * presence here rather than its visibility.
     */
    List<View> windows() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) shadowOf(wm)).getViews();
    }

    /** One touch event on the head now, then 50 ms pass. */
    void touch(int action, float x, float y) {
        // Down time and event time are both now, and the 50 ms idle afterwards moves the looper
        // clock, so consecutive touches are 50 ms apart as the service sees them.
        long now = SystemClock.uptimeMillis();
        service.chatHeadView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle(50);
    }

    /**
     * Down then up at the same point, 50 ms apart, with no movement, so the service treats it as a
     * tap and not a drag.
     */
    void tap() {
        touch(MotionEvent.ACTION_DOWN, 300, 200);
        touch(MotionEvent.ACTION_UP, 300, 200);
    }

    void click(GridView grid, int actionId) {
        // The probe item carries only the id, so the lookup relies on ActionItem equality matching
        // by id; the position is taken from displayedItems, which the tests check is the list of
        // the grid in view.
        int pos = service.displayedItems.indexOf(new ActionItem(actionId, "", ""));
        grid.performItemClick(null, pos, pos);
    }

    /**
     * Reads the toggle state the service stored on the setting item, found by the same id-only
     * probe as click().
     */
    int state(int actionId) {
        return ((ActionItem) service.settingItems.get(service.settingItems.indexOf(
            new ActionItem(actionId, "", "")))).state;
    }

    /**
     * Pops the next started activity: its class name when the intent names a component, else its
     * action, and null when nothing was started since the last call.
     */
    String started() {
        Intent i = shadowOf(app).getNextStartedActivity();
        return i == null ? null : i.getComponent() != null ? i.getComponent().getClassName() : i.getAction();
    }

    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    CharSequence title(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE);
    }

    /**
     * The head sits flush with the right edge: its x is screen width minus head width. Tapping the
     * notification opens MainActivity, and the default lists have 9 main items with the fixed ids
     * checked at index 4.
     */
    @Test
    public void startAddsHeadAtRightEdgeWithNotificationAndDefaultLists() {
        start();
        assertTrue(windows().contains(service.chatHeadView));
        assertEquals(service.screenWidth - service.chatHeadWidth, service.chatHeadParams.x);
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("Easy Touch is running", title(n));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(9, service.mainItems.size());
        assertEquals(ActionRegistry.DEFAULT_MAIN_0, service.mainItems.get(0));
        assertEquals(1011, ((ActionItem) service.settingItems.get(4)).actionId);
        assertEquals(1014, ((ActionItem) service.favorItems.get(4)).actionId);
    }

    @Test
    public void dragFollowsFingerSnapsToEdgeAndFades() {
        // The display row is changed in the database before start(), so the service reads this
        // transparency when it creates the head.
        ContentValues alpha = new ContentValues(); // transparency 20 is alpha 0.3
        alpha.put("alpha", 20);
        app.mDbHelper.sqliteHelper.getWritableDatabase().update("tbl_display", alpha, null, null);
        start();
        int x = service.chatHeadParams.x, y = service.chatHeadParams.y;
        // The finger lands 20 px right of and below the head's corner; that offset is kept during
        // the move, so a move to 60,300 puts the head at 40,280.
        touch(MotionEvent.ACTION_DOWN, x + 20, y + 20);
        touch(MotionEvent.ACTION_MOVE, 60, 300);
        assertEquals(40, service.chatHeadParams.x);
        assertEquals(280, service.chatHeadParams.y);
        // On release x 40 is near the left edge, so the head snaps to x 0 while y stays 280; alpha
        // is still full at that moment.
        touch(MotionEvent.ACTION_UP, 60, 300);
        assertEquals(0, service.chatHeadParams.x);
        assertEquals(280, service.chatHeadParams.y);
        assertEquals(1.0f, service.chatHeadParams.alpha, 0);
        // After 1800 ms the head is still opaque; by 2300 ms it has faded to the stored alpha.
        idle(1800);
        assertEquals(1.0f, service.chatHeadParams.alpha, 0);
        idle(500);
        assertEquals(0.3f, service.chatHeadParams.alpha, 0.001);

        // Two long snaps, the second released while the first still animates: the head ends at
        // the second's edge, and a second fade leaves the reused animators one listener each.
        touch(MotionEvent.ACTION_DOWN, 20, 300);
        touch(MotionEvent.ACTION_MOVE, 180, 300); // x 160: snaps right to 320
        // These four events share one timestamp and no idle runs between them, so the second drag
        // begins while the first snap animation has not advanced at all.
        long now = SystemClock.uptimeMillis();
        for (int[] e : new int[][] {{MotionEvent.ACTION_UP, 180, 300}, {MotionEvent.ACTION_DOWN, 180, 300},
                {MotionEvent.ACTION_MOVE, 120, 320}, {MotionEvent.ACTION_UP, 120, 320}}) { // x 100, y 300: down to 470
            service.chatHeadView.dispatchTouchEvent(MotionEvent.obtain(now, now, e[0], e[1], e[2], 0));
        }
        // Long enough for the second snap and the following fade to finish before the final
        // position and listener counts are read.
        idle(2300);
        assertEquals(100, service.chatHeadParams.x);
        assertEquals(470, service.chatHeadParams.y);
        assertEquals(1, service.moveAnimator.getListeners().size());
        // The alpha animator exposes no listener getter, so its private update-listener list is
        // read by reflection.
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(service.alphaAnimator, "mUpdateListeners")).size());
    }

    @Test
    public void tapDoubleTapAndLongPressRunTheSavedGestures() {
        // With no gesture saved, a single tap opens the panel at once and starts no activity.
        start();
        tap();
        assertTrue(service.popup.isShowing());
        assertNull(started());

        SystemUtils.saveGestureSetting("one_click_gesture", 1000, app);
        SystemUtils.saveGestureSetting("double_click_gesture", 1035, app);
        SystemUtils.saveGestureSetting("long_click_gesture", 1036, app);
        // Action 1000 is saved for a single tap; nothing starts until the double-tap wait has
        // passed, and after 300 ms the home intent (action main) is started.
        tap(); // held back for the double-tap timeout
        assertNull(started());
        idle(300);
        assertEquals(Intent.ACTION_MAIN, started());

        // The second tap inside the wait runs the double-tap action 1035 at once, which starts
        // image capture.
        tap();
        tap();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started());
        idle(500); // the held-back single tap was dropped
        assertNull(started());

        // Holding the finger down 600 ms runs the long-press action 1036, which opens
        // AllAppActivity; the later release must not also count as a tap.
        touch(MotionEvent.ACTION_DOWN, 300, 200);
        idle(600);
        assertEquals(AllAppActivity.class.getName(), started());
        touch(MotionEvent.ACTION_UP, 300, 200);
        idle(500);
        assertNull(started());
    }

    @Test
    public void doubleTapTogglesFlipTheSystemState() {
        start();
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        for (int action : new int[] {1008, 1007}) {
            SystemUtils.saveGestureSetting("double_click_gesture", action, app);
            for (int on = 1; on >= 0; on--) {
                Settings.System.putInt(app.getContentResolver(), "accelerometer_rotation", on);
                shadowOf(bluetooth).setEnabled(on == 1);
                tap();
                tap();
                idle(500);
                int rotation = Settings.System.getInt(app.getContentResolver(), "accelerometer_rotation", -1);
                // Reads the rotation setting for 1008 and Bluetooth as 1 or 0 for 1007, so one
                // assertion covers both actions.
                assertEquals(1 - on, action == 1008 ? rotation : bluetooth.isEnabled() ? 1 : 0);
            }
        }
    }

    @Test
    public void panelSwitchesGridsAndTogglesShowTheSystemState() {
        start();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Runs twice, first with on = 1 and then on = 0, so each toggle is seen reading both
        // values of its system state.
        for (int on = 1; on >= 0; on--) {
            // Neighbouring toggles get opposite states, so one read in place of another shows.
            wifi.setWifiEnabled(on == 1);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on == 0);
            shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, on == 1);
            Settings.System.putInt(app.getContentResolver(), "accelerometer_rotation", 1 - on);
            // The torch flag is set directly on the flashlight controller, so no camera is opened
            // for this check.
            service.flashlightController.torchOn = on == 1;
            // Vibrate is ringer mode 1 and silent is 0, so the expected state of 1012 equals on.
            audio.setRingerMode(on == 1 ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_SILENT);
            // Robolectric keeps System and Global apart; a device reads this moved key from Global.
            Settings.System.putInt(app.getContentResolver(), "airplane_mode_on", 1 - on);
            // The panel reads every toggle's state when it opens, so the states below reflect the
            // values just set.
            tap();
            assertTrue(service.popup.isShowing());
            assertEquals(on, state(1005));
            assertEquals(1 - on, state(1007));
            assertEquals(on, state(1004));
            assertEquals(1 - on, state(1008));
            assertEquals(on, state(1010));
            assertEquals(on, state(1012));
            assertEquals(1 - on, state(1006));
            // Closing the panel lets the next loop's tap open it again and read the new states.
            service.popup.dismissDialog();
        }
        tap();
        // Item 1001 switches to the settings grid and 1011 returns to main; 1003 switches to
        // favourites and 1014 returns. displayedItems follows whichever grid is visible.
        assertEquals(9, service.mainGrid.getCount());
        assertEquals(service.mainItems, service.displayedItems);
        click(service.mainGrid, 1001);
        assertEquals(View.VISIBLE, service.settingGrid.getVisibility());
        assertEquals(View.GONE, service.mainGrid.getVisibility());
        assertEquals(service.settingItems, service.displayedItems);
        click(service.settingGrid, 1011);
        assertEquals(View.VISIBLE, service.mainGrid.getVisibility());
        assertEquals(View.GONE, service.settingGrid.getVisibility());
        click(service.mainGrid, 1003);
        assertEquals(View.VISIBLE, service.favorGrid.getVisibility());
        assertEquals(service.favorItems, service.displayedItems);
        click(service.favorGrid, 1014);
        assertEquals(View.VISIBLE, service.mainGrid.getVisibility());
        assertEquals(View.GONE, service.favorGrid.getVisibility());
        assertEquals(service.mainItems, service.displayedItems);
    }

    /** Registers a launcher app, as one installed on the phone. */
    static ComponentName addLauncherApp(Context app) throws Exception {
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(notes);
        pm.setApplicationIcon(notes.getPackageName(), new ColorDrawable());
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(notes, launcher);
        return notes;
    }

    @Test
    public void favouriteSlotTakesTheChosenAppLaunchesItAndLongPressClearsIt() throws Exception {
        ComponentName notes = addLauncherApp(app);
        // AsyncTasks run inline on the calling thread, so the app scan finishes during activity
        // setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        start();
        tap();
        click(service.mainGrid, 1003);
        // 1013 is the empty favourite slot at position 0; tapping it opens the app picker with
        // that position as the pos extra.
        click(service.favorGrid, 1013);
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(0, pick.getIntExtra("pos", -1));
        AllAppActivity all = Robolectric.buildActivity(AllAppActivity.class, pick).setup().get();
        // Runs the posted results so the picker's apps list is filled before it is searched.
        idle(0);
        int i = 0;
        while (!all.apps.get(i).packageName.equals("com.example.notes")) i++;
        all.gridView.performItemClick(null, i, i);

        // Picking an app starts the service again; delivering that intent with startId 2 stores
        // the app in slot 0 as action 2000 and saves it under list_favor.
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        ActionItem slot = (ActionItem) service.favorItems.get(0);
        assertEquals(2000, slot.actionId);
        assertEquals("com.example.notes", slot.packageName);
        assertTrue(app.mDbHelper.getString("list_favor").contains("com.example.notes"));
        assertEquals(View.VISIBLE, service.favorGrid.getVisibility());
        click(service.favorGrid, 2000);
        assertEquals(notes.getClassName(), started());
        // A cell rebound to another slot before the app's icon arrives keeps that slot's icon.
        View cell = service.favorAdapter.getView(0, null, service.favorGrid);
        service.favorAdapter.getView(4, cell, service.favorGrid);
        idle(0);
        assertFalse(((ImageView) cell.findViewById(R.id.custom_button_layout_img)).getDrawable() instanceof ColorDrawable);

        // A long press on slot 0 resets it to the add action and removes the app from the saved
        // list.
        service.favorGrid.getOnItemLongClickListener().onItemLongClick(service.favorGrid, null, 0, 0);
        assertEquals(ActionRegistry.addAction, service.favorItems.get(0));
        assertFalse(app.mDbHelper.getString("list_favor").contains("com.example.notes"));
    }

    @Test
    public void hideIconRemovesTheHeadAndShowIconBringsItBack() {
        start();
        // Action 1032 removes the head from the windows and swaps the notification, whose intent
        // opens ShowIconActivity.
        service.performAction(ActionRegistry.getActionItems().get(1032), null, -1);
        assertFalse(windows().contains(service.chatHeadView));
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("Easy Touch in here", title(n));
        Intent back = shadowOf(n.contentIntent).getSavedIntent();
        Robolectric.buildActivity(ShowIconActivity.class, back).setup();
        // ShowIconActivity starts the service; delivering that intent adds the head back and
        // restores the running title.
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertTrue(windows().contains(service.chatHeadView));
        assertEquals("Easy Touch is running", title(shadowOf(service).getLastForegroundNotification()));
    }
}
