package com.daltedex.business.func.noah.presentation;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * The host side of the presentation SDK: its notifications are tagged with the presentation id.
 */
public class PresentationClient {
    private static PresentationClient sInstance;
    private final Context mContext;

    private PresentationClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized PresentationClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PresentationClient(context);
        }
        return sInstance;
    }

    public void cancelNotification(String id) {
        NotificationManagerCompat.from(mContext).cancel(id, 0);
    }
}
