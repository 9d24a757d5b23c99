package com.daltedex.screen.floatball.floatball;

/**
 * Drag-to-delete target: side length in pixels, icon, and where it rests as a fraction of the
 * screen height (negative moves it up).
 */
public class DeleteAreaCfg {

    public int size;
    public int iconRes;
    public float offsetRatio;
}
