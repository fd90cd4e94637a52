/*
 * Robolectric tests of the boost flow. A tap on the floating head opens the panel, and the panel's
 * boost action opens the boost screen. That screen lists the running apps with the memory each
 * uses, totals the checked ones and clears them. The done screen then reports the freed memory,
 * and a second boost within 90 seconds reports instead that the phone was already boosted. Memory
 * per process comes from the shadow below, and the running services from ShadowActivityManager. A
 * last test checks that three screens open with their native ad card hidden.
 */
package com.zallabex.assistance.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Debug;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zallabex.assistance.easytouch.BoostPhoneActivity;
import com.zallabex.assistance.easytouch.DisplaySettingActivity;
import com.zallabex.assistance.easytouch.MainActivity;
import com.zallabex.assistance.easytouch.PhoneBoostDoneActivity;
import com.zallabex.assistance.easytouch.R;
import com.zallabex.assistance.easytouch.ScreenRecorderSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.model.ActionItem;

/** Boost from the floating panel, and the ads stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoostTest.MemoryShadow.class)
public class BoostTest {
    /**
     * Robolectric has no per-process memory; here each pid uses pid MB. The main thread meanwhile
     * handles one waiting message, as it does while a real scan runs.
     */
    @Implements(ActivityManager.class)
    public static class MemoryShadow extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // Runs one waiting main-thread message before answering, so work posted during the
            // scan can run.
            shadowOf(Looper.getMainLooper()).runOneTask();
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            // otherPss is in kB, so pid times 1024 kB is pid MB. Only the first pid is read, and
            // one result is returned.
            info.otherPss = pids[0] * 1024;
            return new Debug.MemoryInfo[] {info};
        }
    }

    Context app = RuntimeEnvironment.getApplication();

    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    Intent next() {
        // Reads the application's shadow, so it sees starts made from the service as well as from
        // activities.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A running user app with one service in process pid. */
    ActivityManager.RunningServiceInfo running(String pkg, String label, int pid) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // Installs a package with the given label and an icon, so the boost list can show both.
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable());
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(pkg, pkg + ".Sync");
        // The pid also sets the process's memory, through MemoryShadow.
        service.pid = pid;
        service.process = pkg;
        return service;
    }

    @Test
    public void boostListsRunningAppsCleansTheCheckedOnesAndSkipsASecondBoostWithin90s() {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ShadowActivityManager shadowAm = shadowOf(am);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // The device reports 4 GB total memory and 1 GB available.
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowAm.setMemoryInfo(memory);
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        services.add(running("com.example.maps", "Maps", 1229));
        ActivityManager.RunningServiceInfo location = running("com.example.maps", "Maps", 1229);
        location.service = new ComponentName("com.example.maps", "com.example.maps.Location");
        services.add(location); // a second service in the Maps process, counted once
        services.add(running("com.example.chat", "Chat", 180));
        services.add(running("com.example.mail", "Mail", 95));
        services.add(running("com.example.news", "News", 60));
        services.add(running("com.example.notes", "Notes", 42));
        shadowAm.setServices(services);
        // AsyncTask work runs at once on the calling thread, so the scan finishes inside setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // Starts the service with the start action, as the main screen would, which puts up the
        // floating head.
        EasyTouchService service = Robolectric.buildService(EasyTouchService.class,
            new Intent(app, EasyTouchService.class).setAction("com.truiton.foregroundservice.action.startforeground"))
            .create().startCommand(0, 1).get();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart count as one tap and open the panel.
        service.chatHeadView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 200, 0));
        service.chatHeadView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 300, 200, 0));
        // Finds the slot holding the boost action, 1009, in the panel.
        int pos = service.displayedItems.indexOf(new ActionItem(1009, "", ""));
        service.mainGrid.performItemClick(null, pos, pos);
        idle(10);
        Intent boost = next();
        assertEquals(BoostPhoneActivity.class.getName(), boost.getComponent().getClassName());
        assertTrue(boost.getBooleanExtra("floating", false));

        BoostPhoneActivity activity = Robolectric.buildActivity(BoostPhoneActivity.class, boost).setup().get();
        idle(10);
        assertEquals(View.VISIBLE, activity.listView.getVisibility());
        // Five processes are listed, because the two Maps services share pid 1229.
        assertEquals(5, activity.listView.getAdapter().getCount());
        View maps = activity.listView.getChildAt(0), chat = activity.listView.getChildAt(1);
        assertEquals("Maps", ((TextView) maps.findViewById(R.id.item_phone_booost_name_app)).getText().toString());
        // 1229 MB is shown as 1.2 GB.
        assertEquals("1.2 GB", ((TextView) maps.findViewById(R.id.item_phone_booost_size_app)).getText().toString());
        assertEquals("Chat", ((TextView) chat.findViewById(R.id.item_phone_booost_name_app)).getText().toString());
        // 1229 + 180 + 95 + 60 + 42 MB
        assertEquals("1.6 GB", activity.totalSizeText.getText() + " " + activity.typeText.getText());
        ((CheckBox) chat.findViewById(R.id.item_phone_booost_checkbox)).performClick();
        // Unchecking Chat removes its 180 MB: 1606 MB minus 180 MB is 1426 MB, shown as 1.4 GB.
        assertEquals("1.4 GB", activity.totalSizeText.getText() + " " + activity.typeText.getText());
        assertEquals("CLEAR 1.4 GB", activity.cleanButton.getText().toString());

        activity.cleanButton.performClick();
        // Only the checked packages are killed, in list order, with Chat left out.
        assertEquals(List.of("com.example.maps", "com.example.mail", "com.example.news", "com.example.notes"),
            BoostPhoneActivity.killedPackages);
        assertTrue(activity.isFinishing());
        Intent done = next();
        assertTrue(done.getBooleanExtra("floating", false));
        PhoneBoostDoneActivity doneActivity = Robolectric.buildActivity(PhoneBoostDoneActivity.class, done).setup().get();
        assertEquals("Freed Memory: 1.4 GB", doneActivity.doneResult.getText().toString());

        // A second boost right after the first finishes at once and goes to the done screen with
        // the already-boosted message.
        BoostPhoneActivity again = Robolectric.buildActivity(BoostPhoneActivity.class, boost).setup().get();
        assertTrue(again.isFinishing());
        doneActivity = Robolectric.buildActivity(PhoneBoostDoneActivity.class, next()).setup().get();
        assertEquals("Already Boosted!", doneActivity.doneResult.getText().toString());
        doneActivity.doneText.performClick();
        assertTrue(doneActivity.isFinishing());

        // 91 s later (the app reads the wall clock) the scan runs again.
        app.getSharedPreferences(app.getPackageName(), 0).edit()
            .putLong("current_click_value", System.currentTimeMillis() - 91_000).commit();
        assertFalse(Robolectric.buildActivity(BoostPhoneActivity.class, boost).setup().get().isFinishing());
    }

    @Test
    public void nativeAdCardsHideAndTheScreensStillOpen() {
        // Each of the three screens opens without finishing and keeps its first native ad card
        // gone.
        for (Class<? extends Activity> screen : List.of(MainActivity.class, DisplaySettingActivity.class,
                ScreenRecorderSettingActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            assertFalse(activity.isFinishing());
            assertEquals(View.GONE, activity.findViewById(R.id.cardview_main_native_ads_1).getVisibility());
        }
    }
}
