package com.daltedex.lamech.push.core;

/**
 * Presentation data a client hands to PresentationService. The service runs in its clients'
 * process, so it is passed as it is.
 */
public class PresentationData {
}
