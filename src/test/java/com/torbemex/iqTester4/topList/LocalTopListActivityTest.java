/*
 * Robolectric tests check that LocalTopListActivity shows the results stored in the local
 * database, sorted by points with highest first, and shows a message when the database cannot be
 * read. Each test prepares the database through IqDbHelper and closes it. Only then does it build
 * the activity, so the activity reads the data the test left behind. The first test fills the
 * Top10 data through IqLocalTopList. The second test drops that table.
 */
package com.torbemex.iqTester4.topList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.torbemex.iqTester4.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalTopListActivityTest {

    @Test
    public void showsResultsHighestFirstWithTheirBandIcon() {
        SQLiteDatabase db = new IqDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // The results go in unsorted (89, 130, 90, 129), so the expected order below holds only if
        // the activity sorts by points, highest first. The neighbouring pairs 89/90 and 129/130
        // make an off-by-one in that ordering show up.
        String[][] results = {{"89", "LOW"}, {"130", "MENSA"}, {"90", "NORMAL"}, {"129", "HIGH"}};
        for (String[] result : results) {
            new IqLocalTopList().insertResult(db, Integer.parseInt(result[0]), result[1]);
        }
        // The connection is closed before setup() runs the activity's onCreate, so the activity
        // reads the table through its own connection.
        db.close();
        // setup() drives the activity through create, start and resume, so the table is fully
        // built by the time get() returns.
        Activity activity = Robolectric.buildActivity(LocalTopListActivity.class).setup().get();
        TableLayout table = (TableLayout) ((ScrollView) activity.findViewById(R.id.local_toplist_scroll_view)).getChildAt(0);
        String[][] rows = {{"1.", "130", "MENSA", "lvl_mensa"}, {"2.", "129", "HIGH", "lvl_high"},
                {"3.", "90", "NORMAL", "lvl_normal"}, {"4.", "89", "LOW", "lvl_low"}};
        // Four results give eight children, and the loop reads only indices 0, 2, 4 and 6. So each
        // result row is followed by one more child that the test does not inspect.
        assertEquals(8, table.getChildCount());
        for (int i = 0; i < rows.length; i++) {
            View row = table.getChildAt(2 * i);
            assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.local_toplist_position)).getText().toString());
            assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.local_toplist_points)).getText().toString());
            assertEquals(rows[i][2], ((TextView) row.findViewById(R.id.local_toplist_name)).getText().toString());
            // Robolectric's drawable shadow records the resource id the background was created
            // from. getResourceEntryName turns that id into a name such as lvl_mensa, so the check
            // does not depend on generated R values.
            int icon = shadowOf(row.findViewById(R.id.local_toplist_image).getBackground()).getCreatedFromResId();
            assertEquals(rows[i][3], activity.getResources().getResourceEntryName(icon));
        }
    }

    @Test
    public void databaseFailureShowsTheProblem() {
        SQLiteDatabase db = new IqDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Without the table the activity's read fails. The test expects that failure to end as a
        // message, not a crash.
        db.execSQL("DROP TABLE Top10");
        db.close();
        Activity activity = Robolectric.buildActivity(LocalTopListActivity.class).setup().get();
        // In this case the scroll view's first child must be a TextView. If the table were still
        // shown, this cast would throw and fail the test.
        TextView message = (TextView) ((ScrollView) activity.findViewById(R.id.local_toplist_scroll_view)).getChildAt(0);
        assertEquals("Database problem. Local TopList is unreachable.", message.getText().toString());
    }
}
