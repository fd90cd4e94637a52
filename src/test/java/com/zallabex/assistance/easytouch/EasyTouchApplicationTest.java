/*
 * Robolectric tests of the application object and the action lists it keeps as JSON in its
 * database helper. The first test checks the display defaults and the three lists that
 * initActionLists stores under list_main, list_setting and list_favor. The second test writes a
 * changed main list and builds a fresh helper by calling onCreate again. It then checks that the
 * list reads back from the stored JSON.
 */
package com.zallabex.assistance.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.model.ActionItem;
import app.system.ActionRegistry;

@RunWith(RobolectricTestRunner.class)
public class EasyTouchApplicationTest {
    EasyTouchApplication app = (EasyTouchApplication) RuntimeEnvironment.getApplication();

    /**
     * Reads the JSON string stored under name and parses it with Gson into an ArrayList of
     * ActionItem. The anonymous TypeToken subclass keeps the generic element type, which a plain
     * class literal would lose.
     */
    List<ActionItem> stored(String name) {
        return new Gson().fromJson(app.mDbHelper.getString(name), new TypeToken<ArrayList<ActionItem>>() {}.getType());
    }

    @Test
    public void firstRunStoresDisplayDefaultsAndDefaultLists() {
        assertEquals(4, app.getDisplayTheme());
        assertEquals(2, app.getAnim());
        assertEquals(50, app.getSize());
        assertEquals(50, app.getAlpha());
        // The default background is entry 12 of the background list, unboxed to int for the
        // comparison.
        assertEquals((int) app.getBackgroundList()[12], app.getBackground());

        app.initActionLists();
        List<ActionItem> main = stored("list_main");
        assertEquals(9, main.size());
        // contains goes through ActionItem.equals, and these probes carry only an action id with
        // two empty strings.
        assertTrue(main.contains(new ActionItem(1001, "", "")));
        assertTrue(main.contains(new ActionItem(1003, "", "")));
        assertEquals(1011, stored("list_setting").get(4).actionId);
        List<ActionItem> favor = stored("list_favor");
        assertEquals(1014, favor.get(4).actionId);
        assertEquals(ActionRegistry.addAction, favor.get(0));
        // The in-memory actionList must hold the same items as the stored main list.
        assertEquals(app.actionList, main);
    }

    @Test
    public void savedListReadsBackAfterRestart() {
        app.initActionLists();
        ActionItem camera = ActionRegistry.getActionItems().get(1035);
        app.actionList.set(2, camera);
        app.saveList("list_main", app.actionList);

        // A restart: a new database helper and empty lists, read from the stored JSON again.
        app.mDbHelper.sqliteHelper.close();
        // Starting from an empty list means the size and slot checks below can only pass if the
        // data is loaded back from the database.
        app.actionList = new ArrayList<>(9);
        app.onCreate();
        app.initActionLists();

        assertEquals(9, app.actionList.size());
        assertEquals(1035, app.actionList.get(2).actionId);
        assertEquals("menu_camera", app.actionList.get(2).name);
        // The display theme stored on the first run is still read after the restart.
        assertEquals(4, app.getDisplayTheme());
    }
}
