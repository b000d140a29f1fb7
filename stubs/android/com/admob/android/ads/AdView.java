// Stand-in for the ad SDK's AdView: no ad service, only a visible placeholder.
package com.admob.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Placeholder banner that can be put in a layout.
 */
public final class AdView extends TextView {
    /**
     * Constructor used by layout inflation
     *
     * @param context Context
     * @param attrs Attributes
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Show "Ad" centered on a yellow band 48 px high
     */
    private void init() {
        // Fixed text only; the SDK view fetches ads.
        setText("Ad");
        setBackgroundColor(Color.rgb(0xFF, 0xCC, 0x00));
        setTextColor(Color.rgb(0x33, 0x33, 0x33));
        setGravity(Gravity.CENTER);
        setMinHeight(48);
    }
}
