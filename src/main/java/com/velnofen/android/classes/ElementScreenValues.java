package com.velnofen.android.classes;

import com.velnofen.android.util.Util;

/**
 * Scale and position, as fractions of the free screen space, of an ElementScreen on one device
 * class.
 */
public class ElementScreenValues {

    private Float scale;
    private Float x;
    private Float y;
    private Util.Devices device;

    public Float getScale() {
        return scale;
    }

    public void setScale(Float scale) {
        this.scale = scale;
    }

    public Float getX() {
        return x;
    }

    public void setX(Float x) {
        this.x = x;
    }

    public Float getY() {
        return y;
    }

    public void setY(Float y) {
        this.y = y;
    }

    public Util.Devices getDevice() {
        return device;
    }

    public void setDevice(Util.Devices device) {
        this.device = device;
    }
}
