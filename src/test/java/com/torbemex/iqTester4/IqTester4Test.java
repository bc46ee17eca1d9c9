package com.torbemex.iqTester4;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class IqTester4Test {

    @Test
    public void launchShowsStartDialog() {
        Robolectric.buildActivity(IqTester4.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Start New Test!", org.robolectric.Shadows.shadowOf(dialog).getTitle());
    }
}
