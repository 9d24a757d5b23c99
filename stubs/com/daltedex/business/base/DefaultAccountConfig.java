package com.daltedex.business.base;

/**
 * Stand-in for the account config that the maker's server sends: no custom domain and one ad
 * material, id 1.
 */
public class DefaultAccountConfig {

    public static AccountConfig create() {
        AccountConfig config = new AccountConfig();
        config.getMaterial().getOthers().add(new AccountConfig.MaterialBean(1));
        return config;
    }
}
