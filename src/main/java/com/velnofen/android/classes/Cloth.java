package com.velnofen.android.classes;

import com.velnofen.android.util.Util;

/**
 * The Class Cloth.
 */
/*Class for manage cloth data*/
public class Cloth {

    /** The img. */
    private String img;
    
    /** The type. */
    private Util.ClothesType type;

    /**
     * Gets the img.
     *
     * @return the img
     */
    public String getImg() {
        // Both fields are set only through the constructor or the setters, so they hold whatever
        // the caller passed, null included.
        return img;
    }

    /**
     * Sets the img.
     *
     * @param img the new img
     */
    public void setImg(String img) {
        this.img = img;
    }

    /**
     * Gets the type.
     *
     * @return the type
     */
    public Util.ClothesType getType() {
        return type;
    }

    /**
     * Sets the type.
     *
     * @param type the new type
     */
    public void setType(Util.ClothesType type) {
        // The type is stored without checking that it matches the image.
        this.type = type;
    }

    /**
     * Instantiates a new cloth.
     *
     * @param img the img
     * @param type the type
     */
    public Cloth(String img, Util.ClothesType type) {
        // Neither argument is checked, so a null image or a null type is kept as it is.
        this.img = img;
        this.type = type;
    }
}
