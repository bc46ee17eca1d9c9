/*
 * Creates and upgrades the SQLite database named IQ2, where each schema version from 5 to 8 adds
 * its own tables; every statement is a CREATE TABLE, so nothing is altered or dropped.
 */
package com.torbemex.iqTester4.topList;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class IqDbHelper extends SQLiteOpenHelper {

    /**
     * Must equal 4 plus the number of groups in DATABASE_CREATE, because both callbacks index that
     * array by version minus 4.
     */
    public static final int DATABASE_VERSION = 8;
    public static final String DATABASE_NAME = "IQ2";

    // Database creation sql statement
    private static final String[] DATABASE_CREATE_V8 = {
            "CREATE TABLE Uploaded ( id INTEGER PRIMARY KEY," + " uploaded INTEGER);"
    };

    private static final String[] DATABASE_CREATE_V7 = {
            "CREATE TABLE QuestionList ( id INTEGER PRIMARY KEY," + " qList STRING);"
    };

    private static final String[] DATABASE_CREATE_V6 = {
            "CREATE TABLE Top10 ( id INTEGER PRIMARY KEY," + " result INTEGER, name STRING);"
    };

    private static final String[] DATABASE_CREATE_V5 = {"CREATE TABLE DialogSave ( entry_id INTEGER PRIMARY KEY," + " dialogStatus INTEGER );",

            "CREATE TABLE Status (" + " status_id INTEGER PRIMARY KEY, questionId INTEGER, collected INTEGER, secondsRemaining INTEGER,"
                    + " rQ1 INTEGER, rQ2 INTEGER, rQ3 INTEGER, rQ4 INTEGER, rQ5 INTEGER, rQ6 INTEGER );"};

    /**
     * Index i holds the statements for version i + 5.
     */
    private static final String[][] DATABASE_CREATE = {DATABASE_CREATE_V5, DATABASE_CREATE_V6, DATABASE_CREATE_V7, DATABASE_CREATE_V8};

    public IqDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs all groups in order: 8 - 4 = 4 groups, indexes 0 to 3, which are versions 5 to 8.
        for (int i = 0; i < DATABASE_VERSION - 4; i++) {
            for (String cmd : DATABASE_CREATE[i]) {
                db.execSQL(cmd);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs only the groups newer than oldVersion. For example, an upgrade from 6 to 8 gives i
        // = 2 and 3, which creates QuestionList and Uploaded. This assumes oldVersion is at least
        // 4.
        for (int i = (oldVersion - 4); i < (newVersion - 4); i++) {
            for (String cmd : DATABASE_CREATE[i]) {
                db.execSQL(cmd);
            }
        }
    }
}
