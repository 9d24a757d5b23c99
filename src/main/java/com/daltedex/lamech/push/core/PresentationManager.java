package com.daltedex.lamech.push.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.PowerManager;

import com.daltedex.lamech.common.log.TLog;
import com.daltedex.lamech.push.model.LamechEvent;
import com.daltedex.lamech.push.network.PushServer;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide presentation logic behind PresentationService and PresentationServiceReceiver: the
 * stored events and the state each presentation has reached.
 */
public class PresentationManager {

    private static final String TAG = PresentationManager.class.getSimpleName();

    static final String SHOWN = "shown";
    static final String CLICKED = "clicked";
    static final String CLOSED = "closed";
    static final String CLEANED = "cleaned";
    static final String FORBIDDEN = "forbidden:";

    private static final PresentationManager INSTANCE = new PresentationManager();

    private final Map<String, String> states = new ConcurrentHashMap<>();

    private volatile PresentationData presentationData;

    private boolean receiverRegistered;

    public static PresentationManager getInstance() {
        return INSTANCE;
    }

    /**
     * Gives LamechPush the application context, which EventDatabaseHelper and NetworkUtils use.
     */
    public void init(Context context) {
        LamechPush.getInstance().init(context);
    }

    /**
     * Creates the events table, and registers the receiver for the broadcasts that Android only
     * delivers to registered receivers.
     */
    public void setup() {
        EventDatabaseHelper.getInstance().createTable();

        synchronized (this) {
            if (receiverRegistered) return;

            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                filter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
            }
            LamechPush.getInstance().getContext().registerReceiver(new PresentationServiceReceiver(), filter);
            receiverRegistered = true;
        }
    }

    public void updatePresentationData(PresentationData newData) {
        presentationData = newData;
    }

    public void initPresentation(Context context) {
        init(context);
        setup();
    }

    public void resetPresentation() {
        presentationData = null;
        states.clear();
    }

    /**
     * Asks the push server for new events on the executor and stores them.
     */
    public void tryUpdatePresentationData() {
        LamechPush.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                EventDatabaseHelper.getInstance().saveEvents(PushServer.fetchEvents());
            }
        });
    }

    public List<LamechEvent> getEvents() {
        return EventDatabaseHelper.getInstance().getAllEvents();
    }

    public void onShown(String id, PresentationCallback callback) {
        setState(id, SHOWN);
    }

    public void onClicked(String id) {
        setState(id, CLICKED);
    }

    public void onClosed(String id) {
        setState(id, CLOSED);
    }

    /**
     * A cleaned presentation is done with, so its stored event goes too.
     */
    public void onCleaned(String id) {
        setState(id, CLEANED);
        EventDatabaseHelper.getInstance().deleteEvent(id);
    }

    public void onForbidden(String id, String targetVersionStrPrefix) {
        setState(id, FORBIDDEN + targetVersionStrPrefix);
    }

    /**
     * Stores the events of a JSON array. A source that is not such an array is logged and dropped.
     */
    public void processThirdPartyData(String jsonArraySource) {
        try {
            LamechEvent[] events = new Gson().fromJson(jsonArraySource, LamechEvent[].class);
            if (events != null) {
                EventDatabaseHelper.getInstance().saveEvents(events);
            }
        } catch (JsonParseException e) {
            TLog.log(TAG, "processThirdPartyData: e:" + e.getMessage());
        }
    }

    String getState(String id) {
        return states.get(id);
    }

    private void setState(String id, String state) {
        if (id != null) {
            states.put(id, state);
        }
    }
}
