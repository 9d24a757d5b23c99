package com.eldedor.android.mediation.impl;

import java.util.HashMap;

/**
 * Tells the host's data collection which kind of material each network was asked for.
 */
public class PlatformConsentReporter {
    public static void report(Platform platform, boolean personalized) {
        if (MediationInitializer.sDataCollect != null) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("platform", platform.name());
            params.put("personalized", personalized);
            MediationInitializer.sDataCollect.recordInternalData("consent", params);
        }
    }
}
