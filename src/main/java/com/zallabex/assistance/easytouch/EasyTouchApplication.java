/*
 * Application-wide holder for the floating button's settings, created before any activity.
 * onCreate loads the launch count, builds the DatabaseHelper and, when tbl_display has no row,
 * inserts one row of defaults. The display getters re-read that row on every call and cache each
 * value in a public field, and setAnim writes back through the helper. initActionLists fills the
 * three action lists either from JSON stored under list_main, list_favor and list_setting, or from
 * the ActionRegistry defaults, which it then saves. Activities read and write these fields and
 * mDbHelper directly.
 */
package com.zallabex.assistance.easytouch;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.database.DatabaseHelper;
import app.model.ActionItem;
import app.system.ActionRegistry;
import app.ads.AdManager;
import app.ads.PrefsHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Class này lưu trữ các setting của người dùng vào CSDL
 */
public class EasyTouchApplication extends Application {

    /**
     * This single helper is shared by all screens. Writers first replace its database field with a
     * writable handle and then update through it.
     */
    public DatabaseHelper mDbHelper;

    /**
     * The 9 is only an initial capacity, and the lists start empty. The Gson branch of
     * initActionLists assigns new list objects, so a reference taken before that call still points
     * to the old, empty list.
     */
    public ArrayList<ActionItem> actionList = new ArrayList<>(9);
    public ArrayList<ActionItem> settingList = new ArrayList<>(9);
    public ArrayList<ActionItem> favorList = new ArrayList<>(9);

    /**
     * These are cached copies of the tbl_display columns. Each getter refreshes its own field, and
     * -1 means the table had no row.
     */
    public int theme, background, alpha, size, anim;

    public SharedPreferences sharedPrefs;
    public SharedPreferences.Editor prefsEditor;

    public AdManager adHelper;
    /**
     * This is read from the "share_pre_launch" preference in onCreate and defaults to 0.
     */
    public int launchCount;

    /**
     * Đọc tất cả action đang dùng
     */
    public void initActionLists(){

        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // ActionItem objects instead of generic maps.
        Type listType = new TypeToken<ArrayList<ActionItem>>() {}.getType();

        // 1. Lấy dữ liệu từ DB ra:
        String jsonMain = mDbHelper.getString("list_main");
        String jsonFavor = mDbHelper.getString("list_favor");
        String jsonSetting = mDbHelper.getString("list_setting");

        // 2. Lấy thuộc tính việc dùng bản nào
        int versionID = PrefsHelper.getRecorderInt("version", 0, this);

        // 3. Kiểm tra xem bản này đã có Data Action trong CSLD hay chưa
        if(jsonMain == null || versionID != 1){
            Log.d("TEST","INIT List Action");

            actionList.add(0,ActionRegistry.DEFAULT_MAIN_0);
            actionList.add(1,ActionRegistry.DEFAULT_MAIN_1);
            actionList.add(2,ActionRegistry.DEFAULT_MAIN_2);
            actionList.add(3,ActionRegistry.DEFAULT_MAIN_3);
            actionList.add(4,ActionRegistry.DEFAULT_MAIN_4);
            actionList.add(5,ActionRegistry.DEFAULT_MAIN_5);
            actionList.add(6,ActionRegistry.DEFAULT_MAIN_6);
            actionList.add(7,ActionRegistry.DEFAULT_MAIN_7);
            actionList.add(8,ActionRegistry.DEFAULT_MAIN_8);

            settingList.add(0,ActionRegistry.DEFAULT_SETTING_0);
            settingList.add(1,ActionRegistry.DEFAULT_SETTING_1);
            settingList.add(2,ActionRegistry.DEFAULT_SETTING_2);
            settingList.add(3,ActionRegistry.DEFAULT_SETTING_3);
            settingList.add(4,ActionRegistry.DEFAULT_SETTING_4);
            settingList.add(5,ActionRegistry.DEFAULT_SETTING_5);
            settingList.add(6,ActionRegistry.DEFAULT_SETTING_6);
            settingList.add(7,ActionRegistry.DEFAULT_SETTING_7);
            settingList.add(8,ActionRegistry.DEFAULT_SETTING_8);

            // Every favourite slot gets the addAction placeholder except slot 4, which gets its
            // own default.
            favorList.add(0,ActionRegistry.addAction);
            favorList.add(1,ActionRegistry.addAction);
            favorList.add(2,ActionRegistry.addAction);
            favorList.add(3,ActionRegistry.addAction);
            favorList.add(4,ActionRegistry.DEFAULT_FAVOR_4);
            favorList.add(5,ActionRegistry.addAction);
            favorList.add(6,ActionRegistry.addAction);
            favorList.add(7,ActionRegistry.addAction);
            favorList.add(8,ActionRegistry.addAction);

            // Khởi tạo tất cả cơ sở dữ liệu mới
            mDbHelper.database = mDbHelper.sqliteHelper.getWritableDatabase();
            // Every row of tbl_ActionList is cleared before the three lists are written back with
            // putString.
            mDbHelper.database.delete("tbl_ActionList", null, null);
            mDbHelper.putString("list_main", new Gson().toJson(actionList));
            mDbHelper.putString("list_setting", new Gson().toJson(settingList));
            mDbHelper.putString("list_favor", new Gson().toJson(favorList));

            // Lưu lại phiên bản đang dùng
            PrefsHelper.putRecorderInt("version",1,this);
        }else{
            Log.d("TEST","GET List Action");

            // These calls replace the list objects rather than filling the existing ones.
            actionList = new Gson().fromJson(jsonMain, listType);
            favorList = new Gson().fromJson(jsonFavor, listType);
            settingList = new Gson().fromJson(jsonSetting, listType);

        }
    }

