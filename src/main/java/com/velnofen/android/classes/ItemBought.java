package com.velnofen.android.classes;

/**
 * One purchase of the active user: a cloth's image name or a song title.
 */
public class ItemBought {

    private String item;

    public ItemBought(String item) {
        this.item = item;
    }

    public String getItem() {
        return item;
    }
}
