package com.daltedex.tark.privacy;

/**
 * Consent to the privacy policy.
 */
public interface PrivacyPolicyInterface {

    /** True while the user still has to be shown the policy guide. */
    boolean canShowPolicyGuideDialog();

    interface OnPrivacyGuideListener {
        void onAccept();

        void onCancel();

        void onClickLink();
    }
}
