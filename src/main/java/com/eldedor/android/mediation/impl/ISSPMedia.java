package com.eldedor.android.mediation.impl;

import android.view.View;

/**
 * The media (image or video) view of a native material.
 */
public interface ISSPMedia {
    void loadMedia();

    View getMediaView();

    void recycle();

    boolean supportCut();
}
