package com.daltedex.business.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Lets the user pick a mail app to write to the given address, with the additional info as the
 * message text.
 */
public class EmailChooser {
    private final Context mContext;
    private final String mAddress;
    private String mAdditionalInfo;

    public EmailChooser(Context context, String address) {
        mContext = context;
        mAddress = address;
    }

    public void setAdditionalInfo(String info) {
        mAdditionalInfo = info;
    }

    public void show() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mAddress));
        intent.putExtra(Intent.EXTRA_TEXT, mAdditionalInfo);
        Intent chooser = Intent.createChooser(intent, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(chooser);
    }
}
