/*
 * Names the full-screen material loader kind, with a single network constant.
 */
package com.eldedor.android.mediation.impl;

import com.eldedor.android.mediation.api.IMaterialLoaderType;

public enum PopupMaterialLoaderType implements IMaterialLoaderType {
    admob
}
