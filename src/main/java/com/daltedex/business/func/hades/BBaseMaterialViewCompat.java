/*
 * Renders an embedded ad material into the host's own layout and installs the result in this
 * frame. showMaterial copies the material's texts and icon into whichever host views have the
 * matching type, and puts the media view into the banner slot. It then lets the material wrap the
 * host root, swaps that into this container, and registers the non-null asset views as clickable.
 * HadesManager calls it after a load finishes and empties the container in finish.
 */
package com.daltedex.business.func.hades;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eldedor.android.mediation.api.ICustomMaterialView;
import com.eldedor.android.mediation.impl.EmbeddedMaterialImpl;
import com.eldedor.android.mediation.impl.ISSPMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * The container an embedded material is shown in: it fills the host's own layout with the material's assets and
 * media, lets the network wrap it, and holds the result.
 */
public class BBaseMaterialViewCompat extends FrameLayout {

    public BBaseMaterialViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Host views that are null or of another type are skipped. setText ignores anything that is
     * not a TextView, the icon loads only into an ImageView when a url exists, and the banner is
     * left untouched when it is neither a group nor attached to a parent.
     */
    void showMaterial(EmbeddedMaterialImpl material, ICustomMaterialView view) {
        View title = view.getTitleView();
        View icon = view.getIconView();
        View banner = view.getBannerView();
        View description = view.getDescriptionView();
        View cta = view.getCTAView();
        setText(title, material.getTitle());
        setText(description, material.getDescription());
        setText(cta, material.getActionTitle());
        if (icon instanceof ImageView && material.getIconUrl() != null) {
            Glide.with(getContext()).load(material.getIconUrl()).into((ImageView) icon);
        }

        // The media goes into the banner slot: inside it when it is a group, else in its place.
        ISSPMedia media = material.getMedia(getContext());
        View mediaView = media.getMediaView();
        if (banner instanceof ViewGroup) {
            ((ViewGroup) banner).removeAllViews();
            ((ViewGroup) banner).addView(mediaView);
        } else if (banner != null && banner.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) banner.getParent();
            int index = parent.indexOfChild(banner);
            parent.removeViewAt(index);
            // Inserting at the banner's old index with its layout params gives the media the same
            // position and size the banner had.
            parent.addView(mediaView, index, banner.getLayoutParams());
        }
        media.loadMedia();

        View root = view.getRootView();
        View wrapped = material.wrapMaterialView(root, title, icon, mediaView, description, cta);
        // When the material returns no wrapper, the host root itself is shown and registered.
        if (wrapped == null) {
            wrapped = root;
        }
        // Clearing first leaves at most one material view in the container.
        removeAllViews();
        addView(wrapped);

        List<View> clickables = new ArrayList<>();
        for (View v : new View[]{title, icon, mediaView, description, cta}) {
            if (v != null) {
                clickables.add(v);
            }
        }
        material.registerView(getContext(), wrapped, clickables);
    }

    private static void setText(View view, String text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }
}
