/*
 * Keeps each material handed to a listener in a static set, which keeps it reachable until it is
 * unregistered. Both methods synchronize on the class, so loaders on any thread may call them.
 */
package com.eldedor.android.mediation.impl;

import java.util.HashSet;
import java.util.Set;

/**
 * The materials handed out and not yet destroyed.
 */
public class MaterialRegistry {
    private static final Set<MaterialImpl> materials = new HashSet<>();

    public static synchronized void register(MaterialImpl material) {
        materials.add(material);
    }

    public static synchronized void unregister(MaterialImpl material) {
        materials.remove(material);
    }
}
