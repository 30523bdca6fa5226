/*
 * Width and height pair; getSize multiplies them, so 704 by 576 gives 405504.
 */
package com.mm.android.avnewnetsdk.entity.encodeconfig;

public class Resolution {

    private int width;
    private int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getSize() {
        return width * height;
    }

    /**
     * Overloads rather than overrides Object.equals, so equals(Object) still compares identity.
     */
    public boolean equals(int width, int height) {
        return this.width == width && this.height == height;
    }
}
