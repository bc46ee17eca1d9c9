/*
 * Shows the scores stored in the local Top10 table, highest first, with each row carrying a level
 * icon chosen by score band. onCreate opens the database through IqDbHelper and hands it to
 * setTopListView. That method reads the rows with IqLocalTopList.fillResultList, builds the table
 * and closes the database itself. If anything throws, onCreate closes the handle if it was opened
 * and shows setEmptyView instead. The ad listener callbacks match GlobalTopListActivity's.
 */
package com.torbemex.iqTester4.topList;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.torbemex.iqTester4.R;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

import java.util.List;

public class LocalTopListActivity extends Activity implements MobclixAdViewListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before the setContentView calls made in setTopListView or setEmptyView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        SQLiteDatabase iqDb = null;
        try {
            // get a handle to the writable database
            IqDbHelper dbHelper = new IqDbHelper(this);
            iqDb = dbHelper.getWritableDatabase();
            setTopListView(iqDb);
            iqDb.close();
        } catch (Exception e) {
            // Covers the case where getWritableDatabase itself failed and iqDb is still null.
            if (iqDb != null) {
                iqDb.close();
            }
            // setEmptyView sets a fresh layout, discarding any rows setTopListView added before it
            // failed.
            setEmptyView();

        }
    }

    /**
     * Set the TopList view with the given data.
     *
     * @param iqDb through the IqDbHelper
     */
    public void setTopListView(SQLiteDatabase iqDb) {

        // Unlike the global screen, this method sets the content view itself, so it can be called
        // directly.
        this.setContentView(R.layout.local_toplist_layout);
        TableLayout frame = (TableLayout)this.findViewById(R.id.local_toplist_frame);
        frame.setBackgroundColor(Color.BLACK);

        TextView titleLabel = (TextView)frame.findViewById(R.id.local_toplist_title_label);
        titleLabel.setText("IQ Test Local TopList");
        titleLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        titleLabel.setSingleLine();
        titleLabel.setTextSize(23f);
        titleLabel.setTextColor(Color.YELLOW);

        MobclixMMABannerXLAdView ad = (MobclixMMABannerXLAdView)frame.findViewById(R.id.mobclix_ad);
        ad.setVisibility(View.VISIBLE);

        ScrollView scrollV = (ScrollView)frame.findViewById(R.id.local_toplist_scroll_view);

        IqLocalTopList mL = new IqLocalTopList();
        // Rows arrive sorted by result in descending order; rows with equal scores have no defined
        // order between them.
        List<IqLocalTopList.Result> results = mL.fillResultList(iqDb);

        LayoutInflater inflater = LayoutInflater.from(this);

        TableLayout tableL = new TableLayout(this);

        int i = 0;
        for (IqLocalTopList.Result element : results) {

            TableRow tRow = (TableRow)inflater.inflate(R.layout.local_toplist_row, null);

            String iqPrefix;
            // Score bands: below 90 is low, 90 to 109 normal, 110 to 129 high, and 130 or more
            // mensa; for example, 110 picks lvl_high.
            if (element.result < 90) {
                iqPrefix = "lvl_low";
            } else if (element.result < 110) {
                iqPrefix = "lvl_normal";
            } else if (element.result < 130) {
                iqPrefix = "lvl_high";
            } else {
                iqPrefix = "lvl_mensa";
            }

            // getIdentifier returns 0 when no drawable has that name, and setBackgroundResource(0)
            // then leaves the icon with no background.
            int drawableResourceId = this.getResources().getIdentifier(iqPrefix, "drawable", "com.torbemex.iqTester4");

            // The level icon is drawn as the background of a TextView in the row.
            TextView levelIconView = (TextView)tRow.findViewById(R.id.local_toplist_image);
            levelIconView.setBackgroundResource(drawableResourceId);

            TextView positionLabel = (TextView)tRow.findViewById(R.id.local_toplist_position);
            // The int addition happens before the concatenation, so index 0 shows 1.
            positionLabel.setText(i + 1 + ".");

            TextView pointResultLabel = (TextView)tRow.findViewById(R.id.local_toplist_points);
            pointResultLabel.setText(element.result + "");

            TextView nameLabel = (TextView)tRow.findViewById(R.id.local_toplist_name);
            nameLabel.setText(element.name);

            // Rows alternate colors, with even indexes tinted and odd ones black.
            if (i % 2 == 0) {
                tRow.setBackgroundColor(0xFF000030);
            } else {
                tRow.setBackgroundColor(Color.BLACK);
            }

            tableL.addView(tRow);
            // A divider image follows each row, so n results add 2n children to tableL.
            ImageView separatorView = new ImageView(this);
            separatorView.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                    R.drawable.dialog_divider));
            tableL.addView(separatorView);
            i++;
        }
        // Closed once fillResultList has copied every row into the list, before the table is
        // attached.
        iqDb.close();
        // A ScrollView accepts only one direct child, so all rows go through this one TableLayout.
        scrollV.addView(tableL);
    }

    public void setEmptyView() {

        this.setContentView(R.layout.local_toplist_layout);
        TableLayout frame = (TableLayout)this.findViewById(R.id.local_toplist_frame);
        frame.setBackgroundColor(Color.BLACK);

        TextView titleLabel = (TextView)frame.findViewById(R.id.local_toplist_title_label);
        titleLabel.setText("IQ Test Local TopList");
        titleLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        titleLabel.setSingleLine();
        titleLabel.setTextSize(23f);
        titleLabel.setTextColor(Color.YELLOW);

        MobclixMMABannerXLAdView ad = (MobclixMMABannerXLAdView)frame.findViewById(R.id.mobclix_ad);
        ad.setVisibility(View.VISIBLE);

        TextView messageLabel = new TextView(LocalTopListActivity.this);
        messageLabel.setText("Database problem. Local TopList is unreachable.");
        messageLabel.setGravity(Gravity.CENTER);

        ScrollView scrollV = (ScrollView)frame.findViewById(R.id.local_toplist_scroll_view);
        // The message becomes the single child of the scroll view.
        scrollV.addView(messageLabel);
    }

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

    @Override
    public String keywords() {
        return "";
    }

    @Override
    public String query() {
        return "";
    }
}
