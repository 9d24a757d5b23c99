package com.daltedex.screen.floatball.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts with the application context that ScreenInfo hands in.
 */
public class ToastUtil {

    private static Context context;

    public static void init(Context context) {
        ToastUtil.context = context.getApplicationContext();
    }

    public static void show(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
