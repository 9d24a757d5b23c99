/*
 * Converts dp to whole pixels by display density; 10 dp at density 2.75 rounds to 28.
 */
package com.daltedex.screen.floatball.utils;

import android.content.Context;

public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
