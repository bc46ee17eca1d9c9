/*
 * Starts the launcher activity once against a local top-list server and prints the title of the
 * newest dialog. It is a smoke run, not a check: it asserts nothing, so it passes whatever the
 * title is.
 */
package com.torbemex.iqTester4;

import android.app.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start (README): the top-list server replacement on a free port, the app pointed at
 * it, and the launcher activity started in Robolectric, printing the title of the dialog it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Rule
    public final TopListServerRule topListServer = new TopListServerRule();

    @Test
    public void start() {
        Robolectric.buildActivity(IqTester4.class).setup();
        // The cast assumes the first dialog the activity shows is an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        System.out.println("IqTester4 shows: " + Shadows.shadowOf(dialog).getTitle());
    }
}
