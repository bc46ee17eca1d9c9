/*
 * Shows the global top list fetched from a server, first submitting the caller's result when the
 * intent asks for it and the local Uploaded flag is 1. onCreate reads the flag through IqDbHelper
 * and IqLocalTopList, then either calls IqServiceClient.insertResult and resets the flag, or calls
 * getTopList. setView inflates the layout and setTopListView fills it, while showResultToast
 * reports where the submitted result landed. A failed server call ends in setEmptyView, but a
 * failed flag read only leaves the flag at 0. A screen wake lock is held between onResume and
 * onPause.
 */
package com.torbemex.iqTester4.topList;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.torbemex.common.TopListElement;
import com.torbemex.iqTester4.R;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

import java.util.List;

public class GlobalTopListActivity extends Activity implements MobclixAdViewListener {
    /**
     * Result values taken from the intent extras when a result is being submitted.
     */
    int iqPoints;
    int timeResult;
    PowerManager.WakeLock wakeLock;
    /**
     * Position returned by showResultToast, or -1 when the result is not on the list.
     */
    int topListPosition;
    /**
     * Size at which the server list counts as full; also the position reported when the result is
     * not found in the list.
     */
    private final int MAX_TOPLIST_SIZE = 100;
    /**
     * Copy of the stored Uploaded flag; 1 means a result is waiting to be sent.
     */
    int uploaded = 0;
    /**
     * Value of the parExists extra; only 1, together with uploaded == 1, triggers a submit.
     */
    int parExists = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before any setContentView call, and all of those happen
        // later in this method.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // Held from onResume until onPause so the screen stays on while the list is shown.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "IqTest");

        // Set before the read so that a failed read below leaves 0 and the plain list is shown.
        uploaded = 0;
        IqDbHelper dbHelper = new IqDbHelper(this);
        SQLiteDatabase iqDb = dbHelper.getWritableDatabase();
        try {
            IqLocalTopList iqTL = new IqLocalTopList();
            uploaded = iqTL.getUploaded(iqDb);
        } catch (Exception e) {
        } finally {
            // Closed on every path; the upload branch opens a fresh handle later to clear the
            // flag.
            iqDb.close();
        }

        try {
            // getExtras() returns null when the intent has no extras, and the resulting
            // NullPointerException lands in the catch below, which shows the error view instead of
            // the list.
            parExists = getIntent().getExtras().getInt("parExists");
            if (parExists == 1 && uploaded == 1) {

                iqPoints = getIntent().getExtras().getInt("iqPoints");
                timeResult = getIntent().getExtras().getInt("timeResult");
                // A missing nickName extra makes toString throw, which also ends in the error
                // view.
                String nickName = getIntent().getExtras().getString("nickName").toString();
                TopListElement newElement = new TopListElement(iqPoints, timeResult, nickName);
                IqServiceClient iqClient = new IqServiceClient();

                // Returns the list the server sends back; the call is made directly inside
                // onCreate, so the activity waits for it.
                List<TopListElement> topList = iqClient.insertResult(newElement);
                // Cleared once the server has the result, so a later onCreate does not submit it
                // again and a failed upload stays pending.
                iqDb = dbHelper.getWritableDatabase();
                // insertUploaded deletes every row before inserting, so the table keeps a single
                // flag row, now 0.
                new IqLocalTopList().insertUploaded(iqDb, 0);
                iqDb.close();

                setView(topList);
                topListPosition = showResultToast(topList, iqPoints, timeResult, nickName);
            } else {
                // Taken when no result is submitted or the flag is not 1.
                showTopList();
            }
        } catch (Exception e) {
            setEmptyView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        wakeLock.acquire();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the acquire in onResume.
        wakeLock.release();
    }

    /**
     * Get the TopList from the server instead of uploading a result.
     */
    private void showTopList() {
        IqServiceClient iqClient = new IqServiceClient();
        try {
            // A failure here is caught locally and shows the error view, so it never reaches
            // onCreate's catch.
            List<TopListElement> topList = iqClient.getTopList();
            setView(topList);
        } catch (Exception e) {
            setEmptyView();
        }
    }

