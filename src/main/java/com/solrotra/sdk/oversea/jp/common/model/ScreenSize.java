/*
 * Immutable pair of width and height in pixels, as DeviceInfo.getScreenSize fills it from the
 * display metrics.
 */
package com.solrotra.sdk.oversea.jp.common.model;

/**
 * 屏幕尺寸（像素）
 */
public class ScreenSize {
    private final int width;
    private final int height;

    public ScreenSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
