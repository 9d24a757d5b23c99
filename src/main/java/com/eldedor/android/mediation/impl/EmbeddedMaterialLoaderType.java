package com.eldedor.android.mediation.impl;

import com.eldedor.android.mediation.api.IMaterialLoaderType;

import java.util.HashMap;

public enum EmbeddedMaterialLoaderType implements IMaterialLoaderType {
    admob;

    /** The network refused the request itself (an internal error or an invalid request). */
    public void onInternalError() {
        if (MediationInitializer.sDataCollect != null) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("type", name());
            MediationInitializer.sDataCollect.recordInternalData("internal_error", params);
        }
    }
}
