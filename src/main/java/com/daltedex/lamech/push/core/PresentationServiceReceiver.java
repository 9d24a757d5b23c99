/*
 * Reacts to broadcasts by refreshing presentation data and, for some of them, starting a network
 * sync. Each handled branch first calls PresentationManager.init with the receiver's context, so
 * the manager has a context even if nothing else set it up, and then calls
 * tryUpdatePresentationData. The connectivity and idle-mode branches refresh only when the device
 * is connected. Unlocking also starts LamechPush.RefreshTask on LamechPush.EXECUTOR.
 */
package com.daltedex.lamech.push.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.PowerManager;

import com.daltedex.lamech.common.log.TLog;
import com.daltedex.lamech.common.util.NetworkUtils;
import com.daltedex.lamech.push.network.NetworkSync;

public class PresentationServiceReceiver extends BroadcastReceiver {

    private static final String TAG = PresentationServiceReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        TLog.log(TAG, "onReceive: intent:" + intent);

        // Broadcasts without an action are ignored.
        if (intent == null || intent.getAction() == null) return;

        String action = intent.getAction();

        if (action.equals("com.daltedex.lamech.noah.action.UPDATE_CONFIG")) {

            TLog.log(TAG, "onReceive: time to update");

            PresentationManager.getInstance().init(context);
            PresentationManager.getInstance().tryUpdatePresentationData();

        } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

            TLog.log(TAG, "onReceive: network is changed");

            PresentationManager.getInstance().init(context);

            // Refreshes and syncs only when the change leaves the device connected; a disconnect
            // only runs init.
            if (NetworkUtils.isConnected()) {
                PresentationManager.getInstance().tryUpdatePresentationData();
                NetworkSync.trigger();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && action.equals(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED)) {

            // Reached only on Android M or later, where the idle-mode constant exists. The
            // broadcast fires both when the device enters idle and when it leaves, and only the
            // connected case acts.
            if (NetworkUtils.isConnected()) {
                PresentationManager.getInstance().init(context);
                PresentationManager.getInstance().tryUpdatePresentationData();
                NetworkSync.trigger();
            }
        } else if (action.equals(Intent.ACTION_USER_PRESENT)) {


            PresentationManager.getInstance().init(context);
            PresentationManager.getInstance().tryUpdatePresentationData();
            NetworkSync.trigger();
            // Unlike the other branches, unlocking runs without any network check.
            new LamechPush.RefreshTask().executeOnExecutor(LamechPush.EXECUTOR);
        }
    }

}