    /**
     * This serialises the list to JSON and stores it in the JSONData column of the row whose Name
     * equals name, for example saveList("list_favor", favorList). If no row has that name, SQLite
     * updates nothing and no error is raised.
     */
    public void saveList(String name, ArrayList<ActionItem> list){
        Log.d("TEST","SAVE LIST " + name);
        String json = new Gson().toJson(list);
        mDbHelper.database = mDbHelper.sqliteHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("JSONData", json);
        mDbHelper.database.update("tbl_ActionList", values, "Name =?", new String[]{name});
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Đọc lượt sử dụng ứng dụng
        sharedPrefs = getSharedPreferences("share_pre", Context.MODE_PRIVATE);
        prefsEditor = sharedPrefs.edit();
        // launchCount is only read here. prefsEditor is kept so other code can write preferences
        // through it.
        launchCount = sharedPrefs.getInt("share_pre_launch", 0);

        mDbHelper = new DatabaseHelper(this);
        // Nếu là lần sử dụng đầu tiên -> Không đọc được Theme !
        if(getDisplayTheme() == -1){
            Log.d("TEST", "initDisplayTheme");
            mDbHelper.database = mDbHelper.sqliteHelper.getWritableDatabase();
            ContentValues initialValues = new ContentValues();
            initialValues.put("theme", 4);
            initialValues.put("anim", 2);
            initialValues.put("size", 50);
            initialValues.put("alpha", 50);
            // The default background is element 12 of the backgoundlist array, so that array needs
            // at least 13 entries. Otherwise this throws ArrayIndexOutOfBoundsException.
            initialValues.put("background", getBackgroundList()[12]);
            // insertOrThrow throws SQLException on failure, where insert would return -1, so a
            // failed first-run insert stops onCreate.
            mDbHelper.database.insertOrThrow("tbl_display", null, initialValues);
        }

        adHelper = new AdManager(getApplicationContext());
    }

    // --------------------------------------------------------------------------------------------
    // Các hàm get/put các thông tin về hiển thị
    public int getAnim() {
        // Every display getter selects all rows of tbl_display and reads only the first. An empty
        // table gives -1.
        SQLiteDatabase database = mDbHelper.sqliteHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT  * FROM " + "tbl_display", null);

        if (cursor.moveToFirst()) {
            anim = cursor.getInt(cursor.getColumnIndex("anim"));
        } else {
            anim = -1;
        }
        cursor.close();
        Log.d("TEST","GET ANIM = " + anim);
        return anim;
    }

    public void setAnim(int anim) {
        this.anim = anim;
        mDbHelper.database = mDbHelper.sqliteHelper.getWritableDatabase();
        ContentValues initialValues = new ContentValues();
        initialValues.put("anim", anim);
        // With no where clause, the anim value goes into every row of tbl_display.
        mDbHelper.database.update("tbl_display", initialValues, null, null);
    }


    public int getSize() {
        SQLiteDatabase database = mDbHelper.sqliteHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT  * FROM " + "tbl_display", null);
        if (cursor.moveToFirst()) {
            size = cursor.getInt(cursor.getColumnIndex("size"));
        } else {
            size = -1;
        }
        cursor.close();
        Log.d("TEST","GET SIZE = " + size);
        return size;
    }

    public int getAlpha() {

        SQLiteDatabase database = mDbHelper.sqliteHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT  * FROM " + "tbl_display", null);
        if (cursor.moveToFirst()) {
            alpha = cursor.getInt(cursor.getColumnIndex("alpha"));
        } else {
            alpha = -1;
        }
        cursor.close();
        Log.d("TEST","GET ALPHA = " + alpha);
        return alpha;
    }

    /**
     * This getter follows the same read pattern as the others but does not log its result.
     */
    public int getBackground() {
        SQLiteDatabase database = mDbHelper.sqliteHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT  * FROM " + "tbl_display", null);
        if (cursor.moveToFirst()) {
            background = cursor.getInt(cursor.getColumnIndex("background"));
        } else {
            background = -1;
        }
        cursor.close();

        return background;
    }

    public int getDisplayTheme() {
        SQLiteDatabase database = mDbHelper.sqliteHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT  * FROM " + "tbl_display", null);
        if (cursor.moveToFirst()) {
            theme = cursor.getInt(cursor.getColumnIndex("theme"));
        } else {
            theme = -1;
        }
        cursor.close();
        Log.d("TEST","GET THEME = " + theme);
        return theme;
    }

    // hàm lấy danh sách background
    public Integer[] getBackgroundList() {
        // The loop boxes each int colour into an Integer, because the array is returned as
        // Integer[].
        int[] backgroundArray = getResources().getIntArray(R.array.backgoundlist);
        Integer[] backgrounds = new Integer[backgroundArray.length];
        int i = 0;
        for(int color : backgroundArray){
            backgrounds[i++] = color;
        }
        return backgrounds;
    }

    // Hàm lấy danh sách Name của các Theme
    public ArrayList<String> getThemeNames() {
        // Four fixed theme names come first, then ic_touch_01 to ic_touch_33, for 37 entries in
        // total.
        ArrayList<String> themeNames = new ArrayList<String>();
        themeNames.add("theme_classic");
        themeNames.add("theme_blue");
        themeNames.add("theme_white");
        themeNames.add("theme_blue_ocean");

        for (int i = 1; i <= 33; i++) {
            // Locale.ENGLISH keeps ASCII digits, and %02d pads to two places, so 7 becomes "07"
            // and 33 stays "33".
            themeNames.add("ic_touch_" + String.format(Locale.ENGLISH, "%02d", i));
        }

        return themeNames;
    }
}
