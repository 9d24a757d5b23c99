/*
 * Stores push events as JSON in one SQLite table keyed by push id, through a process-wide
 * singleton built on first use. createTable must run before the other methods can find the table,
 * because onCreate and onUpgrade do nothing; it runs the statement once under double-checked
 * locking. saveEvents serializes each event with Gson and uses hasEvent to choose between updating
 * the existing row and inserting a new one. getAllEvents parses the stored rows back, and
 * deleteEvent removes a row by id. Failures inside the database calls are caught and logged.
 */
package com.daltedex.lamech.push.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daltedex.lamech.common.log.TLog;
import com.daltedex.lamech.push.model.LamechEvent;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

class EventDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = EventDatabaseHelper.class.getSimpleName();

    private static final String DB_NAME = "lamechDB";
    private static final int DB_VERSION = 1;

    private static final String TABLE_NAME = "events";

    /**
     * Set only after the CREATE TABLE statement succeeds, so a failed attempt is tried again on
     * the next createTable call.
     */
    private boolean initialized;

    /**
     * Holder idiom: the instance is built when getInstance first loads this class, and that is
     * when the constructor reads LamechPush's context.
     */
    private static class SingletonHolder {
        private static final EventDatabaseHelper INSTANCE = new EventDatabaseHelper();
    }

    private EventDatabaseHelper() {
        // LamechPush must already hold a context, because it is read here at construction time.
        super(LamechPush.getInstance().getContext(), DB_NAME, null, DB_VERSION);
    }

    static EventDatabaseHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    void createTable() {

        TLog.log(TAG, "initialize");

        if (!initialized) {

            // The inner check stops a thread that was waiting on this lock from running the
            // statement a second time.
            synchronized (EventDatabaseHelper.class) {
                if (!initialized) {
                    String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                            + " (push_id TEXT PRIMARY KEY, msg TEXT);";

                    TLog.log(TAG, "initialize: sql:" + sql);

                    try {

                        getWritableDatabase().execSQL(sql);
                        initialized = true;

                    } catch (Exception e) {
                        TLog.log(TAG, "initialize: e:" + e.getMessage());
                    }
                }
            }
        }
    }

    List<LamechEvent> getAllEvents() {

        List<LamechEvent> events = new ArrayList<>();

        Cursor cur = null;

        try {

            cur = getReadableDatabase().query(TABLE_NAME, null, null, null, null, null, null);

            while (cur.moveToNext()) {

                // Index 1 is msg, because a null projection returns the columns in table order:
                // push_id, then msg.
                String msgJson = cur.getString(1);

                if (msgJson != null) {

                    // Rows that parse to null are skipped. Malformed JSON throws instead, which
                    // ends the loop and returns whatever was collected so far.
                    LamechEvent lamechEvent = new Gson().fromJson(msgJson, LamechEvent.class);

                    if (lamechEvent != null) {
                        events.add(lamechEvent);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                try {
                    cur.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        return events;
    }

    void saveEvents(LamechEvent[] arrivalEvents) {

        TLog.log(TAG, "onNewArrivalLamechEvents: ");

        for (LamechEvent newArrivalLamechEvent : arrivalEvents) {

            // Events without a push id are skipped, since push_id is the key used for both the
            // lookup and the update.
            if (newArrivalLamechEvent == null
                    || newArrivalLamechEvent.getPushId() == null
                    || newArrivalLamechEvent.getPushId().length() == 0) {
                continue;
            }

            String msgJson = new Gson().toJson(newArrivalLamechEvent);

            try {

                // If a row with this id exists, its msg is replaced, so saving the same event
                // twice leaves one row holding the latest JSON.
                if (hasEvent(newArrivalLamechEvent.getPushId())) {

                    ContentValues updateValues = new ContentValues();
                    updateValues.put("msg", msgJson);
                    getWritableDatabase().update(TABLE_NAME, updateValues, "push_id = ?", new String[]{newArrivalLamechEvent.getPushId()});

                } else {

                    TLog.log(TAG, "onNewArrivalLamechEvents: insert msg:" + msgJson);
                    ContentValues insertValues = new ContentValues();
                    insertValues.put("push_id", newArrivalLamechEvent.getPushId());
                    insertValues.put("msg", msgJson);
                    // The nullColumnHack argument only matters when the values are empty, which
                    // never happens here because two values are always put.
                    getWritableDatabase().insert(TABLE_NAME, "null", insertValues);
                }
            } catch (Throwable e) {
                TLog.log(TAG, "onNewArrivalLamechEvents: e:" + e.toString());
            }
        }
    }

    void deleteEvent(String pushId) {
        if (pushId == null || pushId.length() == 0) return;

        try {
            TLog.log(TAG, "deleteOldLamechEvent: push_id:" + pushId);
            getWritableDatabase().delete(TABLE_NAME, "push_id = ?", new String[]{pushId});
        } catch (Exception e) {
            TLog.log(TAG, "deleteOldLamechEvent: e:" + e.getMessage());
        }
    }

    private boolean hasEvent(String pushId) {

        Cursor cursor = null;

        try {
            cursor = getWritableDatabase().query(TABLE_NAME, null, "push_id = ?", new String[]{pushId}, null, null, null);

            // Any matching row counts as present.
            if (!cursor.moveToFirst()) {
                TLog.log(TAG, "checkExist: no push_id:" + pushId);

                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A failed query is treated as absent, which sends saveEvents down the insert path.
            return false;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }
}
