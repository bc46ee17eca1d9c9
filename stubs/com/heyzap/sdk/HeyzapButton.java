// Stand-in for the Heyzap SDK's check-in button: a plain button with a word on it.
package com.heyzap.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class HeyzapButton extends Button {

    public HeyzapButton(Context context) {
        super(context);
        setText("Check in");
    }

    public HeyzapButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Check in");
    }
}
