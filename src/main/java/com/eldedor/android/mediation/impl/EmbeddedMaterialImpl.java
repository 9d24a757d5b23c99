/*
 * Declares what each network's native material must supply: its text assets, its icon and banner
 * URLs, a media object, and hooks that wrap the host's layout and register or unregister views.
 * One registerView form takes an explicit list of clickable views and the other does not, and both
 * return a boolean. Release and the event methods come from MaterialImpl.
 */
package com.eldedor.android.mediation.impl;

import android.content.Context;
import android.view.View;

import com.eldedor.android.mediation.api.IEmbeddedMaterial;

import java.util.List;

/**
 * A native material: its assets, its media, and the host's layout wrapped as the network wants it.
 */
public abstract class EmbeddedMaterialImpl extends MaterialImpl implements IEmbeddedMaterial {
    public abstract String getIconUrl();

    public abstract String getBannerUrl();

    public abstract String getActionTitle();

    public abstract String getTitle();

    public abstract String getDescription();

    public abstract boolean registerView(Context context, View wrapper, List<View> clickableViews);

    public abstract boolean registerView(Context context, View wrapper);

    public abstract void unRegisterView();

    public abstract View wrapMaterialView(View materialView, View headLineView, View iconView, View extraView, View bodyView, View actionView);

    public abstract ISSPMedia getMedia(Context context);
}
