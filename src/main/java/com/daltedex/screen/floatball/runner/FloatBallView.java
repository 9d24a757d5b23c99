package com.daltedex.screen.floatball.runner;

/**
 * The view a FloatBallMover moves.
 */
public interface FloatBallView {

    /**
     * One step of a move; positions are offsets from where the move started.
     */
    void onPositionChanged(int oldX, int oldY, int newX, int newY);

    /**
     * The move has ended.
     */
    void onSleepStart();
}
