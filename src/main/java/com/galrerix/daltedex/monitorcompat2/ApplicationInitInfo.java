package com.galrerix.daltedex.monitorcompat2;

/**
 * Facts about the application's start that the caller of the monitors' init hands in.
 */
public interface ApplicationInitInfo {
    long getInitTimeInOneDay();
}
