package com.eldedor.android.mediation.api;

/**
 * An embedded (native) material as handed to the host.
 */
public interface IEmbeddedMaterial {
    void destroy();
}
