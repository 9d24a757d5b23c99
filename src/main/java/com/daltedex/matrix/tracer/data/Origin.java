/*
 * Origin of a traced event; one constant, a launch from a notification.
 */
package com.daltedex.matrix.tracer.data;

public enum Origin {
    NOTIFICATION_LAUNCH
}
