package com.daltedex.business.func.hades;

/**
 * Shows the account's ad materials.
 */
public class HadesManager {

    public void finish(int davinciId) {
        throw new UnsupportedOperationException("not yet: issue 5");
    }
}
