// Stand-in for the Heyzap check-in service, which is not rebuilt here: a check-in posts nothing,
// it only logs what it was asked to post.
package com.heyzap.sdk;

import android.content.Context;
import android.util.Log;

public class HeyzapLib {

    public static void checkin(Context context) {
        checkin(context, "");
    }

    public static void checkin(Context context, String message) {
        Log.i("HeyzapLib", "checkin: " + message);
    }
}
