/*
 * Static holder of the SDK's shared objects. init stores the Application, and the usage, privacy
 * policy, account, hades and lamech accessors each build their object on the first call and return
 * that same object afterwards. These accessors are synchronized on the class, so two threads
 * calling at once still get one instance. Debug output stays off until Ext.setDebug(true), while
 * loge writes to the error log in every case.
 */
package com.daltedex.business;

import android.app.Application;
import android.util.Log;

import com.daltedex.business.base.AccountConfig;
import com.daltedex.business.base.DefaultAccountConfig;
import com.daltedex.business.config.SettingId;
import com.daltedex.business.func.hades.HadesManager;
import com.daltedex.business.func.lamech.LamechConfig;
import com.daltedex.business.func.noah.usage.UsageManager;
import com.daltedex.business.utils.SharePreUtils;
import com.daltedex.tark.privacy.LocalPrivacyPolicy;
import com.daltedex.tark.privacy.PrivacyPolicyInterface;

/**
 * Static entry of the business SDK. The Application hands itself in with {@link #init} before any
 * other member is used.
 */
public class bbase {
    private static final String TAG = "bbase";
    /**
     * Null until init runs; SharePreUtils.getInstance() reads this through app(), so getToken
     * called before init throws a NullPointerException when it asks a null context for its
     * application context.
     */
    private static Application sApp;
    private static boolean sDebug;
    private static UsageManager sUsage;
    private static PrivacyPolicyInterface sGdpr;
    private static AccountConfig sAccount;
    private static HadesManager sHades;
    private static LamechConfig sLamech;

    public static void init(Application app) {
        sApp = app;
    }

    public static Application app() {
        return sApp;
    }

    public static synchronized UsageManager usage() {
        if (sUsage == null) {
            sUsage = new UsageManager();
        }
        return sUsage;
    }

    public static synchronized PrivacyPolicyInterface gdprV2() {
        if (sGdpr == null) {
            sGdpr = new LocalPrivacyPolicy();
        }
        return sGdpr;
    }

    public static synchronized AccountConfig account() {
        if (sAccount == null) {
            sAccount = DefaultAccountConfig.create();
        }
        return sAccount;
    }

    public static synchronized HadesManager hades() {
        if (sHades == null) {
            sHades = new HadesManager();
        }
        return sHades;
    }

    public static synchronized LamechConfig lamech() {
        if (sLamech == null) {
            sLamech = new LamechConfig();
        }
        return sLamech;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    /**
     * Reads the activation token from the SDK's settings file, or null when none has been saved.
     */
    public static String getToken() {
        return SharePreUtils.getInstance().getString(SettingId.ACTIVATE_TOKEN, null);
    }

    /**
     * Messages are dropped unless Ext.setDebug(true) has been called; loge below logs whatever the
     * flag says.
     */
    public static void log(String tag, String msg) {
        if (sDebug) {
            Log.d(tag, msg);
        }
    }

    public static void loge(String msg) {
        Log.e(TAG, msg);
    }

    public static class Ext {
        public static void setDebug(boolean debug) {
            sDebug = debug;
        }
    }
}
