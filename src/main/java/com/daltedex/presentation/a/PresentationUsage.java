package com.daltedex.presentation.a;

import com.daltedex.business.bbase;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports what the user did with a presentation, as usage of the section "presentation".
 */
public class PresentationUsage {
    public static final String SECTION = "presentation";

    /** The user confirmed the action of a toast. */
    public static void recordActionConfirmed(String toastId) {
        report("action_confirmed", toastId);
    }

    /** A presentation was closed. */
    public static void recordClosed(String id) {
        report("closed", id);
    }

    /** An auto-install was started for a url. */
    public static void recordAutoInstall(String url) {
        report("auto_install", url);
    }

    private static void report(String event, String id) {
        Map<String, Object> values = new HashMap<>();
        values.put("id", id);
        bbase.usage().recordByType(SECTION, event, values);
    }
}
