package com.daltedex.screen.floatball.menu;

/**
 * Menu window side, item side and item padding in pixels; offset is passed through unconverted.
 */
public class MenuCfg {

    public int size;
    public int itemSize;
    public int offset;
    public int itemPadding;

    public MenuCfg(int size, int itemSize, int offset, int itemPadding) {
        this.size = size;
        this.itemSize = itemSize;
        this.offset = offset;
        this.itemPadding = itemPadding;
    }
}
