/*
 * Describes a purchasable item: a Util.Purchasable type tag, a new flag, a price, and a payload
 * held in one of three fields, cloth, song or lesson. Each constructor fills exactly one payload
 * field and leaves the other two null, so callers must read the getter that matches how the object
 * was built. The setters can later fill or replace any field without checking it against the type.
 */
package com.velnofen.android.classes;

import com.velnofen.android.util.Util;

public class Purchasable {
    private Util.Purchasable type;
    private boolean isNew;
    private int price;
    private Cloth cloth;
    private Song song;
    private Lesson lesson;

    public Util.Purchasable getType() {
        return type;
    }

    public void setType(Util.Purchasable type) {
        this.type = type;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public Cloth getCloth() {
        return cloth;
    }

    public void setCloth(Cloth cloth) {
        this.cloth = cloth;
    }

    public Song getSong() {
        return song;
    }

    public void setSong(Song song) {
        this.song = song;
    }

    public Lesson getLesson() {
        return lesson;
    }

    public void setLesson(Lesson lesson) {
        this.lesson = lesson;
    }

    /**
     * The overload is picked by the static type of the last argument; a bare null literal there
     * matches all three and needs a cast to compile.
     */
    public Purchasable(Util.Purchasable type, boolean isNew, int price, Cloth cloth) {
        this.type = type;
        this.isNew = isNew;
        this.price = price;
        this.cloth = cloth;
    }

    public Purchasable(Util.Purchasable type, boolean isNew, int price, Song song) {
        this.type = type;
        this.isNew = isNew;
        this.price = price;
        this.song = song;
    }

    public Purchasable(Util.Purchasable type, boolean isNew, int price, Lesson lesson) {
        this.type = type;
        this.isNew = isNew;
        this.price = price;
        this.lesson = lesson;
    }
}
