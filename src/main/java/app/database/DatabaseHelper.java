/*
 * Stores each action list as a JSON string keyed by name in easytouch.db, through an anonymous
 * SQLiteOpenHelper that creates both tables the first time the file is opened. getString and
 * putString each fetch their database from that helper and keep it in the shared database field,
 * so the field holds whichever handle the last call opened. putString inserts and never replaces,
 * so a second put under an existing Name is rejected by the primary key and insert returns -1.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zallabex.assistance.easytouch.EasyTouchApplication;

/**
 * The app's database: tbl_ActionList keeps each action list as JSON under its name, tbl_display the
 * one row of display settings.
 */
public class DatabaseHelper {
    public EasyTouchApplication app;
    public SQLiteOpenHelper sqliteHelper;
    public SQLiteDatabase database;

    public DatabaseHelper(EasyTouchApplication app) {
        this.app = app;
        // Version 1 with an empty onUpgrade: onCreate runs only when the file does not exist yet,
        // so a schema change here does not reach databases that are already installed.
        sqliteHelper = new SQLiteOpenHelper(app, "easytouch.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE tbl_ActionList (Name TEXT PRIMARY KEY, JSONData TEXT)");
                db.execSQL("CREATE TABLE tbl_display (theme INTEGER, anim INTEGER, size INTEGER, alpha INTEGER, background INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * The JSONData of the row called name, or null when there is none.
     */
    public String getString(String name) {
        database = sqliteHelper.getReadableDatabase();
        Cursor cursor = database.query("tbl_ActionList", new String[]{"JSONData"}, "Name = ?",
                new String[]{name}, null, null, null);
        // moveToFirst is false when no row matches, giving null; Name is the primary key, so at
        // most one row can match.
        String json = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return json;
    }

    public void putString(String name, String json) {
        database = sqliteHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Name", name);
        values.put("JSONData", json);
        database.insert("tbl_ActionList", null, values);
    }
}
