package com.daltedex.matrix.debugView;

import com.daltedex.matrix.debugView.base.AbstractBaseModule;

import java.util.List;

/**
 * What the caller hands to DebugViewService: the modules to run, attached while the service holds
 * it and detached when the service is destroyed.
 */
public interface DebugViewController {
    List<AbstractBaseModule<?>> getModules();

    void attach();

    void detach();
}
