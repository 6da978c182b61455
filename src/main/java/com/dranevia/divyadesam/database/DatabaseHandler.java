/*
 * Defines the SQLite schema for the app's local store: eight tables, each named by public
 * constants that other classes use to build queries, in the database "divyadesam" at version 4.
 * onCreate creates every table with IF NOT EXISTS and then runs five bundled .sql asset files line
 * by line, one transaction per file. onUpgrade empties tables chosen by the old version and then
 * calls onCreate again. That call keeps existing tables and their columns as they are, adds any
 * missing table and runs all five asset files once more. Rows in tvisits and notificationarchive
 * are never cleared by an upgrade.
 */
package com.dranevia.divyadesam.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

@SuppressWarnings("ALL")
public class DatabaseHandler extends SQLiteOpenHelper {

    // All Static variables
    public static final int DATABASE_VERSION = 4;

    // Database Name
    public static final String DATABASE_NAME = "divyadesam";


    //table name
    public static final String TABLE_TEMPlES_LIST = "tlist";

    //Table column
    public static final String TEMPlES_LIST_CL_KEY_ID = "id";
    public static final String TEMPlES_LIST_CL_TEMPLE_LIST = "listData";
    public static final String TEMPlES_LIST_CL_TEMPLE_DATA = "tData";
    public static final String TEMPlES_LIST_CL_REF_ID = "refId";
    /**
     * Latitude and longitude are declared TEXT, not numeric, in tlist.
     */
    public static final String TEMPlES_LIST_CL_LONGITUDE = "longi";
    public static final String TEMPlES_LIST_CL_LATITUDE = "lati";
    public static final String TEMPlES_LIST_CL_LOCATIONID = "lId";
    public static final String TEMPlES_LIST_CL_SECTIONID = "sId";
    public static final String TEMPlES_LIST_CL_WEIGHT = "weight";
    public static final String TEMPlES_LIST_CL_LANG = "lang";


    //table name
    public static final String TABLE_TEMPLES_DATA = "templedesc";

    //Table column
    public static final String TEMPlES_DATA_CL_KEY_ID = "id";
    /**
     * Spelled "refid" here but "refId" in tlist; SQLite matches column names case-insensitively,
     * so either spelling works in queries.
     */
    public static final String TEMPlES_DATA_CL_REF_ID = "refid";
    public static final String TEMPlES_DATA_CL_DATA = "tData";
    public static final String TEMPlES_DATA_CL_MENU_CODE = "menuCode";
    public static final String TEMPlES_DATA_CL_LANG = "lang";
    /**
     * dtime and vCode have the same names and INTEGER types as the matching alwardesc columns.
     */
    public static final String TEMPlES_DATA_CL_TIMESTAMP="dtime";
    public static final String TEMPlES_DATA_CL_VERSION="vCode";


    //table name
    public static final String TABLE_NOTIFICATION = "notification";

    //table column
    public static final String NOTIFICATION_CL_ID = "id";
    public static final String NOTIFICATION_CL_REF_ID = "refId";
    public static final String NOTIFICATION_CL_DETAILS = "nDetails";
    public static final String NOTIFICATION_CL_DATE = "nDate";
    public static final String NOTIFICATION_CL_LANG = "lang";
    public static final String NOTIFICATION_CL_AMPM = "ampm";

    //table name
    public static final String TABLE_VISITED_TEMPLES = "tvisits";

    //table column
    public static final String VISITED_TEMPLES_CL_KEY_ID = "id";
    public static final String VISITED_TEMPLES_CL_REF_ID = "refid";
    public static final String VISITED_TEMPLES_CL_VISITED_SCORE = "score";
    public static final String VISITED_TEMPLES_CL_TYPE = "vtype";
    /**
     * SQLite fills vtime with CURRENT_TIMESTAMP, a UTC "YYYY-MM-DD HH:MM:SS" text, when an insert
     * omits it.
     */
    public static final String VISITED_TEMPLES_CL_TIME_STAMP = "vtime";

