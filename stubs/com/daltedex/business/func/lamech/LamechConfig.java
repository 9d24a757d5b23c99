package com.daltedex.business.func.lamech;

import com.daltedex.business.utils.SharePreUtils;

/**
 * Stand-in for the push SDK's switch to its test server; the choice is kept in the settings.
 */
public class LamechConfig {
    private static final String KEY = "lamech_test_server";

    public boolean isTestServerEnabled() {
        return SharePreUtils.getInstance().getBoolean(KEY, false);
    }

    public void enableTestServer(boolean enable) {
        SharePreUtils.getInstance().putBoolean(KEY, enable);
    }
}
