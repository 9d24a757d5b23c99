package com.galrerix.daltedex.monitorcompat2;

import java.util.Map;

/**
 * Where the monitors send their usage events; the caller of the monitors' init hands it in.
 */
public interface UsageRecorder {
    void recordUsage(String eventName, Map<String, String> properties);
}
