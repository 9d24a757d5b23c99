package com.eldedor.android.mediation.impl;

/**
 * A full-screen (interstitial) material.
 */
public abstract class PopupMaterialImpl extends MaterialImpl {
    public abstract void showAsPopup();
}
