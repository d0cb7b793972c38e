/*
 * Stand-in for the ads banner size: only the standard banner, 320 x 50 dp.
 */
package com.google.android.gms.ads;

public class AdSize {

    /**
     * Only the height is stored here, and there is no width, unlike the library's AdSize.
     */
    public static final AdSize BANNER = new AdSize(50);

    private final int _height;

    private AdSize(int height) {
        _height = height;
    }

    public int getHeight() {
        return _height;
    }
}
