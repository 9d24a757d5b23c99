/*
 * A host implements this contract so presentations can start downloads and installs, open urls,
 * apps and broadcasts, close or search, confirm actions, change typed settings, record usage and
 * report updated content. The host also supplies the texts for the non-Wi-Fi and download
 * confirmations. Settings changes come as one method per value type, each with a persist flag next
 * to the value.
 */
package com.daltedex.presentation.a;

/**
 * What the presentation SDK asks its host to carry out.
 */
public interface ActionHandler {
    void download(int pid, String title, String icon, String dest, boolean isSilent);

    boolean openUrl(String url, String label, boolean isOpenInThirdPartyApp);

    void autoInstall(String url);

    void close(String id);

    void search(String query);

    void showActionConfirmDialog(String toastId, String confirmContent);

    boolean changeBoolSetting(String key, boolean value, boolean persist);

    boolean changeIntSetting(String key, int value, boolean persist);

    boolean changeLongSetting(String key, long value, boolean persist);

    boolean changeStringSetting(String key, String value, boolean persist);

    void saveTypeUsage(String section, String key, String value);

    int launchApp(String packageName, String action, String uri, String component, String url, boolean drawHeart);

    boolean sendBroadcast(String action, String uri, String mime, String component);

    void contentUpdated();

    String getNonWifiMessage();

    String getDownloadConfirmMessage();
}
