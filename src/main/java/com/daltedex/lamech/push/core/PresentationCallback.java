package com.daltedex.lamech.push.core;

/**
 * Handed in with a shown presentation.
 */
public interface PresentationCallback {
}
