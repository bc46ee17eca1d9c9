/*
 * Robolectric tests check that TopListTabActivity builds a global tab and a local tab, with the
 * global one current. The launch extras parExists, iqPoints, timeResult and nickName must be
 * copied onto the global tab's content intent. The tab specs are read back through the TabHost and
 * TabSpec shadows as intents, so neither child activity has to run for the checks.
 */
package com.torbemex.iqTester4.topList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopListTabActivityTest {

    @Test
    public void globalTabComesFirstAndGetsTheResult() {
        // Each extra gets a distinct value, so an extra that is swapped or copied into the wrong
        // key fails an assertion.
        Intent intent = new Intent().putExtra("parExists", 1).putExtra("iqPoints", 121)
                .putExtra("timeResult", 900).putExtra("nickName", "ANN");
        TabHost tabHost = Robolectric.buildActivity(TopListTabActivity.class, intent).setup().get().getTabHost();
        assertEquals("tGlobal", tabHost.getCurrentTabTag());
        TabHost.TabSpec global = shadowOf(tabHost).getSpecByTag("tGlobal");
        assertEquals("Global TopList", shadowOf(global).getIndicatorLabel());
        Intent globalIntent = shadowOf(global).getContentAsIntent();
        assertEquals(GlobalTopListActivity.class.getName(), globalIntent.getComponent().getClassName());
        // The -1 fallback makes a missing extra fail the check instead of passing as 0.
        assertEquals(1, globalIntent.getIntExtra("parExists", -1));
        assertEquals(121, globalIntent.getIntExtra("iqPoints", -1));
        assertEquals(900, globalIntent.getIntExtra("timeResult", -1));
        assertEquals("ANN", globalIntent.getStringExtra("nickName"));
        TabHost.TabSpec local = shadowOf(tabHost).getSpecByTag("tLocal");
        assertEquals("Local TopList", shadowOf(local).getIndicatorLabel());
        // The local tab is checked only for its label and target class. None of the result extras
        // are asserted for it.
        assertEquals(LocalTopListActivity.class.getName(), shadowOf(local).getContentAsIntent().getComponent().getClassName());
    }

    @Test
    public void withoutExtrasTheGlobalTabGetsNoResult() {
        TabHost tabHost = Robolectric.buildActivity(TopListTabActivity.class).setup().get().getTabHost();
        Intent globalIntent = shadowOf(shadowOf(tabHost).getSpecByTag("tGlobal")).getContentAsIntent();
        // parExists arrives as 0, not the -1 fallback. So the activity puts it on the global tab's
        // intent even when the launch intent has no extras, while iqPoints is left off.
        assertEquals(0, globalIntent.getIntExtra("parExists", -1));
        assertEquals(-1, globalIntent.getIntExtra("iqPoints", -1));
    }
}
