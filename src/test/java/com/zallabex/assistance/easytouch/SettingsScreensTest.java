/*
 * Robolectric tests of the settings screens: display, panel layout, gestures and screen recorder.
 * Each test changes a value through the real widgets or pickers. It then checks three things: what
 * the app stored (preferences, the JSON lists or the gesture settings), the service intent sent to
 * apply the change, and what a reopened screen shows. The tests reuse ScreensTest's helpers and
 * its start and stop actions. One test also runs the floating service, to check that the chosen
 * animation changes how long the panel's settings tab takes to appear.
 */
package com.zallabex.assistance.easytouch;

import static com.zallabex.assistance.easytouch.ScreensTest.START;
import static com.zallabex.assistance.easytouch.ScreensTest.STOP;
import static com.zallabex.assistance.easytouch.ScreensTest.idle;
import static com.zallabex.assistance.easytouch.ScreensTest.label;
import static com.zallabex.assistance.easytouch.ScreensTest.lastService;
import static com.zallabex.assistance.easytouch.ScreensTest.pick;
import static com.zallabex.assistance.easytouch.ScreensTest.popupIndex;
import static com.zallabex.assistance.easytouch.ScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zallabex.assistance.service.EasyTouchService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.ads.PrefsHelper;
import app.dialog.OptionPickerDialog;
import app.dialog.PopupDialog;
import app.model.ActionItem;
import app.panel.MainPanelFragment;
import app.panel.SettingPanelFragment;
import app.system.SystemUtils;

