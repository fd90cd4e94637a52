/*
 * Robolectric tests of the splash and the main screen. They drive real clicks on rows, dialogs and
 * the drawer, then check three things: the intents started, what is stored through the app's
 * helpers, and the texts shown. The static helpers here (idle, pick, popupIndex, label, text,
 * lastService and the START and STOP actions) are shared with SettingsScreensTest. The tests rely
 * on Robolectric's paused main looper, so queued work runs only when a helper idles it.
 */
package com.zallabex.assistance.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.dialog.ColorDialog;
import app.dialog.ExitDialog;
import app.dialog.PopupDialog;
import app.dialog.ThemeDialog;
import app.dialog.UninstallDialog;
import app.system.ActionRegistry;
import app.system.SystemUtils;

/** The splash and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * These are the intent actions the main screen and the settings screens send to the floating
     * service to start and stop it.
     */
    static final String START = "com.truiton.foregroundservice.action.startforeground";
    static final String STOP = "com.truiton.foregroundservice.action.stopforeground";
    EasyTouchApplication app = (EasyTouchApplication) RuntimeEnvironment.getApplication();

    /**
     * Runs every task already due on the paused main looper, so work posted by a click, such as a
     * dismissal or a save, happens before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks up the ActionItem for the id in the registry map, then finds it in the popup list by
     * equality. If the action is not offered, the result is -1, and pick would then be given a
     * position outside the grid.
     */
    static int popupIndex(int actionId) {
        return ActionRegistry.getPopupActionItems().indexOf(ActionRegistry.getActionItems().get(actionId));
    }

    /**
     * Resolves the action id to its string resource id through the registry map, then to the text
     * in the current locale.
     */
    static String label(int actionId) {
        return RuntimeEnvironment.getApplication().getString(ActionRegistry.getActionLabelResIds().get(actionId));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps item pos of the list gridId in the dialog on top and returns that dialog. */
    static Dialog pick(int gridId, int pos) {
        // The latest dialog is taken to be the picker just opened by the caller's click.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        AdapterView<?> grid = d.findViewById(gridId);
        // A fresh view from the adapter is passed as the clicked child, with pos used as both the
        // position and the row id.
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
        // Lets the dismissal and saves posted by the item click run before the caller checks them.
        idle();
        return d;
    }

    /** The last service intent sent since the previous call, null if none. */
    static Intent lastService() {
        // Drains the shadow's queue of started services, so a call sees only the intents sent
        // since the last call. Calling it and ignoring the result clears earlier starts, which
        // several tests do before an action.
        Intent i, last = null;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            last = i;
        }
        return last;
    }

    /**
     * Grants or denies the write-settings permission by setting the app-op mode for this uid and
     * package. MODE_ERRORED denies it and MODE_ALLOWED grants it.
     */
    void writeSettings(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    /** Robolectric draws no frames: runs the drawer's slide as the frames would. */
    static void settle(DrawerLayout drawer) {
        // 40 steps of 16 ms advance the clock by 640 ms. computeScroll after each step moves the
        // drawer's scroller as a drawn frame would.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    MainActivity main() {
        // setup takes the activity through create, start and resume and makes its window visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void splashAnimatesThenOpensMainAndFinishes() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // One second of looper time is enough for both fade-ins to reach full alpha and for the
        // splash to start MainActivity and finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, splash.logoImage.getAlpha(), 0f);
        assertEquals(1f, splash.securityContentText.getAlpha(), 0f);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void switchStopsAndStartsServiceWhenPermitted() {
        // With overlay drawing allowed, creating the main screen sends the start action at once,
        // as the first lastService call shows.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity m = main();
        Intent start = lastService();
        assertEquals(START, start.getAction());
        assertEquals("com.zallabex.assistance.service.EasyTouchService", start.getComponent().getClassName());
        assertTrue(m.switchOnOff.isChecked());

        // Each click toggles the switch: turning it off sends the stop action, and turning it on
        // sends the start action again.
        m.switchOnOff.performClick();
        assertEquals(STOP, lastService().getAction());
        assertFalse(m.switchOnOff.isChecked());

        m.switchOnOff.performClick();
        assertEquals(START, lastService().getAction());
        assertTrue(m.switchOnOff.isChecked());
    }

    // The guides for missing permissions, and the start once the user comes back with both
    @Test
    public void missingPermissionGuidesOpenSystemScreensThenServiceStarts() {
        // Write-settings is denied and the overlay is not yet allowed, so the first click leaves
        // the switch off and shows the overlay guide.
        writeSettings(AppOpsManager.MODE_ERRORED);
        MainActivity m = main();
        ShadowActivity sm = shadowOf(m);
        m.switchOnOff.performClick();
        assertFalse(m.switchOnOff.isChecked());
        assertEquals(m.overlayDialog, ShadowDialog.getLatestDialog());
        m.overlayDialog.findViewById(R.id.btnOk).performClick();
        ShadowActivity.IntentForResult overlay = sm.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        assertEquals("package:" + m.getPackageName(), overlay.intent.getDataString());
        // The request codes 1000 and 1010 tell the two permission screens apart when their results
        // come back.
        assertEquals(1000, overlay.requestCode);

        // With the overlay allowed, the next click moves on to the write-settings guide.
        ShadowSettings.setCanDrawOverlays(true);
        m.switchOnOff.performClick();
        assertFalse(m.switchOnOff.isChecked());
        assertEquals(m.writeSettingDialog, ShadowDialog.getLatestDialog());
        m.writeSettingDialog.findViewById(R.id.btnOk).performClick();
        ShadowActivity.IntentForResult write = sm.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, write.intent.getAction());
        assertEquals("package:" + m.getPackageName(), write.intent.getDataString());
        assertEquals(1010, write.requestCode);
        // No start intent has been sent while either permission was missing.
        assertNull(lastService());

        writeSettings(AppOpsManager.MODE_ALLOWED);
        // Delivers the result for the write-settings request. With both permissions in place, the
        // activity starts the service and checks the switch.
        sm.receiveResult(write.intent, Activity.RESULT_OK, null);
        assertEquals(START, lastService().getAction());
        assertTrue(m.switchOnOff.isChecked());
    }

    @Test
    public void gestureRowsSaveChosenActionAndShowItsLabel() {
        // These are parallel arrays: for each i, the row to tap, its value text, the gesture
        // preference key and the action to choose.
        int[] rows = {R.id.gesture_click_container, R.id.gesture_double_click_container, R.id.gesture_long_click_container};
        int[] values = {R.id.gesture_click_tv_second, R.id.gesture_double_click_tv_second, R.id.gesture_long_click_tv_second};
        String[] keys = {"one_click_gesture", "double_click_gesture", "long_click_gesture"};
        int[] actions = {1035, 1009, 1032};
        MainActivity m = main();
        for (int i = 0; i < 3; i++) {
            m.findViewById(rows[i]).performClick();
            Dialog d = pick(R.id.action_picker_gv, popupIndex(actions[i]));
            assertTrue(d instanceof PopupDialog);
            assertEquals(m.getString(R.string.txt_choose_gesture_action), ((TextView) d.findViewById(R.id.action_picker_title)).getText().toString());
            // The picker closes by itself once an action is chosen.
            assertFalse(d.isShowing());
            assertEquals(actions[i], SystemUtils.getGestureSetting(m, keys[i]));
            assertEquals(label(actions[i]), text(m, values[i]));
        }
        // A fresh MainActivity reads the stored gestures back into the rows.
        MainActivity reopened = main();
        for (int i = 0; i < 3; i++) {
            assertEquals(label(actions[i]), text(reopened, values[i]));
        }
    }

    @Test
    public void colourChoiceIsStoredAndServiceRestarted() {
        MainActivity m = main();
        // Drains the start sent on creation, so the later check sees only the restart caused by
        // the colour choice.
        lastService();
        m.findViewById(R.id.main_color_setting_container).performClick();
        assertTrue(pick(R.id.color_dialog_gv, 3) instanceof ColorDialog);
        assertEquals((int) app.getBackgroundList()[3], app.getBackground());
        assertEquals(START, lastService().getAction());
    }

    @Test
    public void themeChoiceIsStoredAndServiceRestarted() {
        MainActivity m = main();
        lastService();
        m.findViewById(R.id.main_floating_icon_setting_theme_container).performClick();
        // Grid position 9 stores theme 9, so here the position and the stored theme number match.
        assertTrue(pick(R.id.theme_dialog_gv, 9) instanceof ThemeDialog);
        assertEquals(9, app.getDisplayTheme());
        assertEquals(START, lastService().getAction());
    }

    @Test
    public void policyRateUninstallAndExit() {
        MainActivity m = main();
        String pkg = m.getPackageName();
        m.findViewById(R.id.main_other_policy_container).performClick();
        Intent policy = shadowOf(m).getNextStartedActivity();
        // The policy screen is built from the very intent the row started, and its web view loads
        // the policy text.
        PolicyActivity p = Robolectric.buildActivity(PolicyActivity.class, policy).setup().get();
        assertEquals("https://easytouch.example/easytouch_policy.txt", shadowOf(p.webView).getLastLoadedUrl());

        m.findViewById(R.id.main_other_rate_container).performClick();
        Intent rate = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate row opens a view intent on the store's details address for this package.
        assertEquals("market://details?id=" + pkg, rate.getDataString());

        m.findViewById(R.id.main_other_uninstall_container).performClick();
        Dialog uninstall = ShadowDialog.getLatestDialog();
        assertTrue(uninstall instanceof UninstallDialog);
        // Confirming in the uninstall dialog starts an uninstall intent for this package and
        // closes the dialog.
        uninstall.findViewById(R.id.btOK).performClick();
        Intent un = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, un.getAction());
        assertEquals("package:" + pkg, un.getDataString());
        assertFalse(uninstall.isShowing());

        // Back does not finish the screen directly. It shows an exit dialog, and only that
        // dialog's OK button finishes the activity.
        m.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof ExitDialog);
        assertFalse(m.isFinishing());
        exit.findViewById(R.id.btOK).performClick();
        assertTrue(m.isFinishing());
    }

    // With no store app the web page of the store opens instead
    @Test
    public void rateFallsBackToStoreWebPage() {
        MainActivity m = main();
        String web = "http://play.google.com/store/apps/details?id=" + m.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With checkActivities on, starting an intent that no activity resolves fails. Only the
        // web address has a resolving browser, so the store intent cannot start.
        shadowOf(app).checkActivities(true);
        m.findViewById(R.id.main_other_rate_container).performClick();
        assertEquals(web, shadowOf(m).getNextStartedActivity().getDataString());
        // Exactly one activity start was recorded: the web page, with no second attempt.
        assertNull(shadowOf(m).getNextStartedActivity());
    }

    // On a 360 dp wide screen each dialog opens wide enough for its text
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void dialogsOpenWideEnoughOn360dpScreen() {
        writeSettings(AppOpsManager.MODE_ERRORED);
        MainActivity m = main();
        m.switchOnOff.performClick();
        // One denied click leaves both permission dialogs built, so both fields can be collected.
        List<Dialog> dialogs = new ArrayList<>(List.of(m.overlayDialog, m.writeSettingDialog));
        m.onBackPressed();
        dialogs.add(ShadowDialog.getLatestDialog());
        m.findViewById(R.id.main_other_uninstall_container).performClick();
        dialogs.add(ShadowDialog.getLatestDialog());
        // The resolution row of the recorder settings opens its option picker, which is measured
        // like the others.
        Robolectric.buildActivity(ScreenRecorderSettingActivity.class).setup().get()
                .findViewById(R.id.resolution).performClick();
        dialogs.add(ShadowDialog.getLatestDialog());
        // Idling lets the dialogs be laid out, so their decor views have a width.
        idle();
        for (Dialog d : dialogs) {
            View decor = d.getWindow().getDecorView();
            // Width in pixels divided by density gives dp. At xhdpi the density is 2, so a window
            // 600 px wide is 300 dp and passes the 280 to 360 range.
            float dp = decor.getWidth() / decor.getResources().getDisplayMetrics().density;
            assertTrue(d + " is " + dp + " dp wide", dp >= 280 && dp <= 360);
        }
    }

    @Test
    public void drawerOpensFromToolbarAndItemsOpenTheirScreens() {
        MainActivity m = main();
        DrawerLayout drawer = m.findViewById(R.id.drawer_layout);
        Toolbar toolbar = m.findViewById(R.id.toolbar);
        int[] items = {R.id.nav_gestures, R.id.nav_screenshot};
        Class<?>[] screens = {GesturesActivity.class, ScreenCaptureImageActivity.class};
        Menu menu = ((NavigationView) m.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < 2; i++) {
            // Clicking every ImageButton in the toolbar reaches the navigation toggle that opens
            // the drawer.
            for (int c = 0; c < toolbar.getChildCount(); c++) {
                View child = toolbar.getChildAt(c);
                if (child instanceof ImageButton) {
                    child.performClick();
                }
            }
            settle(drawer);
            assertTrue(drawer.isDrawerOpen(GravityCompat.START));
            // Runs the navigation item as a tap would. The item opens its screen and closes the
            // drawer, and the settle that follows lets the close finish.
            menu.performIdentifierAction(items[i], 0);
            settle(drawer);
            assertEquals(screens[i].getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }
    }
}
