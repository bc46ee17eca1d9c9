/*
 * Builds a two-tab screen whose first tab hosts GlobalTopListActivity and whose second hosts
 * LocalTopListActivity, with the first tab selected at start. A result passed in through the
 * launching intent's extras is forwarded only to the global tab, and the local tab always starts
 * without extras.
 */
package com.torbemex.iqTester4.topList;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import com.torbemex.iqTester4.R;

public class TopListTabActivity extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because window features cannot be requested once
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.toplist_tabview);

		TabHost tabHost = getTabHost(); // The activity TabHost
		Resources res = getResources(); // Resource object to get Drawables
		
		TabHost.TabSpec spec1 = tabHost.newTabSpec("tGlobal");
		TabHost.TabSpec spec2 = tabHost.newTabSpec("tLocal");

		// Create Intents to launch an Activity for each tab
		Intent intentGlobalTopList = new Intent(this, GlobalTopListActivity.class);
		Intent intentLocalTopList = new Intent(this, LocalTopListActivity.class);

		try
		{
			// If there are no extras, getExtras() returns null, and if nickName is missing,
			// toString() fails. Either case lands in the catch below, which falls back to
			// parExists 0.
			if (getIntent().getExtras().getInt("parExists") == 1)
			{
				int iqPoints = getIntent().getExtras().getInt("iqPoints");
				int timeResult = getIntent().getExtras().getInt("timeResult");
				String nickName = getIntent().getExtras().getString("nickName").toString();
				
				intentGlobalTopList.putExtra("parExists", 1);
				intentGlobalTopList.putExtra("iqPoints", iqPoints);
				intentGlobalTopList.putExtra("timeResult", timeResult);
				intentGlobalTopList.putExtra("nickName", nickName);
			}
			else
			{
				intentGlobalTopList.putExtra("parExists", 0);			
			}

		}
		catch (Exception exc)
		{
			exc.printStackTrace();
			intentGlobalTopList.putExtra("parExists", 0);			
		}
		
		// Initialize a TabSpec for each tab and add it to the TabHost
		spec1.setIndicator("Global TopList", res.getDrawable(R.drawable.earth)).setContent(intentGlobalTopList);
		spec2.setIndicator("Local TopList", res.getDrawable(R.drawable.toplist_icon)).setContent(intentLocalTopList);		

		// Tabs are indexed in the order they are added, so index 0 below selects the global tab.
		tabHost.addTab(spec1);
		tabHost.addTab(spec2);
		
		tabHost.setCurrentTab(0);
	}
}
