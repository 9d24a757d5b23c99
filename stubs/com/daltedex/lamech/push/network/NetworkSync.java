package com.daltedex.lamech.push.network;

/**
 * Stand-in for the sync with the maker's push server: the request goes to the PushServer stand-in.
 */
public final class NetworkSync {

    public static void trigger() {
        PushServer.request("sync");
    }
}
