// Stand-in for Google Mobile Ads (not served here): only the image asset type this project uses.
package com.google.android.gms.ads.formats;

import android.net.Uri;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Uri getUri();
    }
}
