package com.daltedex.presentation.a.a;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Builds and sends the intents of presentation actions.
 */
public class IntentLauncher {

    /** Hands the url of a package to the system to download and install. */
    public static void openInstallUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the activity made of the given parts (a package alone opens its launcher activity).
     * False if nothing resolves it.
     */
    public static boolean startActivity(Context context, String packageName, String action, String uri, String component) {
        Intent intent;
        if (TextUtils.isEmpty(action) && TextUtils.isEmpty(uri) && TextUtils.isEmpty(component)) {
            intent = TextUtils.isEmpty(packageName) ? null
                    : context.getPackageManager().getLaunchIntentForPackage(packageName);
        } else {
            intent = build(packageName, action, uri, null, component);
        }
        if (intent == null || intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** Sends the broadcast made of the given parts. False if no receiver resolves it. */
    public static boolean sendBroadcast(Context context, String action, String uri, String mime, String component) {
        Intent intent = build(null, action, uri, mime, component);
        if (context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
            return false;
        }
        context.sendBroadcast(intent);
        return true;
    }

    private static Intent build(String packageName, String action, String uri, String mime, String component) {
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        Uri data = TextUtils.isEmpty(uri) ? null : Uri.parse(uri);
        if (data != null || !TextUtils.isEmpty(mime)) {
            intent.setDataAndType(data, TextUtils.isEmpty(mime) ? null : mime);
        }
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        if (!TextUtils.isEmpty(component)) {
            // "package/class", or a class of the given package
            ComponentName name = ComponentName.unflattenFromString(component);
            intent.setComponent(name != null || packageName == null ? name : new ComponentName(packageName, component));
        }
        return intent;
    }
}
