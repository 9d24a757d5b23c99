/*
 * Plain holder handed to the FloatBall: the constructor sets look and placement, while autoSleep,
 * on by default, and deleteAreaCfg are set afterwards as fields.
 */
package com.daltedex.screen.floatball.floatball;

import android.graphics.drawable.Drawable;

/**
 * Look and start position of the ball. Sizes are in pixels.
 */
public class FloatBallCfg {

    public Drawable icon;
    public int size;
    public int iconPadding;
    public Gravity gravity;
    public int offsetY;
    public boolean autoSleep = true;
    /**
     * Drag-to-delete target; none when null.
     */
    public DeleteAreaCfg deleteAreaCfg;

    public FloatBallCfg(int size, Drawable icon, Gravity gravity, int offsetY, int iconPadding) {
        this.size = size;
        this.icon = icon;
        this.gravity = gravity;
        this.offsetY = offsetY;
        this.iconPadding = iconPadding;
    }

    public enum Gravity {
        /**
         * The only value combines END with CENTER_VERTICAL; getGravity returns that bitmask for
         * window layout.
         */
        RIGHT_CENTER(android.view.Gravity.END | android.view.Gravity.CENTER_VERTICAL);

        private final int gravity;

        Gravity(int gravity) {
            this.gravity = gravity;
        }

        public int getGravity() {
            return gravity;
        }
    }
}