    /**
     * Show result position on toast.
     *
     * @param topList  List<TopListElement>
     * @param iqPoints int
     * @param timeResult int
     * @param nickName String
     * @return int
     */
    private int showResultToast(List<TopListElement> topList, int iqPoints, int timeResult, String nickName) {
        String toastStr;
        // status is only compared with -1, and any other value lets the position search run; a
        // list shorter than 100 never excludes the result, and an empty list skips straight to the
        // search.
        int status = 0;
        if (topList.size() > 0) {
            if (topList.size() < MAX_TOPLIST_SIZE) {
                status = topList.size();
            } else {
                // With a full list, a score below the last entry excludes the result, e.g. 104
                // points against a last entry of 105 gives -1.
                TopListElement lastElement = topList.get(topList.size() - 1);
                if (iqPoints < lastElement.getIqPoints()) {
                    status = -1;
                } else if (iqPoints == lastElement.getIqPoints()) {
                    // A tie with the last entry is on the list only when that entry is this result.
                    if (timeResult > lastElement.getTimeResult() || (timeResult == lastElement.getTimeResult()
                            && nickName.compareTo(lastElement.getNickName()) != 0)) {
                        status = -1;
                    }
                }
            }
        }
        if (status != -1) {
            // Kept when no entry matches points, time and nickname exactly, so an unmatched
            // result, including one checked against an empty list, is reported as 100th.
            int position = MAX_TOPLIST_SIZE;
            int i = 0;
            // A later exact match overwrites an earlier one. For example, with entries (120, 300,
            // a) and (118, 250, b), the result (118, 250, b) gives position 2 and the 2nd text.
            for (TopListElement element : topList) {
                if (iqPoints == element.getIqPoints()) {
                    if (timeResult == element.getTimeResult()) {
                        if (nickName.compareTo(element.getNickName()) == 0) {
                            position = i + 1;
                        }
                    }
                }
                i++;
            }
            if (position == 1) {
                toastStr = "Your result is the 1rst on the TopList.";
            } else if (position == 2) {
                toastStr = "Your result is the 2nd on the TopList.";
            } else if (position == 3) {
                toastStr = "Your result is the 3rd on the TopList.";
            } else {
                // Every position from 4 upward gets the th suffix.
                toastStr = "Your result is the " + position + "th on the TopList.";
            }
            Toast.makeText(this, toastStr, Toast.LENGTH_LONG).show();
            return position;
        } else {
            toastStr = "Your result is not on the TopList.";
            Toast.makeText(this, toastStr, Toast.LENGTH_LONG).show();
            return -1;
        }
    }

    /**
     * Set the empty content view.
     */
    public void setEmptyView() {

        // setContentView replaces whatever content was set before, so calling this after a partial
        // setView leaves only the error message.
        this.setContentView(R.layout.toplist_layout);
        TableLayout frame = (TableLayout)this.findViewById(R.id.toplist_frame);
        frame.setBackgroundColor(Color.BLACK);

        TextView titleLabel = (TextView)frame.findViewById(R.id.toplist_title_label);
        titleLabel.setText("IQ Test Global TopList");
        titleLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        titleLabel.setSingleLine();
        titleLabel.setTextSize(23f);
        titleLabel.setTextColor(Color.YELLOW);

        MobclixMMABannerXLAdView ad = (MobclixMMABannerXLAdView)frame.findViewById(R.id.mobclix_ad);
        // onFailedLoad hides the ad again.
        ad.setVisibility(View.VISIBLE);

        TextView messageLabel = new TextView(GlobalTopListActivity.this);
        messageLabel.setText("Server problem. Global TopList is unreachable.");
        messageLabel.setGravity(Gravity.CENTER);

        ScrollView scrollV = (ScrollView)frame.findViewById(R.id.toplist_scroll_view);
        // The message becomes the single child of the scroll view.
        scrollV.addView(messageLabel);
    }

    /**
     * Set the standard content view. Helper method.
     *
     * @param topList
     */
    private void setView(List<TopListElement> topList) {
        // setTopListView looks up views in this layout, so the layout must be set first.
        setContentView(R.layout.toplist_layout);
        setTopListView(topList);
    }

