// Stand-in for Google Mobile Ads (not served here): the media view of a native ad, a plain grey area.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }
}
