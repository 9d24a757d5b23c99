package com.daltedex.business.func.debug;

import com.daltedex.business.func.noah.usage.UsageAssist;

/**
 * Stand-in for the usage SDK's test mode: events go with the given test token.
 */
public class UsageDebugAssist extends UsageAssist {
    private final String mToken;

    public UsageDebugAssist(String token) {
        super(null);
        mToken = token;
    }

    @Override
    public String getToken() {
        return mToken;
    }
}