    /**
     * Set the TopList view with the given data.
     *
     * @param topList
     */
    public void setTopListView(List<TopListElement> topList) {

        // Assumes toplist_layout is already the content view, as setView arranges; the title and
        // ad setup repeat setEmptyView's.
        TableLayout frame = (TableLayout)this.findViewById(R.id.toplist_frame);
        frame.setBackgroundColor(Color.BLACK);

        TextView titleLabel = (TextView)frame.findViewById(R.id.toplist_title_label);
        titleLabel.setText("IQ Test Global TopList");
        titleLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        titleLabel.setSingleLine();
        titleLabel.setTextSize(23f);
        titleLabel.setTextColor(Color.YELLOW);

        MobclixMMABannerXLAdView ad = (MobclixMMABannerXLAdView)frame.findViewById(R.id.mobclix_ad);
        ad.setVisibility(View.VISIBLE);

        ScrollView scrollV = (ScrollView)frame.findViewById(R.id.toplist_scroll_view);

        LayoutInflater inflater = LayoutInflater.from(this);

        TableLayout tableL = new TableLayout(this);

        int i = 0;
        for (TopListElement element : topList) {

            // Inflated with no parent, so the row is attached only when it is added to tableL.
            TableRow tRow = (TableRow)inflater.inflate(R.layout.toplist_row, null);

            TextView positionLabel = (TextView)tRow.findViewById(R.id.toplist_position);
            // The int addition i + 1 happens before the string concatenation, so index 0 shows 1.
            positionLabel.setText(i + 1 + ".");

            TextView pointResultLabel = (TextView)tRow.findViewById(R.id.toplist_points);
            pointResultLabel.setText(element.getIqPoints() + "");

            TextView timeResultLabel = (TextView)tRow.findViewById(R.id.toplist_time);
            timeResultLabel.setText(
                    timeFormatter(element.getTimeResult()));

            TextView nameLabel = (TextView)tRow.findViewById(R.id.toplist_name);
            nameLabel.setText(element.getNickName());

            // Even indexes, that is positions 1, 3, 5 and so on, get the tinted color; odd indexes
            // get black.
            if (i % 2 == 0) {
                tRow.setBackgroundColor(0xFF000030);
            } else {
                tRow.setBackgroundColor(Color.BLACK);
            }

            tableL.addView(tRow);
            // A divider image follows each row, so n entries add 2n children to tableL.
            ImageView separatorView = new ImageView(this);
            separatorView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.dialog_divider));
            tableL.addView(separatorView);
            i++;
        }

        // A ScrollView accepts only one direct child, so all rows go through the one TableLayout
        // added here.
        scrollV.addView(tableL);
    }

    /**
     * Returns the time format mm:ss
     *
     * @param secsInt - int
     * @return String
     */
    private String timeFormatter(int secsInt) {
        // Worked example: 125 seconds gives 2 and 5, padded to 02:05; 6000 seconds gives 100:00,
        // because minutes past 99 are not capped.
        int minutes = secsInt / 60;
        int seconds = secsInt % 60;

        String minutesStr = minutes + "";
        String secondsStr = seconds + "";

        if (minutes < 10) {
            minutesStr = "0" + minutes;
        }

        if (seconds < 10) {
            secondsStr = "0" + seconds;
        }

        return minutesStr + ":" + secondsStr;
    }

    /**
     * Ad listener callbacks: a loaded banner is shown, and a failed one is removed from the layout
     * with GONE.
     */
    @Override
    public void onSuccessfulLoad(MobclixAdView view) {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFailedLoad(MobclixAdView view, int errorId) {
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAdClick(MobclixAdView ad) {

    }

    @Override
    public void onCustomAdTouchThrough(MobclixAdView ad, String string) {

    }

    @Override
    public boolean onOpenAllocationLoad(MobclixAdView ad, int openId) {
        return false;
    }

    /**
     * Both the keyword hook and the query hook supply empty strings.
     */
    @Override
    public String keywords() {
        return "";
    }

    @Override
    public String query() {
        return "";
    }
}