    //table name
    public static final String TABLE_NOTIFICATION_ARCHIVE = "notificationarchive";

    //table column
    public static final String NOTIFICATION_ARCHIVE_CL_KEY_ID = "id";
    public static final String NOTIFICATION_ARCHIVE_CL_KEY_NOTIFY_ID = "refid";
    public static final String NOTIFICATION_ARCHIVE_CL_KEY_DATA = "promo_data";
    public static final String NOTIFICATION_ARCHIVE_CL_KEY_VERSION = "vcode";
    public static final String NOTIFICATION_ARCHIVE_CL_KEY_LANG = "lang";
    public static final String NOTIFICATION_ARCHIVE_CL_KEY_TIMESTAMP = "timestamp";

    //table name
    public static final String TABLE_ALWAR_DATA = "alwardesc";

    //Table column
    public static final String ALWAR_DATA_CL_KEY_ID = "id";
    public static final String ALWAR_DATA_CL_REF_ID = "refId";
    /**
     * In alwardesc menuCode is declared before aDesc, while templedesc puts its text before
     * menuCode; this order matters to any INSERT that names no columns.
     */
    public static final String ALWAR_DATA_CL_DATA = "aDesc";
    public static final String ALWAR_DATA_CL_MENU_CODE = "menuCode";
    public static final String ALWAR_DATA_CL_LANG = "lang";
    public static final String ALWAR_DATA_CL_TIMESTAMP="dtime";
    public static final String ALWAR_DATA_CL_VERSION="vCode";

    //table name
    public static final String TABLE_SONG_INDEX = "songindex";

    //Table column
    public static final String SONG_INDEX_CL_KEY_ID = "id";
    public static final String SONG_INDEX_CL_DATA = "listItem";
    public static final String SONG_INDEX_CL_REF_ID = "refId";
    public static final String SONG_INDEX_CL_WEIGHT = "weight";
    public static final String SONG_INDEX_CL_LANG = "lang";

    //table name
    public static final String TABLE_ALWAR_TEMPLES = "alwartemples";

    //Table column
    public static final String ALWAR_TEMPLES_CL_KEY_ID = "id";
    /**
     * alwartemples holds only integers: tId, refId and weight.
     */
    public static final String ALWAR_TEMPLES_CL_TEMPLE_ID = "tId";
    public static final String ALWAR_TEMPLES_CL_REF_ID = "refId";
    public static final String ALWAR_TEMPLES_CL_WEIGHT = "weight";


    /**
     * Kept for onCreate, which needs it to open asset files.
     */
    Context context;

