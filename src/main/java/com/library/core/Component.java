package com.library.core;

/**
 * Marks a component implementation; EmptyStub is the one that does nothing.
 */
public interface Component {
}
