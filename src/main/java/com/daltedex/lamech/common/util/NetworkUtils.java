package com.daltedex.lamech.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.daltedex.lamech.push.core.LamechPush;

public class NetworkUtils {

    /**
     * True when the active network is connected. Uses LamechPush's context, and answers false while
     * that is not set yet.
     */
    public static boolean isConnected() {
        Context context = LamechPush.getInstance().getContext();
        if (context == null) return false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
