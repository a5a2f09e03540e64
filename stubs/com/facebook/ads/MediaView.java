// Stand-in for Facebook Audience Network's MediaView (audience-network-sdk is not rebuilt):
// an empty RelativeLayout, as no ad ever loads.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MediaView extends RelativeLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
