/*
 * Checks the global top-list activity against a local server. With parExists 0 it only fetches and
 * draws the list. With parExists 1 and the upload flag set, it sends the result and toasts its
 * rank. With the server down, it shows a message and leaves the result pending. Seed results go
 * straight through IqServiceClient, and the flag lives in the local database that the activity
 * reads.
 */
package com.torbemex.iqTester4.topList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.torbemex.common.TopListElement;
import com.torbemex.iqTester4.R;
import com.torbemex.iqTester4.TopListServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GlobalTopListActivityTest {

    @Rule
    public final TopListServerRule topListServer = new TopListServerRule();

    /**
     * 131 points rank above 120 whatever the time. Times show as minutes and seconds: 125 s reads
     * 02:05 and 600 s reads 10:00. Two entries make four table children, with the rows at indexes
     * 0 and 2. The top row gets its own colour and the second plain black. The wake lock is held
     * while resumed and released on pause.
     */
    @Test
    public void showsTheServersListRowByRow() throws Exception {
        new IqServiceClient().insertResult(new TopListElement(120, 600, "ANN"));
        new IqServiceClient().insertResult(new TopListElement(131, 125, "BOB"));
        ActivityController<GlobalTopListActivity> controller = Robolectric.buildActivity(GlobalTopListActivity.class,
                new Intent().putExtra("parExists", 0)).setup();
        assertTrue(controller.get().wakeLock.isHeld());
        Activity activity = controller.pause().get();
        assertFalse(controller.get().wakeLock.isHeld());
        TableLayout table = (TableLayout) ((ScrollView) activity.findViewById(R.id.toplist_scroll_view)).getChildAt(0);
        assertEquals(4, table.getChildCount());
        assertRow((TableRow) table.getChildAt(0), "1.", "131", "02:05", "BOB", 0xFF000030);
        assertRow((TableRow) table.getChildAt(2), "2.", "120", "10:00", "ANN", Color.BLACK);
    }

    /**
     * Ranking is by points, then by lower time: BOB's 110 in 600 s beats CID's 110 in 700 s, and
     * DAN's 90 is fourth despite the best time. Ninety-six more 140-point entries bring the list
     * to 100, so EVE's 90 falls outside and the size stays at 100.
     */
    @Test
    public void submittedResultIsToastedWithItsRank() throws Exception {
        assertEquals("Your result is the 1rst on the TopList.", submit(120, 600, "ANN"));
        assertEquals("Your result is the 2nd on the TopList.", submit(110, 600, "BOB"));
        assertEquals("Your result is the 3rd on the TopList.", submit(110, 700, "CID"));
        assertEquals("Your result is the 4th on the TopList.", submit(90, 100, "DAN"));
        for (int i = 4; i < 100; i++) {
            new IqServiceClient().insertResult(new TopListElement(140, i, "TOP"));
        }
        assertEquals("Your result is not on the TopList.", submit(90, 100, "EVE"));
        assertEquals(100, new IqServiceClient().getTopList().size());
    }

    @Test
    public void resultIsSentOnlyWhileFlaggedForUpload() throws Exception {
        submit(120, 600, "ANN");
        // the flag was cleared: the same intent only fetches the list
        launch(result(120, 600, "ANN"));
        assertEquals(1, new IqServiceClient().getTopList().size());
    }

    @Test
    public void serverDownShowsTheProblem() {
        topListServer.server.stop();
        Activity activity = launch(new Intent().putExtra("parExists", 0));
        TextView message = (TextView) ((ScrollView) activity.findViewById(R.id.toplist_scroll_view)).getChildAt(0);
        assertEquals("Server problem. Global TopList is unreachable.", message.getText().toString());
        // a result that could not be sent stays pending
        submit(120, 600, "ANN");
        SQLiteDatabase db = new IqDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        assertEquals(1, new IqLocalTopList().getUploaded(db));
        db.close();
    }

    /**
     * Sets the upload flag to 1 first, as finishing a test does, then launches with the result and
     * returns the newest toast, which is the rank message when the send succeeds.
     */
    private static String submit(int iqPoints, int timeResult, String nickName) {
        SQLiteDatabase db = new IqDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        new IqLocalTopList().insertUploaded(db, 1);
        db.close();
        launch(result(iqPoints, timeResult, nickName));
        return ShadowToast.getTextOfLatestToast();
    }

    private static Intent result(int iqPoints, int timeResult, String nickName) {
        return new Intent().putExtra("parExists", 1).putExtra("iqPoints", iqPoints)
                .putExtra("timeResult", timeResult).putExtra("nickName", nickName);
    }

    private static Activity launch(Intent intent) {
        return Robolectric.buildActivity(GlobalTopListActivity.class, intent).setup().get();
    }

    /**
     * The cast requires a plain colour drawable as the row background; colour is the ARGB int it
     * must hold.
     */
    private static void assertRow(TableRow row, String position, String iq, String time, String name, int colour) {
        assertEquals(position, ((TextView) row.findViewById(R.id.toplist_position)).getText().toString());
        assertEquals(iq, ((TextView) row.findViewById(R.id.toplist_points)).getText().toString());
        assertEquals(time, ((TextView) row.findViewById(R.id.toplist_time)).getText().toString());
        assertEquals(name, ((TextView) row.findViewById(R.id.toplist_name)).getText().toString());
        assertEquals(colour, ((ColorDrawable) row.getBackground()).getColor());
    }
}
