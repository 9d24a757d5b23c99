package com.daltedex.screen.floatball.floatwindow;

import com.daltedex.screen.floatball.Position;

/**
 * Sizes of a square FloatWindow in pixels, and where it shows (top left when null).
 */
public class FloatWindowConfig {

    public int defaultSize;
    public int minSize;
    public int maxSize;
    /**
     * Side of the corner squares that close (top right) and resize (bottom right) in edit mode.
     */
    public int closeZoneSize;
    public Position position;
}
