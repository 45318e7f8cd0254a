package com.velnofen.android.classes;

/**
 * One hall of fame entry: the id of its video.
 */
public class HallOfFame {

    private String video;

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }
}
