/*
 * Serves as the settings screen for the floating overlay service. It starts or stops
 * EasyTouchService, lets the user pick an action for each of three tap gestures, and opens the
 * colour, theme, display, layout and recorder settings. On create it fills the three gesture
 * labels from saved settings, counts the launch in shared preferences, and starts the service once
 * the overlay and write-settings permissions are both held on API 23 and above. The serviceRunning
 * flag and the switch are kept in step by onCreate, onClick and onActivityResult. onActivityResult
 * receives the results of the permission screens that the two guide dialogs open with request
 * codes 1000 and 1010.
 */
package com.zallabex.assistance.easytouch;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.model.ActionItem;
import app.action.OnIndexSelectedListener;
import app.ads.AdManager;
import app.database.DatabaseHelper;
import app.dialog.ColorDialog;
import app.dialog.ExitDialog;
import app.dialog.PopupDialog;
import app.dialog.ThemeDialog;
import app.dialog.UninstallDialog;
import app.system.ActionRegistry;
import app.system.SystemUtils;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.material.navigation.NavigationView;
import com.zallabex.assistance.service.EasyTouchService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for every settings row and the switch, and as the item listener for
 * the navigation drawer.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    // This Activity will be the placeholder for settings of the service
    public boolean serviceRunning = true;
    /**
     * Built on first use by showOverlayGuide and reused on later calls, so the guide's views and
     * button listener are set up only once per activity instance.
     */
    public Dialog overlayDialog;
    public SwitchCompat switchOnOff;
    /**
     * Built lazily by showWriteSettingGuide in the same way as overlayDialog.
     */
    public Dialog writeSettingDialog;
    public EasyTouchApplication app;
    /**
     * Holds the shared AdManager.instance once initAds finishes; it stays null if initAds throws,
     * which is why every use checks it first.
     */
    public AdManager adHelper;
    /**
     * These three labels show the action saved for each gesture. onCreate sets them, and
     * showGestureSelector updates the tapped row.
     */
    public TextView clickValueText;
    public TextView doubleClickValueText;
    public TextView longClickValueText;
    public RelativeLayout clickContainer;
    public RelativeLayout doubleClickContainer;
    public RelativeLayout longClickContainer;

    public static Typeface regularTypeface;
    public static Typeface boldTypeface;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    showOverlayGuide();
                }
            }
        }
        if (requestCode == 1010) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(this)) {
                    showWriteSettingGuide();
                }
            }
        }
        // Extra check for MIUI devices
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This check runs after any result code, not only 1000 or 1010, so the service start
            // is tried whenever both permissions are now held.
            if (Settings.canDrawOverlays(this) && Settings.System.canWrite(this)) {
                boolean result = false;

                boolean isMIUI;
                String line = null;
                final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
                BufferedReader reader = null;
                try {
                    // Reads the system property through the getprop command, keeping only the
                    // first line of its output.
                    Process process = Runtime.getRuntime().exec("getprop " + KEY_MIUI_VERSION_NAME);
                    reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
                    String value = reader.readLine();
                    reader.close();
                    line = value;
                } catch (final IOException e) {
                    Log.e("IMUIUtil", "Unable to read system property " + KEY_MIUI_VERSION_NAME, e);
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            Log.e("IMUIUtil", "Exception while closing InputStream", e);
                        }
                    }
                }
                // An IOException leaves line null. For example, getprop printing an empty line
                // gives length 0, so isMIUI is false and result is set to true without the app-ops
                // check.
                isMIUI = line != null && line.length() > 0;
                if (isMIUI && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                    try {
                        // checkOp is found by reflection with an (int, int, String) signature. Any
                        // failure in the lookup or the call is logged and leaves result false, so
                        // the service is not started.
                        Method checkOp = AppOpsManager.class.getDeclaredMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class);
                        // 24 is the operation for drawing over other apps
                        int mode = (Integer) checkOp.invoke(appOpsManager, 24, Binder.getCallingUid(), this.getPackageName());
                        result = mode == AppOpsManager.MODE_ALLOWED;
                    } catch (Exception e) {
                        Log.e("IMUIUtil", Log.getStackTraceString(e));
                    }
                } else {
                    result = true;
                }
                // Starting only when the flag is false keeps a second start intent from being sent
                // while the switch already shows the service as on.
                if (result && serviceRunning == false) {
                    serviceRunning = true;
                    startFloatingService();
                    switchOnOff.setChecked(true);
                }
            }
        }

    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. Each gesture row passes the id of its label and its preference
        // key to showGestureSelector.
        switch (view.getId()) {
            case R.id.gesture_click_container:
                showGestureSelector(R.id.gesture_click_tv_second, "one_click_gesture");
                break;
            case R.id.gesture_double_click_container:
                showGestureSelector(R.id.gesture_double_click_tv_second, "double_click_gesture");
                break;
            case R.id.gesture_long_click_container:
                showGestureSelector(R.id.gesture_long_click_tv_second, "long_click_gesture");
                break;
            case R.id.main_color_setting_container:
                ColorDialog colorDialog = new ColorDialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
                // The chosen index selects an entry from the application's background list. That
                // value is stored on the application object and in every row of tbl_display (the
                // where clause is null), and then the start intent is sent again.
                colorDialog.listener = new OnIndexSelectedListener() {
                    @Override
                    public void onIndexSelected(int index) {
                        EasyTouchApplication mainApp = MainActivity.this.app;
                        int background = mainApp.background = mainApp.getBackgroundList()[index];
                        DatabaseHelper databaseManager = mainApp.mDbHelper;
                        // A writable database is fetched and kept on the helper before the update
                        // uses it.
                        databaseManager.database = databaseManager.sqliteHelper.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("background", background);
                        databaseManager.database.update("tbl_display", values, null, null);
                        startFloatingService();
                    }
                };
                break;
            case R.id.main_floating_icon_setting_display_container:
                startActivity(new Intent(MainActivity.this, DisplaySettingActivity.class));
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                if (adHelper != null) {
                    adHelper.showInterstitialAd();
                }
                break;
            case R.id.main_floating_icon_setting_theme_container:
                ThemeDialog themeDialog = new ThemeDialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
                themeDialog.listener = new OnIndexSelectedListener() {
                    @Override
                    public void onIndexSelected(int index) {
                        EasyTouchApplication mainApp = MainActivity.this.app;
                        // The theme is stored as the raw index, both on the application object and
                        // in tbl_display.
                        mainApp.theme = index;
                        DatabaseHelper databaseManager = mainApp.mDbHelper;
                        databaseManager.database = databaseManager.sqliteHelper.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("theme", index);
                        databaseManager.database.update("tbl_display", values, null, null);
                        startFloatingService();
                    }
                };
                break;
            case R.id.main_layout_setting_container:
                startActivity(new Intent(MainActivity.this, PanelSettingActivity.class));
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                if (adHelper != null) {
                    adHelper.showInterstitialAd();
                }
                break;
            case R.id.main_other_policy_container:
                startActivity(new Intent(MainActivity.this, PolicyActivity.class));
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                break;
            case R.id.main_other_rate_container:
                openStore();
                break;
            case R.id.main_other_uninstall_container:
                new UninstallDialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
                break;
            case R.id.main_screen_recorder_setting_container:
                startActivity(new Intent(MainActivity.this, ScreenRecorderSettingActivity.class));
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                // The recorder settings screen always opens. The interstitial is shown only when
                // the recording permissions are already granted, and RECORD_AUDIO is checked only
                // on API 23 and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                if (adHelper != null) {
                    adHelper.showInterstitialAd();
                }
                break;
            case R.id.main_switch_container:
            case R.id.main_switch_sw_onoff:
                // The permission checks come before the toggle, so the switch cannot end up on
                // without both permissions. Each failing case unchecks the switch and shows its
                // guide.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                    switchOnOff.setChecked(false);
                    showOverlayGuide();
                    break;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
                    switchOnOff.setChecked(false);
                    showWriteSettingGuide();
                    break;
                } else if (serviceRunning == false) {
                    startFloatingService();
                    // Mark that the service is running
                    serviceRunning = true;
                    switchOnOff.setChecked(true);
                } else {
                    // Stopping goes through startService with the stop action, so the request
                    // reaches the service as a command intent and is not a stopService call.
                    Intent stopIntent = new Intent(this, EasyTouchService.class);
                    stopIntent.setAction("com.truiton.foregroundservice.action.stopforeground");
                    this.startService(stopIntent);
                    serviceRunning = false;
                    switchOnOff.setChecked(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Don't have shadow
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        myToolbar.setElevation(0);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, myToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close
        );
        // Register the toggle as drawer listener and sync its indicator with the start drawer state
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // load ads
        try {
            // Failures during ad setup are caught so the rest of the screen still initialises.
            // adHelper then stays null.
            initAds();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set the action handler for hamburger icon
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        app = (EasyTouchApplication) getApplicationContext();
        // Count app launches
        app.launchCount = app.sharedPrefs.getInt("share_pre_launch", 0);
        // The stored count is incremented (for example, 4 becomes 5) and saved with commit, which
        // writes synchronously before onCreate continues.
        int launchCount = app.launchCount = app.launchCount + 1;
        app.prefsEditor.putInt("share_pre_launch", launchCount);
        app.prefsEditor.commit();

        // Create the start button click
        switchOnOff = findViewById(R.id.main_switch_sw_onoff);
        switchOnOff.setOnClickListener(this);

        // Only a stored -1 is replaced by the default id. An unsaved gesture reads as 1030, so
        // nothing is written on first run.
        if (SystemUtils.getGestureSetting(this, "one_click_gesture") == -1) {
            SystemUtils.saveGestureSetting("one_click_gesture",
                    1031, this);
        }

        // Set up configuration for gestures
        clickContainer = findViewById(R.id.gesture_click_container);
        doubleClickContainer = findViewById(R.id.gesture_double_click_container);
        longClickContainer = findViewById(R.id.gesture_long_click_container);
        clickContainer.setOnClickListener(this);
        doubleClickContainer.setOnClickListener(this);
        longClickContainer.setOnClickListener(this);


        clickValueText = clickContainer.findViewById(R.id.gesture_click_tv_second);
        int clickId = SystemUtils.getGestureSetting(this, "one_click_gesture");
        // The saved id is looked up in the action map. A missing entry shows the "none" label, and
        // any exception while finding or loading the label resource falls back to the item's own
        // name.
        ActionItem selectedClick = ActionRegistry.getActionItems().get(clickId);
        if (selectedClick != null) {
            try {
                int labelId = (ActionRegistry.getActionLabelResIds().get(selectedClick.actionId));
                clickValueText.setText(getResources().getText(labelId));
            } catch (Exception e) {
                clickValueText.setText(selectedClick.name);
            }
        } else {
            clickValueText.setText(getString(R.string.menu_action_none));
        }

        doubleClickValueText = doubleClickContainer.findViewById(R.id.gesture_double_click_tv_second);
        int doubleClickId = SystemUtils.getGestureSetting(this, "double_click_gesture");
        // Uses the same lookup and fallbacks as the single-tap row, for the double-tap key.
        ActionItem selectedDoubleClick = ActionRegistry.getActionItems().get(doubleClickId);
        if (selectedDoubleClick != null) {
            try {
                int labelId = (ActionRegistry.getActionLabelResIds().get(selectedDoubleClick.actionId));
                doubleClickValueText.setText(getResources().getText(labelId));
            } catch (Exception e) {
                doubleClickValueText.setText(selectedDoubleClick.name);
            }
        } else {
            doubleClickValueText.setText(getString(R.string.menu_action_none));
        }

        longClickValueText = longClickContainer.findViewById(R.id.gesture_long_click_tv_second);
        int longClickId = SystemUtils.getGestureSetting(this, "long_click_gesture");
        // Uses the same lookup and fallbacks, for the long-press key.
        ActionItem selectedLongClick = ActionRegistry.getActionItems().get(longClickId);
        if (selectedLongClick != null) {
            try {
                int labelId = (ActionRegistry.getActionLabelResIds().get(selectedLongClick.actionId));
                longClickValueText.setText(getResources().getText(labelId));
            } catch (Exception e) {
                longClickValueText.setText(selectedLongClick.name);
            }
        } else {
            longClickValueText.setText(getString(R.string.menu_action_none));
        }

        // The flag is refreshed from the actual service state before deciding whether to start the
        // service.
        serviceRunning = SystemUtils.isServiceRunning(EasyTouchService.class, this);
        // Both guides can be shown together when both permissions are missing. The early return
        // leaves the switch as the layout set it and the service unstarted, and onActivityResult
        // starts it later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                showWriteSettingGuide();
            }
            if (!Settings.canDrawOverlays(this)) {
                showOverlayGuide();
            }
            if (!Settings.canDrawOverlays(this) || !Settings.System.canWrite(this)) {
                return;
            }
        }
        if (serviceRunning == false) {
            startFloatingService();
            serviceRunning = true;
        }
        // Reached only when both permissions are held or the API level is below 23, so at this
        // point the service has been started and the switch is checked.
        switchOnOff.setChecked(true);
    }

    /**
     * Applies AdManager's test device ids to the request configuration before any ad is requested.
     * It then fills the two native ad slots and reuses one static AdManager instance.
     */
    public final void initAds() {
        List<String> testDeviceIds = new ArrayList<>();
        List<String> configuredDeviceIds = AdManager.testDeviceIds;
        testDeviceIds.clear();
        // A null list leaves the test device ids empty.
        if (configuredDeviceIds != null) {
            testDeviceIds.addAll(configuredDeviceIds);
        }
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build());

        AdManager.showNativeAd(this, R.id.cardview_main_native_ads_1,
                R.id.native_ads_1, R.id.alternate_ads);
        AdManager.showNativeAd(this, R.id.cardview_main_native_ads_2,
                R.id.native_ads_2, R.id.alternate_ads_2);

        if (AdManager.instance == null) {
            AdManager.instance = new AdManager(this);
        }
        adHelper = AdManager.instance;
    }

    public void showGestureSelector(final int titleId, final String settingKey) {
        // Show the action selector dialog for this gesture
        new PopupDialog(this, PopupDialog.Type.GESTURE_ACTION).listener = new PopupDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int whichPopup) {
                ActionItem item = ActionRegistry.getPopupActionItems().get(whichPopup);
                TextView settingSecondText = MainActivity.this.findViewById(titleId);
                        // The item name is set first and then replaced by the resource label when
                        // the lookup succeeds. The catch restores the name if the lookup throws.
                        settingSecondText.setText(item.name);
                        try {
                            int labelId = (ActionRegistry.getActionLabelResIds().get(item.actionId));
                            settingSecondText.setText(getResources().getText(labelId));
                        } catch (Exception e) {
                            settingSecondText.setText(item.name);
                        }
                        SystemUtils.saveGestureSetting(settingKey,
                                item.actionId, MainActivity.this);
            }
        };
    }

    /**
     * The drawer holds the screens that no row opens. A tap opens its screen and closes the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_gestures:
                startActivity(new Intent(this, GesturesActivity.class));
                break;
            case R.id.nav_screenshot:
                startActivity(new Intent(this, ScreenCaptureImageActivity.class));
                break;
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the activity; it opens the exit dialog instead.
        new ExitDialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
    }

    public void openStore() {
        // Tries the store app through the market scheme first. If no activity handles it, the
        // fallback opens the web store page for the same package id.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store activity out of the history stack once the user leaves it.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        Intent playStoreIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            try {
                startActivity(playStoreIntent);
            } catch (ActivityNotFoundException webMissing) {
                // No app opens web links either, so there is nowhere to rate the app
                webMissing.printStackTrace();
            }
        }
    }

    public void showOverlayGuide() {
        if (overlayDialog == null) {
            overlayDialog = new Dialog(this);
            overlayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            overlayDialog.setContentView(R.layout.overlay_setting_guide_layout);
            // The dialog cannot be cancelled, so OK is the only way out. OK opens the system
            // overlay permission screen for this package with request code 1000, but only if the
            // permission is still missing.
            overlayDialog.setCancelable(false);
            overlayDialog.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    overlayDialog.dismiss();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.canDrawOverlays(MainActivity.this)) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getApplicationContext().getPackageName()));
                            startActivityForResult(intent, 1000);
                        }
                    }
                }
            });
        }
        overlayDialog.show();
    }

    public void showWriteSettingGuide() {
        if (writeSettingDialog == null) {
            writeSettingDialog = new Dialog(this);
            writeSettingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            writeSettingDialog.setContentView(R.layout.write_system_setting_guide_layout);
            // The dialog cannot be cancelled in the same way. Its OK button opens the
            // write-settings screen with request code 1010, which onActivityResult checks.
            writeSettingDialog.setCancelable(false);
            writeSettingDialog.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    writeSettingDialog.dismiss();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.System.canWrite(MainActivity.this)) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getApplicationContext().getPackageName()));
                            startActivityForResult(intent, 1010);
                        }
                    }
                }
            });
        }
        writeSettingDialog.show();
    }

    public void startFloatingService() {
        Intent startIntent = new Intent(this, EasyTouchService.class);
        startIntent.setAction("com.truiton.foregroundservice.action.startforeground");
        // From API 26 the service is started with startForegroundService, which requires the
        // service to call startForeground soon after. Older versions use a plain startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(startIntent);
        } else {
            startService(startIntent);
        }
    }
}
