/*
 * Holds a lesson's texts and the references to its image and two videos as plain strings. Each
 * field has a getter and setter with no checks, so any field may be null.
 */
package com.velnofen.android.classes;

/**
 * A lesson from the server; Storage saves the list with Gson.
 */
public class Lesson {

    /**
     * Under Gson's default naming these field names are the saved keys, so renaming one loses that
     * value in lists already stored.
     */
    private String title;
    private String listDescription;
    private String description;
    private String image;
    private String video;
    private String videoQQ;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getListDescription() {
        return listDescription;
    }

    public void setListDescription(String listDescription) {
        this.listDescription = listDescription;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getVideoQQ() {
        return videoQQ;
    }

    public void setVideoQQ(String videoQQ) {
        this.videoQQ = videoQQ;
    }
}
