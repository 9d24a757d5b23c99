package com.daltedex.screen.floatball;

import java.io.Serializable;

/**
 * Window position (x, y) and side length of a square float window, kept between shows.
 */
public class Position implements Serializable {

    public int x;
    public int y;
    public int size;

    public Position() {
    }

    public Position(int x, int y, int size) {
        this.x = x;
        this.y = y;
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
