package com.daltedex.lamech.push.network;

import com.daltedex.lamech.push.model.LamechEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the maker's push server, which is not rebuilt here: it records each request the
 * SDK makes of it and has no new events to give.
 */
public final class PushServer {

    public static final List<String> REQUESTS = new CopyOnWriteArrayList<>();

    public static LamechEvent[] fetchEvents() {
        request("events");
        return new LamechEvent[0];
    }

    public static void request(String name) {
        REQUESTS.add(name);
    }
}
