package com.daltedex.business.config;

/**
 * Keys of the SDK's own settings in {@link com.daltedex.business.utils.SharePreUtils}.
 */
public class SettingId {
    public static final String ACTIVATE_TOKEN = "activate_token";
    public static final String ACTIVATE_OLD_TOKEN = "activate_old_token";
}
