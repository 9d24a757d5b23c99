package com.daltedex.tark.privacy;

import com.daltedex.business.utils.SharePreUtils;

/**
 * Stand-in for the maker's consent service: the policy guide is due until the user agrees in it,
 * and the answer is kept in the SDK's settings.
 */
public class LocalPrivacyPolicy implements PrivacyPolicyInterface {
    private static final String KEY_AGREED = "privacy_policy_agreed";

    @Override
    public boolean canShowPolicyGuideDialog() {
        return !SharePreUtils.getInstance().getBoolean(KEY_AGREED, false);
    }

    @Override
    public void agreePolicy() {
        SharePreUtils.getInstance().putBoolean(KEY_AGREED, true);
    }
}
