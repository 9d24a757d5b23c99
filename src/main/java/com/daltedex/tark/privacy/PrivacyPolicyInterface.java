package com.daltedex.tark.privacy;

/**
 * Consent to the privacy policy.
 */
public interface PrivacyPolicyInterface {

    /** True while the user still has to be shown the policy guide. */
    boolean canShowPolicyGuideDialog();

    /** Records that the user agreed to the policy in its guide. */
    void agreePolicy();

    interface OnPrivacyGuideListener {
        void onAccept();

        void onCancel();

        void onClickLink();
    }
}
