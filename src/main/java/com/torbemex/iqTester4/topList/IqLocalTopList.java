package com.torbemex.iqTester4.topList;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Local results live in Top10. Uploaded holds one row whose flag tells GlobalTopListActivity
 * whether a result awaits upload.
 */
public class IqLocalTopList {

    public String TOP10 = "Top10";
    public String RESULT = "result";
    public String NAME = "name";

    public void insertResult(SQLiteDatabase iqDb, int resultPar, String namePar) {
        // Errors are swallowed inside insertToTop10; the caller gets no signal.
        insertToTop10(iqDb, resultPar, namePar);
    }

    /**
     * Adds 11 random scores from 80 to 139, then closes iqDb, so the caller's handle is unusable
     * afterwards.
     */
    public void insertFakeResults2LocalTopList(SQLiteDatabase iqDb) {
        for (int i = 0; i < 11; i++) {
            int res = (int) (Math.random() * 60) + 80;
            insertToTop10(iqDb, res, "FaKe _ " + i);
        }
        iqDb.close();
    }

    /**
     * Returns every row, highest result first; the cursor is closed here but the database stays
     * open.
     */
    public List<Result> fillResultList(SQLiteDatabase iqDb) {
        // gets all results from database
        Cursor cursor = iqDb.query(TOP10,
                new String[]{RESULT, NAME}, // a list of the required columns
                null, // required columns for WHERE clause
                null, // selection arguments for WHERE clause
                null, // required columns for GROUP BY clause
                null, // required columns for HAVING clause
                RESULT + " DESC");
        // add points to list
        List<Result> results = new ArrayList<>();
        // loop through cursor and add items into the list
        for (int i = 0; i < cursor.getCount(); i++) {
            // The cursor starts before the first row, so the first moveToNext reaches row 0.
            cursor.moveToNext();
            results.add(new Result(cursor.getInt(0), // the result
                    cursor.getString(1))); // the nickname
        }
        cursor.close();
        return results;
    }

    /**
     * Any error is swallowed; nothing reports a failed insert.
     */
    public void insertToTop10(SQLiteDatabase iqDb, int resultPAR, String namePAR) {
        try {
            insert(iqDb, resultPAR, namePAR);
        } catch (Exception e) {
        }
    }

    /**
     * insertOrThrow errors are caught here as well, so the catch in insertToTop10 is only a second
     * guard.
     */
    public void insert(SQLiteDatabase iqDb, int resultPAR, String namePAR) {
        try {
            ContentValues mResultValues = new ContentValues();
            mResultValues.put(RESULT, resultPAR);
            mResultValues.put(NAME, namePAR);
            iqDb.insertOrThrow(TOP10, null, mResultValues);
        } catch (Exception e) {
        }
    }

    /**
     * Delete then insert keeps a single row. A failed delete still lets the insert run, and a
     * failed insert leaves the table empty.
     */
    public void insertUploaded(SQLiteDatabase iqDb, int status) {
        try {
            iqDb.delete("Uploaded", null, null);
        } catch (Exception e) {
        }
        try {
            ContentValues values = new ContentValues();
            values.put("uploaded", status);
            iqDb.insertOrThrow("Uploaded", null, values);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the first row only. On an empty table getInt throws after the cursor is closed;
     * GlobalTopListActivity catches that and keeps its preset 0.
     */
    public int getUploaded(SQLiteDatabase iqDb) {
        Cursor cursor = iqDb.query("Uploaded", // a. table
                new String[]{"uploaded"}, // b. column names
                null, // c. selections
                null, // d. selections args
                null, // e. group by
                null, // f. having
                null); // g. order by
        cursor.moveToFirst();
        int status;
        try {
            status = cursor.getInt(0);
        } finally {
            cursor.close();
        }
        return status;
    }

    public void clearTop10list(SQLiteDatabase iqDb) {
        iqDb.delete(TOP10, null, null);
    }

    // represents a result item in the list
    public class Result {
        public int result;
        public String name;

        public Result(int resultPAR, String namePAR) {
            result = resultPAR;
            name = namePAR;
        }

        /**
         * Capital T makes this a separate method; Object.toString is unaffected. It gives e.g.
         * "125 : nick".
         */
        public String ToString() {
            return result + " : " + name;
        }
    }
}