/** The settings screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    EasyTouchApplication app = (EasyTouchApplication) RuntimeEnvironment.getApplication();

    /**
     * Parses the JSON list stored under name, in the same way as the application test.
     */
    List<ActionItem> stored(String name) {
        return new Gson().fromJson(app.mDbHelper.getString(name), new TypeToken<ArrayList<ActionItem>>() {}.getType());
    }

    /**
     * Replays a user drag: start tracking, then the progress change, then stop tracking. Code that
     * acts only when tracking stops still sees the new value.
     */
    static void drag(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    /** Taps a slot of a panel grid, picks actionId in the picker that opens and returns the picker. */
    static Dialog tapSlot(GridView grid, int slot, int actionId) {
        // The grid's child at slot is passed as the clicked view, so the grid must already be laid
        // out with that child present.
        grid.performItemClick(grid.getChildAt(slot), slot, slot);
        return pick(R.id.action_picker_gv, popupIndex(actionId));
    }

    @Test
    public void displaySettingsAreStoredAndReadBackOnReopen() {
        DisplaySettingActivity a = Robolectric.buildActivity(DisplaySettingActivity.class).setup().get();
        // The screen opens on the defaults: size 50 and the normal animation.
        assertEquals(50, a.sizeSeekBar.getProgress());
        assertTrue(a.animNormalButton.isChecked());
        // Clears the starts sent so far, so each check below sees only the restart caused by one
        // change.
        lastService();

        drag(a.sizeSeekBar, 80);
        assertEquals(START, lastService().getAction());
        drag(a.alphaSeekBar, 30);
        assertEquals(START, lastService().getAction());
        a.animQuickButton.performClick();
        assertEquals(START, lastService().getAction());
        assertEquals(80, app.getSize());
        assertEquals(30, app.getAlpha());
        // Choosing quick stores animation value 3, against the default of 2.
        assertEquals(3, app.getAnim());

        DisplaySettingActivity reopened = Robolectric.buildActivity(DisplaySettingActivity.class).setup().get();
        assertEquals(80, reopened.sizeSeekBar.getProgress());
        assertEquals(30, reopened.alphaSeekBar.getProgress());
        assertTrue(reopened.animQuickButton.isChecked());
        assertFalse(reopened.animNormalButton.isChecked());
    }

    // Opening the screen with the floating button off leaves it off
    @Test
    public void openingDisplaySettingsStartsNothing() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The switch was on, because the overlay was allowed; this click turns it off and sends
        // the stop action.
        m.switchOnOff.performClick();
        assertEquals(STOP, lastService().getAction());
        m.findViewById(R.id.main_floating_icon_setting_display_container).performClick();
        // The display screen is built from the intent the row started. Creating it sends no
        // service intent, so the button stays off.
        Robolectric.buildActivity(DisplaySettingActivity.class, shadowOf(m).getNextStartedActivity()).setup();
        assertNull(lastService());
    }

    /** Opens the panel, switches to the settings tab and returns how long its scale-in runs. */
    static long settingsTabScaleInMs(EasyTouchService service) {
        // Shows the panel, then gives its opening animation one second of looper time to finish.
        service.showPopup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Finds the slot holding action 1001; a click on that slot switches the panel to the
        // settings grid.
        int pos = service.displayedItems.indexOf(new ActionItem(1001, "", ""));
        service.mainGrid.performItemClick(null, pos, pos);
        long start = SystemClock.uptimeMillis();
        // Advances the fake clock in 10 ms steps until the settings grid reaches full alpha, with
        // a 2000 ms cap. The result is therefore a multiple of 10 ms, and it reads 2000 or more if
        // the grid never fully appears.
        while (service.settingGrid.getAlpha() < 1f && SystemClock.uptimeMillis() - start < 2000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Dismisses the panel, so the next call starts from a closed panel.
        service.popup.dismissDialog();
        return SystemClock.uptimeMillis() - start;
    }

    // The animation choice sets the panel's tab animation
    @Test
    public void animationChoiceSetsTheTabScaleInDuration() {
        DisplaySettingActivity a = Robolectric.buildActivity(DisplaySettingActivity.class).setup().get();
        // One created service is reused for all three choices. Each choice reaches it through its
        // own start command.
        ServiceController<EasyTouchService> controller = Robolectric.buildService(EasyTouchService.class).create();
        long[] ms = new long[3];
        RadioButton[] choices = {a.animQuickButton, a.animNormalButton, a.animSmoothButton};
        for (int i = 0; i < 3; i++) {
            choices[i].performClick();
            // Hands the service the start intent that the radio click just sent, with start ids 1
            // to 3.
            controller.withIntent(lastService()).startCommand(0, i + 1);
            ms[i] = settingsTabScaleInMs(controller.get());
        }
        // Quick, normal and smooth give strictly growing durations.
        assertTrue(ms[0] < ms[1]);
        assertTrue(ms[1] < ms[2]);
    }

    @Test
    public void panelSlotsTakeChosenActionsOnBothPages() {
        PanelSettingActivity a = Robolectric.buildActivity(PanelSettingActivity.class).setup().get();
        // The pager has two pages, the main panel and the settings panel.
        assertEquals(2, a.viewPager.getAdapter().getCount());
        GridView mainGrid = ((MainPanelFragment) a.pagerAdapter.getItem(0)).gridView;
        Dialog picker = tapSlot(mainGrid, 2, 1035);
        assertTrue(picker instanceof PopupDialog);
        assertEquals(app.getString(R.string.txt_choose_panel_action),
                ((TextView) picker.findViewById(R.id.action_picker_title)).getText().toString());
        // The picker's None cell reads None also when it reuses another action's cell.
        GridView choices = picker.findViewById(R.id.action_picker_gv);
        // Builds the cell for 1035, then asks the adapter to bind that same view for 1030. This
        // checks that a reused view takes the new label.
        View cell = choices.getAdapter().getView(popupIndex(1035), null, choices);
        choices.getAdapter().getView(popupIndex(1030), cell, choices);
        assertEquals(label(1030), ((TextView) cell.findViewById(R.id.custom_button_layout_text)).getText().toString());
        assertEquals(1035, ((ActionItem) mainGrid.getAdapter().getItem(2)).actionId);
        assertEquals(1035, stored("list_main").get(2).actionId);
        // Replacing a slot keeps the main list at nine entries.
        assertEquals(9, stored("list_main").size());
        assertEquals(START, lastService().getAction());

        // This button moves the pager to the second page; idling lets the page change run.
        a.findViewById(R.id.lastStickersBtn).performClick();
        idle();
        assertEquals(1, a.viewPager.getCurrentItem());
        GridView settingGrid = ((SettingPanelFragment) a.pagerAdapter.getItem(1)).gridView;
        tapSlot(settingGrid, 0, 1016);
        assertEquals(1016, ((ActionItem) settingGrid.getAdapter().getItem(0)).actionId);
        assertEquals(1016, stored("list_setting").get(0).actionId);
        // Editing the settings page leaves slot 2 of the main list as it was set.
        assertEquals(1035, stored("list_main").get(2).actionId);
        assertEquals(START, lastService().getAction());
    }

    @Test
    public void gesturesScreenStoresChoicesWhereTheServiceReadsThem() {
        int[] rows = {R.id.rl_one_click, R.id.rl_double_click, R.id.rl_long_press};
        int[] values = {R.id.txt_one_click_content, R.id.txt_double_click_content, R.id.txt_long_press_content};
        // These are the same preference keys as the main screen's gesture rows, so both screens
        // share one stored choice.
        String[] keys = {"one_click_gesture", "double_click_gesture", "long_click_gesture"};
        int[] actions = {1040, 1000, 1020};
        GesturesActivity a = Robolectric.buildActivity(GesturesActivity.class).setup().get();
        for (int i = 0; i < 3; i++) {
            a.findViewById(rows[i]).performClick();
            // The dialog tapped must be the activity's own actionPicker, not another dialog.
            assertSame(a.actionPicker, pick(R.id.action_picker_gv, popupIndex(actions[i])));
            assertFalse(a.actionPicker.isShowing());
            // The value is read back through SystemUtils with the application context, where the
            // service reads it too.
            assertEquals(actions[i], SystemUtils.getGestureSetting(app, keys[i]));
            assertEquals(label(actions[i]), text(a, values[i]));
        }
        GesturesActivity reopened = Robolectric.buildActivity(GesturesActivity.class).setup().get();
        for (int i = 0; i < 3; i++) {
            assertEquals(label(actions[i]), text(reopened, values[i]));
        }
    }

    @Test
    public void recorderPickersStoreValuesAndRowsShowThem() {
        ScreenRecorderSettingActivity a = Robolectric.buildActivity(ScreenRecorderSettingActivity.class).setup().get();
        int[] rows = {R.id.resolution, R.id.bit_rate, R.id.frame_rate};
        String[] keys = {"PREF_KEY_RESOLUTION", "PREF_KEY_BIT_RATE", "PREF_KEY_FRAME_RATE"};
        // These are the texts each row shows before any choice.
        String[] shown = {"1080P", "8 Mbps", "25 FPS"};
        // Choosing list positions 2, 1 and 3 stores 480, 3 and 30 and shows the matching labels.
        int[] positions = {2, 1, 3};
        int[] chosen = {480, 3, 30};
        String[] labels = {"480P", "3 Mbps", "30 FPS"};
        for (int i = 0; i < 3; i++) {
            TextView value = a.findViewById(rows[i]).findViewById(R.id.txtValue);
            assertEquals(shown[i], value.getText().toString());
            a.findViewById(rows[i]).performClick();
            Dialog picker = ShadowDialog.getLatestDialog();
            assertTrue(picker instanceof OptionPickerDialog);
            ListView list = picker.findViewById(R.id.listView);
            list.performItemClick(null, positions[i], positions[i]);
            // The values are checked after btnCancel, so the item click itself must already have
            // stored the choice.
            picker.findViewById(R.id.btnCancel).performClick();
            idle();
            assertEquals(chosen[i], PrefsHelper.getRecorderInt(keys[i], 0, app));
            assertEquals(labels[i], value.getText().toString());
        }
        // The save-path row shows the Screen Recorder folder under external storage.
        TextView folder = a.findViewById(R.id.save_path).findViewById(R.id.txtValue);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Screen Recorder").getAbsolutePath(),
                folder.getText().toString());
    }
}
