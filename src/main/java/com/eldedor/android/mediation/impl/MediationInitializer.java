package com.eldedor.android.mediation.impl;

import android.content.Context;

import java.util.HashMap;

/**
 * What the host hands the mediation: its context, its consent answer, its test device and its data collection.
 */
public class MediationInitializer {
    public interface Mediation {
        /** 0: not allowed, 1: allowed, anything else: not known. */
        int allowPersonalizedMaterial();
    }

    public interface DataCollect {
        void recordInternalData(String event, HashMap<String, Object> params);
    }

    public static Context hostContext;

    /** Until the host says otherwise the consent is not known, so no request asks for either kind. */
    public static Mediation sMediation = new Mediation() {
        @Override
        public int allowPersonalizedMaterial() {
            return -1;
        }
    };

    public static String admobDeviceId;

    public static DataCollect sDataCollect;

    public static void init(Context context) {
        if (hostContext == null) {
            hostContext = context.getApplicationContext();
        }
    }
}
