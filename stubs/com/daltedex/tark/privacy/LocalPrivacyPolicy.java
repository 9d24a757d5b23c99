package com.daltedex.tark.privacy;

/**
 * Stand-in for the maker's consent service: no policy guide is due.
 */
public class LocalPrivacyPolicy implements PrivacyPolicyInterface {

    @Override
    public boolean canShowPolicyGuideDialog() {
        return false;
    }
}
