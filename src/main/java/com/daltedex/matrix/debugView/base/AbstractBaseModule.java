package com.daltedex.matrix.debugView.base;

/**
 * A part of the debug view that DebugViewService starts and stops; T is the kind of data it shows.
 * The caller's DebugViewController hands in the modules.
 */
public abstract class AbstractBaseModule<T> {
    public abstract void start();

    public abstract void stop();
}
