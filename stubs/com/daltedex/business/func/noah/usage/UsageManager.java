package com.daltedex.business.func.noah.usage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the usage analytics that the maker's server collects: each recorded event and its
 * values are kept in memory, in order, for callers to read back.
 */
public class UsageManager {

    public static class Event {
        /** null for events recorded without a section. */
        public final String section;
        public final String name;
        public final Map<String, Object> values;

        Event(String section, String name, Map<String, ?> values) {
            this.section = section;
            this.name = name;
            this.values = values == null ? Collections.<String, Object>emptyMap()
                    : Collections.unmodifiableMap(new HashMap<String, Object>(values));
        }
    }

    private final List<Event> mEvents = new ArrayList<>();

    public void record(String name) {
        recordByType(null, name, null);
    }

    public void record(String name, Map<String, ?> values) {
        recordByType(null, name, values);
    }

    public synchronized void recordByType(String section, String name, Map<String, ?> values) {
        mEvents.add(new Event(section, name, values));
    }

    public synchronized List<Event> getEvents() {
        return new ArrayList<>(mEvents);
    }
}
