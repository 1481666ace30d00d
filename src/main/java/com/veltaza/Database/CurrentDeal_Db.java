/*
 * Keeps a local SQLite table of deal rows, each holding an app's logo URL, name, description,
 * store link, title and points as text, with an autoincrement integer key. The constructor opens
 * the writable database at once, which makes the helper run onCreate on first use, and keeps that
 * handle for insertData. onUpgrade drops the table with all its rows and then recreates it.
 */
package com.veltaza.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

public class CurrentDeal_Db extends SQLiteOpenHelper {

    /**
     * Raising this value makes the helper call onUpgrade, which deletes every stored row.
     */
    public static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "current_deals";
    public static String TABLE_NAME = "current_deals";
    public static String UID = "uid ";
    public static String APP_LOGO_URL = "app_logo_url ";
    public static String APP_NAME = "app_name";
    public static String APP_DESCRIPTION = "app_description";
    public static String PLAY_STORE_LINK = "play_store_link";
    public static String TITLE = "title";
    public static String POINTS = "points";
    SQLiteDatabase db;
    Context mcontext;


    /**
     * Built once from the column name fields when the class loads, and run only by onCreate, so
     * changing a column here affects new databases only; existing tables keep their columns unless
     * the version is raised.
     */
    static String CREATE_TABLE = " CREATE TABLE  "
            + TABLE_NAME + " ( " + UID + "  INTEGER PRIMARY KEY  AUTOINCREMENT  , "
            + APP_LOGO_URL + " TEXT , "
            + APP_NAME + " TEXT , "
            + APP_DESCRIPTION + " TEXT , "
            + PLAY_STORE_LINK + " Text , "
            + TITLE + " TEXT , "
            + POINTS + " TEXT  ); ";


    public CurrentDeal_Db(Context mcontext) {
        super(mcontext, DATABASE_NAME, null, DATABASE_VERSION);
        this.mcontext = mcontext;
        // Opening here means the database file and table exist before any insert; if the database
        // cannot be opened, the constructor throws.
        db = this.getWritableDatabase();

    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);

    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        Toast.makeText(this.mcontext, "ON UPGRADE " + oldVersion + " " + newVersion, Toast.LENGTH_LONG).show();
        onCreate(db);
    }


    public void insertData(String app_logo_url, String app_name, String app_description, String play_store_link, String title, String points) {

        ContentValues cv = new ContentValues();
        cv.put(APP_LOGO_URL, app_logo_url);
        cv.put(APP_NAME, app_name);
        cv.put(APP_DESCRIPTION, app_description);
        cv.put(PLAY_STORE_LINK, play_store_link);
        cv.put(TITLE, title);
        cv.put(POINTS, points);

        // Every call adds a new row with a fresh uid, so inserting the same deal twice stores two
        // rows.
        db.insert(TABLE_NAME, null, cv);


    }

    public void DeletingSong(String imei) {

    }

    public void GettingAllSongs() {

    }
    public void AllTable(){
    }


}
