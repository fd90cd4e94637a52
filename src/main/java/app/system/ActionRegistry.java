/*
 * Builds a fixed catalogue of action items keyed by integer id, once, when the class loads. Each
 * put call stores the item in actionItems and its string resource in labelResIds. When the item is
 * offered, put also appends it to popupActionItems, so the list order is the order of the put
 * calls. The DEFAULT_ constants then look up items already stored, and the getters hand out the
 * shared collections themselves.
 */
package app.system;

import app.model.ActionItem;

import com.zallabex.assistance.easytouch.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The catalogue of the actions EasyTouchService.performAction runs: each id with its label string
 * and icon, the actions an action picker offers, and the default panel lists.
 */
public class ActionRegistry {
    /**
     * Static fields are set up in textual order, so these three collections must stay above the
     * first put call. Moved below it, put would find null collections.
     */
    public static final Map<Integer, ActionItem> actionItems = new HashMap<>();
    public static final Map<Integer, Integer> labelResIds = new HashMap<>();
    /**
     * Ends up with 26 items: noneAction first, then the block below in its order. The back keys
     * and addAction are left out.
     */
    public static final ArrayList<ActionItem> popupActionItems = new ArrayList<>();

    // Offered by the pickers, in picker order
    public static final ActionItem noneAction = put(1030, "menu_action_none", R.string.menu_action_none, "ic_close_white", true);
    static {
        // The ids are not in numeric order. The picker order comes only from the order of these
        // lines, so reordering them reorders the picker.
        put(1031, "menu_open_panel", R.string.menu_open_panel, "ic_action_open_panel", true);
        put(1000, "menu_home", R.string.menu_home, "ic_action_home", true);
        put(1034, "menu_back_key", R.string.menu_back_key, "ic_action_back_key", true);
        put(1033, "menu_recent_apps", R.string.menu_recent_apps, "ic_action_recent_apps", true);
        put(1037, "menu_notifications", R.string.menu_notifications, "ic_action_notifications", true);
        put(1002, "menu_lock_screen", R.string.menu_lock_screen, "ic_action_lock_screen", true);
        put(1020, "menu_screenshot", R.string.menu_screenshot, "ic_action_screenshot", true);
        put(1039, "menu_screen_record", R.string.menu_screen_record, "ic_action_screen_record", true);
        put(1038, "menu_power", R.string.menu_power, "ic_action_power", true);
        put(1032, "menu_hide_icon", R.string.menu_hide_icon, "ic_action_hide_icon", true);
        put(1001, "menu_setting", R.string.menu_setting, "ic_action_setting", true);
        put(1003, "menu_favorite", R.string.menu_favorite, "ic_action_favorite", true);
        put(1005, "menu_wifi", R.string.menu_wifi, "ic_action_wifi", true);
        put(1007, "menu_bluetooth", R.string.menu_bluetooth, "ic_action_bluetooth", true);
        put(1004, "menu_location", R.string.menu_location, "ic_action_location", true);
        put(1006, "menu_airplane_mode", R.string.menu_airplane_mode, "ic_action_airplane_mode", true);
        put(1008, "menu_auto_rote", R.string.menu_auto_rote, "ic_action_auto_rotate", true);
        put(1010, "menu_flashlight", R.string.menu_flashlight, "ic_action_flashlight", true);
        put(1012, "menu_sound_mode", R.string.menu_sound_mode, "ic_action_sound_mode", true);
        put(1015, "menu_volume", R.string.menu_volume, "ic_action_volume", true);
        put(1016, "menu_silent", R.string.menu_silent, "ic_action_silent", true);
        put(1040, "menu_brightness", R.string.menu_brightness, "ic_action_brightness", true);
        put(1009, "menu_boost", R.string.menu_boost, "ic_action_boost", true);
        put(1035, "menu_camera", R.string.menu_camera, "ic_action_camera", true);
        put(1036, "menu_all_apps", R.string.menu_all_apps, "ic_action_all_apps", true);
        // The panels' own back keys, not offered by the pickers
        put(1011, "menu_back", R.string.menu_back, "ic_action_back", false);
        // The three back keys share a name, label and icon but keep separate ids, so each gets its
        // own map entry. Reusing an id would instead overwrite the earlier entry in both maps.
        put(1014, "menu_back", R.string.menu_back, "ic_action_back", false);
        put(1041, "menu_back", R.string.menu_back, "ic_action_back", false);
    }

    /**
     * The item of an empty favourite slot: a tap opens AllAppActivity to fill it.
     */
    public static final ActionItem addAction = put(1013, "menu_add_app", R.string.menu_add_app, "action_add", false);

    /**
     * These are read after the static block and addAction have run, because they sit below them,
     * so each lookup finds a stored item. For example, DEFAULT_MAIN_0 is the item stored under
     * 1037, menu_notifications.
     */
    public static final ActionItem DEFAULT_MAIN_0 = actionItems.get(1037);
    public static final ActionItem DEFAULT_MAIN_1 = actionItems.get(1003);
    public static final ActionItem DEFAULT_MAIN_2 = actionItems.get(1002);
    public static final ActionItem DEFAULT_MAIN_3 = actionItems.get(1033);
    public static final ActionItem DEFAULT_MAIN_4 = actionItems.get(1000);
    public static final ActionItem DEFAULT_MAIN_5 = actionItems.get(1001);
    public static final ActionItem DEFAULT_MAIN_6 = actionItems.get(1034);
    public static final ActionItem DEFAULT_MAIN_7 = actionItems.get(1009);
    public static final ActionItem DEFAULT_MAIN_8 = actionItems.get(1020);

    /**
     * Slot 4 of the default setting list is the back key 1011, an item the pickers never offer.
     */
    public static final ActionItem DEFAULT_SETTING_0 = actionItems.get(1005);
    public static final ActionItem DEFAULT_SETTING_1 = actionItems.get(1007);
    public static final ActionItem DEFAULT_SETTING_2 = actionItems.get(1010);
    public static final ActionItem DEFAULT_SETTING_3 = actionItems.get(1008);
    public static final ActionItem DEFAULT_SETTING_4 = actionItems.get(1011);
    public static final ActionItem DEFAULT_SETTING_5 = actionItems.get(1012);
    public static final ActionItem DEFAULT_SETTING_6 = actionItems.get(1006);
    public static final ActionItem DEFAULT_SETTING_7 = actionItems.get(1004);
    public static final ActionItem DEFAULT_SETTING_8 = actionItems.get(1040);

    /**
     * Among the favourites only slot 4 gets a default here, the back key 1014.
     */
    public static final ActionItem DEFAULT_FAVOR_4 = actionItems.get(1014);

    /**
     * Registers the new item in every shared collection and returns it so a static field can keep
     * it. A repeated id replaces both map entries, but with offered set it would add a second list
     * entry.
     */
    public static ActionItem put(int actionId, String name, int labelResId, String iconName, boolean offered) {
        ActionItem item = new ActionItem(actionId, name, iconName);
        actionItems.put(actionId, item);
        labelResIds.put(actionId, labelResId);
        if (offered) {
            popupActionItems.add(item);
        }
        return item;
    }

    /**
     * Hands out the shared map itself, so a change made by one caller is seen by every other
     * caller; the two getters below work the same way.
     */
    public static Map<Integer, ActionItem> getActionItems() {
        return actionItems;
    }

    public static Map<Integer, Integer> getActionLabelResIds() {
        return labelResIds;
    }

    /**
     * The same list put appends to, in picker order.
     */
    public static ArrayList<ActionItem> getPopupActionItems() {
        return popupActionItems;
    }
}
