/*
 * Serves ActionHandler callbacks by turning each one into an Android intent, a preference write or
 * a usage record, using the Context given at construction. Web links open in this app's
 * PresentationWebViewActivity, and confirmation requests start ActionConfirmActivity with the same
 * extra keys that activity reads. launchApp tries a direct launch first, then falls back to the
 * web view or a system VIEW intent, and its return code says which path succeeded. download,
 * search and contentUpdated do nothing.
 */
package com.daltedex.business.func.noah.presentation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.daltedex.business.R;
import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;
import com.daltedex.presentation.a.a.IntentLauncher;
import com.daltedex.presentation.a.ActionHandler;
import com.daltedex.presentation.a.PresentationUsage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionDriver implements ActionHandler {

    private Context mContext;

    public ActionDriver(Context context) {
        mContext = context;
    }

    @Override
    public void download(int pid, String title, String icon, String dest, boolean isSilent) {

    }

    @Override
    public boolean openUrl(String url, String label, boolean isOpenInThirdPartyApp) {
        Intent intent = new Intent(mContext, PresentationWebViewActivity.class);
        // The stored context may not be an Activity, and starting an activity from a non-activity
        // context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("PresentationClient.EXTRA_URL", url);
        intent.putExtra("PresentationClient.EXTRA_STRING_TITLE", label);
        // Setting the package limits intent resolution to this app's own components.
        intent.setPackage(mContext.getPackageName());
        try {
            mContext.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // A false result lets launchApp leave its return code at 0 when the web view cannot be
            // started.
            return false;
        }
    }

    @Override
    public void autoInstall(String url) {
        IntentLauncher.openInstallUrl(mContext, url);
        PresentationUsage.recordAutoInstall(url);
    }

    @Override
    public void close(String id) {
        // The notification is cancelled first and the close is recorded afterwards, under the same
        // id.
        PresentationClient.getInstance(mContext).cancelNotification(id);
        PresentationUsage.recordClosed(id);
    }

    @Override
    public void search(String query) {

    }

    @Override
    public void showActionConfirmDialog(String toastId, String confirmContent) {
        Intent intent = new Intent(mContext, ActionConfirmActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // These keys must match the ones read in ActionConfirmActivity.onCreate, or that activity
        // finishes without showing a dialog.
        intent.putExtra("PresentationClient.EXTRA_TOAST_ID", toastId);
        intent.putExtra("PresentationClient.EXTRA_STRING_ACTION_CONFIRM_TEXT", confirmContent);
        intent.setPackage(mContext.getPackageName());
        mContext.startActivity(intent);
    }

    @Override
    public boolean changeBoolSetting(String key, boolean value, boolean persist) {
        // The value is written through SharePreUtils under the given key and logged, and the
        // method returns true.
        SharePreUtils.getInstance(mContext).putBoolean(key, value);
        bbase.loge("changeBoolSetting->" + key + "<>" + value);
        return true;
    }

    @Override
    public boolean changeIntSetting(String key, int value, boolean persist) {
        SharePreUtils.getInstance(mContext).putInt(key, value);
        bbase.loge("changeIntSetting->" + key + "<>" + value);
        return true;
    }

    @Override public boolean changeLongSetting(String key, long value, boolean persist) {
        SharePreUtils.getInstance(mContext).putLong(key, value);
        bbase.loge("changeLongSetting->" + key + "<>" + value);
        return true;
    }

    @Override
    public boolean changeStringSetting(String key, String value, boolean persist) {
        SharePreUtils.getInstance(mContext).putString(key, value);
        bbase.loge("changeStringSetting->" + key + "<>" + value);
        return true;
    }

    @Override
    public void saveTypeUsage(String section, String key, String value) {
        // Each top-level key of the JSON in value is copied into the map; for example,
        // {"a":1,"b":"x"} gives a→1 and b→"x". If the JSON does not parse, the map stays empty and
        // the usage is still recorded.
        Map<String, Object> map = new HashMap<>();
        try {
            JSONObject obj = new JSONObject(value);
            Iterator<String> iterator = obj.keys();
            while (iterator != null && iterator.hasNext()) {
                String k = String.valueOf(iterator.next());
                map.put(k, obj.get(k));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bbase.loge("saveTypeUsage->" + key);
        bbase.usage().recordByType(section, key, map);
    }

    @Override
    public int launchApp(String packageName, String action, String uri, String component, String url, boolean drawHeart) {
        // Return codes: 1 means the direct launch worked, 2 means the url opened in the in-app web
        // view, 3 means a system VIEW intent started, and 0 means nothing opened. For example, a
        // failed launch with drawHeart false and an app that handles the url returns 3.
        boolean ret = IntentLauncher.startActivity(mContext, packageName, action, uri, component);
        int retCode = ret ? 1 : 0;
        if (!ret) {
            if (drawHeart) {
                if (openUrl(url, null, false)) {
                    retCode = 2;
                }
            } else {
                // Without drawHeart, the url goes to whichever installed app handles ACTION_VIEW
                // for it, not to the in-app web view.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    mContext.startActivity(intent);
                    retCode = 3;
                } catch (ActivityNotFoundException e) {
                    // If no app can handle the url, the code stays 0.
                    e.printStackTrace();
                }
            }
        }
        return retCode;
    }

    @Override
    public boolean sendBroadcast(String action, String uri, String mime, String component) {
        return IntentLauncher.sendBroadcast(mContext, action, uri, mime, component);
    }

    @Override
    public void contentUpdated() {

    }

    @Override
    public String getNonWifiMessage() {
        return mContext.getResources().getString(R.string.presentation_download_non_wifi_reminder_msg);
    }

    @Override
    public String getDownloadConfirmMessage() {
        return mContext.getResources().getString(R.string.presentation_download_confirm_msg);
    }
}
