/*
 * Checks IqDbHelper's schema. A new database gets five tables at version 8. A version-6 file built
 * by hand is upgraded in place, gaining the tables it lacks and keeping its Top10 rows.
 */
package com.torbemex.iqTester4.topList;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IqDbHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void newDatabaseHasEveryTable() {
        SQLiteDatabase db = new IqDbHelper(context).getWritableDatabase();
        assertEquals("DialogSave,QuestionList,Status,Top10,Uploaded", tables(db));
        assertEquals(8, db.getVersion());
        db.close();
    }

    @Test
    public void versionSixIsUpgradedWithTheTablesItLacks() {
        // The file name has to match the one IqDbHelper opens. Otherwise the helper would create a
        // fresh database, and the single kept row checked below would be missing.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("IQ2"), null);
        old.execSQL("CREATE TABLE DialogSave ( entry_id INTEGER PRIMARY KEY, dialogStatus INTEGER );");
        old.execSQL("CREATE TABLE Status ( status_id INTEGER PRIMARY KEY, questionId INTEGER );");
        old.execSQL("CREATE TABLE Top10 ( id INTEGER PRIMARY KEY, result INTEGER, name STRING);");
        old.execSQL("INSERT INTO Top10 (result, name) VALUES (120, 'ANN')");
        // Version 6 is below the helper's 8, so opening runs the upgrade rather than creation.
        old.setVersion(6);
        old.close();
        SQLiteDatabase db = new IqDbHelper(context).getWritableDatabase();
        assertEquals("DialogSave,QuestionList,Status,Top10,Uploaded", tables(db));
        assertEquals(1, new IqLocalTopList().fillResultList(db).size());
        db.close();
    }

    private static String tables(SQLiteDatabase db) {
        // Leaves out the tables that Android and SQLite add on their own, and sorts by name so the
        // comma-separated result is stable.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT IN ('android_metadata', 'sqlite_sequence') ORDER BY name", null);
        String names = "";
        while (cursor.moveToNext()) {
            names += (names.isEmpty() ? "" : ",") + cursor.getString(0);
        }
        cursor.close();
        return names;
    }
}
