/*
 * Reads a publisher ID out of a placement string, requests a consent update with it, and adds a
 * personalization extra to each AdMob request. Every loader in this package calls
 * requestConsentInfo with its placement before it builds a request, then passes the builder to
 * applyPersonalization. Both paths report a consent flag for the admob platform. A static flag
 * stops a second consent update from starting while one is outstanding. A placement that yields no
 * ID is recorded through the data-collection hook and gets no update.
 */
package com.eldedor.android.mediation.impl.admob;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.eldedor.android.mediation.impl.MediationInitializer;
import com.eldedor.android.mediation.impl.Platform;
import com.eldedor.android.mediation.impl.PlatformConsentReporter;
import daltedex.eldedor.android.mediation.impl.StringDecoder;

import java.util.HashMap;

public class AdMobHelper {
    public static void requestConsentInfo(String sspPlacement) {
        // The consent update is only attempted on API 19 and above; older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (consentRequesting) {
                return;
            }

            if (TextUtils.isEmpty(sspPlacement)) {
                return;
            }

            // The ID is the slice from the first position of one decoded marker up to the first
            // position of another; the slice starts at the start marker itself and stops just
            // before the end marker.
            int startIndex = sspPlacement.indexOf(StringDecoder.decode(""));
            int endIndex = sspPlacement.indexOf(StringDecoder.decode(""));
            // The placement is logged through reportConsentFallback and no update is sent when
            // either marker is missing or the end marker does not come after the start marker.
            if (startIndex < 0 || endIndex < 0) {
                reportConsentFallback(sspPlacement);
                return;
            } else if (startIndex >= endIndex) {
                reportConsentFallback(sspPlacement);
                return;
            }

            String appPlacement = sspPlacement.substring(startIndex, endIndex);
            if (TextUtils.isEmpty(appPlacement)) {
                reportConsentFallback(sspPlacement);
                return;
            }

            // The flag is set before the asynchronous request, so overlapping calls from several
            // loaders return at the check above.
            consentRequesting = true;
            ConsentInformation consentInformation = ConsentInformation.getInstance(MediationInitializer.hostContext);
            String[] publisherIds = {appPlacement};

            consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
                @Override
                public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                    // This reports whether the device is in the EEA or its location is unknown,
                    // not the consent status passed in.
                    PlatformConsentReporter.report(Platform.admob, ConsentInformation.getInstance(MediationInitializer.hostContext).isRequestLocationInEeaOrUnknown());
                }

                @Override
                public void onFailedToUpdateConsentInfo(String errorDescription) {
                    consentRequesting = false;
                }
            });
        }
    }

    public static void applyPersonalization(AdRequest.Builder requestBuilder) {
        // allowPersonalizedMaterial() is read up to twice; any value other than 0 or 1 leaves the
        // builder untouched and reports nothing.
        if (MediationInitializer.sMediation.allowPersonalizedMaterial() == 0) { // 不允许
            Bundle extras = new Bundle();
            extras.putString(StringDecoder.decode(""), StringDecoder.decode(""));

            requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);

            PlatformConsentReporter.report(Platform.admob, false);
        } else if (MediationInitializer.sMediation.allowPersonalizedMaterial() == 1) { // 允许
            Bundle extras = new Bundle();
            extras.putString(StringDecoder.decode(""), StringDecoder.decode(""));

            requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);

            PlatformConsentReporter.report(Platform.admob, true);
        }
    }

    // Set once a consent update is under way; cleared again only when it fails
    private static boolean consentRequesting = false;

    /**
     * Records the raw placement together with a fixed decoded pair as internal data; nothing
     * happens when no data-collection hook is set.
     */
    private static void reportConsentFallback(String sspPlacement) {
        if (MediationInitializer.sDataCollect != null) {
            HashMap<String, Object> params = new HashMap<>();
            params.put(StringDecoder.decode(""), sspPlacement);
            params.put(StringDecoder.decode(""), StringDecoder.decode(""));
            MediationInitializer.sDataCollect.recordInternalData(StringDecoder.decode(""), params);
        }
    }
}
