package com.daltedex.usage;

import com.daltedex.business.func.noah.usage.UsageAssist;

/**
 * Stand-in for the entry of the usage SDK: holds the assist it currently sends with.
 */
public class d {
    private static UsageAssist sAssist;

    /** Starts sending with the given assist. */
    public static void a(UsageAssist assist) {
        sAssist = assist;
    }

    /** Stops sending. */
    public static void b() {
        sAssist = null;
    }
}
