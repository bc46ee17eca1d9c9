// Stand-in for the Mobclix ad SDK's banner view: an ad service that is not rebuilt here.
// It loads and shows no ad; it only lets the layouts inflate and the activities run.
package com.mobclix.android.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MobclixAdView extends View {

    public MobclixAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
