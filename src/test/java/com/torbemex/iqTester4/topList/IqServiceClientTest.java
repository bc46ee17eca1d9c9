/*
 * Runs IqServiceClient against the local server as plain JUnit, without Robolectric. It covers
 * ranking, the hundred-entry cap, band counts of uploaded IQs, clearing, and how a server-side
 * exception comes back to the caller.
 */
package com.torbemex.iqTester4.topList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torbemex.common.TopListElement;
import com.torbemex.iqTester4.TopListServerRule;

import org.junit.Rule;
import org.junit.Test;

import java.util.List;

public class IqServiceClientTest {

    @Rule
    public final TopListServerRule topListServer = new TopListServerRule();

    private final IqServiceClient client = new IqServiceClient();

    /**
     * Order is points descending, then time ascending: CID's 120 in 200 s goes ahead of ANN's 120
     * in 300 s. insertResult returns the list after the insert, equal to what getTopList fetches.
     */
    @Test
    public void resultsAreRankedByPointsThenLowerTime() throws Exception {
        client.insertResult(new TopListElement(120, 300, "ANN"));
        client.insertResult(new TopListElement(130, 900, "BOB"));
        List<TopListElement> list = client.insertResult(new TopListElement(120, 200, "CID"));
        assertEquals("[130;900;BOB, 120;200;CID, 120;300;ANN]", list.toString());
        assertEquals(list.toString(), client.getTopList().toString());
    }

    /**
     * A hundred entries at 100 points, with times 500 to 599, fill the list. LATE ties N99 at 599
     * and is not kept, so a tie does not displace the entry already there. FAST's 100 s goes first
     * and pushes N99 out, leaving N98 last.
     */
    @Test
    public void fullListKeepsTheHundredBest() throws Exception {
        for (int i = 0; i < 100; i++) {
            client.insertResult(new TopListElement(100, 500 + i, "N" + i));
        }
        assertEquals(100, client.insertResult(new TopListElement(100, 599, "LATE")).size());
        assertEquals("100;599;N99", client.getTopList().get(99).toString());
        List<TopListElement> list = client.insertResult(new TopListElement(100, 100, "FAST"));
        assertEquals(100, list.size());
        assertEquals("FAST", list.get(0).getNickName());
        assertEquals("N98", list.get(99).getNickName());
    }

    @Test
    public void uploadedIqsAreCountedByBand() throws Exception {
        // The bands are below 90, 90 to 109, 110 to 129, and 130 up: 89 gives the first count 1,
        // and each other band gets two of these values.
        for (String iq : new String[] {"89", "90", "109", "110", "129", "130", "145"}) {
            client.insertPoints(iq);
        }
        assertEquals("1;2;2;2", client.getStats().toString());
    }

    @Test
    public void clearListEmptiesIt() throws Exception {
        client.insertResult(new TopListElement(120, 300, "ANN"));
        client.clearList();
        assertTrue(client.getTopList().isEmpty());
    }

    /**
     * The server cannot parse "lots" as a number, and the resulting NumberFormatException reaches
     * the caller as the cause of a CommunicationException.
     */
    @Test
    public void serverSideErrorReachesTheCaller() throws Exception {
        try {
            client.insertPoints("lots");
            fail();
        } catch (CommunicationException e) {
            assertTrue(e.getCause() instanceof NumberFormatException);
        }
    }
}
