package com.eldedor.android.mediation.api;

import android.view.View;
import android.widget.ImageView;

/**
 * The host's own layout for an embedded material: the renderer fills these views and wraps the root.
 */
public interface ICustomMaterialView {
    View getRootView();

    View getTitleView();

    View getIconView();

    View getBannerView();

    View getDescriptionView();

    View getCTAView();

    View getAdChoiceView();

    View getAdTagView();

    ImageView getOptOutView();

    ImageView getFlurryBrandLogo();
}
