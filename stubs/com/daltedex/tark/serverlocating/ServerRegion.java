package com.daltedex.tark.serverlocating;

/**
 * Stand-in for the maker's server regions; every address points at this machine.
 */
public enum ServerRegion {
    GLOBAL("http://localhost/global"),
    CHINA("http://localhost/china"),
    EU("http://localhost/eu"),
    AP("http://localhost/ap");

    private final String mAddress;

    ServerRegion(String address) {
        mAddress = address;
    }

    public String getServerAddress() {
        return mAddress;
    }
}
