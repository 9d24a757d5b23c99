package com.daltedex.business.func.noah.usage;

import android.content.Context;

import com.daltedex.business.bbase;

/**
 * Stand-in for what the usage SDK is told to send its events with: the activation token.
 */
public class UsageAssist {

    public UsageAssist(Context context) {
    }

    public String getToken() {
        return bbase.getToken();
    }
}
