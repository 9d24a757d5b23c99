package com.daltedex.lamech.push.model;

/**
 * A pushed event, stored and sent as Gson JSON.
 */
public class LamechEvent {

    private String pushId;

    public String getPushId() {
        return pushId;
    }
}
