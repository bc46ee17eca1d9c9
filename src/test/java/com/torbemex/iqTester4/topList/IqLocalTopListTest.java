/*
 * Exercises IqLocalTopList on a real SQLite database: the ordering of stored results, the
 * single-row upload flag, clearing, and the fake-result filler. Each test gets a writable database
 * opened before it and closed after it.
 */
package com.torbemex.iqTester4.topList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IqLocalTopListTest {

    private final IqLocalTopList topList = new IqLocalTopList();

    private SQLiteDatabase db;

    @Before
    public void open() {
        db = new IqDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    @After
    public void close() {
        db.close();
    }

    /**
     * fillResultList returns the highest points first, and each Result prints as points, a colon
     * and the name.
     */
    @Test
    public void resultsComeHighestFirst() {
        topList.insertResult(db, 101, "ANN");
        topList.insertResult(db, 135, "BOB");
        topList.insertResult(db, 88, "CID");
        List<IqLocalTopList.Result> results = topList.fillResultList(db);
        assertEquals(3, results.size());
        assertEquals("135 : BOB", results.get(0).ToString());
        assertEquals("101 : ANN", results.get(1).ToString());
        assertEquals("88 : CID", results.get(2).ToString());
    }

    /**
     * Setting 1 and then 0 leaves a single row holding 0, so each write replaces the flag rather
     * than adding a row.
     */
    @Test
    public void uploadedFlagKeepsOneRow() {
        topList.insertUploaded(db, 1);
        topList.insertUploaded(db, 0);
        assertEquals(0, topList.getUploaded(db));
        Cursor cursor = db.query("Uploaded", null, null, null, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.close();
    }

    @Test
    public void clearTop10listEmptiesIt() {
        topList.insertResult(db, 101, "ANN");
        topList.clearTop10list(db);
        assertEquals(0, topList.fillResultList(db).size());
    }

    /**
     * The filler closes the database itself, so the test reopens it through open before reading,
     * and the After method then closes that second handle. It expects eleven results, each from 80
     * up to but not including 140.
     */
    @Test
    public void fakeResultsAddElevenInRangeAndCloseTheDatabase() {
        topList.insertFakeResults2LocalTopList(db);
        assertFalse(db.isOpen());
        open();
        List<IqLocalTopList.Result> results = topList.fillResultList(db);
        assertEquals(11, results.size());
        for (IqLocalTopList.Result result : results) {
            assertEquals(true, result.result >= 80 && result.result < 140);
        }
    }
}