    /**
     * A null CursorFactory selects the default cursor. On first open, a missing database file
     * makes the helper call onCreate, and an installed database below DATABASE_VERSION makes it
     * call onUpgrade.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {

        // IF NOT EXISTS lets onUpgrade call this method on an existing database without error; an
        // existing table keeps its old columns even if this definition changes.
        String CREATE_TEMPLES_LIST_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_TEMPlES_LIST +
                        "(" +
                        TEMPlES_LIST_CL_KEY_ID + " INTEGER PRIMARY KEY," +
                        TEMPlES_LIST_CL_TEMPLE_LIST + " TEXT ," +
                        TEMPlES_LIST_CL_TEMPLE_DATA + " TEXT ," +
                        TEMPlES_LIST_CL_REF_ID + " INTEGER ," +
                        TEMPlES_LIST_CL_LATITUDE + " TEXT ," +
                        TEMPlES_LIST_CL_LONGITUDE + " TEXT ," +
                        TEMPlES_LIST_CL_LOCATIONID + " INTEGER ," +
                        TEMPlES_LIST_CL_SECTIONID + " INTEGER ," +
                        TEMPlES_LIST_CL_WEIGHT + " INTEGER ," +
                        TEMPlES_LIST_CL_LANG + " TEXT" +
                        " )";


        String CREATE_TEMPLES_DATA_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_TEMPLES_DATA +
                        "(" +
                        TEMPlES_DATA_CL_KEY_ID + " INTEGER PRIMARY KEY," +
                        TEMPlES_DATA_CL_REF_ID + " INTEGER ," +
                        TEMPlES_DATA_CL_DATA + " TEXT ," +
                        TEMPlES_DATA_CL_MENU_CODE + " TEXT ," +
                        TEMPlES_DATA_CL_LANG + " TEXT ," +
                        TEMPlES_DATA_CL_TIMESTAMP + " INTEGER ," +
                        TEMPlES_DATA_CL_VERSION + " INTEGER )";


        // SQL Execution for notification Table Create:
        String CREATE_TABLE_NOTIFICATION =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NOTIFICATION +
                        "(" +
                        NOTIFICATION_CL_ID + " INTEGER PRIMARY KEY," +
                        NOTIFICATION_CL_REF_ID + " INTEGER ," +
                        NOTIFICATION_CL_DETAILS + " TEXT ," +
                        NOTIFICATION_CL_DATE + " TEXT ," +
                        NOTIFICATION_CL_AMPM + " TEXT ," +
                        NOTIFICATION_CL_LANG + " TEXT" +
                        " )";

        // SQL Execution for VISITORS TABLE Create:
        String CREATE_VISITED_TEMPLES_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_VISITED_TEMPLES +
                        "(" +
                        VISITED_TEMPLES_CL_KEY_ID + " INTEGER PRIMARY KEY," +
                        VISITED_TEMPLES_CL_REF_ID + " INTEGER ," +
                        VISITED_TEMPLES_CL_TYPE + " TEXT ," +
                        VISITED_TEMPLES_CL_VISITED_SCORE + " INTEGER ," +
                        VISITED_TEMPLES_CL_TIME_STAMP + " DATETIME DEFAULT CURRENT_TIMESTAMP" +
                        " )";

        String CREATE_TABLE_NOTIFICATION_ARCHIVE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NOTIFICATION_ARCHIVE +
                        "(" +
                        NOTIFICATION_ARCHIVE_CL_KEY_ID + " INTEGER PRIMARY KEY," +
                        NOTIFICATION_ARCHIVE_CL_KEY_NOTIFY_ID + " INTEGER ," +
                        NOTIFICATION_ARCHIVE_CL_KEY_DATA + " TEXT ," +
                        NOTIFICATION_ARCHIVE_CL_KEY_VERSION + " INTEGER ," +
                        NOTIFICATION_ARCHIVE_CL_KEY_LANG + " TEXT ," +
                        NOTIFICATION_ARCHIVE_CL_KEY_TIMESTAMP + " INTEGER" +
                        " )";

        String CREATE_ALWAR_DATA_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_ALWAR_DATA +
                        "(" +
                        ALWAR_DATA_CL_KEY_ID + " INTEGER PRIMARY KEY," +
                        ALWAR_DATA_CL_REF_ID + " INTEGER ," +
                        ALWAR_DATA_CL_MENU_CODE + " TEXT ," +
                        ALWAR_DATA_CL_DATA + " TEXT ," +
                        ALWAR_DATA_CL_LANG + " TEXT ," +
                        ALWAR_DATA_CL_TIMESTAMP + " INTEGER ," +
                        ALWAR_DATA_CL_VERSION + " INTEGER )";

        String CREATE_SONG_INDEX_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_SONG_INDEX +
                        "(" +
                        SONG_INDEX_CL_KEY_ID + " INTEGER PRIMARY KEY," +
                        SONG_INDEX_CL_DATA + " TEXT ," +
                        SONG_INDEX_CL_REF_ID + " INTEGER ," +
                        SONG_INDEX_CL_WEIGHT + " INTEGER ," +
                        SONG_INDEX_CL_LANG + " TEXT )";

        String CREATE_ALWAR_TEMPLES_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_ALWAR_TEMPLES +
                        "(" +
                        ALWAR_TEMPLES_CL_KEY_ID + " INTEGER PRIMARY KEY," +
                        ALWAR_TEMPLES_CL_TEMPLE_ID + " INTEGER ," +
                        ALWAR_TEMPLES_CL_REF_ID + " INTEGER ," +
                        ALWAR_TEMPLES_CL_WEIGHT + " INTEGER )";


        // All tables are created before any asset file runs, so any asset statement may refer to
        // any of them.
        db.execSQL(CREATE_TEMPLES_LIST_TABLE);
        db.execSQL(CREATE_TEMPLES_DATA_TABLE);
        // Execute SQL:
        db.execSQL(CREATE_TABLE_NOTIFICATION);
        db.execSQL(CREATE_VISITED_TEMPLES_TABLE);
        db.execSQL(CREATE_TABLE_NOTIFICATION_ARCHIVE);
        db.execSQL(CREATE_ALWAR_DATA_TABLE);
        db.execSQL(CREATE_SONG_INDEX_TABLE);
        db.execSQL(CREATE_ALWAR_TEMPLES_TABLE);

        // Populating the tables from the bundled SQL asset files:
        String tCode[] = {"templelist", "notification", "alwar_desc", "song_index", "alwar_temples"};

        // Each name maps to an asset with ".sql" appended, for example song_index becomes
        // song_index.sql.
        for (String s_fName : tCode) {
            // One transaction per file makes that file's statements commit together, and a failure
            // in one file does not undo files already done.
            db.beginTransaction();
            try {
                try {
                    // A missing asset throws IOException, which is caught; that file is skipped
                    // and its empty transaction still commits.
                    InputStream insertsStream = context.getAssets().open(s_fName + ".sql");
                    BufferedReader insertReader = new BufferedReader(new InputStreamReader(insertsStream));
                    try {
                        // Each line goes to execSQL on its own, so an asset file must hold exactly
                        // one complete statement per line.
                        while (insertReader.ready()) {
                            String sqlLine = insertReader.readLine();
                            db.execSQL(sqlLine);
                        }
                        insertReader.close();
                    } catch (SQLException e) {
                        // A failing statement stops this file: later lines are not run, yet the
                        // transaction is still marked successful below, so rows inserted before
                        // the failure stay.
                        e.printStackTrace();
                    }
                    // Closing the underlying stream here also runs on the path where a statement
                    // failed and the reader was not closed.
                    insertsStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                db.setTransactionSuccessful();
            } finally {
                // Being in finally, endTransaction runs even when a runtime exception escapes; if
                // setTransactionSuccessful was not reached, the file's statements roll back.
                db.endTransaction();
            }
        }


    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Only rows are deleted, the tables stay. Example: from version 2 to 4, tlist,
        // notification and templedesc are emptied, then onCreate adds any tables not yet present
        // and runs all five asset files.
        if (oldVersion <= 2) {
            db.delete(TABLE_TEMPlES_LIST, null, null);
            db.delete(TABLE_NOTIFICATION, null, null);
            db.delete(TABLE_TEMPLES_DATA, null, null);
        }
        // From version 3, five tables are emptied but templedesc keeps its rows. newVersion is
        // never read, and an old version above 3 matches neither branch and only reruns onCreate.
        if (oldVersion == 3) {
            db.delete(TABLE_TEMPlES_LIST, null, null);
            db.delete(TABLE_NOTIFICATION, null, null);
            db.delete(TABLE_ALWAR_DATA, null, null);
            db.delete(TABLE_SONG_INDEX, null, null);
            db.delete(TABLE_ALWAR_TEMPLES, null, null);
        }


        // Create tables again
        onCreate(db);
    }

}
