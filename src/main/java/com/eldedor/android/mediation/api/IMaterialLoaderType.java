package com.eldedor.android.mediation.api;

/**
 * The kind of material a loader fetches, per ad network.
 */
public interface IMaterialLoaderType {
}
