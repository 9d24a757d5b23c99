package com.daltedex.screen.floatball.callback;

/**
 * Events of the ball and its menu. onTouchMove and onDocked have empty defaults.
 */
public interface FloatBallListener {

    void onTouchDown();

    default void onTouchMove() {
    }

    void onTouchUp();

    void onClick();

    void onShow();

    void onHide();

    /**
     * The ball settled at a side edge after a drag, rotation or going to sleep.
     */
    default void onDocked(boolean byUser) {
    }

    void onMenuStateChanged(boolean open);

    void onSubFloatShow();

    void onSubFloatHide();

    /**
     * The ball was dropped on the delete target.
     */
    void onDelete();
}
