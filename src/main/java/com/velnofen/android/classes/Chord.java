package com.velnofen.android.classes;

/**
 * The Class Chord.
 */
public class Chord {

    /** The chord. */
    private String chord;
    
    /** The image url. */
    private String imageUrl;
    
    /** The audio. */
    private String audio;

    /**
     * Gets the chord.
     *
     * @return the chord
     */
    public String getChord() {
        // Every field starts as null because nothing here gives it a default, so callers must
        // handle null before using the value.
        return chord;
    }

    /**
     * Sets the chord.
     *
     * @param chord the new chord
     */
    public void setChord(String chord) {
        this.chord = chord;
    }

    /**
     * Gets the image url.
     *
     * @return the image url
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Sets the image url.
     *
     * @param imageUrl the new image url
     */
    public void setImageUrl(String imageUrl) {
        // The value is stored as given, with no check on its format.
        this.imageUrl = imageUrl;
    }

    /**
     * Gets the audio.
     *
     * @return the audio
     */
    public String getAudio() {
        return audio;
    }

    /**
     * Sets the audio.
     *
     * @param audio the new audio
     */
    public void setAudio(String audio) {
        // Null and empty strings are both accepted as they are.
        this.audio = audio;
    }
}
