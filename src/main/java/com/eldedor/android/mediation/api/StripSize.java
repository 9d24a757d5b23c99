/*
 * Lists the two banner sizes that a strip loader can be built with.
 */
package com.eldedor.android.mediation.api;

public enum StripSize {
    STRIP_320x50,
    STRIP_300x250
}
